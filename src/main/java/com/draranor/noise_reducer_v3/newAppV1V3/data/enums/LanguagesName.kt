package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Pairs each selectable language, SYSTEM included, with a two-letter code and a display name.
 */
enum class LanguagesName(val code : String, val itemName : String) {
    SYSTEM("sy", "System"),
    ENGLISH("en", "English"),
    SPANISH("es", "Spanish"),
    PORTUGUESE("pt", "Portuguese")
}
