/*
 * Lets a sequence be iterated only once. getAndSet clears the source atomically, so a second
 * iterator call, even from another thread, fails the check with IllegalStateException.
 */
package sequences

import java.util.concurrent.atomic.AtomicReference

class ConsumableSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val source = AtomicReference<Sequence<T>?>(sequence)

    override fun iterator(): Iterator<T> {
        val iterator = source.getAndSet(null)

        check(iterator != null) { "This sequence can be consumed only once." }
        return iterator.iterator()
    }
}
