/*
 * Serializable data class for ad-unit reward data, mapping snake_case JSON keys; every field is
 * nullable and defaults to null, so absent keys decode as null.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdUnitsModel(
    @SerialName("ad_unit")
    val adUnit : Long? = null,

    @SerialName("reward_item")
    val rewardItem : String? = null,

    @SerialName("reward_amount")
    val rewardAmount : Long? = null,
)
