package viewmodel.creation

import viewmodel.creation.CreationExtras.EmptyCreationExtras
import viewmodel.creation.CreationExtras.Key

class MutableCreationExtras(
    initialExtras: CreationExtras = EmptyCreationExtras
) : CreationExtras() {

    /**
     * Entries are copied once here; later changes to initialExtras are not seen.
     */
    init {
        // Initialize internal map with values of provided `initialExtras`
        getExtras().putAll(initialExtras.getExtras())
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? {
        // Unchecked cast; set only accepts a T for a Key<T>, so values stored through it match
        // their key type.
        return getExtras()[key] as T?
    }

    /**
     * Associates the given [key] with [value].
     *
     * @param key A key to associate the value with
     * @param value A new value
     */
    operator fun <T> set(key: Key<T>, value: T?) {
        // Storing null keeps the key present, and get then returns null.
        getExtras()[key] = value
    }
}
