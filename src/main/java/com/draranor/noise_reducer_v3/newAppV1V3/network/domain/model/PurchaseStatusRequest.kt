/*
 * Carries packageName, productId and purchaseToken under identical camelCase JSON keys, all
 * non-null, identifying one purchase for a status check.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class PurchaseStatusRequest(
    @field:SerializedName("packageName")
    val packageName: String,
    @field:SerializedName("productId")
    val productId: String,
    @field:SerializedName("purchaseToken")
    val purchaseToken: String
)
