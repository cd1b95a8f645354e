/*
 * Seven processor kinds, from initialization to V1 denoising.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class ProcessorType {
    INITIALIZATION,
    AUDIO_CONVERTER,
    AUDIO_EXTRACTOR,
    VIDEO_CONVERTER,
    DENOISE,
    AV_MERGER,

    DENOISE_WITH_V1
}
