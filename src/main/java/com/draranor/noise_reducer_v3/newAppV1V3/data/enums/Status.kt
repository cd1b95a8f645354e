/*
 * Task lifecycle states, including cancellation, permission denial and oversized-file outcomes.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

enum class Status {
    IDLE,
    STARTED,
    IN_PROGRESS,
    SUCCEED,
    FAILED,
    NOT_PERMITTED,
    CANCELED,
    CANCELLING,
    FINISHED,
    FILE_SIZE_TOO_LARGE,
    PENDING
}
