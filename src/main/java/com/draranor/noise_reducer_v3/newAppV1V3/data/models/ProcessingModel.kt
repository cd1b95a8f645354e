/*
 * Holds the mutable state of one media processing job in a single Java-Serializable record: the
 * input and output media types, the selected model and output file type, the input, output and
 * intermediate locations as strings, duration and size, the chosen output formats and codec, and
 * lists of audio processing and ML model info.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.AudioCodecMode
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.AudioFormatMode
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ModelType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.OutputFileType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.VideoFormatMode
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.AudioProcessingInfoModel
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.MLInfoModel
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.OutputAudioProcessingInfoModel
import java.io.Serializable

/**
 * Because every property is a var, the generated equals and hashCode follow the current values, so
 * mutating an instance that is used as a map key or set entry breaks its lookup. Duration defaults
 * to -1 and size to 0, yet both stay nullable, so readers must handle both null and these
 * defaults. Java serialization of an instance succeeds only if the nested model objects in its
 * lists and audioConversionModel are themselves Serializable.
 */
data class ProcessingModel(
    var mediaType: MediaType = MediaType.VIDEO,
    var exportMediaType: MediaType = MediaType.VIDEO,
    var modelType: ModelType = ModelType.SEPARATION_MODEL,
    var outputFileType: OutputFileType = OutputFileType.DENOISE_AUDIO,
    var fileInfo: String? = null,
    var inputTitle: String? = null,
    var inputUri: String? = null,
    var inputPath: String? = null,
    var outputTitle: String? = null,
    var outputUri: String? = null,
    var outputPath: String? = null,
    var finalAudioPath: String? = null,
    var extractedAudioPath: String? = null,
    var duration: Long? = -1,
    var size: Long? = 0L,
    var outputAudioFormat: AudioFormatMode? = null,
    var outputVideoFormat: VideoFormatMode? = null,
    var outputAudioProcessingInfoModels: ArrayList<OutputAudioProcessingInfoModel>? = null,
    var audioProcessingInfoModels: ArrayList<AudioProcessingInfoModel>? = null,
    var availableMLModels: ArrayList<MLInfoModel>? = null,
    var audioConversionModel: AudioConversionModel? = null,
    var selectedAudioProcessingModelId: Int? = null,
    var musicPath: String? = null,
    var shouldDeductBalanceForOfflineModel: Boolean? = true,
    var audioCodecFormFileInfo: AudioCodecMode = AudioCodecMode.LIBMP_3LAME,
    var canRestartProcessWithV1Model: Boolean = false
) : Serializable
