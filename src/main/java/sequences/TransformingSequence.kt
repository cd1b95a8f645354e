/*
 * Lazily applies transformer to each source element when next is called. hasNext delegates to a
 * source iterator opened for each iterator call, and results are not cached.
 */
package sequences

class TransformingSequence<T, R>(
    private val source: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val iterator = source.iterator()
        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

        override fun next(): R {
            return transformer(iterator.next())
        }

    }

}
