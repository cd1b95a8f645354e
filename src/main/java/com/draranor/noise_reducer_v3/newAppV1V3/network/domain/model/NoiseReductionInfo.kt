/*
 * Record of one noise-reduction job: output, progress percentage, status and queue integers,
 * expiry, and the MLModel used.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import java.io.Serializable

/**
 * Without SerializedName, Gson matches JSON keys to these property names exactly.
 */
data class NoiseReductionInfo(
    val id: Int,
    val output_audio: String,
    val is_downloadable: String,
    val expire_in: Int,
    val progress_percentage: Int,
    val conversion_status: Int,
    val in_queue: Int,
    val user_feedback: String,
    val ml_model: MLModel,
    val created_at: String
) : Serializable
