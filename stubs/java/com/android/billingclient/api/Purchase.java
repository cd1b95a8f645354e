// Stand-in for Play Billing's Purchase (com.android.billingclient:billing). The store stand-in only
// makes one when test code has switched it to paid; it counts as acknowledged at once.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productType;
    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
