/*
 * Drives the collapsible banner two ways: through the demo activity's buttons, and directly
 * through AdsActivityBridge with callbacks. Results are read from the debug log, from the single
 * NativeAdView found in the activity's content, and from the failure codes a callback collects.
 * idle() advances the clock so load results arrive and timed reloads and collapses fire. tearDown
 * clears both aliases, because banner instances are held by the bridge across tests.
 */
package com.zalnevik.aar.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.logs
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 5: the collapsible banner, from the demo's buttons and the bridge. */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {

    /**
     * Log tag under which the demo activity writes its banner load and show results.
     */
    private val tag = "MainTestActivity"
    /**
     * Alias for instances made directly through the bridge; tearDown clears it along with
     * banner_collapsed.
     */
    private val alias = "bridge_banner"

    @Before
    fun setUp() = TestSupport.reset()

    @After
    fun tearDown() {
        // Clears per alias, so neither the demo's banner nor the bridge-made one reaches the next
        // test.
        listOf("banner_collapsed", alias).forEach { AdsActivityBridge.clearBanner(it) }
    }

    private fun demo() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The banner's NativeAdView, or null when no banner is in the activity's content. */
    private fun banner(activity: Activity): NativeAdView? =
        TestSupport.findAll(activity.findViewById<ViewGroup>(android.R.id.content), NativeAdView::class.java)
            .singleOrNull()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun bannerLoadsShowsReloadsExpandsCollapsesAndHides() {
        val main = demo()
        click(main, R.id.btn_load_banner)
        // With no delay, idle() only delivers the load result already posted to the main looper.
        idle()
        assertTrue(logs(tag).any { it.startsWith("✅ Banner loaded: ca-app-pub-3940256099942544/2247696110") })

        click(main, R.id.btn_show_banner)
        assertTrue(logs(tag).any { it.startsWith("✅ Showing banner: ca-app-pub-3940256099942544/2247696110") })
        val first = banner(main)!!
        assertEquals("Ad 2247696110", first.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertNull(first.findViewById<View>(R.id.btn_collapsed))
        // The ad view sits in a FrameLayout placed straight into android.R.id.content and pinned
        // to the bottom.
        val box = first.parent as FrameLayout
        assertSame(main.findViewById<ViewGroup>(android.R.id.content), box.parent)
        assertEquals(Gravity.BOTTOM, (box.layoutParams as FrameLayout.LayoutParams).gravity)

        // Five seconds later the banner holds a different NativeAd, so the demo's show reloads on
        // that interval.
        idle(5)
        val second = banner(main)!!
        assertNotSame(first.nativeAd, second.nativeAd)

        // Expanding swaps in a layout that has btn_collapsed; five seconds later it is gone again
        // as the banner returns to its collapsed layout.
        click(main, R.id.btn_expand_banner)
        assertNotNull(banner(main)!!.findViewById<View>(R.id.btn_collapsed))
        idle(5)
        assertNull(banner(main)!!.findViewById<View>(R.id.btn_collapsed))

        // Hiding removes the ad view from the content entirely, not just its visibility.
        click(main, R.id.btn_hide_banner)
        assertNull(banner(main))
    }

    @Test
    fun showWithNothingPreloadedFailsAndShowsNothing() {
        val main = demo()
        val failures = mutableListOf<Int>()
        // The unit "bad" fails to load, so preloading gives exactly one onFailed, with code 1.
        AdsActivityBridge.createBannerInstance(main, alias, AndroidNAConfig(listOf("bad")).toJson())
        AdsActivityBridge.setBannerCallback(alias, main, object : BannerNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {}
            override fun onAdShowSuccess(naId: String) {}
            override fun onFailed(naId: String, errorCode: Int, message: String) {
                failures += errorCode
            }
        })
        AdsActivityBridge.preloadAllBannerAds(alias, main)
        idle()
        assertEquals(listOf(1), failures)

        // Showing with nothing ready reports -1 and places no view, which leaves failures as [1,
        // -1].
        AdsActivityBridge.showBannerCollapsed(main, alias, "bn_single_01", 5)
        assertEquals(listOf(1, -1), failures)
        assertNull(banner(main))
    }

    @Test
    fun zeroTimesKeepTheAdAndTheExpandedLayoutUntilCollapsePressed() {
        val main = demo()
        AdsActivityBridge.createBannerInstance(main, alias, AndroidNAConfig(listOf("ca-app-pub-1/11")).toJson())
        AdsActivityBridge.preloadAllBannerAds(alias, main)
        idle()
        // A time of 0 turns off both timed actions. After 60 seconds the same NativeAd is still
        // shown, and the expanded layout stays until btn_collapsed is clicked, keeping the ad.
        AdsActivityBridge.showBannerCollapsed(main, alias, "bn_single_01", 0)
        val ad = banner(main)!!.nativeAd
        idle(60)
        assertSame(ad, banner(main)!!.nativeAd)

        AdsActivityBridge.expandBannerCollapsed(alias)
        idle(60)
        val collapse = banner(main)!!.findViewById<View>(R.id.btn_collapsed)
        collapse.performClick()
        assertNull(banner(main)!!.findViewById<View>(R.id.btn_collapsed))
        assertSame(ad, banner(main)!!.nativeAd)
    }
}
