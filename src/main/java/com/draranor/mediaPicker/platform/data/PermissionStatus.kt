/*
 * Four permission states: not determined, limited, authorized or denied.
 */
package com.draranor.mediaPicker.platform.data

enum class PermissionStatus {
    NOT_DETERMINED,
    LIMITED,
    AUTHORIZED,
    DENIED
}
