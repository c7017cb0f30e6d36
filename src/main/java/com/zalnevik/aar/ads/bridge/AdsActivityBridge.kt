/*
 * Exposes a flat set of static entry points that parse ad configuration JSON, hand it to five
 * per-format native ad managers keyed by an alias string, and start the activities that show
 * fullscreen, sequence and intro ads. Configuration goes in through the create methods or
 * setConfigFromUnity, and the show, preload, ready and callback calls then address the same alias.
 * Every preload method and most show methods check connectivity first and return silently after a
 * warning when offline. Hide, close, stop and clear calls delegate without that check.
 * Process-wide state is the environment, which gates test-device setup and the debug panel, plus
 * the intro-completion fields and the map of event handlers.
 */
package com.zalnevik.aar.ads.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log

import com.zalnevik.aar.R
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdCallback
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.ui.multiple.MultipleNativeAdsFullScreenActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.sequence.SequenceNativeAdsActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.single.SingleNativeAdFullScreenActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent.SingleTransparentNativeAdFullScreenActivity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.zalnevik.aar.utils.InternetMonitor
import com.zalnevik.aar.utils.NetworkUtils
import com.zalnevik.aar.utils.debug.DebugOverlayActivity
import com.zalnevik.aar.utils.debug.Logger
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.gson.Gson

object AdsActivityBridge {

    /**
     * Defaults to RELEASE, in which initAds skips test-device setup and openDebugPanel does
     * nothing. It can be assigned directly or through setEnvironment(String).
     */
    @JvmStatic
    var environment: Environment = Environment.RELEASE

    /**
     * These getters re-read environment on each access, so a change made after startup applies to
     * the next initAds, openAdInspector or openDebugPanel call.
     */
    private val isDebug: Boolean get() = environment == Environment.DEBUG
    private val isStaging: Boolean get() = environment == Environment.STAGING

    @JvmStatic
    fun setEnvironment(env: String) {
        // valueOf needs an exact constant name, so the input is upper-cased first with Kotlin's
        // locale-independent uppercase(). For example "staging" becomes STAGING, while unknown
        // text such as "prod" throws IllegalArgumentException and falls back to RELEASE instead of
        // propagating.
        environment = try {
            Environment.valueOf(env.uppercase())
        } catch (e: Exception) {
            Environment.RELEASE
        }
        Logger.d("AdsBridge", "Environment set to $environment")
    }

    /**
     * The private setter means only setIntroDone changes this and the two language fields. Nothing
     * here resets them, so once true it stays true for the life of the process.
     */
    @JvmStatic
    var isIntroDone: Boolean = false
        private set

    @JvmStatic
    var selectedLanguageCode: String? = null
        private set

    @JvmStatic
    var selectedLanguageName: String? = null
        private set

    /**
     * Maps an event name to its handler, which receives two strings; for INTRO_DONE these are the
     * language code and the language name. Firing an event that has no registered handler does
     * nothing.
     */
    private val unityCallbacks = mutableMapOf<String, (String, String) -> Unit>()

    /**
     * Registers the handler for one event name, replacing any earlier one, e.g. "INTRO_DONE".
     */
    @JvmStatic
    fun registerUnityCallback(event: String, callback: (String, String) -> Unit) {
        unityCallbacks[event] = callback
    }

    @JvmStatic
    fun initAds(activity: Activity, alias: String) {
        // Test device IDs come from string resources and are only set for STAGING.
        // setRequestConfiguration affects ad requests made after it, so it runs here before
        // initialize and before any preload that follows.
        if (isStaging) {
            val testDeviceIds = listOf(
                activity.getString(R.string.REDMI_NOTE_12_TURBO),
                activity.getString(R.string.ZTE_BLADE_A55),
                activity.getString(R.string.EMU_SAMSUNG)
            )
            val config =
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(config)
            Logger.d("AdsBridge", "Mobile Init test devices: $testDeviceIds")
        }
        // Initialization proceeds asynchronously, and the empty completion listener means nothing
        // waits for it to finish. Each create*Instance method calls initAds again after storing
        // its config.
        MobileAds.initialize(activity) { }
    }

