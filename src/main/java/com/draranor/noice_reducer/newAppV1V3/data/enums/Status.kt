/*
 * Nine states, from idle to finished, plus failure cases such as file size too large.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class Status {
    IDLE,
    STARTED,
    IN_PROGRESS,
    SUCCEED,
    FAILED,
    NOT_PERMITTED,
    CANCELED,
    FINISHED,
    FILE_SIZE_TOO_LARGE,
}
