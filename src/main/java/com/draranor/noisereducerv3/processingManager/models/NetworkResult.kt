/*
 * Success holds data, ErrorWithMessage holds an ErrorInfo plus data, and Error holds only an
 * ErrorInfo, typed Nothing so it fits any result.
 */
package com.draranor.noisereducerv3.processingManager.models

import L1.ErrorInfo

sealed class NetworkResult<out T> {
    data class Success<out T>(
        val data: T
    ) : NetworkResult<T>()

    data class ErrorWithMessage<out T>(
        val error: ErrorInfo,
        val data: T
    ) : NetworkResult<T>()

    data class Error(
        val error: ErrorInfo
    ) : NetworkResult<Nothing>()
}
