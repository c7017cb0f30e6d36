/*
 * Writes a single true flag to the private intro_state preferences; apply saves it in the
 * background, and no method here clears or reads it.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model

import android.content.Context

/** Remembers that the onboarding intro has been completed. */
object IntroState {

    private const val PREFS = "intro_state"
    private const val KEY_INTRO_DONE = "intro_done"

    fun setIntroDone(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_INTRO_DONE, true).apply()
    }
}
