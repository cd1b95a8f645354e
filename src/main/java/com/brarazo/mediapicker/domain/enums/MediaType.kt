/*
 * Names the three media kinds: audio, image and video.
 */
package com.brarazo.mediapicker.domain.enums

enum class MediaType {
    AUDIO, IMAGE, VIDEO
}
