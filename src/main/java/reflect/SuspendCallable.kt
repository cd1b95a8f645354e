/*
 * Callable that is also a Function and must report whether it suspends.
 */
package reflect

import kotlin.Function as Invocable
import kotlin.reflect.KCallable as Callable

interface SuspendCallable<R: Any?> : Callable<R>, Invocable<R> {
    override val isSuspend: Boolean
}
