/*
 * Binds OverlayPopupDisplayer into the per-alias registry and converts the public Int seconds to
 * Long. setCallback gives the callback to the displayer and bridges only loads, clicks and load
 * failures from the preloader. Opens and paid impressions fall to the empty defaults of
 * FullscreenNativeAdCallback. The two show calls differ only in which displayer start method runs.
 */
package com.zalnevik.aar.ads.nativead.overlaypopup

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.ads.nativead.AliasNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo

/**
 * Overlay popups per alias: preloads through the shared preloader and hands shows on to
 * OverlayPopupDisplayer, which takes its times in seconds.
 */
object OverlayPopupNativeAdManager :
    AliasNativeAdManager<OverlayPopupDisplayer>("OverlayPopupNativeAdManager") {

    override fun createDisplayer(app: Application, alias: String) = OverlayPopupDisplayer(app, alias)

    /**
     * stop runs before unregister; clear reaches this only after removing the entry.
     */
    override fun release(displayer: OverlayPopupDisplayer) {
        displayer.stop()
        displayer.unregister()
    }

    fun setCallback(alias: String, activity: Activity, callback: OverlayPopupNativeAdCallback) {
        val instance = getOrCreate(alias, activity)
        instance.displayer.setCallback(callback)
        instance.preloader.setCallback(object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) = callback.onONAPopupLoaded(ad)
            override fun onFSNAClicked(ad: NativeAdInfo) = callback.onONAPopupClicked(ad)
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) =
                callback.onONAPopupFailedToLoad(adUnit, errorCode, error)
        })
    }

    /** The displayer takes each cached ad out of the cache when it shows it. */
    fun removeFromCache(alias: String, adUnitId: String) = removeAd(alias, adUnitId)

    /** xDp and yDp place the popup's centre as fractions of the screen width and height. */
    fun showManualCloseAtCoordinate(
        alias: String, activity: Activity, layoutName: String, timeShow: Int, timeReload: Int,
        xDp: Float, yDp: Float, adWidthDp: Float, adHeightDp: Float
    ) {
        // timeShow and timeReload are seconds from the caller; the four Float values pass through
        // unchanged.
        displayer(alias)?.startManualClose(
            activity, layoutName, timeShow.toLong(), timeReload.toLong(), xDp, yDp, adWidthDp, adHeightDp
        )
    }

    fun showAutoCloseAtCoordinate(
        alias: String, activity: Activity, layoutName: String, timeShow: Int, timeReload: Int,
        xDp: Float, yDp: Float, adWidthDp: Float, adHeightDp: Float
    ) {
        // Takes the same arguments as the manual variant; startAutoClose is chosen instead of
        // startManualClose.
        displayer(alias)?.startAutoClose(
            activity, layoutName, timeShow.toLong(), timeReload.toLong(), xDp, yDp, adWidthDp, adHeightDp
        )
    }

    fun hide(alias: String) {
        displayer(alias)?.hide()
    }

    /**
     * close calls closeOverlay, whereas hide calls the displayer's hide.
     */
    fun close(alias: String) {
        displayer(alias)?.closeOverlay()
    }
}
