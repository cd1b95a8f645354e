/*
 * Builds a fixed ladder of icon sizes, each a base dp value multiplied by the smaller of
 * ScreenScale.scaleX() and ScreenScale.scaleY().
 */
package com.draranor.noise_reducer_v3.newAppV1V3.core.values.icon

import androidx.compose.ui.unit.Dp
import screen.ScreenScale
import kotlin.math.min

enum class IconSize(val value: Dp) {
    /**
     * Each value is computed once, when the enum is first loaded. For example, with scaleX 1.2 and
     * scaleY 0.9, CUSTOM becomes 0.9 * 48 = 43.2 dp.
     */
    CUSTOM(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 48)),
    XXL(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 40)),
    XL(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 32)),
    LG_PLUS(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 28)),
    LG(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 24)),
    MD(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 20)),
    SM(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 16)),
    XS(Dp(min(ScreenScale.scaleX(), ScreenScale.scaleY()).toFloat() * 12))
}
