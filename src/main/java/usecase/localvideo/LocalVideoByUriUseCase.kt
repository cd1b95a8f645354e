/*
 * Fetches one video by Uri as a success state; any thrown Exception, though not an Error, becomes
 * an error state with its possibly null message.
 */
package usecase.localvideo

import android.net.Uri
import app.result.ResourceState
import evbetix.VideoModel
import repository.LocalMediaRepository

class LocalVideoByUriUseCase(private val localMediaRepository: LocalMediaRepository) {
    operator fun invoke(params: Uri): ResourceState<VideoModel> {
        return try {
            ResourceState.SuccessState(localMediaRepository.getVideo(params))
        } catch (exception: Exception) {
            ResourceState.ErrorState(exception, exception.message)
        }
    }
}
