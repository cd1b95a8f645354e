/*
 * Bundles the optional main ProcessInfo, the required current one, the ProcessType and a
 * ProcessCallback into one immutable value.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessType
import processing.ProcessCallback

data class ProcessParams(
    val mainProcessInfo: ProcessInfo?,
    val currentProcessInfo: ProcessInfo,
    val processType: ProcessType,
    val processResponse: ProcessCallback
)
