package util

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * Base context for the app's own coroutine scopes and background blocks: an uncaught failure is
 * logged instead of crashing the process. It holds no Job, so each scope built on it gets its own.
 */
object CoroutineContextProvider {
    private val handler = CoroutineExceptionHandler { _, error ->
        Log.e("CoroutineContext", "coroutine failed", error)
    }

    fun context(): CoroutineContext = handler
}
