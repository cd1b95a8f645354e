/*
 * Picks an Intent for a push target: the installed app's launcher, its store page with a referrer
 * when not installed, or a plain view of a deep link.
 */
package app.push

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object IntentFactory {

    private fun buildMarketIntent(packageName: String, source: String, campaign: String): Intent {
        // The whole utm string is encoded as one value, so source "push" and campaign "c1" give
        // referrer=utm_source%3Dpush%26utm_campaign%3Dc1.
        val referrer = "referrer=" + Uri.encode("utm_source=$source&utm_campaign=$campaign")
        return try {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName&$referrer"))
        } catch (e: ActivityNotFoundException) {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName&$referrer"))
        }
    }

    fun createLaunchIntent(packageManager: PackageManager, referrer: String, campaign: String, packageTarget: String?, deepLinkUrl: String?): Intent? {
        
        return try {
            
            // A package target wins over deepLinkUrl; with neither, the result is null.
            packageTarget?.let { packageName ->
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                launchIntent ?: buildMarketIntent(packageName, referrer, campaign)
            } ?: deepLinkUrl?.let {
                Intent(Intent.ACTION_VIEW, Uri.parse(it))
            }
        } catch (e: Exception) {
            // Any failure falls back to the store page, or null without a package.
            packageTarget?.let { buildMarketIntent(it, referrer, campaign) }
        }
    }
}
