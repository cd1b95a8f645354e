/*
 * Serializable record whose properties map the JSON keys for the vocal and instrument audio
 * outputs, download flag, expiry and creation time from snake_case onto camelCase.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding still succeeds when the JSON leaves a key out.
 */
@Serializable
data class VocalMusicSeparationInfo(
    val id: Int? = null,
    @SerialName("output_vocal_audio")
    val outputVocalAudio: String? = null,
    @SerialName("output_instrument_audio")
    val outputInstrumentAudio: String? = null,
    @SerialName("is_downloadable")
    val isDownloadable: Boolean? = null,
    @SerialName("expire_in")
    val expireIn: Int? = null,
    @SerialName("created_at")
    val createdAt: String? = null
)
