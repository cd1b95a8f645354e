package com.android.billingclient.api;

/** Test-only switches of the store stand-in (package-private there, so the app cannot reach them). */
public final class StoreTestAccess {
    private StoreTestAccess() {
    }

    public static void reset() {
        BillingClient.paidForTests = false;
        BillingClient.unavailableForTests = false;
        BillingClient.ownedForTests.clear();
    }

    public static void setPaid(boolean paid) {
        BillingClient.paidForTests = paid;
    }

    public static void setUnavailable(boolean unavailable) {
        BillingClient.unavailableForTests = unavailable;
    }
}
