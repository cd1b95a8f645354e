/*
 * Passes a possibly null filter to the repository's video list lookup and returns its result as
 * is, without catching exceptions.
 */
package usecase.localvideo

import app.result.ResourceState
import evbetix.MediaFilter
import evbetix.VideoModel
import repository.LocalMediaRepository

class LocalVideoListUseCase(
    private val localMediaRepository: LocalMediaRepository,
) {
    operator fun invoke(mediaFilter: MediaFilter?): ResourceState<List<VideoModel>> {
        return localMediaRepository.getVideos(mediaFilter)
    }
}
