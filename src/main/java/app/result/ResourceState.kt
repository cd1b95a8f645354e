package app.result

/**
 * present the result state of process
 */
sealed class ResourceState<out T> {

    /**
     * if the process is ongoing, the ResourceState will be this
     */
    data class ProgressState(val data: Any? = null, val isVisible: Boolean = true) : ResourceState<Nothing>()

    /**
     * if no process is ongoing, the ResourceState will be this
     */

    data class IdleState(val data: Any? = null) : ResourceState<Nothing>()
    /**
     * if the process is successfully finish, the ResourceState will be this
     */

    data class SuccessState<out T>(val data: T, val message:String? = null) : ResourceState<T>()

    /**
     * if the process fails, the ResourceState will be this
     */
    data class ErrorState(val throwable: Throwable? = null, val message:String? = null, val data:Any? = null) : ResourceState<Nothing>()
}
