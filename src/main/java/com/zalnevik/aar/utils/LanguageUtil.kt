/*
 * Switches the process default locale to a language tag and builds a context configured with it;
 * the given context's configuration is copied, not changed.
 */
package com.zalnevik.aar.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageUtil {

    /**
     * Makes the language the process default and returns a context whose resources resolve in it.
     */
    fun applyLanguage(context: Context, lang: String): Context {
        val locale = Locale.forLanguageTag(lang)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
