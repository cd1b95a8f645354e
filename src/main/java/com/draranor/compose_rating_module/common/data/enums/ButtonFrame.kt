/*
 * Names four ways a button can fill or wrap its space.
 */
package com.draranor.compose_rating_module.common.data.enums

enum class ButtonFrame {
    FILL_MAX_WIDTH,
    FILL_MAX_HEIGHT,
    FILL_MAX_SIZE,
    WRAP_CONTENT_SIZE
}
