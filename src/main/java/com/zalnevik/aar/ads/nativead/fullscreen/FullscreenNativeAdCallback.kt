/*
 * Declares every fullscreen native ad event with an empty or forwarding default, so each
 * implementer overrides just what it uses. That includes the bridges the banner and overlay
 * managers build around the preloader. Overriding an onFSNA* member bypasses its forward to onAd*,
 * while overriding onAd* keeps the forwarding.
 */
package com.zalnevik.aar.ads.nativead.fullscreen

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Fullscreen ad events. Callers implement only the members they need: the library raises the
 * onFSNA* events, whose default bodies hand load, show, close and failure on to the plain
 * onAd* members.
 */
interface FullscreenNativeAdCallback {
    fun onAdLoadSuccess(naId: String) {}
    fun onAdShowSuccess(naId: String) {}
    fun onAdDismissed(naId: String, rewarded: Boolean) {}
    fun onFailed(naId: String, errorCode: Int, message: String) {}

    /**
     * Forwards only the ad unit id and drops the rest of the ad info.
     */
    fun onFSNALoaded(ad: NativeAdInfo) = onAdLoadSuccess(ad.adUnitId)
    fun onFSNADisplayed(ad: NativeAdInfo) = onAdShowSuccess(ad.adUnitId)
    fun onFSNAOpened(ad: NativeAdInfo) {}

    /** The close button only appears once the countdown has run out, so a close is rewarded. */
    fun onFSNAClosed(ad: NativeAdInfo) = onAdDismissed(ad.adUnitId, true)
    fun onFSNAClicked(ad: NativeAdInfo) {}
    fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) =
        onFailed(adUnit, errorCode, error)
    fun onFSNAPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {}
    fun onFSNADisplayable() {}
}
