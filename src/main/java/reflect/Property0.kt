/*
 * Property read without a receiver, also usable as a no-argument function.
 */
package reflect

import kotlin.jvm.functions.Function0 as Supplier

interface Property0<V> : Property<V>, Supplier<V> {
    fun get():V
}
