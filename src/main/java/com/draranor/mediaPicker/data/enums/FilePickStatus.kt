/*
 * Lists outcomes of picking a file: success or one of three refusals.
 */
package com.draranor.mediaPicker.data.enums

internal enum class FilePickStatus{
    SUCCESS,
    PREMIUM_FEATURE,
    UNSUPPORTED_FILE,
    MAX_LIMIT_REACHED
}
