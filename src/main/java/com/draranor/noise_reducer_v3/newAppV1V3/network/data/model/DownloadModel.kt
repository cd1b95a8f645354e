/*
 * Holds a decoded response with an optional message, duration and balance.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only isDownloadable has no default value; it reads the JSON key ycd.
 */
@Serializable
data class DownloadModel(
    var message: String? = null,
    @SerialName("ycd")
    var isDownloadable: String?,
    var duration: Double? = null,
    var balance: Double? = null
)
