package app.pipeline

import app.process.ProcessResult

/**
 * A processor is handed its target through accept and returns a ProcessResult from process.
 */
abstract interface Processor {
    /**
     *
     * @param processParameter a object for contain information may need process
     * @return a result of process
     */
    suspend fun process(processParameter: Any?): ProcessResult

    /**
     *
     * @param targetProcess the object handed to this processor
     */
    fun accept(targetProcess: Any?)

}
