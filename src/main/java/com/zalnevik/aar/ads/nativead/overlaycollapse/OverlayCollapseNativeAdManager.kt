/*
 * Binds OverlayCollapseDisplayer into the per-alias registry, converting the public Int seconds to
 * Long. setCallback hands the callback to the displayer and bridges the preloader's load, open,
 * click, failure and paid events onto the onONACollapse* members. Show, close, hide and stop calls
 * reach the displayer only for an alias that already has an entry.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.ads.nativead.AliasNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Collapse overlays per alias: preloads through the shared preloader and hands shows on to
 * OverlayCollapseDisplayer, which takes its times in seconds.
 */
object OverlayCollapseNativeAdManager :
    AliasNativeAdManager<OverlayCollapseDisplayer>("OverlayCollapseNativeAdManager") {

    override fun createDisplayer(app: Application, alias: String) = OverlayCollapseDisplayer(app, alias)

    /**
     * Stops the displayer before unregistering it; clear calls this once the entry has left the
     * map.
     */
    override fun release(displayer: OverlayCollapseDisplayer) {
        displayer.stop()
        displayer.unregister()
    }

    fun setCallback(alias: String, activity: Activity, callback: OverlayCollapseNativeAdCallback) {
        val instance = getOrCreate(alias, activity)
        instance.displayer.setCallback(callback)
        // The bridge overrides the onFSNA* members directly, so the plain onAd* defaults of
        // FullscreenNativeAdCallback are never reached from here.
        instance.preloader.setCallback(object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) = callback.onONACollapseLoaded(ad)
            override fun onFSNAOpened(ad: NativeAdInfo) = callback.onONACollapseOpened(ad)
            override fun onFSNAClicked(ad: NativeAdInfo) = callback.onONACollapseClicked(ad)
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) =
                callback.onONACollapseFailedToLoad(adUnit, errorCode, error)
            override fun onFSNAPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) =
                callback.onONACollapsePaidImpression(ad, nativeAdPaidInfo)
        })
    }

    fun showFullScreen(alias: String, activity: Activity, layoutName: String, timeClose: Int, orientation: String) {
        displayer(alias)?.showFullScreen(activity, layoutName, timeClose.toLong(), orientation)
    }

    /**
     * The 45 and 25 calls go to the displayer's showOverlayTime45 and showOverlayTime25; only the
     * 45 variant takes an orientation.
     */
    fun showOverlayCollapse45(
        alias: String, activity: Activity, layoutName: String, timeClose: Int, timeAutoClose: Int, orientation: String
    ) {
        displayer(alias)?.showOverlayTime45(activity, layoutName, timeClose.toLong(), timeAutoClose.toLong(), orientation)
    }

    fun showOverlayCollapse25(alias: String, activity: Activity, layoutName: String, timeClose: Int, timeAutoClose: Int) {
        displayer(alias)?.showOverlayTime25(activity, layoutName, timeClose.toLong(), timeAutoClose.toLong())
    }

    /**
     * close goes to closeCollapseOverlay, while hide goes to the displayer's hide.
     */
    fun close(alias: String) {
        displayer(alias)?.closeCollapseOverlay()
    }

    fun hide(alias: String) {
        displayer(alias)?.hide()
    }

    fun stop(alias: String) {
        displayer(alias)?.stop()
    }
}
