/*
 * Exercises three overlay kinds, popup, collapse and collapse-with-reload, which draw in windows
 * of their own rather than in the activity's content. Ad windows are found in
 * WindowManagerGlobal's list of root views, keeping those that hold a NativeAdView, so an empty
 * list means every overlay window was removed. Tests drive the bridge and the demo buttons, and
 * idle() fires countdowns, auto-close timers and reloads. Loads, closes and paid impressions are
 * counted through callbacks or the debug log. tearDown clears both the demo and bridge aliases of
 * each kind, so no window or cached ad carries over to the next test.
 */
package com.zalnevik.aar.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.logs
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6, 7 and 8: the overlay windows, from the demo's buttons and the bridge. */
@RunWith(RobolectricTestRunner::class)
class OverlayAdsTest {

    /**
     * Log tag under which the demo activity reports overlay loads and shows.
     */
    private val tag = "MainTestActivity"
    /**
     * One alias shared by all three overlay kinds when they are created directly through the
     * bridge.
     */
    private val alias = "bridge_overlay"

    @Before
    fun setUp() = TestSupport.reset()

    @After
    fun tearDown() {
        // Popup and reload clear both the demo alias and the bridge alias; the collapse overlay
        // clears only the bridge alias.
        listOf("overlay_popup", alias).forEach { AdsActivityBridge.clearOverlayPopup(it) }
        listOf("overlay_reload", alias).forEach { AdsActivityBridge.clearOverlayCollapseReload(it) }
        AdsActivityBridge.clearOverlayCollapse(alias)
    }

    private fun demo() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Root views of the windows that hold an ad. */
    private fun adWindows(): List<View> = WindowManagerGlobal.getInstance().windowViews
        .filter { TestSupport.findAll(it, NativeAdView::class.java).isNotEmpty() }

    /**
     * single() fails the test when no ad window, or more than one, is open.
     */
    private fun adWindow(): View = adWindows().single()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The NativeAd behind the one ad view in this window. Tests compare it by identity to tell a
     * new ad from the same one shown again.
     */
    private fun View.ad() = TestSupport.findAll(this, NativeAdView::class.java).single().nativeAd

    /**
     * Overlay heights are checked against this. The 45% layouts use (heightPixels *
     * 0.45f).toInt(): an 800-pixel screen gives 360. The full-screen overlay uses the whole
     * height.
     */
    private fun screenHeight(activity: Activity) = activity.resources.displayMetrics.heightPixels

    /** Sets up [alias] for the collapse overlay with one unit and preloads it; returns the closed units. */
    private fun loadCollapse(main: Activity): List<String> {
        // onONACollapseClosed adds each closed ad's unit id here; the caller keeps the list and
        // checks it after a close.
        val closed = mutableListOf<String>()
        AdsActivityBridge.createOverlayCollapseInstance(main, alias, AndroidNAConfig(listOf("ca-app-pub-1/33")).toJson())
        AdsActivityBridge.setOverlayCollapseCallback(alias, main, object : OverlayCollapseNativeAdCallback {
            override fun onONACollapseClosed(ad: NativeAdInfo) {
                closed += ad.adUnitId
            }
        })
        AdsActivityBridge.preloadAllOverlayCollapseAds(alias, main)
        // Delivers the preload result before the caller shows anything.
        idle()
        return closed
    }

    @Test
    fun popupLoadsShowsCountsDownAndCloses() {
        val main = demo()
        click(main, R.id.btn_load_overlay_popup)
        idle()
        assertTrue(logs(tag).any { it.startsWith("✅ Popup loaded: ca-app-pub-3940256099942544/2247696110") })

        click(main, R.id.btn_show_overlay_popup)
        idle()
        val window = adWindow()
        assertEquals("Ad 2247696110", window.text(R.id.ad_headline))
        // The demo popup counts down from 10: after 9 seconds it reads 1, and the close button
        // appears only at 10.
        assertEquals("10", window.text(R.id.txt_time_count))
        assertFalse(window.shown(R.id.ad_close_button))
        idle(9)
        assertEquals("1", window.text(R.id.txt_time_count))
        assertTrue(logs(tag).any { it.startsWith("✅ Showing popup: ca-app-pub-3940256099942544/2247696110") })
        idle(1)
        assertTrue(window.shown(R.id.ad_close_button))

        // Closing through the demo button removes the popup window itself.
        click(main, R.id.btn_close_popup)
        assertTrue(adWindows().isEmpty())
    }

