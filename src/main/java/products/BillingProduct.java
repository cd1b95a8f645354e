package products;

import com.android.billingclient.api.ProductDetails;

/**
 * A store product as the paywall lists it. Prices are in micros of the currency; billingPeriod and
 * freeTrialPeriod are ISO 8601 periods ("P1W"), empty for one-time products and for no trial.
 */
public class BillingProduct {
    private final String productId;
    private final String title;
    private final String description;
    private final String price;
    private final long priceMicros;
    private final String billingPeriod;
    private final String freeTrialPeriod;
    private final ProductDetails details;
    private boolean selected;

    public BillingProduct(String productId, String title, String description, String price,
                          long priceMicros, String billingPeriod, String freeTrialPeriod, ProductDetails details) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceMicros = priceMicros;
        this.billingPeriod = billingPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
        this.details = details;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The formatted price the store shows. */
    public String getPrice() {
        return price;
    }

    /** The regular price before any offer, as the store formats it. */
    public String getOriginalPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public ProductDetails getDetails() {
        return details;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
