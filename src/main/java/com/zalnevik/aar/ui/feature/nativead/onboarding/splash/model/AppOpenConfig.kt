/*
 * Turns a JSON config string into an AppOpenConfig. Null or empty text, a null parse result and a
 * parse exception all fall back to an all-defaults instance, so callers always receive a non-null
 * config.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.zalnevik.aar.utils.debug.Logger
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Root AAR config.
 */
data class AppOpenConfig(

    @SerializedName("requireNetwork")
    val requireNetwork: Boolean = true,

    // Optional blocks
    @SerializedName("splashConfigs")
    val splashConfigs: SplashConfigs? = null,

    @SerializedName("languageConfigs")
    val languageConfigs: LanguageConfigs? = null,

    @SerializedName("introConfigs")
    val introConfigs: IntroConfigs? = null
) {

    companion object {

        private val gson: Gson by lazy { Gson() }

        fun fromJson(json: String?): AppOpenConfig {

            if (json.isNullOrEmpty()) {
                Logger.w("AarConfigRoot", "RC json empty → fallback default")
                return AppOpenConfig()
            }

            return try {

                // Gson can return null, for example for the JSON literal null, so the elvis keeps
                // the result non-null.
                gson.fromJson(json, AppOpenConfig::class.java) ?: AppOpenConfig()

            } catch (e: Exception) {

                // Any exception, including malformed JSON, is logged and replaced by defaults
                // rather than passed to the caller.
                Logger.e("AarConfigRoot", "Parse json failed", e)
                AppOpenConfig()
            }
        }
    }
}
