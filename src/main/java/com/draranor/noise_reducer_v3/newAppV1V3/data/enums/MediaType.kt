package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Maps the two media kinds to lowercase string identifiers.
 */
enum class MediaType(val type: String) {
    VIDEO("video"),
    AUDIO("audio")
}
