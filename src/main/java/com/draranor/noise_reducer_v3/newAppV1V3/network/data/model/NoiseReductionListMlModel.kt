/*
 * Decoded entry of id and title; missing fields become null.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoiseReductionListMlModel(
    val id: Int? = null,
    val title: String? = null
)
