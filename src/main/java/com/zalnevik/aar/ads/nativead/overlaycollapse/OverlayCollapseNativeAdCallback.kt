/*
 * Collapse overlay events, all empty by default so callers override only what they use.
 * OverlayCollapseNativeAdManager forwards loaded, opened, clicked, failed-to-load and
 * paid-impression events from the preloader into it.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

interface OverlayCollapseNativeAdCallback {
    fun onONACollapseLoaded(ad: NativeAdInfo) {}
    fun onONACollapseDisplayed(ad: NativeAdInfo) {}
    fun onONACollapseOpened(ad: NativeAdInfo) {}
    fun onONACollapseClosed(ad: NativeAdInfo) {}
    fun onONACollapseClicked(ad: NativeAdInfo) {}
    fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String) {}
    fun onONACollapsePaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {}
    fun onONACollapseDisplayable() {}
}
