/*
 * Media kinds, where AUDIO_VIDEO is a value of its own beside AUDIO and VIDEO.
 */
package com.brarazo.mediapicker.domain.constants

enum class MediaType {
    AUDIO,
    IMAGE,
    VIDEO,
    AUDIO_VIDEO
}
