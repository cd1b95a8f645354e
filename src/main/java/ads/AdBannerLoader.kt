package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.draranor.audio_video_manager.newAdController.AdLoader

/**
 * The banner slot of the screens of older versions: loads a banner into the holder through the
 * app's AdLoader (network ad, else the cross-promo banner).
 */
class AdBannerLoader(private val activity: Activity) {
    fun load(holder: View?) {
        val container = holder as? ViewGroup ?: return
        AdLoader(activity, container, activity as? LifecycleOwner).loadBanner()
    }

    fun loadInto(holder: View?) = load(holder)
}
