package usecase.outputmedia

import app.result.ResourceState
import evbetix.DocumentFilter
import evbetix.MediaModel
import repository.OutputMediaRepository

class OutputMediaDeleteUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    /**
     * The audio outputs left once the caller has deleted its items, as the repository returns
     * them; its failures are not caught here.
     */
    operator fun invoke(params: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return outputMediaRepository.getAudio(params)
    }
}
