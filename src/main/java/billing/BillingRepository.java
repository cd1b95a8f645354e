/*
 * Keeps the app's store state in one instance for the process. init builds the client and starts
 * the connection, and a successful setup runs both the product query and the purchase query. Each
 * query asks once for one-time products and once for subscriptions, collects both answers into a
 * shared list, and acts only when the second answer arrives. Product results fill the loaded map
 * and the products LiveData, which also releases links held in waitingLinks. Purchase results go
 * to updatePremium. All LiveData writes pass through set, so callbacks on any thread can reach
 * observers.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draranor.noice_reducer.utilities.User;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.JalleRiaHelper;
import pricing.PricingInfo;
import products.BillingProduct;

/**
 * The app's one billing place: connects to the store, lists the catalog's products, launches
 * purchases, and after every purchase query writes the premium state the app reads ("subscription"
 * 100 or 0, "is_a_pro_user", "lifetime_status") and the user type from what the store says is owned. Deep links that
 * wait for the products are handed on once the products are in.
 */
public class BillingRepository implements PurchasesUpdatedListener {
    private static final String TAG = "BillingRepository";
    private static BillingRepository instance;

    /**
     * updatePremium counts the in-app ids as lifetime purchases and the subscription ids as
     * subscriptions. queryProducts requests each list with its own product type, so an id placed
     * in the wrong list is queried under the wrong type.
     */
    public static final SkuCatalog CATALOG = new SkuCatalog() {
        @Override
        public List<String> getProductIds() {
            return Arrays.asList("com.draranor.noice_reducer_paid", "lifetime_premium_offer");
        }

        @Override
        public List<String> getSubscriptionIds() {
            return Arrays.asList("com.draranor.noice_reducer_ad_free_ud_week",
                    "com.draranor.noise_reducer_ad_free_ud_yearly");
        }

        @Override
        public String getPlanLabel() {
            return "Premium";
        }
    };

    /**
     * Holds the products in the order the two answers arrived. Each publishProducts replaces the
     * whole list.
     */
    private final MutableLiveData<List<BillingProduct>> products = new MutableLiveData<>();
    /**
     * Stays true from reloadProducts until publishProducts, which runs after both detail answers
     * or after a failed setup.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Holds the batch of links released by deliverDeepLinks. It stays set until
     * consumePendingDeepLinks clears it to null.
     */
    private final MutableLiveData<List<String>> pendingDeepLinks = new MutableLiveData<>();
    /**
     * Holds links that arrived while no product was loaded. They move to pendingDeepLinks once
     * loaded has entries.
     */
    private final List<String> waitingLinks = new ArrayList<>();
    /**
     * Maps product id to product from the latest publish. launchPurchaseFlow looks products up
     * here, and an empty map means the products are still unknown.
     */
    private final Map<String, BillingProduct> loaded = new HashMap<>();
    private Context appContext;
    private BillingClient client;
    /**
     * True while startConnection is waiting, so repeated connect calls start no second connection.
     * Either listener callback clears it.
     */
    private boolean connecting;
    /**
     * When set, log writes every billing result, not only the failed ones.
     */
    private boolean debugMode;
    /** The user type of the store's last answer; null until the first one. */
    private User.Type storeUserType;

    public static synchronized BillingRepository getInstance() {
        if (instance == null) instance = new BillingRepository();
        return instance;
    }

    /**
     * Stores the flag before init, so it also covers logging for the first connection. The flag is
     * set even when the client already exists.
     */
    public BillingRepository init(Context context, boolean debugMode) {
        this.debugMode = debugMode;
        return init(context);
    }

    /** Creates the store client and connects once; later calls only return this. */
    public synchronized BillingRepository init(Context context) {
        if (client == null) {
            // Only the first call keeps its context; updatePremium writes the premium preferences
            // through it.
            appContext = context.getApplicationContext();
            client = BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build();
            connect();
        }
        return this;
    }

    public BillingRepository withContext(Context context) {
        return init(context);
    }

