/*
 * Maps server list entries into HistoryItem rows. A noise-reduction entry gives one row, or null
 * without an id; a separation entry gives a vocal and a music row per result that has an id, or
 * one placeholder vocal row when it has no results. Blank names fall back to generated file names,
 * blank URLs become null, and every row is marked as not saved locally.
 */
@file:JvmName("HistoryItemKt")

package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.NoiseReductionListItem
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.VocalMusicSeparationListItem

/**
 * Duration text that does not parse as a number becomes null, and only an explicit true counts as
 * downloadable; with id 5 and a blank original name the row is named denoise_5.mp3.
 */
fun NoiseReductionListItem.toHistoryItem(): HistoryItem? {
    val id = id ?: return null
    return HistoryItem(
        jobId = id,
        jobType = HistoryJobType.NoiseReduction,
        createdAtIso = createdAt,
        durationSeconds = duration?.toDoubleOrNull(),
        displayName = originalFileName?.takeIf { it.isNotBlank() } ?: "denoise_$id.mp3",
        outputAudioUrl = outputAudio?.takeIf { it.isNotBlank() },
        isDownloadable = isDownloadable == true,
        isSavedLocally = false,
        mlModelTitle = mlModel?.title,
        expireInSeconds = expireIn,
    )
}

/**
 * If infos is empty and id is null the result is an empty list, since the loop below has nothing
 * to visit.
 */
fun VocalMusicSeparationListItem.toHistoryItems(): List<HistoryItem> {
    val seconds = duration?.toDoubleOrNull()
    val itemId = id

    // Without separation results, show a single placeholder vocal entry
    if (infos.isEmpty() && itemId != null) {
        return listOf(
            HistoryItem(
                jobId = itemId,
                jobType = HistoryJobType.VocalMusicSeparation(SeparationStream.Vocal),
                createdAtIso = createdAt,
                durationSeconds = seconds,
                displayName = separationDisplayName(originalFileName, SeparationStream.Vocal, itemId),
                outputAudioUrl = null,
                isDownloadable = false,
                isSavedLocally = false,
                mlModelTitle = null,
                expireInSeconds = null,
            ),
        )
    }

    return buildList {
        infos.forEach { info ->
            val jobId = info.id ?: return@forEach
            val vocalUrl = info.outputVocalAudio?.takeIf { it.isNotBlank() }
            val musicUrl = info.outputInstrumentAudio?.takeIf { it.isNotBlank() }
            // Rows take the result's own id rather than the parent id, and its own creation time
            // when present; both rows of one result share that jobId and differ only by stream.
            addAll(
                listOf(
                    SeparationStream.Vocal to vocalUrl,
                    SeparationStream.Music to musicUrl,
                ).map { (stream, url) ->
                    HistoryItem(
                        jobId = jobId,
                        jobType = HistoryJobType.VocalMusicSeparation(stream),
                        createdAtIso = info.createdAt ?: createdAt,
                        durationSeconds = seconds,
                        displayName = separationDisplayName(originalFileName, stream, jobId),
                        outputAudioUrl = url,
                        isDownloadable = info.isDownloadable == true,
                        isSavedLocally = false,
                        mlModelTitle = null,
                        expireInSeconds = info.expireIn,
                    )
                },
            )
        }
    }
}

/**
 * For example, song.wav with Music gives song.wav (Music), while a null or blank name with id 12
 * and Vocal gives separated_vocal_12.mp3.
 */
private fun separationDisplayName(
    originalFileName: String?,
    stream: SeparationStream,
    itemId: Int,
): String {
    val streamLabel = when (stream) {
        SeparationStream.Vocal -> "Vocal"
        SeparationStream.Music -> "Music"
    }
    return originalFileName?.takeIf { it.isNotBlank() }?.let { "$it ($streamLabel)" }
        ?: when (stream) {
            SeparationStream.Vocal -> "separated_vocal_$itemId.mp3"
            SeparationStream.Music -> "separated_music_$itemId.mp3"
        }
}
