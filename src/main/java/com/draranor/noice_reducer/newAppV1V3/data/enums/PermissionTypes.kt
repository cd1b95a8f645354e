/*
 * Four permission kinds (notification, audio, video and record) as plain constants.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class PermissionTypes {
    NOTIFICATION_PERMISSION,
    AUDIO_PERMISSION,
    VIDEO_PERMISSION,
    RECORD_PERMISSION,
}
