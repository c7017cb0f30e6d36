/*
 * Tests IntroFlowBuilder and AppOpenConfig.fromJson. The first two tests share one out-of-order,
 * four-page config built by page and config. They feed it to buildValidPages and then
 * buildLoadPlans, so the load plans are checked on the filtered, sorted list. The last two tests
 * parse JSON: bad input must yield defaults, and the demo JSON is read from the intent that
 * MainActivity's button starts.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding

import android.view.View
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroAdLoadTarget.INTRO_PAGE
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroAdLoadTarget.LANGUAGE
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroAdLoadTarget.SPLASH
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowBuilder
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.IntroConfigs
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.IntroPageConfigs
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.LanguageConfigs
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.NativeSplashConfigs
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 10's rules: which intro pages run, where their ads load, and how the config is read. */
@RunWith(RobolectricTestRunner::class)
class IntroFlowRulesTest {

    /**
     * Each id ends in its posIndex, so results map back to pages by id; the default layoutAd is
     * non-blank, so such a page has an ad.
     */
    private fun page(pos: Int, enabled: Boolean = true, layoutAd: String = "mrec_single_02_45_bottom") =
        IntroPageConfigs(enablePage = enabled, posIndex = pos, id = "ca-app-pub-1/$pos", layoutAd = layoutAd, timeOut = 3)

    /**
     * The pages come out of order, with page 1 disabled and page 2 given a blank layout, so one
     * list covers sorting, dropping and the no-ad case; the language scene defaults to off.
     */
    private fun config(language: Boolean = false, scene: Boolean = true) = AppOpenConfig(
        languageConfigs = LanguageConfigs(enableScene = language),
        introConfigs = IntroConfigs(
            enableScene = scene,
            pageConfigs = listOf(page(5), page(2, layoutAd = " "), page(1, enabled = false), page(0))
        )
    )

    @Test
    fun validPagesDropDisabledSortByPosIndexAndKeepOriginIndex() {
        val pages = IntroFlowBuilder.buildValidPages(config())
        // Page 1 is dropped, and 5, 2, 0 sort to 0, 2, 5; originIndex is the posIndex, not the
        // position in the input list, which would give 3, 1, 0.
        assertEquals(listOf(0, 2, 5), pages.map { it.originIndex })
        assertEquals(listOf("ca-app-pub-1/0", "ca-app-pub-1/2", "ca-app-pub-1/5"), pages.map { it.adUnitId })
        // A blank layoutAd means the page shows no ad.
        assertEquals(listOf(true, false, true), pages.map { it.hasAd() })

        // A disabled scene, or no introConfigs at all, gives an empty list, not an error.
        assertEquals(emptyList<Any>(), IntroFlowBuilder.buildValidPages(config(scene = false)))
        assertEquals(emptyList<Any>(), IntroFlowBuilder.buildValidPages(AppOpenConfig()))
    }

    @Test
    fun firstPageLoadsOnLanguageOrSplashAndEachLaterPageOnThePageBefore() {
        fun plans(language: Boolean) = config(language).let { c ->
            IntroFlowBuilder.buildLoadPlans(c, IntroFlowBuilder.buildValidPages(c))
                .map { Triple(it.page.originIndex, it.loadTarget, it.loadAtIntroIndex) }
        }
        // Page 0 loads on LANGUAGE at -1, before any intro page. Pages 2 and 5 load at 0 and 1, on
        // the valid page before them, counted by list position and not by posIndex.
        assertEquals(listOf(Triple(0, LANGUAGE, -1), Triple(2, INTRO_PAGE, 0), Triple(5, INTRO_PAGE, 1)), plans(true))
        // With the language scene off, only the first page's target changes, to SPLASH.
        assertEquals(SPLASH, plans(false).first().second)
    }

    @Test
    fun missingOrBadJsonGivesDefaults() {
        for (json in listOf(null, "", "{not json")) {
            val config = AppOpenConfig.fromJson(json)
            assertTrue(config.requireNetwork)
            assertNull(config.splashConfigs)
            assertNull(config.languageConfigs)
            assertNull(config.introConfigs)
        }
    }

    @Test
    fun demoJsonParsesSplashAdLayoutAndTimesInSeconds() {
        TestSupport.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_language_intro).performClick()
        val config = AppOpenConfig.fromJson(shadowOf(main).nextStartedActivity.getStringExtra("rc_json"))

        assertEquals(
            NativeSplashConfigs(true, "ca-app-pub-3940256099942544/2247696110", "mrec_single_09_35_bottom", 10, 0, 15),
            config.splashConfigs?.nativeSplashConfigs
        )
        assertEquals(false, config.languageConfigs?.enableScene)
        // timeOut stays in seconds: 3, not 3000.
        assertEquals(listOf(3L, 3L, 3L), config.introConfigs?.pageConfigs?.map { it.timeOut })
    }
}
