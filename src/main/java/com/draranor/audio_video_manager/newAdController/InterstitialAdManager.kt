/*
 * Runs the interstitial ad flow through one shared instance that builds a native ad loader on
 * demand and listens to its results. onResume creates the loader if needed, resumes it and starts
 * a load with adListener attached. showAdWithCallback stores a callback and shows the loaded ad.
 * When ads are disabled, not allowed, capped, or the interstitial fails, control falls to
 * showInterstitialAd, which tries a cross-promotion interstitial. If that cannot show either, the
 * callback gets CROSS_INTERSTITIAL_AD. A click is reported once to the callback, which is then
 * cleared.
 */
package com.draranor.audio_video_manager.newAdController

import ads.lanvitec.InterstitialAdLauncher
import peldero.AdListener
import peldero.AdUtils
import adlisteners.AdLanviTecListener
import ads.NativeAd
import android.app.Activity
import android.content.Context
import com.draranor.adhelper.AdManager
import com.draranor.adhelper.util.AdType
import com.draranor.noice_reducer.utilities.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.draranor.cross_promo.helpers.LanviTecType

class InterstitialAdManager {
  private var adHelper: AdManager? = null
  private var adLoader: NativeAd? = null
  private val ioScope = CoroutineScope(AdUtils.scopeContext() + Dispatchers.IO)
  private val mainScope = CoroutineScope(AdUtils.scopeContext() + Dispatchers.Main)
  private val lanviTecHelper: InterstitialAdLauncher by lazy { InterstitialAdLauncher() }
  var callback: AdLanviTecListener? = null

  companion object {
    private var instance: InterstitialAdManager? = null

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    fun getInstance(): InterstitialAdManager {
      if (instance === null) {
        instance = InterstitialAdManager()
      }
      return instance!!
    }
  }

  private fun initAdHelper(context: Context) {
    if (!AdController.isAdsEnabled()) return
    // Both objects are rebuilt when either is missing, so repeated resumes reuse the existing
    // loader. The FREE check is read only at creation, so a later change of user type does not
    // reach an existing loader.
    if (adHelper == null || adLoader == null) {
      adHelper = AdManager(
        context,
        User.userType.value == User.Type.FREE
      )
      adLoader = adHelper!!.getNativeAd(
        ioScope,
        mainScope,
        AdController.getNativeAdUnitId(context),
        AdController.loadTimeout(context),
        AdController.retryDelay(context),
        AdController.maxRetries(context)
      )
    }
  }

  private fun showAdIfReady(context: Context) {
    if (!AdController.isAdsEnabled()) return
    if (!AdController.canShowAds(context)) return
    initAdHelper(context)
    // The listener must be attached before load so that load results and failures reach
    // adListener. Despite the method name, this only loads and does not show anything.
    adLoader!!.setAdListener(adListener)
    adLoader!!.load(context)
  }

  fun showInterstitialAd(activity: Activity) {
    AdController.onAdRequested(
      activity,
      AdType.INTERSTITIAL_AD
    )
    // showInterstitial returning false means no cross-promotion ad was shown, so the caller is
    // told to handle it through the callback.
    if (!lanviTecHelper.showInterstitial(activity)) {
      callback?.onLanviTecTriggered(LanviTecType.CROSS_INTERSTITIAL_AD)
    }
  }

  fun onPause() {
    adLoader?.onPause()
  }

  fun onResume(context: Context) {
    initAdHelper(context)
    adLoader?.onResume()
    showAdIfReady(context)
  }

  fun showAdWithCallback(activity: Activity, callback: AdLanviTecListener?) {
    this.callback = callback
    if (!AdController.isAdsEnabled()
      || !AdController.canShowAds(activity)
      || AdController.isAdLimitReached(activity, AdType.INTERSTITIAL_AD)
    ) {
      showInterstitialAd(activity)
      return
    }
    // When no loader exists yet, a load is started instead, and nothing is shown on this call.
    adLoader?.show(activity) ?: showAdIfReady(activity)
  }

  private val adListener = object : AdListener {
    override fun onAdLoaded(context: Context, message: AdType) {}
    override fun onAdImpression(context: Context, message: AdType) {}
    override fun onAdFailed(context: Context, message: AdType) {
      when (message) {
        // Only interstitial failures fall back to the cross-promotion ad; failures of other ad
        // types are ignored.
        AdType.INTERSTITIAL_AD -> {
          showInterstitialAd(AdUtils.getActivity(context))
        }
        else -> {}
      }
    }

    override fun onAdClosed(context: Context, message: AdType) {
      AdController.onAdClosed(context, message)
    }

    override fun onAdClicked(context: Context, message: AdType) {
      // The callback is cleared after the first click, so later clicks notify no one until
      // showAdWithCallback sets a new callback.
      callback?.let {
        it.onAdTriggered(message)
        callback = null
      }
    }
  }
}