    @Test
    fun autoClosePopupHidesAfterTimeShowAndTheNextUnitFollows() {
        val main = demo()
        val closed = mutableListOf<String>()
        AdsActivityBridge.createOverlayPopupInstance(
            main, alias, AndroidNAConfig(listOf("ca-app-pub-1/11", "ca-app-pub-1/22")).toJson()
        )
        AdsActivityBridge.setOverlayPopupCallback(alias, main, object : OverlayPopupNativeAdCallback {
            override fun onONAPopupClosed(ad: NativeAdInfo) {
                closed += ad.adUnitId
            }
        })
        AdsActivityBridge.preloadAllOverlayPopupAds(alias, main)
        idle()
        // With 2 and 3 here, the first ad closes itself at 2 s and the second unit is on screen by
        // 3 s.
        AdsActivityBridge.showAutoOverlayAtCoordinate(alias, main, "mrec_single_manual_10", 2, 3, 0.5f, 0.5f, 300f, 250f)
        idle()
        assertEquals("Ad 11", adWindow().text(R.id.ad_headline))
        assertEquals("2", adWindow().text(R.id.txt_time_count))

        idle(2)
        assertTrue(adWindows().isEmpty())
        // The close reaches onONAPopupClosed with the first unit before the next unit shows.
        assertEquals(listOf("ca-app-pub-1/11"), closed)

        idle(1)
        assertEquals("Ad 22", adWindow().text(R.id.ad_headline))
    }

    @Test
    fun reloadOverlayShowsAt45PercentHidesLoadsTheNextAndStops() {
        val main = demo()
        click(main, R.id.btn_load_overlay_reload)
        idle()
        // Counts load log lines for the demo's unit. The count rises through the test: 1 after the
        // preload, 2 after the first show, 3 five seconds after the hide.
        val loaded = { logs(tag).count { it.startsWith("✅ Reload overlay loaded: ca-app-pub-3940256099942544/2247696110") } }
        assertEquals(1, loaded())

        click(main, R.id.btn_show_overlay_reload)
        idle()
        assertTrue(logs(tag).any { it.startsWith("✅ Showing reload overlay: ca-app-pub-3940256099942544/2247696110") })
        val window = adWindow()
        val params = window.layoutParams as WindowManager.LayoutParams
        // The window is 45% of the screen height and placed at the bottom.
        assertEquals((screenHeight(main) * 0.45f).toInt(), params.height)
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals("Ad 2247696110", window.text(R.id.ad_headline))
        // The countdown starts at 1 with the close button hidden, and the button appears once that
        // second passes.
        assertEquals("1", window.text(R.id.txt_time_count))
        assertFalse(window.shown(R.id.ad_close_button))
        idle(1)
        assertTrue(window.shown(R.id.ad_close_button))
        val first = window.ad()
        // Showing a cached ad loads its unit again.
        assertEquals(2, loaded())

        // Hiding removes the window. The replacement load lands within five seconds, raising the
        // count to 3.
        click(main, R.id.btn_hide_reload)
        assertTrue(adWindows().isEmpty())
        idle(5)
        assertEquals(3, loaded())

        click(main, R.id.btn_show_overlay_reload)
        idle()
        val second = adWindow().ad()
        // The second show uses the ad loaded after the hide, not the first one.
        assertNotSame(first, second)
        // The ad preloaded after the hide reports its click as one loaded on demand does: the overlay goes.
        adWindow().findViewById<View>(R.id.ad_call_to_action).performClick()
        idle()
        // The window stays attached but its root turns GONE, so adWindow() still finds it until
        // stop.
        assertEquals(View.GONE, adWindow().visibility)
        // Stop removes the window as well as the ad it showed.
        click(main, R.id.btn_stop_reload)
        assertTrue(adWindows().isEmpty())

        // Stop destroyed the shown ad; the next show takes the one loaded in its place.
        click(main, R.id.btn_show_overlay_reload)
        idle()
        assertNotSame(second, adWindow().ad())
    }

