/*
 * Helpers for cross-promotion. Each logging method turns a LanviTecType name into a prefix and
 * sends a Bundle under the single event name "cross_promo_event", with separate keys for
 * displayed, install and open events. Other methods launch an installed app or its Play Store
 * listing with a referrer, check whether a package is installed, read asset text, convert dp to
 * pixels and toggle keep-screen-on. The only shared state touched is LanviTecCache, which is
 * cleared after each Play Store attempt.
 */
package lanvitec.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import com.draranor.noice_reducer.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.draranor.cross_promo.helpers.LanviTecType
import app.analytics.AnalyticsTracker
import model.CrossPromoProduct

object LanviTecHelper {
    private fun openAsset(context: Context, path: String): InputStream {
        return context.assets.open(path)
    }

    private fun getResourceEntryName2(context: Context, id: Int): String {
        return context.resources.getResourceEntryName(id)
    }

    private fun getAdTypePrefix(adType: String): String {
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // string, so every log method fails on an unknown adType. The when has no else, so it
        // needs a branch for each constant.
        return when (LanviTecType.valueOf(adType)) {
            LanviTecType.CROSS_REWARDED_AD -> "rewarded_"
            LanviTecType.CROSS_INTERSTITIAL_AD -> "interstitial_"
            LanviTecType.CROSS_NATIVE_AD -> "native_"
            LanviTecType.CROSS_BANNER_AD -> "banner_"
        }
    }

    fun dpToPx(dp: Int): Int {
        // Uses system display metrics, not the app context's. With density 1.5, dp 3 gives 4.5,
        // which toInt truncates to 4.
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    @Suppress("DEPRECATION")
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // Flags 0 requests only basic info. NameNotFoundException means the package is absent
            // or not visible to this app.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun readAssetText(context: Context, filePath: String): String? {
        return try {
            val inputStream = openAsset(context, filePath)
            val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
            val stringBuilder = java.lang.StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            val data = stringBuilder.toString()
            reader.close()
            data
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun logDisplayedEvent(context: Context, analyticsTracker: AnalyticsTracker?, adType: String, promoViewId: Int, productName: String) {
        // A null tracker skips logging entirely, while the install and open variants require a
        // non-null tracker.
        analyticsTracker?.let { analytics ->
            val eventBundle1 = Bundle().apply {
                putString("displayed", adType)
                // For adType "CROSS_BANNER_AD" and a view whose entry name is "promo_card", this
                // stores "banner_promo_card". An id with no resource throws
                // Resources.NotFoundException.
                putString("layout_displayed", getAdTypePrefix(adType) + getResourceEntryName2(context, promoViewId))
                putString("product_displayed", getAdTypePrefix(adType) + productName)
            }
            analytics.logEvent(context, "cross_promo_event", eventBundle1)
        }
    }

    fun logInstallEvent(context: Context, analyticsTracker: AnalyticsTracker, adType : String, promoViewId: Int, product: CrossPromoProduct, clickArea: String) {
        val eventBundle2 = Bundle().apply {
            putString("engagement", adType)
            putString("layout_engagement", getAdTypePrefix(adType) + getResourceEntryName2(context, promoViewId))
            // Differs from logOpenEvent only in using the key "install" instead of "open".
            putString("install", getAdTypePrefix(adType) + product.packageName)
            putString("click_area", getAdTypePrefix(adType) + clickArea)
        }
        analyticsTracker.logEvent(context, "cross_promo_event", eventBundle2)
    }

    fun logOpenEvent(context: Context, analyticsTracker: AnalyticsTracker, adType : String, promoViewId: Int, product: CrossPromoProduct, clickArea: String) {
        val eventBundle = Bundle().apply {
            putString("engagement", adType)
            putString("layout_engagement", getAdTypePrefix(adType) + getResourceEntryName2(context, promoViewId))
            putString("open", getAdTypePrefix(adType) + product.packageName)
            putString("click_area", getAdTypePrefix(adType) + clickArea)
        }
        analyticsTracker.logEvent(context, "cross_promo_event", eventBundle)
    }

    fun openApp(context: Context, targetPackageName: String) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(targetPackageName)
        // Null when the package is not installed or has no launcher activity.
        if (launchIntent != null) {
            context.startActivity(launchIntent)
        } else {
            Toast.makeText(context, context.getString(R.string.cannot_open_app), Toast.LENGTH_SHORT).show()
        }
    }
    fun openPlayStore(context: Context, targetPackageName: String, lanviTecType: LanviTecType) {
        val packageName = context.applicationContext.packageName
        // The referrer is URL-encoded so its & and = stay inside one query value. Package "com.a"
        // with CROSS_NATIVE_AD gives referrer=utm_source%3Dcom.a%26utm_campaign%3DCROSS_NATIVE_AD.
        val uri =
            Uri.parse("https://play.google.com/store/apps/details?id=${targetPackageName}&referrer=" + Uri.encode("utm_source=$packageName&utm_campaign=${lanviTecType.name}"))
        val marketIntent = Intent(Intent.ACTION_VIEW, uri)

        with(marketIntent) {
            // NO_HISTORY drops the store screen from history once it is left. NEW_DOCUMENT with
            // MULTIPLE_TASK starts it in a new task on each call.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }

        try {
            context.startActivity(marketIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.cannot_open_app), Toast.LENGTH_SHORT).show()
        } catch (ex: SecurityException) {
            Toast.makeText(context, context.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
        }
        // Runs after success and after either caught failure, since neither catch rethrows.
        LanviTecCache.clearCache()
    }

    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
        // The flag keeps the display on only while this activity's window is visible.
        if (keepOn) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
