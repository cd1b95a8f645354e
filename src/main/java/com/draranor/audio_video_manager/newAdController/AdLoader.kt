/*
 * Loads a banner or native ad into one container and falls back to rotating cross-promo ads when
 * ads are disabled, the slot is blocked or a load fails. loadBanner and loadNative check
 * AdController, register this object as a lifecycle observer, build the ad through a lazily
 * created AdManager and attach adListener. A failure callback from adListener starts a repeating
 * coroutine for that slot, and a later successful load cancels it. destroy or ON_DESTROY tears
 * down ads, loaders, scopes and jobs and nulls out context, container and owner, so the load
 * methods throw afterwards because they force-unwrap container.
 */
package com.draranor.audio_video_manager.newAdController

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import peldero.AdUtils
import peldero.AdListener
import ads.InterstitialAd
import adlisteners.AdLanviTecListener
import ads.lanvitec.LanviTecBannerManager
import ads.lanvitec.LanviTecNativeManager
import com.draranor.adhelper.AdManager
import com.draranor.adhelper.BannerAd
import com.draranor.adhelper.util.AdType
import com.draranor.noice_reducer.utilities.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoader(
    private var context: Context?,
    private var container: ViewGroup?,
    private var lifecycleOwner: LifecycleOwner?
) : LifecycleObserver {

    val listener: AdLanviTecListener? = null

    /**
     * Non-null while a cross-promo rotation runs for that slot; the null check in loadCross*Ad
     * keeps it to one rotation per slot.
     */
    var nativeJob: Job? = null
    var bannerJob: Job? = null

    private var bannerAd: BannerAd? = null
    private var nativeAd: InterstitialAd? = null

    /**
     * Both scopes are handed to AdManager for ad work and are cancelled on destroy.
     */
    private val uiScope: CoroutineScope =
        CoroutineScope(AdUtils.scopeContext() + Dispatchers.Main)
    private val ioScope: CoroutineScope =
        CoroutineScope(AdUtils.scopeContext() + Dispatchers.IO)

    /**
     * Lazy, so the free-user check is read once, at the first real load, and kept for this
     * loader's lifetime.
     */
    private val adHelper : AdManager by lazy {
        AdManager(
            context!!,
            User.userType.value == User.Type.FREE
        )
    }

    private val bannerLoader by lazy {
        LanviTecBannerManager()
    }
    private val nativeLoader by lazy {
        LanviTecNativeManager()
    }

    /**
     * Null after destroy, so addObserver is then skipped rather than failing.
     */
    private val lifecycle get() = lifecycleOwner?.lifecycle


    private val adListener = object : AdListener {
        override fun onAdLoaded(context: Context, type: AdType) {
            when (type) {
                AdType.BANNER_AD -> {
                    // Cancelling and clearing the job stops the rotation once a real ad arrives
                    // and lets a later failure start a fresh one.
                    bannerJob?.cancel()
                    bannerJob = null
                }
                AdType.NATIVE_AD -> {
                    nativeJob?.cancel()
                    nativeJob = null
                }
                else -> {}
            }
        }

        // A failed ad falls back to the cross-promo rotation; loadCross*Ad starts at most one per
        // slot.
        override fun onAdFailed(context: Context, type: AdType) {
            when (type) {
                AdType.BANNER_AD -> {
                    loadCrossBannerAd(context)
                }
                AdType.NATIVE_AD -> {
                    loadCrossNativeAd(context)
                }
                else -> {}
            }
        }

        override fun onAdClicked(context: Context, type: AdType) {
            listener?.onAdTriggered(type)
        }

        override fun onAdImpression(context: Context, type: AdType) {
        }

        override fun onAdClosed(context: Context, type: AdType) {
            AdController.onAdClosed(context, type)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroyEvent() {
        bannerAd?.onDestroy()
        nativeAd?.onDestroy()
        bannerLoader.destroy()
        nativeLoader.destroy()

        container?.removeAllViews()
        context = null
        container = null
        lifecycleOwner = null

        bannerAd = null
        nativeAd = null
        // The rotation jobs run in their own Main scopes, not in these, so they are cancelled
        // separately below.
        uiScope.cancel()
        ioScope.cancel()

        bannerJob?.cancel()
        bannerJob = null
        nativeJob?.cancel()
        nativeJob = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseEvent() {
        bannerAd?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeEvent() {
        bannerAd?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStartEvent() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStopEvent() {

    }

    private fun loadCrossBannerAd(context: Context) {
        if (container != null && bannerJob == null) {
            // Keeps rotating cross-promo banners until the job is cancelled.
            bannerJob = CoroutineScope(Dispatchers.Main).launch {
                while(true){
                    AdController.recordAdLoad(context, AdType.BANNER_AD)
                    // Uses the container captured at each iteration; the loop leaves only when
                    // cancellation hits delay.
                    bannerLoader.show(context, container!!)
                    delay(AdController.bannerDelay())
                }
            }
        }
    }

    private fun loadCrossNativeAd(context: Context) {
        if (container != null && nativeJob == null) {
            // Keeps rotating cross-promo native ads until the job is cancelled.
            nativeJob = CoroutineScope(Dispatchers.Main).launch {
                while (true) {
                    AdController.recordAdLoad(context, AdType.NATIVE_AD)
                    nativeLoader.show(context, container!!)
                    delay(AdController.nativeDelay())
                }
            }
        }
    }

    fun loadBanner() {
        // Disabled or blocked banners go straight to cross-promo without observing the lifecycle
        // or creating a BannerAd.
        if (!AdController.isAdsEnabled() || AdController.isBlocked(
                container!!.context,
                AdType.BANNER_AD
            )
        ) {
            loadCrossBannerAd(container!!.context)
            return
        }
        lifecycle?.addObserver(this)
        bannerAd = context?.let {
            adHelper.getBannerAd(
                uiScope,
                ioScope,
                BannerAd.AdSize.ADAPTIVE,
                AdController.requestTimeout(it)
            )
        }
        // Sizes the container to the adaptive ad height before loading so the layout reserves the
        // space.
        container!!.layoutParams.height = (bannerAd!!.getAdHeight(container!!.context))
        bannerAd!!.setListener(adListener)
        bannerAd!!.load(
            container!!.context,
            container!!,
            AdController.getBannerAdUnitId(container!!.context)
        )
    }

    fun loadNative() {
        if (!AdController.isAdsEnabled() || AdController.isBlocked(
                container!!.context,
                AdType.NATIVE_AD
            )
        ) {
            loadCrossNativeAd(container!!.context)
            return
        }
        lifecycle?.addObserver(this)

        // The native slot is served through AdManager's interstitial type, with nativeDelay passed
        // alongside the request timeout.
        nativeAd = adHelper.getInterstitialAd(
            uiScope,
            ioScope,
            AdController.requestTimeout(container!!.context),
            true,
            AdController.nativeDelay()
        )
        nativeAd!!.setListener(adListener)
        nativeAd!!.load(container!!.context, container!!, AdController.getNativeAdUnitId(container!!.context), true)
    }

    /**
     * Lets callers tear down manually with the same steps as ON_DESTROY.
     */
    fun destroy(){
        onDestroyEvent()
    }

    companion object
}
