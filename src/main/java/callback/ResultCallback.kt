package callback

/**
 * Outcome of an asynchronous read or write: the value, or the exception that stopped it.
 */
interface ResultCallback<T> {
    fun onSuccess(data: T)
    fun onError(exception: Exception)
}
