// The store stand-in's catalog (stubs only): the products the app's SkuCatalog names, with plain
// prices. One line per product: id | type | name | description | price in micros | currency |
// billing period (subscriptions) | free trial period (optional).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * find parses LINES again on every call, so a line added to the list is seen at once. A trial
 * field puts a free-trial offer ahead of the base offer, and offer tokens are the id plus ":trial"
 * or ":base" instead of Play's opaque tokens.
 */
final class StoreCatalog {
    static final List<String> LINES = new ArrayList<>(Arrays.asList(
            "com.draranor.noice_reducer_paid|inapp|Lifetime Premium|Every feature, no ads, forever|9990000|USD||",
            "lifetime_premium_offer|inapp|Lifetime Premium Sale|Every feature, no ads, forever, at a sale price|4990000|USD||",
            "com.draranor.noice_reducer_ad_free_ud_week|subs|Weekly Premium|Every feature and no ads, billed weekly|1990000|USD|P1W|",
            "com.draranor.noise_reducer_ad_free_ud_yearly|subs|Yearly Premium|Every feature and no ads, billed yearly|19990000|USD|P1Y|P3D"));

    private StoreCatalog() {
    }

    static ProductDetails find(String productId, String productType) {
        for (String line : LINES) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals(productId) && f[1].equals(productType)) return details(f);
        }
        return null;
    }

    private static ProductDetails details(String[] f) {
        long micros = Long.parseLong(f[4]);
        if (BillingClient.ProductType.INAPP.equals(f[1])) {
            ProductDetails.PricingPhase price = new ProductDetails.PricingPhase(micros, f[5], "", 0,
                    ProductDetails.RecurrenceMode.NON_RECURRING);
            return new ProductDetails(f[0], f[1], f[2], f[3], new ProductDetails.OneTimePurchaseOfferDetails(price), null);
        }
        ProductDetails.PricingPhase base = new ProductDetails.PricingPhase(micros, f[5], f[6], 0,
                ProductDetails.RecurrenceMode.INFINITE_RECURRING);
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        if (!f[7].isEmpty()) {
            ProductDetails.PricingPhase trial = new ProductDetails.PricingPhase(0, f[5], f[7], 1,
                    ProductDetails.RecurrenceMode.FINITE_RECURRING);
            offers.add(new ProductDetails.SubscriptionOfferDetails(f[0] + ":trial", Arrays.asList(trial, base)));
        }
        offers.add(new ProductDetails.SubscriptionOfferDetails(f[0] + ":base", Collections.singletonList(base)));
        return new ProductDetails(f[0], f[1], f[2], f[3], null, offers);
    }
}
