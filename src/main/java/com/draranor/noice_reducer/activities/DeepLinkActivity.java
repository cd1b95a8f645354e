/*
 * Screen that waits for pending deep links published by the billing manager and passes each
 * non-null batch to a DeepLinkHandler. The handler's handled flag is kept across recreation in the
 * saved-state bundle under "deep_link_handled". A new intent delivered to a running instance
 * bypasses the handler: its data string is opened directly and the activity finishes. The
 * purchase-screen callbacks remove the purchase fragment and then either start the billing flow
 * for the chosen product or simply finish.
 */
package com.draranor.noice_reducer.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.DeepLinkHandler;

import billing.BillingRepository;
import app.jalleria.DeepLinkLauncher;
import app.jalleria.PromoPurchaseHelper;
import products.BillingProduct;
import app.jalleria.ui.PurchaseScreenListener;

import java.util.List;

public class DeepLinkActivity extends AppCompatActivity implements PurchaseScreenListener {

    private DeepLinkHandler deepLinkHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOrientationIfCompatible();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        // The handler must exist before observing starts, because the observer calls into it and
        // onRestoreInstanceState and onResume also use it.
        initDeepLinkHandler();
        observeDeepLinks();
    }

    private void observeDeepLinks() {
        // LiveData observation is bound to this activity's lifecycle, so links arrive only while
        // it is at least started and the observer is dropped on destroy.
        BillingRepository.getInstance()
                .getBillingManager(this)
                .getPendingDeepLinks()
                .observe(this, this::handleLinks);
    }

    private void initDeepLinkHandler() {
        deepLinkHandler = new DeepLinkHandler(this);

    }

    private void handleLinks(List links) {
        if (links == null) return;
        deepLinkHandler.handleLinks(links);
    }

    private void setOrientationIfCompatible() {
        // Any exception from the orientation request is logged so creation still goes on.
        try {
            // Android 8.0 (API 26) is left out of the fixed portrait orientation
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ex) {
            Log.e("DeepLinkActivity", "setOrientationIfCompatible: ", ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, and its data string is
        // the link opened next.
        setIntent(intent);
        DeepLinkLauncher.openDeepLink(this, getIntent().getDataString());
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        deepLinkHandler.setDeepLinkHandled(savedInstanceState.getBoolean("deep_link_handled"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        deepLinkHandler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("deep_link_handled", deepLinkHandler.isDeepLinkHandled());
    }

    @Override
    public void onProductSelected(BillingProduct productDetail) {
        if (productDetail == null) return;
        try {
            // The purchase fragment is removed first, and finish runs only if launching the
            // purchase flow does not throw.
            PromoPurchaseHelper.removePurchaseFragment(this);
            BillingRepository.getInstance()
                    .getBillingManager(this)
                    .launchPurchaseFlow(this, productDetail.getProductId());
            finish();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSkip() {
        PromoPurchaseHelper.removePurchaseFragment(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing after super closes this screen even when the back press only popped a
        // fragment.
        finish();
    }
}
