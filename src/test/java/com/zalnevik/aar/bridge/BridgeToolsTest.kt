/*
 * Checks the bridge's tool calls: ad inspector logging, environment names, a config pushed from
 * Unity to all five managers, the no-internet dialog, and layout lookup by name with orientation
 * variants. Each test resets shared state first, including InternetMonitor's process-wide instance
 * through reflection, and clears the alias in every manager afterwards. host() creates the demo
 * activity before setting the environment, so the name under test is the one in effect. The
 * ConnectivityManager shadow's registered callbacks are fired by hand to make networks come and
 * go.
 */
package com.zalnevik.aar.bridge

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.view.View
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.logs
import com.zalnevik.aar.TestSupport.setOnline
import com.zalnevik.aar.TestSupport.startNext
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdManager
import com.zalnevik.aar.ui.feature.test.MainActivity
import com.zalnevik.aar.utils.debug.DebugLogBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork

/** Jobs 11 to 14 and 16: ad inspector, environment, config from Unity, internet checking, layout lookup. */
@RunWith(RobolectricTestRunner::class)
class BridgeToolsTest {

    private val alias = "bridge_tools"
    /**
     * Log tag under which the bridge writes its inspector, test device and skip lines.
     */
    private val tag = "AdsBridge"
    /**
     * One unit with autoReload off. It is also the expected value when the managers' stored
     * configs are compared by equals.
     */
    private val config = AndroidNAConfig(listOf("ca-app-pub-1/22"), autoReload = false)

    @Before
    fun setUp() {
        TestSupport.reset()
        // The monitor is reset before and after each test, so none stays bound to an earlier
        // test's application.
        resetInternetMonitor()
    }

    @After
    fun tearDown() {
        FullscreenNativeAdManager.clear(alias)
        listOf(BannerNativeAdManager, OverlayPopupNativeAdManager, OverlayCollapseNativeAdManager,
            OverlayCollapseReloadNativeAdManager).forEach { it.clear(alias) }
        resetInternetMonitor()
    }

