/*
 * Covers the fullscreen native ad screens: single, multiple, sequence and transparent single,
 * started from the demo's buttons or the bridge. Every show starts a separate activity, which
 * startNext() builds from the Intent the caller recorded. The tests then follow its countdown
 * text, close button visibility and finishing state while idle() advances the clock. tearDown
 * clears every alias used in FullscreenNativeAdManager, since loaded ads outlive the activity that
 * requested them.
 */
package com.zalnevik.aar.ads

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.logs
import com.zalnevik.aar.TestSupport.startNext
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 2, 3, 4 and 9: the fullscreen screens, from the demo's buttons and the bridge. */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {

    /**
     * Log tag under which the demo activity reports fullscreen loads, failures and dismissals.
     */
    private val tag = "MainTestActivity"

    @Before
    fun setUp() = TestSupport.reset()

    @After
    fun tearDown() {
        // Covers the three demo aliases and the one made through the bridge.
        listOf("fullscreen_single", "fullscreen_multiple", "fullscreen_sequence", "bridge_fs")
            .forEach { FullscreenNativeAdManager.clear(it) }
    }

    private fun demo() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun singleAdLoadsShowsCountsDownAndDismisses() {
        val main = demo()
        main.findViewById<View>(R.id.btn_load_fullscreen_single).performClick()
        idle()
        assertTrue(logs(tag).any { it.startsWith("✅ Ad loaded: ca-app-pub-3940256099942544/2247696110") })

        main.findViewById<View>(R.id.btn_show_fullscreen_single).performClick()
        // The show doesn't draw on the demo screen; it starts another activity, built here from
        // the intent the demo sent.
        val screen = startNext(main)
        val headline = screen.findViewById<TextView>(R.id.ad_headline)
        assertEquals("Ad 2247696110", headline.text.toString())
        val time = screen.findViewById<TextView>(R.id.txt_time_count)
        val close = screen.findViewById<View>(R.id.ad_close_button)
        // For this 5-second show the counter starts at 5 and the close button stays GONE. Four
        // seconds later the counter reads 1, and one more second makes the button VISIBLE.
        assertEquals("5", time.text.toString())
        assertEquals(View.GONE, close.visibility)

        // Back is ignored while the ad shows.
        (screen as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)

        idle(4)
        assertEquals("1", time.text.toString())
        idle(1)
        assertEquals(View.VISIBLE, close.visibility)

        // Closing finishes the screen and logs the dismissal with the unit id.
        close.performClick()
        assertTrue(screen.isFinishing)
        assertTrue(logs(tag).any { it.startsWith("🎬 Dismissed: ca-app-pub-3940256099942544/2247696110") })
    }

    @Test
    fun multipleAdsReportEachLoadAndFillTheContainers() {
        val main = demo()
        main.findViewById<View>(R.id.btn_load_fullscreen_multiple).performClick()
        idle()
        // Of the three configured units, two log a load and one logs a failure, each reported on
        // its own line.
        assertEquals(2, logs(tag).count { it.startsWith("✅ [Multiple] Ad loaded") })
        assertEquals(1, logs(tag).count { it.startsWith("❌ [Multiple] Failed: ca-app-pub-3940256099942544/1044960115x") })

        main.findViewById<View>(R.id.btn_show_fullscreen_multiple).performClick()
        val screen = startNext(main)
        // Only the first container is checked: it holds exactly one inflated ad, showing the first
        // unit.
        val first = screen.findViewById<FrameLayout>(R.id.adContainer)
        assertEquals(1, first.childCount)
        assertEquals("Ad 2247696110", first.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun sequenceShowsEachAdForItsDurationThenCloses() {
        val main = demo()
        main.findViewById<View>(R.id.btn_load_fullscreen_sequence).performClick()
        idle()
        main.findViewById<View>(R.id.btn_show_fullscreen_sequence).performClick()
        val screen = startNext(main)

        val counter = screen.findViewById<TextView>(R.id.adCounterText)
        fun headline() = screen.findViewById<TextView>(R.id.ad_headline).text.toString()
        // The counter reads position/total. The first ad holds for 3 seconds: it is unchanged at 2
        // s and gives way to 2/2 at 3 s. The second ad lasts 4 more seconds, so the screen is
        // still open at 6 s and finishes at 7 s.
        assertEquals("1/2", counter.text.toString())
        assertEquals("Ad 2247696110", headline())

        idle(2)
        assertEquals("Ad 2247696110", headline())
        idle(1)
        assertEquals("2/2", counter.text.toString())
        assertEquals("Ad 1044960115", headline())

        idle(3)
        assertFalse(screen.isFinishing)
        idle(1)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun sequenceWithNothingPreloadedClosesAtOnce() {
        val main = demo()
        AdsActivityBridge.createFullscreenInstance(main, "bridge_fs", AndroidNAConfig(listOf("bad")).toJson())
        // No preload ran and the only unit is "bad", so the sequence screen starts and finishes at
        // once rather than staying empty.
        AdsActivityBridge.showAdsInSequence(main, "bridge_fs", "fs_single_universal_04", intArrayOf(3))
        assertTrue(startNext(main).isFinishing)
    }

    @Test
    fun transparentSingleShowsAndCloses() {
        val main = demo()
        AdsActivityBridge.createFullscreenInstance(
            main, "bridge_fs", AndroidNAConfig(listOf("ca-app-pub-1/22")).toJson()
        )
        AdsActivityBridge.preloadAllFullscreenAds("bridge_fs", main)
        idle()
        // The time here is in milliseconds: 2000 makes the close button appear after idle(2).
        AdsActivityBridge.showSingleAdTransparent(main, "bridge_fs", "fs_single_universal_05", 2000)
        val screen = startNext(main)
        assertEquals("Ad 22", screen.findViewById<TextView>(R.id.ad_headline).text.toString())
        val close = screen.findViewById<View>(R.id.ad_close_button)
        assertEquals(View.GONE, close.visibility)
        idle(2)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(screen.isFinishing)
    }
}
