/*
 * Two ways media items can be laid out: a grid or a list.
 */
package com.brarazo.mediapicker.domain.constants

enum class LayoutMode {
    GRID,
    LIST
}
