/*
 * Lists purchasable billing products from the shared BillingRepository, lets the user pick one,
 * and hands either the pick or a skip to the hosting context through PurchaseScreenListener.
 * onCreateView binds the views and reads the SCREEN_TYPE and KEY_PRODUCT_IDS arguments; type 1
 * requests a reload, and type 2 also builds the list and adapter, which requests a reload.
 * onViewCreated then observes the repository's product list and loading flag for the lifetime of
 * the view. Each product update is de-duplicated by id, filtered, sorted with the highest price
 * first, and its first entry becomes the selection, while loading changes switch between spinner,
 * list and retry button.
 */
package app.jalleria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.noice_reducer.R;

import app.ui.dialogs.DialogHelper;

import app.jalleria.AppConstants;

import billing.BillingRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import products.BillingProduct;

import adapters.ProductAdapter;

public class PurchaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts empty and is given to the adapter in setupAdapter, before any products arrive.
     */
    private List<BillingProduct> products = new ArrayList<>();
    private ProductAdapter productAdapter;
    private Button retryButton;
    private boolean reloading = false;
    private TextView introText;
    private Button introButton;
    private TextView statusText;
    private View productListContainer;
    private Button purchaseButton;
    /**
     * Set to the first filtered product on each update and replaced by item clicks; it is still
     * null until the first non-empty update.
     */
    private BillingProduct selectedProduct;
    private TextView cancelSubscriptionView;
    private ImageButton skipButton;
    private RecyclerView productList;
    private ProgressBar loadingPanel;
    private Handler workHandler, mainHandler;
    /**
     * Optional whitelist of product ids; the argument replaces it, and a null or empty list means
     * no id filtering.
     */
    private  ArrayList<String> productIds = new ArrayList<String>();
    private PurchaseScreenListener screenListener;
    private BillingProduct paidProduct;
    /**
     * Stays 0 when there are no arguments, so neither the type 1 nor the type 2 branch of
     * onCreateView runs.
     */
    private int screenType;

    /**
     * True while the adapter has not been created yet or holds no rows; onLoadingChanged uses it
     * to show the retry button.
     */
    private boolean isAdapterEmpty() {
        return productAdapter == null || productAdapter.getItemCount() == 0;
    }

    public PurchaseFragment(){
    }

    /**
     * The checks run in order: the paid, weekly and yearly ids record their prices before the
     * "min" and whitelist checks, so those prices are captured even when the product itself is
     * left out of the list. Prices are truncated to whole units, e.g. 4_990_000 micros becomes 4.
     */
    private List<BillingProduct> filterProducts(List<BillingProduct> products){

        List<BillingProduct> filteredProducts = new ArrayList<>();
        for(BillingProduct product : products){
            // The lifetime offer is skipped before any price is recorded.
            if(product.getProductId().equals("lifetime_premium_offer")){
                continue;
            }
            if(product.getProductId().equals("com.draranor.noice_reducer_paid")){
                paidProduct = product;
                AppConstants.originalPriceKey = product.getOriginalPrice();
            }
            if(product.getProductId().equals("com.draranor.noice_reducer_ad_free_ud_week")){
                setWeekPrice(product.getPriceMicros() / 1_000_000);
            }
            if(product.getProductId().equals("com.draranor.noise_reducer_ad_free_ud_yearly")){
                setYearlyPrice(product.getPriceMicros() / 1_000_000);
            }
            // Drops any product whose title or description contains the letters "min" in any case,
            // e.g. a "10 Minutes" pack.
            if(product.getTitle().toLowerCase(Locale.ROOT).contains("min") || product.getDescription().toLowerCase(Locale.ROOT).contains("min")){
                continue;
            }
            if(productIds != null && !productIds.isEmpty())
            {
                if(!productIds.contains(product.getProductId())){
                    continue;
                }
            }
            filteredProducts.add(product);
        }

        // false sorts descending, so the most expensive product comes first.
        return sortProducts(filteredProducts,false);
    }

    /**
     * Keeps the first product seen for each id and preserves list order; the local set shadows the
     * productIds field.
     */
    private List<BillingProduct> removeDuplicates(List<BillingProduct> productList){

        Set<String> productIds = new HashSet<>();
        List<BillingProduct> filteredProducts = new ArrayList<>();
        for(BillingProduct product : productList){
            String productId = product.getProductId();
            if(!productIds.contains(productId)){
                productIds.add(productId);
                filteredProducts.add(product);
            }
        }
        return filteredProducts;
    }

    private void observeProducts() {
        // Both observers use the view lifecycle, so they stop when the view is destroyed and are
        // attached again for a new view.
        BillingRepository.getInstance().withContext(requireContext()).getProducts().observe(getViewLifecycleOwner(), this::onProductsLoaded);
        BillingRepository.getInstance().withContext(requireContext()).getLoadingState().observe(getViewLifecycleOwner(), this::onLoadingChanged);
    }

    private void onProductsLoaded(List<BillingProduct> productList) {
        // A null emission is ignored and the current UI stays as it is.
        if (productList == null) {
            return;
        }

        List<BillingProduct> filteredProducts = filterProducts(removeDuplicates(productList));
        if(!filteredProducts.isEmpty()){
            // The previous selection is cleared so that only one product carries the selected flag
            // after a reload.
            if(selectedProduct != null){
                selectedProduct.setSelected(false);
            }

            // Because the list is sorted descending, the highest-priced product is preselected.
            filteredProducts.get(0).setSelected(true);
            selectedProduct = filteredProducts.get(0);

            updateAdapter(filteredProducts);
            retryButton.setVisibility(View.GONE);
            productListContainer.setVisibility(View.VISIBLE);
        }
        else{
            // If nothing survives the filtering, the list is hidden and retry is offered.
            productListContainer.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            retryButton.setVisibility(View.GONE);
            productListContainer.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);

        } else {
            // The list is shown first and hidden again below if the adapter has no rows, so
            // finishing a load with nothing shows only the retry button.
            productListContainer.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            if (isAdapterEmpty()) {
                productListContainer.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupAdapter() {
        // A click only records the product; the purchase itself starts from purchaseButton.
        productAdapter = new ProductAdapter(getContext(), new ProductAdapter.ProductClickListener() {
            @Override
            public void onProductClick(BillingProduct billingProduct) {
                selectedProduct = billingProduct;
            }
        });
        productList.setAdapter(productAdapter);
        productAdapter.setItems(products);
        this.reloading = false;
        // The results arrive later through the observers attached in observeProducts.
        refreshProducts();
    }

    public void refreshProducts() {
        BillingRepository.getInstance().withContext(requireContext()).reloadProducts();
    }

    /**
     * Sorts in place and returns the same list. Example with ascending false: 9_990_000 and
     * 2_990_000 micros give 9.99 and 2.99, Double.compare returns 1, and multiplying by -1 gives
     * -1, so 9.99 comes first.
     */
    List<BillingProduct> sortProducts(List<BillingProduct> productList, final boolean ascending){
        Collections.sort(productList, new Comparator<BillingProduct>() {
            @Override
            public int compare(BillingProduct here, BillingProduct there) {

                // product price sort
                double thisPrice = here.getPriceMicros() / 1_000_000.0;
                double thatPrice = there.getPriceMicros() / 1_000_000.0;

                return Double.compare(thisPrice, thatPrice) * (ascending ? 1 : -1);
            }
        });
        return productList;
    }

    private void updateAdapter(List<BillingProduct> products) {
        productAdapter.setItems(products);
    }

    private void setupRecyclerView() {
        productList.setHasFixedSize(true);
        productList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        productList.setItemAnimator(itemAnimator);
        setupAdapter();
    }

    private void setWeekPrice(long micros){
        productAdapter.weekPrice = micros;
    }

    private void setYearlyPrice(long micros){
        productAdapter.yearlyPrice = micros;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.skip_btn:
                screenListener.onSkip();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.purchase_screen, container, false);
        // The hosting context must implement PurchaseScreenListener, otherwise this cast throws a
        // ClassCastException when the view is created.
        screenListener = (PurchaseScreenListener) rootView.getContext();

        skipButton = rootView.findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(this);
        loadingPanel = (ProgressBar) rootView.findViewById(R.id.loadingPanel);
        retryButton = (Button) rootView.findViewById(R.id.retry_btn);
        statusText = (TextView) rootView.findViewById(R.id.textView16);
        purchaseButton = (Button) rootView.findViewById(R.id.btnPurchase);
        // Retry switches back to the spinner and status text, then reloads; the outcome comes back
        // through onProductsLoaded and onLoadingChanged.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.VISIBLE);
                reloading = false;
                refreshProducts();
            }
        });

        cancelSubscriptionView = rootView.findViewById(R.id.tvSubscriptionCancel);
        cancelSubscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection, which is null if no product list has loaded yet.
                screenListener.onProductSelected(selectedProduct);
            }
        });

        workHandler = new Handler();
        mainHandler = new Handler();
        productList = (RecyclerView) rootView.findViewById(R.id.product_list);
        productListContainer = rootView.findViewById(R.id.product_list_container);

        if(getArguments() !=  null){
            screenType = getArguments().getInt("SCREEN_TYPE");
            // getStringArrayList returns null when the key is absent, which filterProducts treats
            // the same as no whitelist.
            productIds = getArguments().getStringArrayList("KEY_PRODUCT_IDS");
        }

        // Type 1 reloads without building the list; type 2 shows the spinner and builds the list,
        // and that setup requests the reload itself.
        if(screenType == 1){
            showIntroViews();
            reloading = true;
            refreshProducts();
        }
        else if(screenType == 2){
            showLoading();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        observeProducts();
    }

    private void showLoading(){
        loadingPanel.setVisibility(View.VISIBLE);
        setupRecyclerView();
    }

    private void showIntroViews() {
        introButton.setVisibility(View.VISIBLE);
        introText.setVisibility(View.VISIBLE);

    }

    private void showCancelDialog(){
        DialogHelper.showConfirmDialog(
                requireContext(),
                getString(R.string.cancel_subscription_title),
                getResources().getString(R.string.cancel_info),
                null,
                null,
                false,
                null
        );
    }
}
