/*
 * Lists audio codec choices, each with a numeric code from 702 to 716 and its name as a string.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

enum class AudioCodecMode(val value: Int, val type:String){
    ORIGINAL(702, type = "ORIGINAL"),
    AAC(703, type = "AAC"),
    AC_3(704, type = "AC_3"),
    E_AC3(705, type = "E_AC3"),
    MP3(706, type = "MP3"),
    MP2(707, type = "MP2"),
    OPUS(708, type = "OPUS"),
    VORBIS(709, type = "VORBIS"),
    FLAC(710, type = "FLAC"),
    ALAC(711, type = "ALAC"),
    WMAV_1(712, type = "WMAV_1"),
    WMAV_2(713, type = "WMAV_2"),
    LIBMP_3LAME(714, type = "LIBMP_3LAME"),
    LIBVORBIS(715, type = "LIBVORBIS"),
    PCM_S16LE(716, type = "PCM_S16LE");

    companion object {
        /**
         * Looks up a codec by its numeric code. A code that matches no entry, such as 999, falls
         * back to LIBMP_3LAME instead of failing.
         */
        fun findByValue(value: Int): AudioCodecMode = entries.find { it.value == value } ?: LIBMP_3LAME
    }
}
