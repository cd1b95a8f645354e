/*
 * Video container formats, each with a numeric code from 101 to 117 and a lowercase string. A name
 * that would begin with a digit takes a leading underscore, as in _3GP for 3gp.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

enum class VideoFormatMode(val value:Int, val type:String){
    MP4(101, "mp4"),
    MOV(102, "mov"),
    MKV(103, "mkv"),
    AVI(104, "avi"),
    FLV(105, "flv"),
    WMV(106, "wmv"),
    WEBM(107,"webm"),
    _3GP(108,"3gp"),
    _3GPP(109,"3gpp"),
    M4V(110,"m4v"),
    F4V(111,"f4v"),
    MPG(112,"mpg"),
    MPEG(113,"mpeg"),
    MTS(114,"mts"),
    TS(115,"ts"),
    VOB(116,"vob"),
    MOD(117,"mod")
}
