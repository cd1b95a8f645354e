/*
 * Three sort keys for media: title, size, or modification date.
 */
package com.brarazo.mediapicker.domain.enums

enum class SortMode {
    BY_TITLE, BY_SIZE, BY_DATE_MODIFIED
}
