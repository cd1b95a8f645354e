/*
 * Pairs a ProductModel with its ready-formatted price strings, keeping the original price both as
 * a Double and as text.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.ProductModel

data class ProductDisplayData(
    val product: ProductModel,
    val formattedPrice: String,
    val formattedPerMinute: String,
    val originalPrice: Double,
    val formattedOriginalPrice: String,
)
