/*
 * Internal labels for camera and canvas extras, each with a display string.
 */
package com.draranor.mediaPicker.data.enums

internal enum class AdditionalFeature(val type: String) {
    CAMERA("Camera"),
    CANVAS("Canvas")
}
