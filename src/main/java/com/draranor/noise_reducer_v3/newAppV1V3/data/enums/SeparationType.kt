package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * The two stems a separation can target: vocal or music.
 */
enum class SeparationType {
    VOCAL, MUSIC
}