    @JvmStatic
    fun resolveLayout(
        context: Context,
        name : String,
        defaultLayout: Int = R.layout.fs_multi_01
    ): Int {
        val resId = context.resources.getIdentifier(name, "layout", context.packageName)
        val finalResId = if (resId != 0) resId else defaultLayout
        Log.d("ResolveLayout", "name=$name | foundResId=$resId | finalResId=$finalResId | finalName=${context.resources.getResourceEntryName(finalResId)}")
        return finalResId
    }

    /**
     * Prefers an orientation-specific variant over the plain name, and the orientation match
     * ignores case. With name "ad_01", "landscape" tries ad_01_land, "portrait" tries ad_01_port,
     * and "auto" tries whichever suffix matches the current configuration. If that variant is
     * missing, or orientation is any other text, it tries ad_01 and then defaultLayout.
     */
    @JvmStatic
    fun resolveLayout(context: Context, name: String, orientation: String, defaultLayout: Int = R.layout.fs_single_universal_01): Int {
        Logger.d("AdsBridge", "Orientation: $orientation")
        // A local helper so that every candidate name goes through the same lookup; a result of 0
        // means the layout was not found.
        fun res(layoutName: String) = context.resources.getIdentifier(layoutName, "layout", context.packageName)

        // landscape requested: prefer the "_land" variant
        if (orientation.lowercase() == "landscape") {
            res("${name}_land").takeIf { it != 0 }?.let { return it }
        }

        // portrait requested: prefer the "_port" variant
        if (orientation.lowercase() == "portrait") {
            res("${name}_port").takeIf { it != 0 }?.let { return it }
        }

        if(orientation.lowercase() == "auto"){
            // Any configuration other than landscape, including an undefined orientation, picks
            // "_port".
            val suffix = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "_land" else "_port"
            res("$name$suffix").takeIf { it != 0 }?.let { return it }
        }
        return res(name).takeIf { it != 0 } ?: defaultLayout
    }


    /**
     * One parsed config is given to all five managers under the same alias. A parse error is
     * caught and logged, so no manager is updated. If one setConfig call throws, the managers
     * before it keep the new config and those after it do not. Unlike the create methods, this
     * does not call initAds.
     */
    @JvmStatic
    fun setConfigFromUnity(activity: Activity, alias: String, json: String) {
        try {
            val config = Gson().fromJson(json, AndroidNAConfig::class.java)
            BannerNativeAdManager.setConfig(alias, config, activity)
            FullscreenNativeAdManager.setConfig(alias, config, activity)
            OverlayPopupNativeAdManager.setConfig(alias, config, activity)
            OverlayCollapseNativeAdManager.setConfig(alias, config, activity)
            OverlayCollapseReloadNativeAdManager.setConfig(alias, config, activity)
            Logger.d("AdsBridge", "Config applied for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Config parse failed: ${e.message}")
        }
    }

    /**
     * State is written before the INTRO_DONE handler runs, so a handler that reads isIntroDone or
     * the language fields sees the new values. The handler runs on the calling thread. With no
     * handler registered, only the state and the log change.
     */
    @JvmStatic
    fun setIntroDone(languageCode: String, languageName: String) {
        isIntroDone = true
        selectedLanguageCode = languageCode
        selectedLanguageName = languageName
        Logger.d("AdsBridge", "Intro done | lang=$languageName ($languageCode)")
        unityCallbacks["INTRO_DONE"]?.invoke(languageCode, languageName)
    }

