/*
 * Passes a possibly null filter straight to the repository's folder lookup and returns its result
 * unchanged, without catching exceptions.
 */
package usecase.localmedia

import app.result.ResourceState
import evbetix.FolderModel
import evbetix.MediaFilter
import repository.LocalMediaRepository

class LocalMediaUseCase(
    private val localMediaRepository: LocalMediaRepository,
) {
    operator fun invoke(mediaFilter: MediaFilter?): ResourceState<List<FolderModel>> {
        return localMediaRepository.getFolders(mediaFilter)
    }
}