    /**
     * Same as init(Context); the activity is reduced to its application context, and only when the
     * client is first made.
     */
    public BillingRepository getBillingManager(Activity activity) {
        return init(activity);
    }

    public MutableLiveData<List<BillingProduct>> getProducts() {
        return products;
    }

    public LiveData<Boolean> getLoadingState() {
        return loading;
    }

    public LiveData<List<String>> getPendingDeepLinks() {
        return pendingDeepLinks;
    }

    public void setDebugMode(Context context, boolean enabled) {
        debugMode = enabled;
        Toast.makeText(context, "Billing debug mode " + (enabled ? "on" : "off"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses client directly, so init must have run first. When the client is not ready it
     * reconnects instead, and a successful setup then queries products and purchases.
     */
    public void reloadProducts() {
        set(loading, true);
        if (client.isReady()) queryProducts();
        else connect();
    }

    /** Keeps the link until the products are listed, then hands all waiting links on. */
    public void addPendingDeepLink(String link) {
        // For example, a link that arrives before any product is in is kept here, triggers
        // reloadProducts, and is handed on by publishProducts. A link that arrives later is handed
        // on at once, together with any links still waiting.
        waitingLinks.add(link);
        if (loaded.isEmpty()) reloadProducts();
        else deliverDeepLinks();
    }

    /** The waiting links were acted on: observers that come later get nothing. */
    public void consumePendingDeepLinks() {
        set(pendingDeepLinks, null);
    }

    public void launchPurchaseFlow(Activity activity, String productId) {
        // Only products from the latest publish can be bought. A miss also starts a reload, so a
        // later tap may succeed.
        BillingProduct product = loaded.get(productId);
        if (product == null || product.getDetails() == null) {
            Toast.makeText(activity, "This product is not available now, please try again", Toast.LENGTH_SHORT).show();
            reloadProducts();
            return;
        }
        ProductDetails details = product.getDetails();
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Subscriptions need an offer token. One-time products have no offer list and launch with
        // their details alone.
        if (details.getSubscriptionOfferDetails() != null)
            params.setOfferToken(offerToken(details.getSubscriptionOfferDetails()));
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // This result only says whether the flow could start; the outcome of the purchase arrives
        // later through onPurchasesUpdated.
        log("launchBillingFlow " + productId, result);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        log("onPurchasesUpdated", result);
        // Whatever the flow answered, the store's list of owned purchases decides the premium state.
        queryPurchases();
    }

    private void connect() {
        if (connecting) return;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connecting = false;
                log("onBillingSetupFinished", result);
                // Only an OK setup runs the queries. Any other code publishes an empty list, so
                // loading ends and observers see no products, while waiting links stay held.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                    queryPurchases();
                } else {
                    publishProducts(new ArrayList<>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing here reconnects after a disconnect. The next reloadProducts (from a
                // reload, a deep link or a missing product) calls connect when the client is not
                // ready.
                connecting = false;
            }
        });
    }

    private void queryProducts() {
        final List<BillingProduct> found = new ArrayList<>();
        // A one-element array lets the lambdas count answers; the two queries answer independently
        // and publishing waits for both. For example, if INAPP returns two details and SUBS
        // returns a null list, found holds two products and is published on the second answer.
        final int[] answers = {0};
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            List<String> ids = BillingClient.ProductType.INAPP.equals(type)
                    ? CATALOG.getProductIds() : CATALOG.getSubscriptionIds();
            List<QueryProductDetailsParams.Product> list = new ArrayList<>();
            for (String id : ids)
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                    (result, detailsList) -> {
                        log("queryProductDetails " + type, result);
                        // A failed or empty query still counts as an answer, so the other type's
                        // products are still published.
                        if (detailsList != null)
                            for (ProductDetails details : detailsList) found.add(toProduct(details));
                        if (++answers[0] == 2) publishProducts(found);
                    });
        }
    }

    private void publishProducts(List<BillingProduct> found) {
        // Clearing first means a product missing from this answer can no longer be launched.
        loaded.clear();
        for (BillingProduct product : found) loaded.put(product.getProductId(), product);
        set(products, found);
        set(loading, false);
        // Links are released only when at least one product is in. An empty answer keeps them
        // waiting for a later reload.
        if (!loaded.isEmpty()) deliverDeepLinks();
    }

