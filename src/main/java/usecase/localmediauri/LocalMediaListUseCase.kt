/*
 * Passes a possibly null filter to the repository's image list lookup and returns its result as
 * is, without catching exceptions.
 */
package usecase.localmediauri

import app.result.ResourceState
import evbetix.ImageModel
import evbetix.MediaFilter
import repository.LocalMediaRepository

class LocalMediaListUseCase(
    private val localMediaRepository: LocalMediaRepository,
) {
    operator fun invoke(mediaFilter: MediaFilter?): ResourceState<List<ImageModel>> {
        return localMediaRepository.getImages(mediaFilter)
    }
}
