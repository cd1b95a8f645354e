/*
 * Copies three Firebase Remote Config values into the default shared preferences so the getters
 * can read them synchronously with fixed fallbacks. initialize starts a thread that configures
 * Remote Config with a 12-hour minimum fetch interval and the ConfigDefaults map, then calls
 * fetchAndActivate. Only when that activates new values does a second thread write all three
 * values to preferences with commit. The static initializing flag, guarded by the same lock as the
 * singleton, makes calls made while a run is pending return at once.
 */
package promo.config;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

public class RemoteConfigRetriever {
    private static RemoteConfigRetriever instance;
    private final String tag = "RemoteConfigRetriever";
    private static final Object lock = new Object();
    /**
     * Assigned on the init thread. The save methods dereference it, which works because they run
     * only after fetchAndActivate was started on that thread following the assignment.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * True from the moment initialize claims a run until the run ends without activation, fails,
     * or finishes saving.
     */
    private static boolean initializing;


    private RemoteConfigRetriever() {

    }

    private void fetchAndActivate(Activity activity) {
        // The listener is not tied to the activity, so a result arriving after the activity stops
        // is still delivered. A true result means newly fetched values were
        // activated; false means the active values were already current.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try {
                            if (task.isSuccessful() && task.getResult()) {
                                parseConfigInBackground(activity);
                            } else {
                                // Clearing the flag when nothing is to be parsed, or on failure,
                                // lets a later initialize call try again.
                                clearInitializing();
                            }
                        } catch (Exception e) {
                            clearInitializing();
                        }
                    }
                });

    }

    /**
     * 43200 seconds. Within that window after a successful fetch, fetchAndActivate uses cached
     * values and may report nothing newly activated, so no save happens.
     */
    private long defaultFetchIntervalSeconds() {
        return TimeUnit.HOURS.toSeconds(12); // 12 hours
    }


    /**
     * The same lock also guards initializing, so creating the instance and claiming a run never
     * interleave.
     */
    public static RemoteConfigRetriever getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new RemoteConfigRetriever();
            return instance;
        }
    }

    private void saveLanviTecJson(Context context) {
        saveString(context,
                "nr1_cross_promo_json_string",
                remoteConfig.getString("nr1_cross_promo_json_string")
        );
    }

    private void parseConfigInBackground(Context context) {
        Thread parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared only after all three commits return, so a new initialize
                // cannot overlap these writes.
                savePurchaseFrequency(context);
                saveRetryCount(context);
                saveLanviTecJson(context);
                clearInitializing();
            }
        });

        parseThread.setName("KPParseConfig");
        parseThread.start();
    }

    private void saveRetryCount(Context context) {
        saveInt(
                context,
                "number_of_retry_need_before_showing_cross_rewarded_ad",
                (int) remoteConfig.getLong("number_of_retry_need_before_showing_cross_rewarded_ad")
        );
    }

    private void savePurchaseFrequency(Context context) {
        saveLong(
                context,
                "show_purchase_screen_frequency",
                remoteConfig.getLong("show_purchase_screen_frequency")
        );
    }

    private void saveInt(Context context, String key, int value) {
        // commit writes before returning; these helpers are called only from the parse thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    private void saveLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    private void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public String getLanviTecJson(Context context) {
        // Until a parse has saved a value, this returns the seven-entry list from ConfigDefaults.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "nr1_cross_promo_json_string",
                ConfigDefaults.appListJson
        );
    }

    public int getRetryCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "number_of_retry_need_before_showing_cross_rewarded_ad",
                0
        );
    }

    public int getPurchaseFrequency(Context context) {
        // Stored as a long by savePurchaseFrequency and narrowed here. Values of zero or below
        // become 1, so a remote 0 or -5 yields 1.
        int freq = (int)PreferenceManager.getDefaultSharedPreferences(context).getLong(
                "show_purchase_screen_frequency",
                1
        );

        if (freq <= 0) {
            freq = 1;
        }

        return freq;
    }


    /** Lets the next initialize call run. */
    private static void clearInitializing() {
        synchronized (lock) {
            initializing = false;
        }
    }

    public void initialize(Activity activity) {
        synchronized (lock) {
            // A second call while a run is pending does nothing, even when it passes a different
            // activity.
            if(initializing)
                return;
            initializing = true;
        }


        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without an initialized Firebase app nothing is fetched, and clearing the flag
                // lets a later call try again once the app exists.
                if (FirebaseApp.getApps(activity).isEmpty()) {
                    clearInitializing();
                    return;
                }

                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(defaultFetchIntervalSeconds()).build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.setDefaultsAsync(ConfigDefaults.getDefaults());
                fetchAndActivate(activity);

            }
        });

        initThread.setName("KPInitConfig");
        initThread.start();

    }
}
