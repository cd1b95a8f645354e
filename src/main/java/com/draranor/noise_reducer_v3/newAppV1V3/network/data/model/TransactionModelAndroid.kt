/*
 * Serializable body pairing a purchase token with its package name and product id, all nullable.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TransactionModelAndroid(
    val packageName: String?,
    val productId: String?,
    val purchaseToken: String?
)
