package usecase.localaudio

import android.net.Uri
import app.result.ResourceState
import evbetix.AudioModel
import repository.LocalMediaRepository

class LocalAudioByUriUseCase(private val localMediaRepository: LocalMediaRepository) {
    operator fun invoke(params: Uri): ResourceState<AudioModel> {
        // A lookup that fails (unknown URI, no permission) becomes an ErrorState with its message.
        return try {
            ResourceState.SuccessState(localMediaRepository.getAudio(params))
        } catch (exception: Exception) {
            ResourceState.ErrorState(exception, exception.message)
        }
    }
}
