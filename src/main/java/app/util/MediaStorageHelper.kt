package app.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import com.draranor.noice_reducer.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The media picker's helper for its background work and storage messages: the coroutine context
 * its loads run in (an exception handler that records failures instead of crashing) and the texts
 * shown for the permission state.
 */
object MediaStorageHelper {
    private const val TAG = "MediaStorageHelper"

    /** Records an uncaught failure of a picker load (log and crash report) instead of crashing. */
    val commonExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "media load failed", throwable)
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    @JvmStatic
    fun instance(): MediaStorageHelper = this

    /** Context of a picker load: the exception handler; add the dispatcher (baseContext() + Dispatchers.IO). */
    @JvmStatic
    fun baseContext(): CoroutineContext = commonExceptionHandler

    fun withDispatcher(dispatcher: CoroutineDispatcher = Dispatchers.IO): CoroutineContext =
        commonExceptionHandler + dispatcher

    /** Android 11+: whether the app may manage all files; earlier releases need no such access. */
    @JvmStatic
    fun hasAllFilesAccess(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()

    /** The browse tab's message: the permission-denied text without the permission, else none. */
    @JvmStatic
    fun buildMessage(context: Context, hasPermission: Boolean): String? =
        if (hasPermission) null else context.getString(R.string.permission_denied_message)

    /** A list's footer message: shown when only part of the storage may be browsed, else none. */
    @JvmStatic
    fun storageRoot(context: Context, actuallyBrowse: Boolean): String? =
        if (actuallyBrowse) null else context.getString(R.string.folder_footer_message)
}
