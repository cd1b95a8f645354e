package com.draranor.adhelper

import peldero.AdListener
import android.content.Context
import android.view.ViewGroup

/**
 * Common contract for banner ads across ad managers.
 */
interface BannerAd {
    fun load(
        activity: Context,
        container: ViewGroup,
        adPlacementId: String
    ) // public method to interact with the banner Ads
    // respective ad managers will implement their implementation.
    fun setListener(adListener: AdListener)
    /**
     * Lifecycle hooks to forward from the host screen.
     */
    fun onResume()
    fun onPause()
    fun onDestroy()
    /**
     * Height in pixels the banner occupies for this context.
     */
    fun getAdHeight(activity: Context) : Int

    enum class AdSize {
        SMART, LARGE, MEDIUM, ADAPTIVE
    }
}
