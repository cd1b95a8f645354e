package peldero

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext

/**
 * Helpers shared by the ad managers.
 */
object AdUtils {
    fun scopeContext(): CoroutineContext = CoroutineContextProvider.context()

    /**
     * The activity behind a context, unwrapping ContextWrapper layers. Throws when there is none,
     * as for the application context.
     */
    fun getActivity(context: Context): Activity {
        var ctx = context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        return ctx as? Activity ?: throw IllegalStateException("no activity behind $context")
    }
}
