package util

import app.util.MediaStorageHelper
import kotlin.coroutines.CoroutineContext

/**
 * Base context for the app's own coroutine scopes and background blocks: an uncaught failure is
 * recorded instead of crashing the process (MediaStorageHelper's handler). It holds no Job, so each
 * scope built on it gets its own.
 */
object CoroutineContextProvider {
    fun context(): CoroutineContext = MediaStorageHelper.commonExceptionHandler
}
