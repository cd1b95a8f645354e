package usecase.browse

import app.result.ResourceState
import evbetix.MediaFilter
import repository.MediaRepository

class GetBrowseUseCase(
    private val mediaRepository: MediaRepository,
) {
    /**
     * The repository's state for the browse view, returned as is.
     */
    operator fun invoke(mediaFilter: MediaFilter?): ResourceState<List<Any>> {
        return mediaRepository.loadMedia(mediaFilter)
    }
}
