/*
 * Reads ad settings from Firebase Remote Config and copies them into the default shared
 * preferences. Setup in initRemoteConfig runs on a new thread: it creates the config client, sets
 * a 12-hour minimum fetch interval and the XML defaults, then calls fetchAndActivate. When
 * activation reports updated values, a second thread stores the ids for networks 11 and 22 and the
 * priority flag. The listener also posts the gift box flag to EventBus. The remoteConfig field is
 * shared by these threads and must be set before any getter runs.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.draranor.noice_reducer.R;

import java.util.concurrent.TimeUnit;

import app.jalleria.BooleanHolder;
import org.greenrobot.eventbus.EventBus;

public class AdRemoteConfig {

    /**
     * Stays null until initRemoteConfig's thread assigns it; the getters read it with no null
     * check.
     */
    private FirebaseRemoteConfig remoteConfig;
    private static AdRemoteConfig instance;
    private final String tag = "AD_ID_RETRIEVER";

    private AdRemoteConfig() {

    }


    /**
     * With no client yet, this hands off to initRemoteConfig, which sets the field and calls back
     * here, so the fetch then starts from that thread.
     */
    private void fetchAndActivate(final Activity activity) {
        if (remoteConfig == null) {
            initRemoteConfig(activity);
            return;
        }

        // The listener is not tied to the activity. It runs on the main thread, and a result that
        // arrives after the activity stops is still handled.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try {
                        if (task.isSuccessful()) {
                            // True when fetched values were activated; false means nothing
                            // changed, so nothing is saved and no event is posted.
                            boolean updated = task.getResult();
                            if (updated) {
                                saveAllConfigsAsync(activity);
                                // The flag is read right after activation, so subscribers get the
                                // freshly activated value.
                                EventBus.getDefault()
                                    .post(new BooleanHolder(remoteConfig.getBoolean("isGiftBoxEnabled")));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
    }

    private boolean getRemoteBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    /**
     * 12 hours gives 43200 seconds, the minimum interval between remote fetches.
     */
    private long getFetchIntervalSeconds() {
        return TimeUnit.HOURS.toSeconds(12);
    }

    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static AdRemoteConfig getInstance() {
        if (instance == null) {
            instance = new AdRemoteConfig();
        }
        return instance;
    }

    private String getRemoteString(String key) {
        return remoteConfig.getString(key);
    }

    // adNetwork: 11 for AdMob, 22 for FAN; the native ad id is only stored for 22.
    private void storeIdsForPlatform(Context context, int adNetwork) {

        // Each key doubles as the remote parameter name and the preference name, e.g. network 11
        // with "banner_id" gives "admob_banner_id", and 22 gives "fan_banner_id".
        String appIdKey = AdKeys.prefixedKey(adNetwork, "app_id");
        String bannerIdKey = AdKeys.prefixedKey(adNetwork, "banner_id");
        String interstitialIdKey = AdKeys.prefixedKey(adNetwork, "interstitial_id");
        String nativeAdKey = AdKeys.prefixedKey(adNetwork, "native_id");
        String rewardedVideoKey = AdKeys.prefixedKey(adNetwork, "rewarded_video_id");

        String appId = getRemoteString(appIdKey);
        String bannerId = getRemoteString(bannerIdKey);
        String interstitialId = getRemoteString(interstitialIdKey);
        String rewardedVideoId = getRemoteString(rewardedVideoKey);

        saveString(context, appIdKey, appId);
        saveString(context, bannerIdKey, bannerId);
        saveString(context, interstitialIdKey, interstitialId);
        saveString(context, rewardedVideoKey, rewardedVideoId);

        if (adNetwork == 22) {
            String nativeAdId = getRemoteString(nativeAdKey);
            saveString(context, nativeAdKey, nativeAdId);
        }
    }

    /**
     * Runs on the calling thread; the background thread comes from saveAllConfigsAsync.
     */
    private void saveAdPriorityAsync(Context context) {
        boolean isGoogleFirst = getRemoteBoolean(AdKeys.priorityKey);
        saveBoolean(context, AdKeys.priorityKey, isGoogleFirst);
    }

    /**
     * One thread writes network 11, then 22, then the priority flag, in that order, so preference
     * reads may briefly see a partial set.
     */
    private void saveAllConfigsAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                storeIdsForPlatform(context, 11);
                storeIdsForPlatform(context, 22);
                saveAdPriorityAsync(context);
            }
        }).start();
    }

    /**
     * commit blocks until the write finishes, which is why the callers run off the main thread.
     */
    private void saveBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(key, value).commit();
    }

    private void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(key, value).commit();
    }

    /**
     * The activity is only passed along, to be used later as the Context for preference writes.
     */
    public void initRemoteConfig(final Activity activity) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(getFetchIntervalSeconds()).build();
                // Both setters return tasks that are not awaited before fetchAndActivate starts.
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.setDefaultsAsync(R.xml.remote_config_default);

                fetchAndActivate(activity);
            }
        }).start();
    }

}
