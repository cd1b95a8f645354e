/*
 * Icon sizes in dp, where each entry scales a base size by the smaller of ScreenScale's width and
 * height factors so icons keep their shape.
 */
package com.draranor.noice_reducer.newAppV1V3.core.values.icon

import androidx.compose.ui.unit.Dp

import screen.ScreenScale

enum class IconSize(val value: Dp) {
    /**
     * Computed once, when the enum loads. With scales 1.2 and 0.9, CUSTOM is 0.9 × 48 = 43.2 dp.
     */
    CUSTOM(
        Dp(
            Math.min(
                ScreenScale.widthScale(),
                ScreenScale.heightScale(),
            ).toFloat() * 48
        )
    ),
    XXL(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 40)),
    XL(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 32)),
    LG_PLUS(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 28)),
    LG(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 24)),
    MD(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 20)),
    SM(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 16)),
    XS(Dp(Math.min(ScreenScale.widthScale(), ScreenScale.heightScale()).toFloat() * 12)),
}
