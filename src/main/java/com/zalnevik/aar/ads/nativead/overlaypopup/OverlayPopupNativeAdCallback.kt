/*
 * Overlay popup events; forwarding members pass the ad unit id on to onAd* and the rest are empty,
 * so callers override only what they use.
 */
package com.zalnevik.aar.ads.nativead.overlaypopup

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Overlay popup events; the onONAPopup* load, display and failure events default to the plain
 * onAd* members.
 */
interface OverlayPopupNativeAdCallback {
    fun onAdLoadSuccess(naId: String) {}
    fun onAdShowSuccess(naId: String) {}
    fun onFailed(naId: String, errorCode: Int, message: String) {}

    /**
     * OverlayPopupNativeAdManager's bridge calls this on every preloader load, so overriding only
     * onAdLoadSuccess still sees each loaded unit.
     */
    fun onONAPopupLoaded(ad: NativeAdInfo) = onAdLoadSuccess(ad.adUnitId)
    fun onONAPopupDisplayed(ad: NativeAdInfo) = onAdShowSuccess(ad.adUnitId)
    fun onONAPopupClicked(ad: NativeAdInfo) {}
    fun onONAPopupClosed(ad: NativeAdInfo) {}
    fun onONAPopupFailedToLoad(adUnit: String, errorCode: Int, error: String) =
        onFailed(adUnit, errorCode, error)
    fun onONAPopupPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {}
}
