/*
 * Two denoise model choices, each with a snake_case string identifier.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class DenoiseModelType(val value: String) {
    DE_NOISE_WITH_V1("de_noise_with_v1"),
    DE_NOISE_WITH_V3("de_noise_with_v3")
}
