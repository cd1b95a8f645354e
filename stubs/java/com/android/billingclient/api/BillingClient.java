// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not used here).
// There is no store behind it: products come from StoreCatalog, every answer is posted to the main
// thread, and it always answers unpaid: a purchase flow ends with USER_CANCELED and no purchase,
// and no purchases are owned. Only test code can switch it to paid or unavailable, through the
// package-private fields below (the test tree's StoreTestAccess); nothing in the app reaches them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Readiness lives only in ready, which is set by the posted startConnection callback, so a query
 * or purchase flow that starts before that callback runs gets SERVICE_DISCONNECTED, just as it
 * would before a real connection.
 */
public class BillingClient {
    /** Test switch: purchase flows succeed and the purchases are then owned. */
    static boolean paidForTests;
    /** Test switch: the store cannot be reached (no connection, no products). */
    static boolean unavailableForTests;
    static final List<Purchase> ownedForTests = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and nothing binds to a Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * onBillingServiceDisconnected is never called here, while the real client calls it when its
     * connection to the Play service drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = !unavailableForTests;
            stateListener.onBillingSetupFinished(ready
                    ? BillingResult.of(BillingResponseCode.OK, "")
                    : BillingResult.of(BillingResponseCode.BILLING_UNAVAILABLE, "store stand-in unavailable"));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (!ready || unavailableForTests) {
                responseListener.onProductDetailsResponse(
                        BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), found);
                return;
            }
            for (QueryProductDetailsParams.Product p : params.products) {
                ProductDetails details = StoreCatalog.find(p.productId, p.productType);
                if (details != null) found.add(details);
            }
            responseListener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
        });
    }

    /**
     * No purchase screen is shown, only the first product is used, and its offer token is never
     * read.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        if (params.products.isEmpty() || params.products.get(0).productDetails == null)
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "no product");
        ProductDetails details = params.products.get(0).productDetails;
        main.post(() -> {
            if (!paidForTests) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                return;
            }
            Purchase purchase = new Purchase(details.getProductId(), details.getProductType());
            ownedForTests.add(purchase);
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), bought);
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            if (!ready) {
                responseListener.onQueryPurchasesResponse(
                        BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), owned);
                return;
            }
            if (paidForTests)
                for (Purchase p : ownedForTests)
                    if (p.productType.equals(params.productType)) owned.add(p);
            responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), owned);
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This call is ignored here, while the real builder's build() throws unless pending
         * purchases have been enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
