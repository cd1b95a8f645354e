/*
 * Language options, each pairing a short code with a readable name.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class LanguagesName(val code: String, val itemName: String) {
    SYSTEM("sy", "System"),
    ENGLISH("en", "English"),
    SPANISH("sp", "Spanish"),
    PORTUGUESE("pt", "Portuguese"),
}
