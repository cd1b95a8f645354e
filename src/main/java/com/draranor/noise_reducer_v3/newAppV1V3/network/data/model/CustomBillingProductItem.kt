/*
 * Serializable record describing one billing product: its sku, display text, price, currency and
 * subscription period.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.Serializable

/**
 * The defaults let decoding accept input that omits any key.
 */
@Serializable
data class CustomBillingProductItem(
    var sku: String = "",
    var title: String = "",
    var description: String = "",
    var price:String = "",
    var payLoad:String = "",
    var originalPriceAmountMicros:Long = 0,
    var priceCurrencyCode:String = "",
    var subscriptionPeriod:String = ""
)
