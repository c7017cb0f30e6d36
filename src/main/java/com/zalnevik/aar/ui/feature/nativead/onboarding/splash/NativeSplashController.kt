/*
 * Shows a preloaded native ad inside a host container during a splash screen, sizes the container
 * from the layout name, and can cycle ads on a reload timer until a show-time limit or an external
 * stop. start checks the config, arms the auto-finish timer, registers the overlay callback under
 * alias and renders the first ad through showNextAd. A reload cycle goes through the manager: the
 * reload timer calls close, onONACollapseClosed schedules showNextAd 100 ms later, and each render
 * re-arms the reload timer. All timers and callbacks share the isRunning and isFinished flags, and
 * once isFinished is set both teardown methods return early.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.NativeSplashConfigs
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Nothing resets isFinished, so once an instance has finished, a later start cannot render again
 * because showNextAd checks that flag.
 */
class NativeSplashController(
    private val activity: Activity,
    private val config: NativeSplashConfigs,
    private val container: ViewGroup
) {
    companion object {
        private const val TAG = "NativeSplash"
    }

    /**
     * Every manager call here uses this key, so setCallback, getPreloadedAd, close, hide and stop
     * all act on the same slot.
     */
    val alias = "native_splash"

    private var autoFinishHandler: Handler? = null
    private var autoReloadHandler: Handler? = null
    /**
     * This flag only moves from false to true, and it makes finish and stopFromSplash run their
     * cleanup once.
     */
    private var isFinished = false
    private var isRunning = false
    /**
     * Copied from config in start; a value of zero or less turns reloading off.
     */
    private var timeReloadSec = 0L
    /**
     * Set when an ad is rendered or reported as displayed, and cleared on close or finish.
     */
    private var currentlyShownAdUnit: String? = null

    fun start() {
        // An off toggle or a blank id ends the session at once, before any timer or callback is
        // set up.
        if (!config.nativeSplashToggle) {
            Logger.d(TAG, "Toggle OFF → skip")
            finish()
            return
        }
        val adUnit = config.nativeSplashId
        if (adUnit.isNullOrBlank()) {
            Logger.w(TAG, "No nativeSplashId")
            finish()
            return
        }
        Logger.d(TAG, "Start native splash | adUnit=$adUnit | timeShow=${config.timeShow}s | timeReload=${config.timeReload}s")

        timeReloadSec = config.timeReload

        // Setup auto-finish after timeShow
        if (config.timeShow > 0) {
            // A timeShow of zero or less means no time limit, so the session then ends only
            // through finish or stopFromSplash.
            scheduleAutoFinish()
        }

        // Set overlay callback
        OverlayCollapseNativeAdManager.setCallback(alias, activity, overlayCallback)

        // Start first ad
        isRunning = true
        // isRunning must be true before this call, because showNextAd returns early otherwise.
        showNextAd()
    }

    private fun showNextAd() {
        if (!isRunning || isFinished) return

        val adUnit = config.nativeSplashId ?: return
        val layout = config.layout

        // Try to get preloaded ad
        val preloadedAd = OverlayCollapseNativeAdManager.getPreloadedAd(alias, adUnit)
        val preloadedAdModel = OverlayCollapseNativeAdManager.getPreloadedAdModel(alias, adUnit)

        // Nothing is loaded here: the ad must already be preloaded for this alias and unit, and if
        // it is not, the whole session finishes instead of waiting.
        if (preloadedAd == null || preloadedAdModel == null) {
            Logger.w(TAG, "No preloaded ad available")
            finish()
            return
        }

        // Render directly to container on UI thread
        activity.runOnUiThread {
            try {
                val layoutRes = AdsActivityBridge.resolveLayout(activity, layout)
                val view = LayoutInflater.from(activity).inflate(layoutRes, container, false)

                // The layout root must be a NativeAdView for the binder to fill it.
                if (view !is NativeAdView) {
                    Logger.e(TAG, "Failed to inflate ad view")
                    finish()
                    return@runOnUiThread
                }

                NativeAdViewBinderUniversal.bind(activity, view, preloadedAd)

                // Apply height and add to container
                applyContainerHeight(layout)
                // Clearing the container first keeps exactly one ad view in it across reloads.
                container.removeAllViews()
                container.addView(view)
                container.visibility = View.VISIBLE

                currentlyShownAdUnit = adUnit
                Logger.d(TAG, "Native splash ad rendered into container | layout=$layout")

                // Setup auto-reload if needed
                scheduleAutoReload()
            } catch (e: Exception) {
                Logger.e(TAG, "Error rendering ad into container: ${e.message}")
                finish()
            }
        }
    }

    /**
     * Picks a fraction of the screen height from the digits in the layout name, checked in the
     * order 45, 35, 25, so a name containing both 45 and 35 gets 45%.
     */
    private fun applyContainerHeight(layoutName: String) {
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val screenDensity = activity.resources.displayMetrics.density

        val heightRatio = when {
            layoutName.contains("45", ignoreCase = true) -> {
                Logger.d(TAG, "Container height: 45% of screen")
                0.45f // Fixed 45% for 45 layouts
            }
            layoutName.contains("35", ignoreCase = true) -> {
                // Adaptive 30-40% for 35 layouts
                val minHeightDp = 170 // minimum height in dp to show ad
                // With density 2.75 and a 2400 px screen, 467.5 px gives a ratio of about 0.195,
                // which is raised to 0.30 (720 px); with density 3 and a 1000 px screen, 510 px
                // gives 0.51, which is capped at 0.40.
                val minHeightPx = minHeightDp * screenDensity
                val ratio = minHeightPx / screenHeight.toFloat()
                // Ensure between 30% and 40%
                val finalRatio = maxOf(0.30f, ratio).coerceAtMost(0.40f)
                Logger.d(TAG, "Container height: adaptive ${(finalRatio * 100).toInt()}% of screen")
                finalRatio
            }
            layoutName.contains("25", ignoreCase = true) -> {
                Logger.d(TAG, "Container height: 20% of screen")
                0.20f // Fixed 20% for 25 layouts
            }

            else -> {
                Logger.d(TAG, "Container height: default 45% of screen")
                0.45f // Default fallback
            }
        }

        val height = (screenHeight * heightRatio).toInt()
        // Assigning layoutParams back to the container is what makes the new height take effect in
        // layout.
        val params = container.layoutParams
        params.height = height
        container.layoutParams = params

        Logger.d(TAG, "applyContainerHeight | layout=$layoutName | screen=${screenHeight}px | height=${height}px")
    }

    private fun scheduleAutoFinish() {
        // Seconds become milliseconds, so 5 gives 5000.
        val timeShowMs = config.timeShow * 1000L
        Logger.d(TAG, "Scheduling auto-finish in ${config.timeShow}s")

        autoFinishHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed({
                // The flags are checked again because the session may already have ended by
                // another path when this fires.
                if (!isFinished && isRunning) {
                    Logger.d(TAG, "Time show reached → auto finish")
                    finish()
                }
            }, timeShowMs)
        }
    }

    private fun scheduleAutoReload() {
        // This check runs on every call, so a disabled reload never creates a handler.
        if (timeReloadSec <= 0) {
            Logger.d(TAG, "Auto-reload disabled (timeReload=0)")
            return
        }

        Logger.d(TAG, "Scheduling auto-reload in ${timeReloadSec}s")

        // Cancel existing reload timer
        autoReloadHandler?.removeCallbacksAndMessages(null)

        autoReloadHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed({
                if (isRunning && !isFinished) {
                    Logger.d(TAG, "Reload timer fired → closing current and showing next")
                    // Close current ad (triggers onONACollapseClosed callback)
                    OverlayCollapseNativeAdManager.close(alias)

                    // Don't show next ad here - wait for onONACollapseClosed callback
                }
            }, timeReloadSec * 1000L)
        }
    }

    /**
     * Short hop used after a close or a load failure; it reuses the reload handler slot, so it
     * also cancels any pending reload timer.
     */
    private fun scheduleNextReload() {
        if (!isRunning || isFinished) return

        Logger.d(TAG, "Scheduling next reload in 0.1s")

        // Cancel existing reload timer
        autoReloadHandler?.removeCallbacksAndMessages(null)

        autoReloadHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed({
                if (isRunning && !isFinished) {
                    // showNextAd uses the same configured nativeSplashId, so a retry needs a fresh
                    // preloaded ad or the session finishes.
                    showNextAd()
                }
            }, 100)
        }
    }

    /**
     * Entry point for the host splash; unlike finish it calls hide instead of stop on the manager
     * and leaves currentlyShownAdUnit set.
     */
    fun stopFromSplash(reason: String) {
        if (isFinished) return

        Logger.d(TAG, "stopFromSplash: $reason")
        isRunning = false
        isFinished = true

        // Removing callbacks before dropping the handlers keeps a pending finish or reload from
        // firing after the stop.
        autoFinishHandler?.removeCallbacksAndMessages(null)
        autoReloadHandler?.removeCallbacksAndMessages(null)
        autoFinishHandler = null
        autoReloadHandler = null

        // Hide current ad
        OverlayCollapseNativeAdManager.hide(alias)

        // Cleanup container
        container.removeAllViews()
        container.visibility = View.GONE

        Logger.d(TAG, "Stopped from splash")
    }

    /**
     * Shared teardown for the toggle-off, missing-id, missing-ad, render-error and time-limit
     * paths, and it runs only once.
     */
    private fun finish() {
        if (isFinished) return
        isFinished = true
        isRunning = false
        Logger.d(TAG, "Finish & cleanup")

        autoFinishHandler?.removeCallbacksAndMessages(null)
        autoReloadHandler?.removeCallbacksAndMessages(null)
        autoFinishHandler = null
        autoReloadHandler = null

        // Ends the manager's work for this alias, not just its visibility.
        OverlayCollapseNativeAdManager.stop(alias)

        // Cleanup container
        container.removeAllViews()
        container.visibility = View.GONE
        currentlyShownAdUnit = null
    }

    /**
     * Registered in start; only the displayed, closed and failed-to-load events change state, and
     * the rest only log.
     */
    private val overlayCallback = object : OverlayCollapseNativeAdCallback {
        override fun onONACollapseLoaded(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad loaded: ${ad.adUnitId}")
        }

        override fun onONACollapseDisplayed(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad displayed: ${ad.adUnitId}")
            currentlyShownAdUnit = ad.adUnitId

            // Setup reload timer after ad is displayed
            scheduleAutoReload()
        }

        override fun onONACollapseOpened(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad opened: ${ad.adUnitId}")
        }

        override fun onONACollapseClosed(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad closed: ${ad.adUnitId}")
            currentlyShownAdUnit = null

            // When ad closes while still running, schedule next reload
            if (isRunning && !isFinished) {
                Logger.d(TAG, "Ad closed, scheduling next reload")
                scheduleNextReload()
            }
        }

        override fun onONACollapseClicked(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad clicked: ${ad.adUnitId}")
        }

        override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String) {
            Logger.e(TAG, "Overlay ad failed to load: $adUnit | $error || $errorCode")

            // If running and load failed, try next ad unit after a short delay
            if (isRunning && !isFinished) {
                Logger.d(TAG, "Load failed, retrying next ad unit")
                scheduleNextReload()
            }
        }

        override fun onONACollapsePaidImpression(
            info: NativeAdInfo,
            nativeAdPaidInfo: NativeAdPaidInfo
        ) {
            Logger.d(TAG, "Paid impression: ${info.adUnitId}")
        }

        override fun onONACollapseDisplayable() {
            Logger.d(TAG, "Ad displayable")
        }
    }

}
