/*
 * Lists three tool options, each with a human-readable display name.
 */
package com.draranor.mediaPicker.common.data.enums

enum class FilePickOption(val displayName: String) {
    NOISE_REDUCER("Noise Reducer"),
    AUDIO_CUTTER("Audio Cutter"),
    AUDIO_CONVERTER("Audio Converter")
}
