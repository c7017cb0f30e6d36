/*
 * Inflates native ad layouts into containers and shows them in three modes: one ad whose close
 * button appears after a countdown, several ads at once in parallel containers, or a list shown
 * one by one where the caller decides when to advance. All modes share one main-thread Handler, so
 * any close, stop or new sequence cancels every pending countdown tick from this instance. Ad unit
 * ids are added to a set when an ad is bound with real content and removed on close or advance;
 * stop clears the set. In the debug environment, or when an ad is missing, a demo image replaces
 * the media view. setCallback must be called before showing, or displayed and closed events are
 * dropped.
 */
package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class FullscreenAdDisplayer(
    private val alias: String
) {
    private val TAG = "FullscreenNativeAdDisplayer"

    /**
     * Shared by every countdown and by stop/stopTimers; removeCallbacksAndMessages(null) here
     * cancels pending ticks for all displays, not just one.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds ids only for ads bound with real content; debug or missing-ad displays never add here.
     * Because it is a set, a unit shown twice is stored once and is removed by the first close.
     */
    private val displayedUnits = mutableSetOf<String>()
    /** Public read-only access to displayed ad units */
    val displayedAdUnits: Set<String> get() = displayedUnits.toSet()

    /**
     * Stays null until setCallback; every call site uses ?. so events fired earlier are silently
     * skipped.
     */
    private var callback: FullscreenNativeAdCallback? = null

    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
    }

    /**
     * Display a single fullscreen native ad with countdown and close
     */
    fun showSingle(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        ad: NativeAd?,
        nativeAdInfo: NativeAdInfo?,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        Logger.d(TAG, "showSingle | layout=$layoutResId | duration=${duration}s | hasAd=${ad != null}")

        // Old content is removed first so only this ad view is in the container.
        container.removeAllViews()
        shimmer?.visibility = View.GONE

        // attachToRoot is false so the view can be checked and set up before it is added at the
        // end.
        val root = inflater.inflate(layoutResId, container, false)
        // The layout root must itself be a NativeAdView; otherwise the method returns false,
        // leaving the container empty and the shimmer hidden.
        val adView = root as? NativeAdView

        if (adView == null) {
            Logger.e(TAG, "Failed to inflate layout: $layoutResId")
            return false
        }

        // Bind ad or show debug view
        if (ad != null && AdsActivityBridge.environment != Environment.DEBUG) {
            NativeAdViewBinderUniversal.bind(context, adView, ad)
            nativeAdInfo?.adUnitId?.let { displayedUnits.add(it) }
        } else {
            // No ad or debug mode - show demo drawable
            setupDebugView(adView, 0)
        }

        // Setup close button with countdown
        val closeBtn = adView.findViewById<View>(R.id.ad_close_button)
        val txtTime = adView.findViewById<TextView>(R.id.txt_time_count)

        // On close: cancels all handler callbacks, hides the container, reports the close and
        // removes the ad from the manager, stops the manager for this alias and finishes the
        // activity. With null nativeAdInfo the report and removal are skipped, but stop and finish
        // still run.
        setupCloseButton(
            closeBtn = closeBtn,
            txtTime = txtTime,
            duration = duration
        ) {
            Logger.d(TAG, "Fullscreen ad closed directly")
            handler.removeCallbacksAndMessages(null)
            container.removeAllViews()
            container.visibility = View.GONE
            nativeAdInfo?.let {
                callback?.onFSNAClosed(it)
                displayedUnits.remove(it.adUnitId)
                FullscreenNativeAdManager.removeAd(alias, it.adUnitId)
            }
            FullscreenNativeAdManager.stop(alias, container)
            activity.finish()
        }

        // The view is added only after the close button is wired, and onFSNADisplayed fires once
        // the container is visible.
        container.addView(adView)
        container.visibility = View.VISIBLE
        nativeAdInfo?.let { callback?.onFSNADisplayed(it) }

        Logger.d(TAG, "Single ad displayed successfully")
        return true
    }

    /**
     * Display multiple ads in multiple containers simultaneously
     */
    fun showMultiple(
        containers: List<ViewGroup>,
        inflater: LayoutInflater,
        context: Context,
        ads: Map<String, Pair<NativeAd, NativeAdInfo>>,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        Logger.d(TAG, "showMultiple | containers=${containers.size} | ads=${ads.size} | duration=${duration}s")

        if (ads.isEmpty() || containers.isEmpty()) {
            Logger.w(TAG, "Cannot show multiple: empty ads or containers")
            return false
        }

        // Map entries are paired with containers in iteration order. Extra ads are ignored and
        // extra containers are left untouched. For example, 5 ads and 3 containers fill containers
        // 0 to 2 with the first three entries.
        ads.entries.take(containers.size).forEachIndexed { index, entry ->
            val adUnit = entry.key
            val (ad, nativeAdInfo) = entry.value
            val container = containers[index]

            container.removeAllViews()
            shimmer?.visibility = View.GONE

            val root = inflater.inflate(layoutResId, container, false)
            val adView = root as? NativeAdView

            if (adView == null) {
                Logger.e(TAG, "Failed to inflate layout for index $index")
                // A failed inflation skips only this index, and the method still returns true.
                return@forEachIndexed
            }

            // Here the ad is non-null, so only the environment decides; index selects which demo
            // drawable is used.
            if (AdsActivityBridge.environment != Environment.DEBUG) {
                NativeAdViewBinderUniversal.bind(context, adView, ad)
                displayedUnits.add(adUnit)
            } else {
                // Debug mode - show demo drawable
                setupDebugView(adView, index)
            }

            container.addView(adView)

            // Setup close button
            val closeBtn = adView.findViewById<ImageView>(R.id.ad_close_button)
            val txtTime = adView.findViewById<TextView>(R.id.txt_time_count)

            // Each container gets its own countdown on the shared handler. Closing one only
            // empties that container and reports it; other timers keep running and the activity
            // stays open.
            setupCloseButton(
                closeBtn = closeBtn,
                txtTime = txtTime,
                duration = duration
            ) {
                container.removeAllViews()
                callback?.onFSNAClosed(nativeAdInfo)
                displayedUnits.remove(adUnit)
            }

            callback?.onFSNADisplayed(nativeAdInfo)
        }

        // The count includes entries whose inflation failed.
        Logger.d(TAG, "Multiple ads displayed successfully: ${ads.entries.take(containers.size).size} ads")
        return true
    }

    /**
     * Display sequential ads one by one with callback for switching
     */
    fun showSequence(
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        ads: List<Pair<NativeAd?, NativeAdInfo>>,
        layoutResId: Int,
        durations: List<Long>? = null,
        shimmer: View? = null,
        onAdChanged: (
            index: Int,
            duration: Long,
            totalAds: Int,
            onCompleted: () -> Unit
        ) -> Unit
    ) {
        Logger.d(TAG, "showSequence | ads=${ads.size} | hasDurations=${durations != null}")

        if (ads.isEmpty()) {
            Logger.w(TAG, "showSequence: empty ads")
            return
        }

        // Cancels ticks left from any earlier display before the sequence starts.
        handler.removeCallbacksAndMessages(null)
        container.removeAllViews()
        shimmer?.visibility = View.GONE

        // The sequence position lives in this local, read by showNext and advanced by the
        // completion lambda.
        var index = 0
        val totalAds = ads.size

        // Advances either directly, when inflation fails, or through onCompleted. Past the last
        // index it only logs, so the container keeps showing the final ad.
        fun showNext() {
            if (index >= totalAds) {
                Logger.d(TAG, "Sequence finished")
                return
            }

            val (ad, info) = ads[index]
            container.removeAllViews()

            val root = inflater.inflate(layoutResId, container, false)
            val adView = root as? NativeAdView

            if (adView == null) {
                Logger.e(TAG, "Failed to inflate layout=$layoutResId for index=$index")
                index++
                showNext()
                return
            }

            // Bind ad or show debug view
            if (ad != null && AdsActivityBridge.environment != Environment.DEBUG) {
                NativeAdViewBinderUniversal.bind(context, adView, ad)
                displayedUnits.add(info.adUnitId)
            } else {
                // No ad or debug mode - show demo drawable
                setupDebugView(adView, index)
            }

            container.addView(adView)

            // Hide close button in sequence mode
            val closeBtn = adView.findViewById<ImageView>(R.id.ad_close_button)
            // Sequence mode has no countdown; how long each ad stays is left entirely to
            // onAdChanged.
            closeBtn?.visibility = View.GONE

            // Click listener is set although the button stays hidden
            closeBtn?.setOnClickListener {
                Logger.d(TAG, "Sequence ad closed directly")
                handler.removeCallbacksAndMessages(null)
                container.removeAllViews()
                container.visibility = View.GONE
                displayedUnits.remove(info.adUnitId)
                FullscreenNativeAdManager.stop(alias, container)
                (context as? Activity)?.finish()
            }

            callback?.onFSNADisplayed(info)

            // Uses the duration at this index, or 5 seconds when durations is null or too short.
            // For example, [3, 8] with three ads gives 3, 8, 5.
            val currentDuration = durations?.getOrNull(index) ?: 5L

            // The caller receives the index, duration and total, and must invoke onCompleted to
            // remove this unit and show the next ad.
            onAdChanged(index, currentDuration, totalAds) {
                displayedUnits.remove(info.adUnitId)
                index++
                showNext()
            }

            // This runs after onAdChanged. If the caller completes synchronously, index has
            // already moved on and the nested showNext calls have logged first.
            Logger.d(TAG, "Showing ad $index/$totalAds | duration=${currentDuration}s")
        }

        showNext()
    }

    /**
     * Setup close button with countdown timer
     */
    private fun setupCloseButton(
        closeBtn: View?,
        txtTime: TextView?,
        duration: Long,
        onClose: () -> Unit
    ) {
        // Initially hide close button
        closeBtn?.visibility = View.GONE

        // A positive duration runs a countdown; zero or negative shows the close button at once.
        if (duration > 0) {
            txtTime?.visibility = View.VISIBLE
            // For duration 3 the text shows 3, then 2 after one second and 1 after two. At three
            // seconds the text hides and the close button appears.
            var remainingTime = duration.coerceAtLeast(1).toInt()
            txtTime?.text = remainingTime.toString()

            // Ticks once per second; shows the close button when the countdown ends
            val countdownRunnable = object : Runnable {
                override fun run() {
                    remainingTime--
                    if (remainingTime > 0) {
                        txtTime?.text = remainingTime.toString()
                        // Reposts itself each second until time runs out or the shared handler is
                        // cleared.
                        handler.postDelayed(this, 1000)
                    } else {
                        txtTime?.visibility = View.GONE
                        closeBtn?.visibility = View.VISIBLE
                    }
                }
            }
            handler.postDelayed(countdownRunnable, 1000)
        } else {
            txtTime?.visibility = View.GONE
            closeBtn?.visibility = View.VISIBLE
        }

        // The listener is attached now, but the button stays GONE until the countdown ends, so it
        // can only be clicked after that.
        closeBtn?.setOnClickListener {
            onClose()
        }
    }

    /**
     * Setup debug view with a demo drawable instead of the media view
     */
    private fun setupDebugView(adView: NativeAdView, index: Int) {
        // Hide the media view
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE

        val img = adView.findViewById<ImageView>(R.id.img_view_demo)
        img?.let {
            it.visibility = View.VISIBLE
            // Cycles through three drawables by index modulo 3: 0 and 3 give the first, 1 and 4
            // the second, 2 and 5 the third. showSingle always passes 0.
            val drawableId = when (index % 3) {
                0 -> R.drawable.ad_png
                1 -> R.drawable.bg_btn_bg002_01
                else -> R.drawable.bg_btn_bg002_02
            }
            it.setImageResource(drawableId)
        }

        Logger.d(TAG, "Debug view setup for index=$index")
    }

    /**
     * Stop and cleanup
     */
    fun stop(container: ViewGroup) {
        Logger.d(TAG, "stop | Clearing container and handlers")
        // Clear all handler callbacks first
        handler.removeCallbacksAndMessages(null)
        // Then clear container
        container.removeAllViews()
        // Forgets every tracked unit, including those from other showMultiple containers, although
        // only this container is emptied.
        displayedUnits.clear()
    }

    /**
     * Stop all running timers without clearing container
     */
    fun stopTimers() {
        Logger.d(TAG, "stopTimers | Removing all callbacks")
        // Views and tracked units are kept as they are. Nothing restarts a cancelled countdown, so
        // a close button that is still hidden stays hidden.
        handler.removeCallbacksAndMessages(null)
    }
}
