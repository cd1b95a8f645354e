package com.draranor.noise_reducer_v3.newAppV1V3.core.utils

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessFailureReason

/**
 * Exception carrying a [ProcessFailureReason].
 */
class ProcessFailureException(
    val reason: ProcessFailureReason,
    message: String
) : Exception(message)
