package usecase.outputmedia

import app.result.ResourceState
import evbetix.DocumentFilter
import evbetix.MediaModel
import repository.OutputMediaRepository

class OutputMediaSearchUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    /**
     * Takes the same filter list as getMedia but routes it to the repository's search.
     */
    operator fun invoke(params: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return outputMediaRepository.searchMedia(params)
    }
}
