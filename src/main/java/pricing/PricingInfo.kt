package pricing

/**
 * One pricing phase of a subscription offer, as SubscriptionPlans reads it. The defaults stand for
 * "no such phase" (an empty formatted price).
 */
data class PricingInfo(
    val billingCycleCount: Int = 0,
    val billingPeriod: String = "",
    val recurrenceMode: Int = 0,
    val formattedPrice: String = "",
    val priceAmountMicros: Long = 0L,
    val priceCurrencyCode: String = "",
)
