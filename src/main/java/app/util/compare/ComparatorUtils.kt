/*
 * Compares nullable Comparable values with null ordered first, and compares two objects by a list
 * of selectors, returning the first result that is not zero.
 */
package app.util.compare

/**
 *  Compare two nullable values, null first
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> T?.compareNullable(other: T?): Int = when {
    this === other -> 0
    this == null -> -1
    other == null -> 1
    else -> (this as Comparable<Any>).compareTo(other)
}

/**
 *  Combine comparisons from multiple selectors
 */
fun <T> compareBySelectors(
    first: T,
    second: T,
    vararg selectors: T.() -> Comparable<*>?,
): Int {
    require(selectors.isNotEmpty())
    // With selectors name then size, equal names fall through to a size comparison. Only when all
    // selectors tie is 0 returned.
    selectors.forEach { selector ->
        val result = first.selector().compareNullable(second.selector())
        if (result != 0) {
            return result
        }
    }
    return 0
}
