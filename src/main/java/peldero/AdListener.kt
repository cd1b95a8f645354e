/*
 * Callback set for the ad lifecycle. Each method gets the context and the AdType the event
 * concerns, so one listener can serve several ad formats.
 */
package peldero

import android.content.Context
import com.draranor.adhelper.util.AdType

interface AdListener {
    fun onAdLoaded(context: Context, adType: AdType)
    fun onAdFailed(context: Context, adType: AdType)
    fun onAdClicked(context: Context, adType: AdType)
    fun onAdImpression(context: Context, adType: AdType)
    fun onAdClosed(context: Context, adType: AdType)
}
