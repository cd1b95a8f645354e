/*
 * Fetches one image by Uri as a success state; any thrown Exception, though not an Error, becomes
 * an error state with its possibly null message.
 */
package usecase.localmediauri

import android.net.Uri
import app.result.ResourceState
import evbetix.ImageModel
import repository.LocalMediaRepository

class LocalMediaByUriUseCase(
    private val localMediaRepository: LocalMediaRepository,
) {
    operator fun invoke(params: Uri): ResourceState<ImageModel> {
        return try {
            ResourceState.SuccessState(localMediaRepository.getImage(params))
        } catch (exception: Exception) {
            ResourceState.ErrorState(exception, exception.message)
        }
    }
}
