/*
 * Puts one alias's native banner into an activity's content, pinned to the bottom, and keeps it
 * cycling. show takes the next cached ad from BannerNativeAdManager, adds a FrameLayout container
 * and renders. The reload timer then swaps in the next cached ad every reloadMs, and expand
 * switches to the expanded layout until collapse. render rebuilds the whole NativeAdView from
 * currentAd, layoutName and expanded, so every state change goes through it. hide, stop and
 * release remove progressively more: first the view, then the timers, then the ad itself.
 */
package com.zalnevik.aar.ads.nativead.banner

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows one alias's banner at the bottom of an activity: "<layout>_collapsed", or
 * "<layout>_expanded" while expanded. Each shown ad leaves the cache and its unit is loaded again,
 * so the reload timer finds the next ad there.
 */
class BannerNativeAdDisplayer(private val alias: String) {

    private val TAG = "BannerNativeAdDisplayer"

    /** One handler for the reload and collapse timers, so stop() cancels both at once. */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the banner callback; setCallback replaces any earlier one.
     */
    private var callback: BannerNativeAdCallback? = null
    private var activity: Activity? = null
    /**
     * Non-null exactly while a banner is on screen; expand and the reload timer both check it.
     */
    private var container: FrameLayout? = null
    private var layoutName = ""
    private var reloadMs = 0L
    private var expanded = false

    /**
     * The ad on screen, already out of the preloader cache; this class destroys it when a newer ad
     * replaces it, or on release.
     */
    private var currentAd: NativeAd? = null
    private var currentAdUnit: String? = null
    /**
     * Position in the config's ids where the next round-robin search starts.
     */
    private var nextIndex = 0

    private val reloadRunnable = object : Runnable {
        override fun run() {
            // While hidden the timer keeps going, but the shown ad only changes when visible.
            if (container != null && takeNextAd()) {
                Logger.d(TAG, "Reload | alias=$alias | adUnit=$currentAdUnit")
                render()
            }
            // Reposts itself on every tick, whether or not the ad changed, so it runs until stop
            // removes all handler callbacks.
            handler.postDelayed(this, reloadMs)
        }
    }

    private val collapseRunnable = Runnable { collapse() }

    fun setCallback(callback: BannerNativeAdCallback) {
        this.callback = callback
    }

    /**
     * timeReload 0 keeps the first ad. With nothing preloaded the ad kept from an earlier show is
     * shown again; with neither, the show fails.
     */
    fun show(activity: Activity, layoutName: String, timeReload: Long) {
        // Clears any earlier banner and its timers, so repeated shows never stack containers.
        stop()
        this.activity = activity
        this.layoutName = layoutName
        // Converts seconds to milliseconds: timeReload 30 gives 30000.
        reloadMs = timeReload * 1000
        // takeNextAd runs before the container exists, so it only swaps the ad and requests a
        // replacement; rendering waits until the container is added.
        if (!takeNextAd() && currentAd == null) {
            Logger.w(TAG, "No preloaded banner ad for alias=$alias")
            callback?.onFailed(alias, -1, "No preloaded banner ad")
            return
        }
        container = FrameLayout(activity).also {
            activity.addContentView(
                it,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
            )
        }
        expanded = false
        render()
        // Reports the ad unit id of the ad now shown, whereas a failed show reports the alias.
        currentAdUnit?.let { callback?.onAdShowSuccess(it) }
        if (reloadMs > 0) handler.postDelayed(reloadRunnable, reloadMs)
    }

    /** timeCollapsed 0 keeps the banner expanded until its collapse button is pressed. */
    fun expand(timeCollapsed: Long) {
        if (container == null) {
            Logger.w(TAG, "Expand ignored | no banner shown for alias=$alias")
            return
        }
        // Drops any pending collapse, so a second expand restarts the countdown.
        handler.removeCallbacks(collapseRunnable)
        expanded = true
        render()
        if (timeCollapsed > 0) handler.postDelayed(collapseRunnable, timeCollapsed * 1000)
    }

    private fun collapse() {
        handler.removeCallbacks(collapseRunnable)
        expanded = false
        render()
    }

    /** Removes the banner; its ads and the reload timer stay. */
    fun hide() {
        handler.removeCallbacks(collapseRunnable)
        removeBanner()
    }

    /** Removes the banner and ends its timers; the ads stay for the next show. */
    fun stop() {
        handler.removeCallbacksAndMessages(null)
        removeBanner()
    }

    fun release() {
        stop()
        // Destroys the shown ad as well, so the next show needs a freshly cached ad.
        currentAd?.destroy()
        currentAd = null
        currentAdUnit = null
        activity = null
    }

    /**
     * Round robin over the configured units, from the one after the last shown, to the first with
     * a cached ad. That ad replaces the current one and its unit is requested again.
     */
    private fun takeNextAd(): Boolean {
        val act = activity ?: return false
        val ids = BannerNativeAdManager.getConfig(alias)?.ids.orEmpty()
        // Example with ids [A, B, C] and nextIndex 1: the steps check B, then C, then A. If only A
        // has an ad, step is 2 and nextIndex becomes (1+2+1)%3 = 1, so B is tried first next time.
        // With no ids the loop is empty and the result is false.
        for (step in ids.indices) {
            val adUnit = ids[(nextIndex + step) % ids.size]
            val ad = BannerNativeAdManager.getPreloadedAd(alias, adUnit) ?: continue
            nextIndex = (nextIndex + step + 1) % ids.size
            BannerNativeAdManager.removeAd(alias, adUnit)
            // The identity check keeps the ad alive when the cache hands back the same object that
            // is already shown.
            currentAd?.takeIf { it !== ad }?.destroy()
            currentAd = ad
            currentAdUnit = adUnit
            // Requesting the same unit again refills the cache for a later reload tick.
            BannerNativeAdManager.preloadOne(alias, adUnit, act)
            return true
        }
        return false
    }

    private fun render() {
        val act = activity ?: return
        val box = container ?: return
        val ad = currentAd ?: return
        // For layoutName "banner", the collapsed state inflates "banner_collapsed".
        val name = layoutName + if (expanded) "_expanded" else "_collapsed"
        // Inflating against box without attaching applies the root's layout params while leaving
        // the old banner in place until the swap below.
        val adView = LayoutInflater.from(act)
            .inflate(AdsActivityBridge.resolveLayout(act, name), box, false) as? NativeAdView
            ?: run {
                Logger.e(TAG, "Layout $name has no NativeAdView root")
                return
            }
        if (AdsActivityBridge.environment == Environment.DEBUG) {
            adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE
            adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ad_png)
            }
        } else {
            NativeAdViewBinderUniversal.bind(act, adView, ad)
        }
        // The collapse button, if the layout has one, is wired again on each render because the
        // view is new every time.
        adView.findViewById<View>(R.id.btn_collapsed)?.setOnClickListener { collapse() }
        // Old views are dropped only after the new one is built, so a layout without a
        // NativeAdView root leaves the previous banner visible.
        box.removeAllViews()
        box.addView(adView)
    }

    private fun removeBanner() {
        // Detaches the container from whichever parent addContentView put it in.
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        container = null
        expanded = false
    }
}
