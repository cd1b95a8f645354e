// Stand-in for the ad network's full-screen native ad format that AdManager.getNativeAd hands out
// (not served): loaded ahead, shown over an activity, reporting through the app's AdListener.
package ads;

import android.app.Activity;
import android.content.Context;

import peldero.AdListener;

public interface NativeAd {
    void setAdListener(AdListener listener);

    void load(Context context);

    void show(Activity activity);

    void onPause();

    void onResume();
}
