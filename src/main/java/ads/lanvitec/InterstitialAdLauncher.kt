/*
 * Starts the interstitial ad screen for a result, but only from an AppCompatActivity and only when
 * the cache reports products. It returns whether the screen was started.
 */
package ads.lanvitec

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import lanvitec.util.LanviTecCache
import org.draranor.cross_promo.activity.InterstitialAdActivity

class InterstitialAdLauncher {

    // Start the inbuilt interstitial Ad activity
    fun showInterstitial(activity: Activity): Boolean {
        // A plain Activity is refused before the cache is read.
        if (activity !is AppCompatActivity) return false
        if (!LanviTecCache.hasProducts(activity)) return false

        val intent = Intent(activity, InterstitialAdActivity::class.java)
        // Request code of the interstitial result
        activity.startActivityForResult(intent, 911)
        return true
    }

    companion object
}
