/*
 * Serializable wrapper around one nullable message field.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TransactionResponse(
    val message: String?
)
