/*
 * Two platforms; valueOf is case-sensitive, so it expects exactly IOS or Android.
 */
package com.draranor.mediaPicker.common.data.enums

enum class Platform {
    IOS,
    Android
}
