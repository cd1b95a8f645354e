/*
 * Holds one vocal/music separation record decoded from JSON, with snake_case keys mapped to
 * camelCase properties through SerialName.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode to null, or to an empty list for infos.
 */
@Serializable
data class VocalMusicSeparationListItem(
    val id: Int? = null,
    @SerialName("input_audio") val inputAudio: String? = null,
    @SerialName("original_file_name") val originalFileName: String? = null,
    val duration: String? = null,
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("vocal_music_separator_infos") val infos: List<VocalMusicSeparationInfo> = emptyList()
)
