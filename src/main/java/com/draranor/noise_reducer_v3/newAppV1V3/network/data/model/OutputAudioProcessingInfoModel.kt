/*
 * Mutable record of one processing output, using java.io.Serializable rather than
 * kotlinx.serialization.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import java.io.Serializable

/**
 * Volume and lastUsedVolume default to 1.0; isPlayed and isDownloaded default to false.
 */
data class OutputAudioProcessingInfoModel(
    var noiseReductionInfoId: Int? = null,
    var mLInfoModel: MLInfoModel? = null,
    var outputPath: String? = null,
    var finalAudioPath: String? = null,
    var isPlayed: Boolean = false,
    var volume: Double? = 1.0,
    var lastUsedVolume: Double? = 1.0,
    var isDownloaded: Boolean? = false) :
    Serializable
