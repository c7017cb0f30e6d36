/*
 * Displays a native ad taken from OverlayCollapseNativeAdManager's preload store as a
 * WindowManager view over the current activity, optionally with a dim layer added to the
 * activity's decor view. The show* entry points set the overlay type, dim flag and height
 * fraction, then start records the request and calls showAdOnce, which takes the first configured
 * ad unit; displayOverlay then inflates, binds and adds the view on the UI thread. A main-looper
 * Handler runs a per-second countdown that keeps the close button hidden until it reaches zero,
 * and a second Handler can close the ad after timeAutoClose seconds. Lifecycle callbacks
 * registered at construction pause the flow when the tracked activity pauses, restart the
 * countdown when it resumes, and call stop when it is destroyed. closeAd and stop both clear the
 * handlers, remove the ad from the manager and destroy it, but only closeAd reports the close to
 * the callback, at most once per start.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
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
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.max

// Shows a preloaded native ad as an overlay window on top of the current activity.
class OverlayCollapseDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    /**
     * FULLSCREEN is set only by showFullScreen and TIME by the three showOverlayTime methods; a
     * direct start call keeps whichever value was set last.
     */
    private enum class OverlayType {
        FULLSCREEN,
        TIME
    }

    companion object {
        /**
         * Each tick lowers timeLeftSec by one, so timeClose and the countdown are both counted in
         * seconds.
         */
        private const val COUNTDOWN_INTERVAL_MS = 1000L
        /**
         * Half-transparent black: alpha 0x80 with zero RGB.
         */
        private const val DIM_OVERLAY_COLOR = 0x80000000.toInt()

        /**
         * Height fractions below are multiplied by displayMetrics.heightPixels; this one is
         * start's default and the value used by showOverlayTime45.
         */
        private const val OVERLAY_HEIGHT_45_PERCENT = 0.45f
        /**
         * Lower bound of the adaptive height that calculateAdaptiveOverlayHeight computes for
         * showOverlayTime35.
         */
        private const val OVERLAY_HEIGHT_35_MIN = 0.30f
        /**
         * Upper bound of that adaptive height; very short screens are capped here even if the dp
         * minimum needs more.
         */
        private const val OVERLAY_HEIGHT_35_MAX = 0.40f
        /**
         * Fraction passed by showOverlayTime25.
         */
        private const val OVERLAY_HEIGHT_25_PERCENT = 0.20f
        /**
         * Used by showFullScreen in both orientations.
         */
        private const val OVERLAY_HEIGHT_FULLSCREEN = 1.0f

        /**
         * Minimum overlay height in dp for the adaptive case, converted to pixels with the display
         * density.
         */
        private const val MIN_OVERLAY_HEIGHT_DP = 170f
    }

    /**
     * Starts true so a show call made before any lifecycle event can pass canShowOverlay; only
     * events for currentActivity change it.
     */
    private var isForeground = true
    /**
     * Set by hide and by onActivityPaused; while true the countdown loop ends at its next tick and
     * a pending auto close is skipped.
     */
    private var isPaused = false

    /**
     * Set in start and cleared by stop and closeAd; showFullScreen refuses whenever it is true,
     * while start refuses only if a container also exists.
     */
    private var isRunning = false
    /**
     * Activity whose lifecycle events are acted on and whose UI thread and WindowManager are used;
     * stop and closeAd leave it set.
     */
    private var currentActivity: Activity? = null
    private var callback: OverlayCollapseNativeAdCallback? = null
    /**
     * Set together with currentAd in showAdOnce and cleared with it in cleanupCurrentAd; it
     * supplies the adUnitId for removal and the argument of both callbacks.
     */
    private var currentNativeAdInfo: NativeAdInfo? = null
    private var currentAd: NativeAd? = null
    private var timeClose: Long = 0
    /**
     * Seconds until the overlay closes itself; zero or less disables auto close.
     */
    private var timeAutoClose: Long = 0
    /**
     * Remaining countdown seconds; it keeps its value across a pause so the countdown resumes
     * where it stopped.
     */
    private var timeLeftSec = 0
    /**
     * Countdown handler, created lazily on the main looper and dropped by clearAllHandlers.
     */
    private var handler: Handler? = null

    /**
     * Also drives window gravity through a substring check in determineGravity.
     */
    private var layoutName: String = ""
    /**
     * An empty value makes createAdView resolve the layout without an orientation.
     */
    private var orientation: String = ""
    /**
     * True only on the showFullScreen path.
     */
    private var enableDim = true
    /**
     * Assigned only after WindowManager.addView succeeds, so non-null means the overlay window was
     * added.
     */
    private var overlayContainer: FrameLayout? = null
    /**
     * Dim layer inside the activity's decor view, not a separate window.
     */
    private var fullDimOverlay: FrameLayout? = null
    /**
     * start clamps this to the range 0.1 to 1.0.
     */
    private var overlayHeightPercent = OVERLAY_HEIGHT_45_PERCENT
    private var overlayType = OverlayType.TIME
    private var autoCloseHandler: Handler? = null

    /**
     * Reset by start so each run can report its close once.
     */
    private var hasNotifiedClosed = false


    /**
     * Read from the manager on every access, so a config changed or removed there takes effect on
     * the next call; a missing config yields AndroidNAConfig(emptyList()).
     */
    private val config: AndroidNAConfig
        get() = OverlayCollapseNativeAdManager.getConfig(alias) ?: AndroidNAConfig(emptyList())

    /**
     * Registering here means the instance receives events for every activity in the app until
     * unregister is called; each callback filters on currentActivity.
     */
    init {
        app.registerActivityLifecycleCallbacks(this)
        Logger.d("OverlayCollapseDisplayer", "init | alias=$alias | Lifecycle callbacks registered")
    }

    /**
     * Until this is called, callback is null and both notifications are skipped through safe
     * calls.
     */
    fun setCallback(callback: OverlayCollapseNativeAdCallback) {
        this.callback = callback
        Logger.d("OverlayCollapseDisplayer", "setCallback | alias=$alias | callback=$callback")
    }

    /**
     * Unlike the other entry points it checks isRunning first and refuses even if no container
     * exists; it enables the dim layer and never schedules auto close.
     */
    fun showFullScreen(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        orientation: String
    ) {
        Logger.d("OverlayCollapseDisplayer", "api call: showFullScreen | alias=$alias | layout=$layoutName | timeClose=${timeClose}s | orientation=$orientation")
        if (isRunning) {
            Logger.w("OverlayCollapseDisplayer", "showFullScreen aborted | Overlay already running | alias=$alias")
            return
        }
        enableDim = true
        overlayType = OverlayType.FULLSCREEN
        currentActivity = activity
        this.layoutName = layoutName
        this.timeClose = timeClose
        // Both branches yield OVERLAY_HEIGHT_FULLSCREEN, so the orientation check changes only the
        // log text.
        val height = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d("OverlayCollapseDisplayer", "orientation detected: portrait | Using fullscreen height")
            OVERLAY_HEIGHT_FULLSCREEN
        } else {
            Logger.d("OverlayCollapseDisplayer", "orientation detected: landscape | Using fullscreen height")
            OVERLAY_HEIGHT_FULLSCREEN
        }
        start(activity, layoutName, timeClose, height, 0, orientation)
    }

    /**
     * Turns the dim layer off and uses 45 percent of the screen height; orientation picks the
     * layout variant in createAdView.
     */
    fun showOverlayTime45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeAutoClose: Long = 0,
        orientation: String
    ) {
        Logger.d("OverlayCollapseDisplayer", "api call: showOverlayTime45 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s | orientation=$orientation")
        overlayType = OverlayType.TIME
        enableDim = false
        start(activity, layoutName, timeClose, OVERLAY_HEIGHT_45_PERCENT, timeAutoClose, orientation)
    }

    /**
     * Passes an empty orientation, so the layout is resolved without an orientation variant.
     */
    fun showOverlayTime25(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeAutoClose: Long = 0
    ) {
        Logger.d("OverlayCollapseDisplayer", "api call: showOverlayTime25 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s")
        overlayType = OverlayType.TIME
        enableDim = false
        start(activity, layoutName, timeClose, OVERLAY_HEIGHT_25_PERCENT, timeAutoClose, "")
    }

    /**
     * The height is computed from the screen metrics at call time and lies between 30 and 40
     * percent.
     */
    fun showOverlayTime35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeAutoClose: Long = 0
    ) {
        Logger.d("OverlayCollapseDisplayer", "api call: showOverlayTime35 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s")
        overlayType = OverlayType.TIME
        enableDim = false
        val height = calculateAdaptiveOverlayHeight(activity)
        Logger.d("OverlayCollapseDisplayer", "adaptive height calculated | percent=${height * 100}%")
        start(activity, layoutName, timeClose, height, timeAutoClose, "")
    }

    /**
     * Common path for every entry point and also public; its guard lets a new run begin when
     * isRunning is true but no container exists, such as after hide removed the window.
     */
    fun start(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        heightPercent: Float = OVERLAY_HEIGHT_45_PERCENT,
        timeAutoClose: Long = 0,
        orientation: String
    ) {
        Logger.d("OverlayCollapseDisplayer", "start | alias=$alias | layout=$layoutName | timeClose=${timeClose}s | height=${heightPercent * 100}% | timeAutoClose=${timeAutoClose}s | orientation=$orientation")
        Logger.d("OverlayCollapseDisplayer", "current state | isRunning=$isRunning | hasOverlay=${overlayContainer != null} | enableDim=$enableDim | overlayType=$overlayType")
        if (isRunning && overlayContainer != null) {
            Logger.w("OverlayCollapseDisplayer", "start aborted | Overlay already displaying | alias=$alias")
            return
        }
        // The stored values are read later by createAdView, setupCloseControls,
        // scheduleAutoCloseIfNeeded and determineGravity.
        this.timeAutoClose = timeAutoClose
        hasNotifiedClosed = false
        currentActivity = activity
        this.layoutName = layoutName
        this.orientation = orientation
        this.timeClose = timeClose
        // Example: 1.5 becomes 1.0 and 0.05 becomes 0.1.
        overlayHeightPercent = heightPercent.coerceIn(0.1f, 1.0f)
        // Both flags must be set before showAdOnce, because canShowOverlay reads them.
        isRunning = true
        isPaused = false
        Logger.d("OverlayCollapseDisplayer", "flags set | isRunning=true | isPaused=false | hasNotifiedClosed=false")
        Logger.d("OverlayCollapseDisplayer", "triggering showAdOnce()")
        showAdOnce()
    }

    /**
     * Removes the window and dim layer but keeps isRunning and the preloaded ad, so a later start
     * can show the same ad again.
     */
    fun hide() {
        Logger.d("OverlayCollapseDisplayer", "api call: hide | Pausing and hiding all overlays")
        isPaused = true
        hideOverlay()
        hideFullScreenDim()
        Logger.d("OverlayCollapseDisplayer", "hide complete | isPaused=true")
    }

    /**
     * Public route to closeAd, which, unlike stop, reports the close to the callback.
     */
    fun closeCollapseOverlay() {
        Logger.d("OverlayCollapseDisplayer", "api call: closeCollapseOverlay | Triggering closeAd()")
        closeAd()
    }

    /**
     * Clearing the handlers first keeps a countdown tick or auto close from running during
     * teardown; stop sends no close callback.
     */
    fun stop() {
        Logger.d("OverlayCollapseDisplayer", "api call: stop | alias=$alias | Cleaning up all resources")
        clearAllHandlers()
        hideOverlay()
        hideFullScreenDim()
        // The ad is destroyed below, so it must not stay in the manager to be shown again.
        removeAdFromPreloadedAdsMap()
        // removeAdFromPreloadedAdsMap reads currentNativeAdInfo, which cleanupCurrentAd clears, so
        // the removal has to run first.
        cleanupCurrentAd()
        isRunning = false
        isPaused = false
        Logger.d("OverlayCollapseDisplayer", "stop complete | alias=$alias | isRunning=false | isPaused=false")
    }

    /**
     * Only detaches lifecycle events; overlays, handlers and the ad are left as they are.
     */
    fun unregister() {
        Logger.d("OverlayCollapseDisplayer", "api call: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d("OverlayCollapseDisplayer", "unregistered | Lifecycle callbacks removed")
    }

    // Lifecycle handling to pause/resume overlay based on foreground state
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * The overlay is not hidden here; the countdown stops at its next tick, keeping timeLeftSec
     * for the resume.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d("OverlayCollapseDisplayer", "lifecycle: onActivityPaused | Setting isForeground=false, isPaused=true")
            isForeground = false
            isPaused = true
        }
    }

    /**
     * Restarts the countdown from the kept timeLeftSec only while a run is active.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity == currentActivity) {
            val isOverlayVisible = overlayContainer?.visibility == View.VISIBLE
            Logger.d("OverlayCollapseDisplayer", "lifecycle: onActivityResumed | isRunning=$isRunning | overlayVisible=$isOverlayVisible")
            isForeground = true
            if (isRunning) {
                isPaused = false
                // After hide removed the container this line does nothing, and the countdown then
                // runs with null views, only lowering timeLeftSec.
                overlayContainer?.visibility = View.VISIBLE
                Logger.d("OverlayCollapseDisplayer", "resumed | isPaused=false | overlay set to visible | Resuming countdown")
                resumeCountdownIfNeeded()
            } else {
                Logger.d("OverlayCollapseDisplayer", "resumed | Not running, skip resume actions")
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * stop() releases everything and removes the ad from the manager, without calling
     * onONACollapseClosed.
     */
    override fun onActivityDestroyed(activity: Activity) {
        // Lifecycle callbacks arrive on the main thread, so runOnUiThread removes the dim at once,
        // and the second hideFullScreenDim inside stop finds fullDimOverlay null and returns.
        if (activity == currentActivity) {
            Logger.d("OverlayCollapseDisplayer", "lifecycle: onActivityDestroyed | Hiding dim and calling stop()")
            hideFullScreenDim()
            stop()
        }
    }

    /**
     * Guards run in order: display state, activity, then configured ad units; a missing preload
     * ends the run through stop without a close callback.
     */
    private fun showAdOnce() {
        Logger.d("OverlayCollapseDisplayer", "showAdOnce start | canShow=${canShowOverlay()} | adUnitsCount=${config.ids.size}")
        if (!canShowOverlay()) {
            Logger.w("OverlayCollapseDisplayer", "showAdOnce aborted | Cannot show overlay | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
            return
        }
        if (currentActivity == null) {
            Logger.w("OverlayCollapseDisplayer", "showAdOnce aborted | No current activity")
            return
        }
        if (config.ids.isEmpty()) {
            Logger.e("OverlayCollapseDisplayer", "showAdOnce failed | No ad units configured")
            return
        }
        // Only the first configured unit is used; any further ids are ignored here.
        val adUnit = config.ids.first()
        Logger.d("OverlayCollapseDisplayer", "ad unit selected | adUnit=$adUnit | Getting preloaded ad")
        val ad = OverlayCollapseNativeAdManager.getPreloadedAd(alias, adUnit)
        val nativeAdInfo = OverlayCollapseNativeAdManager.getPreloadedAdModel(alias, adUnit)
        // Both the ad and its model are required, since the model supplies the adUnitId and the
        // callback argument.
        if (ad != null && nativeAdInfo != null) {
            Logger.d("OverlayCollapseDisplayer", "preloaded ad found | adUnit=$adUnit | Setting as current ad")
            currentAd = ad
            currentNativeAdInfo = nativeAdInfo
            Logger.d("OverlayCollapseDisplayer", "displaying overlay | adUnit=$adUnit")
            displayOverlay(ad, adUnit)
        } else {
            Logger.w("OverlayCollapseDisplayer", "no preloaded ad | adUnit=$adUnit | Calling stop()")
            stop()
        }
    }

    /**
     * True only when a run is active, the tracked activity is in the foreground and nothing paused
     * it.
     */
    private fun canShowOverlay(): Boolean = isRunning && isForeground && !isPaused

    /**
     * The state check is repeated inside the UI block, because the flags can change between
     * posting and running when this is called off the main thread.
     */
    private fun displayOverlay(ad: NativeAd, adUnit: String) {
        Logger.d("OverlayCollapseDisplayer", "displayOverlay start | adUnit=$adUnit | enableDim=$enableDim | canShow=${canShowOverlay()}")
        val activity = currentActivity
        if (activity == null) {
            Logger.w("OverlayCollapseDisplayer", "displayOverlay aborted | No current activity")
            return
        }
        activity.runOnUiThread {
            if (!canShowOverlay()) {
                Logger.w("OverlayCollapseDisplayer", "displayOverlay aborted in ui thread | canShow=false")
                return@runOnUiThread
            }
            // The dim is shown before the existing-overlay check, so re-entering with a container
            // still shows the dim layer again.
            if (enableDim) {
                Logger.d("OverlayCollapseDisplayer", "showing dim overlay | enableDim=true")
                showDimOverlay(activity)
            }
            // An existing container is reused: no new inflation or window, only visibility and
            // timers are restarted.
            if (isOverlayAlreadyVisible()) {
                Logger.d("OverlayCollapseDisplayer", "overlay already visible | Resuming countdown and scheduling auto-close")
                resumeCountdownIfNeeded()
                scheduleAutoCloseIfNeeded()
                return@runOnUiThread
            }
            Logger.d("OverlayCollapseDisplayer", "creating ad view | layout=$layoutName")
            // createAdView returns null when the inflated root is not a NativeAdView.
            val adView = createAdView(activity, ad) ?: run {
                Logger.e("OverlayCollapseDisplayer", "ad view creation failed | Cannot create view")
                return@runOnUiThread
            }
            Logger.d("OverlayCollapseDisplayer", "ad view created | Creating container")
            val container = createOverlayContainer(activity, adView)
            Logger.d("OverlayCollapseDisplayer", "adding to window | Starting overlay display")
            addOverlayToWindow(activity, container)
        }
    }

    /**
     * Has a side effect: any existing container is forced visible and true is returned; false only
     * when the container is null.
     */
    private fun isOverlayAlreadyVisible(): Boolean {
        return overlayContainer?.let {
            it.visibility = View.VISIBLE
            Logger.d("OverlayCollapseDisplayer", "overlay already exists | Set to visible")
            true
        } ?: false
    }

    private fun createAdView(activity: Activity, ad: NativeAd): NativeAdView? {
        Logger.d("OverlayCollapseDisplayer", "create ad view | layout=$layoutName | orientation=$orientation")
        // Resolve the orientation-specific layout only when an orientation was given
        val overlayResId = if (orientation.isNotEmpty()) {
            AdsActivityBridge.resolveLayout(activity, layoutName, orientation)
        } else {
            AdsActivityBridge.resolveLayout(activity, layoutName)
        }

        // Inflate with null parent; a root that is not a NativeAdView counts as a failure.
        val adView = (LayoutInflater.from(activity).inflate(overlayResId, null) as? NativeAdView)
        if (adView == null) {
            Logger.e("OverlayCollapseDisplayer", "inflate failed | layout=$layoutName | resId=$overlayResId")
            return null
        }
        Logger.d("OverlayCollapseDisplayer", "layout inflated | resId=$overlayResId | environment=${AdsActivityBridge.environment}")

        // In DEBUG a bundled demo image replaces the SDK media and the real ad is not bound to the
        // view.
        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> {
                setupDebugAdView(adView)
                Logger.d("OverlayCollapseDisplayer", "debug view setup complete")
            }
            else -> {
                NativeAdViewBinderUniversal.bind(activity, adView, ad)
                Logger.d("OverlayCollapseDisplayer", "real ad bound to view")
            }
        }
        Logger.d("OverlayCollapseDisplayer", "setting up close controls")
        // Close controls are set up after binding so their initial visibility is applied last.
        setupCloseControls(adView)
        return adView
    }

    /**
     * Both lookups are optional; a layout without these ids is left unchanged.
     */
    private fun setupDebugAdView(adView: NativeAdView) {
        Logger.d("OverlayCollapseDisplayer", "setup debug ad view | Hiding media, showing demo image")

        // Hide SDK media view
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE

        // Show image
        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ad_png)
        }
    }

    /**
     * Sets only the initial state; the countdown loop starts later through resumeCountdownIfNeeded
     * once the window is added. Example: timeClose 5 shows "5" with the button hidden, timeClose 0
     * shows the button at once.
     */
    private fun setupCloseControls(adView: NativeAdView) {

        Logger.d(
            "OverlayCollapseDisplayer",
            "setup close controls | timeClose=${timeClose}s"
        )

        val btnClose = adView.findViewById<View?>(R.id.ad_close_button)
        val txtCountdown = adView.findViewById<TextView?>(R.id.txt_time_count)

        // Default state
        btnClose?.visibility = View.GONE

        // Every close-button click goes through closeAd, so it reports the close and releases the
        // ad.
        btnClose?.setOnClickListener {
            Logger.d(
                "OverlayCollapseDisplayer",
                "close button clicked | Triggering closeAd()"
            )
            closeAd()
        }

        if (timeClose > 0) {

            // Update timeLeftSec (overlay start)
            timeLeftSec = timeClose.toInt()

            // Timer UI
            txtCountdown?.visibility = View.VISIBLE
            btnClose?.visibility = View.GONE
            txtCountdown?.text = timeLeftSec.toString()

            Logger.d(
                "OverlayCollapseDisplayer",
                "countdown enabled | Starting at ${timeLeftSec}s | Close button hidden"
            )

        } else {

            txtCountdown?.visibility = View.GONE
            btnClose?.visibility = View.VISIBLE

            Logger.d(
                "OverlayCollapseDisplayer",
                "no countdown | Close button visible immediately"
            )
        }
    }


    /**
     * Width is MATCH_PARENT and height is the pixel value that createWindowLayoutParams computes
     * again for the window itself.
     */
    private fun createOverlayContainer(activity: Activity, adView: NativeAdView): FrameLayout {
        val height = calculateOverlayHeight(activity)
        Logger.d("OverlayCollapseDisplayer", "create overlay container | height=${height}px")
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
            )
            addView(adView)
        }
    }

    /**
     * overlayContainer is assigned only after addView succeeds; an exception from addView or from
     * the displayed callback lands in the catch and ends the run through stop.
     */
    private fun addOverlayToWindow(activity: Activity, container: FrameLayout) {
        Logger.d("OverlayCollapseDisplayer", "add overlay to window | Getting WindowManager")
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = createWindowLayoutParams(activity)
        try {
            Logger.d("OverlayCollapseDisplayer", "attempting wm.addView()")
            wm.addView(container, params)
            overlayContainer = container
            Logger.d("OverlayCollapseDisplayer", "added to window | Success")
            // Order after a successful add: report display, then start the countdown, then
            // schedule auto close.
            notifyOverlayDisplayed()
            resumeCountdownIfNeeded()
            scheduleAutoCloseIfNeeded()
        } catch (e: Exception) {
            Logger.e("OverlayCollapseDisplayer", "failed to add overlay | ${e.message}", e)
            Logger.d("OverlayCollapseDisplayer", "calling stop() after add failure")
            stop()
        }
    }

    /**
     * Skipped when no model is held; every successful window add reports display, including one
     * after hide followed by start.
     */
    private fun notifyOverlayDisplayed() {
        currentNativeAdInfo?.let {
            Logger.d("OverlayCollapseDisplayer", "notify overlay displayed | Triggering callbacks")
            callback?.onONACollapseDisplayed(it)
        }
        Logger.d("OverlayCollapseDisplayer", "notifications sent | Status set to true")
    }

    /**
     * Example: heightPixels 900 and density 2 give 340 px, a ratio of about 0.378 above the 0.30
     * floor, so 0.378 is returned with a warning; 800 px gives 0.425, capped to 0.40. With zero
     * height the float division gives infinity, which is also capped to 0.40.
     */
    private fun calculateAdaptiveOverlayHeight(activity: Activity): Float {
        val displayMetrics = activity.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val density = displayMetrics.density
        val minOverlayHeightPx = MIN_OVERLAY_HEIGHT_DP * density
        val minHeightRatio = minOverlayHeightPx / screenHeight
        val adaptiveHeight = max(OVERLAY_HEIGHT_35_MIN, minHeightRatio).coerceAtMost(OVERLAY_HEIGHT_35_MAX)
        Logger.d("OverlayCollapseDisplayer", "calculate adaptive height | screen=${screenHeight}px | density=$density | minOverlay=${minOverlayHeightPx}px | result=${adaptiveHeight * 100}%")
        if (adaptiveHeight > 0.35f) {
            Logger.w("OverlayCollapseDisplayer", "screen height too small | Screen ${screenHeight}px requires ${(adaptiveHeight * 100).toInt()}% instead of 35%")
        }
        return adaptiveHeight
    }

    /**
     * Example: heightPixels 2000 with 0.45 gives 900 px; toInt truncates the fraction. The screen
     * height is read at call time, so the current orientation applies.
     */
    private fun calculateOverlayHeight(activity: Activity): Int {
        val heightPx = activity.resources.displayMetrics.heightPixels
        val result = (heightPx * overlayHeightPercent).toInt()
        Logger.d("OverlayCollapseDisplayer", "calculate overlay height | screen=${heightPx}px | percent=${overlayHeightPercent * 100}% | result=${result}px")
        return result
    }

    /**
     * Case-insensitive substring match with "bottom" checked first, so "ad_top_bottom" gives
     * BOTTOM, "ad_top" gives TOP and any other name is centred.
     */
    private fun determineGravity(): Int {
        return when {
            layoutName.contains("bottom", true) -> {
                Logger.d("OverlayCollapseDisplayer", "gravity determined | BOTTOM")
                Gravity.BOTTOM
            }
            layoutName.contains("top", true) -> {
                Logger.d("OverlayCollapseDisplayer", "gravity determined | TOP")
                Gravity.TOP
            }
            else -> {
                Logger.d("OverlayCollapseDisplayer", "gravity determined | CENTER (default)")
                Gravity.CENTER
            }
        }
    }

    /**
     * Width is the full screen width in pixels; the window is an application-type window from the
     * activity's WindowManager, FLAG_NOT_FOCUSABLE keeps key focus with the activity, and
     * TRANSLUCENT allows transparent areas.
     */
    private fun createWindowLayoutParams(activity: Activity): WindowManager.LayoutParams {
        val width = activity.resources.displayMetrics.widthPixels
        val height = calculateOverlayHeight(activity)
        val gravity = determineGravity()
        Logger.d("OverlayCollapseDisplayer", "create window params | width=${width}px | height=${height}px | gravity=$gravity")
        return WindowManager.LayoutParams(
            width,
            height,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            // Zero offsets place the window right at the chosen gravity edge or centre.
            this.gravity = gravity
            x = 0
            y = 0
        }
    }

    /**
     * Views are looked up in the current container on every call, so they are null when no
     * container exists.
     */
    private fun resumeCountdownIfNeeded() {
        Logger.d("OverlayCollapseDisplayer", "resume countdown check | timeLeftSec=$timeLeftSec")
        val txtCountdown = overlayContainer?.findViewById<TextView?>(R.id.txt_time_count)
        val btnClose = overlayContainer?.findViewById<View?>(R.id.ad_close_button)
        if (timeLeftSec > 0) {
            Logger.d("OverlayCollapseDisplayer", "starting countdown | ${timeLeftSec}s remaining")
            startCountdown(txtCountdown, btnClose)
        } else {
            Logger.d("OverlayCollapseDisplayer", "no countdown needed | Showing close button")
            showCloseButton(txtCountdown, btnClose)
        }
    }

    /**
     * Removing pending callbacks first keeps two loops from running at once. Example: timeLeftSec
     * 3 shows 3, 2 and 1 at one-second steps, and the close button appears on the tick about 3 s
     * after the start.
     */
    private fun startCountdown(txtCountdown: TextView?, btnClose: View?) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
            Logger.d("OverlayCollapseDisplayer", "handler created for countdown")
        }
        handler?.removeCallbacksAndMessages(null)
        Logger.d("OverlayCollapseDisplayer", "countdown loop started")
        handler?.post(object : Runnable {
            override fun run() {
                // A blocked tick ends the loop without reposting; onActivityResumed starts a new
                // loop from the kept timeLeftSec.
                if (!canShowOverlay()) {
                    Logger.d("OverlayCollapseDisplayer", "countdown stopped | canShow=false | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
                    return
                }
                if (timeLeftSec > 0) {
                    // Post-decrement shows the value before lowering it, so the first tick repeats
                    // the number set in setupCloseControls.
                    txtCountdown?.text = (timeLeftSec--).toString()
                    handler?.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                } else {
                    Logger.d("OverlayCollapseDisplayer", "countdown complete | Showing close button")
                    showCloseButton(txtCountdown, btnClose)
                }
            }
        })
    }

    /**
     * Called when the countdown ends or when no countdown is needed; null views are skipped.
     */
    private fun showCloseButton(txtCountdown: TextView?, btnClose: View?) {
        Logger.d("OverlayCollapseDisplayer", "show close button | Hiding countdown text")
        txtCountdown?.visibility = View.GONE
        btnClose?.visibility = View.VISIBLE
    }

    /**
     * The delay counts from the window add or re-show, separately from the countdown; 10 s becomes
     * 10000 ms, and any earlier pending close is cancelled first.
     */
    private fun scheduleAutoCloseIfNeeded() {
        if (timeAutoClose <= 0) {
            Logger.d("OverlayCollapseDisplayer", "no auto close scheduled | timeAutoClose <= 0")
            return
        }
        Logger.d("OverlayCollapseDisplayer", "scheduling auto close | Will close in ${timeAutoClose}s")
        if (autoCloseHandler == null) {
            autoCloseHandler = Handler(Looper.getMainLooper())
            Logger.d("OverlayCollapseDisplayer", "auto close handler created")
        }
        autoCloseHandler?.removeCallbacksAndMessages(null)
        autoCloseHandler?.postDelayed({
            // onActivityPaused also sets isPaused, so this check also skips the close while the
            // tracked activity is in the background.
            if (isRunning && !isPaused) {
                Logger.d("OverlayCollapseDisplayer", "auto close triggered | Closing ad | alias=$alias")
                closeAd()
            } else {
                Logger.d("OverlayCollapseDisplayer", "auto close skipped | isRunning=$isRunning | isPaused=$isPaused")
            }
        }, timeAutoClose * 1000)
    }

    /**
     * An existing dim layer is only made visible again; a new one is added as the decor view's
     * last child, so it draws over the activity content, and the cast requires the decor view to
     * be a FrameLayout.
     */
    private fun showDimOverlay(activity: Activity) {
        Logger.d("OverlayCollapseDisplayer", "show dim overlay | hasDim=${fullDimOverlay != null}")
        activity.runOnUiThread {
            if (fullDimOverlay != null) {
                fullDimOverlay?.visibility = View.VISIBLE
                Logger.d("OverlayCollapseDisplayer", "dim overlay already exists | Set to visible")
                return@runOnUiThread
            }
            Logger.d("OverlayCollapseDisplayer", "creating dim container")
            val dimContainer = createDimContainer(activity)
            val decorView = activity.window.decorView as FrameLayout
            decorView.addView(dimContainer)
            fullDimOverlay = dimContainer
            Logger.d("OverlayCollapseDisplayer", "dim overlay added to decor view")
        }
    }

    /**
     * MATCH_PARENT in both directions, so the layer covers the whole decor view.
     */
    private fun createDimContainer(activity: Activity): FrameLayout {
        Logger.d("OverlayCollapseDisplayer", "create dim container | color=0x${DIM_OVERLAY_COLOR.toString(16)}")
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(DIM_OVERLAY_COLOR)
        }
    }

    /**
     * The reference is cleared in finally even when removal throws, so the next show builds a
     * fresh layer; with no current activity the reference is kept.
     */
    fun hideFullScreenDim() {
        Logger.d("OverlayCollapseDisplayer", "hide full screen dim | hasDim=${fullDimOverlay != null}")
        val dim = fullDimOverlay ?: run {
            Logger.d("OverlayCollapseDisplayer", "no dim to hide | fullDimOverlay is null")
            return
        }
        val activity = currentActivity ?: run {
            Logger.w("OverlayCollapseDisplayer", "hide dim aborted | No current activity")
            return
        }
        activity.runOnUiThread {
            try {
                val decorView = activity.window.decorView as FrameLayout
                decorView.removeView(dim)
                Logger.d("OverlayCollapseDisplayer", "dim removed from decor view")
            } catch (e: Exception) {
                Logger.e("OverlayCollapseDisplayer", "error removing dim overlay | ${e.message}", e)
            } finally {
                fullDimOverlay = null
                Logger.d("OverlayCollapseDisplayer", "fullDimOverlay set to null")
            }
        }
    }

    /**
     * removeViewImmediate detaches the window synchronously within the UI block; the reference is
     * cleared after the try even if removal threw.
     */
    private fun hideOverlay() {
        Logger.d("OverlayCollapseDisplayer", "hide overlay | hasContainer=${overlayContainer != null}")
        val container = overlayContainer ?: run {
            Logger.d("OverlayCollapseDisplayer", "no overlay to hide | container is null")
            return
        }
        val activity = currentActivity ?: run {
            Logger.d("OverlayCollapseDisplayer", "no overlay to hide | container is null")
            return
        }
        activity.runOnUiThread {
            try {
                val wm = currentActivity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                if (wm == null) {
                    Logger.w("OverlayCollapseDisplayer", "hide overlay failed | WindowManager is null")
                    return@runOnUiThread
                }
                Logger.d("OverlayCollapseDisplayer", "removing view immediate")
                wm.removeViewImmediate(container)
                Logger.d("OverlayCollapseDisplayer", "overlay removed from window")
            } catch (e: Exception) {
                Logger.e("OverlayCollapseDisplayer", "error removing overlay | ${e.message}", e)
            }
            overlayContainer = null
            Logger.d("OverlayCollapseDisplayer", "overlay cleanup done | container=null | status=false")
        }
    }

    /**
     * Order matters: handlers go first, then removal and notification, both reading
     * currentNativeAdInfo, and only then cleanupCurrentAd, which clears it; the UI is removed
     * last.
     */
    private fun closeAd() {
        Logger.d("OverlayCollapseDisplayer", "close ad start | alias=$alias | Purpose: Full ad close and cleanup")
        clearAllHandlers()
        removeAdFromPreloadedAdsMap()
        notifyAdClosed()
        cleanupCurrentAd()
        hideFullScreenDim()
        hideOverlay()
        isRunning = false
        isPaused = false
        Logger.d("OverlayCollapseDisplayer", "close ad complete | All cleanup steps finished")
    }

    /**
     * Does nothing when no model is held, such as after cleanupCurrentAd.
     */
    private fun removeAdFromPreloadedAdsMap() {
        currentNativeAdInfo?.adUnitId?.let {
            Logger.d("OverlayCollapseDisplayer", "removing ad from preloader | alias=$alias | adUnitId=$it")
            OverlayCollapseNativeAdManager.removeAd(alias, it)
            Logger.d("OverlayCollapseDisplayer", "removed from preload map successfully")
        }
    }

    /**
     * Both overlay types lead to the same once-only notification.
     */
    private fun notifyAdClosed() {
        when (overlayType) {
            OverlayType.TIME, OverlayType.FULLSCREEN  -> {
                Logger.d("OverlayCollapseDisplayer", "notifying overlay close | overlayType=$overlayType | alias=$alias")
                notifyClosedOnce()
            }
        }
    }

    /**
     * The flag is set before the callback runs, so a close triggered from inside the callback does
     * not notify again; it is also set when the model is null, so that run reports no close later.
     */
    private fun notifyClosedOnce() {
        if (hasNotifiedClosed) {
            Logger.d("OverlayCollapseDisplayer", "notify closed skipped | Already notified | hasNotifiedClosed=true")
            return
        }
        hasNotifiedClosed = true
        Logger.d("OverlayCollapseDisplayer", "notifyClosedOnce | callback=$callback | currentNativeAds=$currentNativeAdInfo")
        currentNativeAdInfo?.let { ad ->
            Logger.d("OverlayCollapseDisplayer", "BEFORE calling callback.onONACollapseClosed")
            callback?.onONACollapseClosed(ad)
            Logger.d("OverlayCollapseDisplayer", "AFTER calling callback.onONACollapseClosed")
        } ?: Logger.e("OverlayCollapseDisplayer", "currentNativeAds is NULL, cannot notify closed")
    }

    /**
     * Both handlers are dropped, so the next countdown or auto close creates a fresh handler.
     */
    private fun clearAllHandlers() {
        Logger.d("OverlayCollapseDisplayer", "clear all handlers | handler=${handler != null} | autoCloseHandler=${autoCloseHandler != null}")
        handler?.removeCallbacksAndMessages(null)
        autoCloseHandler?.removeCallbacksAndMessages(null)
        handler = null
        autoCloseHandler = null
        Logger.d("OverlayCollapseDisplayer", "all handlers cleared | Both set to null")
    }

    /**
     * Both callers, stop and closeAd, remove the ad from the manager before destroying it here.
     */
    private fun cleanupCurrentAd() {
        Logger.d("OverlayCollapseDisplayer", "cleanup current ad | hasAd=${currentAd != null}")
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        Logger.d("OverlayCollapseDisplayer", "cleanup complete | Ad destroyed and nullified")
    }
}
