/*
 * Light and dark themes, each paired with a capitalized display string.
 */
package com.draranor.mediaPicker.common.data.enums

enum class Theme(val type: String) {
    LIGHT("Light"),
    DARK("Dark")
}
