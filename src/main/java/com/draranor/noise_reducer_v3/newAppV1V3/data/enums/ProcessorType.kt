package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Names the processing stages, such as initialization, conversion, extraction, denoising and
 * audio-video merging.
 */
enum class ProcessorType {
    INITIALIZATION,
    AUDIO_CONVERTER,
    AUDIO_EXTRACTOR,
    VIDEO_CONVERTER,
    DENOISE,
    AV_MERGER,
    SEPARATION,
    DENOISE_WITH_V1,
    DENOISE_WITH_V2,
    RE_DENOISE
}
