/*
 * Provides icon sizes in Dp, each a fixed base value multiplied by one screen scale factor. The
 * factors are read when the enum class is first loaded, so later scale changes do not alter these
 * values. For example, a smaller factor of 1.5 makes LG 24 × 1.5 = 36 dp.
 */
package com.draranor.compose_rating_module.common.core.values.icon

import screen.ScreenScale
import androidx.compose.ui.unit.Dp
import kotlin.math.min

// Sizes scale with the smaller of the two dimensions reported by ScreenScale
enum class IconSize(val value: Dp) {
    /**
     * CUSTOM has base 48, the largest of the set, so it sits above XXL's 40.
     */
    CUSTOM(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 48)),
    XXL(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 40)),
    XL(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 32)),
    LG_PLUS(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 28)),
    LG(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 24)),
    MD(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 20)),
    SM(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 16)),
    XS(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 12));
}
