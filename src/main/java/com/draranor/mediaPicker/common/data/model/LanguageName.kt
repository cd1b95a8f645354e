/*
 * Language names with their display values; only English is defined.
 */
package com.draranor.mediaPicker.common.data.model

enum class LanguageName(val value: String) {
    ENGLISH("English")
}
