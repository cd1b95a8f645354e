/*
 * Build modes, each pairing a numeric code with a text label.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class AppModeType(val value: Int, val title: String) {
    DEBUG(1, "test"),
    RELEASE(2, "production")
}
