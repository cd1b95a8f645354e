/*
 * Pairs a file URL and MediaType with optional audio and video PlayerRepository instances, both
 * null by default.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType

import t9.PlayerRepository

data class MediaControllerModel(
    val fileUrl: String,
    val mediaType: MediaType,
    val audioPlayerRepository: PlayerRepository? = null,
    val videoPlayerRepository: PlayerRepository? = null
)
