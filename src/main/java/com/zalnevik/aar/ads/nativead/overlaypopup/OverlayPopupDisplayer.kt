package com.zalnevik.aar.ads.nativead.overlaypopup

import android.app.Activity
import android.app.Application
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
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.max

/**
 * OverlayPopupDisplayer - Native Ad Display Controller
 * 
 * Manages the lifecycle of displaying native ads as overlay popups:
 * 
 * LIFECYCLE FLOW:
 * 1. Registration: registerActivityLifecycleCallbacks on init
 * 2. Initialization: Calculate position (ratio → dp), show first ad
 * 3. Display: Create overlay view, add to WindowManager
 * 4. Auto-Reload: Schedule next ad after timeReload seconds
 * 5. Pause: Activity.onPause → Stop handlers, hide overlay
 * 6. Resume: Activity.onResume → Re-show current ad or show the next one
 * 7. Close: Manual (closeOverlay / close button) or Auto (timeShow countdown) → Hide overlay
 * 8. Resume After Close: startManualClose/startAutoClose re-shows the current ad, or loads the next one
 * 9. Destroy: Activity.onDestroy → Full cleanup
 * 
 * POSITION CALCULATION:
 * - xRatio, yRatio: Center position as ratio (0-1)
 * - width/height: Overlay dimensions in dp
 * - Formula: xDp = (xRatio × screenWidth - widthPx/2) / density
 *            yDp = (yRatio × screenHeight - heightPx/2) / density
 * 
 * AUTO-RELOAD FLOW:
 * 1. Display ad from cache
 * 2. Schedule next reload after timeReload seconds
 * 3. If autoReload=true: Preload next ad at (timeReload×1000 - 3000)ms
 * 4. At preload time: Fetch next ad, store in cache
 * 5. At timeReload: Retrieve cached ad, display, repeat from step 1
 * 
 * HANDLERS:
 * - handler: Retry of next ad display after an overlay add failure (Runnable)
 * - reloadHandler: Preload + auto-reload scheduling
 * - countdownHandler: Close countdown timer
 * - All cleared via pauseRotation() or stop()
 * 
 * CLOSE LOGIC:
 * - closeOverlay() only hides and pauses, doesn't stop
 * - isRunning stays true; handlers are cleared
 * - Next startManualClose/startAutoClose resumes display
 * 
 * CLEANUP:
 * - unregister(): Remove lifecycle callbacks
 * - stop(): Full teardown (clear handlers, hide views, destroy ads)
 * - pauseRotation(): Clear handlers only
 * - hideOverlay(): Remove from WindowManager
 * - destroyCurrentAd(): NativeAd.destroy() to free memory
 */
class OverlayPopupDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "OverlayPopupDisplayer"

        // Handler timing constants
        private const val SCHEDULE_NEXT_DELAY_MS = 100L         // Delay before next ad rotation
        private const val AUTO_CLOSE_DELAY_MS = 500L
        private const val PRELOAD_LEAD_TIME_MS = 3000L          // Preload ad 3 seconds before reload

        // Countdown timer
        private const val COUNTDOWN_INTERVAL_MS = 1000L        // Update countdown every 1 second

        // Orientation for layout resolution
        private const val LAYOUT_ORIENTATION_AUTO = "auto"
    }

    // Handler for retrying the next ad display
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    // Auto-reload handler (separate from rotation)
    private var reloadHandler: Handler? = null
    
    // Countdown handler for close button
    private var countdownHandler: Handler? = null

    // Current state
    private var currentIndex = 0
    private var currentAdUnit: String? = null
    private var currentActivity: Activity? = null
    private var isRunning = false  // Track if ad rotation is running
    /**
     * Paused keeps isRunning true, so the next start call resumes instead of restarting.
     */
    private var isPaused = false  // Track if rotation is temporarily paused (hide/closeOverlay called)
    private var overlayContainer: FrameLayout? = null
    private var currentNativeAdInfo: NativeAdInfo? = null  // Current NativeAdInfo for callbacks
    private var callback: OverlayPopupNativeAdCallback? = null  // Callback for ad events

    // Currently shown ad and visibility tracking
    private var currentAd: NativeAd? = null
    /**
     * Starts true so a start call works before any resume callback arrives.
     */
    private var isForeground = true
    private var wasOverlayVisibleBeforePause = false

    // Global parameters (stored on every start call)
    private var layoutNameGlobal: String = ""
    private var timeShowGlobal: Long = 0L
    private var timeReloadGlobal: Long = 0L
    private var xDpGlobal: Float = 0f
    private var yDpGlobal: Float = 0f
    private var manualCloseMode = false
    private var timeAutoCloseGlobal: Long = 0L
    private var widthDpGlobal: Float = 0f
    private var heightDpGlobal: Float = 0f


    init {
        // From here on the Application holds this instance until unregister(); stop() leaves it
        // registered.
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    /**
     * Get config - ALWAYS fetch from NativeAdManager to get latest ad units.
     */
    private fun getConfig(): AndroidNAConfig {
        // The empty fallback makes showNext() stop at its empty-list check.
        return OverlayPopupNativeAdManager.getConfig(alias) ?: AndroidNAConfig(emptyList())
    }

    // --------------------------------------------------------------------------------------------
    // PUBLIC API
    // --------------------------------------------------------------------------------------------

    /**
     * Set callback for ad events
     */
    fun setCallback(callback: OverlayPopupNativeAdCallback) {
        this.callback = callback
    }

    /**
     * Start with close button (user must click to close)
     * 
     * @param activity Current activity
     * @param layoutName Layout resource name
     * @param timeShow Countdown duration before showing close button (seconds)
     * @param timeReload Time interval before showing next ad (seconds)
     * @param xRatio X position as ratio (0.0-1.0), center horizontal
     * @param yRatio Y position as ratio (0.0-1.0), center vertical
     * @param widthDp Overlay width in dp
     * @param heightDp Overlay height in dp
     */
    fun startManualClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(TAG, "API CALL: startManualClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, true, widthDp, heightDp)
    }

    /**
     * Start with auto-close (overlay hides after X seconds)
     * 
     * @param activity Current activity
     * @param layoutName Layout resource name
     * @param timeShow Time before overlay auto-closes (seconds)
     * @param timeReload Time interval before showing next ad (seconds)
     * @param xRatio X position as ratio (0.0-1.0), center horizontal
     * @param yRatio Y position as ratio (0.0-1.0), center vertical
     * @param widthDp Overlay width in dp
     * @param heightDp Overlay height in dp
     */
    fun startAutoClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(TAG, "API CALL: startAutoClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, false, widthDp, heightDp)
    }

    /**
     * Close/Hide overlay only - does NOT stop the lifecycle
     * The overlay will remain hidden until the next START call
     * isRunning and lifecycle callbacks stay; handlers are cleared
     */
    fun closeOverlay() {
        Logger.d(TAG, "API CALL: closeOverlay | Just hide overlay, no stop")
        
        // Pause rotation but keep isRunning=true
        // This prevents showNext() from executing while overlay is hidden
        isPaused = true
        // isPaused is set first so that UI posts and handler callbacks already queued see the
        // pause and abort.
        pauseRotation()
        
        // Remove overlay from screen
        hideOverlay()
        
        // Notify callback
        currentNativeAdInfo?.let { adInfo ->
            callback?.onONAPopupClosed(adInfo)
        }
        
        Logger.d(TAG, "CLOSE COMPLETE | Overlay hidden, can resume later")
    }

    /**
     * Hide overlay without stopping
     * Display can be resumed by the next START call
     */
    fun hide() {
        Logger.d(TAG, "API CALL: hide | Pausing overlay (can resume)")
        
        // Set pause state
        isPaused = true
        
        // Clear all handlers
        pauseRotation()
        
        // Hide and remove overlay
        hideOverlay()
        
        // Notify callback that ad was closed
        currentNativeAdInfo?.let { adInfo ->
            callback?.onONAPopupClosed(adInfo)
        }
        
        Logger.d(TAG, "HIDE COMPLETE | isPaused=true | isRunning=$isRunning")
    }

    /**
     * Stop completely - cleanup all resources
     * Does NOT unregister lifecycle callbacks
     */
    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        
        // Stop rotation
        isRunning = false
        // isRunning is cleared first so that any in-flight post aborts at its guard.
        isPaused = false
        pauseRotation()
        
        // Hide overlay
        hideOverlay()
        
        // Cleanup
        cleanupCurrentAd()
        
        Logger.d(TAG, "STOP COMPLETE | alias=$alias | All resources cleaned")
    }

    /**
     * Unregister lifecycle callbacks - call this before destroying instance
     * Use when component is destroyed or when shutting down ads
     */
    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "UNREGISTERED | Lifecycle callbacks removed")
    }

    // --------------------------------------------------------------------------------------------
    // LIFECYCLE
    // --------------------------------------------------------------------------------------------

    override fun onActivityPaused(activity: Activity) {
        // Events from other activities are ignored; only the activity passed to the last start
        // call counts.
        if (activity != currentActivity) return
        
        Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing rotation and hiding overlay")
        
        // Track if overlay was visible before pause
        wasOverlayVisibleBeforePause = (overlayContainer != null)
        
        isForeground = false
        pauseRotation()
        hideOverlay()
        
        Logger.d(TAG, "PAUSED STATE | isForeground=false | wasOverlayVisible=$wasOverlayVisibleBeforePause")
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity != currentActivity) return
        
        Logger.d(TAG, "LIFECYCLE: onActivityResumed | isRunning=$isRunning | wasOverlayVisible=$wasOverlayVisibleBeforePause")
        
        isForeground = true
        
        if (!isRunning) return

        // The overlay was already closed (button or countdown) before the pause, so resume moves
        // on to a fresh ad instead of re-showing the old one.
        if (wasOverlayVisibleBeforePause) {
            Logger.d(TAG, "RESUMED | Overlay was visible before pause, re-showing current ad")
            wasOverlayVisibleBeforePause = false
            // If destroyCurrentAd() has cleared the unit, resume shows nothing and schedules no
            // reload.
            showAd(currentAd, currentAdUnit ?: return, xDpGlobal, yDpGlobal)
        } else {
            Logger.d(TAG, "RESUMED | No overlay before pause, triggering showNext()")
            showNext()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityDestroyed | Calling stop()")
            // Callbacks stay registered; a later start with another activity works again.
            stop()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    // --------------------------------------------------------------------------------------------
    // INTERNAL: START LOGIC
    // --------------------------------------------------------------------------------------------

    /**
     * Start with ratio-based position
     * Calculates xDp and yDp from screen dimensions and ratios
     */
    private fun startInternalWithRatio(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        manualClose: Boolean,
        widthDp: Float,
        heightDp: Float,
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START WITH RATIO | xRatio=$xRatio | yRatio=$yRatio | manualClose=$manualClose | timeShow=${timeShow}s | timeReload=${timeReload}s")
        
        // Calculate xDp and yDp from ratios (center point)
        val (xDp, yDp) = calculatePositionFromRatio(
            activity = activity,
            xRatio = xRatio,
            yRatio = yRatio,
            widthDp = widthDp,
            heightDp = heightDp
        )
        
        Logger.d(TAG, "POSITION CALCULATED | xDp=$xDp | yDp=$yDp")
        
        // Call internal start with calculated values
        startInternal(
            activity = activity,
            layoutName = layoutName,
            timeShow = timeShow,
            timeReload = timeReload,
            xDp = xDp,
            yDp = yDp,
            manualClose = manualClose,
            widthDp = widthDp,
            heightDp = heightDp,
            timeAutoClose = timeAutoClose
        )
    }

    /**
     * Calculate xDp and yDp from ratio (0-1) based on actual screen and overlay dimensions
     * xRatio and yRatio represent the CENTER position of the overlay
     * 
     * The overlay is positioned from the bottom-start corner, so yDp is the offset from the bottom
     * 
     * @param xRatio horizontal position: 0.0 = left edge, 0.5 = center, 1.0 = right edge
     * @param yRatio vertical position: 0.0 = bottom edge, 0.5 = center, 1.0 = top edge
     * @param widthDp width of the overlay in dp
     * @param heightDp height of the overlay in dp
     */
    private fun calculatePositionFromRatio(
        activity: Activity,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ): Pair<Float, Float> {
        val density = activity.resources.displayMetrics.density
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val screenHeight = activity.resources.displayMetrics.heightPixels
        
        // Convert overlay size from dp to pixels
        val widthPx = (widthDp * density).toInt()
        val heightPx = (heightDp * density).toInt()
        
        // KEY LOGIC: xRatio/yRatio represent CENTER of overlay
        // Formula: center_pixel = ratio * screen_size
        // Then: edge = center_pixel - (size / 2)
        // Then: offsetDp = edge / density
        
        val xCenterPixel = screenWidth * xRatio
        // Worked example: a 1080x1920 px screen at density 2.75 with width 300dp gives 825px.
        // xRatio 0.5 puts the centre at 540, the left edge at 127.5px, and xDp at about 46.4.
        val xLeftEdgePixel = xCenterPixel - (widthPx / 2f)
        val xDp = xLeftEdgePixel / density
        
        val yCenterPixel = screenHeight * yRatio
        // With START|BOTTOM gravity this value is used as the offset of the overlay's bottom edge
        // from the screen bottom. For height 250dp (687px) and yRatio 0.5: 960-343.5 = 616.5px,
        // about 224.2dp.
        val yBottomEdgePixel = yCenterPixel - (heightPx / 2f)
        val yDp = yBottomEdgePixel / density
        
        Logger.d(TAG, "POSITION CALCULATION | screen=${screenWidth}x${screenHeight}px | overlay=${widthPx}x${heightPx}px | result=${xDp}x${yDp}dp")
        
        return Pair(xDp, yDp)
    }

    // --------------------------------------------------------------------------------------------
    // INTERNAL: START LOGIC
    // --------------------------------------------------------------------------------------------


    private fun startInternal(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        manualClose: Boolean,
        widthDp: Float,
        heightDp: Float,
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START INTERNAL | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | position=${xDp}x${yDp}dp | size=${widthDp}x${heightDp}dp")
        Logger.d(TAG, "CURRENT STATE | isRunning=$isRunning | isPaused=$isPaused")

        // Save parameters
        currentActivity = activity
        layoutNameGlobal = layoutName
        timeShowGlobal = timeShow
        timeReloadGlobal = timeReload
        xDpGlobal = xDp
        yDpGlobal = yDp
        manualCloseMode = manualClose
        timeAutoCloseGlobal = timeAutoClose
        widthDpGlobal = widthDp
        heightDpGlobal = heightDp

        // Handle resume from pause or fresh start
        if (isRunning && isPaused) {
            // hide()/closeOverlay() was called before, resume instead of restart
            Logger.d(TAG, "RESUME FROM PAUSE | hasCurrentAd=${currentAd != null}")
            resumeFromPause()
        } else if (!isRunning) {
            // Fresh start
            Logger.d(TAG, "START FRESH | Initializing new session")
            startFresh()
        } else {
            Logger.d(TAG, "ALREADY RUNNING | No action needed")
        }
    }

    /**
     * Resume rotation after pause (hide/closeOverlay called before)
     * Re-shows the current ad if there is one (or the debug view in DEBUG mode)
     * Otherwise loads the next ad
     */
    private fun resumeFromPause() {
        isPaused = false
        Logger.d(TAG, "RESUMING | isPaused=false | hasCurrentAd=${currentAd != null}")

        // In DEBUG currentAd is always null, so this branch re-shows the debug view instead of
        // loading.
        if (currentAd == null && AdsActivityBridge.environment != Environment.DEBUG) {
            Logger.d(TAG, "NO CURRENT AD | Triggering showNext()")
            // No ad showing, need to load a new one
            showNext()
        } else {
            Logger.d(TAG, "SHOWING EXISTING AD | Reusing current ad")
            // Show the current ad again
            showAd(currentAd, currentAdUnit ?: "resume", xDpGlobal, yDpGlobal)
        }
    }

    /**
     * Fresh start - initialize everything
     */
    private fun startFresh() {
        isRunning = true
        isPaused = false
        // A fresh start always begins with the first configured unit.
        currentIndex = 0

        Logger.d(TAG, "FRESH START | isRunning=true | isPaused=false | currentIndex=0")

        // Show first ad immediately
        showNext()
    }

    // --------------------------------------------------------------------------------------------
    // INTERNAL: AD ROTATION
    // --------------------------------------------------------------------------------------------

    private fun showNext() {
        Logger.d(TAG, "SHOW NEXT START | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")

        if (!canProceedWithDisplay()) {
            Logger.w(TAG, "SHOW NEXT ABORTED | Cannot proceed with display")
            return
        }

        val activity = currentActivity ?: run {
            Logger.w(TAG, "SHOW NEXT ABORTED | No current activity")
            return
        }

        if (getConfig().ids.isEmpty()) {
            Logger.e(TAG, "SHOW NEXT FAILED | No ad units configured")
            return
        }

        // Free previous ad memory before loading new one
        destroyCurrentAd()

        val adUnit = getNextAdUnit()
        Logger.d(TAG, "AD UNIT SELECTED | adUnit=$adUnit | index=$currentIndex/${getConfig().ids.size}")

        if (AdsActivityBridge.environment == Environment.DEBUG) {
            Logger.d(TAG, "DEBUG MODE | Showing debug ad")
            showAd(null, adUnit, xDpGlobal, yDpGlobal)
        } else {
            loadAndShowAd(activity, adUnit)
        }
    }


    /**
     * Check if display can proceed
     * If not running, not in foreground or paused, don't create overlay
     */
    private fun canProceedWithDisplay(): Boolean {
        val canProceed = isRunning && isForeground && !isPaused
        if (!canProceed) {
            Logger.d(TAG, "CANNOT PROCEED | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        }
        return canProceed
    }

    private fun getNextAdUnit(): String {
        val adUnit = getConfig().ids[currentIndex]
        // Round robin over the configured ids: with three ids, index 2 wraps to 0. The list is
        // fetched fresh on each call, and showNext() has already rejected an empty list.
        currentIndex = (currentIndex + 1) % getConfig().ids.size
        currentAdUnit = adUnit
        return adUnit
    }

    private fun loadAndShowAd(activity: Activity, adUnit: String) {
        // Get cached ad from NativeAdManager instead of loading
        val cachedNativeAd = OverlayPopupNativeAdManager.getPreloadedAd(alias,adUnit)
        val cachedAdInfo = OverlayPopupNativeAdManager.getPreloadedAdModel(alias,adUnit)

        if (cachedNativeAd != null && cachedAdInfo != null) {
            Logger.d(TAG, "PRELOADED AD FOUND | Using cached ad for adUnit=$adUnit")
            currentAd = cachedNativeAd
            currentNativeAdInfo = cachedAdInfo
            // Remove from cache once used to avoid re-using the same ad
            OverlayPopupNativeAdManager.removeFromCache(alias,adUnit)
            showAd(cachedNativeAd, adUnit, xDpGlobal, yDpGlobal)
        } else {
            // Not in cache: report as a load failure
            Logger.w(TAG, "NO PRELOADED AD | adUnit=$adUnit")
            // -1 marks a cache miss rather than an SDK error code. No reload is scheduled on this
            // path, so display starts again only on the next start or activity resume.
            handleAdLoadFailure(adUnit, -1, "Ad not preloaded")
        }
    }

    private fun handleAdLoadFailure(adUnit: String, errorCode: Int, error: String) {
        Logger.e(TAG, "AD LOAD FAILURE | adUnit=$adUnit | error=$error")
        // Removes the previous ad's overlay before that ad is destroyed.
        hideOverlay()
        destroyCurrentAd()

        // Notify callback about failure
        callback?.onONAPopupFailedToLoad(adUnit, errorCode, error)
    }

    private fun showAd(nativeAd: NativeAd?, adUnit: String, xDp: Float, yDp: Float) {
        Logger.d(TAG, "SHOW AD START | adUnit=$adUnit | position=${xDp}x${yDp}dp | isRunning=$isRunning | isPaused=$isPaused")

        // Checked before touching the UI thread so that stopped or paused sessions post nothing.
        if (!isRunning || isPaused) {
            Logger.w(TAG, "SHOW AD ABORTED | isRunning=$isRunning | isPaused=$isPaused")
            return
        }

        val activity = currentActivity ?: run {
            Logger.w(TAG, "SHOW AD ABORTED | No current activity")
            return
        }

        activity.runOnUiThread {
            // Double-check we're still supposed to be running
            if (!isRunning || isPaused) {
                Logger.w(TAG, "SHOW AD ABORTED IN UI THREAD | isRunning=$isRunning | isPaused=$isPaused")
                return@runOnUiThread
            }

            Logger.d(TAG, "CREATING AD VIEW | layout=$layoutNameGlobal")
            val adView = createAdView(activity, nativeAd) ?: run {
                Logger.e(TAG, "AD VIEW CREATION FAILED | Cannot create ad view")
                return@runOnUiThread
            }

            Logger.d(TAG, "AD VIEW CREATED | Setting up close controls")
            setupCloseControls(adView)

            Logger.d(TAG, "DISPLAYING IN OVERLAY | position=${xDp}x${yDp}dp")
            displayAdInOverlay(activity, adView, xDp, yDp)

            // Schedule auto-reload with preload
            scheduleAutoReload(adUnit)
        }
    }

    private fun createAdView(activity: Activity, nativeAd: NativeAd?): NativeAdView? {
        Logger.d(TAG, "CREATE AD VIEW | layout=$layoutNameGlobal")
        val layoutRes = AdsActivityBridge.resolveLayout(
            activity,
            layoutNameGlobal,
            LAYOUT_ORIENTATION_AUTO
        )

        val inflater = LayoutInflater.from(activity)
        // A null root means the layout's own root params are ignored; the container supplies
        // MATCH_PARENT.
        val adView = inflater.inflate(layoutRes, null)

        if (adView !is NativeAdView) {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutNameGlobal | resId=$layoutRes")
            return null
        }

        Logger.d(TAG, "LAYOUT INFLATED | resId=$layoutRes | environment=${AdsActivityBridge.environment}")

        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> {
                setupDebugAdView(adView)
                Logger.d(TAG, "DEBUG VIEW SETUP COMPLETE")
            }

            else -> {
                nativeAd?.let {
                    bindRealAd(activity, adView, it)
                    setupProductionAdTracking(adView, it)
                    Logger.d(TAG, "REAL AD BOUND AND TRACKED")
                }
            }
        }

        return adView
    }

    private fun setupDebugAdView(adView: NativeAdView) {
        Logger.d(TAG, "SETUP DEBUG AD VIEW | Hiding media, showing demo image")
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE
        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ad_png)
        }
    }

    private fun bindRealAd(activity: Activity, adView: NativeAdView, nativeAd: NativeAd) {
        Logger.d(TAG, "BIND REAL AD | Using NativeAdViewBinderUniversal")
        NativeAdViewBinderUniversal.bind(activity, adView, nativeAd)
    }

    private fun setupProductionAdTracking(adView: NativeAdView, nativeAd: NativeAd) {
        // Track impression
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // The flag is per listener, and each inflated view gets its own listener. Re-showing
            // after resume inflates a new view, so the impression is reported again.
            private var hasTrackedImpression = false

            override fun onViewAttachedToWindow(v: View) {
                if (!hasTrackedImpression) {
                    hasTrackedImpression = true
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Reads currentNativeAdInfo when the delayed post fires, not when the view
                        // attached.
                        currentNativeAdInfo?.let { adInfo ->
                            callback?.onONAPopupDisplayed(adInfo)
                            Logger.d(TAG, "Ad impression tracked: ${adInfo.adUnitId}")
                        }
                    }, 100)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })

        // Track paid events/impressions with revenue data
        nativeAd.setOnPaidEventListener { adValue ->
            currentNativeAdInfo?.let { adInfo ->
                val responseInfo = nativeAd.responseInfo
                val adapterInfo = responseInfo?.loadedAdapterResponseInfo

                val paidInfo = NativeAdPaidInfo(
                    adUnitId = adInfo.adUnitId,
                    revenueMicros = adValue.valueMicros,
                    currencyCode = adValue.currencyCode,
                    adapterName = adapterInfo?.adapterClassName,
                    adSource = adapterInfo?.adSourceName,
                    adResponseId = responseInfo?.responseId
                )

                callback?.onONAPopupPaidImpression(adInfo, paidInfo)
                Logger.d(TAG, "Paid impression tracked: ${adInfo.adUnitId}, revenue: ${adValue.valueMicros} ${adValue.currencyCode}")
            }
        }

        // Track clicks
        trackAdClicks(adView)
    }

    private fun trackAdClicks(adView: NativeAdView) {
        adView.setOnClickListener {
            currentNativeAdInfo?.let { adInfo ->
                callback?.onONAPopupClicked(adInfo)
                Logger.d(TAG, "Ad clicked: ${adInfo.adUnitId}")
            }
        }
    }

    private fun setupCloseControls(adView: NativeAdView) {
        Logger.d(TAG, "SETUP CLOSE CONTROLS | timeShow=${timeShowGlobal}s | manualCloseMode=$manualCloseMode")
        
        // If timeShow <= 0, skip countdown and close controls
        if (timeShowGlobal <= 0) {
            Logger.d(TAG, "NO COUNTDOWN | timeShow <= 0, skipping close controls")
            return
        }
        
        val closeButton = adView.findViewById<View>(R.id.ad_close_button)
        val timeCountTextView = adView.findViewById<TextView>(R.id.txt_time_count)

        // Cancels the previous ad's countdown and auto-close so that only one countdown ticks at a
        // time.
        clearCountdownHandler()
        
        // Create handler for countdown
        countdownHandler = Handler(Looper.getMainLooper())
        Logger.d(TAG, "COUNTDOWN HANDLER CREATED")

        // MANUAL CLOSE MODE: Close button (X) appears after countdown
        if (manualCloseMode) {
            Logger.d(TAG, "MANUAL CLOSE MODE | Setting up countdown with manual close button")
            setupManualCloseMode(closeButton, timeCountTextView)
        } else {
            // AUTO-CLOSE MODE: Show countdown text, hide overlay when it ends
            Logger.d(TAG, "AUTO CLOSE MODE | Setting up countdown with auto-close")
            setupAutoCloseMode(timeCountTextView)
        }
    }

    /**
     * MANUAL CLOSE: Close button (X) appears after countdown
     * - Countdown: remaining seconds shown in the time text
     * - After countdown: X button clickable to close overlay
     */
    private fun setupManualCloseMode(closeButton: View?, timeCountTextView: TextView?) {
        Logger.d(TAG, "MANUAL CLOSE SETUP | Countdown: ${timeShowGlobal}s")

        // Hide close button until countdown finishes
        closeButton?.visibility = View.GONE
        timeCountTextView?.visibility = View.VISIBLE

        // Worked example: timeShow=3 shows "3" at 0s, "2" at 1s and "1" at 2s, then shows the
        // close button at 3s. The first tick is posted without delay.
        var timeLeft = timeShowGlobal.toInt()

        // Countdown tick
        val countdownTask = object : Runnable {
            override fun run() {
                if (!isRunning || isPaused) {
                    Logger.d(TAG, "COUNTDOWN STOPPED")
                    return
                }

                if (timeLeft > 0) {
                    timeCountTextView?.text = timeLeft.toString()
                    timeLeft--
                    countdownHandler?.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                } else {
                    // Countdown finished - show close button
                    Logger.d(TAG, "COUNTDOWN COMPLETE | Showing close button")
                    timeCountTextView?.visibility = View.GONE
                    closeButton?.visibility = View.VISIBLE
                }
            }
        }

        countdownHandler?.post(countdownTask)

        // Setup close button click
        closeButton?.setOnClickListener {
            Logger.d(TAG, "CLOSE BUTTON CLICKED | Hiding overlay")
            // This hides the overlay but leaves isPaused false and the reload handler alive, so
            // the scheduled showNext() still brings up a new overlay. closeOverlay() is the path
            // that stops rotation.
            hideOverlay()
            currentNativeAdInfo?.let { adInfo ->
                callback?.onONAPopupClosed(adInfo)
            }
        }

        // Schedule auto-close if timeAutoClose > 0
        scheduleAutoCloseIfNeeded()
    }

    /**
     * AUTO-CLOSE: Show countdown text only
     * - Countdown: remaining seconds shown in the time text
     * - Auto closes when countdown ends
     */
    private fun setupAutoCloseMode(timeCountTextView: TextView?) {
        Logger.d(TAG, "AUTO CLOSE SETUP | Countdown: ${timeShowGlobal}s")

        // Show countdown text
        timeCountTextView?.visibility = View.VISIBLE
        
        var timeLeft = timeShowGlobal.toInt()

        // Countdown tick
        val countdownTask = object : Runnable {
            override fun run() {
                if (!isRunning || isPaused) {
                    Logger.d(TAG, "AUTO CLOSE COUNTDOWN STOPPED")
                    return
                }

                if (timeLeft > 0) {
                    timeCountTextView?.text = timeLeft.toString()
                    timeLeft--
                    countdownHandler?.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                } else {
                    // Countdown finished - auto-hide overlay
                    Logger.d(TAG, "AUTO CLOSE | Countdown finished, hiding overlay")
                    timeCountTextView?.text = "0"
                    timeCountTextView?.visibility = View.GONE
                    
                    // Auto-hide overlay
                    hideOverlay()
                    currentNativeAdInfo?.let { adInfo ->
                        callback?.onONAPopupClosed(adInfo)
                    }
                }
            }
        }

        countdownHandler?.post(countdownTask)
    }

    /**
     * Schedule auto-close for manual close mode if timeAutoClose > 0
     */
    private fun scheduleAutoCloseIfNeeded() {
        if (timeAutoCloseGlobal <= 0) {
            Logger.d(TAG, "NO AUTO CLOSE SCHEDULED | timeAutoClose <= 0")
            return
        }
        
        Logger.d(TAG, "SCHEDULING AUTO CLOSE | Will close in ${timeAutoCloseGlobal}s")
        
        // Posted on countdownHandler, so clearCountdownHandler() and pauseRotation() cancel it
        // too. The value is in seconds and converted to ms here.
        countdownHandler?.postDelayed({
            if (isRunning && !isPaused) {
                Logger.d(TAG, "AUTO CLOSE EXECUTED | Forced close after timeout")
                closeOverlay()
            } else {
                Logger.d(TAG, "AUTO CLOSE SKIPPED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }, timeAutoCloseGlobal * 1000)
    }

    /**
     * Clear countdown handler
     */
    private fun clearCountdownHandler() {
        countdownHandler?.removeCallbacksAndMessages(null)
        Logger.d(TAG, "COUNTDOWN HANDLER CLEARED")
    }

    private fun scheduleAutoReload(adUnit: String) {
        if (timeReloadGlobal <= 0) {
            Logger.d(TAG, "NO AUTO RELOAD | timeReload=0")
            return
        }
        if (!isRunning || isPaused) {
            Logger.d(TAG, "SKIP AUTO RELOAD | stopped or paused")
            return
        }

        // Drops any pending preload or reload from the previous display so that only one reload
        // chain runs.
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = Handler(Looper.getMainLooper())

        val reloadAtMs = timeReloadGlobal * 1000
        // Worked example: timeReload=10 gives reloadAtMs=10000 and preloadAtMs=7000. timeReload=2
        // gives 2000-3000, which clamps to 0, so the prefetch is posted right away.
        val preloadAtMs = max(0L, reloadAtMs - PRELOAD_LEAD_TIME_MS)
        
        Logger.d(TAG, "SCHEDULE AUTO RELOAD | reloadAt=${timeReloadGlobal}s | autoReload=${getConfig().autoReload} | adUnit=$adUnit")

        // Pre-fetch if enabled: fetch next ad 3000ms before reload time
        if (getConfig().autoReload) {
            reloadHandler?.postDelayed({
                if (!isRunning || isPaused) return@postDelayed
                val activity = currentActivity ?: return@postDelayed
                Logger.d(TAG, "PRE-FETCHING | adUnit=$adUnit | ${PRELOAD_LEAD_TIME_MS}ms before reload")
                // Fills the manager cache keyed by alias and unit, which loadAndShowAd reads.
                OverlayPopupNativeAdManager.preloadOne(alias,adUnit, activity)
            }, preloadAtMs)
        }

        // Trigger next ad display at timeReload
        reloadHandler?.postDelayed({
            if (isRunning && !isPaused) {
                Logger.d(TAG, "AUTO RELOAD TRIGGERED | showNext() at ${timeReloadGlobal}s")
                showNext()
            } else {
                Logger.d(TAG, "AUTO RELOAD CANCELLED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }, reloadAtMs)
    }

    // --------------------------------------------------------------------------------------------
    // OVERLAY
    // --------------------------------------------------------------------------------------------

    /**
     * Display ad in overlay using WindowManager
     */
    private fun displayAdInOverlay(activity: Activity, adView: NativeAdView, xDp: Float, yDp: Float) {
        Logger.d(TAG, "DISPLAY IN OVERLAY | position=${xDp}x${yDp}dp | size=${widthDpGlobal}x${heightDpGlobal}dp")

        val density = activity.resources.displayMetrics.density
        val widthPx = (widthDpGlobal * density).toInt()
        val heightPx = (heightDpGlobal * density).toInt()
        
        Logger.d(TAG, "SIZE IN PIXELS | width=${widthPx}px | height=${heightPx}px | density=$density")

        // Only the first display adds a window. Later ads swap the child view, so new xDp/yDp or
        // size values take effect only after hideOverlay has nulled the container.
        if (overlayContainer == null) {
            Logger.d(TAG, "NO EXISTING CONTAINER | Creating new overlay")
            createAndAddOverlay(activity, adView, widthPx, heightPx, xDp, yDp, density)
        } else {
            Logger.d(TAG, "CONTAINER EXISTS | Updating existing overlay")
            updateExistingOverlay(adView)
        }
    }

    private fun createAndAddOverlay(
        activity: Activity,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ) {
        Logger.d(TAG, "CREATE AND ADD OVERLAY | size=${widthPx}x${heightPx}px | position=${xDp}x${yDp}dp")
        
        val container = createOverlayContainer(activity, adView, widthPx, heightPx)
        val layoutParams = createWindowLayoutParams(widthPx, heightPx, xDp, yDp, density)

        try {
            val wm = activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager
            Logger.d(TAG, "ADDING TO WINDOW MANAGER | Attempting wm.addView()")
            wm.addView(container, layoutParams)
            // Assigned only after addView succeeds, so a failed add leaves the container null and
            // the next attempt creates a new window.
            overlayContainer = container
            Logger.d(TAG, "ADDED TO WINDOW | Success")
        } catch (e: Exception) {
            Logger.e(TAG, "FAILED TO ADD OVERLAY | ${e.message}", e)
            Logger.d(TAG, "SCHEDULING NEXT | After add failure")
            // On failure, rotation retries with the next ad unit after SCHEDULE_NEXT_DELAY_MS.
            // This needs timeReload > 0 and the displayer not paused or backgrounded.
            scheduleNext()
        }
    }

    private fun createOverlayContainer(
        activity: Activity,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int
    ): FrameLayout {
        Logger.d(TAG, "CREATE CONTAINER | size=${widthPx}x${heightPx}px")
        
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
            addView(adView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
    }

    private fun createWindowLayoutParams(
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ): WindowManager.LayoutParams {

        // The dp value is turned back into px with truncation, so 224.18dp × 2.75 lands at 616px
        // rather than 616.5.
        val xPx = (xDp * density).toInt()
        val yPx = (yDp * density).toInt()
        
        Logger.d(TAG, "CREATE WINDOW PARAMS | size=${widthPx}x${heightPx}px | position=${xPx}x${yPx}px | gravity=START|BOTTOM")

        return WindowManager.LayoutParams(
            widthPx,
            heightPx,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            // Position from bottom-start corner
            gravity = Gravity.START or Gravity.BOTTOM
            x = xPx
            y = yPx
        }
    }

    private fun updateExistingOverlay(adView: NativeAdView) {
        Logger.d(TAG, "UPDATE EXISTING OVERLAY | Removing old views and adding new ad view")
        overlayContainer?.removeAllViews()
        // FrameLayout's default child params are MATCH_PARENT, so the new ad fills the existing
        // window.
        overlayContainer?.addView(adView)
        Logger.d(TAG, "OVERLAY UPDATED | New ad view added")
    }

    private fun hideOverlay() {
        Logger.d(TAG, "HIDE OVERLAY | hasContainer=${overlayContainer != null}")

        // The container is captured here, and the field is cleared inside the UI block after the
        // window removal.
        overlayContainer?.let { container ->
            currentActivity?.runOnUiThread {
                Logger.d(TAG, "REMOVING OVERLAY | On UI thread")
                removeOverlayFromWindow(container)
                overlayContainer = null
                Logger.d(TAG, "OVERLAY REMOVED | Container=null")
            }
        } ?: Logger.d(TAG, "NO OVERLAY TO HIDE | Container is null")
    }

    private fun removeOverlayFromWindow(container: FrameLayout) {
        val wm = currentActivity?.getSystemService(Activity.WINDOW_SERVICE) as? WindowManager
        wm?.let {
            try {
                Logger.d(TAG, "REMOVING VIEW IMMEDIATE | Attempting wm.removeViewImmediate()")
                // Synchronous removal, so the view is detached before overlayContainer is nulled.
                // A view that is already gone throws, and that is ignored.
                it.removeViewImmediate(container)
                Logger.d(TAG, "REMOVED | Success")
            } catch (e: Exception) {
                Logger.d(TAG, "REMOVE SILENTLY IGNORED | View might already be removed: ${e.message}")
            }
        } ?: Logger.w(TAG, "REMOVE FAILED | WindowManager is null")
    }

    // --------------------------------------------------------------------------------------------
    // CLEANUP
    // --------------------------------------------------------------------------------------------

    private fun scheduleNext() {
        if (timeReloadGlobal <= 0 || !canProceedWithDisplay()) {
            Logger.d(TAG, "SKIP SCHEDULE NEXT | timeReload=$timeReloadGlobal | canProceed=${canProceedWithDisplay()}")
            return
        }

        Logger.d(TAG, "SCHEDULE NEXT | delay=${SCHEDULE_NEXT_DELAY_MS}ms")
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            if (isRunning && !isPaused) {
                Logger.d(TAG, "SCHEDULE NEXT EXECUTED | Triggering showNext()")
                showNext()
            } else {
                Logger.d(TAG, "SKIP SHOW NEXT | isRunning=$isRunning | isPaused=$isPaused")
            }
        }
        // runnable was assigned just above, so the assertion holds.
        handler?.postDelayed(runnable!!, SCHEDULE_NEXT_DELAY_MS)
        Logger.d(TAG, "NEXT SCHEDULED | Will execute in ${SCHEDULE_NEXT_DELAY_MS}ms")
    }


    internal fun pauseRotation() {
        Logger.d(TAG, "PAUSE ROTATION | Clearing all handlers")
        handler?.removeCallbacksAndMessages(null)
        // Nulled so the next scheduleNext() creates a fresh handler.
        handler = null
        runnable = null

        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        
        clearCountdownHandler()
        Logger.d(TAG, "ROTATION PAUSED")
    }

    /**
     * Destroy current ad and free memory immediately
     * Called when loading a new ad or cleaning up
     */
    private fun destroyCurrentAd() {
        Logger.d(TAG, "DESTROY CURRENT AD | hasAd=${currentAd != null}")
        // Called after the ad has been taken out of the cache, so the destroyed ad is never handed
        // out again.
        currentAd?.destroy()
        currentAd = null
        // Clearing the unit as well makes onActivityResumed skip re-showing after a destroy.
        currentNativeAdInfo = null
        currentAdUnit = null
        Logger.d(TAG, "DESTROY COMPLETE")
    }

    private fun cleanupCurrentAd() {
        Logger.d(TAG, "CLEANUP CURRENT AD | hasAd=${currentAd != null}")
        destroyCurrentAd()
        Logger.d(TAG, "CLEANUP COMPLETE")
    }
}
