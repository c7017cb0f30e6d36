/*
 * Runs two waits side by side and moves on once both have ended. One is the native splash ad,
 * which ends when it is shown, fails, is disabled or times out. The other is the flow ad preload,
 * which ends when all units have loaded or failed, or when a cap runs out. Each wait sets its flag
 * once through a method that ignores repeats, and both then call tryGoNext, which opens the next
 * screen exactly once. All timers go through one main-thread Handler, which tryGoNext and
 * onDestroy empty. The next screen is language, then intro; if neither applies, the intro is
 * marked complete.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.databinding.ActivitySplashBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.utils.ViewBindingUtil
import com.zalnevik.aar.utils.debug.Logger
import java.util.Locale

/**
 * First screen of the onboarding flow. It preloads the ads the next screens show, runs the native
 * splash ad, and opens the next screen once both are through.
 */
class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    companion object {
        private const val TAG = "SplashActivity"
        /**
         * Preload wait when no native splash runs; otherwise the splash timeOut is used instead.
         */
        private const val DEFAULT_WAIT_SEC = 10L
    }

    /**
     * Main looper, so the delayed runnables change the flags on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Parsed on first use, which is inflateBinding, before initData. */
    private val appOpenConfig by lazy { AppOpenConfig.fromJson(intent.getStringExtra("rc_json")) }
    private lateinit var alias: String

    private var nativeSplashController: NativeSplashController? = null
    /**
     * Ad unit ids still being waited for; each leaves on its load or its failure, and the set
     * emptying settles the preloads.
     */
    private val pendingUnits = mutableSetOf<String>()
    private var preloadsSettled = false
    private var nativeSplashDone = false
    /**
     * Set before the next screen starts, so a late callback can't navigate a second time.
     */
    private var navigated = false

    /**
     * Kept as fields so removeCallbacks can cancel exactly these runnables.
     */
    private val preloadCap = Runnable { onPreloadsSettled("wait capped") }
    private val nativeSplashTimeout = Runnable { markNativeSplashDone("timeout") }

    override fun inflateBinding(inflater: LayoutInflater): ActivitySplashBinding {
        val layoutRes = ViewBindingUtil.run {
            resolveLayout(appOpenConfig.splashConfigs?.layoutScene, R.layout.activity_splash)
        }
        return ViewBindingUtil.bind(inflater.inflate(layoutRes, null, false))
    }

    override fun initData() {
        // With no alias, return leaves initData before any ad is configured or any timer is
        // posted.
        alias = intent.getStringExtra("alias") ?: run {
            Logger.e(TAG, "Missing alias")
            finish()
            return
        }
        // Runs before preloadFlowAds, which reads validPages and getSplashLoadPlans from
        // IntroFlowManager.
        IntroFlowManager.init(appOpenConfig)
        if (appOpenConfig.requireNetwork) AdsActivityBridge.startInternetChecking(this)

        // Resets the launch ad's state and starts its request; neither wait below depends on it.
        SplashIntroAdController.prepare(this, appOpenConfig.splashConfigs)
        // Called before preloadFlowAds because the value it returns caps the preload wait.
        val waitSec = startNativeSplash()
        preloadFlowAds(waitSec)
    }

    /** Preloads the language ads and the intro ads planned for the splash. */
    private fun preloadFlowAds(waitSec: Long) {
        val languageConfigs = appOpenConfig.languageConfigs
        val backupId = appOpenConfig.introConfigs?.backupIntroConfigs?.id
        // Every id an onboarding screen may need is registered under alias, though only some are
        // requested below; for example language [a,b,c], pages [d] and backup e give [a,b,c,d,e]
        // after blanks and duplicates are removed.
        val allIds = languageConfigs?.ids.orEmpty() +
                IntroFlowManager.validPages.mapNotNull { it.adUnitId } +
                listOfNotNull(backupId)
        FullscreenNativeAdManager.setConfig(
            alias, AndroidNAConfig(ids = allIds.filter { it.isNotBlank() }.distinct()), this
        )

        // At most the first two language ids, and only when the language scene is on; for example
        // [a,b,c] preloads a and b.
        val languageIds =
            if (languageConfigs?.enableScene == true) languageConfigs.ids.orEmpty().take(2) else emptyList()
        // Only the pages planned for the splash; after joining the language ids, blanks are
        // dropped and duplicates merged so each unit is requested once.
        val introIds = IntroFlowManager.getSplashLoadPlans().mapNotNull { it.page.adUnitId }
        val units = (languageIds + introIds).filter { it.isNotBlank() }.distinct()
        Logger.d(TAG, "Preload flow ads | units=$units | wait=${waitSec}s")
        if (units.isEmpty()) {
            // With nothing to wait for, the preload side settles at once, and only the native
            // splash can hold navigation.
            onPreloadsSettled("nothing to preload")
            return
        }

        // Filled before any request, so a callback for a unit always finds it in the set.
        pendingUnits.addAll(units)
        FullscreenNativeAdManager.setCallback(alias, object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) = onUnitSettled(ad.adUnitId)
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) =
                onUnitSettled(adUnit)
        })
        units.forEach { FullscreenNativeAdManager.preloadOne(alias, it, this) }
        // Caps the wait; for example timeOut 8 gives 8000 ms. Whichever comes first, the last
        // settled unit or this runnable, counts, and the preloadsSettled check ignores the other.
        handler.postDelayed(preloadCap, waitSec * 1000L)
    }

    private fun onUnitSettled(adUnit: String) {
        // remove returns false for an id that isn't pending or has already settled, so repeated or
        // unrelated callbacks never settle the set early.
        if (pendingUnits.remove(adUnit) && pendingUnits.isEmpty()) onPreloadsSettled("all settled")
    }

    private fun onPreloadsSettled(reason: String) {
        // Reached from the cap, the last unit or the empty case; only the first call counts.
        if (preloadsSettled) return
        Logger.d(TAG, "Preloads settled | $reason")
        preloadsSettled = true
        // Cancels the cap when the units settled first.
        handler.removeCallbacks(preloadCap)
        tryGoNext()
    }

    /** Starts the native splash ad; returns how long the preloads may be waited for, in seconds. */
    private fun startNativeSplash(): Long {
        val nsc = appOpenConfig.splashConfigs?.nativeSplashConfigs
        val adUnit = nsc?.nativeSplashId
        // If the config is missing, the toggle is off or the id is blank, this side ends at once
        // and the preloads get the default 10 s.
        if (nsc == null || !nsc.nativeSplashToggle || adUnit.isNullOrBlank()) {
            markNativeSplashDone("disabled")
            return DEFAULT_WAIT_SEC
        }

        // Kept in a field so tryGoNext and onDestroy can stop it.
        val controller = NativeSplashController(this, nsc, mBinding.frAds)
        nativeSplashController = controller
        OverlayCollapseNativeAdManager.setConfig(controller.alias, AndroidNAConfig(listOf(adUnit)), this)
        OverlayCollapseNativeAdManager.setCallback(controller.alias, this, object : OverlayCollapseNativeAdCallback {
            override fun onONACollapseLoaded(ad: NativeAdInfo) {
                // A load that arrives after a timeout or failure has ended this side is ignored.
                if (nativeSplashDone) return
                handler.removeCallbacks(nativeSplashTimeout)
                // start() takes over the overlay callback, so this runs once.
                controller.start()
                // Once the ad is up, this side ends timeShow seconds later; for example 5 gives
                // 5000 ms. The runnable is anonymous, so only removeCallbacksAndMessages(null)
                // clears it.
                handler.postDelayed({ markNativeSplashDone("shown") }, nsc.timeShow * 1000L)
            }

            override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                // Cancelled so the timeout can't later log a second reason; markNativeSplashDone
                // would ignore it anyway.
                handler.removeCallbacks(nativeSplashTimeout)
                markNativeSplashDone("failed: $error")
            }
        })
        OverlayCollapseNativeAdManager.preloadOne(controller.alias, adUnit, this)
        // If neither callback arrives within timeOut seconds, this side ends on its own.
        handler.postDelayed(nativeSplashTimeout, nsc.timeOut * 1000L)
        // The preloads may wait as long as the splash ad may take to load.
        return nsc.timeOut
    }

    private fun markNativeSplashDone(reason: String) {
        // Reached when disabled, on timeout, on failure or after showing; only the first call
        // counts.
        if (nativeSplashDone) return
        Logger.d(TAG, "Native splash done | $reason")
        nativeSplashDone = true
        tryGoNext()
    }

    private fun tryGoNext() {
        // Both flags have to be set, and navigated stops a second call from opening another
        // screen.
        if (navigated || !preloadsSettled || !nativeSplashDone) return
        navigated = true
        // Drops the cap, the splash timeout and the show timer, so none of them fires after
        // navigation.
        handler.removeCallbacksAndMessages(null)
        nativeSplashController?.stopFromSplash("next screen")

        when {
            // The language scene takes priority over the intro, and the language screen gets only
            // the common extras.
            appOpenConfig.languageConfigs?.enableScene == true -> open(LanguageActivity::class.java)
            IntroFlowManager.hasIntro() -> open(IntroAdsActivity::class.java) {
                // Reached only when the language scene is off, so the intro gets the saved or
                // device language from here.
                val (code, name) = currentLanguage()
                putExtra("selected_language_code", code)
                putExtra("selected_language_name", name)
            }
            else -> completeIntro()
        }
        // Runs in every branch, so the splash leaves the back stack even when no screen is opened.
        finish()
    }

    private fun open(screen: Class<*>, extras: Intent.() -> Unit = {}) {
        Logger.d(TAG, "Open ${screen.simpleName}")
        // The splash's own launch intent; its orientation and rc_json extras are passed on.
        val source = intent
        startActivity(Intent(this, screen).apply {
            putExtra("alias", alias)
            putExtra("orientation", source.getStringExtra("orientation"))
            putExtra("rc_json", source.getStringExtra("rc_json"))
            // Runs last, so the caller's extras can add to the common ones or overwrite them.
            extras()
        })
    }

    /** No language scene and no intro pages: the flow ends here. */
    private fun completeIntro() {
        val (code, name) = currentLanguage()
        Logger.d(TAG, "No language or intro scene → intro done | lang=$code")
        // Saves the fallback language as well, so later reads of LanguageStorage return it.
        LanguageStorage.save(this, code, name)
        IntroState.setIntroDone(this)
        AdsActivityBridge.setIntroDone(code, name)
    }

    /** The saved language, else the device locale. */
    private fun currentLanguage(): Pair<String, String> {
        val code = LanguageStorage.getCode(this)
        val name = LanguageStorage.getName(this)
        // Both have to be present: a code without a name, or a name without a code, falls back to
        // the locale entirely; for example an English device set to en_US gives en and English
        // (United States).
        if (!code.isNullOrEmpty() && !name.isNullOrEmpty()) return code to name
        val locale = Locale.getDefault()
        return locale.language to locale.displayName
    }

    override fun onDestroy() {
        // Clears pending timers so none of them calls tryGoNext after destruction.
        handler.removeCallbacksAndMessages(null)
        nativeSplashController?.stopFromSplash("destroyed")
        super.onDestroy()
    }
}
