/*
 * Holds the server time decoded from the server_time key, which stays null when the key is
 * missing.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerTimeModel(
    @SerialName("server_time") val serverTime: String? = null
)
