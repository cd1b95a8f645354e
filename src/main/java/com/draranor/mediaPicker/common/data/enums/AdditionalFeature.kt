/*
 * Lists extra features, each paired with a display string.
 */
package com.draranor.mediaPicker.common.data.enums

enum class AdditionalFeature(val type: String) {
    CAMERA("Camera"),
    CANVAS("Canvas")

}
