/*
 * Maps the integer codes 1 to 5 to named processing states.
 */
package com.draranor.noisereducerv3.processingManager.models

enum class ConversionStatus (val value: Int){
    PENDING(1),
    IN_PROGRESS(2),
    COMPLETED(3),
    CANCELED(4),
    FAILED(5),
}
