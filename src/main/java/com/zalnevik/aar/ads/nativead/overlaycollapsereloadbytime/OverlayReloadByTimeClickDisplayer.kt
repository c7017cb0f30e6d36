/*
 * Shows a Google Mobile Ads native ad in a panel window over one activity, with a close countdown,
 * and keeps a next ad ready by time and by count of hides. Show calls go through showOverlay,
 * which reuses a visible overlay, a pending ad or the current ad, or loads one from the manager's
 * cache or an AdLoader; failures before the first success retry with backoff. hide() removes the
 * window, counts closes and may preload, and a main-looper timer preloads into the pending slot
 * while nothing is shown. Lifecycle callbacks pause, detach, reattach or stop the overlay for the
 * tracked activity.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.NetworkUtils
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Holds all overlay state for one alias in plain mutable fields with no locking. Public methods
 * hop to the UI thread with runOnUiThread, and all handlers post on the main looper, so most state
 * changes run there. At construction it registers for lifecycle callbacks of every activity in
 * app, but each callback acts only when the activity is currentActivity, the one passed to the
 * last show call. unregister() drops that registration; stop() alone does not.
 */
class OverlayReloadByTimeClickDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "OverlayCollapseReloadDisplayer"

        // Height constants
        private const val MIN_OVERLAY_HEIGHT_DP = 170f
        /**
         * OVERLAY_HEIGHT_35_MIN and OVERLAY_HEIGHT_35_MAX bound the fraction of display height
         * that calculateAdaptiveOverlayHeight returns; the 170 dp floor above can raise it above
         * 0.35 but not past 0.5.
         */
        private const val OVERLAY_HEIGHT_35_MAX = 0.5f
        private const val OVERLAY_HEIGHT_35_MIN = 0.35f
        /**
         * Fixed fraction used by showOverlayTime45 and the starting value of overlayHeightPercent;
         * on a 1920 px tall display it gives 864 px.
         */
        private const val OVERLAY_HEIGHT_45_PERCENT = 0.45f

        // Layout orientation
        private const val LAYOUT_ORIENTATION_AUTO = "auto"

        // Timers
        private const val COUNTDOWN_INTERVAL_MS = 1000L
        /**
         * Seconds between background preloads when no show call has passed a timeReload;
         * multiplied by 1000 wherever it is posted.
         */
        private const val DEFAULT_RELOAD_INTERVAL_SEC = 20L

        // Retry
        private val RETRY_CAP = 6
        /**
         * The retry delay is RETRY_BASE_DELAY raised to the attempt number, capped at RETRY_CAP,
         * in seconds: attempts 1, 2 and 3 wait 2 s, 4 s and 8 s, and attempt 6 and later wait 64
         * s.
         */
        private val RETRY_BASE_DELAY = 2.0
    }

    /**
     * The activity from the last show call; lifecycle callbacks compare against it by identity,
     * and it hosts the window for add and remove. stop() leaves it set.
     */
    private var currentActivity: Activity? = null
    private var layoutName: String = ""
    /**
     * Seconds before the close button appears; 0 or less shows the button at once (see
     * setupCountdownDisplay).
     */
    private var timeClose: Long = 0L
    /**
     * In seconds; a show call with timeReload null keeps the previous value instead of going back
     * to the default.
     */
    private var reloadInterval: Long = DEFAULT_RELOAD_INTERVAL_SEC

    /**
     * Set true by showOverlay and false only by stop(); loads, retries, displays, the timer and
     * the countdown check it before acting.
     */
    private var isRunning = false
    /**
     * Follows pause and resume of currentActivity; starts true so a first show before any resume
     * can still load.
     */
    private var isForeground = true
    /**
     * Set by hide(), activity pause, a consumed ad and video pause; it blocks reloadAd through
     * canProceedWithAdOperation and ends the countdown loop at its next tick.
     */
    private var isPaused = false

    /**
     * Assigned only after a successful addView; hide(), hideOverlay and onActivityStopped set it
     * back to null, while a consumed ad only sets it GONE, so checks look at its visibility as
     * well as at null.
     */
    private var overlayContainer: FrameLayout? = null
    private var closeBtn: View? = null
    private var txtCountdown: TextView? = null
    /**
     * Seconds still to count before the close button shows; set from timeClose whenever a new
     * container is built and decremented once per tick, so pause and resume continue from where it
     * stopped.
     */
    private var timeLeftSec = 0

    /**
     * The ad bound to the overlay now; it is destroyed before a pending or preloaded ad replaces
     * it, and by destroyAllAds.
     */
    private var currentAd: NativeAd? = null
    private var currentNativeAdInfo: NativeAdInfo? = null
    /**
     * Receives load, display, paid, click, open, close and failure events; every call uses ?. so
     * events before setCallback are dropped.
     */
    private var callback: OverlayCollapseReloadNativeAdCallback? = null

    /**
     * An ad loaded while no show was waiting; showOverlay prefers it over currentAd, and while it
     * is set the background timer does not preload.
     */
    private var pendingReloadAd: NativeAd? = null
    private var pendingNativeAdInfo: NativeAdInfo? = null
    /**
     * Wall-clock milliseconds of the last hide(); 0 means never hidden, which makes the first
     * background reload wait a full interval.
     */
    private var lastHideTime = 0L
    /**
     * True while preloadNextAd's request is out; shouldTriggerReload refuses a second close-count
     * reload meanwhile.
     */
    private var isReloadingAd = false
    private var currentAdUnit: String? = null
    /**
     * Round-robin position in the configured ad unit ids; each getNextAdUnit call advances it, and
     * stop() does not reset it.
     */
    private var currentIndex = 0
    /**
     * Number of hide() calls since the last close-count reload or ad swap; compared with
     * timeClickToReload.
     */
    private var closeCount = 0
    /**
     * Hides needed before a close-count reload; each show call sets it from its last argument.
     */
    private var timeClickToReload = 1

    /**
     * Three main-looper handlers, each created on first use: reloadHandler runs the background
     * preload timer, handler the countdown and retryHandler the load retries. Each is cleared with
     * removeCallbacksAndMessages(null) before it is re-armed, so at most one chain of each runs.
     */
    private var reloadHandler: Handler? = null
    private var reloadRunnable: Runnable? = null
    private var handler: Handler? = null
    private var retryHandler: Handler? = null

    private var lastPreloadFailed = false
    /**
     * Once any load succeeds, later failures are reported but not retried; stop() does not reset
     * it.
     */
    private var hasLoadedOnce = false
    /**
     * Count of failed loads in the current retry sequence, used as the backoff exponent.
     */
    private var retryAttempt = 0
    private var currentRetryAdUnit: String? = null
    /**
     * Set when the shown ad is clicked or opened; displayOverlay and the countdown refuse to act
     * until a new ad arrives or stop() clears it.
     */
    private var adConsumed = false
    private var adPaused = false

    /**
     * Fraction of display height, read each time a container and its window params are built.
     */
    private var overlayHeightPercent: Float = OVERLAY_HEIGHT_45_PERCENT
    /**
     * When false, neither close-count reloads nor the background timer run; loads started by
     * showOverlay still happen.
     */
    private var enableReload = true

    // Track if we need to reattach the overlay after Activity stop/start
    private var needsReattachAfterStop = false

    /**
     * Registration happens at construction, so the Application keeps a reference to this instance
     * until unregister().
     */
    init {
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "init | alias=$alias | Lifecycle callbacks registered")
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setCallback(callback: OverlayCollapseReloadNativeAdCallback) {
        this.callback = callback
        Logger.d(TAG, "callback set")
    }

    /**
     * Entry point with a fixed 45% height. The settings are written inside runOnUiThread, so when
     * called off the UI thread they apply only once the posted block runs; timeClickToReload is
     * the number of hide() calls that start a close-count reload.
     */
    fun showOverlayTime45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long? = null,
        enableReload: Boolean = true,
        timeClickToReload: Int = 1
    ) {
        Logger.d(TAG, "api call: showOverlayTime45 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | closeLimit=$timeClickToReload")
        activity.runOnUiThread {
            this.enableReload = enableReload
            this.timeClickToReload = timeClickToReload
            showOverlay(activity, layoutName, timeClose, OVERLAY_HEIGHT_45_PERCENT, timeReload)
        }
    }

    /**
     * Same flow as showOverlayTime45 but with a height from calculateAdaptiveOverlayHeight,
     * between 0.35 and 0.5 of the display; closeThreshold fills the same timeClickToReload field.
     */
    fun showOverlayTime35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long? = null,
        enableReload: Boolean = true,
        closeThreshold: Int = 1
    ) {
        Logger.d(TAG, "api call: showOverlayTime35 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | closeLimit=$closeThreshold")
        activity.runOnUiThread {
            val height = calculateAdaptiveOverlayHeight(activity)
            Logger.d(TAG, "height calculated | percent=${height*100}%")
            this.enableReload = enableReload
            this.timeClickToReload = closeThreshold
            showOverlay(activity, layoutName, timeClose, height, timeReload)
        }
    }

    /**
     * User-facing hide: removes the window, counts a close, pauses, reports
     * onONACollapseReloadClosed and then decides on reloads. Unlike stop() it keeps isRunning and
     * the ads, so a later show can reuse currentAd or a pending ad.
     */
    fun hide() {
        Logger.d(TAG, "api call: hide | isRunning=$isRunning | hasOverlay=${overlayContainer != null}")
        val activityToUse = currentActivity

        if (activityToUse == null) {
            Logger.w(TAG, "hide aborted | No current activity")
            return
        }

        // Checked here and again on the UI thread, because the state may change between posting
        // the block and running it.
        if (!isRunning || overlayContainer == null) {
            Logger.w(TAG, "hide aborted | isRunning=$isRunning | hasOverlay=${overlayContainer != null}")
            return
        }

        activityToUse.runOnUiThread {
            if (!isRunning || overlayContainer == null) return@runOnUiThread

            val windowManager = activityToUse.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val container = overlayContainer

            // removeViewImmediate is tried only on an attached view; an exception is logged, and
            // the state below is reset either way.
            if (windowManager != null && container != null && container.windowToken != null) {
                try {
                    windowManager.removeViewImmediate(container)
                    Logger.d(TAG, "overlay removed from window by hide()")
                } catch (e: Exception) {
                    Logger.w(TAG, "remove failed | ${e.message}")
                }
            }
            overlayContainer = null
            needsReattachAfterStop = false

            // Stops the countdown chain; a later show builds a new container, whose setup resets
            // timeLeftSec from timeClose.
            handler?.removeCallbacksAndMessages(null)

            closeCount++
            lastHideTime = System.currentTimeMillis()
            // With isPaused true, reloadAd refuses until a show or a resume clears it; the preload
            // paths do not check it.
            isPaused = true

            Logger.d(TAG, "state update | closeCount=$closeCount/$timeClickToReload | isPaused=true")

            val info = currentNativeAdInfo
            if (info != null) {
                callback?.onONACollapseReloadClosed(info)
            }

            // Order matters: triggerReload marks a preload in flight and starts it, then
            // scheduleBackgroundReload re-arms the timer, whose run skips its own preload once the
            // result sits in pendingReloadAd. Example with timeClickToReload 2: the first hide
            // leaves closeCount 1 and no reload; the second reaches 2, starts the preload and
            // resets closeCount to 0.
            if (shouldTriggerReload()) triggerReload()
            scheduleBackgroundReload()
        }
    }

    /* ================= STOP ================= */

    fun stop() {
        // Full teardown: clears the flags, cancels all three handlers, removes the window,
        // destroys current and pending ads and resets retries. hasLoadedOnce, closeCount,
        // currentIndex, currentActivity and the callback are kept, and the lifecycle registration
        // stays until unregister().
        Logger.d(TAG, "api call: stop | Cleaning up all resources")
        isRunning = false
        isPaused = false
        adPaused = false
        adConsumed = false
        needsReattachAfterStop = false

        // Handlers are cancelled before removal so no queued countdown, timer or retry runs
        // against the torn-down state; they are created again on next use.
        clearAllHandlers()
        // hideOverlay needs both currentActivity and overlayContainer; if onActivityStopped
        // already detached the container, it is null and this returns early.
        hideOverlay()
        destroyAllAds()
        resetRetryState()

        Logger.d(TAG, "stop complete | All resources cleaned")
    }

    /**
     * Only removes the lifecycle registration; it does not call stop(), so a shown overlay and its
     * handlers stay as they are.
     */
    fun unregister() {
        Logger.d(TAG, "api call: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "unregistered | Lifecycle callbacks removed")
    }

    /* ================= LIFECYCLE ================= */

    override fun onActivityPaused(activity: Activity) {
        // Only the activity from the last show call is tracked; events of the app's other
        // activities are ignored.
        if (activity === currentActivity) {
            Logger.d(TAG, "lifecycle: onActivityPaused")
            isForeground = false
            isPaused = true
            // Cancels the countdown; with isPaused set, reloadAd is also refused until resume.
            handler?.removeCallbacksAndMessages(null)
        }
    }

    /**
     * The countdown restarts only if the container is still attached and visible; a consumed ad's
     * container is GONE, so it stays stopped.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "lifecycle: onActivityResumed")
            isForeground = true
            // This also lifts a pause left by hide() or a consumed ad, so reloadAd is no longer
            // refused.
            isPaused = false
            if (overlayContainer?.visibility == View.VISIBLE) {
                resumeCountdownIfNeeded()
            }
        }
    }

    /**
     * Detaches the window while the activity is stopped and records whether a container existed;
     * onActivityStarted still needs currentAd and isRunning before it rebuilds.
     */
    override fun onActivityStopped(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "lifecycle: onActivityStopped | hasContainer=${overlayContainer != null}")
            needsReattachAfterStop = overlayContainer != null

            // Detach overlay from window while stopped
            if (needsReattachAfterStop) {
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                val view = overlayContainer
                if (windowManager != null && view != null && view.windowToken != null) {
                    try {
                        windowManager.removeViewImmediate(view)
                        Logger.d(TAG, "onStop: overlay detached | needsReattach=true")
                    } catch (e: Exception) {
                        Logger.w(TAG, "onStop: remove failed | ${e.message}")
                    }
                }
                // Dropped even if removal failed, so displayOverlay on start builds a fresh
                // container instead of updating this one.
                overlayContainer = null
            }

            // Clear reload handler to stop background reloads while stopped
            reloadHandler?.removeCallbacksAndMessages(null)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "lifecycle: onActivityStarted | needsReattach=$needsReattachAfterStop")

            // Reattach overlay if needed
            if (needsReattachAfterStop && currentAd != null && isRunning) {
                // A rebuilt container goes through setupCountdownDisplay, so the countdown starts
                // over from timeClose instead of from where it stopped.
                needsReattachAfterStop = false
                Logger.d(TAG, "reattaching overlay after stop")
                displayOverlay(currentAd, currentAdUnit ?: "")
            } else {
                // Cleared also when no rebuild is possible, e.g. currentAd was destroyed after a
                // click, so a later start does not try again.
                needsReattachAfterStop = false
            }

            // Restart background reload scheduler
            scheduleBackgroundReload()
        }
    }

    /**
     * Destroying the tracked activity tears everything down via stop(); a later show call supplies
     * a new activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "lifecycle: onActivityDestroyed | Calling stop()")
            stop()
        }
    }

    /**
     * Creation and state saving need no handling.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Shared body of both show calls, run on the UI thread. It stores the settings, marks the
     * displayer running and then takes the first matching source, in this order: an overlay
     * already visible, a pending ad, the current ad, or a new load.
     */
    private fun showOverlay(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        heightPercent: Float,
        timeReload: Long? = null
    ) {
        Logger.d(TAG, "show overlay start | layout=$layoutName | height=${heightPercent*100}%")
        Logger.d(TAG, "current state | isRunning=$isRunning | overlayVisible=${overlayContainer?.visibility == View.VISIBLE} | hasPendingAd=${pendingReloadAd != null} | hasCurrentAd=${currentAd != null}")

        // Overwritten by each show call, so the lifecycle callbacks follow the latest activity.
        currentActivity = activity
        this.layoutName = layoutName
        this.timeClose = timeClose
        overlayHeightPercent = heightPercent
        // Example: a first call with timeReload 30 sets 30 s; a later call with null keeps 30, not
        // the 20 s default.
        reloadInterval = timeReload ?: reloadInterval
        isRunning = true

        when {
            // A visible overlay wins even when a pending ad exists; the pending ad then waits for
            // a show after the next hide.
            isOverlayAlreadyVisible() -> handleOverlayAlreadyVisible()
            hasPendingReloadAd() -> usePendingReloadAd()
            hasCurrentAd() -> useCurrentAd()
            else -> {
                Logger.d(TAG, "no ad available | Triggering reload")
                // A show request lifts the pause that hide() or a consumed ad left, as the other
                // branches do, so the reload is not refused.
                isPaused = false
                reloadAd()
            }
        }
    }

    /**
     * A consumed ad's container is GONE, so it does not count as visible here.
     */
    private fun isOverlayAlreadyVisible(): Boolean = overlayContainer?.visibility == View.VISIBLE

    /**
     * Only restarts the countdown from timeLeftSec; it does not rebind the ad or re-add the
     * window.
     */
    private fun handleOverlayAlreadyVisible() {
        Logger.d(TAG, "already visible | Resuming countdown | isPaused=$isPaused")
        isPaused = false
        resumeCountdownIfNeeded()
    }

    private fun hasPendingReloadAd(): Boolean = pendingReloadAd != null

    /**
     * Moves the pending ad into currentAd after destroying the old one, and resets closeCount and
     * adConsumed so the new ad can be shown and counted afresh.
     */
    private fun usePendingReloadAd() {
        Logger.d(TAG, "using pending ad | Swapping ads | oldAd=${currentAd != null} | pendingAd=${pendingReloadAd != null}")
        currentAd?.destroy()
        Logger.d(TAG, "destroyed | Old current ad")
        currentAd = pendingReloadAd
        currentNativeAdInfo = pendingNativeAdInfo
        pendingReloadAd = null
        pendingNativeAdInfo = null

        adConsumed = false
        closeCount = 0
        Logger.d(TAG, "swap complete | closeCount reset to 0")

        // If a container is attached this makes it visible and displayOverlay rebinds the new ad
        // into it; if not, displayOverlay builds a new one.
        overlayContainer?.visibility = View.VISIBLE
        isPaused = false
        displayOverlay(currentAd, currentAdUnit ?: "")
    }

    private fun hasCurrentAd(): Boolean = currentAd != null

    /**
     * Shows currentAd again without loading, e.g. after hide(); since hide() nulled the container,
     * displayOverlay builds a new window.
     */
    private fun useCurrentAd() {
        Logger.d(TAG, "reusing current ad | Showing existing ad | adUnit=$currentAdUnit")
        overlayContainer?.visibility = View.VISIBLE
        isPaused = false
        displayOverlay(currentAd, currentAdUnit ?: "")
    }

    /* ================= AD LOAD ================= */

    private fun reloadAd() {
        // Gatekeeper for a shown load: needs an activity, running, foreground and unpaused state,
        // network and a non-empty id list, then picks the next unit round-robin and loads a debug,
        // preloaded or on-demand ad.
        Logger.d(TAG, "reload ad start | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        val activity = currentActivity ?: run {
            Logger.w(TAG, "reload aborted | No current activity")
            return
        }

        if (!canProceedWithAdOperation()) {
            Logger.w(TAG, "reload aborted | Cannot proceed | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
            return
        }

        // With no network the overlay is removed instead of left showing an old ad, and no retry
        // is scheduled.
        if (!hasNetworkConnection(activity)) {
            handleNoNetwork()
            return
        }

        // Checked here so getNextAdUnit, which returns an empty id when there are none, is reached
        // only with ids.
        val config = OverlayCollapseReloadNativeAdManager.getConfig(alias)
        val ids = config?.ids ?: run {
            Logger.e(TAG, "reload failed | No ad units configured")
            return
        }
        if (ids.isEmpty()) {
            Logger.e(TAG, "reload failed | No ad units configured")
            return
        }

        val adUnit = getNextAdUnit()
        Logger.d(TAG, "ad unit selected | adUnit=$adUnit | index=$currentIndex/${ids.size}")

        // In the DEBUG environment no request is made; a placeholder NativeAdInfo is shown with a
        // null ad.
        if (AdsActivityBridge.environment == Environment.DEBUG) {
            handleDebugAdLoad(adUnit)
            return
        }

        loadRealAd(activity, adUnit)
    }

    /**
     * All three must hold; handleAdLoadSuccess also uses it to decide whether a finished load
     * belongs to a waiting show.
     */
    private fun canProceedWithAdOperation(): Boolean = isRunning && isForeground && !isPaused

    private fun hasNetworkConnection(activity: Activity): Boolean {
        return NetworkUtils.isInternetAvailable(activity)
    }

    /**
     * hideOverlay leaves isRunning, the ads and closeCount as they are, unlike hide(), which also
     * counts a close and pauses.
     */
    private fun handleNoNetwork() {
        Logger.w(TAG, "No internet — skip reloadAd() for alias=$alias")
        hideOverlay()
    }

    /**
     * Returns the id at currentIndex and advances the index with wrap-around. Example with ids [a,
     * b, c] and currentIndex 2: it returns c and sets currentIndex to 0. The chosen id also
     * becomes currentAdUnit, which the display and reattach paths reuse.
     */
    private fun getNextAdUnit(): String {
        val config = OverlayCollapseReloadNativeAdManager.getConfig(alias)
        val ids = config?.ids ?: emptyList()

        if (ids.isEmpty()) {
            Logger.e(TAG, "No ad units configured")
            return ""
        }

        val adUnit = ids[currentIndex]
        currentIndex = (currentIndex + 1) % ids.size
        currentAdUnit = adUnit
        return adUnit
    }

    /**
     * Treats the placeholder as a successful load: marks loaded once, clears retries, reports it
     * and builds the overlay with no NativeAd, so createAdView shows the debug image instead of
     * binding.
     */
    private fun handleDebugAdLoad(adUnit: String) {
        Logger.d(TAG, "debug mode | Creating debug ad | adUnit=$adUnit")
        currentNativeAdInfo = NativeAdInfo(
            adUnitId = adUnit,
            headline = "Debug Ad",
            body = "This is a debug ad",
            callToAction = "Click here",
            advertiser = null,
            store = null,
            price = null,
            adapterName = "debug",
            adResponseId = "debug-response"
        )
        hasLoadedOnce = true
        resetRetryState()
        callback?.onONACollapseReloadLoaded(currentNativeAdInfo!!)
        displayOverlay(null, adUnit)
    }

    /**
     * Prefers a cached ad from OverlayCollapseReloadNativeAdManager for this alias and unit; both
     * the NativeAd and its model must be present, otherwise a new request is made.
     */
    private fun loadRealAd(activity: Activity, adUnit: String) {
        Logger.d(TAG, "loading real ad | adUnit=$adUnit")

        val preloadedAd = OverlayCollapseReloadNativeAdManager.getPreloadedAd(alias, adUnit)
        val preloadedModel = OverlayCollapseReloadNativeAdManager.getPreloadedAdModel(alias, adUnit)

        if (preloadedAd != null && preloadedModel != null) {
            Logger.d(TAG, "preloaded ad found | Using cached ad | adUnit=$adUnit")
            usePreloadedAd(activity, adUnit, preloadedAd, preloadedModel)
            return
        }

        Logger.d(TAG, "no cache | Loading ad on-demand | adUnit=$adUnit")
        loadAdOnDemand(activity, adUnit)
    }

    /**
     * Swaps the cached ad in as current after destroying the old one, and clears the pending slot
     * so showOverlay does not prefer an older pending ad next time.
     */
    private fun usePreloadedAd(
        activity: Activity,
        adUnit: String,
        preloadedAd: NativeAd,
        preloadedModel: NativeAdInfo
    ) {
        Logger.d(TAG, "using preloaded ad | Swapping to preloaded | adUnit=$adUnit")
        currentAd?.destroy()
        Logger.d(TAG, "destroyed | Old current ad")

        currentAd = preloadedAd
        currentNativeAdInfo = preloadedModel
        pendingReloadAd = null
        pendingNativeAdInfo = null

        closeCount = 0
        adConsumed = false
        hasLoadedOnce = true
        resetRetryState()

        Logger.d(TAG, "preload swap complete | closeCount=0 | adConsumed=false | hasLoadedOnce=true")
        displayOverlay(preloadedAd, adUnit)
        // Asks the manager to preload another ad for the same unit after this one is set up for
        // display.
        OverlayCollapseReloadNativeAdManager.preloadOne(alias, adUnit, activity)
        Logger.d(TAG, "triggered | Preload next ad for this unit")
    }

    /**
     * Builds a one-shot AdLoader for the unit; success and failure arrive later through the
     * callbacks below, and the listener's click and open events drive consumption of this ad.
     */
    private fun loadAdOnDemand(activity: Activity, adUnit: String) {
        Logger.d(TAG, "loading on-demand | adUnit=$adUnit")

        val adLoader = AdLoader.Builder(activity, adUnit)
            .forNativeAd { nativeAd -> handleAdLoadSuccess(activity, adUnit, nativeAd) }
            .withAdListener(object : OverlayAdListener(adUnit) {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleAdLoadFailure(adUnit, error.code, "Code=${error.code}, Message=${error.message}")
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Drops the current ad and its info, so a later show goes to a fresh load instead of reusing
     * it; then reports the failure and hands off to the retry logic, which acts only before the
     * first successful load.
     */
    private fun handleAdLoadFailure(adUnit: String, errorCode: Int, error: String) {
        Logger.e(TAG, "ad load failed | adUnit=$adUnit | error=$error | hasLoadedOnce=$hasLoadedOnce")
        currentAd = null
        currentNativeAdInfo = null
        isReloadingAd = false
        callback?.onONACollapseReloadFailedToLoad(adUnit, errorCode, error)
        scheduleRetryLoadIfNeeded(adUnit)
    }

    /**
     * Handles an ad from reloadAd or a retry: clears the failure state, hooks paid events, reports
     * the load and then either shows it or parks it as pending.
     */
    private fun handleAdLoadSuccess(activity: Activity, adUnit: String, nativeAd: NativeAd) {
        Logger.d(TAG, "ad load success | adUnit=$adUnit | overlayVisible=${overlayContainer?.visibility == View.VISIBLE}")

        val info = NativeAdInfo.from(adUnit, nativeAd)
        isReloadingAd = false
        hasLoadedOnce = true
        // A new ad may be shown again after a consumed one, as with a preloaded ad.
        adConsumed = false
        resetRetryState()
        Logger.d(TAG, "success state | hasLoadedOnce=true | retryAttempt reset to 0")

        // Attached at load time, so this ad's revenue events reach handlePaidEvent whether it is
        // shown now or later from the pending slot.
        nativeAd.setOnPaidEventListener { adValue -> handlePaidEvent(adUnit, nativeAd, adValue) }
        callback?.onONACollapseReloadLoaded(info)

        // If the overlay is visible, or a show is waiting for this load, the new ad becomes the
        // current one and is shown now. Otherwise it waits as the pending ad only, which
        // showOverlay prefers over currentAd.
        if (overlayContainer?.visibility == View.VISIBLE || canProceedWithAdOperation()) {
            Logger.d(TAG, "overlay visible | Displaying ad immediately")
            currentAd = nativeAd
            currentNativeAdInfo = info
            displayOverlay(nativeAd, adUnit)
        } else {
            Logger.d(TAG, "overlay hidden | Storing as pending ad")
            storePendingAd(nativeAd, info)
        }
    }

    /**
     * A later showOverlay moves this into currentAd through usePendingReloadAd.
     */
    private fun storePendingAd(nativeAd: NativeAd, nativeAdInfo: NativeAdInfo) {
        pendingReloadAd = nativeAd
        pendingNativeAdInfo = nativeAdInfo
        Logger.d(TAG, "pending ad stored | Ready for next display")
    }

    /**
     * Builds revenue data from the AdValue in micros and the response's loaded adapter info, and
     * reports it with currentNativeAdInfo; when no ad info is current, e.g. after a click cleared
     * it, nothing is reported.
     */
    private fun handlePaidEvent(adUnit: String, nativeAd: NativeAd, adValue: AdValue) {
        val info = currentNativeAdInfo ?: return
        val responseInfo = nativeAd.responseInfo
        val adapterInfo = responseInfo?.loadedAdapterResponseInfo
        val paidInfo = NativeAdPaidInfo(
            adUnitId = adUnit,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            adapterName = adapterInfo?.adapterClassName,
            adSource = adapterInfo?.adSourceName,
            adResponseId = responseInfo?.responseId
        )
        callback?.onONACollapseReloadPaidImpression(info, paidInfo)
        Logger.d(TAG, "ad paid impression | adUnit=$adUnit | value=${paidInfo.revenueMicros} | currency=${paidInfo.currencyCode}")
    }

    /* ================= RETRY LOGIC ================= */

    private fun scheduleRetryLoadIfNeeded(adUnit: String) {
        // Retries cover only the first load; after any success a failure waits for the next show
        // or timer tick instead.
        if (hasLoadedOnce) {
            Logger.d(TAG, "retry skipped | Already loaded once successfully")
            return
        }
        if (!isRunning) {
            Logger.d(TAG, "retry skipped | Not running")
            return
        }

        // The failed unit is remembered so the retry asks the same unit again instead of advancing
        // round-robin.
        currentRetryAdUnit = adUnit
        // retryAttempt is incremented before use. Example: the second failure gives attempt 2, so
        // 2.0^2 * 1000 = 4000 ms; from the sixth failure on, min caps the exponent at 6 and the
        // wait stays 64000 ms.
        val delay = (RETRY_BASE_DELAY.pow(min(RETRY_CAP, ++retryAttempt)) * 1000).toLong()
        Logger.w(TAG, "scheduleRetryLoad | adUnit=$adUnit | attempt=$retryAttempt | delay=${delay/1000}s (${delay}ms)")

        if (retryHandler == null) {
            retryHandler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "retry handler created")
        }
        // Any earlier queued retry is dropped so only one retry waits.
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler?.postDelayed({ retryLoadAd() }, delay)
        Logger.d(TAG, "retry scheduled | Will retry in ${delay/1000}s")
    }

    /**
     * Runs on the main looper after the backoff. Unlike reloadAd it skips the foreground, pause
     * and network checks and the debug branch, and goes straight to the cache or a new request for
     * the remembered unit.
     */
    private fun retryLoadAd() {
        Logger.d(TAG, "retryLoadAd | attempt=$retryAttempt | hasLoadedOnce=$hasLoadedOnce | isRunning=$isRunning")
        val activity = currentActivity ?: run {
            Logger.w(TAG, "retry aborted | No current activity")
            return
        }
        if (!isRunning) {
            Logger.w(TAG, "retry aborted | Not running")
            return
        }
        // A load that succeeded meanwhile ends the sequence; the attempt count and unit are
        // cleared as well.
        if (hasLoadedOnce) {
            Logger.d(TAG, "retry aborted | Already loaded successfully")
            resetRetryState()
            return
        }

        val adUnit = currentRetryAdUnit ?: run {
            Logger.w(TAG, "retry aborted | No retry ad unit set")
            return
        }

        Logger.d(TAG, "retrying ad load | adUnit=$adUnit | attempt=$retryAttempt")
        loadRealAd(activity, adUnit)
    }

    /**
     * Called on each successful load and on stop(), so any later retry sequence starts again at
     * attempt 1 with a 2 s delay.
     */
    private fun resetRetryState() {
        Logger.d(TAG, "reset retry state | oldAttempt=$retryAttempt | oldAdUnit=$currentRetryAdUnit")
        retryAttempt = 0
        currentRetryAdUnit = null
        retryHandler?.removeCallbacksAndMessages(null)
        Logger.d(TAG, "retry state cleared | retryAttempt=0 | currentRetryAdUnit=null")
    }

    /**
     * Background load that does not touch the screen: picks the next unit round-robin, always
     * builds a network request without the manager's cache, and stores the result as the pending
     * ad. Unlike reloadAd it does not check isRunning, foreground, pause or network.
     */
    private fun preloadNextAd() {
        Logger.d(TAG, "preload next ad start | isReloadingAd=$isReloadingAd")
        val activity = currentActivity ?: run {
            Logger.w(TAG, "preload aborted | No current activity")
            return
        }

        val config = OverlayCollapseReloadNativeAdManager.getConfig(alias)
        val ids = config?.ids ?: run {
            Logger.e(TAG, "preload failed | No ad units configured")
            return
        }
        if (ids.isEmpty()) {
            Logger.e(TAG, "preload failed | No ad units configured")
            return
        }

        val adUnit = getNextAdUnit()
        // Set here as well as in triggerReload, because the timer path calls this directly.
        isReloadingAd = true
        Logger.d(TAG, "preloading | adUnit=$adUnit | isReloadingAd=true")

        val adLoader = AdLoader.Builder(activity, adUnit)
            .forNativeAd { nativeAd -> handlePreloadSuccess(adUnit, nativeAd) }
            .withAdListener(object : OverlayAdListener(adUnit) {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    handlePreloadFailure(adUnit, error.code, "Code=${error.code}, Message=${error.message}")
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * A failed preload is reported but not retried; if the timer is still armed, its next tick
     * tries again with the next unit.
     */
    private fun handlePreloadFailure(adUnit: String, errorCode: Int, error: String) {
        Logger.e(TAG, "preload failed | adUnit=$adUnit | error=$error")
        callback?.onONACollapseReloadFailedToLoad(adUnit, errorCode, error)
        isReloadingAd = false
        lastPreloadFailed = true
        Logger.d(TAG, "flags set | isReloadingAd=false | lastPreloadFailed=true")
    }

    /**
     * Always parks the ad as pending, even if the overlay is visible; the visible overlay keeps
     * its ad until a later show swaps this one in.
     */
    private fun handlePreloadSuccess(adUnit: String, nativeAd: NativeAd) {
        Logger.d(TAG, "preload success | adUnit=$adUnit")

        val info = NativeAdInfo.from(adUnit, nativeAd)
        pendingReloadAd = nativeAd
        pendingNativeAdInfo = info
        isReloadingAd = false
        adConsumed = false
        hasLoadedOnce = true
        resetRetryState()

        nativeAd.setOnPaidEventListener { adValue -> handlePaidEvent(adUnit, nativeAd, adValue) }
        callback?.onONACollapseReloadLoaded(info)
        Logger.d(TAG, "preload stored | isReloadingAd=false | adConsumed=false | hasLoadedOnce=true | Ready for next show")
    }

    /* ================= DISPLAY ================= */

    private fun displayOverlay(ad: NativeAd?, adUnit: String) {
        // Single route to the screen for every source: rebinds into an existing container or
        // builds and adds a new window. The checks run inside the posted block so they see the
        // state at the moment it runs.
        Logger.d(TAG, "display overlay start | adUnit=$adUnit | hasAd=${ad != null} | isRunning=$isRunning | adConsumed=$adConsumed")

        val activity = currentActivity ?: run {
            Logger.w(TAG, "display aborted | No current activity")
            return
        }
        activity.runOnUiThread {
            // A consumed ad is not redisplayed; adConsumed is cleared only when a new ad arrives
            // or by stop().
            if (!isRunning || adConsumed) {
                Logger.w(TAG, "display aborted | isRunning=$isRunning | adConsumed=$adConsumed")
                return@runOnUiThread
            }

            when {
                overlayContainer != null -> updateExistingOverlay(ad)
                else -> createAndDisplayNewOverlay(activity, ad, adUnit)
            }
        }
    }

    /**
     * With a null ad, as in debug, the old content stays; the container is made visible again,
     * which also reverses a GONE set after a click.
     */
    private fun updateExistingOverlay(ad: NativeAd?) {
        Logger.d(TAG, "update existing | Container exists | hasNewAd=${ad != null}")
        ad?.let {
            updateAdContent(it)
            Logger.d(TAG, "ad content updated")
        }
        overlayContainer?.visibility = View.VISIBLE
        Logger.d(TAG, "overlay visible")
        resumeCountdownIfNeeded()
    }

    /**
     * Order: inflate and bind, wire the close controls and countdown, hook video events, then wrap
     * in a container and add to the window; overlayContainer is set only when addView succeeds.
     */
    private fun createAndDisplayNewOverlay(activity: Activity, ad: NativeAd?, adUnit: String) {
        Logger.d(TAG, "create new overlay | layout=$layoutName | adUnit=$adUnit")
        val adView = createAdView(activity, ad) ?: run {
            Logger.e(TAG, "create failed | Could not create ad view")
            return
        }
        Logger.d(TAG, "ad view created")
        setupCloseControls(adView)
        setupVideoCallbacks(ad, adUnit)

        val container = createOverlayContainer(activity, adView)
        val layoutParams = createWindowLayoutParams(activity)
        addOverlayToWindow(activity, container, layoutParams)
    }

    /**
     * Inflates the layout that AdsActivityBridge resolves for layoutName without a parent and
     * requires its root to be a NativeAdView; any other root makes the create fail and nothing is
     * shown.
     */
    private fun createAdView(activity: Activity, ad: NativeAd?): NativeAdView? {
        Logger.d(TAG, "creating ad view | layout=$layoutName")
        val resId = AdsActivityBridge.resolveLayout(
            activity,
            layoutName,
            LAYOUT_ORIENTATION_AUTO
        )

        val adView = LayoutInflater.from(activity)
            .inflate(resId, null) as? NativeAdView ?: run {
            Logger.e(TAG, "inflate failed | layout=$layoutName | resId=$resId")
            return null
        }

        Logger.d(TAG, "layout inflated | resId=$resId")

        // In DEBUG the view gets the placeholder image whatever ad is passed; otherwise a null ad
        // leaves the inflated layout unbound.
        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> {
                setupDebugAdView(adView)
                Logger.d(TAG, "debug view setup complete")
            }
            else -> {
                if (ad != null) {
                    NativeAdViewBinderUniversal.bind(activity, adView, ad)
                    Logger.d(TAG, "ad bound to view")
                }
            }
        }
        return adView
    }

    /**
     * Swaps the media view for a static image; either id may be absent from the layout, and
     * missing views are skipped by the null checks.
     */
    private fun setupDebugAdView(adView: NativeAdView) {
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE
        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.bg_btn_bg002_01)
        }
    }

    /**
     * Both views are looked up by fixed ids in the inflated layout and kept in fields, because the
     * countdown and its restarts reach them from outside this method.
     */
    private fun setupCloseControls(adView: NativeAdView) {
        Logger.d(TAG, "setup close controls | timeClose=${timeClose}s")
        closeBtn = adView.findViewById(R.id.ad_close_button)
        txtCountdown = adView.findViewById(R.id.txt_time_count)

        setupCloseBtnClickListener(closeBtn)
        setupCloseBtnTouchListener(closeBtn)
        setupCountdownDisplay(closeBtn, txtCountdown)
    }

    /**
     * The click only reports onONACollapseReloadClickCloseButton; removing the overlay is left to
     * the receiver, for example by calling hide().
     */
    private fun setupCloseBtnClickListener(closeBtn: View?) {
        closeBtn?.isClickable = true
        closeBtn?.setOnClickListener {
            Logger.d(TAG, "close button clicked | closeCount=$closeCount | closeLimit=$timeClickToReload")
            handleCloseButtonClick()
        }
    }

    /**
     * Returning false leaves the touch unconsumed so the click listener above still fires.
     */
    private fun setupCloseBtnTouchListener(closeBtn: View?) {
        closeBtn?.setOnTouchListener { _, _ -> false }
    }

    private fun handleCloseButtonClick() {
        Logger.d(TAG, "close button clicked | Only raising callback")
        // Only trigger the callback
        currentNativeAdInfo?.let { callback?.onONACollapseReloadClickCloseButton(it) }
    }

    /**
     * True when enough hides have been counted, reloads are on and no preload is in flight.
     * Example: timeClickToReload 1 reloads on every hide, and so does 0 or less, because
     * closeCount is at least 1 after hide() increments it.
     */
    private fun shouldTriggerReload(): Boolean {
        val should = closeCount >= timeClickToReload && enableReload && !isReloadingAd
        Logger.d(TAG, "should trigger reload? $should | closeCount=$closeCount | closeThreshold=$timeClickToReload | enableReload=$enableReload | isReloadingAd=$isReloadingAd")
        return should
    }

    /**
     * closeCount is reset before the preload starts, so the next round of hides counts from zero
     * whatever the preload's result.
     */
    private fun triggerReload() {
        Logger.d(TAG, "reload triggered | After $closeCount closes | Resetting closeCount to 0")
        closeCount = 0
        isReloadingAd = true
        preloadNextAd()
    }

    /**
     * Runs for each new container and resets timeLeftSec from timeClose. Example: timeClose 5
     * shows 5 with the button hidden; timeClose 0 hides the text and shows the button at once.
     */
    private fun setupCountdownDisplay(closeBtn: View?, txtCountdown: TextView?) {
        if (timeClose > 0) {
            timeLeftSec = timeClose.toInt()
            txtCountdown?.visibility = View.VISIBLE
            closeBtn?.visibility = View.GONE
            txtCountdown?.text = timeLeftSec.toString()
            Logger.d(TAG, "countdown enabled | Starting at ${timeLeftSec}s")
        } else {
            txtCountdown?.visibility = View.GONE
            closeBtn?.visibility = View.VISIBLE
            Logger.d(TAG, "no countdown | Close button visible immediately")
        }
    }

    /**
     * Only ads with video content get callbacks; they set isPaused on video pause and play, and
     * call resumeCountdownIfNeeded when the video ends.
     */
    private fun setupVideoCallbacks(ad: NativeAd?, adUnit: String) {
        ad?.mediaContent?.let { mc ->
            if (mc.hasVideoContent()) {
                Logger.d(TAG, "video detected | Setting up callbacks | adUnit=$adUnit")
                mc.videoController.setVideoLifecycleCallbacks(VideoCallbacks(adUnit, this))
            } else {
                Logger.d(TAG, "no video | Media content exists but no video")
            }
        }
    }

    /**
     * Wraps the ad view in a FrameLayout of full width and the computed height; its touch listener
     * only logs and returns false, so event handling stays unchanged.
     */
    private fun createOverlayContainer(activity: Activity, adView: NativeAdView): FrameLayout {
        val height = calculateOverlayHeight(activity)
        Logger.d(TAG, "creating container | height=${height}px")

        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
            )

            isClickable = true
            setOnTouchListener { _, event ->
                Logger.d(TAG, "container touch | action=${event.action}")
                false
            }
            addView(adView)
        }
    }

    /**
     * Builds a panel window of full display width and the overlay height. FLAG_NOT_FOCUSABLE keeps
     * key input with the activity and FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the
     * windows behind, so the activity stays usable around it.
     */
    private fun createWindowLayoutParams(activity: Activity): WindowManager.LayoutParams {
        val width = activity.resources.displayMetrics.widthPixels
        val height = calculateOverlayHeight(activity)
        val gravity = determineGravity()

        Logger.d(TAG, "window params | width=${width}px | height=${height}px | gravity=${gravity}")

        return WindowManager.LayoutParams(
            width,
            height,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            this.gravity = gravity
        }
    }

    /**
     * overlayContainer is assigned only after addView returns, so a failed add leaves it null; any
     * exception stops the whole displayer instead of leaving half-built state.
     */
    private fun addOverlayToWindow(
        activity: Activity,
        container: FrameLayout,
        params: WindowManager.LayoutParams
    ) {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            Logger.d(TAG, "adding to window manager | Attempting wm.addView()")
            wm.addView(container, params)
            overlayContainer = container
            Logger.d(TAG, "added to window | Overlay now visible")
            // The displayed callbacks and the countdown start only once the window is really
            // added.
            notifyOverlayDisplayed()
            resumeCountdownIfNeeded()
        } catch (e: Exception) {
            Logger.e(TAG, "window add failed | ${e.message}", e)
            stop()
        }
    }

    /**
     * Both callbacks fire together and only when ad info exists; onAdImpression reports
     * onONACollapseReloadDisplayed again on its own.
     */
    private fun notifyOverlayDisplayed() {
        Logger.d(TAG, "notifying | Overlay displayed callbacks")
        currentNativeAdInfo?.let {
            callback?.onONACollapseReloadDisplayed(it)
            callback?.onONACollapseReloadDisplayable()
        }
    }

    /* ================= HELPERS ================= */

    private fun updateAdContent(newAd: NativeAd) {
        // Finds the ad view by the R.id.native_ad_view id, so rebinding works only if the inflated
        // layout's NativeAdView carries that id; otherwise the old content stays and a warning is
        // logged.
        val adView = overlayContainer?.findViewById<NativeAdView>(R.id.native_ad_view)
        val activity = currentActivity ?: return
        if (adView != null) {
            NativeAdViewBinderUniversal.bind(activity, adView, newAd)
            Logger.d(TAG, "content updated | Ad content refreshed in existing view")
        } else {
            Logger.w(TAG, "update failed | NativeAdView not found in container")
        }
    }

    /**
     * Returns a fraction of display height: the larger of 0.35 and 170 dp, capped at 0.5.
     * Examples: 1920 px at density 2.625 gives 446.25 / 1920 ≈ 0.23, so 0.35; 800 px at density 2
     * gives 340 / 800 = 0.425; 600 px at density 2 gives 0.57, capped to 0.5.
     */
    private fun calculateAdaptiveOverlayHeight(activity: Activity): Float {
        val metrics = activity.resources.displayMetrics
        val screenHeightPx = metrics.heightPixels
        val density = metrics.density
        val minHeightPx = MIN_OVERLAY_HEIGHT_DP * density
        val minHeightPercent = minHeightPx / screenHeightPx
        val finalHeight = max(OVERLAY_HEIGHT_35_MIN, minHeightPercent)
            .coerceAtMost(OVERLAY_HEIGHT_35_MAX)

        Logger.d(TAG, "adaptive height | screen=${screenHeightPx}px | density=$density | result=${finalHeight*100}%")
        return finalHeight
    }

    /**
     * Height in pixels, truncated toward zero. Example: a 2400 px tall display at 0.35 gives 840
     * px. It is called for both the container and the window params, so both get the same height.
     */
    private fun calculateOverlayHeight(activity: Activity): Int {
        return (activity.resources.displayMetrics.heightPixels * overlayHeightPercent).toInt()
    }

    /**
     * Chooses the window gravity from layoutName, checking "bottom" before "top" and ignoring
     * case; a name with both goes to the bottom and a name with neither is centered.
     */
    private fun determineGravity(): Int {
        return when {
            layoutName.contains("bottom", ignoreCase = true) -> {
                Logger.d(TAG, "gravity | bottom")
                Gravity.BOTTOM
            }
            layoutName.contains("top", ignoreCase = true) -> {
                Logger.d(TAG, "gravity | top")
                Gravity.TOP
            }
            else -> {
                Logger.d(TAG, "gravity | center (default)")
                Gravity.CENTER
            }
        }
    }

    /**
     * Runs on the UI thread: with time left it restarts the countdown loop, with none it shows the
     * close button at once, and for a consumed ad it does nothing. VideoCallbacks also calls it
     * when a video ends.
     */
    fun resumeCountdownIfNeeded() {
        Logger.d(TAG, "resume countdown check | timeLeftSec=$timeLeftSec | adConsumed=$adConsumed | isPaused=$isPaused")
        currentActivity?.runOnUiThread {
            val tv = txtCountdown
            val btn = closeBtn
            when {
                timeLeftSec > 0 && !adConsumed -> {
                    Logger.d(TAG, "starting countdown | ${timeLeftSec}s remaining")
                    startCountdown(tv, btn)
                }

                timeLeftSec <= 0 && !adConsumed -> {
                    Logger.d(TAG, "countdown already expired | Showing close button immediately")
                    tv?.visibility = View.GONE
                    btn?.visibility = View.VISIBLE
                }

                else -> {
                    Logger.d(TAG, "skip | adConsumed=$adConsumed")
                }
            }
        } ?: Logger.w(TAG, "countdown aborted | No current activity")
    }

    /**
     * Keeps one countdown chain: queued ticks are removed before a new one is posted, so repeated
     * resumes do not speed it up. Each tick shows timeLeftSec and then decrements it. Example with
     * timeLeftSec 3: ticks show 3, 2 and 1 one second apart, and the next tick, one second after
     * 1, hides the text and shows the button.
     */
    private fun startCountdown(txtCountdown: TextView?, closeBtn: View?) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "handler created | For countdown")
        }
        handler?.removeCallbacksAndMessages(null)
        Logger.d(TAG, "countdown loop started")

        handler?.post(object : Runnable {
            override fun run() {
                // A stopped, paused or consumed state ends the chain without reposting; only a
                // later resumeCountdownIfNeeded starts it again, from the remaining seconds.
                if (!isRunning || isPaused || adConsumed) {
                    Logger.d(TAG, "countdown stopped | isRunning=$isRunning | isPaused=$isPaused | adConsumed=$adConsumed")
                    return
                }
                when {
                    timeLeftSec > 0 -> {
                        txtCountdown?.text = (timeLeftSec--).toString()
                        handler?.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                    }
                    else -> {
                        Logger.d(TAG, "countdown complete | Showing close button")
                        txtCountdown?.visibility = View.GONE
                        closeBtn?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun scheduleBackgroundReload() {
        // Always cancels the current timer first, then re-arms it only when reloads are enabled,
        // nothing is pending and the overlay is not visible, so repeated calls leave at most one
        // timer queued.
        reloadHandler?.removeCallbacksAndMessages(null)

        if (!enableReload) {
            return
        }

        if (pendingReloadAd != null) {
            return
        }

        if (overlayContainer?.visibility == View.VISIBLE) {
            return
        }

        val delay = calculateReloadDelay()
        ensureReloadRunnableExists()
        scheduleReloadRunnable(delay)
    }

    /**
     * Measures from the last hide so the timer keeps its pace across restarts. Example with
     * reloadInterval 20: never hidden gives 20000 ms; hidden 5000 ms ago gives 15000 ms; hidden 25
     * s ago gives 0, so it runs at once.
     */
    private fun calculateReloadDelay(): Long {
        if (lastHideTime == 0L) return reloadInterval * 1000
        val passed = System.currentTimeMillis() - lastHideTime
        return max(0L, (reloadInterval * 1000) - passed)
    }

    /**
     * Creates the timer body once and reuses it. Each run preloads if the overlay is not visible
     * and nothing is pending, then reposts itself a full reloadInterval later, so the loop goes on
     * until the handler is cleared or the displayer stops.
     */
    private fun ensureReloadRunnableExists() {
        if (reloadRunnable == null) {
            Logger.d(TAG, "creating reload runnable")
            reloadRunnable = object : Runnable {
                override fun run() {
                    Logger.d(TAG, "reload runnable executed | isRunning=$isRunning")
                    // A stopped displayer ends the loop here, since the repost below is skipped.
                    if (!isRunning) {
                        Logger.d(TAG, "reload aborted | Not running")
                        return
                    }

                    if (shouldPreloadNextAd()) {
                        Logger.d(TAG, "preloading | Overlay hidden and no pending ad")
                        preloadNextAd()
                    } else {
                        Logger.d(TAG, "skip preload | overlayVisible=${overlayContainer?.visibility == View.VISIBLE} | hasPendingAd=${pendingReloadAd != null}")
                    }

                    Logger.d(TAG, "rescheduling | Next reload in ${reloadInterval}s")
                    // Reposts through reloadHandler; if clearAllHandlers has set it to null, the
                    // call does nothing and the loop ends.
                    reloadHandler?.postDelayed(this, reloadInterval * 1000)
                }
            }
        }
    }

    /**
     * A GONE container, as after a click, counts as not visible, so preloading continues after
     * consumption.
     */
    private fun shouldPreloadNextAd(): Boolean {
        return overlayContainer?.visibility != View.VISIBLE && pendingReloadAd == null
    }

    /**
     * Expects ensureReloadRunnableExists to have run first; the handler is made on the main looper
     * on first use.
     */
    private fun scheduleReloadRunnable(delay: Long) {
        if (reloadHandler == null) {
            reloadHandler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "reload handler created")
        }
        reloadHandler?.postDelayed(reloadRunnable!!, delay)
        Logger.d(TAG, "reload scheduled | Will execute in ${delay}ms")
    }

    /**
     * After a click or open: hides the container in place, where it stays attached, stops the
     * countdown, pauses, destroys current and pending ads and re-arms the timer, which then finds
     * no pending ad and a hidden overlay and so preloads at its next tick.
     */
    private fun handleAdConsumed() {
        Logger.d(TAG, "ad consumed | User clicked/opened ad | Hiding overlay and cleaning up")
        currentActivity?.runOnUiThread {
            try {
                overlayContainer?.visibility = View.GONE
                Logger.d(TAG, "overlay hidden")

                handler?.removeCallbacksAndMessages(null)
                Logger.d(TAG, "countdown handler cleared")

                isPaused = true
                Logger.d(TAG, "paused state set")

                // adConsumed stays true, which keeps displayOverlay from showing anything until a
                // new ad clears it.
                destroyAllAds()
                scheduleBackgroundReload()
                Logger.d(TAG, "ad consumed handling complete")
            } catch (e: Exception) {
                Logger.e(TAG, "ad consumed error | ${e.message}", e)
            }
        }
    }

    /**
     * Internal removal used by stop() and the no-network path: unlike hide() it does not count a
     * close, pause or report to the callback. The removal runs directly on the main thread or is
     * posted to it from any other thread.
     */
    private fun hideOverlay(force: Boolean = false) {
        Logger.d(TAG, "hide overlay | force=$force | hasActivity=${currentActivity != null} | hasContainer=${overlayContainer != null}")

        val activityToUse = currentActivity ?: run {
            Logger.w(TAG, "hide aborted | No current activity")
            return
        }

        val container = overlayContainer ?: run {
            Logger.w(TAG, "hide aborted | No overlay container")
            return
        }

        val wm = activityToUse.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: run {
                Logger.e(TAG, "hide failed | WindowManager not found")
                return
            }

        val removeAction = { removeOverlayFromWindow(wm, container, force) }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.d(TAG, "main thread | Running remove directly")
            removeAction()
        } else {
            Logger.d(TAG, "background thread | Posting to main thread")
            Handler(Looper.getMainLooper()).post { removeAction() }
        }
    }

    /**
     * Tries removeViewImmediate, falls back to removeView if that throws, and clears
     * overlayContainer in finally whatever the outcome.
     */
    private fun removeOverlayFromWindow(wm: WindowManager, container: FrameLayout, force: Boolean) {
        Logger.d(TAG, "removing from window | force=$force | hasWindowToken=${container.windowToken != null}")
        try {
            if (container.windowToken != null) {
                try {
                    wm.removeViewImmediate(container)
                    Logger.d(TAG, "removed immediate | Success")
                } catch (e: Exception) {
                    Logger.w(TAG, "immediate remove failed | Trying fallback | ${e.message}")
                    wm.removeView(container)
                    Logger.d(TAG, "removed | Fallback success")
                }
            } else {
                Logger.d(TAG, "no window token | Skip remove (already detached)")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "remove failed | ${e.message}", e)
        } finally {
            overlayContainer = null
            Logger.d(TAG, "cleanup complete | overlayContainer=null | force=$force")
        }
    }

    /**
     * Cancels and drops all three handlers; the code that next needs one creates a fresh
     * main-looper handler, while reloadRunnable itself is kept for reuse.
     */
    private fun clearAllHandlers() {
        Logger.d(TAG, "clearing handlers | hasHandler=${handler != null} | hasReloadHandler=${reloadHandler != null} | hasRetryHandler=${retryHandler != null}")
        handler?.removeCallbacksAndMessages(null)
        handler = null
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null
        Logger.d(TAG, "handlers cleared")
    }

    /**
     * Destroys both held NativeAds and clears their info, and drops the close button and countdown
     * views since they belong to the view bound to those ads.
     */
    private fun destroyAllAds() {
        Logger.d(TAG, "destroying ads | hasCurrentAd=${currentAd != null} | hasPendingAd=${pendingReloadAd != null}")
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        Logger.d(TAG, "current ad destroyed")

        pendingReloadAd?.destroy()
        pendingReloadAd = null
        pendingNativeAdInfo = null
        Logger.d(TAG, "pending ad destroyed")

        closeBtn = null
        txtCountdown = null
        Logger.d(TAG, "all ads destroyed")
    }

    /**
     * The events of a shown ad, whether it was loaded on demand or preloaded; each loader adds its
     * own handling of a failed load.
     */
    private open inner class OverlayAdListener(private val adUnit: String) : AdListener() {
        /**
         * Click and open both consume the ad: the flag is set before handleAdConsumed, so any
         * display or countdown run that follows already sees it.
         */
        override fun onAdClicked() {
            Logger.d(TAG, "ad clicked | adUnit=$adUnit | Setting adConsumed=true")
            // Captured first: handleAdConsumed() clears the current ad info
            val info = currentNativeAdInfo
            adConsumed = true
            handleAdConsumed()
            info?.let { callback?.onONACollapseReloadClicked(it) }
        }

        /**
         * Same handling as a click; if the cleanup for an earlier click has already run,
         * currentNativeAdInfo is null and the opened callback is skipped.
         */
        override fun onAdOpened() {
            Logger.d(TAG, "ad opened | adUnit=$adUnit | Setting adConsumed=true")
            val info = currentNativeAdInfo
            adConsumed = true
            handleAdConsumed()
            info?.let { callback?.onONACollapseReloadOpened(it) }
        }

        /**
         * Reports the same onONACollapseReloadClosed event that hide() sends; after click cleanup
         * has run the info is null and nothing is reported.
         */
        override fun onAdClosed() {
            Logger.d(TAG, "ad closed | adUnit=$adUnit")
            currentNativeAdInfo?.let { callback?.onONACollapseReloadClosed(it) }
        }

        /**
         * Reports a display for each impression, besides the one notifyOverlayDisplayed sends when
         * the window is added.
         */
        override fun onAdImpression() {
            Logger.d(TAG, "ad impression | adUnit=$adUnit")
            currentNativeAdInfo?.let { callback?.onONACollapseReloadDisplayed(it) }
        }
    }

    /**
     * Nested, not inner, so it holds the displayer through a field; pause and play only set
     * isPaused, and only the end of the video restarts the countdown.
     */
    private class VideoCallbacks(
        private val adUnit: String,
        private val displayer: OverlayReloadByTimeClickDisplayer
    ) : VideoController.VideoLifecycleCallbacks() {

        override fun onVideoEnd() {
            super.onVideoEnd()
            Logger.d(TAG, "video ended | adUnit=$adUnit | Now resuming countdown")
            displayer.resumeCountdownIfNeeded()
        }

        override fun onVideoPause() {
            super.onVideoPause()
            Logger.d(TAG, "video paused | adUnit=$adUnit")
            // The countdown loop sees this at its next tick and stops; reloadAd is also refused
            // while it holds.
            displayer.isPaused = true
        }

        override fun onVideoPlay() {
            super.onVideoPlay()
            Logger.d(TAG, "video played | adUnit=$adUnit")
            displayer.isPaused = false
        }
    }

}
