/*
 * A snapshot of a loaded ad's text assets and response metadata, built once per load by from.
 */
package com.zalnevik.aar.ads.nativead.model

import com.google.android.gms.ads.nativead.NativeAd

/**
 * The plain data of one loaded native ad, handed to callbacks instead of the SDK object.
 */
data class NativeAdInfo(
    val adUnitId: String,
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val store: String?,
    val price: String?,
    val adapterName: String?,
    val adResponseId: String?,
    val adSource: String? = null
) {
    companion object {
        fun from(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
            // responseInfo can be null, in which case adapterName, adResponseId and adSource are
            // all null.
            val responseInfo = nativeAd.responseInfo
            // The adapter that filled the request supplies the adapter class name and ad source
            // name.
            val adapterInfo = responseInfo?.loadedAdapterResponseInfo
            // Text assets are copied as the SDK returns them and are null when the ad lacks them.
            return NativeAdInfo(
                adUnitId = adUnitId,
                headline = nativeAd.headline,
                body = nativeAd.body,
                callToAction = nativeAd.callToAction,
                advertiser = nativeAd.advertiser,
                store = nativeAd.store,
                price = nativeAd.price,
                adapterName = adapterInfo?.adapterClassName,
                adResponseId = responseInfo?.responseId,
                adSource = adapterInfo?.adSourceName
            )
        }
    }
}