    @Test
    fun reloadOverlayShowsAnAdLoadedOnDemandAtOnceOrOnTheNextShowIfPaused() {
        // The controller is kept so the test can pause and resume the activity around a load.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        var paid = 0
        AdsActivityBridge.createOverlayCollapseReloadInstance(main, alias, AndroidNAConfig(listOf("ca-app-pub-1/55")).toJson())
        AdsActivityBridge.setOverlayCollapseReloadCallback(alias, main, object : OverlayCollapseReloadNativeAdCallback {
            override fun onONACollapseReloadPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                paid++
            }
        })
        // No preload comes first, so the ad is loaded on demand and shown as soon as it arrives,
        // counting one paid impression.
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 1)
        idle()
        assertEquals("Ad 55", adWindow().text(R.id.ad_headline))
        assertEquals(1, paid)

        // A load that lands while the screen is paused waits, live, for the next show.
        AdsActivityBridge.stopOverlayCollapseReload(alias)
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 1)
        // Pausing before idle() makes the load land while paused. After resume no window opens,
        // yet the next show displays that ad and counts a second paid impression.
        controller.pause()
        idle()
        controller.resume()
        assertTrue(adWindows().isEmpty())
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 1)
        idle()
        assertEquals("Ad 55", adWindow().text(R.id.ad_headline))
        assertEquals(2, paid)
    }

    @Test
    fun debugReloadOverlayShowsAgainAfterHide() {
        val main = demo()
        // Set after demo(), because creating the demo screen sets an environment of its own.
        AdsActivityBridge.environment = Environment.DEBUG
        AdsActivityBridge.createOverlayCollapseReloadInstance(main, alias, AndroidNAConfig(listOf("ca-app-pub-1/55")).toJson())
        // Two closes before a reload: the hide below loads nothing new.
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 2)
        idle()
        assertEquals(1, adWindows().size)
        // Hiding removes the window. Showing again in DEBUG opens one again, even though no new ad
        // was loaded.
        AdsActivityBridge.hideOverlayCollapseReload(alias)
        idle()
        assertTrue(adWindows().isEmpty())
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 2)
        idle()
        assertEquals(1, adWindows().size)
    }

    @Test
    fun reloadOverlayLoadsTheNextAdOnlyAfterTheSetNumberOfCloses() {
        val main = demo()
        var loads = 0
        AdsActivityBridge.createOverlayCollapseReloadInstance(
            main, alias, AndroidNAConfig(listOf("ca-app-pub-1/44")).toJson()
        )
        AdsActivityBridge.setOverlayCollapseReloadCallback(alias, main, object : OverlayCollapseReloadNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {
                loads++
            }
        })
        AdsActivityBridge.preloadAllOverlayCollapseReloadAds(alias, main)
        idle()
        // The preload counts one load before anything is shown.
        assertEquals(1, loads)

        // A long reload time keeps the background timer out of the way.
        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 2)
        idle()
        // Loads caused by the show itself are folded into afterShow, so only the hides are
        // measured below.
        val afterShow = loads
        AdsActivityBridge.hideOverlayCollapseReload(alias)
        idle()
        // This is the first close of the two set, so no load follows it.
        assertEquals(afterShow, loads)

        AdsActivityBridge.showOverlayCollapseReload45(alias, main, "mrec_single_02_45_bottom", 1, 1000, true, 2)
        idle()
        assertEquals(1, adWindows().size)
        AdsActivityBridge.hideOverlayCollapseReload(alias)
        idle()
        // The second hide reaches the set number of closes and triggers exactly one new load.
        assertEquals(afterShow + 1, loads)
    }

    @Test
    fun collapseOverlayShowsFullScreenClosesShowsWithoutPauseAndClears() {
        val main = demo()
        val closed = loadCollapse(main)
        // The full-screen variant makes the window as tall as the screen and counts down 2 seconds
        // before the close button shows.
        AdsActivityBridge.showFullScreenOverlay(alias, main, "mrec_single_02_45_bottom", 2, "portrait")
        idle()
        val window = adWindow()
        assertEquals(screenHeight(main), (window.layoutParams as WindowManager.LayoutParams).height)
        assertEquals("Ad 33", window.text(R.id.ad_headline))
        assertEquals("2", window.text(R.id.txt_time_count))
        idle(2)
        assertTrue(window.shown(R.id.ad_close_button))
        // Closing through the bridge removes the window at once and reports the unit to the
        // callback exactly once.
        AdsActivityBridge.closeCollapseOverlay(alias, main)
        assertTrue(adWindows().isEmpty())
        assertEquals(listOf("ca-app-pub-1/33"), closed)

        // A second preload supplies the ad for the next show.
        AdsActivityBridge.preloadAllOverlayCollapseAds(alias, main)
        idle()
        AdsActivityBridge.showSingleAdWithPauseOption(main, alias, "mrec_single_02_45_bottom", 2, false, "portrait")
        idle()
        // With the pause option off, no activity is started; the overlay window opens directly
        // over the demo screen.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("Ad 33", adWindow().text(R.id.ad_headline))

        // Clear takes the overlay down and forgets the alias: a later preload has no config.
        AdsActivityBridge.clearOverlayCollapse(alias)
        assertTrue(adWindows().isEmpty())
        AdsActivityBridge.preloadAllOverlayCollapseAds(alias, main)
        idle()
        assertFalse(AdsActivityBridge.isOverlayCollapseReady(alias))
    }

    @Test
    fun collapseOverlayAdIsDroppedWhenItsScreenIsDestroyed() {
        // The controller is kept so the test can take the activity through its destruction.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        loadCollapse(controller.get())
        AdsActivityBridge.showOverlayCollapse45(alias, controller.get(), "mrec_single_02_45_bottom", 1, 0, "portrait")
        idle()
        assertEquals(1, adWindows().size)
        // Taking the activity through pause, stop and destroy removes its overlay window without
        // any close call.
        controller.pause().stop().destroy()
        assertTrue(adWindows().isEmpty())
        // The destroyed ad is not offered again.
        assertFalse(AdsActivityBridge.isOverlayCollapseReady(alias))
    }

    @Test
    fun collapseOverlay45ClosesItselfAfterTheAutoCloseTime() {
        val main = demo()
        val closed = loadCollapse(main)
        // With an auto-close of 3 seconds the overlay is still open at 2 s with nothing reported.
        // At 3 s it is gone and its unit is reported closed.
        AdsActivityBridge.showOverlayCollapse45(alias, main, "mrec_single_02_45_bottom", 1, 3, "portrait")
        idle()
        val params = adWindow().layoutParams as WindowManager.LayoutParams
        assertEquals((screenHeight(main) * 0.45f).toInt(), params.height)
        idle(2)
        assertEquals(1, adWindows().size)
        assertTrue(closed.isEmpty())
        idle(1)
        assertTrue(adWindows().isEmpty())
        assertEquals(listOf("ca-app-pub-1/33"), closed)
    }
}