    private void deliverDeepLinks() {
        if (waitingLinks.isEmpty()) return;
        // Copied before clearing, so observers get a list that later additions do not change.
        List<String> links = new ArrayList<>(waitingLinks);
        waitingLinks.clear();
        set(pendingDeepLinks, links);
    }

    private void queryPurchases() {
        final List<Purchase> owned = new ArrayList<>();
        final int[] answers = {0};
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    (result, purchases) -> {
                        log("queryPurchases " + type, result);
                        // Purchases from an answer that is not OK are left out, but that answer
                        // still counts toward the two needed.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                            owned.addAll(purchases);
                        if (++answers[0] == 2) updatePremium(owned);
                    });
        }
    }

    /** Premium only for a purchased catalog product the store says is owned. */
    private void updatePremium(List<Purchase> owned) {
        boolean subscribed = false;
        boolean lifetime = false;
        for (Purchase purchase : owned) {
            // Pending purchases, and any other state that is not PURCHASED, grant nothing until
            // the store reports them as purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // One purchase may list several ids. A subscription id sets subscribed and an in-app
            // id sets lifetime, and both can be true.
            for (String id : purchase.getProducts()) {
                if (CATALOG.getSubscriptionIds().contains(id)) subscribed = true;
                if (CATALOG.getProductIds().contains(id)) lifetime = true;
            }
        }
        boolean premium = subscribed || lifetime;
        // For example, owning only a lifetime product writes subscription 100, pro user true,
        // lifetime true and type SUBSCRIBED. Owning nothing writes 0, false, false and FREE.
        JalleRiaHelper.setDefaultPrefInt(appContext, "subscription", premium ? 100 : 0);
        JalleRiaHelper.setProUser(appContext, premium);
        JalleRiaHelper.setLifetimeStatus(appContext, lifetime);
        User.Type type = premium ? User.Type.SUBSCRIBED : User.Type.FREE;
        // An answer that leaves the type as the last one gave it is no change for the observers.
        if (type != storeUserType) set(User.userType, storeUserType = type);
    }

    private static BillingProduct toProduct(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // A product with no subscription offers is a one-time product: its price comes from the
        // one-time offer and both period fields are empty strings.
        if (offers == null || offers.isEmpty()) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            return new BillingProduct(details.getProductId(), details.getTitle(), details.getDescription(),
                    offer.getFormattedPrice(), offer.getPriceAmountMicros(), "", "", details);
        }
        // A subscription takes its price and billing period from the last offer's pricing, and its
        // trial period from the free-trial phase that SubscriptionPlans.PricingHelper finds.
        PricingInfo base = SubscriptionPlans.PricingHelper.getLastOfferPricing(offers);
        PricingInfo trial = SubscriptionPlans.PricingHelper.findFreeTrialPhase(offers);
        return new BillingProduct(details.getProductId(), details.getTitle(), details.getDescription(),
                base.getFormattedPrice(), base.getPriceAmountMicros(), base.getBillingPeriod(),
                trial.getBillingPeriod(), details);
    }

    /** The offer with a free trial when there is one, else the base plan (the last offer). */
    private static String offerToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            // For example, with offers [free phase then paid phase, single paid phase], the first
            // offer's token is returned. An offer made of a single free phase is not chosen,
            // because more than one phase is required.
            if (phases.size() > 1 && phases.get(0).getPriceAmountMicros() == 0) return offer.getOfferToken();
        }
        return offers.get(offers.size() - 1).getOfferToken();
    }

    private void log(String what, BillingResult result) {
        if (debugMode || result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            Log.d(TAG, what + ": " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    private static <T> void set(MutableLiveData<T> data, T value) {
        // setValue may only be called on the main thread. Billing callbacks on other threads use
        // postValue, which delivers on the main thread, and a newer post can replace a value not
        // yet delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) data.setValue(value);
        else data.postValue(value);
    }
}
