/*
 * Two visibility states for a retry button: visible or gone.
 */
package com.brarazo.mediapicker.domain.enums

enum class RetryButtonVisibility {
    VISIBLE, GONE
}
