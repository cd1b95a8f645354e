/*
 * Video output formats with codes 101 to 117 and lowercase extension strings.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class VideoFormatMode(val value: Int, val type: String) {
    MP4(101, "mp4"),
    MOV(102, "mov"),

    MKV(103, "mkv"),
    AVI(104, "avi"),

    FLV(105, "flv"),
    WMV(106, "wmv"),

    WEBM(107, "webm"),
    /**
     * Kotlin identifiers cannot begin with a digit, so the 3gp names take an underscore.
     */
    _3GP(108, "3gp"),

    _3GPP(109, "3gpp"),
    M4V(110, "m4v"),

    F4V(111, "f4v"),
    MPG(112, "mpg"),

    MPEG(113, "mpeg"),
    MTS(114, "mts"),

    TS(115, "ts"),
    VOB(116, "vob"),

    MOD(117, "mod"),

}
