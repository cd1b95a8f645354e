// Stand-in for the ad network's full-screen native loader behind AdManager.getNativeAd (not
// served), which the app shows as its interstitial. There is no network: a load finds no fill and
// leaves the ad not ready; showing an ad that is not ready answers, on the main thread, the
// listener's onAdFailed(INTERSTITIAL_AD) with the showing activity.
package nativeads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draranor.adhelper.util.AdType;

import ads.NativeAd;
import kotlinx.coroutines.CoroutineScope;
import peldero.AdListener;

public class NativeAdLoader implements NativeAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adId;
    private AdListener listener;

    public NativeAdLoader(CoroutineScope ioScope, CoroutineScope mainScope, String adId, long timeoutInMillis,
                          long expiryTimeInMillis, int templateType) {
        this.adId = adId;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context) {
        Log.i("NativeAdLoader", "no fill for unit '" + adId + "'");
    }

    @Override
    public void show(Activity activity) {
        main.post(() -> {
            if (listener != null) listener.onAdFailed(activity, AdType.INTERSTITIAL_AD);
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
