/*
 * Keeps one FirebaseAnalytics instance for the whole process and forwards user properties and
 * events to it. init has to run first; until then each call writes a warning through Logger and
 * returns without reaching Firebase. trackLanguageEnd packs its arguments into a Bundle and goes
 * through logEvent, so it gets the same init check and debug line.
 */
package com.zalnevik.aar.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalnevik.aar.utils.debug.Logger

/**
 * The library's one way to Firebase Analytics. Calls made before init are dropped with a warning.
 */
object FirebaseAnalyticsManager {

    private const val TAG = "FirebaseAnalyticsManager"

    private var analytics: FirebaseAnalytics? = null

    fun init(context: Context) {
        // Only the first call stores an instance, and later calls with another context keep it;
        // getInstance is given the application context, not the caller's.
        if (analytics == null) analytics = FirebaseAnalytics.getInstance(context.applicationContext)
    }

    fun setUserProperty(name: String, value: String) {
        // dropped returns Unit, so this elvis both logs the drop and leaves the method.
        val fa = analytics ?: return dropped("setUserProperty $name")
        fa.setUserProperty(name, value)
    }

    fun logEvent(name: String, params: Bundle? = null) {
        val fa = analytics ?: return dropped("logEvent $name")
        Logger.d(TAG, "logEvent $name")
        fa.logEvent(name, params)
    }

    /** One "language_end" event when the language screen closes. */
    fun trackLanguageEnd(alias: String, code: String?, name: String?, selected: Boolean, nextScreen: String) {
        logEvent("language_end", Bundle().apply {
            putString("alias", alias)
            putString("language_code", code)
            putString("language_name", name)
            putString("selected", selected.toString())
            putString("next_screen", nextScreen)
        })
    }

    private fun dropped(call: String) {
        Logger.w(TAG, "Not initialized → dropped $call")
    }
}
