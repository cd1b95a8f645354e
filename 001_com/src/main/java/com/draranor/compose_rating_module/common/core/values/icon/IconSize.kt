package com.draranor.compose_rating_module.common.core.values.icon

import W6.b_2
import androidx.compose.ui.unit.Dp
import kotlin.math.min

// Sizes scale with the smaller of the two dimensions reported by b_2
enum class IconSize(val value: Dp) {
    /**
     * Each size is fixed once at first enum load; a smaller value of 2 gives CUSTOM 96 dp, XS 24
     * dp.
     */
    CUSTOM(Dp(min(b_2.b(), b_2.a()).toFloat() * 48)),
    XXL(Dp(min(b_2.b(), b_2.a()).toFloat() * 40)),
    XL(Dp(min(b_2.b(), b_2.a()).toFloat() * 32)),
    LG_PLUS(Dp(min(b_2.b(), b_2.a()).toFloat() * 28)),
    LG(Dp(min(b_2.b(), b_2.a()).toFloat() * 24)),
    MD(Dp(min(b_2.b(), b_2.a()).toFloat() * 20)),
    SM(Dp(min(b_2.b(), b_2.a()).toFloat() * 16)),
    XS(Dp(min(b_2.b(), b_2.a()).toFloat() * 12));
}
