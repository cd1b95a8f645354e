/*
 * Names two list view sizes, default and small, with no fields.
 */
package com.draranor.mediaPicker.common.data.enums

enum class ListViewSize() {
    DEFAULT,
    SMALL
}
