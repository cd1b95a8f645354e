// Stand-in for the cross-promo library's enum of house-ad kinds (org.draranor.cross_promo, not
// served).
package org.draranor.cross_promo.helpers;

public enum LanviTecType {
    CROSS_REWARDED_AD,
    CROSS_INTERSTITIAL_AD,
    CROSS_NATIVE_AD,
    CROSS_BANNER_AD
}
