package com.zalnevik.aar.ads.nativead.model

/**
 * Revenue of one paid impression; revenueMicros is the value in millionths of the currency.
 */
data class NativeAdPaidInfo(
    val adUnitId: String,
    val revenueMicros: Long,
    val currencyCode: String,
    val adapterName: String?,
    val adSource: String?,
    val adResponseId: String?
)
