/*
 * Two permission dialog kinds, system and custom, as plain constants.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class DialogType {
    SYSTEM_PERMISSION_DIALOG,
    CUSTOM_PERMISSION_DIALOG,
}
