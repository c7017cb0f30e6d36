package com.zalnevik.aar.ads.nativead.model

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
)
