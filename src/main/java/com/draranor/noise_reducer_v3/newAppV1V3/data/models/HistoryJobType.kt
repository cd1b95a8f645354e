/*
 * Classifies a history job as vocal/music separation with a stream, noise reduction, or
 * unrecognized.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

sealed class HistoryJobType {
    data class VocalMusicSeparation(val stream: SeparationStream) : HistoryJobType()
    data object NoiseReduction : HistoryJobType()
    data class Unknown(val raw: String?) : HistoryJobType()
}
