/*
 * Callbacks the purchase screen's host context receives: a skip or the chosen product.
 */
package app.jalleria.ui;

import products.BillingProduct;

public interface PurchaseScreenListener {
    void onSkip();
    void onProductSelected(BillingProduct product);
}
