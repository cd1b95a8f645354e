package reflect

import core.Invocable

/**
 * Merges the Callable and Invocable contracts under one isSuspend override.
 */
interface SuspendCallable<R: Any?> : Callable<R>, Invocable<R> {
    override val isSuspend: Boolean
}
