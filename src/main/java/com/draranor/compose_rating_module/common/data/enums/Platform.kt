/*
 * Names the two platforms, IOS and Android, with no extra data.
 */
package com.draranor.compose_rating_module.common.data.enums

enum class Platform {
    IOS,
    Android
}
