/*
 * Names the two notification layouts: collapsed and expanded.
 */
package com.welvaria.pushnotification

enum class NotificationViewType {
    COLLAPSEDVIEW, EXPANDEDVIEW
}
