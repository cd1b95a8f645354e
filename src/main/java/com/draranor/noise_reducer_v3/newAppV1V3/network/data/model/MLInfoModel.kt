package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable

/**
 * The "ml_model" object of a noise reduction (same keys as network.domain.model.MLModel). Every
 * field defaults to null so a payload missing a key still decodes; java.io Serializable because
 * the models holding it are.
 */
@KSerializable
data class MLInfoModel(
    val id: Int? = null,
    val title: String? = null,
    @SerialName("short_description")
    val shortDescription: String? = null,
    @SerialName("is_beta")
    val isBeta: String? = null,
    @SerialName("denoising_time_factor")
    val denoisingTimeFactor: String? = null
) : Serializable
