/*
 * Keeps the chosen language's code and display name in the private language_storage preferences.
 * save writes both in one apply, and each getter returns null until a save has run.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.content.Context

/** The language picked in the onboarding flow: its code and display name. */
object LanguageStorage {

    private const val PREFS = "language_storage"
    private const val KEY_CODE = "language_code"
    private const val KEY_NAME = "language_name"

    fun save(context: Context, code: String, name: String) {
        prefs(context).edit()
            .putString(KEY_CODE, code)
            .putString(KEY_NAME, name)
            .apply()
    }

    /**
     * Null before any save; SplashActivity then falls back to the device locale.
     */
    fun getCode(context: Context): String? = prefs(context).getString(KEY_CODE, null)

    fun getName(context: Context): String? = prefs(context).getString(KEY_NAME, null)

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
