/*
 * Three notification permission dialog kinds: system, custom and settings.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class NotificationPermissionDialogType {
    SYSTEM_PERMISSION_DIALOG,
    CUSTOM_PERMISSION_DIALOG,
    SETTING_PERMISSION_DIALOG,
}
