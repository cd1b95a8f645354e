/*
 * Holds one shared rewarded ad and fans its events out to a set of registered listeners. loadAd
 * builds the ad when it is missing and registers this object as the ad's listener. It then loads
 * the ad, and every callback the ad raises is forwarded to each listener in the set. When ads are
 * disabled, initialization and loading call AdController.resetAds and stop there. showRewardedAd
 * shows the ad only if it is ready. Otherwise it reports the failure to the given callback alone,
 * not to the set.
 */
package com.draranor.audio_video_manager.newAdController

import peldero.AdUtils
import peldero.ExtendedAdListener
import ads.RewardedAd
import android.app.Activity
import android.content.Context
import com.draranor.adhelper.AdManager
import com.draranor.adhelper.util.AdType
import com.draranor.noice_reducer.utilities.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class RewardedAdManager2 private constructor() : ExtendedAdListener {
  private var adHelper: AdManager? = null
  private var rewardedAd: RewardedAd? = null
  private val ioScope = CoroutineScope(AdUtils.scopeContext() + Dispatchers.IO)
  private val mainScope = CoroutineScope(AdUtils.scopeContext() + Dispatchers.Main)
  /**
   * Because this is a HashSet, adding the same listener twice still delivers each event to it
   * once, and the delivery order is not fixed.
   */
  private val listeners = HashSet<ExtendedAdListener>()

  private fun initAdHelper(context: Context) {
    if (!AdController.isAdsEnabled()) {
      AdController.resetAds()
      return
    }
    if (adHelper == null || rewardedAd == null) {
      adHelper = AdManager(
        context,
        User.userType.value == User.Type.FREE
      )
      rewardedAd = adHelper!!.getRewardedAd(
        ioScope,
        mainScope,
        AdController.loadTimeout(context),
        AdController.retryDelay(context),
        AdController.maxRetries(context)
      )
    }
  }

  fun isReady(): Boolean {
    // Returns false when the ad has not been created yet, for example before any resume or load.
    return rewardedAd?.isReady() ?: false
  }

  override fun onAdLoaded(context: Context, message: AdType) {
    for (listener in listeners) {
      listener.onAdLoaded(context, message)
    }
  }

  override fun onAdFailed(context: Context, message: AdType) {
    for (listener in listeners) {
      listener.onAdFailed(context, message)
    }
  }

  override fun onAdClicked(context: Context, message: AdType) {
    for (listener in listeners) {
      listener.onAdClicked(context, message)
    }
  }

  fun loadAd(context: Context) {
    if (!AdController.isAdsEnabled()) {
      AdController.resetAds()
      return
    }
    if (!AdController.canShowAds(context)) return
    initAdHelper(context)
    rewardedAd!!.setAdListener(this)
    // The rewarded-enabled setting is read on every load and passed to the ad, so a change takes
    // effect at the next load.
    rewardedAd!!.load(context, AdController.isRewardedEnabled(context))
  }

  fun onPause() {
    rewardedAd?.onPause()
  }

  override fun onAdImpression(context: Context, message: AdType) {
    for (listener in listeners) {
      listener.onAdImpression(context, message)
    }
  }

  fun onResume(context: Context) {
    initAdHelper(context)
    rewardedAd?.onResume()
    // Order matters here: the ad is created if needed, its paused state is resumed, and then a
    // fresh load is requested.
    loadAd(context)
  }

  override fun preloadAd(context: Context) {
    for (listener in listeners) {
      listener.preloadAd(context)
    }
  }

  override fun onAdClosed(context: Context, message: AdType) {
    for (listener in listeners) {
      listener.onAdClosed(context, message)
    }
  }

  fun addListener(listener: ExtendedAdListener) {
    listeners.add(listener)
  }

  fun showRewardedAd(activity: Activity, callback: ExtendedAdListener) {
    if (isReady()) {
      rewardedAd!!.show(activity)
    } else {
      // The callback is used only on this failure path. When the ad is shown, its events go to the
      // registered listeners instead.
      callback.onAdFailed(activity, AdType.REWARDED_AD)
    }
  }

  fun removeListener(listener: ExtendedAdListener) {
    listeners.remove(listener)
  }

  companion object {
    private var instance: RewardedAdManager2? = null

    fun getInstance(): RewardedAdManager2 {
      if (instance === null) {
        instance = RewardedAdManager2()
      }
      return instance!!
    }
  }
}
