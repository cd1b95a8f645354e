/*
 * Represents one noise-reduction entry decoded with kotlinx.serialization, mapping the JSON's
 * snake_case keys onto Kotlin properties and nesting the ml_model object as its own type.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON, or sent as
 * null, decodes to null instead of throwing.
 */
@Serializable
data class NoiseReductionListItem(
    @SerialName("id") val id: Int? = null,
    @SerialName("original_file_name") val originalFileName: String? = null,
    @SerialName("input_audio") val inputAudio: String? = null,
    @SerialName("output_audio") val outputAudio: String? = null,
    @SerialName("is_downloadable") val isDownloadable: Boolean? = null,
    @SerialName("expire_in") val expireIn: Int? = null,
    @SerialName("duration") val duration: String? = null,
    @SerialName("progress_percentage") val progressPercentage: Int? = null,
    @SerialName("conversion_status") val conversionStatus: Int? = null,
    @SerialName("in_queue") val inQueue: Int? = null,
    @SerialName("ml_model") val mlModel: NoiseReductionListMlModel? = null,
    @SerialName("created_at") val createdAt: String? = null
)
