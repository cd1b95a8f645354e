/*
 * Callable property contract with lateinit and const flags and an accessor type.
 */
package reflect

import kotlin.reflect.KCallable as Callable

interface Property<V> : Callable<V> {
    val isLateinit: Boolean
    val isConst: Boolean

    interface Accessor<V> : SuspendCallable<V>
}
