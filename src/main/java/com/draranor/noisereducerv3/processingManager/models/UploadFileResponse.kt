/*
 * Reply to an upload, listing the noise reductions created for the file. Its NoiseReductionInfo
 * comes from another package, not the same-named class here.
 */
package com.draranor.noisereducerv3.processingManager.models

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.NoiseReductionInfo
import java.io.Serializable

data class UploadFileResponse(
    val id: Int,
    val input_audio: String,
    val original_file_name: String,
    val duration: String,
    val access_token: String,
    val noise_reduction_infos: List<NoiseReductionInfo>,
    ): Serializable
