/*
 * Tests the ad layer with Robolectric and no live ad network. Banner and native slots are expected
 * to fill with a cross-promo product, and an interstitial with no fill starts
 * InterstitialAdActivity for result. A rewarded ad runs its reward runnable once the
 * RewardedAdActivity result is passed back, and its loading dialog closes when the host stops.
 * AdController's policy is driven by default SharedPreferences keys, the static User.userType and
 * request counts. setUp resets MoneyTestSupport and clears both preference files, so no unit id or
 * count carries over between tests.
 */
package com.draranor.audio_video_manager.newAdController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.adhelper.util.AdType;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.User;

import org.draranor.cross_promo.activity.InterstitialAdActivity;
import org.draranor.cross_promo.activity.RewardedAdActivity;
import org.draranor.cross_promo.helpers.LanviTecType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adlisteners.AdLanviTecListener;
import balance.BalanceHelper;
import billing.MoneyTestSupport;
import lanvitec.util.LanviTecCache;
import model.CrossPromoProduct;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application context is assigned in setUp and passed to every AdController call.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MoneyTestSupport.reset(app);
        // The default preferences hold admob_banner_id and ad_priority_google_first, and clearing
        // them means each test starts with no unit id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The ad_controller file is cleared as well, so requests counted in one test do not start
        // another near its limit.
        app.getSharedPreferences("ad_controller", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private List<String> promoted() {
        List<String> titles = new ArrayList<>();
        // These are the cross-promo product titles, and a slot passes when its title view shows
        // one of them.
        for (CrossPromoProduct p : LanviTecCache.INSTANCE.getProducts(app)) titles.add(p.getTitle());
        return titles;
    }

    @Test
    public void bannerAndNativeSlotsShowCrossPromoProducts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout banner = new LinearLayout(activity);
        LinearLayout nativeSlot = new LinearLayout(activity);
        activity.setContentView(banner);
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the native slot sits
        // alongside the banner set as the content view.
        activity.addContentView(nativeSlot, new LinearLayout.LayoutParams(-1, -2));

        AdLoader bannerLoader = new AdLoader(activity, banner, activity);
        bannerLoader.loadBanner();
        AdLoader nativeLoader = new AdLoader(activity, nativeSlot, activity);
        nativeLoader.loadNative();
        // This runs pending work so that both loaders have filled their slots before the checks
        // below.
        MoneyTestSupport.idle();

        for (LinearLayout slot : new LinearLayout[]{banner, nativeSlot}) {
            // Exactly one child per slot means a single product view, found through its
            // R.id.title.
            assertEquals(1, slot.getChildCount());
            TextView title = slot.getChildAt(0).findViewById(R.id.title);
            assertTrue(promoted().contains(title.getText().toString()));
        }
        // Both loaders are destroyed before the network case adds a third slot to the same
        // activity.
        bannerLoader.destroy();
        nativeLoader.destroy();

        // with a unit id the network is asked first; when it fills nothing, the products stand in
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("admob_banner_id", "unit").commit();
        LinearLayout networkBanner = new LinearLayout(activity);
        activity.addContentView(networkBanner, new LinearLayout.LayoutParams(-1, -2));
        AdLoader networkLoader = new AdLoader(activity, networkBanner, activity);
        networkLoader.loadBanner();
        MoneyTestSupport.idle();
        // Even after the network was asked first, the slot still ends with exactly one product
        // view.
        assertEquals(1, networkBanner.getChildCount());
        assertTrue(promoted().contains(((TextView) networkBanner.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        networkLoader.destroy();
    }

    @Test
    public void anInterstitialWithNoFillShowsTheCrossPromoScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The manager is given the resumed activity before the show call.
        InterstitialAdManager.Companion.getInstance().onResume(activity);
        // This collects any AdType or LanviTecType callback, and the test expects none.
        List<Object> heard = new ArrayList<>();
        InterstitialAdManager.Companion.getInstance().showAdWithCallback(activity, new AdLanviTecListener() {
            @Override
            public void onAdTriggered(AdType ad) {
                heard.add(ad);
            }

            @Override
            public void onLanviTecTriggered(LanviTecType ad) {
                heard.add(ad);
            }
        });
        MoneyTestSupport.idle();

        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(shown);
        assertEquals(InterstitialAdActivity.class.getName(), shown.intent.getComponent().getClassName());
        // The cross-promo screen is started for result with request code 911.
        assertEquals(911, shown.requestCode);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aRewardedAdForALowBalanceAddsTheReward() {
        BalanceHelper balance = BalanceHelper.getInstance(app);
        // A zero balance is the low-balance case, so the final 300000 comes from the reward alone.
        balance.setBalance(0L);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        RewardedAdManager rewarded = new RewardedAdManager();
        // attach runs after create() but before start().resume(), with null as its middle
        // argument.
        rewarded.attach(activity, null, activity);
        controller.start().resume();
        rewarded.setRewardRunnable(() -> balance.addBalance(300_000L));

        rewarded.showRewardedAd(activity);
        // The looper clock is advanced by AdController's reward delay so the delayed show step can
        // run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(AdController.Companion.rewardDelay()));

        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RewardedAdActivity.class.getName(), shown.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(RewardedAdActivity.class, shown).setup().get();
        ad.findViewById(android.R.id.closeButton).performClick();
        // The ad's result code and intent, set when close was clicked, go back to the host as the
        // result of the start call; the reward runnable then takes the balance from 0 to 300000.
        shadowOf(activity).receiveResult(shown, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        MoneyTestSupport.idle();

        assertEquals(300_000L, balance.getBalance());
    }

    @Test
    public void leavingWhileTheRewardedAdLoadsClosesTheLoadingDialog() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        RewardedAdManager rewarded = new RewardedAdManager();
        rewarded.attach(activity, null, activity);
        controller.start().resume();

        rewarded.showRewardedAd(activity);
        // The latest dialog at this point is the loading dialog that showRewardedAd opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The host pauses and stops before the reward delay has passed, and the looper is only
        // advanced afterwards.
        controller.pause().stop();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(AdController.Companion.rewardDelay()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void adPolicy() {
        AdController.Companion ads = AdController.Companion;
        // no unit id from remote config: the slot is served by the cross-promo products
        assertTrue(ads.isBlocked(app, AdType.BANNER_AD));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("admob_banner_id", "unit").commit();
        // Once a unit id is set and no other preference says otherwise, a free user's banner is
        // not blocked.
        assertFalse(ads.isBlocked(app, AdType.BANNER_AD));
        // remote config puts the other network first, which has no id
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ad_priority_google_first", false).commit();
        assertTrue(ads.isBlocked(app, AdType.BANNER_AD));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ad_priority_google_first", true).commit();
        // A subscribed user is blocked even with a unit id and Google first.
        User.userType.setValue(User.Type.SUBSCRIBED);
        assertTrue(ads.isBlocked(app, AdType.BANNER_AD));
        // userType is static and setUp does not reset it, so it is set back to FREE here.
        User.userType.setValue(User.Type.FREE);

        // Nine interstitial requests stay under the limit, and the tenth one below reaches it.
        for (int i = 0; i < 9; i++) ads.onAdRequested(app, AdType.INTERSTITIAL_AD);
        assertFalse(ads.isAdLimitReached(app, AdType.INTERSTITIAL_AD));
        ads.onAdRequested(app, AdType.INTERSTITIAL_AD);
        assertTrue(ads.isAdLimitReached(app, AdType.INTERSTITIAL_AD));

        ads.onAdClosed(app, AdType.REWARDED_AD); // a full-screen ad right after another waits
        assertTrue(ads.isAdLimitReached(app, AdType.REWARDED_AD));
    }
}
