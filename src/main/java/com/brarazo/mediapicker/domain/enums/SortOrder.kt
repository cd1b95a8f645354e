/*
 * Sort direction, either ascending or descending; only two values exist.
 */
package com.brarazo.mediapicker.domain.enums

enum class SortOrder {
    ASC, DESC
}
