/*
 * Enumerates four constants that name how a button frame is sized.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

enum class ButtonFrame {
    FILL_MAX_WIDTH,
    FILL_MAX_HEIGHT,
    FILL_MAX_SIZE,
    WRAP_CONTENT_SIZE
}
