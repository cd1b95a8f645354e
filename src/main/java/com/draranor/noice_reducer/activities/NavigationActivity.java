/*
 * Main screen hosting the bottom-navigation tabs (media editor, noise reducer, audio recorder,
 * outputs) and a side drawer whose menu shares the same item handler. Fragments are swapped
 * through NavigationShortcuts over a FragmentNavigator on R.id.fragment_container. Their
 * back-stack names ("option_selection", "noise_reducer", "audio_recorder", "output_fragment")
 * decide which tab is highlighted and whether leaving the recorder needs confirmation. The user
 * type observed from User.userType decides banner ads, the gift box and interstitials, which are
 * paced by a session counter taken modulo the remote purchase frequency. Activity results,
 * permission results and a "file_saved" broadcast are forwarded to the tagged fragments.
 */
package com.draranor.noice_reducer.activities;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.newAdController.RewardedAdManager2;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.DeepLinkHandler;
import com.draranor.noice_reducer.utilities.User;

import app.ads.AdRemoteConfig;
import app.analytics.ProcessAnalyticsLogger;
import app.audio.JalleRiaHelper;
import balance.BalanceHelper;
import billing.BillingRepository;
import promo.config.RemoteConfigRetriever;
import app.ui.dialogs.DialogHelper;
import disposal.Disposable;
import disposal.FragmentNavigator;
import disposal.NavigationShortcuts;
import lifecycle.Lifecycle2;
import app.media.AppPrefs;
import app.jalleria.AppNavigator;
import app.jalleria.BooleanHolder;
import app.jalleria.DeepLinkLauncher;
import app.jalleria.PromoPurchaseHelper;
import permission.PermissionUseCase;
import products.BillingProduct;
import app.rating.RatingPrompt;
import app.storage.MediaPathResolver;
import app.jalleria.ui.AudioRecorderFragment;
import app.jalleria.ui.IntentHandler;
import app.jalleria.ui.JalleRiaFragment;
import app.jalleria.ui.PurchaseScreenListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Random;

public class NavigationActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        IntentHandler, View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        PurchaseScreenListener,
        Disposable,
