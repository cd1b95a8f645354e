/*
 * Describes one processing step and, through subProcesslist, a tree of nested steps; the private
 * constructor leaves Builder as the only way to create one. Builder gathers info, status,
 * processor and process types, children, index and error message, and build passes them in.
 * processingModel, ringLeftPercent and jobId are left null by Builder and can only be set later
 * through their mutable properties.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessorType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.Status

import java.util.ArrayList

class Process private constructor(
    val processInfo: ProcessInfo?,
    var status: Status?,
    var processorType: ProcessorType?,
    var processType: ProcessType?,
    var subProcesslist: ArrayList<Process>?,
    var processIndex: Int,
    var errorMessage: String? = "",
    var processingModel: ProcessingModel? = null,
    var ringLeftPercent: Double? = null,
    var jobId: String? = null
) {
    class Builder() {
        private var errorMessage: String? = ""
        /**
         * A fresh default ProcessInfo, so build() yields non-null info unless setProcessInfo(null)
         * is called.
         */
        private var processInfo: ProcessInfo? = ProcessInfo.Builder().build()
        /**
         * Non-null here and in setStatus, although Process.status itself is nullable.
         */
        private var status: Status = Status.IDLE
        private var processorType: ProcessorType? = null
        private var processType: ProcessType? = null
        private var subProcesslist: ArrayList<Process>? = null
        /**
         * Stays -1 until setProcessIndex is called.
         */
        private var processIndex: Int = -1

        /**
         * Each call makes a new Process, so one Builder can build several; they share the same
         * subProcesslist reference.
         */
        fun build(): Process {
            return Process(
                processInfo = processInfo,
                status = status,
                processorType = processorType,
                processType = processType,
                subProcesslist = subProcesslist,
                processIndex = processIndex,
                errorMessage = errorMessage
            )
        }

        fun setErrorMessage(errorMessage: String?): Builder {
            this.errorMessage = errorMessage
            return this
        }

        fun setProcessIndex(processIndex: Int): Builder {
            this.processIndex = processIndex
            return this
        }

        fun setProcessInfo(processInfo: ProcessInfo?): Builder {
            this.processInfo = processInfo
            return this
        }

        fun setProcessType(processType: ProcessType?): Builder {
            this.processType = processType
            return this
        }

        fun setProcessorType(processorType: ProcessorType?): Builder {
            this.processorType = processorType
            return this
        }

        fun setStatus(status: Status): Builder {
            this.status = status
            return this
        }

        fun setSubProcessList(subProcessList: ArrayList<Process>?): Builder {
            this.subProcesslist = subProcessList
            return this
        }
    }
}
