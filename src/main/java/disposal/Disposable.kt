/*
 * One-method contract, dispose, taking no arguments and returning nothing.
 */
package disposal

interface Disposable {
    fun dispose()
}
