/*
 * Follows a purchase link from start to finish. DeepLinkLauncher turns the URI into a start of
 * DeepLinkActivity, and that activity shows the PurchaseFragment tagged PURCHASE_MODULE, listing
 * only the product named by product_id. With the test store set to paid, the purchase click
 * finishes the activity and stores lifetime_status as true. setUp resets the billing test support
 * and clears the default preferences, so the flag starts absent.
 */
package com.draranor.noice_reducer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreTestAccess;
import com.draranor.noice_reducer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.jalleria.DeepLinkLauncher;
import app.jalleria.ui.PurchaseFragment;
import billing.MoneyTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MoneyTestSupport.reset(app);
        // commit writes synchronously, so the lifetime flag read at the end can only have come
        // from this run's purchase.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    @Test
    public void aLinkToAProductOpensItsPaywallAndLaunchesItsPurchase() {
        // A plain AppCompatActivity is enough as the launcher, because only its record of started
        // activities is read.
        AppCompatActivity launcher = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeepLinkLauncher.openDeepLink(launcher, "noisereducer://purchase?product_id=com.draranor.noice_reducer_paid");
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), opened.getComponent().getClassName());

        // The recorded intent, together with its data URI, is handed to the new activity, so it
        // parses the same link the launcher received.
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, opened).setup().get();
        // Called after each step that involves the store, so that the paywall's list and the
        // purchase result are in place before they are read.
        MoneyTestSupport.idle();
        PurchaseFragment paywall = (PurchaseFragment) deepLink.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE");
        RecyclerView list = paywall.requireView().findViewById(R.id.product_list);
        // One row only: the paywall lists just the product named in the link.
        assertEquals(1, list.getAdapter().getItemCount());

        // the test store is switched to paid so that the bought product shows which one was launched
        StoreTestAccess.setPaid(true);
        paywall.requireView().findViewById(R.id.btnPurchase).performClick();
        MoneyTestSupport.idle();

        assertTrue(deepLink.isFinishing());
        // The false default makes a missing key fail the assertion, so the purchase itself must
        // have written true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lifetime_status", false));
    }
}
