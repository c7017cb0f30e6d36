/*
 * Runs an onboarding intro as a ViewPager2 of pages, each of which may show a full-screen native
 * ad, and holds the Next button back until the page is ready. Pages, ad unit ids, layout ids and
 * per-page timeouts come from the remote config JSON in the intent, through IntroFlowManager, and
 * are indexed by effective page position. Each page selection resets the readiness flags, shows
 * the page's preloaded ad (or the backup ad, or none), preloads upcoming ads and starts a
 * countdown on the main-thread handler. Next is enabled only when the text animation has ended,
 * the ad step has settled, and no countdown is running or it has ended or may be skipped because
 * the next page's ad is ready. Tapping Next on the last page hands off to the splash ad
 * controller, records intro completion and the chosen language, and finishes.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.databinding.ActivityIntroAdsBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroAdsModel
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.EffectiveIntroPage
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

class IntroAdsActivity : BaseActivity<ActivityIntroAdsBinding>(), IntroTextAnimListener {

    companion object {
        private const val TAG = "IntroAds"
    }

    /**
     * Created in initViewPager; the methods that read itemCount use !! and so expect initViewPager
     * to have run.
     */
    private var tutorialAdapter: IntroAdsAdapter? = null

    /**
     * Set from the intent extra in parseIntent; every ad lookup and preload is keyed by this alias
     * together with the ad unit id.
     */
    private lateinit var alias: String
    /**
     * Both language extras must be non-empty for gotoNextScreen to save the language.
     */
    private var selectedLanguageCode: String? = null
    private var selectedLanguageName: String? = null
    /**
     * Set once Next is tapped on the last page, so repeated taps cannot start the completion
     * twice.
     */
    private var finishingIntro = false

    /**
     * True between startPageCountdown and stopCountdown; onPause leaves it set so onResume can
     * continue the same countdown.
     */
    private var isCountingDown = false
    /**
     * Milliseconds left on the current page's countdown, lowered by 100 on each tick.
     */
    private var remainingTimeMs: Long = 0L

    /**
     * The three readiness flags are cleared on every page selection; textAnimationDone and
     * pageAdReady gate tryEnableNext, and all three together let canSkipTimeout end a countdown
     * early.
     */
    private var textAnimationDone = false
    private var pageAdReady = false
    private var nextPageAdReady = false

    /**
     * Starts at -1, so animation callbacks that arrive before the first onPageSelected are
     * ignored, since posViewPager is 0.
     */
    private var animatingPage = -1

    /**
     * posViewPager is the selected page; lastPosition is the page before the latest selection and
     * decides between forward and backward navigation.
     */
    private var posViewPager = 0
    private var lastPosition = 0
    private var previousPage = 0

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Main-looper handler that drives the countdown ticks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var countdownRunnable: Runnable? = null

    private lateinit var appOpenConfig: AppOpenConfig
    /**
     * introPages, pageAdIds and layoutResIds are parallel lists indexed by effective page
     * position, built in initIntroFlow.
     */
    private lateinit var introPages: List<EffectiveIntroPage>
    private lateinit var pageAdIds: List<String?>
    private var backupAdId: String? = null
    private lateinit var layoutResIds: List<Int>

    private var introPlayIndexSet = false
    /**
     * Effective page indices already reported to analytics in this activity instance.
     */
    private val trackedIntroPages = mutableSetOf<Int>()

    override fun inflateBinding(inflater: LayoutInflater): ActivityIntroAdsBinding {
        return ActivityIntroAdsBinding.inflate(inflater)
    }

    override fun onStart() {
        super.onStart()
        startIntroMusic()
    }

    override fun onResume() {
        super.onResume()
        startIntroMusic()
        // A countdown that a pause held goes on from the time it had left.
        if (isCountingDown) countdownRunnable?.let { handler.post(it) }
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer?.pause()
        // The countdown is removed from the handler while paused; onResume posts it again.
        countdownRunnable?.let { handler.removeCallbacks(it) }
    }

    override fun onDestroy() {
        stopIntroMusic()
        stopCountdown()
        super.onDestroy()
    }

    /**
     * parseIntent runs first because every later step reads alias; parseConfig comes before
     * initIntroFlow, which reads appOpenConfig; initViewPager comes before getData and
     * showAdByIndex(0), which use the adapter.
     */
    override fun initData() {
        initAnalytics()
        parseIntent()
        // When the extra is missing, parseIntent calls finish without setting alias; returning
        // here keeps the later steps from reading the unset lateinit.
        if (isFinishing) return
        parseConfig()
        initIntroFlow()
        initOrientation()
        initViewPager()
        initWindow()

        getData()
        // Shows the first page's ad directly, without going through the page change callback.
        showAdByIndex(0)
    }

    override fun onClickViews() {
        blockBackPress()
        setupNextButton()
    }

    private fun initAnalytics() {
        FirebaseAnalyticsManager.setUserProperty("intro_started", "true")
    }

    private fun parseIntent() {
        // Without an alias the activity finishes, and initData stops after this method.
        alias = intent.getStringExtra("alias") ?: run {
            Logger.e(TAG, "Missing alias")
            finish()
            return
        }
        selectedLanguageCode = intent.getStringExtra("selected_language_code")
        selectedLanguageName = intent.getStringExtra("selected_language_name")

        Logger.d(
            TAG,
            "Received language | " +
                    "code=$selectedLanguageCode | name=$selectedLanguageName"
        )
    }

    private fun parseConfig() {
        val rcJson = intent.getStringExtra("rc_json")
        // A null rc_json is passed to AppOpenConfig.fromJson as is.
        appOpenConfig = AppOpenConfig.fromJson(rcJson)
    }

    private fun initIntroFlow() {
        IntroFlowManager.init(appOpenConfig)

        // Lấy danh sách intro page hiệu lực
        introPages = IntroFlowManager.validPages

        // An empty page list finishes the activity.
        if (introPages.isEmpty()) {
            Logger.d(TAG, "No intro pages → finish")
            finish()
            return
        }

        // Extract ad units từ pages hiệu lực
        // One entry per page, null where a page has no ad unit, so indices match the pages.
        pageAdIds = introPages.map { it.adUnitId }

        // Backup ad ID từ config
        backupAdId = appOpenConfig.introConfigs?.backupIntroConfigs?.id?.takeIf {
            // A blank id is stored as null, so every later check of backupAdId treats it as
            // absent.
            it.isNotBlank()
        }

        // Resolve layout res IDs
        layoutResIds = introPages.map { page ->
            if (page.hasAd()) {
                // getIdentifier returns 0 when no layout has that name; pages without an ad also
                // get 0, and showAdByIndex and showBackupAd treat 0 as no usable layout.
                resources.getIdentifier(
                    page.layoutAd,
                    "layout",
                    packageName
                )
            } else {
                0
            }
        }

        Logger.d(
            TAG,
            "Intro flow initialized | " +
                    "pageCount=${introPages.size} | " +
                    "pageAds=$pageAdIds | " +
                    "backupAd=$backupAdId"
        )

        // Preload backup ad nếu cần
        preloadBackupAdIfNeeded()
    }

    private fun preloadBackupAdIfNeeded() {
        // Requests a backup preload only when none is cached for this alias and id; otherwise
        // nothing is fetched.
        val backupId = backupAdId?.takeIf { it.isNotBlank() } ?: run {
            Logger.d(TAG, "No backup ad to preload")
            return
        }

        if (!FullscreenNativeAdManager.hasPreloadedAd(alias, backupId)) {
            Logger.d(TAG, "Preloading backup ad | backupId=$backupId")
            FullscreenNativeAdManager.preloadOne(alias, backupId, this)
        } else {
            Logger.d(TAG, "Backup ad already preloaded | backupId=$backupId")
        }
    }

    private fun initOrientation() {
        // Matching ignores case, so "Portrait" locks portrait; a missing extra, "auto" or any
        // other value gives an unspecified orientation.
        val orientation = intent.getStringExtra("orientation") ?: "auto"

        requestedOrientation = when (orientation.lowercase()) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        Logger.d(TAG, "Orientation set | orientation=$orientation")
    }

    private fun initViewPager() {
        // Tính timeout từ ORIGINAL index, không phải effective index
        tutorialAdapter = IntroAdsAdapter(
            onAnimListener = this,
            pageCount = introPages.size,
            onPageTimeout = { pageIndex ->
                // pageIndex là EFFECTIVE index (0, 1, 2...)
                // Cần map sang ORIGINAL index để lấy timeout từ config
                val effectivePage = introPages.getOrNull(pageIndex)
                effectivePage?.let { eff ->
                    appOpenConfig.introConfigs?.pageConfigs?.firstOrNull {
                        // Example: effective page 1 with originIndex 2 takes the timeOut of the
                        // pageConfig whose posIndex is 2; a missing page, config or timeOut gives
                        // 0.
                        it.posIndex == eff.originIndex
                    }?.timeOut?.toInt() ?: 0
                } ?: 0
            }
        )

        mBinding.viewPager2.apply {
            adapter = tutorialAdapter
            // Keeps up to three pages on each side of the current one built and attached.
            offscreenPageLimit = 3
            // The first child of ViewPager2 is its internal RecyclerView, which is where the
            // overscroll effect is set.
            getChildAt(0).overScrollMode = View.OVER_SCROLL_ALWAYS
            registerOnPageChangeCallback(pageChangeCallback)
        }
    }

    /**
     * Same mapping as the adapter's onPageTimeout: effective index to originIndex, then the
     * pageConfig with a matching posIndex; returns its timeOut in seconds, truncated to Int, or 0.
     */
    private fun getTimeoutForPage(pageIndex: Int): Int {
        val effectivePage = introPages.getOrNull(pageIndex)
        val originIndex = effectivePage?.originIndex ?: return 0

        return appOpenConfig.introConfigs
            ?.pageConfigs
            ?.firstOrNull { it.posIndex == originIndex }
            ?.timeOut
            ?.toInt() ?: 0
    }

    private fun startPageCountdown(pageIndex: Int) {
        // Cancels any countdown from the previous page before a new one begins.
        stopCountdown()

        val timeoutSeconds = getTimeoutForPage(pageIndex)

        // A page with no positive timeout starts no countdown, so Next waits only on
        // tryEnableNext's readiness checks.
        if (timeoutSeconds <= 0) {
            Logger.d(TAG, "No timeout for page $pageIndex → enable when ready")
            return
        }

        // Example: a 5 s timeout sets 5000 ms; the first tick runs at once and leaves 4900, and
        // the 50th tick, about 4.9 s later, reaches 0 and completes.
        remainingTimeMs = timeoutSeconds * 1000L
        isCountingDown = true

        Logger.d(TAG, "Starting countdown | page=$pageIndex | timeout=${timeoutSeconds}s")

        countdownRunnable = object : Runnable {
            override fun run() {
                // Guards against a tick that was already queued when stopCountdown cleared the
                // flag.
                if (!isCountingDown) return

                remainingTimeMs -= 100
                if (remainingTimeMs <= 0) {
                    Logger.d(TAG, "Countdown complete | page=$pageIndex")
                    onTimeoutComplete()
                } else if (canSkipTimeout()) {
                    Logger.d(TAG, "Skip timeout | next ad ready | page=$pageIndex")
                    onTimeoutComplete()
                } else {
                    updateCountdownText()
                    // Reschedules itself every 100 ms; onPause removes the pending tick and
                    // onResume posts it again, and that resumed tick subtracts 100 ms at once.
                    handler.postDelayed(this, 100L)
                }
            }
        }

        handler.post(countdownRunnable!!)
    }

    /**
     * Only isCountingDown and the runnable are cleared; remainingTimeMs is left as it is, and a
     * later onResume posts nothing.
     */
    private fun stopCountdown() {
        if (isCountingDown) {
            Logger.d(TAG, "Stopping countdown")
        }
        isCountingDown = false
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
    }

    private fun canSkipTimeout(): Boolean {
        return textAnimationDone && pageAdReady && nextPageAdReady
    }

    /**
     * Clears the countdown first so tryEnableNext does not stop at its countdown check; Next is
     * still enabled only if the text and the ad are ready.
     */
    private fun onTimeoutComplete() {
        stopCountdown()
        updateButtonText(posViewPager, showCountdown = false)
        tryEnableNext()
    }

    private fun updateCountdownText() {
        // Rounds up to whole seconds: 4900 ms gives 4 + 1 = 5 and 100 ms gives 1, so the label
        // never shows 0.
        val secondsLeft = (remainingTimeMs / 1000f).toInt() + 1
        val isLastPage = posViewPager == tutorialAdapter!!.itemCount - 1
        mBinding.btnNext.text = if (isLastPage) {
            "${getString(R.string.btn_get_started)} $secondsLeft"
        } else {
            "${getString(R.string.btn_next)} $secondsLeft"
        }
    }

    /**
     * With showCountdown true, the seconds appear only while a countdown runs; otherwise the label
     * is plain Next, or Get started on the last page.
     */
    private fun updateButtonText(position: Int, showCountdown: Boolean = true) {
        if (showCountdown && isCountingDown) {
            updateCountdownText()
        } else {
            mBinding.btnNext.text = if (position == tutorialAdapter!!.itemCount - 1) {
                getString(R.string.btn_get_started)
            } else {
                getString(R.string.btn_next)
            }
        }
    }

    private fun setupNextButton() {
        mBinding.btnNext.setOnClickListener {
            if (finishingIntro) {
                Logger.d(TAG, "Already finishing → ignore click")
                return@setOnClickListener
            }

            if (posViewPager < tutorialAdapter!!.itemCount - 1) {
                Logger.d(TAG, "Navigate to next page | current=$posViewPager")
                // Setting currentItem triggers onPageSelected, which disables Next again and runs
                // the new page's checks.
                mBinding.viewPager2.currentItem = posViewPager + 1
            } else {
                Logger.d(TAG, "Last page → finish intro")
                // Marked finishing and disabled before gotoNextScreen, so a second tap in the
                // meantime is ignored.
                finishingIntro = true
                mBinding.btnNext.isEnabled = false
                gotoNextScreen()
            }
        }
    }

    private fun blockBackPress() {
        // The callback is tied to this activity's lifecycle and stays enabled, so system back
        // never leaves the intro.
        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back press is swallowed during the intro
                }
            }
        )
    }

    private fun handlePageChange(fromPage: Int, toPage: Int) {
        Logger.d(TAG, "Page change | from=$fromPage → to=$toPage")

        // Equal indices, such as an initial 0 to 0, count as forward.
        if (toPage < fromPage) {
            handleBackwardNavigation(toPage)
        } else {
            handleForwardNavigation(toPage)
        }
    }

    private fun handleForwardNavigation(toPage: Int) {
        // Posted to the pager, so the ad work runs after onPageSelected has returned.
        mBinding.viewPager2.post {
            showAdByIndex(toPage)
            preloadNextIntroIfNeeded(toPage)
            checkNextPageAdReady(toPage)
        }
    }

    /**
     * Backward navigation never calls checkNextPageAdReady, so nextPageAdReady keeps the false set
     * in onPageSelected and a countdown on the revisited page runs to its end.
     */
    private fun handleBackwardNavigation(toPage: Int) {
        val backupId = backupAdId ?: run {
            Logger.d(TAG, "No backup ad → show page without ad")
            mBinding.viewPager2.post { showAdByIndex(toPage) }
            return
        }

        // With a backup configured, a revisited page shows the backup ad in that page's own ad
        // layout.
        mBinding.viewPager2.post {
            showBackupAd(toPage, backupId)
        }

        // Requests a fresh preload of the revisited page's own unit; pages without one have null
        // in pageAdIds and request nothing.
        pageAdIds.getOrNull(toPage)?.let { adUnit ->
            reloadAd(adUnit)
        }
    }

    /**
     * Sets nextPageAdReady from one check made when the page is shown; it is not recomputed, so an
     * ad that finishes preloading later does not let the countdown skip.
     */
    private fun checkNextPageAdReady(currentPage: Int) {
        val nextPage = currentPage + 1

        if (nextPage >= introPages.size) {
            Logger.d(TAG, "No next page → mark as ready")
            nextPageAdReady = true
            return
        }

        val nextEffectivePage = introPages.getOrNull(nextPage)

        if (nextEffectivePage == null || !nextEffectivePage.hasAd()) {
            Logger.d(TAG, "Next page has no ad → mark as ready")
            nextPageAdReady = true
            return
        }

        val nextAdUnit = nextEffectivePage.adUnitId

        if (nextAdUnit.isNullOrBlank()) {
            Logger.d(TAG, "Next page ad unit null → mark as ready")
            nextPageAdReady = true
            return
        }

        // Example: on page 1 of 3 with page 2's unit already cached for this alias, this gives
        // true, and the countdown may end early once the text and the ad are ready.
        nextPageAdReady = FullscreenNativeAdManager.hasPreloadedAd(alias, nextAdUnit)
        Logger.d(TAG, "Check next page ad | adUnit=$nextAdUnit | ready=$nextPageAdReady")
    }

    /**
     * Every path ends with pageAdReady true, either in the guards below or through displayAd and
     * showBackupOrFallback, so a missing or failed ad never blocks Next.
     */
    private fun showAdByIndex(index: Int) {
        Logger.d(TAG, "showAdByIndex | index=$index")

        val effectivePage = introPages.getOrNull(index)
        if (effectivePage == null) {
            Logger.w(TAG, "Page not found at index $index")
            hideAds()
            pageAdReady = true
            return
        }

        if (!effectivePage.hasAd()) {
            Logger.d(TAG, "Page has no ad | index=$index")
            hideAds()
            pageAdReady = true
            return
        }

        val layoutRes = layoutResIds.getOrNull(index)

        if (layoutRes == null || layoutRes == 0) {
            Logger.w(TAG, "Invalid layout res at index $index")
            hideAds()
            pageAdReady = true
            return
        }

        val adUnit = effectivePage.adUnitId

        if (adUnit.isNullOrBlank()) {
            Logger.w(TAG, "Ad unit null/blank at index $index")
            hideAds()
            pageAdReady = true
            return
        }

        displayAd(adUnit, layoutRes, index)
    }

    private fun showBackupAd(pageIndex: Int, backupId: String) {
        Logger.d(TAG, "showBackupAd | page=$pageIndex | backupId=$backupId")

        // Only the layout is checked: a page without an ad has layout 0 here and shows nothing, so
        // the backup appears only on pages that have their own ad layout.
        val layoutRes = layoutResIds.getOrNull(pageIndex)

        if (layoutRes == null || layoutRes == 0) {
            Logger.w(TAG, "Invalid layout res for backup ad")
            // As in showAdByIndex, a page with no ad layout shows none and does not block Next.
            hideAds()
            pageAdReady = true
            return
        }

        displayAd(backupId, layoutRes, pageIndex)
    }

    private fun displayAd(adUnit: String, layoutRes: Int, pageIndex: Int) {
        Logger.d(TAG, "displayAd | adUnit=$adUnit | layoutRes=$layoutRes | page=$pageIndex")

        // Clears the previous page's ad first, so a failed load leaves the container empty and
        // hidden instead of showing the old ad.
        mBinding.frAds.removeAllViews()
        mBinding.frAds.visibility = View.GONE

        // Reported before the load result is known, so a page counts as shown in analytics even
        // when no ad appears.
        trackIntroPageOnce(pageIndex)

        if (FullscreenNativeAdManager.hasPreloadedAd(alias, adUnit)) {
            val ad = FullscreenNativeAdManager.getPreloadedAd(alias, adUnit)
            if (ad != null) {
                Logger.d(TAG, "Displaying preloaded ad | adUnit=$adUnit")
                // Set before inflation; if inflation or binding throws, the backup path sets it
                // again.
                pageAdReady = true

                try {
                    // The layout's root must be a NativeAdView; any other root makes the cast
                    // throw, and the catch below turns that into a backup attempt.
                    val adView = layoutInflater.inflate(
                        layoutRes,
                        mBinding.frAds,
                        false
                    ) as NativeAdView
                    NativeAdViewBinderUniversal.bind(this, adView, ad)
                    mBinding.frAds.addView(adView)
                    mBinding.frAds.visibility = View.VISIBLE
                    Logger.d(TAG, "Ad displayed successfully")
                } catch (e: Exception) {
                    Logger.e(TAG, "Error inflating ad view | ${e.message}", e)
                    showBackupOrFallback(adUnit, layoutRes, pageIndex)
                }
                return
            } else {
                Logger.w(TAG, "hasPreloaded=true but ad is null | adUnit=$adUnit")
            }
        } else {
            Logger.d(TAG, "Ad not preloaded | adUnit=$adUnit")
        }

        // Reached when the primary ad is not cached, or is reported cached but comes back null.
        showBackupOrFallback(adUnit, layoutRes, pageIndex)
    }

    /**
     * Tries the backup ad in the same layout; every outcome sets pageAdReady true, so Next is
     * never held back by ads.
     */
    private fun showBackupOrFallback(primaryAdUnit: String, layoutRes: Int, pageIndex: Int) {
        val backupId = backupAdId

        if (backupId.isNullOrBlank()) {
            Logger.d(TAG, "No backup ad configured → hide ads")
            pageAdReady = true
            return
        }

        Logger.d(TAG, "Trying backup ad | backupId=$backupId")

        // When displayAd was already called with the backup id from showBackupAd, this repeats the
        // same lookup for the same id.
        if (FullscreenNativeAdManager.hasPreloadedAd(alias, backupId)) {
            val ad = FullscreenNativeAdManager.getPreloadedAd(alias, backupId)
            if (ad != null) {
                Logger.d(TAG, "Displaying backup ad")
                try {
                    val adView = layoutInflater.inflate(
                        layoutRes,
                        mBinding.frAds,
                        false
                    ) as NativeAdView
                    NativeAdViewBinderUniversal.bind(this, adView, ad)
                    mBinding.frAds.addView(adView)
                    mBinding.frAds.visibility = View.VISIBLE
                    pageAdReady = true
                    Logger.d(TAG, "Backup ad displayed successfully")
                    return
                } catch (e: Exception) {
                    Logger.e(TAG, "Error inflating backup ad | ${e.message}", e)
                }
            }
        }

        Logger.w(TAG, "No backup ad available → hide ads")
        pageAdReady = true
    }

    /**
     * Used on backward navigation to request the page's own unit again.
     */
    private fun reloadAd(adUnit: String) {
        Logger.d(TAG, "Reloading ad | adUnit=$adUnit")
        FullscreenNativeAdManager.preloadOne(alias, adUnit, this)
    }

    private fun preloadNextIntroIfNeeded(currentPage: Int) {
        // Asks IntroFlowManager for the load plan at the current page and preloads the ad unit of
        // the page the plan holds, unless it is cached; the log treats that as the page after
        // currentPage.
        val loadPlan = IntroFlowManager.getIntroLoadPlanAt(currentPage) ?: run {
            Logger.d(TAG, "No load plan for page $currentPage")
            return
        }

        val nextAdUnit = loadPlan.page.adUnitId?.takeIf { it.isNotBlank() } ?: run {
            Logger.d(TAG, "No ad unit in load plan")
            return
        }

        if (FullscreenNativeAdManager.hasPreloadedAd(alias, nextAdUnit)) {
            Logger.d(TAG, "Next intro ad already preloaded | adUnit=$nextAdUnit")
            return
        }

        Logger.d(TAG, "Preloading next intro page ad | page=${currentPage + 1} | adUnit=$nextAdUnit")
        FullscreenNativeAdManager.preloadOne(alias, nextAdUnit, this)
    }

    private fun hideAds() {
        Logger.d(TAG, "hideAds")
        mBinding.frAds.visibility = View.GONE
        mBinding.frAds.removeAllViews()
    }

    private fun trackIntroPageOnce(pageIndex: Int) {
        // Each effective index is reported once per activity instance, so swiping back and forth
        // does not log bg_intro again.
        if (trackedIntroPages.contains(pageIndex)) return
        trackedIntroPages.add(pageIndex)

        // current_play_index is set to "-1" only the first time page 0 is tracked; gotoNextScreen
        // later sets it to "0".
        if (pageIndex == 0 && !introPlayIndexSet) {
            introPlayIndexSet = true
            FirebaseAnalyticsManager.setUserProperty("current_play_index", "-1")
        }

        // current_intro_step counts effective pages from 1, while the event's step and placement
        // use originIndex. Example: with config pages 0 and 2 valid, the second page sets
        // current_intro_step "2", step 3 and placement "intro_page_2".
        FirebaseAnalyticsManager.setUserProperty("current_intro_step", (pageIndex + 1).toString())

        // The index is valid here because callers reach displayAd only after finding it in
        // introPages or in layoutResIds, which has the same size.
        val effectivePage = introPages[pageIndex]
        FirebaseAnalyticsManager.logEvent(
            "bg_intro",
            Bundle().apply {
                putInt("step", effectivePage.originIndex + 1)
                putString("placement", "intro_page_${effectivePage.originIndex}")
                putString("alias", alias)
            }
        )

        Logger.d(TAG, "Tracked intro page | index=$pageIndex | step=${effectivePage.originIndex + 1}")
    }

    private fun gotoNextScreen() {
        Logger.d(TAG, "gotoNextScreen | Completing intro flow")

        // The splash controller is told the intro is done before it is asked to show its ad, and
        // the persistent intro state is stored before the activity finishes.
        SplashIntroAdController.setIntroDone(true)
        SplashIntroAdController.tryShowAfterIntro(this)

        IntroState.setIntroDone(this)

        // finish is queued on the decor view, and the language saving and completion analytics
        // follow 120 ms later.
        window.decorView.post {
            finish()
        }

        window.decorView.postDelayed({
            // The code and the name must both be non-empty for the language to be saved and passed
            // to AdsActivityBridge.
            if (!selectedLanguageCode.isNullOrEmpty() && !selectedLanguageName.isNullOrEmpty()) {
                LanguageStorage.save(
                    this,
                    selectedLanguageCode!!,
                    selectedLanguageName!!
                )
                AdsActivityBridge.setIntroDone(
                    selectedLanguageCode!!,
                    selectedLanguageName!!
                )
                Logger.d(
                    TAG,
                    "Language saved | code=$selectedLanguageCode | name=$selectedLanguageName"
                )
            }

            // Resets both progress properties to "0" once the intro is done.
            FirebaseAnalyticsManager.setUserProperty("current_play_index", "0")
            FirebaseAnalyticsManager.setUserProperty("current_intro_step", "0")
            FirebaseAnalyticsManager.logEvent(
                "intro_done",
                Bundle().apply {
                    putString("alias", alias)
                }
            )

            Logger.d(TAG, "Intro done tracking complete")
        }, 120)
    }

    private fun getData() {
        // Art and title are picked by originIndex, not by position: origins 0 and 1 have their
        // own, and any other origin, such as 2 or 5, gets the third set.
        tutorialAdapter?.submitData(introPages.map { effectivePage ->
            val originIndex = effectivePage.originIndex
            IntroAdsModel(
                imageRes = when (originIndex) {
                    0 -> R.drawable.story_1_op_1
                    1 -> R.drawable.story_1_op_2
                    else -> R.drawable.story_1_op_3
                },
                titleRes = when (originIndex) {
                    0 -> R.string.txt_title_onboarding_1
                    1 -> R.string.txt_title_onboarding_2
                    else -> R.string.txt_title_onboarding_3
                }
            )
        })
    }

    private fun startIntroMusic() {
        // Created once and looped; onStart and onResume both call this, and the isPlaying check
        // keeps the second call from restarting playback, while after onPause start resumes where
        // pause left it.
        if (mediaPlayer == null) {
            val player = MediaPlayer.create(this, R.raw.bg_music)
            player.isLooping = true
            mediaPlayer = player
        }

        if (mediaPlayer?.isPlaying == false) {
            mediaPlayer?.start()
            Logger.d(TAG, "Intro music started")
        }
    }

    private fun stopIntroMusic() {
        // Stops only a playing player but releases it in every case; clearing the field lets
        // startIntroMusic create a new one.
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
                Logger.d(TAG, "Intro music stopped")
            }
            release()
        }
        mediaPlayer = null
    }

    override fun onAnimStart() {
        // Handles the callback only while animatingPage equals posViewPager; onPageSelected sets
        // both to the same position.
        if (animatingPage != posViewPager) {
            Logger.d(
                TAG,
                "onAnimStart | Wrong page | animating=$animatingPage | current=$posViewPager"
            )
            return
        }

        Logger.d(TAG, "onAnimStart | page=$posViewPager")
        textAnimationDone = false
        // Swiping is turned off while the text animates and turned back on in onAnimEnd.
        setPagingEnabled(false)
    }

    override fun onAnimEnd() {
        if (animatingPage != posViewPager) {
            Logger.d(TAG, "onAnimEnd | Wrong page | animating=$animatingPage | current=$posViewPager")
            return
        }

        Logger.d(TAG, "onAnimEnd | page=$posViewPager")
        // Text completion is one of the gates; tryEnableNext then decides whether Next can be
        // enabled.
        textAnimationDone = true
        tryEnableNext()
        setPagingEnabled(true)
    }

    /**
     * Called only from onAnimEnd and onTimeoutComplete, so pageAdReady becoming true later does
     * not by itself enable Next.
     */
    private fun tryEnableNext() {
        if (!textAnimationDone || !pageAdReady) {
            Logger.d(TAG, "Not ready | textAnim=$textAnimationDone | adReady=$pageAdReady")
            return
        }

        // While a countdown runs, Next stays off unless all three flags allow a skip;
        // onTimeoutComplete stops the countdown before calling here, so an expired timeout always
        // passes this check.
        if (isCountingDown && !canSkipTimeout()) {
            Logger.d(TAG, "Still counting down | nextAdReady=$nextPageAdReady")
            return
        }

        Logger.d(TAG, "Enable Next button | page=$posViewPager")
        mBinding.btnNext.isEnabled = true
        // Enabling Next also ends any countdown and replaces its label with the plain text.
        stopCountdown()
        updateButtonText(posViewPager, showCountdown = false)
    }

    private fun setPagingEnabled(enabled: Boolean) {
        mBinding.viewPager2.isUserInputEnabled = enabled
        Logger.d(TAG, "Paging ${if (enabled) "enabled" else "disabled"}")
    }

    private fun initWindow() {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Registered in initViewPager; onPageSelected is the one place that resets per-page state.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            Logger.d(TAG, "Page selected | position=$position")

            animatingPage = position
            posViewPager = position
            // Clears the page's readiness flags and disables Next before handlePageChange queues
            // the ad work that sets them again.
            pageAdReady = false
            nextPageAdReady = false
            textAnimationDone = false
            mBinding.btnNext.isEnabled = false

            // lastPosition is read before it is updated, so handlePageChange sees the previous
            // page.
            handlePageChange(lastPosition, position)
            lastPosition = position
            tutorialAdapter?.setSelectedIndex(position)
            updateButtonText(position)
            // Started after updateButtonText; the countdown's first tick then replaces the label
            // with its seconds.
            startPageCountdown(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // Records the settled page once scrolling stops.
                previousPage = posViewPager
            }
        }
    }
}
