/*
 * Five audio tool choices, each carrying a readable display name for its entry.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class FilePickOption(val displayName: String) {
    NOISE_REDUCER_V1("Noise Reducer V1"),
    NOISE_REDUCER_V3("Noise Reducer V3"),
    MUSIC_SEPARATOR("Music Separator"),
    AUDIO_CUTTER("Audio Cutter"),
    AUDIO_CONVERTER("Audio Converter")
}
