package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Identifies models by snake_case string values. V3 is declared before V1 and V2, so ordinal order
 * differs from that numbering.
 */
enum class ModelType(val value: String) {
    DE_NOISE_WITH_V3(value = "de_noise_with_v3"),
    DE_NOISE_WITH_V1(value = "de_noise_with_v1"),
    DE_NOISE_WITH_V2(value = "de_noise_with_v2"),
    SEPARATION_MODEL(value = "separation_model")
}
