/*
 * Wraps a page of separation records with count and links; absent keys decode to null or an empty
 * results list.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VocalMusicSeparationListResponse(
    val links: HistoryListLinks? = null,
    val count: Int? = null,
    val results: List<VocalMusicSeparationListItem> = emptyList()
)
