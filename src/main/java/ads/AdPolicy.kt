package ads

import android.content.Context
import com.draranor.adhelper.util.AdType
import com.draranor.audio_video_manager.newAdController.AdController

/**
 * The ad rules as the screens of older versions ask for them; AdController holds the rules.
 */
object AdPolicy {
    /** Ads may be shown at all: the ad controller started, the user is free and online. */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = AdController.isAdsEnabled() && AdController.canShowAds(context)

    @JvmStatic
    fun shouldLoadBanner(context: Context): Boolean = isAvailable(context)

    @JvmStatic
    fun isInterstitialBlocked(context: Context): Boolean = AdController.isBlocked(context, AdType.INTERSTITIAL_AD)
}
