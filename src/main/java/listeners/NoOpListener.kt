/*
 * AdSdk implementation whose onStateChanged ignores both the context and the ad-playing flag.
 */
package listeners

import android.content.Context
import ads.AdSdk

class NoOpListener : AdSdk {
    override fun onStateChanged(context: Context, adPlaying: Boolean) {
        // Intentionally does nothing.
    }

}
