/*
 * A sequence with no elements; its type is Nothing, so it can serve as any Sequence<T>.
 */
package sequences

internal object EmptySequence : Sequence<Nothing> {
    override fun iterator(): Iterator<Nothing> {
        return emptyList<Nothing>().iterator()
    }
}
