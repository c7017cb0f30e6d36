/*
 * Puts LogFragment into debug_container of its layout and does nothing else.
 */
package com.zalnevik.aar.utils.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalnevik.aar.R

/**
 * Debug panel opened by AdsActivityBridge.openDebugPanel: hosts LogFragment.
 */
class DebugOverlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_overlay)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // replace, rather than add, leaves at most one fragment in the container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.debug_container, LogFragment())
                .commit()
        }
    }
}
