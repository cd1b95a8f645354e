/*
 * Whether selection mode is on or off, as two enum values rather than a boolean.
 */
package com.brarazo.mediapicker.domain.constants

enum class SelectionModeStatus {
    IN_SELECTION_MODE, NOT_SELECTION_MODE
}
