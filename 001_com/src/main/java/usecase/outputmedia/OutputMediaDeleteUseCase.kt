package usecase.outputmedia

import app.result.ResourceState
import evbetix.DocumentFilter
import evbetix.MediaModel
import repository.OutputMediaRepository

class OutputMediaDeleteUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    /**
     * Returns the repository's result as is; its failures are not caught here.
     */
    operator fun invoke(params: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return outputMediaRepository.deleteMedia(params)
    }
}
