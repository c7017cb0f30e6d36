/*
 * Binds BannerNativeAdDisplayer into the per-alias registry and converts the public Int seconds to
 * Long. Every show-side call goes through displayer and is dropped for an alias with no entry.
 */
package com.zalnevik.aar.ads.nativead.banner

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.ads.nativead.AliasNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback

/**
 * Collapsible native banners per alias: preloads through the shared preloader and hands shows on
 * to BannerNativeAdDisplayer; times are in seconds.
 */
object BannerNativeAdManager : AliasNativeAdManager<BannerNativeAdDisplayer>("BannerNativeAdManager") {

    override fun createDisplayer(app: Application, alias: String) = BannerNativeAdDisplayer(alias)

    override fun release(displayer: BannerNativeAdDisplayer) = displayer.release()

    fun setCallback(alias: String, activity: Activity, callback: BannerNativeAdCallback) {
        val instance = getOrCreate(alias, activity)
        instance.displayer.setCallback(callback)
        // Bridges preloader events onto the banner callback. Loads arrive through the onFSNALoaded
        // default and report the ad unit id; failures report the unit id and the SDK error code.
        instance.preloader.setCallback(object : FullscreenNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) = callback.onAdLoadSuccess(naId)
            override fun onFailed(naId: String, errorCode: Int, message: String) =
                callback.onFailed(naId, errorCode, message)
        })
    }

    fun show(alias: String, activity: Activity, layoutName: String, timeReload: Int) {
        displayer(alias)?.show(activity, layoutName, timeReload.toLong())
    }

    fun expand(alias: String, timeCollapsed: Int) {
        displayer(alias)?.expand(timeCollapsed.toLong())
    }

    fun hide(alias: String) {
        displayer(alias)?.hide()
    }

    fun stop(alias: String) {
        displayer(alias)?.stop()
    }
}
