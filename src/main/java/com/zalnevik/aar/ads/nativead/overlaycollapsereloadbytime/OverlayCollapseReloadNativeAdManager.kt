/*
 * Binds OverlayReloadByTimeClickDisplayer into the per-alias registry, converting the public Int
 * seconds to Long. setCallback gives the callback to the displayer and bridges the preloader's
 * load, open, click, failure and paid events onto the onONACollapseReload* members. Their own
 * defaults then reach onAdLoadSuccess and onFailed. Show calls need an entry made earlier by
 * setConfig, setCallback or a preload.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.ads.nativead.AliasNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Collapse overlays that reload, per alias: preloads through the shared preloader and hands shows
 * on to OverlayReloadByTimeClickDisplayer, which takes its times in seconds.
 */
object OverlayCollapseReloadNativeAdManager :
    AliasNativeAdManager<OverlayReloadByTimeClickDisplayer>("OverlayCollapseReloadNativeAdManager") {

    override fun createDisplayer(app: Application, alias: String) =
        OverlayReloadByTimeClickDisplayer(app, alias)

    /**
     * The displayer's timers end through stop before unregister runs, and only clear reaches this.
     */
    override fun release(displayer: OverlayReloadByTimeClickDisplayer) {
        displayer.stop()
        displayer.unregister()
    }

    fun setCallback(alias: String, activity: Activity, callback: OverlayCollapseReloadNativeAdCallback) {
        val instance = getOrCreate(alias, activity)
        instance.displayer.setCallback(callback)
        // Each event keeps its NativeAdInfo, except failures, which arrive with the ad unit id,
        // code and message.
        instance.preloader.setCallback(object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) = callback.onONACollapseReloadLoaded(ad)
            override fun onFSNAOpened(ad: NativeAdInfo) = callback.onONACollapseReloadOpened(ad)
            override fun onFSNAClicked(ad: NativeAdInfo) = callback.onONACollapseReloadClicked(ad)
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) =
                callback.onONACollapseReloadFailedToLoad(adUnit, errorCode, error)
            override fun onFSNAPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) =
                callback.onONACollapseReloadPaidImpression(ad, nativeAdPaidInfo)
        })
    }

    /**
     * The 45 variant passes timeClickToReload on, and the 35 variant passes closeThreshold; both
     * also take timeReload and enableReload unchanged.
     */
    fun showOverlayTime45(
        alias: String, activity: Activity, layoutName: String, timeClose: Int, timeReload: Int,
        enableReload: Boolean, timeClickToReload: Int
    ) {
        // Only the seconds are converted to Long; timeClickToReload stays an Int.
        displayer(alias)?.showOverlayTime45(
            activity, layoutName, timeClose.toLong(), timeReload.toLong(), enableReload, timeClickToReload
        )
    }

    fun showOverlayTime35(
        alias: String, activity: Activity, layoutName: String, timeClose: Int, timeReload: Int,
        enableReload: Boolean, closeThreshold: Int
    ) {
        displayer(alias)?.showOverlayTime35(
            activity, layoutName, timeClose.toLong(), timeReload.toLong(), enableReload, closeThreshold
        )
    }

    /** Counts one close: the displayer preloads the next ad once the close threshold is reached. */
    fun hide(alias: String) {
        displayer(alias)?.hide()
    }

    fun stop(alias: String) {
        displayer(alias)?.stop()
    }
}
