/*
 * Drives the onboarding activities under Robolectric, either from MainActivity or by a direct
 * launch, through SplashActivity, LanguageActivity and IntroAdsActivity to the INTRO_DONE
 * callback. Time moves only through TestSupport.idle, so each gate is checked by advancing whole
 * seconds and asserting when btn_next turns enabled. setUp resets the bridge's isIntroDone and
 * registers the callback that fills introDone. tearDown clears the ads the two managers hold under
 * every alias used here and restores the default locale, so neither carries into the next test.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.startNext
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Locale

/** Job 10: splash -> language -> intro pages -> INTRO_DONE. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {

    /**
     * Kept so that tearDown can restore the JVM-wide default after each test.
     */
    private val locale = Locale.getDefault()
    /**
     * Filled as (language code, display name) by the INTRO_DONE callback; it stays null until the
     * flow ends.
     */
    private var introDone: Pair<String, String>? = null

    @Before
    fun setUp() {
        TestSupport.reset()
        // A device plays R.raw.bg_music; Robolectric's MediaPlayer.create needs its media info.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Set through reflection because it can't be assigned from here; null as the receiver
        // marks a static field. If an earlier test left it true, the demo test's final check would
        // pass on its own.
        AdsActivityBridge::class.java.getDeclaredField("isIntroDone").apply { isAccessible = true }.set(null, false)
        AdsActivityBridge.registerUnityCallback("INTRO_DONE") { code, name -> introDone = code to name }
    }

    @After
    fun tearDown() {
        listOf("language_intro", "flow", SplashIntroAdController.LAUNCH_ALIAS).forEach { FullscreenNativeAdManager.clear(it) }
        OverlayCollapseNativeAdManager.clear("native_splash")
        Locale.setDefault(locale)
    }

    /**
     * The tests expect "Ad " plus the last segment of the ad unit id, e.g. ca-app-pub-1/11 gives
     * "Ad 11".
     */
    private fun View.headline() = findViewById<TextView>(R.id.ad_headline).text.toString()

    /** Page 0 has no ad and a 3 s countdown; pages 1 and 2 have ads, not preloaded, and no countdown; a backup is set. */
    private val backJson = """{"languageConfigs": {"enableScene": true, "ids": ["ca-app-pub-1/11"], "layoutAd": ["mrec_single_02_45_bottom"]},
        "introConfigs": {"enableScene": true, "backupIntroConfigs": {"id": "ca-app-pub-1/9"}, "pageConfigs": [
          {"enablePage": true, "posIndex": 0, "timeOut": 3},
          {"enablePage": true, "posIndex": 1, "id": "ca-app-pub-1/1", "layoutAd": "mrec_single_02_45_bottom"},
          {"enablePage": true, "posIndex": 2, "id": "ca-app-pub-1/2", "layoutAd": "mrec_single_02_45_bottom"}]}}"""

    /**
     * Opens a screen directly with backJson, skipping splash; a null alias leaves the alias extra
     * out.
     */
    private fun <T : Activity> screen(cls: Class<T>, alias: String?) = Robolectric.buildActivity(
        cls, Intent(TestSupport.context, cls).putExtra("rc_json", backJson).apply { alias?.let { putExtra("alias", it) } }
    ).setup()

    @Test
    fun languageAndIntroScreensWithoutAnAliasJustFinish() {
        assertTrue(screen(LanguageActivity::class.java, null).get().isFinishing)
        assertTrue(screen(IntroAdsActivity::class.java, null).get().isFinishing)
    }

    @Test
    fun introCountdownHeldByAPauseGoesOnAfterResume() {
        val controller = screen(IntroAdsActivity::class.java, "flow")
        val next = controller.get().findViewById<View>(R.id.btn_next)
        // The first second counts and the 5 s while paused do not. One more second after resume
        // makes 2 of 3, so next unlocks only after the third.
        idle(1)
        controller.pause()
        idle(5)
        controller.resume()
        idle(1)
        assertFalse(next.isEnabled)
        idle(1)
        assertTrue(next.isEnabled)
    }

    @Test
    fun goingBackToAPageWithoutAdWithABackupSetDoesNotBlockNext() {
        val intro = screen(IntroAdsActivity::class.java, "flow").get()
        val next = intro.findViewById<View>(R.id.btn_next)
        val pager = intro.findViewById<ViewPager2>(R.id.view_pager2)
        idle(3)
        next.performClick()
        idle(1)
        assertEquals(1, pager.currentItem)
        // Goes back by setting currentItem, not through a button. Page 0 has no ad, and with the
        // backup set, next must still unlock after its 3 s.
        pager.currentItem = 0
        idle(3)
        assertTrue(next.isEnabled)
    }

    @Test
    fun demoButtonRunsSplashAdThenThreeIntroPagesAndReportsIntroDone() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_language_intro).performClick()
        val splash = startNext(main)
        assertTrue(splash is SplashActivity)
        // Runs the pending main-looper tasks, where ad loads answer.
        idle()
        val splashAd = splash.findViewById<View>(R.id.fr_ads)
        assertEquals(View.VISIBLE, splashAd.visibility)
        assertEquals("Ad 2247696110", splashAd.headline())

        // The splash ad stays 15 s: still open after 14, finishing one second later.
        idle(14)
        assertFalse(splash.isFinishing)
        idle(1)
        assertTrue(splash.isFinishing)

        val intro = startNext(splash)
        assertTrue(intro is IntroAdsActivity)
        val next = intro.findViewById<View>(R.id.btn_next)
        // Pages 0 and 1 each hold next for 3 s: still off at 2, on at 3, since the demo gives
        // every page timeOut 3.
        repeat(2) { page ->
            idle(2)
            assertFalse("page $page", next.isEnabled)
            idle(1)
            assertTrue("page $page", next.isEnabled)
            next.performClick()
        }
        // The last page has no next ad to wait for: the end of its text animation skips the countdown.
        idle(1)
        assertTrue(next.isEnabled)
        next.performClick()
        // No language scene runs in the demo, so INTRO_DONE reports the default: en with the US
        // display name.
        idle(1)
        assertTrue(intro.isFinishing)
        assertEquals("en" to Locale.US.displayName, introDone)
        assertTrue(AdsActivityBridge.isIntroDone)
    }

    /** LanguageActivity's gate reads System.currentTimeMillis: instrumented, it follows the looper clock. */
    @Test
    @Config(instrumentedPackages = ["com.zalnevik.aar.ui.feature.nativead.onboarding.language"])
    fun languageSceneShowsPreloadedAdAndGatesNextOnPickAndTime() {
        val json = """{"requireNetwork": true,
            "languageConfigs": {"enableScene": true, "ids": ["ca-app-pub-1/11", "ca-app-pub-1/12"],
              "layoutAd": ["mrec_single_02_45_bottom"], "timeOut": 4},
            "introConfigs": {"enableScene": true, "pageConfigs": [{"enablePage": true, "posIndex": 0}]}}"""
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Starts the flow through the bridge, with alias flow and this JSON, instead of through
        // the demo button.
        AdsActivityBridge.showLanguageIntroAds(main, "flow", "portrait", json)
        val splash = startNext(main)
        idle()
        // This JSON has no splashConfigs, and splash finishes once the pending tasks run.
        assertTrue(splash.isFinishing)

        val language = startNext(splash)
        assertTrue(language is LanguageActivity)
        val ads = language.findViewById<View>(R.id.fr_ads)
        assertEquals(View.VISIBLE, ads.visibility)
        assertEquals("Ad 11", ads.headline())

        val next = language.findViewById<View>(R.id.btn_next)
        idle(1)
        // Nothing is picked yet and only 1 s has gone, so next is off.
        assertFalse(next.isEnabled)
        val rows = language.findViewById<RecyclerView>(R.id.rcl_language)
        checkNotNull(rows.findViewHolderForAdapterPosition(1)) { "no language row shown; list height ${rows.height}" }
            .itemView.performClick()   // Vietnamese
        assertEquals("Ad 12", ads.headline())   // the first pick swaps in the second ad
        // The 4 s count from when the screen opened, not from the pick: 1 + 2 = 3 s keeps next
        // off, and the fourth second enables it.
        idle(2)
        assertFalse(next.isEnabled)
        idle(1)
        assertTrue(next.isEnabled)
        // The pick is saved at once under lang in the app_language preferences.
        assertEquals("vi", language.getSharedPreferences("app_language", Context.MODE_PRIVATE).getString("lang", null))

        next.performClick()
        assertTrue(language.isFinishing)
        val intro = startNext(language)
        assertTrue(intro is IntroAdsActivity)
        assertEquals("vi", intro.intent.getStringExtra("selected_language_code"))

        // The only intro page has no ad and nothing after it, so 1 s suffices; INTRO_DONE then
        // reports the picked language, not the default.
        idle(1)
        intro.findViewById<View>(R.id.btn_next).performClick()
        idle(1)
        assertEquals("vi" to "Vietnamese", introDone)
        assertEquals("vi", LanguageStorage.getCode(intro))
    }
}
