/*
 * Shows a no-internet dialog over the resumed activity and dismisses it when a validated network
 * comes back. The single instance from get listens both to activity lifecycle events and to
 * network callbacks. It also reads the active network once when it is built. Network events set
 * the shared hasInternet flag and post dialog work to the main looper. Lifecycle events keep a
 * weak reference to the resumed activity, which is where the dialog is shown.
 */
package com.zalnevik.aar.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.zalnevik.aar.utils.debug.Logger
import java.lang.ref.WeakReference

internal class InternetMonitor private constructor(
    private val app: Application
) : Application.ActivityLifecycleCallbacks {

    private val connectivityManager =
        app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val mainHandler = Handler(Looper.getMainLooper())

    private var dialog: AlertDialog? = null
    /**
     * Weak, so this long-lived monitor does not keep a paused or finished activity alive. Cleared
     * on pause and set again on the next resume.
     */
    private var currentActivityRef: WeakReference<Activity?>? = null

    /**
     * Null until checkInitialNetworkState runs, then true or false. onInternetLost and
     * onInternetBack act only when the value changes, so repeated events show or hide the dialog
     * just once.
     */
    private var hasInternet: Boolean? = null

    /** The validated networks reported available and not yet lost. */
    private val availableNetworks = mutableSetOf<Network>()

    init {
        app.registerActivityLifecycleCallbacks(this)
        registerNetworkCallback()
        checkInitialNetworkState()
    }

    // ---------------- NETWORK CALLBACK ----------------
    private fun registerNetworkCallback() {
        // Only validated networks match, so a Wi-Fi network that is joined but has not passed
        // validation does not trigger onAvailable.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()

        connectivityManager.registerNetworkCallback(
            request,
            object : ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {
                    availableNetworks.add(network)
                    onInternetBack()
                }

                // Losing one network while another validated one is still available (Wi-Fi
                // handing over to mobile data) is no loss of internet.
                override fun onLost(network: Network) {
                    availableNetworks.remove(network)
                    if (availableNetworks.isEmpty()) onInternetLost()
                }
            }
        )
    }

    // ---------------- INITIAL STATE ----------------
    private fun checkInitialNetworkState() {
        val network = connectivityManager.activeNetwork
        val caps = connectivityManager.getNetworkCapabilities(network)

        hasInternet = caps?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED
        ) == true

        if (hasInternet == false) {
            // If no activity has been resumed yet, nothing is shown here; onActivityResumed shows
            // the dialog later, once an activity resumes.
            mainHandler.post {
                currentActivityRef?.get()?.let {
                    showNoInternetDialog(it, "initial")
                }
            }
        }
    }

    // ---------------- INTERNET EVENTS ----------------
    private fun onInternetLost() {
        val prev = hasInternet
        val act = currentActivityRef?.get()

        Logger.w("InternetMonitor", "onInternetLost() | prev=$prev | activity=$act")

        // A second loss while hasInternet is already false returns here, so no second dialog is
        // posted.
        if (hasInternet == false) return

        hasInternet = false

        // Network callbacks arrive off the main thread, so the dialog is handled through the main
        // handler. The activity is read again inside the post because it may have paused in the
        // meantime.
        mainHandler.post {
            currentActivityRef?.get()?.let {
                showNoInternetDialog(it, "onInternetLost")
            }
        }
    }

    private fun onInternetBack() {
        Logger.d("InternetMonitor", "onInternetBack() | prev=$hasInternet")

        if (hasInternet == true) return
        hasInternet = true

        mainHandler.post {
            hideDialog()
        }
    }

    // ---------------- DIALOG ----------------
    private fun showNoInternetDialog(activity: Activity, from: String) {
        // Only one dialog is shown at a time. The Open Settings button dismisses it, which makes
        // isShowing false, so the next resume while offline builds a new dialog.
        if (dialog?.isShowing == true) return
        if (activity.isFinishing || activity.isDestroyed) return

        // Not cancelable: back or an outside touch cannot close it. Only the button, hideDialog or
        // onActivityDestroyed removes it.
        dialog = AlertDialog.Builder(activity)
            .setTitle("No Internet Connection")
            .setMessage("Please check your network connection.")
            .setCancelable(false)
            .setPositiveButton("Open Settings") { _, _ ->
                Logger.d("InternetMonitor", "Open Settings clicked")
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                startSettingsActivity(activity, intent)
            }
            .create()
        // Lets onActivityDestroyed find the dialog that this activity holds.
        dialog?.setOwnerActivity(activity)

        dialog?.setOnShowListener { }

        dialog?.setOnDismissListener { }

        dialog?.show()
    }

    private fun hideDialog() {
        dialog?.dismiss()
        dialog = null
    }

    // ---------------- ACTIVITY LIFECYCLE ----------------
    fun start(activity: Activity) {
        // Gives the monitor a host when the activity resumed before lifecycle callbacks were
        // registered, so no onActivityResumed arrived for it.
        currentActivityRef = WeakReference(activity)
        if (hasInternet == false) {
            mainHandler.post {
                showNoInternetDialog(activity, "start()")
            }
        }
    }

    /**
     * Lifecycle callbacks run on the main thread, so the dialog is shown directly instead of being
     * posted.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        if (hasInternet == false) {
            showNoInternetDialog(activity, "onActivityResumed")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivityRef?.get() == activity) {
            currentActivityRef = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * A dialog still showing on a destroyed activity would leak its window and block the next
     * one, so it is dismissed; the recreated activity shows a new one when it resumes.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (dialog?.ownerActivity === activity) hideDialog()
    }

    private fun startSettingsActivity(activity: Activity, intent: Intent?) {
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }

    companion object {
        @Volatile
        private var instance: InternetMonitor? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists. The
         * second check inside the lock stops two threads from each building one. The Application
         * from the first call is kept.
         */
        fun get(app: Application): InternetMonitor {
            return instance ?: synchronized(this) {
                instance ?: InternetMonitor(app).also {
                    instance = it
                }
            }
        }
    }
}
