package processing

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessFailureReason
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.Status

/**
 * Steps of one processing run, as a processor reports them to the service that started it.
 */
interface ProcessCallback {
    fun onStart(message: String?)
    fun onProgress(message: String?, progress: Double?, status: Status)
    fun onSuccess(message: String?)
    fun onFailure(message: String?, status: Status, msgKey: ProcessFailureReason)
    fun onFinish(message: String?)
}
