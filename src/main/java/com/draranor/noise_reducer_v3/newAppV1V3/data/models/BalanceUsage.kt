/*
 * Carries balance figures (total units, used units and a count) for both Gson and
 * kotlinx.serialization.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Zero defaults fill any field absent from the input.
 */
@Serializable
data class BalanceUsage
    (
    @SerializedName("totalUnit")
    var totalUnit: Long = 0,
    @SerializedName("usedUnit")
    var usedUnit: Long =0,
    @SerializedName("count")
    var count: Long = 0,
)
