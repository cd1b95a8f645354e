/*
 * One history entry for a noise-reduction or separation job; itemKey builds its string identity
 * from the job type and id.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

data class HistoryItem(
    val jobId: Int,
    val jobType: HistoryJobType,
    val createdAtIso: String?,
    val durationSeconds: Double?,
    val displayName: String?,
    val outputAudioUrl: String?,
    val isDownloadable: Boolean,
    val isSavedLocally: Boolean,
    val mlModelTitle: String?,
    val expireInSeconds: Int?,
) {
    /**
     * A separation job yields a vocal and a music entry sharing one jobId, so the lowercased
     * stream name is appended; noise-reduction job 7 gives nr_7.
     */
    val itemKey: String
        get() = when (val type = jobType) {
            is HistoryJobType.NoiseReduction -> "nr_$jobId"
            is HistoryJobType.VocalMusicSeparation -> {
                "vms_${jobId}_${type.stream.name.lowercase()}"
            }

            is HistoryJobType.Unknown -> "unknown_$jobId"
        }
}
