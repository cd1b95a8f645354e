package com.draranor.audio_video_manager.newAdController

import android.content.Context
import android.preference.PreferenceManager
import app.ads.AdKeys
import app.util.NetworkChecker
import com.draranor.adhelper.util.AdType
import com.draranor.noice_reducer.utilities.User
import lanvitec.util.LanviTecCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's ad policy and settings. Network ads are asked for only after init, for free users who
 * are online, in a slot that has a unit id (saved from remote config by AdRemoteConfig) and whose
 * daily limit is not used up; a full-screen ad also waits a minute after the last one closed.
 * Everything else falls back to the cross-promo products (setPromoJson).
 */
class AdController {
    companion object {
        private const val PREFS = "ad_controller"
        private const val FULL_SCREEN_GAP_MS = 60_000L

        private var initialized = false

        /** Rewarded retries the user asked for since the last save tap, and the remote limit. */
        var retryCount = 0
        var maxRetryCount = 0

        fun init(context: Context) {
            initialized = true
            resetAds()
        }

        /** Hands the cross-promo list (remote config, else the bundled default) to the cache. */
        fun setPromoJson(context: Context, json: String?) {
            if (json.isNullOrEmpty()) return
            LanviTecCache.loadProducts(context.applicationContext, json, true)
        }

        fun isAdsEnabled(): Boolean = initialized

        fun canShowAds(context: Context): Boolean =
            User.userType.value == User.Type.FREE && NetworkChecker.isConnected(context)

        fun isBlocked(context: Context, type: AdType): Boolean =
            !canShowAds(context) || unitId(context, type).isEmpty() || isAdLimitReached(context, type)

        fun isAdLimitReached(context: Context, type: AdType): Boolean {
            if (shownToday(context, type) >= dailyLimit(type)) return true
            if (type != AdType.INTERSTITIAL_AD && type != AdType.REWARDED_AD) return false
            val closedAt = prefs(context).getLong("closed_" + type.name, 0L)
            return System.currentTimeMillis() - closedAt < FULL_SCREEN_GAP_MS
        }

        /** A full-screen ad (network or cross-promo) is about to show. */
        fun onAdRequested(context: Context, type: AdType) = countShown(context, type)

        /** A banner or native slot shows a new ad. */
        fun recordAdLoad(context: Context, type: AdType) = countShown(context, type)

        fun onAdClosed(context: Context, type: AdType) {
            prefs(context).edit().putLong("closed_" + type.name, System.currentTimeMillis()).apply()
        }

        fun resetAds() {
            retryCount = 0
        }

        fun requestTimeout(context: Context): Long = 10_000L
        fun loadTimeout(context: Context): Long = 15_000L
        fun retryDelay(context: Context): Long = 60_000L
        fun maxRetries(context: Context): Int = 3
        fun bannerDelay(): Long = 30_000L
        fun nativeDelay(): Long = 30_000L
        fun rewardDelay(): Long = 3_000L

        fun getBannerAdUnitId(context: Context): String = unitId(context, AdType.BANNER_AD)
        fun getNativeAdUnitId(context: Context): String = unitId(context, AdType.NATIVE_AD)
        fun isRewardedEnabled(context: Context): Boolean = unitId(context, AdType.REWARDED_AD).isNotEmpty()

        /** The unit id of the network remote config puts first (AdMob unless it says otherwise). */
        private fun unitId(context: Context, type: AdType): String {
            val settings = PreferenceManager.getDefaultSharedPreferences(context)
            val network = if (settings.getBoolean(AdKeys.priorityKey, true)) 11 else 22
            val key = when (type) {
                AdType.BANNER_AD -> "banner_id"
                AdType.INTERSTITIAL_AD -> "interstitial_id"
                AdType.NATIVE_AD -> "native_id"
                AdType.REWARDED_AD -> "rewarded_video_id"
            }
            return settings.getString(AdKeys.prefixedKey(network, key), "") ?: ""
        }

        private fun dailyLimit(type: AdType): Int = when (type) {
            AdType.INTERSTITIAL_AD -> 10
            AdType.REWARDED_AD -> 20
            else -> 200
        }

        private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

        private fun shownToday(context: Context, type: AdType): Int {
            val p = prefs(context)
            return if (p.getString("day_" + type.name, "") == today()) p.getInt("count_" + type.name, 0) else 0
        }

        private fun countShown(context: Context, type: AdType) {
            val count = shownToday(context, type) + 1
            prefs(context).edit().putString("day_" + type.name, today()).putInt("count_" + type.name, count).apply()
        }

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
