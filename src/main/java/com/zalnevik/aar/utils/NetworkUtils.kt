/*
 * Answers a single connectivity question from the active network's capabilities, with no callback
 * registered.
 */
package com.zalnevik.aar.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    /**
     * True when the active network has internet and passed the system's connectivity check, the
     * same rule InternetMonitor uses.
     */
    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean {
        // Having no connectivity service, or no capabilities for the active network, counts as
        // offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
