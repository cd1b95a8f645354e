/*
 * Identifies which ad format a load request or listener callback concerns.
 */
package com.draranor.adhelper.util

enum class AdType {
    BANNER_AD,
    INTERSTITIAL_AD,
    NATIVE_AD,
    REWARDED_AD
}
