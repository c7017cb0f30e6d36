/*
 * Caches native ads per ad unit for one alias and reports their lifecycle through a single
 * FullscreenNativeAdCallback. Each preloadOne builds its own AdLoader. When the SDK delivers the
 * ad, onAdLoaded stores it with its NativeAdInfo in two maps keyed by unit and hooks up the paid
 * listener. Load failures, clicks and opens are forwarded from the AdListener. Displayers read
 * with getPreloadedAd and take the ad out with remove.
 */
package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Loads native ads with AdLoader and keeps the newest ad of each ad unit with its NativeAdInfo, in
 * the order the units were first loaded. Every manager holds one per alias. Ads leave the cache
 * through remove or clearAll; destroying them is left to whoever displays them.
 */
class FullscreenNativeAdPreloader {

    private val TAG = "NativeAdPreloader"

    private val preloadedAds = LinkedHashMap<String, NativeAd>()
    private val preloadedModels = LinkedHashMap<String, NativeAdInfo>()

    /**
     * Only one callback is held at a time; setCallback replaces the previous one, and events
     * raised before any is set are dropped.
     */
    private var callback: FullscreenNativeAdCallback? = null

    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
    }

    /**
     * Requests every configured unit; a unit listed twice is requested twice and keeps the ad that
     * arrives last.
     */
    fun preloadAll(activity: Activity, config: AndroidNAConfig) {
        config.ids.forEach { preloadOne(activity, it, config) }
    }

    /**
     * The config is the alias's; any unit can be requested, configured or not.
     */
    @Suppress("UNUSED_PARAMETER")
    fun preloadOne(activity: Activity, adUnitId: String, config: AndroidNAConfig) {
        Logger.d(TAG, "Loading adUnit=$adUnitId")
        // The listener is built before the ad exists, so it reads the info of the ad this request
        // loaded through this variable.
        var loadedInfo: NativeAdInfo? = null
        // Click and open events read loadedInfo, which forNativeAd sets before the ad can be
        // displayed, so they carry the info of this request's ad.
        AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad -> loadedInfo = onAdLoaded(adUnitId, ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.e(TAG, "Load failed adUnit=$adUnitId | ${error.code}: ${error.message}")
                    callback?.onFSNAFailedToLoad(adUnitId, error.code, error.message)
                }

                override fun onAdClicked() {
                    loadedInfo?.let { callback?.onFSNAClicked(it) }
                }

                override fun onAdOpened() {
                    loadedInfo?.let { callback?.onFSNAOpened(it) }
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun onAdLoaded(adUnitId: String, ad: NativeAd): NativeAdInfo {
        val info = NativeAdInfo.from(adUnitId, ad)
        // Replaces any ad already cached for the unit, so the cache holds whichever load arrived
        // last.
        preloadedAds[adUnitId] = ad
        preloadedModels[adUnitId] = info
        // The listener closes over this load's info, so revenue is tagged with the adapter and
        // response of the ad that earned it, even after a newer ad of the unit is cached. Example:
        // valueMicros 2500 is 0.0025 of currencyCode.
        ad.setOnPaidEventListener { value ->
            callback?.onFSNAPaidImpression(
                info,
                NativeAdPaidInfo(
                    adUnitId = adUnitId,
                    revenueMicros = value.valueMicros,
                    currencyCode = value.currencyCode,
                    adapterName = info.adapterName,
                    adSource = info.adSource,
                    adResponseId = info.adResponseId
                )
            )
        }
        Logger.d(TAG, "Loaded adUnit=$adUnitId | cached=${preloadedAds.size}")
        callback?.onFSNALoaded(info)
        return info
    }

    fun getPreloadedAd(adUnitId: String): NativeAd? = preloadedAds[adUnitId]

    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? = preloadedModels[adUnitId]

    fun hasPreloadedAd(adUnitId: String): Boolean = preloadedAds.containsKey(adUnitId)

    fun hasAvailableAd(): Boolean = preloadedAds.isNotEmpty()

    /**
     * Returns copies, so callers can iterate or change them without touching the cache.
     */
    fun getAllPreloadedAds(): Map<String, NativeAd> = LinkedHashMap(preloadedAds)

    fun getAllPreloadedModels(): Map<String, NativeAdInfo> = LinkedHashMap(preloadedModels)

    fun getPreloadedCount(): Int = preloadedAds.size

    /**
     * Removes from both maps together so ad and info stay paired; an unknown unit does nothing.
     */
    fun remove(adUnitId: String) {
        preloadedAds.remove(adUnitId)
        preloadedModels.remove(adUnitId)
    }

    fun clearAll() {
        preloadedAds.clear()
        preloadedModels.clear()
    }
}
