/*
 * Passes one filter to the repository's single audio file lookup, whose result may hold a null
 * model; exceptions are not caught here.
 */
package usecase.outputresult

import app.result.ResourceState
import evbetix.AudioModel
import evbetix.DocumentFilter
import repository.OutputMediaRepository

class OutputMediaResultUseCase(
    private val outputMediaRepository: OutputMediaRepository,
) {
    operator fun invoke(params: DocumentFilter): ResourceState<AudioModel?> {
        return outputMediaRepository.getAudioFile(params)
    }
}
