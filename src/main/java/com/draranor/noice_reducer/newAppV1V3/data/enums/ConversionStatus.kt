/*
 * Conversion states mapped to the integers 1 through 5, from pending to fail.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class ConversionStatus(val value: Int) {
    PENDING(1),
    IN_PROGRESS(2),
    COMPLETE(3),
    CANCEL(4),
    FAIL(5)
}
