/*
 * Decoded list page of links, count and results, where missing results become an empty list.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoiseReductionListResponse(
    val links: HistoryListLinks? = null,
    val count: Int? = null,
    val results: List<NoiseReductionListItem> = listOf()
)
