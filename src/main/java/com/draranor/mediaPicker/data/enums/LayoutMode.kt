/*
 * Gives each layout its cell count per row: four, three or one.
 */
package com.draranor.mediaPicker.data.enums

internal enum class LayoutMode(val cellPerRow: Int) {
    GRID4x4(4),
    GRID3x3(3),
    LIST(1)
}
