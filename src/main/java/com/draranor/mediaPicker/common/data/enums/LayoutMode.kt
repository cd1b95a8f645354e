/*
 * Each layout carries its cells per row: 4, 3, or 1 for list.
 */
package com.draranor.mediaPicker.common.data.enums

enum class LayoutMode(val cellPerRow: Int){
   GRID4x4(4),
   GRID3x3(3),
   LIST(1)
}
