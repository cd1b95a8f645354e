/*
 * Platforms with a title and a numeric value; IOS and MAC share value 2.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class Platform(val title: String, val platformValue: Int) {
    ANDROID("android", 1),
    IOS("ios", 2),
    MAC("mac", 2)
}
