/*
 * Lists selectable languages, each with a short code string and a display name.
 */
package com.draranor.composeAdModule.common.data.enums

enum class LanguagesName(val code: String, val itemName: String) {
    SYSTEM("sy", "System"),
    ENGLISH("en", "English"),
    SPANISH("sp","Spanish"),
    PORTUGUESE("pt","Portuguese")
}
