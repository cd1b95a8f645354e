/*
 * Frame rate choices coded consecutively from 551 to 569.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class FrameRateMode(val value: Int) {
    ORIGINAL(551),
    CUSTOM(552),
    /**
     * Kotlin identifiers cannot begin with a digit, hence the leading underscore.
     */
    _5_00(553),
    _7_00(554),
    _12_00(555),
    _15_00(556),
    _23_98(557),
    _24_00(558),
    _25_00(559),
    _29_75(560),
    _29_97(561),
    _30_00(562),
    _40_00(563),
    _50_00(564),
    _60_00(565),
    _72_00(566),
    _120_00(567),
    _240_00(568),
    _300_00(569)
}
