/*
 * Serializable payload with both fields optional and null by default; mlModel maps to the ml_model
 * key.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReDenoisePayloadModel(
    val platform: Int? = null,
    @SerialName("ml_model")
    val mlModel: Int? = null
)
