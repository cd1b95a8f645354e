/*
 * Lazily yields the source elements whose predicate result equals expected. Each iterator call
 * opens a new source iterator. hasNext finds and caches the next match, and next hands it out and
 * resets the cache, so repeated hasNext calls never skip elements.
 */
package sequences

import java.util.NoSuchElementException

class FilteringSequence<T>(
    private val source: Sequence<T?>,
    private val expected: Boolean,
    private val predicate: (T?) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> {
        return object : Iterator<T>{
            private val iterator = source.iterator()
            // -1: not computed yet, 0: no more items, 1: nextItem is ready
            private var state = -1
            private var nextItem: T? = null
            /**
             * Advances the source until a match is found, setting state 1, or until the source
             * ends, setting state 0.
             */
            private fun calcNext() {
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Example: for source [1, null, 2], predicate value == null and expected
                    // false, the iterator yields 1 and then 2.
                    if (predicate(item) == expected) {
                        nextItem = item
                        state = 1
                        return
                    }
                }
                state = 0
            }

            override fun next(): T {
                if (state == -1){
                    calcNext()
                }
                if(state == 0){
                    throw NoSuchElementException()
                }
                val result = nextItem
                // Clears the cached item so the iterator no longer holds it after returning it.
                nextItem = null
                state = -1
                @Suppress("UNCHECKED_CAST")
                return result as T
            }

            override fun hasNext(): Boolean {
                if(state == -1){
                    calcNext()
                }
                return state ==  1
            }
        }
    }
}
