package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Gives each platform a title string and a numeric value; IOS and MAC share the value 2.
 */
enum class Platform(val title:String, val platformValue: Int) {
    ANDROID("android", 1),
    IOS("ios", 2),
    MAC("mac", 2),
}