    /**
     * Starts SplashActivity without the connectivity check the other show methods make.
     * orientation has a default but comes before rcJson, so a Kotlin caller must name rcJson to
     * use that default, and Java callers always pass all four. Extras are looked up by these exact
     * key strings, so renaming a key here needs the same change where it is read.
     */
    @JvmStatic
    fun showLanguageIntroAds(
        activity: Activity,
        alias: String,
        orientation: String = "portrait",
        rcJson: String
    ) {
        val intent = Intent(activity, SplashActivity::class.java).apply {
            putExtra("alias", alias)
            putExtra("orientation", orientation)
            putExtra("rc_json", rcJson)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }


    /**
     * Chooses between two display paths. When enablePause is true it opens
     * SingleNativeAdFullScreenActivity through showSingleAd; when false it shows the
     * overlay-collapse fullscreen view through showFullScreenOverlay. Both callees check
     * connectivity again, so this early check mainly logs under this method's own name.
     */
    @JvmStatic
    fun showSingleAdWithPauseOption(
        activity: Activity,
        alias: String,
        layout: String,
        duration: Int,
        enablePause: Boolean,
        orientation: String
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showSingleAdWithPauseOption for $alias")
            return
        }
        if (enablePause) {
            showSingleAd(activity, alias, layout, duration, orientation)
        } else {
            showFullScreenOverlay(alias, activity, layout, duration, orientation)
        }
    }

    /**
     * Parses jsonConfig and stores it for this alias in the banner manager only, then initializes
     * the Mobile Ads SDK. A parse failure skips both steps and is only logged, so the caller gets
     * no error back.
     */
    @JvmStatic
    fun createBannerInstance(activity: Activity, alias: String, jsonConfig: String) {
        try {
            val config = Gson().fromJson(jsonConfig, AndroidNAConfig::class.java)
            BannerNativeAdManager.setConfig(alias, config, activity)
            initAds(activity, alias)
            Logger.d("AdsBridge", "Banner instance created for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Banner config parse failed: ${e.message}")
        }
    }

    /**
     * Follows the same parse, store and initAds sequence as createBannerInstance, but only for the
     * fullscreen manager.
     */
    @JvmStatic
    fun createFullscreenInstance(activity: Activity, alias: String, jsonConfig: String) {
        try {
            val config = Gson().fromJson(jsonConfig, AndroidNAConfig::class.java)
            FullscreenNativeAdManager.setConfig(alias, config, activity)
            initAds(activity, alias)
            Logger.d("AdsBridge", "Fullscreen instance created for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Fullscreen config parse failed: ${e.message}")
        }
    }

    /**
     * Follows the same sequence for the overlay popup manager; a bad JSON string leaves that
     * manager's existing config for the alias untouched.
     */
    @JvmStatic
    fun createOverlayPopupInstance(activity: Activity, alias: String, jsonConfig: String) {
        try {
            val config = Gson().fromJson(jsonConfig, AndroidNAConfig::class.java)
            OverlayPopupNativeAdManager.setConfig(alias, config, activity)
            initAds(activity, alias)
            Logger.d("AdsBridge", "Overlay popup instance created for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Overlay popup config parse failed: ${e.message}")
        }
    }

    /**
     * Follows the same sequence for the overlay collapse manager.
     */
    @JvmStatic
    fun createOverlayCollapseInstance(activity: Activity, alias: String, jsonConfig: String) {
        try {
            val config = Gson().fromJson(jsonConfig, AndroidNAConfig::class.java)
            OverlayCollapseNativeAdManager.setConfig(alias, config, activity)
            initAds(activity, alias)
            Logger.d("AdsBridge", "Overlay collapse instance created for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Overlay collapse config parse failed: ${e.message}")
        }
    }

    /**
     * Follows the same sequence for the overlay collapse reload manager.
     */
    @JvmStatic
    fun createOverlayCollapseReloadInstance(activity: Activity, alias: String, jsonConfig: String) {
        try {
            val config = Gson().fromJson(jsonConfig, AndroidNAConfig::class.java)
            OverlayCollapseReloadNativeAdManager.setConfig(alias, config, activity)
            initAds(activity, alias)
            Logger.d("AdsBridge", "Overlay collapse reload instance created for alias=$alias")
        } catch (e: Exception) {
            Logger.e("AdsBridge", "Overlay collapse reload config parse failed: ${e.message}")
        }
    }

