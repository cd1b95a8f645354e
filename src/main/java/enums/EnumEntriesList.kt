/*
 * Read-only list over an enum values array that finds constants by ordinal instead of scanning, so
 * lookups assume the array is in ordinal order.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<T>(private val entries: Array<T>) :
    AbstractList<T>(), EnumEntries<T>, Serializable where T : Enum<T> {
    override val size: Int
        get() = entries.size

    // An entry is contained only if it sits at its own ordinal
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index out of bounds for size ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // Example: a constant with ordinal 2 gives 2 only if entries[2] is that same instance,
        // else -1.
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * A constant can sit only at its ordinal, so first and last index agree.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
