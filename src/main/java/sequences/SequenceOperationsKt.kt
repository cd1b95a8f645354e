/*
 * Lazy operators built on FilteringSequence and TransformingSequence, plus the terminal operations
 * firstOrNull and toList, which drive an iterator directly.
 */
package sequences

/**
 * Each iterator call on the Iterable starts a new iteration of the sequence.
 */
fun <T> Sequence<T>.asIterable(): Iterable<T> = Iterable { this.iterator() }

// Keeps the elements for which the predicate returns false.
fun <T> Sequence<T>.filter(predicate: (T?) -> Boolean): Sequence<T?> {
    return FilteringSequence(this, false, predicate)
}

/**
 * NotNullPredicate is true for null and filter keeps false results, so only non-null elements
 * remain.
 */
fun <T : Any> Sequence<T?>.filterNotNull(): Sequence<T> {
    return filter(NotNullPredicate) as Sequence<T>
}

/**
 * Consumes at most one element.
 */
fun <T> Sequence<T>.firstOrNull(): T? {
    val iterator = this.iterator()
    if (!iterator.hasNext()) return null
    return iterator.next()
}

fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    return TransformingSequence(this, transform)
}

/**
 * Example: mapping "1" and "x" with toIntOrNull yields only 1.
 */
fun <T, R : Any> Sequence<T>.mapNotNull(transform: (T) -> R?): Sequence<R> =
    TransformingSequence(this, transform).filterNotNull()

/**
 * Returns an empty list or a single-element list without allocating an ArrayList.
 */
fun <T: Any> Sequence<T>.toList(): List<T> {
    val iterator = iterator()
    if(!iterator.hasNext()){
        return emptyList()
    }
    val value = iterator.next()
    if (!iterator.hasNext()){
        return listOf(value)
    }
    val list = ArrayList<T>()
    list.add(value)
    while (iterator.hasNext()){
        list.add(iterator.next())
    }
    return list
}
