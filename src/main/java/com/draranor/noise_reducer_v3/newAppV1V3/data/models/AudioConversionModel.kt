/*
 * Holds three optional volume levels that serialize both through kotlinx.serialization and as
 * java.io.Serializable.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The vocals and instruments fields use snake_case JSON keys, and every field defaults to null.
 */
@Serializable
data class AudioConversionModel(
    var volume: Double? = null,
    @SerialName("vocals_volume") var vocalsVolume: Double? = null,
    @SerialName("instruments_volume") var instrumentsVolume: Double? = null
) : java.io.Serializable
