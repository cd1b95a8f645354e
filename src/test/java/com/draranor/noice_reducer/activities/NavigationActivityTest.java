/*
 * Starts the app the way the launcher does: SplashActivity finishes within a second and starts
 * NavigationActivity, whose tabs, drawer, back handling, gift box, paywall timing, version label
 * and file-saved receiver are then exercised. setUp resets billing, initialises BillingRepository,
 * clears the static processing flag in JalleRiaHelper, roots the media provider in a temporary
 * folder, grants notifications and sets the paywall frequency to 3. main and controller always
 * hold the latest launch, and started records every controller so tearDown can end them.
 */
package com.draranor.noice_reducer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.SplashActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.JalleRiaHelper;
import app.jalleria.BooleanHolder;
import app.jalleria.PromoPurchaseHelper;
import app.media.AppPrefs;
import app.storage.FolderTreeProvider;
import balance.BalanceHelper;
import billing.BillingRepository;
import billing.MoneyTestSupport;
import promo.config.RemoteConfigRetriever;

/** The program from its launcher: SplashActivity, then the main screen with its bar and drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private NavigationActivity main;
    private ActivityController<NavigationActivity> controller;
    /**
     * Holds every controller built, in launch order; tearDown walks this list so that no screen
     * from this test stays subscribed to the process-wide state.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MoneyTestSupport.reset(app);
        BillingRepository.getInstance().init(app, false);
        // idle(0) runs only tasks that are already due, without moving the clock forward.
        idle(0); // the store's first answer, given during the splash in the program
        // processing is a static field, so a value left by an earlier test in the same process
        // would carry into this one; reflection sets it to false.
        Field processing = JalleRiaHelper.class.getDeclaredField("processing");
        processing.setAccessible(true);
        processing.set(null, false);
        // TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files
        // from one test never reach another.
        MediaStoreStandInProvider.setRoot(folder.newFolder("storage"));
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
        // notifications allowed (as after the first run); the paywall every third session, as
        // RemoteConfigRetriever stores the fetched show_purchase_screen_frequency
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With a frequency of 3, consecutive fresh sessions show the paywall as P--P--P, which is
        // what the session test asserts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("show_purchase_screen_frequency", 3).commit();
    }

    @After
    public void tearDown() {
        // the screens observe the process-wide user type: end them, so later tests don't reach them
        for (ActivityController<?> started : this.started) close(started);
        MediaStoreStandInProvider.setRoot(null);
    }

    /**
     * The state is read once before any step, so a resumed activity receives pause, stop and
     * destroy in that order, a started one only stop and destroy; a destroyed activity is below
     * CREATED and gets no calls, which lets tearDown pass over sessions that were already closed.
     */
    private static void close(ActivityController<?> controller) {
        Lifecycle.State state = ((AppCompatActivity) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
        if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
    }

    /** A session that is not due for the paywall. */
    private NavigationActivity launchQuiet() {
        // The count is written before launch() because the splash reads it during that launch.
        PromoPurchaseHelper.setSessionCount(app, 0);
        return launch();
    }

    /** Draws frames so that animations (the drawer's slide) run on. */
    private void frames(int count) {
        // The decor view must already have a size, since Bitmap.createBitmap rejects a width or
        // height of zero; 40 frames advance the looper by 640 ms.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            idle(16);
            // Drawing the decor view lets animations that step forward on each draw progress,
            // which idling the looper alone does not do.
            screen.draw(new Canvas(bitmap));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One session: the launcher's splash, its second, the main screen it starts. */
    private NavigationActivity launch(Intent launcher) {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        started.add(splashController);
        SplashActivity splash = splashController.get();
        // One second of looper time lets the splash finish and start the main screen.
        idle(1000);
        assertTrue(splash.isFinishing());
        // Consumes the splash's start record, so the main screen's own starts are read separately
        // from shadowOf(main).
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The splash's outgoing intent is passed on unchanged, so a link given to the splash
        // reaches the main screen.
        controller = Robolectric.buildActivity(NavigationActivity.class, next).setup();
        started.add(controller);
        main = controller.get();
        // Another second lets the main screen's posted work run, including any paywall the session
        // brings.
        idle(1000);
        return main;
    }

    private NavigationActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    private String shownTag() {
        // The tag of the fragment in the container identifies the tab that is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag();
    }

    private int checkedItem() {
        return ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getSelectedItemId();
    }

    private boolean paywallShown() {
        return main.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE") != null;
    }

    /**
     * Counts each fragment tagged PURCHASE_MODULE, because more than one can be added at once and
     * paywallShown cannot tell one from several.
     */
    private int paywalls() {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if ("PURCHASE_MODULE".equals(fragment.getTag())) count++;
        return count;
    }

    /**
     * Walks the view tree depth first and appends each TextView's text on its own line; Button
     * extends TextView, so button labels are included.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private static String latestDialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    private DrawerLayout drawerItem(int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer through the hamburger button, lets it slide for 40 frames, runs the
        // item through the menu, then waits 40 more frames and checks that the item closed the
        // drawer.
        main.findViewById(R.id.ib_hamburger).performClick();
        frames(40);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(id, 0);
        frames(40);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    @Test
    public void startShowsTheNoiseReducerTabAndForwardsADeepLink() {
        Uri link = Uri.parse("noisereducer://purchase?product_id=lifetime");
        launch(new Intent(Intent.ACTION_VIEW, link));

        assertEquals("noise_reducer", shownTag());
        assertEquals(R.id.action_noise_reducer, checkedItem());
        // No session count is written before this launch, and it leaves the count at 0.
        assertEquals(0, PromoPurchaseHelper.getSessionCount(app)); // the first session
        // The main screen passes the link on: DeepLinkActivity is started with the same data URI.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getData());
    }

    @Test
    public void startSetsUpFirebaseAndRemoteConfigEndsOnItsFailedFetch() throws Exception {
        // initializing is static and can be left true by an earlier run, so it is cleared before
        // the launch sets it again.
        Field initializing = RemoteConfigRetriever.class.getDeclaredField("initializing");
        initializing.setAccessible(true);
        initializing.set(null, false); // an earlier test's run may have ended with its splash
        launchQuiet();
        // CustomApplication made the default app from the bundled options; messaging answers
        assertEquals("demo-local", FirebaseApp.getInstance().getOptions().getProjectId());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // the splash's run set the defaults and fetched; the fetch fails (no server) and ends it
        for (int i = 0; i < 250 && (boolean) initializing.get(null); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertFalse((boolean) initializing.get(null));
    }

    @Test
    public void eachBottomBarItemShowsItsTab() {
        launchQuiet();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation_view);
        // items and tags are parallel arrays; entry i of one belongs to entry i of the other.
        int[] items = {R.id.action_media_editor, R.id.action_audio_recorder, R.id.action_outputs, R.id.action_noise_reducer};
        String[] tags = {"option_selection", "audio_recorder", "output_fragment", "noise_reducer"};
        for (int i = 0; i < items.length; i++) {
            bar.setSelectedItemId(items[i]);
            idle(1000);
            assertEquals(tags[i], shownTag());
            assertEquals(items[i], checkedItem());
            // The record-settings button is visible only while the audio recorder tab is selected.
            assertEquals(items[i] == R.id.action_audio_recorder,
                    main.findViewById(R.id.ibRecordSettings).getVisibility() == View.VISIBLE);
        }
        // a second item within the second after a switch is refused
        bar.setSelectedItemId(R.id.action_outputs);
        bar.setSelectedItemId(R.id.action_media_editor);
        idle(1000);
        assertEquals("output_fragment", shownTag());
    }

    @Test
    public void eachDrawerItemDoesItsAction() throws Exception {
        launchQuiet();
        // 600000 set and 120000 deducted; divided by 60000 these give 10 minutes in total, 2 used
        // and 8 remaining, the three values the dialog must show.
        BalanceHelper.getInstance(main).setBalance(600000L);
        BalanceHelper.getInstance(main).deductBalance(120000L);
        drawerItem(R.id.balance);
        String balance = latestDialogTexts();
        assertTrue(balance, balance.contains("10 Mins") && balance.contains("2 Mins") && balance.contains("8 Mins"));

        drawerItem(R.id.help);
        assertTrue(latestDialogTexts().contains(main.getString(R.string.help_text)));
        drawerItem(R.id.privacy_policy);
        assertTrue(latestDialogTexts().contains(main.getString(R.string.privacy_policy_text)));
        drawerItem(R.id.copyright);
        assertTrue(latestDialogTexts().contains(main.getString(R.string.copyright_notice)));
        Dialog copyright = ShadowDialog.getLatestDialog();
        drawerItem(R.id.itemRateUs);
        assertTrue(ShadowDialog.getLatestDialog() != copyright && ShadowDialog.getLatestDialog().isShowing());

        drawerItem(R.id.feedback);
        // The feedback item starts a chooser, and the SENDTO intent it offers is carried in
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        drawerItem(R.id.nr_web);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        drawerItem(R.id.more_apps);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        drawerItem(R.id.recorder_setting);
        assertEquals(RecorderSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // storage location: the custom folder, chosen through the system picker, is kept
        drawerItem(R.id.storage_permission);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.custom_radio_btn).performClick();
        chooser.findViewById(R.id.pos_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Creates a folder and a document-tree URI for it, which is returned as the picker's
        // result.
        Uri tree = FolderTreeProvider.install(folder.newFolder("chosen"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The result is handled through posted work, so 500 ms pass before the stored URI and the
        // custom-storage flag are read.
        idle(500);
        assertEquals(tree.toString(), AppPrefs.INSTANCE.getFolderUri(app));
        assertTrue(AppPrefs.INSTANCE.isCustomStorage());
    }

    @Test
    public void backReturnsThroughTheTabsAndTwiceMoreExits() {
        launchQuiet();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation_view);
        // Switching in this order stacks the three tabs above the first tab, noise_reducer.
        for (int item : new int[]{R.id.action_media_editor, R.id.action_audio_recorder, R.id.action_outputs}) {
            bar.setSelectedItemId(item);
            idle(1000);
        }
        // each back shows the tab under it and checks its item
        int[] items = {R.id.action_audio_recorder, R.id.action_media_editor, R.id.action_noise_reducer};
        String[] tags = {"audio_recorder", "option_selection", "noise_reducer"};
        // Each back press pops one tab, so the order is the reverse of the switches, ending on
        // noise_reducer.
        for (int i = 0; i < items.length; i++) {
            main.onBackPressed();
            idle(100);
            assertEquals(tags[i], shownTag());
            assertEquals(items[i], checkedItem());
        }

        // At the first tab, the first press only shows the toast and does not finish.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idle(2000); // the first press is forgotten after two seconds
        // Because the earlier press has lapsed, this one counts as a first press again; only the
        // next press, within two seconds, finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void giftBoxOpensThePaywallForAFreeUser() {
        launchQuiet();
        assertFalse(paywallShown());
        View gift = main.findViewById(R.id.giftBox);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        idle(100);
        assertTrue(paywallShown());

        // a lifetime purchase hides the box; remote config's gift-box flag (an EventBus event)
        // shows it again while the screen is started
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lifetime_status", true).commit();
        // The pause and resume make the screen apply the new lifetime flag.
        controller.pause().resume();
        assertEquals(View.GONE, gift.getVisibility());
        // The event reaches the screen while it is started and shows the box despite the lifetime
        // flag.
        EventBus.getDefault().post(new BooleanHolder(true));
        assertEquals(View.VISIBLE, gift.getVisibility());
        controller.pause().resume();
        // The resume hides the box again; after stop the event no longer reaches the screen, so
        // the box stays gone.
        controller.pause().stop();
        EventBus.getDefault().post(new BooleanHolder(true));
        assertEquals(View.GONE, gift.getVisibility());
    }

    @Test
    public void anUnpaidPurchaseOpensNoNewPaywall() {
        // the app's default purchase frequency: every session is due
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("show_purchase_screen_frequency").commit();
        launch();
        // Read before the click, because the assertion checks a change relative to this count.
        int shown = paywalls();
        main.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE").requireView()
                .findViewById(R.id.btnPurchase).performClick();
        idle(100);
        // the store answers unpaid, as it did at the start: the chosen paywall is gone, no new one
        assertEquals(shown - 1, paywalls());
    }

    @Test
    public void fifteenTapsOnTheVersionLabelTurnOnBillingDebugMode() {
        launchQuiet();
        TextView version = ((NavigationView) main.findViewById(R.id.drawer_nav_view)).getHeaderView(0)
                .findViewById(R.id.tvVersionName);
        assertEquals("Version 4.1.1 (161)", version.getText().toString());
        // Ten taps followed by a drawer action, then 14 taps: no toast, so the drawer cleared the
        // first ten; the fifteenth tap in a row turns the mode on.
        for (int i = 0; i < 10; i++) version.performClick();
        drawerItem(R.id.help); // the drawer resets the count
        for (int i = 0; i < 14; i++) version.performClick();
        assertFalse(ShadowToast.showedToast("Billing debug mode on"));
        version.performClick();
        assertTrue(ShadowToast.showedToast("Billing debug mode on"));
    }

    @Test
    public void thePurchaseScreenShowsEveryNthSessionForFreeUsersOnly() {
        StringBuilder shown = new StringBuilder();
        for (int session = 1; session <= 7; session++) {
            launch();
            shown.append(paywallShown() ? 'P' : '-');
            // finish comes before close, so the activity that is destroyed is already finishing,
            // as happens when a user leaves.
            main.finish();
            close(controller);
        }
        // Sessions 1, 4 and 7 are due at every third session.
        assertEquals("P--P--P", shown.toString());

        // billing stores a premium answer of the store
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("subscription", 100).commit();
        // Under the every-third rule session 10 would be due, so this range covers a due session
        // and shows the premium value suppresses it.
        for (int session = 8; session <= 10; session++) {
            launch();
            assertFalse(paywallShown());
        }
    }

    @Test
    public void aFileSavedBroadcastReachesTheNoiseReducerTab() {
        launchQuiet();
        JalleRiaHelper.putStringPref("is_denoise_process", "Saving Audio", main);
        // Kept so that a dialog opened by the broadcast can be told apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        app.sendBroadcast(new Intent("file_saved"));
        idle(100);
        // the tab counts the save; the first one brings the rating prompt
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The count after the first save; a broadcast while paused must leave it unchanged.
        int launches = AppPrefs.getLaunchCount();

        controller.pause(); // out of the foreground the receiver is off
        app.sendBroadcast(new Intent("file_saved"));
        idle(100);
        assertEquals(launches, AppPrefs.getLaunchCount());
    }
}
