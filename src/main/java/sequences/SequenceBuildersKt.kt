/*
 * Builders for sequences: single-use wrapping of iterators, and a seeded generator that is empty
 * when the seed is null.
 */
package sequences

/**
 * The same iterator comes back on every call, so constrainOnce makes a second iteration throw
 * instead of silently yielding nothing.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()

fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // Avoids wrapping a sequence that is already single-use.
    return if(this is ConsumableSequence) this else ConsumableSequence(this)
}

fun <T : Any> generateSequence(seed: T?, nextFunction: (T) -> T?): Sequence<T?> {
    return if (seed == null) EmptySequence else GeneratorSequence({ seed }, nextFunction)
}
