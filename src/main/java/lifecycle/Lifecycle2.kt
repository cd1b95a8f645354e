/*
 * Two callbacks, onStarted and onStopped, with no arguments or results.
 */
package lifecycle

interface Lifecycle2 {

    fun onStopped()

    fun onStarted()

}
