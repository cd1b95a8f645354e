/*
 * Five conversion states, each paired with a fixed integer code from 1 to 5.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.domain.managers.processingManager.models

enum class ConversionStatus(val value: Int) {
    PENDING(1),
    IN_PROGRESS(2),
    COMPLETED(3),
    CANCELED(4),
    FAILED(5)
}
