package app.result

/**
 * present the result state of process
 */
sealed class ResourceState<out T> {

    /**
     * if the process is ongoing, the ResourceState will be this
     */
    data class Progress(val data: Any? = null) : ResourceState<Nothing>()

    /**
     * if no process is ongoing, the ResourceState will be this
     */

    data class Idle(val data: Any? = null) : ResourceState<Nothing>()
    /**
     * if the process is successfully finish, the ResourceState will be this
     */

    data class Success<out T>(val data: T, val message:String? = null) : ResourceState<T>()

    /**
     * if the process fails, the ResourceState will be this
     */
    data class Error(val throwable: Throwable? = null, val message:String? = null, val data:Any? = null) : ResourceState<Nothing>()
}
