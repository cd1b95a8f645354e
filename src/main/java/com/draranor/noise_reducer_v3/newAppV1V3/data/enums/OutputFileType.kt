package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Tags an output file by the feature that produced it, with separate audio and video variants.
 */
enum class OutputFileType {
    DENOISE_AUDIO,
    DENOISE_VIDEO,
    AUDIO_CUTTER,
    AUDIO_CONVERTER,
    RECORDER,
    VIDEO_VOCAL,
    VIDEO_MUSIC,
    AUDIO_VOCAL,
    AUDIO_MUSIC,
    VIDEO_MIXTURE,
    AUDIO_MIXTURE
}
