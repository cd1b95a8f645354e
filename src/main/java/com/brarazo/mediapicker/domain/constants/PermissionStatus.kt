/*
 * Permission result with exactly two states: granted or denied, nothing in between.
 */
package com.brarazo.mediapicker.domain.constants

enum class PermissionStatus {
    GRANTED, DENIED
}
