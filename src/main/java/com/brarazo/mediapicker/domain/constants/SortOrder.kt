/*
 * Sort direction, ascending or descending, kept apart from the field chosen in SortMode.
 */
package com.brarazo.mediapicker.domain.constants

enum class SortOrder {
    ASC,
    DESC
}
