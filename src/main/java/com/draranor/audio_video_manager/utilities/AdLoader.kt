/*
 * Shows banner, native and interstitial ads, first through an AdHelper-created ad and otherwise
 * through a cross-promo loader. Each init or show call checks the network and a per-type count
 * stored in the "ad_settings" preferences under the AdType name. If the network is down or the
 * type is disabled, it resets that count and loads the cross-promo ad; otherwise it registers for
 * lifecycle events, sets the shared adListener and loads the AdHelper ad. That listener falls back
 * to the cross-promo loader when a load fails and decrements the stored count when one succeeds.
 */
package com.draranor.audio_video_manager.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.draranor.adhelper.BannerAd
import com.draranor.adhelper.util.AdType
import org.draranor.cross_promo.helpers.LanviTecUtils

class AdLoader constructor(
    private val context: Context,
    private val adView: ViewGroup?,
    private val lifecycleOwner: LifecycleOwner?
) : LifecycleObserver {

    private val defaultAdLimit = 10
    val maxAdCount = 10
    /**
     * Overwritten by AdUtils.getAdCount when helper is first built; only that comparison with
     * maxAdCount reads it.
     */
    private var loadCount = 10
    /**
     * Set by showInterstitialAd so that a failed interstitial load can retry through the
     * cross-promo loader; onDestroyEvent clears it.
     */
    private var currentActivity: Activity? = null
    private var sharedPreferences: SharedPreferences? = null

    @Suppress("UNUSED")
    constructor(context: Context) : this(context, null, null)

    /**
     * Takes the context from the view, so the context and the view always match.
     */
    constructor(adView: ViewGroup, lifecycleOwner: LifecycleOwner) : this(
        adView.context,
        adView,
        lifecycleOwner
    )

    /**
     * Built on first use; the session flag is true only when AdUtils.getAdCount returns exactly
     * 10.
     */
    private val helper: com.draranor.adhelper.AdHelper by lazy {
        loadCount = AdUtils.getAdCount(context)
        val lanviTecThisSession = (loadCount == maxAdCount)
        com.draranor.adhelper.AdHelper(context, lanviTecThisSession)
    }

    private val ownerLifecycle: Lifecycle?
        get() {
            return lifecycleOwner?.lifecycle
        }

    private val bannerAd: com.draranor.adhelper.BannerAd by lazy {
        helper.createBannerAd(
            context,
            com.draranor.adhelper.BannerAd.AdSize.ADAPTIVE
        )
    }

    private val nativeAdManager: com.draranor.adhelper.NativeAd by lazy {
        helper.createNativeAd(context)
    }

    private val lanviTecInterstitialManager: com.draranor.adhelper.InterstitialAd by lazy {
        helper.createInterstitialAd()
    }

    private val bannerLoader by lazy {
        cross.promo.ads.CrossBannerAd()
    }
    private val nativeLoader by lazy {
        cross.promo.ads.CrossNativeAd()
    }
    private val interstitialLoader by lazy {
        cross.promo.ads.CrossInterstitialAd()
    }

    /**
     * Opens the preferences once and caches them in sharedPreferences.
     */
    private fun getAdSettings(): SharedPreferences {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE)
        }
        return sharedPreferences!!
    }

    /**
     * True while the active network is connected or connecting; false when there is no active
     * network.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivity =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        @Suppress("DEPRECATION")
        val networkInfo = connectivity.activeNetworkInfo

        @Suppress("DEPRECATION")
        return (networkInfo != null && networkInfo.isConnectedOrConnecting)
    }

    private fun loadBannerAd() {
        if (adView == null) return
        // Stores the type's limit back as its count before falling back to the cross-promo ad.
        resetAdCount(AdType.TYPE_BANNER)
        bannerLoader.loadAd(context, adView)
    }

    private fun loadInterstitialAd(activity: Activity) {
        Log.d("updatedAdModule", "loadCrossInterstitialAd: called")
        resetAdCount(AdType.TYPE_INTERSTITIAL)
        interstitialLoader.loadAd(activity)
    }


    private fun loadNativeAd() {
        if (adView == null) return
        resetAdCount(AdType.TYPE_NATIVE)
        nativeLoader.loadAd(context, adView)
    }

    private fun decrementAdCount(adType: AdType) {

        val adSettings = getAdSettings()
        // A missing entry starts from the type's limit. For example, a stored 3 becomes 2, and a
        // stored 0 becomes -1, which is clamped to 0. A banner with no entry starts from -1,
        // becomes -2 and is stored as 0.
        var adCount = adSettings.getInt(adType.name, getAdLimit(adType, context))

        adCount--
        adCount = adCount.coerceAtLeast(0)
        adSettings.edit().putInt(adType.name, adCount).apply()
    }

    private fun resetAdCount(adType: AdType) {
        val adSettings = getAdSettings()
        adSettings.edit().putInt(adType.name, getAdLimit(adType, context)).apply()
    }

    private val adListener: com.draranor.adhelper.util.AdListener =
        object : com.draranor.adhelper.util.AdListener {
            // A failure switches the same type to its cross-promo loader. An interstitial retries
            // only if showInterstitialAd has stored an activity.
            override fun onAdFailedToLoad(message: AdType) {
                Log.d(
                    "updatedAdModule",
                    "onFailedToLoad: $message $currentActivity"
                )
                when (message) {
                    AdType.TYPE_BANNER -> {
                        loadBannerAd()
                    }
                    AdType.TYPE_INTERSTITIAL -> {
                        currentActivity?.also { loadInterstitialAd(it) }

                    }
                    AdType.TYPE_NATIVE -> {
                        loadNativeAd()
                    }
                    else -> {
                    }
                }
            }

            override fun onAdClosed(adType: AdType) {
            }

            // Each successful load uses up one from that type's stored count.
            override fun onAdLoaded(adType: AdType) {
                decrementAdCount(adType)
            }
        }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroyEvent() {
        Log.d("testClass", "onDestroyEvent: ")
        // Reading these lazy properties here builds the helper and its ads if they did not exist
        // yet.
        bannerAd.destroy(context)
        nativeAdManager.destroy(context)
        lanviTecInterstitialManager.destroy(context)
        bannerLoader.destroy()
        nativeLoader.destroy()
        currentActivity = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseEvent() {
        Log.d("testClass", "onPauseEvent: ")

        bannerAd.onPause()

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        Log.d("testClass", "onPauseResume: ")
        bannerAd.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        Log.d("testClass", "onStart: ")
    }

    /**
     * Disabled only when LanviTecUtils.available is true, the type has a real limit and its count
     * has reached 0. Banner, interstitial and native all have a limit of -1, so this is false for
     * those three.
     */
    private fun isAdDisabled(adType: AdType): Boolean {
        return LanviTecUtils.available(context) &&
                getAdLimit(adType, context) != -1 &&
                getAdCount(adType, context) == 0
    }

    private fun getAdCount(adType: AdType, context: Context) =
        getAdSettings().getInt(adType.name, getAdLimit(adType, context))

    // -1 means the ad type has no cross-promo limit
    private fun getAdLimit(adType: AdType, context: Context): Int {
        return when (adType) {
            AdType.TYPE_BANNER -> -1
            AdType.TYPE_INTERSTITIAL -> -1
            AdType.TYPE_NATIVE -> -1
            else -> defaultAdLimit
        }
    }

    fun initAndLoadBannerAd() {
        Log.d("adBug", "initAndLoadBannerAd: " + (adView == null))
        if (adView == null) return
        // The lifecycle observer is added only on the AdHelper path, so pause, resume and destroy
        // reach this object only after that path has run.
        if (!isNetworkAvailable(context) || isAdDisabled(AdType.TYPE_BANNER)) {
            loadBannerAd()
        } else {
            ownerLifecycle?.addObserver(this)
            // Sets the container height before loading so the view has room for the adaptive
            // banner.
            adView.layoutParams.height = bannerAd.getAdHeight()
            bannerAd.setAdListener(adListener)
            bannerAd.loadAd(context, adView)
        }
    }


    fun initAndLoadNativeAd() {
        if (adView == null) return
        if (
            !isNetworkAvailable(adView.context) ||
            isAdDisabled(AdType.TYPE_NATIVE)
        ) {
            loadNativeAd()
            return
        }
        ownerLifecycle?.addObserver(this)
        nativeAdManager.setAdListener(adListener)
        nativeAdManager.loadAd(context, adView)
    }

    /**
     * Loads into the same manager that showInterstitialAd later shows from, with the shared
     * listener attached.
     */
    fun loadLanviTec(context: Context) {
        lanviTecInterstitialManager.setAdListener(adListener)
        lanviTecInterstitialManager.loadAd(context)
    }

    @Suppress("UNUSED")
    fun dismissProgressDialog() {
        Log.d("ADLOADER", "dismissProgressDialog: ")
        // Releases the same ads as the ON_DESTROY lifecycle callback.
        onDestroyEvent()
    }

    fun showInterstitialAd(activity: Activity) {
        Log.d("updatedAdModule", "showInterstitialAd: called")
        currentActivity = activity
        if (
            !isNetworkAvailable(activity) ||
            isAdDisabled(AdType.TYPE_INTERSTITIAL)
        ) {
            loadInterstitialAd(activity)
            return
        }
        lanviTecInterstitialManager.showAd(activity)
    }

}