Lifecycle2 {

    /**
     * Tracks whether the pending deep link was already opened, and its flag is saved and restored
     * with the instance state.
     */
    private DeepLinkHandler deepLinkHandler;
    NavigationShortcuts navigationPresenter;
    private BottomNavigationView bottomNavigationView;
    /**
     * Shared by the navigator, the tag lookups and the back handling.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private ProgressDialog progressDialog;
    /**
     * Set by a first back press on an empty back stack and cleared again after 2000 ms; while it
     * is set, the next such press finishes the activity.
     */
    private boolean backPressedOnce = false;
    private AppNavigator menuHelper;
    private DrawerLayout drawerLayout;
    private ImageButton hamburgerButton;
    private NavigationView navigationView;
    private boolean resumeHandled = false;
    private FileSavedReceiver fileSavedReceiver;
    private IntentFilter fileSavedFilter;
    private boolean adsReloading = false;
    /**
     * Banner container, picked at random between two layout slots each time ads are shown; it
     * stays null until then.
     */
    private LinearLayout adHolder;

    /**
     * True until the first onStarted or onStopped callback; while it is true, user-type changes
     * never show an interstitial.
     */
    private boolean firstLaunch = true;
    public AdLoader adLoader;
    public ImageView giftBoxView;

    /**
     * Permission helper for the notification permission; results from onActivityResult and
     * onRequestPermissionsResult are forwarded to it.
     */
    private PermissionUseCase adManager;



    /**
     * Counts taps on the version label. It is reset whenever the drawer is opened or closed from
     * here and when it reaches 15.
     */
    private int backPressCount = 0;

    /**
     * Prevents registering or unregistering the file-saved receiver twice across onResume and
     * onPause.
     */
    private boolean receiverRegistered = false;
    private ImageButton recordSettingsButton;

    // Advances the session counter; the purchase screen is due when it wraps to zero
    private boolean isFreeUserAdDue() {
        // Only FREE users can be due; other types return before the stored count is touched.
        if (User.userType.getValue() != User.Type.FREE) {
            return false;
        }

        int currentSession = PromoPurchaseHelper.getSessionCount(this);
        int purchaseFrequency = RemoteConfigRetriever.getInstance().getPurchaseFrequency(this);
        // Worked example: with a stored count of 6 and a frequency of 3, the remainder 0 is stored
        // and the screen is due; with 7, it stores 1 and returns false. Storing the remainder
        // keeps the count below the frequency.
        int sessionFrequencyIndex = currentSession % purchaseFrequency;
        PromoPurchaseHelper.setSessionCount(this, sessionFrequencyIndex);
        return sessionFrequencyIndex == 0;
    }

    private void updateUserTypeViews() {
        // Subscribers lose the banner area, while the gift box is updated for every user type.
        if (User.userType.getValue() == User.Type.SUBSCRIBED && adHolder != null) {
            adHolder.setVisibility(View.GONE);
        }
        updateGiftBox();
    }

    /**
     * Opens the drawer from the start edge and restarts the version-tap count; the hamburger
     * button uses it.
     */
    private void closeDrawerAndResetCount() {
        backPressCount = 0;
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Closes the drawer and restarts the version-tap count; it runs after each drawer menu action.
     */
    private void openDrawerAndResetCount() {
        backPressCount = 0;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Each tap on the version label counts once. The fifteenth tap turns on the billing
     * repository's debug mode and starts the count over.
     */
    private void countAdTap() {
        backPressCount++;
        if (backPressCount >= 15) {
            backPressCount = 0;
            BillingRepository.getInstance().setDebugMode(this, true);
        }
    }

    private FragmentNavigator createPresenter() {
        return new FragmentNavigator(
                this,
                fragmentManager,
                R.id.fragment_container
        );
    }

    /**
     * Returns the name of the top back-stack entry, or an empty string when the stack is empty or
     * the entry has no name, so callers can use equals without a null check.
     */
    private String currentFragmentTag() {
        int index = fragmentManager.getBackStackEntryCount() - 1;
        if (index < 0) return "";
        String tag = fragmentManager.getBackStackEntryAt(index).getName();
        return tag == null ? "" : tag;
    }

    /**
     * Highlights the tab matching the navigator's current tag; any unknown tag falls back to the
     * noise reducer tab.
     */
    private void selectCurrentNavItem() {
        switch (navigationPresenter.getCurrentTag()) {
            case "option_selection": {
                selectNavItem(R.id.action_media_editor);
                break;
            }
            case "noise_reducer": {
                selectNavItem(R.id.action_noise_reducer);
                break;
            }
            case "audio_recorder": {
                selectNavItem(R.id.action_audio_recorder);
                break;
            }
            case "output_fragment": {
                selectNavItem(R.id.action_outputs);
                break;
            }
            default: {
                selectNavItem(R.id.action_noise_reducer);
            }
        }
    }

    /**
     * Returns true when navigation may go on at once, and false when a recording is running and a
     * dialog now decides. With shouldGoBack the back step is performed here; otherwise
     * navigationItemId names the tab to select.
     */
    private boolean confirmStopRecording(boolean shouldGoBack, int navigationItemId) {
        AudioRecorderFragment recorderFragment = (AudioRecorderFragment) fragmentManager
                .findFragmentByTag("audio_recorder");
        // When nothing is recording and this is not a back press, the caller goes on with its own
        // navigation.
        if (!recorderFragment.isRecording() && !shouldGoBack) return true;
        else if (!recorderFragment.isRecording()) {
            superBackPressed();
            selectCurrentNavItem();
            return true;
        }
        DialogHelper.showWarningDialog(
                this,
                "Recording on progress.\n Want to continue recording?",
                new DialogHelper.DialogCallback() {
                    // Choosing to continue keeps both the recording and the current tab.
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                        // The recording is discarded before leaving, then the deferred action
                        // runs: either a back step, or selecting the requested tab again so the
                        // item handler runs once more.
                        recorderFragment.discardRecording();
                        if (shouldGoBack) {
                            superBackPressed();
                            selectCurrentNavItem();
                        } else {
                            bottomNavigationView.setSelectedItemId(navigationItemId);
                        }
                    }
                }
        );
        // Blocks the caller's navigation until the dialog answers.
        return false;
    }

    private void findAdHolder() {
        // Values 0 to 4 pick the first slot and 5 to 9 the second, so each slot is chosen about
        // half the time.
        int s2 = new Random().nextInt(10);
        adHolder = findViewById(s2 < 5 ? R.id.ad_holder : R.id.ad_holder_second);
    }

    private void showAds() {
        findAdHolder();
        loadAds();
    }

    private void observeUserType() {
        // Observed with this activity as lifecycle owner, so callbacks stop once it is destroyed.
        User.userType.observe(this, this::onUserTypeChanged);

    }

    private void initNotificationPermission() {
        // The helper reports back to this activity through setCallback and asks for the permission
        // right away.
        adManager = new PermissionUseCase(this,
                "NEED_NOTIFICATION_PERMISSION",
                "NavigationActivityTag");
        adManager.setCallback(this);
        adManager.requestPermission(this);
    }

    private void initViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        progressDialog = new ProgressDialog(this, R.style.InitialDialogStyle);
        progressDialog.setCancelable(false);
        drawerLayout = findViewById(R.id.drawer_layout);
        hamburgerButton = findViewById(R.id.ib_hamburger);
        hamburgerButton.setOnClickListener(this);
        navigationView = findViewById(R.id.drawer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        giftBoxView = findViewById(R.id.giftBox);
        recordSettingsButton = findViewById(R.id.ibRecordSettings);
        recordSettingsButton.setOnClickListener(this);
        setVersionName(navigationView);
        initReceiver();
        // The saved storage location is loaded on a separate thread so onCreate does not wait for
        // it.
        if (AppPrefs.StorageSettings.getStorageUri(getApplicationContext()) != null) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPathResolver.loadUri(
                            getApplicationContext(),
                            Uri.parse(AppPrefs.StorageSettings.getStorageUri(getApplicationContext()))
                    );
                }
            });
            thread.start();
        }
    }

    private void onUserTypeChanged(User.Type userType) {
        updateUserTypeViews();
        // Conditions are checked left to right. During first launch isFreeUserAdDue is not called,
        // so the session count is not rewritten, and a pending deep link suppresses the
        // interstitial.
        if (!firstLaunch && isFreeUserAdDue() && !deepLinkHandler.hasPendingDeepLink()) {
            JalleRiaHelper.showInterstitial(this, 2);
        }
        if (userType == User.Type.SUBSCRIBED && adHolder != null) {
            adHolder.setVisibility(View.GONE);
        } else if (userType == User.Type.FREE) {
            // Every change to FREE picks a slot again and loads a new banner.
            showAds();
        }
    }

    private void superBackPressed() {
        // Gives the confirmation dialog callback access to the base back handling, bypassing this
        // class's override.
        super.onBackPressed();
    }

    public static void showRatingPrompt(AppCompatActivity activity) {
        RatingPrompt.INSTANCE.showRatingDialog(activity);
    }

    private void setupDeviceSettings() {
        // First-run defaults: a zero balance, and the first-time flag cleared.
        BalanceHelper.getInstance(this).setBalance(0L);
        JalleRiaHelper.setFirstTime(this, false);
    }

    private void initReceiver() {
        fileSavedReceiver = new FileSavedReceiver();
        fileSavedFilter = new IntentFilter();
        // Only broadcasts with the "file_saved" action reach FileSavedReceiver.
        fileSavedFilter.addAction("file_saved");
    }

    private void setRecordSettingsVisible(boolean visible) {
        recordSettingsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // Remote ad config starts first. The deep-link handler is created before the user type is
        // observed, because onUserTypeChanged reads it.
        AdRemoteConfig.getInstance().initRemoteConfig(this);
        deepLinkHandler = new DeepLinkHandler(this);
        // Views are found before observing starts, since the observer updates the ad holder and
        // the gift box.
        initViews();
        initNotificationPermission();
        JalleRiaHelper.updateUserType(this);
        observeUserType();

        // Each non-main process needs its own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                // The suffix must be set before any WebView is used in this process.
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Defaults are written only while the balance store is uninitialized, and
        // setupDeviceSettings also clears the first-time flag.
        if (JalleRiaHelper.isFirstTime(this)) {
            updateUserTypeViews();
            if (!BalanceHelper.isInitialized()) {
                setupDeviceSettings();
            }
        }

        menuHelper = new AppNavigator(this);
        checkRecordingPermission();
        // The navigator must exist before any tab selection, since onNavigationItemSelected and
        // selectCurrentNavItem call it; the noise reducer screen is shown first.
        navigationPresenter = new NavigationShortcuts(createPresenter());
        navigationPresenter.showJalleRia(this);
    }

    /**
     * Marks a tab as checked without running the selection handler.
     */
    public void selectNavItem(int itemId) {
        checkMenuItem(itemId);
    }

    /**
     * Serves both the bottom bar and the drawer, since both listener interfaces declare this same
     * method.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // While an earlier selection is still processing, the item is refused; otherwise
        // processing is started before the switch.
        if (JalleRiaHelper.isProcessing()) {
            return false;
        }
        JalleRiaHelper.startProcessing();
        switch (item.getItemId()) {
            case R.id.action_media_editor: {
                // The record settings button is shown only on the recorder tab.
                setRecordSettingsVisible(false);
                // Leaving the recorder asks for confirmation first; returning false leaves the
                // current tab selected until the dialog answers.
                if (currentFragmentTag().equals("audio_recorder")) {
                    if (!confirmStopRecording(false, R.id.action_media_editor)) {
                        return false;
                    }
                }
                navigationPresenter.showOptionSelection();
                return true;
            }

            case R.id.action_noise_reducer: {
                setRecordSettingsVisible(false);
                if (currentFragmentTag().equals("audio_recorder")) {
                    if (!confirmStopRecording(false, R.id.action_noise_reducer)) {
                        return false;
                    }
                }
                navigationPresenter.showJalleRia(this);
                return true;
            }

            case R.id.action_audio_recorder: {
                // Selecting the recorder itself never needs confirmation.
                setRecordSettingsVisible(true);
                navigationPresenter.showAudioRecorder();
                return true;
            }

            case R.id.action_outputs: {
                setRecordSettingsVisible(false);
                if (currentFragmentTag().equals("audio_recorder")) {
                    if (!confirmStopRecording(false, R.id.action_outputs)) {
                        return false;
                    }
                }
                navigationPresenter.showOutputFragment();
                return true;
            }
            case R.id.more_apps: {
                // Drawer actions close the drawer first and then hand off to AppNavigator.
                openDrawerAndResetCount();
                menuHelper.showPromoDialog();
                return true;
            }
            case R.id.help: {
                openDrawerAndResetCount();
                menuHelper.showRatingDialog();
                return true;
            }
            case R.id.feedback: {
                openDrawerAndResetCount();
                menuHelper.showDialog(NavigationActivity.this);
                return true;
            }
            case R.id.privacy_policy: {
                openDrawerAndResetCount();
                menuHelper.showInterstitial();
                return true;
            }
            case R.id.nr_web: {
                openDrawerAndResetCount();
                menuHelper.openWebsite();
                return true;
            }
            case R.id.copyright: {
                openDrawerAndResetCount();
                menuHelper.openPurchaseFlow();
                return true;
            }
            case R.id.itemRateUs: {
                openDrawerAndResetCount();
                menuHelper.openPromoFragment(this);
                return true;
            }

            case R.id.recorder_setting: {
                openDrawerAndResetCount();
                menuHelper.openRecorderSettings();
                return true;
            }
            case R.id.balance: {
                openDrawerAndResetCount();
                menuHelper.openAdsFlow();
                return true;
            }

            case R.id.storage_permission: {
                openDrawerAndResetCount();
                menuHelper.openRecorder();
                return true;
            }

        }
        // Unknown ids are not selected.
        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshes the ad area and the gift box each time the activity resumes.
        updateUserTypeViews();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A pending link is opened once and then marked handled, so later resumes skip it.
        if (deepLinkHandler.hasPendingDeepLink()) {
            DeepLinkLauncher.openDeepLink(this, deepLinkHandler.getDeepLink());
            deepLinkHandler.setDeepLinkHandled(true);
        }
        updateGiftBox();
        // Ad managers get lifecycle calls only for non-subscribed users, and onPause uses the same
        // condition.
        if (!JalleRiaHelper.isSubscribed(this)) {
            InterstitialAdManager.Companion.getInstance().onResume(getApplicationContext());
            RewardedAdManager2.Companion.getInstance().onResume(getApplicationContext());
        }

        // Registered on resume and unregistered on pause, so broadcasts arrive only while the
        // activity is in the foreground.
        registerFileSavedReceiver();
    }


    @Override
    protected void onPause() {

        super.onPause();

        if (!JalleRiaHelper.isSubscribed(this)) {
            InterstitialAdManager.Companion.getInstance().onPause();
            RewardedAdManager2.Companion.getInstance().onPause();
        }
        unregisterFileSavedReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onProductSelected(BillingProduct productDetail) {
        if (productDetail == null) return;
        try {
            // Unlike DeepLinkActivity, this screen stays open after the purchase flow launches.
            PromoPurchaseHelper.removePurchaseFragment(this);
            BillingRepository.getInstance()
                    .getBillingManager(this)
                    .launchPurchaseFlow(this, productDetail.getProductId());

        } catch (Exception ex) {
        }
    }


    @Override
    public void onSkip() {
        PromoPurchaseHelper.removePurchaseFragment(this);
    }

    /**************************Activity Backpress**************************************/
    public void exitAfterBackPress() {
        // Setting the flag first makes the following back press finish at once when the back stack
        // is empty.
        backPressedOnce = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack, a first press shows a toast and a second press
        // within 2000 ms finishes the activity.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (backPressedOnce) {
                finish();
                return;
            }
            this.backPressedOnce = true;
            Toast.makeText(
                    this,
                    getResources().getString(R.string.back_press_to_exit),
                    Toast.LENGTH_SHORT
            ).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
            return;
        }
        // The recorder confirms before popping; other screens pop and then re-highlight the tab
        // for the screen now on top.
        if (currentFragmentTag().equals("audio_recorder")) {
            confirmStopRecording(true, 0);
        } else {
            super.onBackPressed();
            selectCurrentNavItem();
        }
    }

    /**************************Menu Item Select**************************************/

    public void checkMenuItem(int itemId) {
        // Linear search of the bottom menu: the first item with the id is checked, and an unknown
        // id changes nothing.
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == itemId) {
                item.setCheckable(true);
                item.setChecked(true);
                return;
            }
        }
    }

    /**
     * Shows the chosen slot and starts a new banner load; any exception is printed and does not
     * reach the caller.
     */
    private void loadAds() {
        try {
            adHolder.setVisibility(View.VISIBLE);
            adLoader = new AdLoader(this, adHolder, this);
            adLoader.loadBanner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateGiftBox() {
        // Hidden only after a lifetime purchase.
        giftBoxView.setVisibility(JalleRiaHelper.isLifetimePurchased(this) ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void getGiftBoxValueFromEvent(BooleanHolder event) {
        if (event.enabled) {
            giftBoxView.setVisibility(View.VISIBLE);
        }
    }

    private void checkRecordingPermission() {
        // A recording flag still set at creation is cleared and logged as a failed audio record.
        if (JalleRiaHelper.isAudioRecordOnProgress(this)) {
            JalleRiaHelper.setAudioRecordOnProgress(this, false);
            ProcessAnalyticsLogger.INSTANCE.logFailed(this, "AUDIO_RECORD");
        }
    }

    private void setVersionName(NavigationView navView) {
        try {
            TextView textView = navView.getHeaderView(0).findViewById(R.id.tvVersionName);
            // The formatted label is also clickable, and each click feeds countAdTap.
            textView.setText(String.format(
                    getResources().getString(R.string.formatted_app_version),
                    "4.1.1",
                    Integer.valueOf(161)
            ));
            textView.setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Switches to the noise reducer tab, then forwards the intent as a successful result with
        // request code 2 through onActivityResult.
        bottomNavigationView.setSelectedItemId(R.id.action_noise_reducer);
        onActivityResult(2, RESULT_OK, intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_hamburger) {
            closeDrawerAndResetCount();
        }
        if (view.getId() == R.id.tvVersionName) {
            countAdTap();
        }
        if (view.getId() == R.id.ibRecordSettings) {
            menuHelper.openRecorderSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each tagged fragment that exists gets the result and absent ones are skipped; the
        // permission helper then sees the request code.
        Fragment jalleRiaFragment = getSupportFragmentManager().findFragmentByTag("noise_reducer");
        Fragment audioRecorderFragment = getSupportFragmentManager().findFragmentByTag("audio_recorder");
        Fragment outputFragment = getSupportFragmentManager().findFragmentByTag("output_fragment");

        if (jalleRiaFragment != null)
            jalleRiaFragment.onActivityResult(requestCode, resultCode, data);
        if (audioRecorderFragment != null)
            audioRecorderFragment.onActivityResult(requestCode, resultCode, data);
        if (outputFragment != null)
            outputFragment.onActivityResult(requestCode, resultCode, data);

        adManager.onSettingsResult(this, requestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same fan-out as onActivityResult, ending with the permission helper.
        Fragment jalleRiaFragment = getSupportFragmentManager().findFragmentByTag("noise_reducer");
        Fragment audioRecorderFragment = getSupportFragmentManager().findFragmentByTag("audio_recorder");
        Fragment outputFragment = getSupportFragmentManager().findFragmentByTag("output_fragment");

        if (jalleRiaFragment != null)
            jalleRiaFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (audioRecorderFragment != null)
            audioRecorderFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (outputFragment != null)
            outputFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);

        adManager.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so gift-box events are handled only
        // while the activity is visible.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        deepLinkHandler.setDeepLinkHandled(savedInstanceState.getBoolean("deep_link_handled"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("deep_link_handled", deepLinkHandler.isDeepLinkHandled());
    }

    public void registerFileSavedReceiver() {
        try {
            // The flag is set before registering and reset if registration throws, so it matches
            // the real state.
            if (receiverRegistered) return;
            receiverRegistered = true;
            ContextCompat.registerReceiver(
                    this,
                    fileSavedReceiver,
                    fileSavedFilter,
                    ContextCompat.RECEIVER_EXPORTED
            );
        } catch (Exception e) {
            e.printStackTrace();
            receiverRegistered = false;
        }

    }

    public void unregisterFileSavedReceiver() {
        try {
            if (!receiverRegistered) return;
            // The flag is cleared before unregistering and restored if that throws.
            receiverRegistered = false;
            unregisterReceiver(fileSavedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            receiverRegistered = true;
        }

    }

    @Override
    public void dispose() {
        // Switches to the audio recorder screen.
        navigationPresenter.showAudioRecorder();
    }

    @Override
    public void onStarted() {
        // Only the first of onStarted or onStopped can trigger this check, because both clear
        // firstLaunch.
        if (firstLaunch && isFreeUserAdDue()){
            JalleRiaHelper.showInterstitial(this, 2);
        }
        firstLaunch = false;
    }

    @Override
    public void onStopped() {
        if (firstLaunch && isFreeUserAdDue()){
            JalleRiaHelper.showInterstitial(this, 2);
        }
        firstLaunch = false;
    }

    @Override
    public void onDismiss() {
        // No user-type or frequency check is made here, unlike onStarted and onStopped.
        JalleRiaHelper.showInterstitial(this, 2);
    }

    /**
     * Reacts only to the "file_saved" action: the noise reducer fragment rechecks its saving
     * status and its progress ad loader, if any, is destroyed. Any exception, including one from a
     * missing fragment, is printed.
     */
    public class FileSavedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("file_saved")) {
                    JalleRiaFragment jalleRiaFragment = (JalleRiaFragment)
                            getSupportFragmentManager().findFragmentByTag("noise_reducer");
                    jalleRiaFragment.checkSavingStatus();
                    if (jalleRiaFragment.progressAdLoader != null) {
                        jalleRiaFragment.progressAdLoader.destroy();
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
