// Stand-in for the ad network's loader behind AdManager.getInterstitialAd (not served), which the
// app loads into a native-ad container. There is no network: every load ends in "no fill",
// answered on the main thread through the listener's onAdFailed(NATIVE_AD).
package interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.draranor.adhelper.util.AdType;

import ads.InterstitialAd;
import kotlinx.coroutines.CoroutineScope;
import peldero.AdListener;

public class InterstitialAdLoader implements InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;

    public InterstitialAdLoader(CoroutineScope ioScope, CoroutineScope mainScope, long timeoutInMillis,
                                boolean cacheEnabled, long expiryTimeInMillis, int templateType) {
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context, ViewGroup container, String adUnitId, boolean cacheEnabled) {
        main.post(() -> {
            if (!destroyed && listener != null) listener.onAdFailed(context, AdType.NATIVE_AD);
        });
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        listener = null;
    }
}
