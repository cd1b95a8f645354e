package com.draranor.noice_reducer.newAppV1V3.data.models

/**
 * A description of a button's frame.
 *
 * [FILL_MAX_WIDTH] Fill the available width
 * [FILL_MAX_HEIGHT] Fill the available height
 * [FILL_MAX_SIZE] Fill the available size
 * [WRAP_CONTENT_SIZE] Wrap the size of the button's content
 */
enum class ButtonFrame { FILL_MAX_WIDTH, FILL_MAX_HEIGHT, FILL_MAX_SIZE, WRAP_CONTENT_SIZE }
