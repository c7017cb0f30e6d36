/*
 * Collapse-reload overlay events; members without a forward are empty, so callers override only
 * what they use.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Overlay collapse-reload events; the onONACollapseReload* load, display and failure events
 * default to the plain onAd* members.
 */
interface OverlayCollapseReloadNativeAdCallback {
    fun onAdLoadSuccess(naId: String) {}
    fun onAdShowSuccess(naId: String) {}
    fun onFailed(naId: String, errorCode: Int, message: String) {}

    /**
     * OverlayCollapseReloadNativeAdManager calls this from onFSNALoaded, so a callback that
     * overrides only onAdLoadSuccess still receives the ad unit id.
     */
    fun onONACollapseReloadLoaded(ad: NativeAdInfo) = onAdLoadSuccess(ad.adUnitId)
    fun onONACollapseReloadDisplayed(ad: NativeAdInfo) = onAdShowSuccess(ad.adUnitId)
    fun onONACollapseReloadDisplayable() {}
    fun onONACollapseReloadOpened(ad: NativeAdInfo) {}
    fun onONACollapseReloadClicked(ad: NativeAdInfo) {}
    fun onONACollapseReloadClosed(ad: NativeAdInfo) {}
    fun onONACollapseReloadClickCloseButton(ad: NativeAdInfo) {}
    /**
     * Failures carry the ad unit id and the SDK error code; overriding this member skips onFailed.
     */
    fun onONACollapseReloadFailedToLoad(adUnit: String, errorCode: Int, error: String) =
        onFailed(adUnit, errorCode, error)
    fun onONACollapseReloadPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {}
}
