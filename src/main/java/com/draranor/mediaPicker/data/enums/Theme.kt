/*
 * Defines light and dark themes, each carrying a display string.
 */
package com.draranor.mediaPicker.data.enums

enum class Theme(val type: String) {
    LIGHT("Light"),
    DARK("Dark")
}
