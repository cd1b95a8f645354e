/*
 * Maps two balance-in-seconds JSON fields as nullable strings, so callers must handle null and
 * parse them before arithmetic.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class LifeTimeModel(
    @field:SerializedName("available_balance_seconds")
    val available_balance_seconds: String?,

    @field:SerializedName("hold_balance_seconds")
    val hold_balance_seconds: String?,
)
