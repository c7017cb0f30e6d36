package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Central manager for fullscreen native ads functionality.
 * Coordinates between preloader and displayer components.
 */
object FullscreenNativeAdManager {

    private const val TAG = "FullscreenNativeAdManager"

    // Per-alias state: config, preloader and displayer
    data class FullscreenInstance(
        var config: AndroidNAConfig? = null,
        val preloader: FullscreenNativeAdPreloader,
        val displayer: FullscreenAdDisplayer
    )

    /**
     * Entries are created only by getInstance, which setConfig, setCallback, preloadOne and
     * preloadAll call. They are removed only by clear. Lookups, show and stop calls never create
     * an entry, so they return false, null, empty or do nothing for an alias that was never set
     * up.
     */
    private val instances = mutableMapOf<String, FullscreenInstance>()

    // ==================== Configuration Methods ====================

    /**
     * Set configuration for fullscreen ads (preloading configuration).
     */
    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        val instance = getInstance(alias)
        instance.config = config
        /**
         * Replacing the config drops every preloaded ad, so the cache never mixes ads loaded under
         * an earlier config.
         */
        instance.preloader.clearAll()
        Logger.e(TAG, "SET_CONFIG alias=$alias adUnits=${config.ids}")
        Logger.d(TAG, "Config set for fullscreen alias=$alias")
    }

    /**
     * Get configuration for a specific alias.
     */
    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        return instances[alias]?.config
    }

    /**
     * Check if ad is ready for a specific alias.
     */
    @JvmStatic
    fun isReady(alias: String): Boolean {
        // Returns false both for an unknown alias and for one with nothing cached.
        return instances[alias]?.preloader?.hasAvailableAd() == true
    }

    // ==================== Callback Methods ====================

    /**
     * Set callback for fullscreen ad events.
     */
    @JvmStatic
    fun setCallback(alias: String, callback: FullscreenNativeAdCallback) {
        val instance = getInstance(alias)
        instance.preloader.setCallback(callback)
        instance.displayer.setCallback(callback)
        Logger.d(TAG, "Callback set for fullscreen alias=$alias")
    }

    // ==================== Preloading Methods ====================

    /**
     * Preload a single ad.
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        val instance = getInstance(alias)
        // The entry is created before the config check, so a call made before setConfig still
        // registers the alias with an empty config.
        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadOne(activity, adUnitId, config)
        Logger.d(TAG, "Preload one ad for fullscreen alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Preload all configured ad units.
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        val instance = getInstance(alias)
        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadAll(activity, config)
        Logger.d(TAG, "Preload all ads for fullscreen alias=$alias")
    }

    // ==================== Ad Management Methods ====================

    /**
     * Remove a specific ad from cache.
     */
    @JvmStatic
    fun removeAd(alias: String, adUnitId: String) {
        // Does nothing for an unknown alias, though the log line is still written.
        instances[alias]?.preloader?.remove(adUnitId)
        Logger.d(TAG, "Removed ad from cache alias=$alias adUnit=$adUnitId")
    }

    // ==================== Display Methods ====================

    /**
     * Show a single preloaded ad.
     */
    @JvmStatic
    fun showSingle(
        activity: Activity,
        alias: String,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        // showSingle uses a plain lookup, not getInstance, so an alias with no setConfig or
        // setCallback yields false instead of a new entry.
        val instance = instances[alias]
        Logger.e(TAG, "SHOW_SINGLE alias=$alias hasInstance=${instance != null} config=${instance?.config?.ids}")

        if (instance == null) {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias")
            return false
        }

        // Use the first configured ad unit
        val adUnitId = config.ids.firstOrNull() ?: run {
            Logger.e(TAG, "No ad units configured for alias=$alias")
            return false
        }

        // Only the first configured ad unit is checked. Ads preloaded for any other id in
        // config.ids are never shown here.
        val nativeAd = instance.preloader.getPreloadedAd(adUnitId)
        val nativeAdInfo = instance.preloader.getPreloadedAdModel(adUnitId)

        // Both the ad and its info must be cached, because the displayer needs both.
        if (nativeAd == null || nativeAdInfo == null) {
            Logger.w(TAG, "No preloaded ad for adUnit=$adUnitId")
            return false
        }

        return instance.displayer.showSingle(
            activity, container, inflater, context,
            nativeAd, nativeAdInfo,
            layoutResId, duration, shimmer
        )
    }

    /**
     * Show multiple preloaded ads, one per container.
     */
    @JvmStatic
    fun showMultiple(
        alias: String,
        containers: List<ViewGroup>,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        val instance = instances[alias] ?: run {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        val preloadedNativeAds = instance.preloader.getAllPreloadedAds()
        val preloadedNativeAdInfos = instance.preloader.getAllPreloadedModels()

        // If either map is empty, the call stops before any pairing.
        if (preloadedNativeAds.isEmpty() || preloadedNativeAdInfos.isEmpty()) {
            Logger.w(TAG, "No preloaded ads for alias=$alias")
            return false
        }

        // Map each ad unit id to its ad and info, at most one per container
        val indexedAds = preloadedNativeAds.keys.mapNotNull { key ->
            val ad = preloadedNativeAds[key]
            // Unmatched keys are filtered out before take(containers.size), so with 3 containers
            // and 5 ads, where the second ad has no info, 3 pairs reach the displayer.
            val info = preloadedNativeAdInfos[key]
            if (ad != null && info != null) Pair(key, Pair(ad, info)) else null
        }.take(containers.size).toMap()

        if (indexedAds.isEmpty()) {
            Logger.w(TAG, "No valid ad pairs for alias=$alias")
            return false
        }

        return instance.displayer.showMultiple(
            containers, inflater, context,
            indexedAds, layoutResId, duration, shimmer
        )
    }

    /**
     * Show ads in sequence in a single container.
     */
    @JvmStatic
    fun showSequence(
        alias: String,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        durations: List<Long>? = null,
        shimmer: View? = null,
        onAdChanged: (index: Int, timeLeft: Long, total: Int, onAdRefetch: () -> Unit) -> Unit
    ): Boolean {
        val instance = instances[alias] ?: run {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        val preloadedNativeAds = instance.preloader.getAllPreloadedAds()
        val preloadedNativeAdInfos = instance.preloader.getAllPreloadedModels()

        if (preloadedNativeAds.isEmpty() || preloadedNativeAdInfos.isEmpty()) {
            Logger.w(TAG, "No preloaded ads for alias=$alias")
            return false
        }

        // Unlike showMultiple, there is no cap here, so every ad that has a matching info is
        // queued.
        val nativeAds = preloadedNativeAds.keys.mapNotNull { key ->
            val ad = preloadedNativeAds[key]
            val info = preloadedNativeAdInfos[key]
            if (ad != null && info != null) Pair(ad, info) else null
        }

        if (nativeAds.isEmpty()) {
            Logger.w(TAG, "No valid ad pairs for alias=$alias")
            return false
        }

        instance.displayer.showSequence(
            container, inflater, context,
            nativeAds, layoutResId, durations, shimmer, onAdChanged
        )
        // Returns true once at least one pair was handed over. Whatever displayer.showSequence
        // produces does not change this result.
        return true
    }

    // ==================== Data Access Methods ====================

    /**
     * Get preloaded ad for a specific adUnitId.
     */
    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        return instances[alias]?.preloader?.getPreloadedAd(adUnitId)
    }

    /**
     * Get preloaded ad model for a specific adUnitId.
     */
    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return instances[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }

    /**
     * Check if preloaded ad exists for a specific adUnitId.
     */
    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        return instances[alias]?.preloader?.hasPreloadedAd(adUnitId) == true
    }

    /**
     * Get all preloaded ad models.
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        return instances[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }

    /**
     * Get count of preloaded ads.
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        return instances[alias]?.preloader?.getPreloadedCount() ?: 0
    }

    // ==================== Control Methods ====================

    /**
     * Stop timers for a specific alias.
     */
    @JvmStatic
    fun stopTimers(alias: String) {
        instances[alias]?.displayer?.stopTimers()
    }

    /**
     * Stop a single ad display.
     */
    @JvmStatic
    fun stop(alias: String, container: ViewGroup) {
        instances[alias]?.displayer?.stop(container)
    }

    // ==================== Cleanup Methods ====================

    /**
     * Clear the instance and cached data for a specific alias.
     */
    @JvmStatic
    fun clear(alias: String) {
        // Timers are stopped first, then the cached ads are dropped and the entry removed. The
        // next call with this alias gets a fresh preloader and displayer, with no config and no
        // callback, so setConfig and setCallback must run again.
        instances[alias]?.let { instance ->
            instance.displayer.stopTimers()
            instance.preloader.clearAll()
            instances.remove(alias)
            Logger.d(TAG, "Cleared fullscreen alias=$alias")
        }
    }

    /**
     * Clear all instances.
     */
    @JvmStatic
    fun clearAll() {
        // The keys are copied first because clear removes entries while the loop runs. Iterating
        // the live key set would throw ConcurrentModificationException.
        instances.keys.toList().forEach { clear(it) }
        Logger.d(TAG, "Cleared all fullscreen instances")
    }

    // ==================== Helper Methods ====================

    /**
     * Get or create an instance for a given alias.
     */
    private fun getInstance(alias: String): FullscreenInstance {
        // The displayer is bound to the alias when it is built, and both components live as long
        // as the entry.
        return instances.getOrPut(alias) {
            FullscreenInstance(
                preloader = FullscreenNativeAdPreloader(),
                displayer = FullscreenAdDisplayer(alias)
            )
        }
    }
}
