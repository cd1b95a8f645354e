/*
 * Names the two click outcomes, delete and cancel, without extra data.
 */
package com.draranor.mediaPicker.data.enums

enum class ClickType {
    DELETE,
    CANCEL
}
