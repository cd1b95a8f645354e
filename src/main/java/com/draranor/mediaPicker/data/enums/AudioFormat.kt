package com.draranor.mediaPicker.data.enums

/**
 * All audio formats that can be added in media picker
 */
enum class AudioFormat(val type: String) {
    /**
     * Extensions are lowercase with no leading dot; the trailing comma after AC3 is legal Kotlin.
     */
    FLAC("flac"),
    OGG("ogg"),
    AAC("aac"),
    MP3("mp3"),
    MP2("mp2"),
    WMA("wma"),
    AMR("amr"),
    WAV("wav"),
    M4A("m4a"),
    OPUS("opus"),
    AC3("ac3"),
}
