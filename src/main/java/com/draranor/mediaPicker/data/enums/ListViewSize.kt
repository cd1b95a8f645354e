/*
 * Names two list view sizes, default and small, with no values.
 */
package com.draranor.mediaPicker.data.enums

enum class ListViewSize {
    DEFAULT,
    SMALL
}
