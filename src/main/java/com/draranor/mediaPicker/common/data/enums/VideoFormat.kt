/*
 * Lists video file extensions as lowercase strings without a leading dot.
 */
package com.draranor.mediaPicker.common.data.enums

enum class VideoFormat(val type: String) {
    MP4("mp4"),
    MKV("mkv"),
    /**
     * Kotlin identifiers cannot begin with a digit, so these names start with an underscore.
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
