/*
 * Keeps a single launch ad across screens as process-wide state. prepare starts the ad's request
 * from the splash configs, or clears it. setIntroDone opens the gate. tryShowAfterIntro shows the
 * ad only when the intro is done and the ad is ready, and then clears it, so it shows at most once
 * per prepare. A resumeReload that follows pauseReload requests the ad again if it still hasn't
 * loaded.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.app.Activity
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.FsnaBackupConfigs
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.SplashConfigs
import com.zalnevik.aar.utils.debug.Logger

/**
 * Holds the launch ad from the splash until the intro is done, then shows it once through the
 * fullscreen screens.
 */
object SplashIntroAdController {

    private const val TAG = "SplashIntroAd"
    /**
     * Alias under which FullscreenNativeAdManager keeps the launch ad's config and loads.
     */
    const val LAUNCH_ALIAS = "launch_ad"

    /** The prepared launch ad; null when there is none or it has been shown. */
    private var launchAd: FsnaBackupConfigs? = null
    private var introDone = false
    /**
     * Set by pauseReload; resumeReload acts only when it was set.
     */
    private var paused = false

    fun prepare(activity: Activity, splashConfigs: SplashConfigs?) {
        // Each prepare starts with the gate closed, even when there is no launch ad.
        introDone = false
        val backup = splashConfigs?.fsnaBackup
        // The launch ad is off, has no backup block or has no ids; launchAd then stays null, and
        // every later call returns early.
        if (splashConfigs?.enableLaunchAd != true || backup == null || backup.ids.isEmpty()) {
            Logger.d(TAG, "No launch ad")
            launchAd = null
            return
        }

        Logger.d(TAG, "Prepare launch ad | ids=${backup.ids} | layout=${backup.layout}")
        launchAd = backup
        // The request is made here, so the resume of the screen that prepared it does not repeat it.
        paused = false
        FullscreenNativeAdManager.setConfig(LAUNCH_ALIAS, AndroidNAConfig(backup.ids), activity)
        FullscreenNativeAdManager.preloadAll(LAUNCH_ALIAS, activity)
    }

    fun setIntroDone(done: Boolean) {
        introDone = done
    }

    fun tryShowAfterIntro(activity: Activity) {
        // Nothing prepared, or already shown.
        val ad = launchAd ?: return
        if (!introDone || !FullscreenNativeAdManager.isReady(LAUNCH_ALIAS)) {
            Logger.d(TAG, "Launch ad not shown | introDone=$introDone | ready=${FullscreenNativeAdManager.isReady(LAUNCH_ALIAS)}")
            return
        }

        // Cleared before showing, so a second call never shows it again.
        launchAd = null
        // First entry of adTimes, or 0 when the list is empty; for example [5, 10] gives 5.
        val seconds = ad.adTimes.firstOrNull() ?: 0
        Logger.d(TAG, "Show launch ad | pauseGameplay=${ad.pauseGameplay} | time=${seconds}s")
        if (ad.pauseGameplay) {
            AdsActivityBridge.showSingleAd(activity, LAUNCH_ALIAS, ad.layout, seconds, "auto")
        } else {
            // The transparent screen takes its duration in milliseconds.
            AdsActivityBridge.showSingleAdTransparent(activity, LAUNCH_ALIAS, ad.layout, seconds * 1000)
        }
    }

    fun pauseReload() {
        paused = true
    }

    /**
     * A prepared launch ad that has not loaded is requested again when an activity comes back from
     * a pause, never while paused.
     */
    fun resumeReload(activity: Activity) {
        val wasPaused = paused
        paused = false
        // wasPaused is read before paused is reset, so two resumes after one pause request at most
        // once.
        if (!wasPaused || launchAd == null || FullscreenNativeAdManager.isReady(LAUNCH_ALIAS)) return

        Logger.d(TAG, "Launch ad not loaded → request again")
        FullscreenNativeAdManager.preloadAll(LAUNCH_ALIAS, activity)
    }
}
