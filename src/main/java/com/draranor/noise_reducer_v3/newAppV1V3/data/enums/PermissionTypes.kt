package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Names four permission kinds: notification, audio, video and recording.
 */
enum class PermissionTypes {
    NOTIFICATION_PERMISSION,
    AUDIO_PERMISSION,
    VIDEO_PERMISSION,
    RECORD_PERMISSION
}
