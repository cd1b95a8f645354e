/*
 * Mutable, Java-serializable holder of an export's settings and outcome: media and model type,
 * output path, success flag and chosen audio or video format.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.AudioFormatMode
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ModelType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.VideoFormatMode

import java.io.Serializable

/**
 * Defaults describe a successful video export with the DE_NOISE_WITH_V3 model and no path or
 * format.
 */
data class ExportScreenModel(
    var mediaType: MediaType = MediaType.VIDEO,
    var modelType: ModelType = ModelType.DE_NOISE_WITH_V3,
    var path: String? = null,
    var isProcessSucceed: Boolean = true,
    var downloadedAudioFormat: AudioFormatMode? = null,
    var downloadedVideoFormat: VideoFormatMode? = null,
) : Serializable
