/*
 * Opens the purchase fragment over a DeepLinkActivity and drives its product list, purchase, skip
 * and retry buttons against the switches in StoreTestAccess. openPaywall adds the fragment under
 * the tag PURCHASE_MODULE and idles the looper so products load; listed lays the list out so its
 * rows exist, and choose clicks the matching row and then the purchase button. Checks read the
 * default shared preferences, where purchase results land, User.userType and whether the host
 * finishes.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreTestAccess;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.DeepLinkActivity;
import com.draranor.noice_reducer.utilities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.jalleria.PromoPurchaseHelper;
import app.jalleria.ui.PurchaseFragment;
import products.BillingProduct;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private Context app;
    private DeepLinkActivity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MoneyTestSupport.reset(app);
        // commit writes synchronously, so no purchase flag from an earlier test is still present
        // when the paywall opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    /** The paywall over a purchase-screen host, as PremiumErrorDialog and the shell open it. */
    private View openPaywall() {
        host = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
        PromoPurchaseHelper.showPurchaseFragment(host, 2, null);
        MoneyTestSupport.idle();
        return ((PurchaseFragment) host.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE")).requireView();
    }

    private static List<String> listed(View paywall) {
        RecyclerView list = paywall.findViewById(R.id.product_list);
        // A RecyclerView creates its rows only after measure and layout; 1080 wide and up to 4000
        // tall lets every product row exist, so getChildCount covers them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.product_title)).getText().toString());
        return titles;
    }

    private static void choose(View paywall, String title) {
        RecyclerView list = paywall.findViewById(R.id.product_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row with a matching title is clicked; with no match the purchase button acts
            // on whatever row was already selected.
            if (((TextView) row.findViewById(R.id.product_title)).getText().toString().equals(title)) row.performClick();
        }
        paywall.findViewById(R.id.btnPurchase).performClick();
        MoneyTestSupport.idle();
    }

    @Test
    public void listsTheStoreProductsByPriceAndAChosenPurchaseEndsUnpaid() {
        View paywall = openPaywall();
        // the sale product is not offered on the paywall; the dearest comes first
        assertEquals(Arrays.asList("Yearly Premium", "Lifetime Premium", "Weekly Premium"), listed(paywall));

        choose(paywall, "Weekly Premium");

        // An unpaid purchase still closes the host but leaves subscription 0, pro off and the user
        // FREE.
        assertTrue(host.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(0, prefs.getInt("subscription", -1));
        assertFalse(prefs.getBoolean("is_a_pro_user", true));
        assertEquals(User.Type.FREE, User.userType.getValue());
    }

    @Test
    public void onlyAPaidStoreGrantsTheChosenProduct() {
        // With the store answering paid, the lifetime product sets lifetime_status, subscription
        // 100 and SUBSCRIBED.
        StoreTestAccess.setPaid(true);
        choose(openPaywall(), "Lifetime Premium");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("lifetime_status", false));
        assertEquals(100, prefs.getInt("subscription", 0));
        assertEquals(User.Type.SUBSCRIBED, User.userType.getValue());

        // a new process asks the store again: a store that answers unpaid takes premium away
        StoreTestAccess.setPaid(false);
        // Resetting the singletons and calling init again acts as a new process; after the looper
        // idles, the unpaid answer has cleared the lifetime grant.
        MoneyTestSupport.reset(app);
        BillingRepository.getInstance().init(app, false);
        MoneyTestSupport.idle();
        assertFalse(prefs.getBoolean("lifetime_status", true));
        assertEquals(User.Type.FREE, User.userType.getValue());
    }

    @Test
    public void skipClosesThePaywall() {
        View paywall = openPaywall();
        paywall.findViewById(R.id.skip_btn).performClick();
        MoneyTestSupport.idle();
        assertTrue(host.isFinishing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE"));
    }

    @Test
    public void retryLoadsTheProductsOnceTheStoreAnswers() {
        // With the store unavailable the retry button shows and the list container is hidden;
        // after switching it back, retry loads three products and hides retry.
        StoreTestAccess.setUnavailable(true);
        View paywall = openPaywall();
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.retry_btn).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.product_list_container).getVisibility());

        StoreTestAccess.setUnavailable(false);
        paywall.findViewById(R.id.retry_btn).performClick();
        MoneyTestSupport.idle();

        assertEquals(View.GONE, paywall.findViewById(R.id.retry_btn).getVisibility());
        assertEquals(3, listed(paywall).size());
    }

    @Test
    public void dropsMinutePacksTheSaleProductAndRepeatsThenSortsByPrice() {
        View paywall = openPaywall();
        // Of six products only Plus (14990000 micros) and Monthly (4990000) stay, dearest first;
        // the second "monthly" id is dropped although dearer, so the first of a repeated id is
        // kept.
        BillingRepository.getInstance().getProducts().setValue(Arrays.asList(
                product("monthly", "Monthly", "Every feature", 4_990_000),
                product("pack", "30 Min Pack", "Thirty more", 990_000),
                product("lifetime_premium_offer", "Sale", "Every feature", 2_990_000),
                product("unlimited", "Pro", "Unlimited MINUTES", 7_990_000),
                product("monthly", "Monthly again", "Every feature", 99_000_000),
                product("plus", "Plus", "Every feature", 14_990_000)));
        MoneyTestSupport.idle();
        assertEquals(Arrays.asList("Plus", "Monthly"), listed(paywall));
    }

    private static BillingProduct product(String id, String title, String description, long micros) {
        // Prices are in micros, one million per currency unit, so 4_990_000 is 4.99 USD; every
        // product gets the period P1M.
        return new BillingProduct(id, title, description, "USD", micros, "P1M", "", null);
    }
}
