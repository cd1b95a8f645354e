/*
 * Serializable purchase record of package, product and token; with no defaults, decoding fails if
 * any key is absent.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomBillingPurchaseItem(
    var packageName:String,
    var productId:String,
    var purchaseToken:String)
