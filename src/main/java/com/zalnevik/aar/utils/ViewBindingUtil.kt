/*
 * Helpers for binding the splash screen view, and for turning an optional layout name into a
 * layout resource id with a fallback.
 */
package com.zalnevik.aar.utils

import android.content.Context
import android.view.View
import com.zalnevik.aar.databinding.ActivitySplashBinding

internal object ViewBindingUtil{

    fun bind(view: View): ActivitySplashBinding = try {
        ActivitySplashBinding.bind(view)
    } catch (_: Exception) {
        ActivitySplashBinding.bind(view)
    }

    fun Context.resolveLayout(layoutName: String?, fallback: Int): Int {
        return if (!layoutName.isNullOrBlank()) {
            val id = resources.getIdentifier(
                layoutName,
                "layout",
                packageName
            )
            // getIdentifier returns 0 for a name that is not found, so the fallback is used.
            if (id != 0) id else fallback
        } else {
            fallback
        }
    }

}
