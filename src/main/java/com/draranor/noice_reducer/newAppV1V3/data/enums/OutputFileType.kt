/*
 * Names five output file kinds: denoised audio or video, cutter, converter and recorder.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class OutputFileType {
    DENOISE_AUDIO,
    DENOISE_VIDEO,
    AUDIO_CUTTER,
    AUDIO_CONVERTER,
    RECORDER,
}
