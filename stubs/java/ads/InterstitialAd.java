// Stand-in for the ad network's container ad format that AdManager.getInterstitialAd hands out
// (not served): loaded into a container, reporting through the app's AdListener.
package ads;

import android.content.Context;
import android.view.ViewGroup;

import peldero.AdListener;

public interface InterstitialAd {
    void setListener(AdListener listener);

    void load(Context context, ViewGroup container, String adUnitId, boolean cacheEnabled);

    void onDestroy();
}
