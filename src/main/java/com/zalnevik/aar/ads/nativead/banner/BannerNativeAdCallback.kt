/*
 * Receives one alias's banner events: loads, shows and failures.
 */
package com.zalnevik.aar.ads.nativead.banner

interface BannerNativeAdCallback {
    fun onAdLoadSuccess(naId: String)
    fun onAdShowSuccess(naId: String)
    fun onFailed(naId: String, errorCode: Int, message: String)
}