    /**
     * This and the four ready checks below are pure delegation with no connectivity check. The
     * answer comes entirely from each manager's state for the alias.
     */
    @JvmStatic
    fun isBannerReady(alias: String): Boolean {
        return BannerNativeAdManager.isReady(alias)
    }

    @JvmStatic
    fun isFullscreenReady(alias: String): Boolean {
        return FullscreenNativeAdManager.isReady(alias)
    }

    @JvmStatic
    fun isOverlayPopupReady(alias: String): Boolean {
        return OverlayPopupNativeAdManager.isReady(alias)
    }

    @JvmStatic
    fun isOverlayCollapseReady(alias: String): Boolean {
        return OverlayCollapseNativeAdManager.isReady(alias)
    }

    @JvmStatic
    fun isOverlayCollapseReloadReady(alias: String): Boolean {
        return OverlayCollapseReloadNativeAdManager.isReady(alias)
    }


    /**
     * Passes the callback straight to the manager. There is no connectivity check, so callbacks
     * can be registered while offline.
     */
    @JvmStatic
    fun setOverlayCollapseCallback(
        alias: String,
        activity: Activity,
        callback: OverlayCollapseNativeAdCallback
    ) {
        OverlayCollapseNativeAdManager.setCallback(alias, activity, callback)
    }

    /**
     * Preloads using one explicit ad unit id. preloadAllOverlayCollapseAds passes only the alias
     * and leaves the choice of units to the manager. Offline, both return after logging a warning,
     * and nothing is queued or retried here.
     */
    @JvmStatic
    fun preloadOverlayCollapseAd(
        alias: String,
        adUnitId: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadOverlayCollapseAd for $alias")
            return
        }

