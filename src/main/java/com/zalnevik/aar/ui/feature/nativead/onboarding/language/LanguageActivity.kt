/*
 * Runs the onboarding language picker: a fixed list of languages, a native ad slot and a Next
 * button that stays disabled until a language is picked and a configured wait has elapsed. All
 * settings come from the "rc_json" extra parsed into AppOpenConfig, whose language section gives
 * the wait in seconds, up to two ad unit IDs and an ad layout name. The first pick saves and
 * applies the language and swaps the ad from the first unit to the second, and later picks briefly
 * show a translating dialog. Next either forwards alias, orientation, language and config to
 * IntroAdsActivity or records onboarding as done, then finishes.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.databinding.ActivityLanguageBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.utils.LanguageUtil
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class LanguageActivity : BaseActivity<ActivityLanguageBinding>() {

    /** Alias cấu hình ads */
    private lateinit var alias: String

    /** Adapter hiển thị danh sách ngôn ngữ */
    private var languageAdapter: LanguageAdapter? = null

    /** Ngôn ngữ đang được chọn */
    private var selectedLanguage: LanguageModel? = null

    /** Layout XML của native ad */
    private var languageLayoutRes = 0

    /** Danh sách Ad Unit IDs */
    private var adIds: List<String> = emptyList()

    /** Index ads hiện tại (0 = ads 1, 1 = ads 2) */
    private var currentAdIndex = 0

    /** Số lần user đổi ngôn ngữ trong lần mở activity hiện tại */
    private var languageSelectCount = 0

    /** Cờ user đã chọn ngôn ngữ ít nhất 1 lần */
    private var hasSelectedLanguage = false

    /** Dialog loading khi user đổi ngôn ngữ */
    private var translatingDialog: Dialog? = null

    /** Cờ bật/tắt ads ở màn Language */
    private var isLanguageAdsEnabled = true
    // =========================
    // TIME GATE
    // =========================

    /** timeout gate (ms) */
    private var timeOutMs = 0L

    /** thời điểm vào màn */
    private var enterTime = 0L

    /** cờ đã qua gate */
    private var timeGatePassed = false
    /**
     * Set only after a native ad has been bound into frAds, to the unit that ad came from.
     */
    private var currentAdUnit: String? = null
    /**
     * Becomes true once displayLanguageAd has fallen back from index 0 to index 1, which keeps
     * that fallback from running a second time; handleLanguageSelection resets it.
     */
    private var isTryingBackup = false
    /**
     * Assigned in parseConfig; the Next click reads introConfigs from it to choose between intro
     * and no intro.
     */
    private lateinit var appOpenConfig: AppOpenConfig
    /**
     * Guard for trackLanguageEndOnce so the end event is sent at most once per activity instance.
     */
    private var languageEndTracked = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityLanguageBinding {
        return ActivityLanguageBinding.inflate(inflater)
    }

    /**
     * Order matters: alias must be set before preloadIntroAds and displayLanguageAd use it as a
     * key, and parseConfig must fill timeOutMs, adIds and languageLayoutRes before the gate starts
     * and the ad is shown.
     */
    override fun initData() {
        initAnalytics()
        parseIntent()
        // Without an alias parseIntent has finished the activity, and nothing below may run.
        if (isFinishing) return
        parseConfig()
        initTimeGate()
        preloadIntroAds()
        setupRecyclerView()
        displayLanguageAd()
        // The button starts disabled; tryEnableNext is the only path that enables it again.
        disableNext()
    }

    override fun onClickViews() {
        blockBackPress()
        setupNextButton()
    }

    /* =========================================================
     * INIT
     * ========================================================= */

    private fun initAnalytics() {
        FirebaseAnalyticsManager.setUserProperty("current_play_index", "-2")
        FirebaseAnalyticsManager.logEvent("language_select")
    }

    private fun parseIntent() {
        // The return inside run exits parseIntent and leaves alias unset; initData checks
        // isFinishing right after, so no later step reads it.
        alias = intent.getStringExtra("alias") ?: run {
            Logger.e(TAG, "Missing alias")
            finish()
            return
        }
    }

    private fun parseConfig() {
        appOpenConfig = AppOpenConfig.fromJson(intent.getStringExtra("rc_json"))
        val languageConfigs = appOpenConfig.languageConfigs

        // Without a language section the activity finishes and returns, so the wait time and ad
        // fields stay at their defaults.
        if (languageConfigs == null) {
            Logger.e(TAG, "languageConfigs is null")
            finish()
            return
        }

        // --- gate time ---
        timeOutMs = languageConfigs.timeOut * 1000L

        // --- ads ---
        val ids = languageConfigs.ids
        val layouts = languageConfigs.layoutAd

        // A missing or empty ID list or layout list turns ads off for the whole screen, and
        // displayLanguageAd then only hides the container.
        if (ids.isNullOrEmpty() || layouts.isNullOrEmpty()) {
            Logger.w(TAG, "Language ads disabled (missing id or layout)")
            isLanguageAdsEnabled = false
            hideAds()
        } else {
            // Only two IDs are kept: index 0 is the primary ad, and index 1 is the fallback and
            // the ad shown after the first pick. For example, [a, b, c] becomes [a, b].
            adIds = ids.take(2)

            // Only the first layout name is used, looked up by name among the app's layout
            // resources; getIdentifier returns 0 when no layout has that name.
            languageLayoutRes = resources.getIdentifier(
                layouts.first(),
                "layout",
                packageName
            )

            if (languageLayoutRes == 0) {
                Logger.w(TAG, "Language ads disabled (invalid layout)")
                isLanguageAdsEnabled = false
                hideAds()
            }
        }
    }

    private fun preloadIntroAds() {
        // Each plan's page carries the ad unit to warm up for the intro screens that follow.
        val plans = IntroFlowManager.getLanguageLoadPlans()
        if (plans.isEmpty()) {
            Logger.d(TAG, "No language load plans → skip preload")
            return
        }

        Logger.d(TAG, "Preloading intro ads | planCount=${plans.size}")

        plans.forEach { plan ->
            val adUnit = plan.page.adUnitId
            if (adUnit.isNullOrBlank()) {
                Logger.d(TAG, "Skip preload | adUnit is null/blank for page=${plan.page.originIndex}")
                return@forEach
            }

            // A request is made only when the manager holds no ad for this alias and unit, so
            // reopening the screen does not ask for a unit it already has.
            if (!FullscreenNativeAdManager.hasPreloadedAd(alias, adUnit)) {
                Logger.d(TAG, "Preload intro ad | adUnit=$adUnit | page=${plan.page.originIndex}")
                FullscreenNativeAdManager.preloadOne(alias, adUnit, this)
            } else {
                Logger.d(TAG, "Skip preload | Already loaded | adUnit=$adUnit")
            }
        }
    }


    private fun blockBackPress() {
        // Chặn nút back ở màn Language
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // An always-enabled callback with an empty body consumes every back press, so Next is
            // the only way off this screen.
            override fun handleOnBackPressed() {}
        })
    }

    private fun setupNextButton() {
        // The listener re-checks both conditions itself instead of relying only on the button's
        // enabled state.
        mBinding.btnNext.setOnClickListener {

            // --- chặn click khi chưa đủ điều kiện ---
            if (!hasSelectedLanguage || !timeGatePassed) {
                Logger.d(TAG, "Next blocked | hasSelected=$hasSelectedLanguage | gatePassed=$timeGatePassed")
                return@setOnClickListener
            }

            val lang = selectedLanguage?.isoLanguage
            val langName = selectedLanguage?.languageName

            // Code and name must both be non-empty, because both are forwarded or saved on either
            // path.
            if (lang.isNullOrEmpty() || langName.isNullOrEmpty()) {
                Logger.w(TAG, "Language missing when click Next")
                return@setOnClickListener
            }

            // --- check intro có bật hay không ---
            val enableScene = appOpenConfig.introConfigs?.enableScene ?: false

            // --- track ---
            trackLanguageEndOnce(if (enableScene) "intro" else "home")

            // The end event is tracked before navigating, with the target chosen by the same
            // enableScene flag.
            if (enableScene) {
                openIntro(lang, langName)
            } else {
                completeWithoutIntro(lang, langName)
            }

            // Finishing happens on both paths, after starting the intro or after recording
            // completion.
            finish()
        }
    }


    /* =========================================================
     * NAVIGATION
     * ========================================================= */

    private fun openIntro(code: String, name: String) {
        Logger.d(TAG, "Opening intro | lang=$code")

        // rc_json is passed through unchanged so the intro screen parses the same config;
        // orientation falls back to "auto" when the extra is absent.
        val intent = Intent(this, IntroAdsActivity::class.java).apply {
            putExtra("alias", alias)
            putExtra("orientation", getIntent().getStringExtra("orientation") ?: "auto")
            putExtra("selected_language_code", code)
            putExtra("selected_language_name", name)
            putExtra("rc_json", getIntent().getStringExtra("rc_json"))
        }

        startActivity(intent)
    }

    private fun completeWithoutIntro(code: String, name: String) {
        Logger.d(TAG, "Complete without intro | lang=$code")

        // Completion is recorded in three places: LanguageStorage holds code and name, IntroState
        // marks the intro done, and AdsActivityBridge receives the language.
        LanguageStorage.save(this, code, name)
        IntroState.setIntroDone(this)
        AdsActivityBridge.setIntroDone(code, name)

        Logger.d(TAG, "Intro disabled → go Home directly")
    }


    /**
     * timeOutMs comes from the config in seconds times 1000, so a timeOut of 3 gives 3000 ms. The
     * gate is polled every 100 ms, and its first check comes 100 ms after entry even when the
     * timeout is 0.
     */
    private fun initTimeGate() {
        timeGatePassed = false
        enterTime = System.currentTimeMillis()

        Logger.d(TAG_GATE, "Start gate | timeout=${timeOutMs / 1000}s")

        // check mỗi 100ms
        mBinding.root.postDelayed(::checkTimeGate, 100)
    }

    /**
     * The check re-posts itself until elapsed reaches timeOutMs. With 3000 ms it passes at the
     * first poll at or after 3000 ms (about 30 polls), then stops posting.
     */
    private fun checkTimeGate() {
        val elapsed = System.currentTimeMillis() - enterTime
        if (elapsed >= timeOutMs) {
            timeGatePassed = true
            Logger.d(TAG_GATE, "Gate passed | elapsed=${elapsed}ms")
            tryEnableNext()
        } else {
            mBinding.root.postDelayed(::checkTimeGate, 100)
        }
    }
    /**
     * Called both when the gate passes and after each selection, so whichever of the two happens
     * last enables the button.
     */
    private fun tryEnableNext() {
        if (hasSelectedLanguage && timeGatePassed) {
            Logger.d(TAG, "Enabling next button")
            enableNext()
        }
    }
    private fun enableNext() {
        mBinding.btnNext.isEnabled = true
        mBinding.btnNext.alpha = 1f
    }

    /**
     * Half alpha is the only visual cue that the button is disabled; enableNext restores full
     * alpha.
     */
    private fun disableNext() {
        mBinding.btnNext.isEnabled = false
        mBinding.btnNext.alpha = 0.5f
    }


    /* =========================================================
     * HELPER METHODS
     * ========================================================= */

    /**
     * Setup RecyclerView chọn ngôn ngữ
     */
    private fun setupRecyclerView() {
        val rv = mBinding.rclLanguage
        rv.layoutManager = LinearLayoutManager(this)

        // Row taps go to onLanguageSelected, which keeps the adapter's highlight and
        // selectedLanguage in step.
        languageAdapter = LanguageAdapter(this) { language ->
            onLanguageSelected(language)
        }

        rv.adapter = languageAdapter
        languageAdapter?.submitData(getLanguageList())
    }

    /**
     * Xử lý khi user chọn 1 ngôn ngữ
     */
    private fun onLanguageSelected(lang: LanguageModel) {
        Logger.d(
            TAG,
            "Language selected | code=${lang.isoLanguage} | name=${lang.languageName}"
        )
        // Every pick, not just the first, writes the preference and applies the language at once.
        saveLanguage(lang.isoLanguage)
        LanguageUtil.applyLanguage(this, lang.isoLanguage)

        // Đánh dấu selected
        languageAdapter?.setSelectLanguage(lang)
        selectedLanguage = lang


        // Đếm số lần đổi ngôn ngữ
        languageSelectCount++
        if (languageSelectCount >= 2) {
            // The count starts at 0, so the first pick (count 1) shows no dialog and every pick
            // from the second one on does.
            showTranslatingPopup()
        }

        // Lần đầu chọn
        if (!hasSelectedLanguage) {
            // The flag is set before the ad swap, so handleLanguageSelection runs only for the
            // first pick.
            hasSelectedLanguage = true
            handleLanguageSelection()
        }

        tryEnableNext()
    }

    /**
     * Display ad dựa theo state hiện tại (0 = first ad, 1 = backup)
     */
    private fun displayLanguageAd() {
        // The ad is resolved from the current index. It is shown only when the manager already
        // holds a preloaded ad; otherwise the code falls back once from index 0 to 1, and if that
        // also fails the container is hidden.
        Logger.d(TAG, "displayLanguageAd | enabled=$isLanguageAdsEnabled | adCount=${adIds.size} | currentIndex=$currentAdIndex")

        if (!isLanguageAdsEnabled) {
            hideAds()
            return
        }

        if (adIds.isEmpty() || languageLayoutRes == 0) {
            Logger.w(TAG, "No ads to display | idsEmpty=${adIds.isEmpty()} | layoutRes=$languageLayoutRes")
            hideAds()
            return
        }

        // getOrNull makes an index past the end hide the container instead of throwing.
        val adUnit = adIds.getOrNull(currentAdIndex)

        if (adUnit.isNullOrBlank()) {
            Logger.w(TAG, "Ad unit is null/blank at index $currentAdIndex")
            hideAds()
            return
        }

        Logger.d(TAG, "Checking for ad | adUnit=$adUnit | index=$currentAdIndex")

        val hasPreloaded = FullscreenNativeAdManager.hasPreloadedAd(alias, adUnit)

        if (hasPreloaded) {
            // hasPreloadedAd can be true while getPreloadedAd returns null; that case goes on to
            // the fallback like a missing ad.
            val preloadedAd = FullscreenNativeAdManager.getPreloadedAd(alias, adUnit)

            if (preloadedAd != null) {
                Logger.d(TAG, "Found preloaded ad | adUnit=$adUnit")
                showNativeAd(adUnit, preloadedAd)
                return
            } else {
                Logger.w(TAG, "hasPreloaded=true but ad is null | adUnit=$adUnit")
            }
        }

        // Try backup if first ad not available
        if (!isTryingBackup && adIds.size > 1 && currentAdIndex == 0) {
            // This recursion happens at most once: the flag is set and the index becomes 1. For
            // example, with [a, b] and no ad for a, b is checked next, and if b has none either
            // the container is hidden.
            Logger.d(TAG, "Primary ad not ready | Trying backup ad")
            isTryingBackup = true
            currentAdIndex = 1
            displayLanguageAd()
        } else {
            Logger.w(TAG, "No ads available | hiding ad container")
            hideAds()
        }
    }

    /**
     * Gán NativeAd vào layout
     */
    private fun showNativeAd(adUnit: String, nativeAd: NativeAd) {
        Logger.d(TAG, "showNativeAd | adUnit=$adUnit | layoutRes=$languageLayoutRes")

        try {
            // Inflating without attaching returns the layout's own root, which must be a
            // NativeAdView; a failed cast or bind is caught below and hides the ads.
            val adView = layoutInflater.inflate(
                languageLayoutRes,
                mBinding.frAds,
                false
            ) as NativeAdView

            // Old views are removed before the new ad is added, so swapping to the second ad
            // replaces the first instead of stacking them.
            mBinding.frAds.removeAllViews()

            // === DÙNG UniversalBinder ===
            NativeAdViewBinderUniversal.bind(
                this,
                adView,
                nativeAd
            )

            mBinding.frAds.addView(adView)
            mBinding.frAds.visibility = View.VISIBLE
            currentAdUnit = adUnit

            Logger.d(TAG, "Native ad displayed successfully")
        } catch (e: Exception) {
            Logger.e(TAG, "Error showing native ad | ${e.message}", e)
            hideAds()
        }
    }

    /**
     * Ẩn layout ads khi không có quảng cáo
     */
    private fun hideAds() {
        Logger.d(TAG, "hideAds | Setting ad container to GONE")
        // Removing the views as well as hiding the container means a later showNativeAd starts
        // from an empty frame.
        mBinding.frAds.visibility = View.GONE
        mBinding.frAds.removeAllViews()
    }

    /**
     * Xử lý logic sau lần chọn ngôn ngữ đầu tiên
     * → swap sang quảng cáo thứ 2 (nếu ads bật và có đủ 2 ad)
     */
    private fun handleLanguageSelection() {
        Logger.d(TAG, "handleLanguageSelection | enabled=$isLanguageAdsEnabled | adCount=${adIds.size}")

        // With ads off or only one ID, the index-0 ad stays in place after the first pick.
        if (!isLanguageAdsEnabled || adIds.size < 2) {
            Logger.d(TAG, "Skip ad swap | not enabled or insufficient ads")
            return
        }

        // Index 1 is forced here; if it has no ad ready the container is hidden rather than going
        // back to index 0, because the fallback only runs from index 0.
        currentAdIndex = 1
        isTryingBackup = false
        Logger.d(TAG, "Swapping to second ad | newIndex=$currentAdIndex")
        displayLanguageAd()
    }

    /**
     * Hiển thị dialog 'translating' khi user đổi ngôn ngữ nhiều lần
     */
    private fun showTranslatingPopup() {

        // Fast repeated picks reuse the showing dialog instead of stacking new ones.
        if (translatingDialog?.isShowing == true) {
            Logger.d(TAG, "Translating dialog already showing")
            return
        }

        Logger.d(TAG, "Showing translating dialog")

        // The dialog cannot be cancelled by the user; only the timer or onDestroy dismisses it.
        translatingDialog = Dialog(this).apply {
            setContentView(R.layout.dialog_translating)
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        translatingDialog?.show()

        // onFinish dismisses the dialog about 1.5 s after start; onTick is empty, so the 3000 ms
        // interval has no visible effect.
        object : CountDownTimer(1500, 3000) {
            override fun onTick(millis: Long) {}
            override fun onFinish() {
                // The dismissal is skipped once the activity is finishing; onDestroy dismisses the
                // dialog in that case.
                if (!isFinishing) {
                    translatingDialog?.dismiss()
                    Logger.d(TAG, "Translating dialog dismissed")
                }
            }
        }.start()
    }

    /**
     * Ghi nhận event đóng màn Language (chỉ 1 lần)
     * @param nextScreen home | intro
     */
    private fun trackLanguageEndOnce(nextScreen: String) {
        if (languageEndTracked) {
            Logger.d(TAG, "Language end already tracked")
            return
        }
        languageEndTracked = true

        // A local copy lets the null checks below apply to one value even if selectedLanguage
        // changes.
        val lang = selectedLanguage

        Logger.d(TAG, "Tracking language end | next=$nextScreen | lang=${lang?.isoLanguage}")

        // The fourth argument reports whether any language was selected, so a null selection is
        // still tracked with null code and name.
        FirebaseAnalyticsManager.trackLanguageEnd(
            alias,
            lang?.isoLanguage,
            lang?.languageName,
            lang != null,
            nextScreen
        )
    }

    /**
     * Lưu ngôn ngữ vào SharedPreferences
     */
    private fun saveLanguage(lang: String) {
        Logger.d(TAG, "Saving language preference | lang=$lang")
        // Only the code is stored here, under key "lang" in the "app_language" preferences; the
        // name is saved only through LanguageStorage on the no-intro path.
        getSharedPreferences("app_language", MODE_PRIVATE)
            .edit().putString("lang", lang).apply()
    }

    /**
     * Danh sách ngôn ngữ mặc định
     */
    private fun getLanguageList(): ArrayList<LanguageModel> {
        // Ten fixed entries; list order is the order the adapter shows them in.
        return arrayListOf(
            LanguageModel("English (United States)", "en", false, R.drawable.ic_english),
            LanguageModel("Vietnamese", "vi", false, R.drawable.ic_vietnamese),
            LanguageModel("Portuguese (Brazil)", "pt", false, R.drawable.ic_portugal),
            LanguageModel("Chinese (Simplified)", "zh", false, R.drawable.ic_china),
            LanguageModel("Japanese", "ja", false, R.drawable.ic_japanese),
            LanguageModel("Korean", "ko", false, R.drawable.ic_korean),
            LanguageModel("Indonesian", "id", false, R.drawable.ic_indonesian),
            LanguageModel("Malay", "ms", false, R.drawable.ic_malay),
            LanguageModel("French", "fr", false, R.drawable.ic_france),
            LanguageModel("German", "de", false, R.drawable.ic_german)
        )
    }

    /**
     * Cleanup khi activity bị destroy
     */
    override fun onDestroy() {
        Logger.d(TAG, "onDestroy")
        // The dialog is dismissed before super.onDestroy, since the timer's dismissal is skipped
        // once the activity is finishing.
        translatingDialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "LanguageActivity"
        /**
         * A separate tag keeps the time-gate logs apart from the rest of the screen's logs.
         */
        private const val TAG_GATE = "LanguageGate"
    }
}
