/*
 * Holds a min and max Float pair, as for one waveform point.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

data class WavePoint(
    val min : Float,
    val max : Float
)