        Logger.d("AdsBridge", "Preload one overlay collapse ad $alias")
        OverlayCollapseNativeAdManager.preloadOne(alias, adUnitId, activity)
    }

    @JvmStatic
    fun preloadAllOverlayCollapseAds(
        alias: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadAllOverlayCollapseAds for $alias")
            return
        }
        Logger.d("AdsBridge", "Preload all overlay collapse ad $alias")
        OverlayCollapseNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * timeClose and orientation are passed through unchanged; the orientation string is not
     * validated here.
     */
    @JvmStatic
    fun showFullScreenOverlay(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Int,
        orientation: String
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showFullScreenOverlay for $alias")
            return
        }
        OverlayCollapseNativeAdManager.showFullScreen(alias, activity, layoutName, timeClose,orientation)
    }

    @JvmStatic
    fun showOverlayCollapse45(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Int,
        timeAutoClose: Int,
        orientation: String
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showOverlayCollapse45 for $alias")
            return
        }
        OverlayCollapseNativeAdManager.showOverlayCollapse45(alias, activity,layoutName, timeClose, timeAutoClose, orientation)
    }

    /**
     * Unlike showOverlayCollapse45, this variant takes no orientation argument.
     */
    @JvmStatic
    fun showOverlayCollapse25(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Int,
        timeAutoClose: Int
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showOverlayCollapse25 for $alias")
            return
        }
        OverlayCollapseNativeAdManager.showOverlayCollapse25(alias, activity,layoutName, timeClose, timeAutoClose)
    }

    /**
     * close and clear are separate manager calls, and neither checks connectivity, so an overlay
     * can be dismissed or released while offline.
     */
    @JvmStatic
    fun closeCollapseOverlay(alias: String, activity: Activity) {
        OverlayCollapseNativeAdManager.close(alias)
    }

    @JvmStatic
    fun clearOverlayCollapse(alias: String) {
        OverlayCollapseNativeAdManager.clear(alias)
    }

    /**
     * timeReload is handed to the manager as is. The expand, hide, stop and clear calls below skip
     * the connectivity check and act on whatever banner the manager holds for the alias.
     */
    @JvmStatic
    fun showBannerCollapsed(
        activity: Activity,
        alias: String,
        layoutName: String,
        timeReload: Int
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showBannerCollapsed for $alias")
            return
        }
        BannerNativeAdManager.show(alias, activity, layoutName, timeReload)
    }

    @JvmStatic
    fun expandBannerCollapsed(alias: String, timeCollapsed: Int = 0) {
        BannerNativeAdManager.expand(alias, timeCollapsed)
    }

    @JvmStatic
    fun hideBannerCollapsed(alias: String) {
        BannerNativeAdManager.hide(alias)
    }

    @JvmStatic
    fun stopBannerCollapsed(alias: String) {
        BannerNativeAdManager.stop(alias)
    }

    @JvmStatic
    fun clearBanner(alias: String) {
        BannerNativeAdManager.clear(alias)
    }

    @JvmStatic
    fun setBannerCallback(
        alias: String,
        activity: Activity,
        callback: BannerNativeAdCallback
    ) {
        BannerNativeAdManager.setCallback(alias, activity, callback)
    }

    /**
     * Offline, this returns before the banner manager is asked to preload; the same guard applies
     * to preloadAllBannerAds.
     */
    @JvmStatic
    fun preloadBannerAd(
        alias: String,
        adUnitId: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadBannerAd for $alias")
            return
        }

        Logger.d("AdsBridge", "Preload one banner ad $alias")
        BannerNativeAdManager.preloadOne(alias, adUnitId, activity)
    }

    @JvmStatic
    fun preloadAllBannerAds(
        alias: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadAllBannerAds for $alias")
            return
        }
        Logger.d("AdsBridge", "Preload all banner ads $alias")
        BannerNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * Position and size arguments go through unchanged. Whether the popup closes by hand or
     * automatically depends only on which manager method is called: showManualCloseAtCoordinate
     * here, and showAutoCloseAtCoordinate in the next method with identical arguments.
     */
    @JvmStatic
    fun showManualOverlayAtCoordinate(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeShow: Int,
        timeReload: Int,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showManualOverlayAtCoordinate for $alias")
            return
        }
        OverlayPopupNativeAdManager.showManualCloseAtCoordinate(
            alias, activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp
        )
    }

    @JvmStatic
    fun showAutoOverlayAtCoordinate(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeShow: Int,
        timeReload: Int,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showAutoOverlayAtCoordinate for $alias")
            return
        }
        OverlayPopupNativeAdManager.showAutoCloseAtCoordinate(
            alias, activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp
        )
    }

    /**
     * hide and close are distinct popup manager calls on the alias. Like clear, neither one checks
     * connectivity.
     */
    @JvmStatic
    fun hideOverlay(alias: String, activity: Activity) {
        OverlayPopupNativeAdManager.hide(alias)
    }

    @JvmStatic
    fun closeOverlay(alias: String, activity: Activity) {
        OverlayPopupNativeAdManager.close(alias)
    }

    @JvmStatic
    fun clearOverlayPopup(alias: String) {
        OverlayPopupNativeAdManager.clear(alias)
    }

    @JvmStatic
    fun setOverlayPopupCallback(
        alias: String,
        activity: Activity,
        callback: OverlayPopupNativeAdCallback
    ) {
        OverlayPopupNativeAdManager.setCallback(alias, activity, callback)
    }

    @JvmStatic
    fun preloadOverlayPopupAd(
        alias: String,
        adUnitId: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadOverlayPopupAd for $alias")
            return
        }

        Logger.d("AdsBridge", "Preload one overlay popup ad $alias")
        OverlayPopupNativeAdManager.preloadOne(alias, adUnitId, activity)
    }

    @JvmStatic
    fun preloadAllOverlayPopupAds(
        alias: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadAllOverlayPopupAds for $alias")
            return
        }
        Logger.d("AdsBridge", "Preload all overlay popup ad $alias")
        OverlayPopupNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * enableReload defaults to true and timeClickToReload to 1. The 35 variant below takes a
     * closeThreshold with the same default in the same position. Both values go to the manager
     * unchanged.
     */
    @JvmStatic
    fun showOverlayCollapseReload45(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Int,
        timeReload: Int,
        enableReload: Boolean = true,
        timeClickToReload: Int = 1
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showOverlayCollapseReload45 for $alias")
            return
        }
        OverlayCollapseReloadNativeAdManager.showOverlayTime45(
            alias,
            activity,
            layoutName,
            timeClose,
            timeReload,
            enableReload,
            timeClickToReload
        )
    }

    @JvmStatic
    fun showOverlayCollapseReload35(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Int,
        timeReload: Int,
        enableReload: Boolean = true,
        closeThreshold: Int = 1
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showOverlayCollapseReload35 for $alias")
            return
        }
        OverlayCollapseReloadNativeAdManager.showOverlayTime35(
            alias,
            activity,
            layoutName,
            timeClose,
            timeReload,
            enableReload,
            closeThreshold
        )
    }

    /**
     * hide, stop and clear for the reload overlay are plain delegations with no connectivity
     * check.
     */
    @JvmStatic
    fun hideOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.hide(alias)
    }

    @JvmStatic
    fun stopOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.stop(alias)
    }

    @JvmStatic
    fun clearOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.clear(alias)
    }

    @JvmStatic
    fun setOverlayCollapseReloadCallback(
        alias: String,
        activity: Activity,
        callback: OverlayCollapseReloadNativeAdCallback
    ) {
        OverlayCollapseReloadNativeAdManager.setCallback(alias, activity, callback)
    }

    @JvmStatic
    fun preloadOverlayCollapseReloadAd(
        alias: String,
        adUnitId: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadOverlayCollapseReloadAd for $alias")
            return
        }

        Logger.d("AdsBridge", "Preload one overlay collapse reload ad $alias")
        OverlayCollapseReloadNativeAdManager.preloadOne(alias, adUnitId, activity)
    }

    @JvmStatic
    fun preloadAllOverlayCollapseReloadAds(
        alias: String,
        activity: Activity
    ) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w(
                "AdsBridge",
                "No internet — skip preloadAllOverlayCollapseReloadAds for $alias"
            )
            return
        }
        Logger.d("AdsBridge", "Preload all overlay collapse reload ad $alias")
        OverlayCollapseReloadNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * Unlike the other set*Callback methods, this one passes no activity to its manager.
     */
    @JvmStatic
    fun setFullscreenCallback(
        alias: String,
        callback: FullscreenNativeAdCallback
    ) {
        FullscreenNativeAdManager.setCallback(alias, callback)
    }

    /**
     * Preloads one fullscreen ad by unit id; preloadAllFullscreenAds instead lets the manager
     * preload for the whole alias.
     */
    @JvmStatic
    fun preloadFullscreenAd(alias: String, adUnitId: String, activity: Activity) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadFullscreenAd for $alias")
            return
        }

        Logger.d("AdsBridge", "Preload one fullscreen ad $alias")
        FullscreenNativeAdManager.preloadOne(alias, adUnitId, activity)
    }

    @JvmStatic
    fun preloadAllFullscreenAds(alias: String, activity: Activity) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip preloadAllFullscreenAds for $alias")
            return
        }
        Logger.d("AdsBridge", "Preload All Fullscreen Ads $alias")
        FullscreenNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * Starts the transparent single-ad activity with mode "single" but, unlike showSingleAd, with
     * no orientation extra. These launcher methods call startActivity on the caller's activity
     * without FLAG_ACTIVITY_NEW_TASK, so the ad activity joins the caller's task.
     */
    @JvmStatic
    fun showSingleAdTransparent(activity: Activity, alias: String, layout: String, duration: Int) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showSingleAdTransparent for $alias")
            return
        }
        val intent = Intent(activity, SingleTransparentNativeAdFullScreenActivity::class.java).apply {
            putExtra("mode", "single")
            putExtra("alias", alias)
            putExtra("layout", layout)
            putExtra("duration", duration)
        }
        activity.startActivity(intent)
    }

    /**
     * orientation defaults to "auto" for Kotlin callers. showSingleAdWithPauseOption always passes
     * its own value.
     */
    @JvmStatic
    fun showSingleAd(activity: Activity, alias: String, layout: String, duration: Int, orientation:String = "auto") {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showSingleAd for $alias")
            return
        }
        val intent = Intent(activity, SingleNativeAdFullScreenActivity::class.java).apply {
            putExtra("mode", "single")
            putExtra("alias", alias)
            putExtra("layout", layout)
            putExtra("duration", duration)
            putExtra("orientation", orientation)
        }
        activity.startActivity(intent)
    }

    /**
     * Uses mode "all" and a single layout name for the multiple-ads activity.
     */
    @JvmStatic
    fun showAllAdsAtSameTime(activity: Activity, alias: String, layout: String, duration: Int) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showAllAdsAtSameTime for $alias")
            return
        }
        val intent = Intent(activity, MultipleNativeAdsFullScreenActivity::class.java).apply {
            putExtra("mode", "all")
            putExtra("alias", alias)
            putExtra("layout", layout)
            putExtra("duration", duration)
        }
        activity.startActivity(intent)
    }

    /**
     * The whole durations array travels as one int-array extra with mode "sequence". Its length
     * and values are not checked here, so it is sent exactly as given.
     */
    @JvmStatic
    fun showAdsInSequence(activity: Activity, alias: String, layout: String, durations: IntArray) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip showAdsInSequence for $alias")
            return
        }
        val intent = Intent(activity, SequenceNativeAdsActivity::class.java).apply {
            putExtra("mode", "sequence")
            putExtra("alias", alias)
            putExtra("layout", layout)
            putExtra("durations", durations)
        }
        activity.startActivity(intent)
    }

    @JvmStatic
    fun clearFullscreen(alias: String) {
        FullscreenNativeAdManager.clear(alias)
    }

    /**
     * The staging setup runs before the connectivity check, so test devices are registered even
     * when the inspector is then skipped. The list adds a fourth resource, UNKNOWN, to the three
     * initAds uses. The same IDs are also registered with the Facebook Audience Network SDK, whose
     * test mode is switched on.
     */
    @JvmStatic
    fun openAdInspector(activity: Activity) {
        if (isStaging){
            val testDeviceIds = listOf(
                activity.getString(R.string.REDMI_NOTE_12_TURBO),
                activity.getString(R.string.ZTE_BLADE_A55),
                activity.getString(R.string.EMU_SAMSUNG),
                activity.getString(R.string.UNKNOWN)
            )
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            )
            AdSettings.setTestMode(true)
            testDeviceIds.forEach { AdSettings.addTestDevice(it) }
            Logger.d("AdsBridge", "AdMob test devices: $testDeviceIds")
            Logger.d("AdsBridge", "Meta test mode enabled")
        }
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet — skip openAdInspector")
            return
        }
        // runOnUiThread runs the block at once if already on the main thread and otherwise posts
        // it there. The listener receives null on success and an error object otherwise.
        activity.runOnUiThread {
            // Open the AdMob Ad Inspector
            MobileAds.openAdInspector(activity) { e ->
                if (e != null) {
                    Logger.e("AdsBridge", "Ad Inspector failed: ${e.message}")
                } else {
                    Logger.d("AdsBridge", "Ad Inspector opened.")
                }
            }
        }
    }

    @JvmStatic
    fun startInternetChecking(activity: Activity) {
        Logger.d("AdsBridge", "Start Internet Checking")
        // The monitor is obtained with the application context, then started with this activity.
        // Calling this method again calls start again on whatever get returns.
        InternetMonitor.get(activity.application).start(activity)
    }

    /**
     * In RELEASE, nothing happens and nothing is logged.
     */
    @JvmStatic
    fun openDebugPanel(activity: Activity) {
        if (isStaging || isDebug) {
            activity.startActivity(Intent(activity, DebugOverlayActivity::class.java))
        }
    }


}
