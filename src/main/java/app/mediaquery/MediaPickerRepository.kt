/*
 * Answers media loads with a permission check alone: MediaPermissions decides access, and
 * MediaStorageHelper turns the outcome into the text of a success result.
 */
package app.mediaquery

import android.content.Context
import app.result.ResourceState
import app.util.MediaPermissions
import app.util.MediaStorageHelper
import evbetix.MediaFilter
import repository.MediaRepository

class MediaPickerRepository(private val context: Context) : MediaRepository {

    override fun loadMedia(mediaFilter: MediaFilter?): ResourceState<List<Any>> {
        val mediaType = mediaFilter?.mediaType
        // A null filter or a null media type skips the check and passes false on; otherwise a
        // false first pair value ends early with an error, and the second value is used.
        val hasPermission = if (mediaFilter != null && mediaType != null) {
            val permissionResult = MediaPermissions.checkAccess(context, mediaType)
            val granted = permissionResult.second
            if (!permissionResult.first) {
                return ResourceState.ErrorState(IllegalStateException("Permission not granted"))
            }
            granted
        } else {
            false
        }

        // The result carries no items, only the helper's text
        val files = MediaStorageHelper.buildMessage(context, hasPermission)
        return ResourceState.SuccessState(emptyList(), files)
    }
}
