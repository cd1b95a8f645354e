/*
 * Names eight kinds of processing, from file info extraction to V1 audio and video denoising.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class ProcessType {
    FILE_INFO_EXTRACTION,
    AUDIO_DENOISE,
    VIDEO_DENOISE,
    SAVE_DENOISED_AUDIO,
    SAVE_DENOISED_VIDEO,

    AUDIO_FILTER,
    DENOISE_AUDIO_WITH_V1,
    DENOISE_VIDEO_WITH_V1,
}
