// Stand-in for the ad network's rewarded loader (not served). There is no network: a load finds no
// fill, so the ad is never ready; showing it anyway answers, on the main thread, the listener's
// onAdFailed(REWARDED_AD) with the showing activity.
package rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draranor.adhelper.util.AdType;

import ads.RewardedAd;
import kotlinx.coroutines.CoroutineScope;
import peldero.ExtendedAdListener;

public class RewardedAdLoader implements RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExtendedAdListener listener;

    public RewardedAdLoader(CoroutineScope ioScope, CoroutineScope mainScope, long timeoutInMillis,
                            long expiryTimeInMillis, int templateType) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setAdListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context, boolean rewardEnabled) {
        Log.i("RewardedAdLoader", "no fill (rewards enabled: " + rewardEnabled + ")");
    }

    @Override
    public void show(Activity activity) {
        main.post(() -> {
            if (listener != null) listener.onAdFailed(activity, AdType.REWARDED_AD);
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
