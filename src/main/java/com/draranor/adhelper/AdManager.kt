/*
 * Sets up an ad SDK when constructed and hands out lazily created loaders for banner, native,
 * interstitial and rewarded ads. Each getter builds its loader on the first call and returns that
 * same cached loader on every later call, so the scopes, timeouts and other arguments of later
 * calls have no effect. The four nullable loader fields are all the state this class keeps.
 */
package com.draranor.adhelper

import android.content.Context
import com.draranor.adhelper.util.TemplateType
import kotlinx.coroutines.CoroutineScope
import ads.AdSdk
import ads.InterstitialAd
import ads.NativeAd
import ads.RewardedAd
import banner.BannerAdLoader
import nativeads.NativeAdLoader
import listeners.NoOpListener
import interstitial.InterstitialAdLoader
import rewarded.RewardedAdLoader

class AdManager(context: Context, isTestEnviromnent: Boolean) {
    companion object
    private var bannerAdInstance: BannerAdLoader? = null
    private var nativeAdInstance: NativeAdLoader? = null
    private var interstitialAdInstance: InterstitialAdLoader? = null
    private var rewardedAdInstance: RewardedAdLoader? = null

    /**
     * Created on first access, which is the init block below, so the SDK object exists once
     * construction finishes.
     */
    private val sdk: AdSdk by lazy {
        NoOpListener()
    }

    /**
     * Runs during construction with the given context and test flag, before any loader can be
     * requested.
     */
    init {
        /**
         * Initialize SDK
         */
        sdk.init(context, isTestEnviromnent)
    }

    fun getBannerAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        adSize: BannerAd.AdSize,
        timeoutInMillis: Long
    ): BannerAd {
        if (bannerAdInstance == null) {
            bannerAdInstance = BannerAdLoader(ioScope, mainScope, adSize, timeoutInMillis)
        }
        return bannerAdInstance!!
    }

    /**
     * If a loader is cached, the let block returns it; otherwise run creates a new one. The also
     * step then stores the result, which rewrites the same reference when it was already cached.
     */
    fun getNativeAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        adId: String,
        timeoutInMillis: Long,
        expiryTimeInMillis: Long,
        templateType: Int,
    ): NativeAd= nativeAdInstance?.let {
        nativeAdInstance!!
    } ?: run {
        NativeAdLoader(
            ioScope,
            mainScope,
            adId,
            timeoutInMillis,
            expiryTimeInMillis,
            templateType
        )
    }.also {
        nativeAdInstance = it
    }

    /**
     * The defaults are a 10000 ms timeout, caching on, an expiry of 1 × 60 × 1000 = 60000 ms (one
     * minute) and the NATIVE_AD_VIEW template value.
     */
    fun getInterstitialAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        timeoutInMillis: Long = 10000L,
        cacheEnabled: Boolean = true,
        expiryTimeInMillis: Long = 1 * 60 * 1000L,
        templateType: Int = TemplateType.NATIVE_AD_VIEW.value,
    ): InterstitialAd = interstitialAdInstance?.let{
        interstitialAdInstance!!
    } ?: run{
        InterstitialAdLoader(
            ioScope,
            mainScope,
            timeoutInMillis,
            cacheEnabled,
            expiryTimeInMillis,
            templateType
        )
    }.also {
        interstitialAdInstance = it
    }

    /**
     * Follows the same create-once pattern as getBannerAd.
     */
    fun getRewardedAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        timeoutInMillis: Long,
        expiryTimeInMillis: Long,
        templateType: Int,
    ): RewardedAd {
        if (rewardedAdInstance == null) {
            rewardedAdInstance = RewardedAdLoader(
                ioScope,
                mainScope,
                timeoutInMillis,
                expiryTimeInMillis,
                templateType
            )
        }
        return rewardedAdInstance!!
    }
}
