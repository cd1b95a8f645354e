/*
 * Two states: either inside selection mode or outside of it.
 */
package com.brarazo.mediapicker.domain.enums

enum class SelectionModeStatus {
    IN_SELECTION_MODE, NOT_SELECTION_MODE
}
