package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Selects which version of the media is previewed, from original to the enhanced variants.
 */
enum class PreviewMode{
    ORIGINAL,
    NOISE_LESS,
    VOCAL,
    MUSIC,
    ENHANCED_V1,
    ENHANCED_V3
}
