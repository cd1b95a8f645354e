package repository

import app.result.ResourceState
import evbetix.MediaFilter

/** The browse view's source: no items, only the message for the permission state. */
interface MediaRepository {
    fun loadMedia(mediaFilter: MediaFilter?): ResourceState<List<Any>>
}
