/*
 * Passes the audio list request to the local media repository and returns its state unchanged.
 */
package usecase.localaudio

import app.result.ResourceState
import evbetix.AudioModel
import evbetix.MediaFilter
import repository.LocalMediaRepository

class LocalAudioListUseCase(
    private val localMediaRepository: LocalMediaRepository,
) {
    /**
     * A null filter is passed on as it is.
     */
    operator fun invoke(mediaFilter: MediaFilter?): ResourceState<List<AudioModel>> {
        return localMediaRepository.getAudios(mediaFilter)
    }
}
