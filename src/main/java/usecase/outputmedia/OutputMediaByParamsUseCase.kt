package usecase.outputmedia

import app.result.ResourceState
import evbetix.DocumentFilter
import evbetix.MediaModel
import repository.OutputMediaRepository

class OutputMediaByParamsUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    /**
     * The audio outputs the filters select; filters reach the repository as given and its
     * failures are not caught here.
     */
    operator fun invoke(params: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return outputMediaRepository.getAudio(params)
    }
}
