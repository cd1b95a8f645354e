/*
 * Models a JSON response holding an id, input audio, duration, access token and a list of
 * AudioProcessingInfoModel entries.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.ArrayList

/**
 * Every property defaults to null, so keys missing from the JSON decode as null instead of
 * failing; duration stays a String.
 */
@Serializable
data class DenoiseUploadResponse(
    @SerialName("id")
    val id: Int? = null,
    @SerialName("input_audio")
    val inputAudio: String? = null,
    @SerialName("duration")
    val duration: String? = null,
    @SerialName("access_token")
    val accessToken: String? = null,
    @SerialName("noise_reduction_infos")
    var audioProcessingInfoModels: ArrayList<AudioProcessingInfoModel>? = null
)
