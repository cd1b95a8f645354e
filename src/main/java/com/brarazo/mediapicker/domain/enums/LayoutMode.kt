/*
 * Two arrangements for media items: a grid or a list.
 */
package com.brarazo.mediapicker.domain.enums

enum class LayoutMode {
    GRID, LIST
}
