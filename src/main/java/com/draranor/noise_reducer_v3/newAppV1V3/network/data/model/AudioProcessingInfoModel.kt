/*
 * Holds one audio-processing job record decoded from JSON by kotlinx.serialization, mapping
 * snake_case keys to camelCase properties. Every property defaults to null, so missing keys decode
 * to null. The class also implements java.io.Serializable for Java object serialization.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable
import kotlinx.serialization.Transient

@KSerializable
data class AudioProcessingInfoModel(
    val id: Int? = null,
    @SerialName("original_file_name")
    val originalFileName: String? =null,
    @SerialName("input_audio")
    val inputAudio: String? =null,
    @SerialName("output_audio")
    val outputAudio: String? =null,
    @SerialName("is_downloadable")
    val isDownloadable: Boolean? =null,
    @SerialName("expire_in")
    val expireIn: Int? =null,
    @SerialName("progress_percentage")
    val progressPercentage: Int? =null,
    @SerialName("conversion_status")
    val conversionStatus: Int? =null,
    @SerialName("in_queue")
    val inQueue: Int? =null,
    @SerialName("user_feedback")
    val userFeedback: FeedbackServerModel? =null,
    @SerialName("created_at")
    val createdAt: String? =null,
    @SerialName("ml_model")
    val mlInfoModel: MLInfoModel? =null,
    @Transient
    var outputPath: String?=null,
    @Transient
    var musicPath: String?=null
): Serializable
