package viewmodel.creation

/**
 * Keys are map keys matched by equals, so a Key without its own equals matches only itself.
 */
abstract class CreationExtras {

    /**
     * Interface defining a key used to retrieve data from [CreationExtras] instance.
     *
     * @param [T] a type used for keys.
     */
    interface Key<T>

    /**
     * Shared by all subclasses; getExtras hands out this live map, not a copy.
     */
    private val extras = mutableMapOf<Key<*>, Any?>()

    /**
     * Returns the internal map with keys and values of this [CreationExtras].
     */
    fun getExtras() = extras

    /**
     * Returns a value associated with the given [key][Key].
     *
     * @param key A key from the returned map
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Default and empty implementation of [CreationExtras].
     */
    object EmptyCreationExtras : CreationExtras() {

        override fun <T> get(key: Key<T>): T? {
            // Safe since 'extras' is empty
            return null
        }

    }
}
