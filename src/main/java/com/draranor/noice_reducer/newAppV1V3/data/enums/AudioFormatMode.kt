/*
 * Audio output formats with codes 751 to 763 and lowercase extension strings.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class AudioFormatMode(val value: Int, val type: String) {
    /**
     * ORIGINAL is the only entry with a capitalized type string.
     */
    ORIGINAL(751, "Original"),
    MP3(752, "mp3"),

    WAV(753, "wav"),
    AAC(754, "aac"),

    FLAC(755, "flac"),
    OGG(756, "ogg"),

    M4A(757, "m4a"),
    AC3(758, "ac3"),

    AMR(759, "amr"),
    OPUS(760, "opus"),

    M4B(761, "m4b"),
    MP4(762, "mp4"),

    PCM(763, "pcm"),

}
