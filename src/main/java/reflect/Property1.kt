/*
 * Property read from a receiver, usable as a one-argument function, with delegate lookup and a
 * typed getter.
 */
package reflect

import kotlin.jvm.functions.Function1 as Transform

interface Property1<T, V> : Property<V>, Transform<T, V> {
    fun get(receiver: T):V
    fun getDelegate(receiver: T): Any?
    val getter: Accessor<T, V>

    interface Accessor<T, V> : Property.Accessor<V>, Transform<T, V>
}
