/*
 * Lists the two separation streams, Vocal and Music, as fixed enum constants.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

enum class SeparationStream {
    Vocal,
    Music
}
