package usecase.outputmedia

import app.result.ResourceState
import evbetix.DocumentFilter
import evbetix.MediaModel
import repository.OutputMediaRepository

class OutputMediaSearchUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    /**
     * Takes the same filter list as the audio use case but looks up the video outputs.
     */
    operator fun invoke(params: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return outputMediaRepository.getVideos(params)
    }
}
