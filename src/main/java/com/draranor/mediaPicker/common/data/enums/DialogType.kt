/*
 * Tells a system permission dialog apart from a custom one.
 */
package com.draranor.mediaPicker.common.data.enums

enum class DialogType {
    SYSTEM_PERMISSION_DIALOG,
    CUSTOM_PERMISSION_DIALOG
}
