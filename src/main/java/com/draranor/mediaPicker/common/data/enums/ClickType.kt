/*
 * Names two click outcomes, delete or cancel, with no attached values.
 */
package com.draranor.mediaPicker.common.data.enums

enum class ClickType {
   DELETE,
   CANCEL
}
