/*
 * Adds a preloadAd hook to the ad callbacks. It takes only a context, with no ad type.
 */
package peldero

import android.content.Context

interface ExtendedAdListener : AdListener {

    fun preloadAd(context: Context)

}
