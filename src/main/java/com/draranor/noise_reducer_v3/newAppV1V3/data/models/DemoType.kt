/*
 * Names the two demo kinds used as a DemoScreenModel's type.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

enum class DemoType {
    Denoise,
    Separation
}
