/*
 * Serializable record of one noise-reduction result. Its conversion_status is an integer code
 * whose values match those of ConversionStatus.
 */
package com.draranor.noisereducerv3.processingManager.models

import java.io.Serializable

data class NoiseReductionInfo(
    val id: Int,
    val output_audio: String,
    val is_downloadable: String,
    val expire_in: Int,
    val progress_percentage:Int,
    val conversion_status: Int,
    val in_queue: Int,
    val user_feedback: String,
    val ml_model: MLModel,
    val created_at: String
) : Serializable
