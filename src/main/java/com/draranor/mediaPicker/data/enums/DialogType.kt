/*
 * Distinguishes a system permission dialog from a custom permission dialog.
 */
package com.draranor.mediaPicker.data.enums

internal enum class DialogType{
    SYSTEM_PERMISSION_DIALOG,
    CUSTOM_PERMISSION_DIALOG
}
