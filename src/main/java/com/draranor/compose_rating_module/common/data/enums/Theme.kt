/*
 * Offers auto, light and dark themes, each with a display string.
 */
package com.draranor.compose_rating_module.common.data.enums

enum class Theme(val value: String) {
    AUTO("Auto"),
    LIGHT("Light"),
    DARK("Dark")
}
