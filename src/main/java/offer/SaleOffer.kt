package offer

import java.io.Serializable

/**
 * A discounted product shown by SaleOfferDialog: prices in currency units, duration as shown.
 */
data class SaleOffer(
    val productId: String,
    val duration: String,
    val currency: String,
    val originalPrice: Float,
    val discountPrice: Float,
) : Serializable
