// Stand-in for the ad network's rewarded ad format that AdManager.getRewardedAd hands out (not
// served): loaded ahead, shown over an activity, reporting through the app's ExtendedAdListener.
package ads;

import android.app.Activity;
import android.content.Context;

import peldero.ExtendedAdListener;

public interface RewardedAd {
    boolean isReady();

    void setAdListener(ExtendedAdListener listener);

    void load(Context context, boolean rewardEnabled);

    void show(Activity activity);

    void onPause();

    void onResume();
}
