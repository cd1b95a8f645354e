/*
 * Holds language names, each mapped to its display string.
 */
package com.draranor.mediaPicker.data.model

enum class LanguageName(val value:String) {
    ENGLISH("English"),
}
