/*
 * Pairs each build mode with a numeric code and a display title.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

enum class AppModeType(val value: Int, val title: String) {
    DEBUG(1, "test"),
    RELEASE(2, "production")
}
