package com.draranor.mediaPicker.data.enums

/**
 * All video formats that can be added in media picker
 */
enum class VideoFormat(val type: String) {
    MP4("mp4"),
    MKV("mkv"),
    /**
     * Kotlin names cannot begin with a digit, hence the underscore; type keeps "3gp".
     */
    _3GP("3gp"),
    _3GPP("3gpp"),
    FLV("flv"),
    AVI("avi"),
    MPG("mpg"),
    M4V("m4v"),
    MPEG("mpeg"),
    WMV("wmv"),
    WEBM("webm"),
    MTS("mts"),
    TS("ts"),
    M2TS("m2ts"),
    F4V("f4v"),
    VOB("vob"),
    DAV("dav"),
    MOD("mod"),
    MXF("mxf"),
    MOV("mov")
}
