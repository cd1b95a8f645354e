// Stand-in for Play Billing's Purchase (com.android.billingclient:billing). The store stand-in only
// makes one when test code has switched it to paid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productType;
    private final String productId;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
