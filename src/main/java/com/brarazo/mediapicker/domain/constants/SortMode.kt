/*
 * Field that media can be sorted by: title, size or date modified.
 */
package com.brarazo.mediapicker.domain.constants

enum class SortMode {
    BY_TITLE,
    BY_SIZE,
    BY_DATE_MODIFIED
}
