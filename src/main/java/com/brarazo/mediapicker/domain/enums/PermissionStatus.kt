/*
 * A two-state permission result, either granted or denied, nothing else.
 */
package com.brarazo.mediapicker.domain.enums

enum class PermissionStatus {
    GRANTED, DENIED
}
