/*
 * Reports whether the device has an active network of a kind it counts as usable, using the
 * ConnectivityManager system service. isConnected only forwards to isNetworkAvailable, so Java
 * callers get a static method.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkChecker {

    /** The same check, under the name the ad managers and older screens call (also from Java). */
    @JvmStatic
    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Above Android P, the active network's capabilities decide. Cellular, Wi-Fi or Ethernet
        // count, and any other transport or no active network gives false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            // Older releases use the active NetworkInfo, where only Wi-Fi and mobile types count.
            // No active network or any exception gives false.
            try {
                return connectivityManager.activeNetworkInfo?.let {
                    it.type == ConnectivityManager.TYPE_WIFI ||
                    it.type == ConnectivityManager.TYPE_MOBILE
                } ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
    }
}
