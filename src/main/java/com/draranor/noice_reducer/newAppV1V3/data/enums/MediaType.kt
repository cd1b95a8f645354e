/*
 * Two media kinds, video and audio, with lowercase type strings.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class MediaType(val type: String) {
    VIDEO("video"),
    AUDIO("audio")
}
