/*
 * Holds optional next and previous link strings, null when absent.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HistoryListLinks(
    val next: String? = null,
    val previous: String? = null
)