    /** InternetMonitor keeps one instance per process; each test gets a new one for its own application. */
    private fun resetInternetMonitor() =
        Class.forName("com.zalnevik.aar.utils.InternetMonitor").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)

    /** The demo screen sets STAGING while it is created; the environment is set after it. */
    private fun host(env: String) =
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { AdsActivityBridge.setEnvironment(env) }

    /**
     * The five managers' configs in one list, so a single assertion checks them all.
     */
    private fun configs() = listOf(
        BannerNativeAdManager.getConfig(alias), FullscreenNativeAdManager.getConfig(alias),
        OverlayPopupNativeAdManager.getConfig(alias), OverlayCollapseNativeAdManager.getConfig(alias),
        OverlayCollapseReloadNativeAdManager.getConfig(alias)
    )

    @Test
    fun adInspectorOpensAfterTestDevicesAndMetaTestModeInStaging() {
        val main = host("staging")
        AdsActivityBridge.createFullscreenInstance(main, alias, config.toJson())
        AdsActivityBridge.openAdInspector(main)
        idle()
        // Device names come from string resources, so the expected line matches the list the
        // bridge builds.
        val devices = listOf(R.string.REDMI_NOTE_12_TURBO, R.string.ZTE_BLADE_A55, R.string.EMU_SAMSUNG, R.string.UNKNOWN)
            .map { main.getString(it) }
        val lines = logs(tag)
        val devicesAt = lines.indexOf("AdMob test devices: $devices")
        val metaAt = lines.indexOf("Meta test mode enabled")
        // All three lines must appear in order: devices, test mode, then inspector opened. A
        // missing line gives index -1 and fails one of the range checks.
        assertTrue(lines.toString(), devicesAt in 0 until metaAt && metaAt < lines.indexOf("Ad Inspector opened."))
    }

    @Test
    fun debugEnvironmentShowsTheDemoImageInsteadOfTheAd() {
        val main = host("debug")
        AdsActivityBridge.createFullscreenInstance(main, alias, config.toJson())
        AdsActivityBridge.preloadAllFullscreenAds(alias, main)
        idle()
        AdsActivityBridge.showSingleAd(main, alias, "fs_single_universal_05", 5)
        val screen = startNext(main)
        // In DEBUG the demo image is VISIBLE in place of the ad's media view.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.img_view_demo).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ad_media).visibility)
    }

    @Test
    fun environmentNamesDecideTestDevicesAndDebugPanel() {
        // "Debug" with a capital still maps to DEBUG, and "production" ends up as RELEASE. Only
        // STAGING and DEBUG open the debug panel, and only STAGING logs the test mode line.
        val cases = listOf(
            Triple("staging", Environment.STAGING, true),
            Triple("Debug", Environment.DEBUG, true),
            Triple("production", Environment.RELEASE, false)
        )
        for ((name, env, panel) in cases) {
            val main = host(name)
            assertEquals(env, AdsActivityBridge.environment)
            AdsActivityBridge.openDebugPanel(main)
            assertEquals(name, panel, shadowOf(main).nextStartedActivity != null)
            // Clearing the log keeps a line from an earlier pass from satisfying this pass's
            // check.
            DebugLogBuffer.clear()
            AdsActivityBridge.openAdInspector(main)
            assertEquals(name, env == Environment.STAGING, "Meta test mode enabled" in logs(tag))
        }
    }

    @Test
    fun configFromUnityReachesAllFiveManagersAndReadinessFollowsPreload() {
        val main = host("release")
        AdsActivityBridge.setConfigFromUnity(main, alias, config.toJson())
        // One call stores the same config in all five managers.
        assertEquals(List(5) { config }, configs())

        AdsActivityBridge.preloadAllBannerAds(alias, main)
        idle()
        // Readiness is tracked per kind: preloading banners leaves fullscreen not ready.
        assertTrue(AdsActivityBridge.isBannerReady(alias))
        assertFalse(AdsActivityBridge.isFullscreenReady(alias))
    }

    @Test
    fun badConfigJsonChangesNoManager() {
        val main = host("release")
        AdsActivityBridge.setConfigFromUnity(main, alias, config.toJson())
        // The malformed JSON leaves every manager holding the config stored just before.
        AdsActivityBridge.setConfigFromUnity(main, alias, "{ids: [")
        assertEquals(List(5) { config }, configs())
    }

    @Test
    fun noInternetDialogShowsWhileOfflineAndGoesWhenBack() {
        val main = host("release")
        // Going offline before the checks start makes the first check show the dialog.
        setOnline(false)
        AdsActivityBridge.startInternetChecking(main)
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("No Internet Connection", shadowOf(dialog).title.toString())

        setOnline(true)
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric fires no network callbacks by itself; calling onAvailable on every
        // registered callback makes the connection come back.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noInternetDialogWaitsForTheLastNetworkAndMovesToTheRecreatedScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AdsActivityBridge.startInternetChecking(controller.get())
        idle()
        val cm = controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Two networks, 1 and 2: losing one while the other remains shows no dialog, and losing
        // the last one does.
        val wifi = ShadowNetwork.newInstance(1)
        val mobile = ShadowNetwork.newInstance(2)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(wifi); it.onAvailable(mobile); it.onLost(wifi) }
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        shadowOf(cm).networkCallbacks.forEach { it.onLost(mobile) }
        idle()
        val first = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(first.isShowing)
        // Recreating dismisses the old activity's dialog, and the new activity shows a dialog of
        // its own.
        controller.recreate()
        assertFalse(first.isShowing)
        val second = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(second !== first && second.isShowing)
    }

    @Test
    fun offlineShowAndPreloadCallsOnlyWarn() {
        val main = host("release")
        AdsActivityBridge.createFullscreenInstance(main, alias, config.toJson())
        // While offline, preload and show each log a skip line instead of loading or starting a
        // screen.
        setOnline(false)
        AdsActivityBridge.preloadAllFullscreenAds(alias, main)
        AdsActivityBridge.showSingleAd(main, alias, "fs_single_universal_05", 5)
        idle()
        assertFalse(AdsActivityBridge.isFullscreenReady(alias))
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(logs(tag).containsAll(listOf(
            "No internet — skip preloadAllFullscreenAds for $alias", "No internet — skip showSingleAd for $alias")))
    }

    @Test
    fun resolveLayoutFindsShippedLayoutsByName() {
        val main = host("release")
        // A shipped layout name resolves to its own id, and the orientation argument can be left
        // out.
        assertEquals(R.layout.fs_single_universal_05, AdsActivityBridge.resolveLayout(main, "fs_single_universal_05", "portrait"))
        assertEquals(R.layout.fs_multi_01, AdsActivityBridge.resolveLayout(main, "fs_multi_01"))
    }

    /** A context whose resources also know "fs_single_universal_05_port" and "_land", in the given orientation. */
    private fun withVariants(base: Context, orientation: Int): Context {
        // Copies the base configuration and changes only its orientation.
        val conf = Configuration(base.resources.configuration).apply { this.orientation = orientation }
        @Suppress("DEPRECATION")
        val res = object : Resources(base.assets, base.resources.displayMetrics, conf) {
            // The two variant names map to other existing layouts, so the result shows which name
            // was chosen; every other name goes to the normal lookup.
            override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int = when (name) {
                "fs_single_universal_05_port" -> R.layout.fs_single_universal_04
                "fs_single_universal_05_land" -> R.layout.fs_multi_01
                else -> super.getIdentifier(name, defType, defPackage)
            }
        }
        // Only getResources is replaced; every other call goes to base.
        return object : ContextWrapper(base) {
            override fun getResources() = res
        }
    }

    @Test
    fun resolveLayoutPrefersTheOrientationVariant() {
        val app = TestSupport.context
        val port = withVariants(app, Configuration.ORIENTATION_PORTRAIT)
        val land = withVariants(app, Configuration.ORIENTATION_LANDSCAPE)
        val name = "fs_single_universal_05"
        // "portrait" and "LANDSCAPE" pick that variant regardless of case. "auto" follows the
        // context's configured orientation, and an unrecognized value uses the plain name.
        assertEquals(R.layout.fs_single_universal_04, AdsActivityBridge.resolveLayout(port, name, "portrait"))
        assertEquals(R.layout.fs_multi_01, AdsActivityBridge.resolveLayout(port, name, "LANDSCAPE"))
        assertEquals(R.layout.fs_single_universal_04, AdsActivityBridge.resolveLayout(port, name, "auto"))
        assertEquals(R.layout.fs_multi_01, AdsActivityBridge.resolveLayout(land, name, "auto"))
        assertEquals(R.layout.fs_single_universal_05, AdsActivityBridge.resolveLayout(land, name, "other"))
    }

    @Test
    fun resolveLayoutFallsBackToTheDefaultForUnknownNames() {
        val app = TestSupport.context
        // An unknown single name falls back to fs_single_universal_01 and an unknown multi name to
        // fs_multi_01.
        assertEquals(R.layout.fs_single_universal_01, AdsActivityBridge.resolveLayout(app, "fs_single_universal_99", "auto"))
        assertEquals(R.layout.fs_multi_01, AdsActivityBridge.resolveLayout(app, "fs_multi_09"))
    }
}
