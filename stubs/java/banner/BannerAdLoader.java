// Stand-in for the ad network's banner loader (not served). There is no network: every load ends
// in "no fill", answered on the main thread through the listener's onAdFailed(BANNER_AD).
package banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.draranor.adhelper.BannerAd;
import com.draranor.adhelper.util.AdType;

import kotlinx.coroutines.CoroutineScope;
import peldero.AdListener;

public class BannerAdLoader implements BannerAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BannerAd.AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public BannerAdLoader(CoroutineScope ioScope, CoroutineScope mainScope, BannerAd.AdSize adSize, long timeoutInMillis) {
        this.adSize = adSize;
    }

    @Override
    public void load(Context context, ViewGroup container, String adPlacementId) {
        main.post(() -> {
            if (!destroyed && listener != null) listener.onAdFailed(context, AdType.BANNER_AD);
        });
    }

    @Override
    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        listener = null;
    }

    /** 50 dp, or 90 dp for the LARGE size, in pixels of this context. */
    @Override
    public int getAdHeight(Context context) {
        int dp = adSize == BannerAd.AdSize.LARGE ? 90 : 50;
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
