/*
 * Holds one product: server fields are read and written by kotlinx serialization under the mapped
 * keys, while store-side period, price, currency and payload live only in memory and are skipped
 * on encoding and decoding.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Title has no default value, so decoding with default settings fails when the name key is absent;
 * features is read under its own property name.
 */
@Serializable
data class ProductModel(
    @SerialName(value = "id")
    var id: Long? = null,

    @SerialName(value = "android_product_id")
    val androidProductIdentifier: String? = null,

    @SerialName(value = "name")
    var title: String?,

    @SerialName(value = "discount_percentage")
    var discountPercentage: Int? = null,

    @SerialName(value = "minute")
    var minutes: Double? = null,

    var features: List<String>? = null,

    @SerialName(value = "subscription_period")
    val subscriptionPeriodFromServer: Int? = null,

    // Fields below are not part of the serialized form
    @Transient
    val subscriptionPeriodFromStore: String? = null,

    @Transient
    val price: Double? = null,

    @Transient
    val currency: String? = null,

    @Transient
    val androidPayLoad: String? = null,

    ) : java.io.Serializable
