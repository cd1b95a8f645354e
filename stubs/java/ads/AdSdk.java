// Stand-in for the ad network SDK's entry point (not served). There is no network behind it:
// init only records that the SDK was started, and no ad ever fills.
package ads;

import android.content.Context;
import android.util.Log;

public interface AdSdk {
    void onStateChanged(Context context, boolean adPlaying);

    default void init(Context context, boolean isTestEnvironment) {
        Log.i("AdSdk", "ad SDK stand-in started (test environment: " + isTestEnvironment + "), no network");
    }
}
