/*
 * Turns pricing phases of Play Billing subscription offers into PricingInfo values through lookups
 * on the companion object. Each lookup copies the same six fields from one phase. The trial and
 * paid searches walk the offers in order and test only each offer's first phase against the free
 * label. When nothing fits, they return a PricingInfo built with no arguments.
 */
package billing

import com.android.billingclient.api.ProductDetails
import pricing.PricingInfo

/**
 * In-app subscription pricing helpers.
 */
class SubscriptionPlans {
    /**
     * Reads price and plan details from the pricing phases of subscription offers.
     */
    companion object PricingHelper {
        // Formatted price that marks a free trial phase
        private var freeLabel = "Free"

        fun getLastOfferPricing(subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>): PricingInfo {
            // Takes the first phase of the last offer in the list; an empty list, or an offer with
            // no phases, throws an index exception.
            val lastPricingPhase = subscriptionOfferDetailsList[subscriptionOfferDetailsList.size - 1].pricingPhases.pricingPhaseList[0]
            return PricingInfo(
                lastPricingPhase.billingCycleCount,
                lastPricingPhase.billingPeriod,
                lastPricingPhase.recurrenceMode,
                lastPricingPhase.formattedPrice,
                lastPricingPhase.priceAmountMicros,
                lastPricingPhase.priceCurrencyCode
            )
        }

        private fun matchesFreeLabel(priceString: String): Boolean {
            // The comparison ignores case, so "FREE" and "free" both count as a free phase.
            return priceString.equals(freeLabel, true)
        }

        fun findFreeTrialPhase(subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>): PricingInfo {
            for (offer in subscriptionOfferDetailsList) {
                val pricingPhaseList = offer.pricingPhases.pricingPhaseList
                // Offers with exactly one phase are skipped, so an offer is checked only if it has
                // two or more phases.
                if (pricingPhaseList.size == 1) continue
                if (matchesFreeLabel(pricingPhaseList[0].formattedPrice)) {
                    val lastPricingPhase = pricingPhaseList[0]
                    return PricingInfo(
                        lastPricingPhase.billingCycleCount, lastPricingPhase.billingPeriod, lastPricingPhase.recurrenceMode,
                        lastPricingPhase.formattedPrice, lastPricingPhase.priceAmountMicros, lastPricingPhase.priceCurrencyCode
                    )
                }
            }
            return PricingInfo()
        }

        fun findPaidPhase(subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>): PricingInfo {
            for (offer in subscriptionOfferDetailsList) {
                val pricingPhaseList = offer.pricingPhases.pricingPhaseList
                if (pricingPhaseList.size == 1) continue
                // Mirror of the trial search: returns the first phase of the first multi-phase
                // offer whose price is not the free label. For example, "$0.99" matches here while
                // "FREE" does not.
                if (!matchesFreeLabel(pricingPhaseList[0].formattedPrice)) {
                    val lastPricingPhase = pricingPhaseList[0]
                    return PricingInfo(
                        lastPricingPhase.billingCycleCount,
                        lastPricingPhase.billingPeriod,
                        lastPricingPhase.recurrenceMode,
                        lastPricingPhase.formattedPrice,
                        lastPricingPhase.priceAmountMicros,
                        lastPricingPhase.priceCurrencyCode
                    )
                }

            }
            return PricingInfo()
        }
    }
}
