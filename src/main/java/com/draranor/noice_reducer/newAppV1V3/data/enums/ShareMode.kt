/*
 * Two share modes, denoise and separation, as plain constants.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class ShareMode {
    DENOISE,
    SEPARATION,
}
