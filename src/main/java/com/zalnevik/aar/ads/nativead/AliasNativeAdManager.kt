/*
 * Keeps one entry per alias string, holding a config, a FullscreenNativeAdPreloader and a
 * displayer of type D. Each subclass builds the displayer through createDisplayer and tears it
 * down through release. Entries are made lazily by getOrCreate from the calls that receive an
 * activity. Calls that only name an alias read the map and do nothing when the alias has no entry.
 * A typical order is setCallback or setConfig, then preloadAll, then a show call on the subclass,
 * and finally clear.
 */
package com.zalnevik.aar.ads.nativead

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdPreloader
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Per-alias config, preloader and displayer, kept the way FullscreenNativeAdManager keeps them, for
 * the banner and overlay managers. An entry is created by the first call that brings an activity
 * (setConfig, setCallback, preload), whose Application the displayer is built with, and removed
 * only by clear.
 */
abstract class AliasNativeAdManager<D>(private val tag: String) {

    /**
     * The config is mutable because setConfig replaces it on an existing entry; the preloader and
     * displayer live as long as the entry does.
     */
    class Instance<D>(
        var config: AndroidNAConfig?,
        val preloader: FullscreenNativeAdPreloader,
        val displayer: D
    )

    private val instances = mutableMapOf<String, Instance<D>>()

    protected abstract fun createDisplayer(app: Application, alias: String): D

    /** Ends the displayer's work for good; called when its alias is cleared. */
    protected abstract fun release(displayer: D)

    /** The displayer of a set-up alias; show, hide and close calls never create an entry. */
    protected fun displayer(alias: String): D? =
        instances[alias]?.displayer ?: run {
            Logger.e(tag, "Instance not found for alias=$alias")
            null
        }

    protected fun getOrCreate(alias: String, activity: Activity): Instance<D> =
        instances.getOrPut(alias) {
            // The config starts null, so preloadOne and preloadAll on a fresh entry log an error
            // and load nothing until setConfig runs.
            Instance(null, FullscreenNativeAdPreloader(), createDisplayer(activity.application, alias))
        }

    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        val instance = getOrCreate(alias, activity)
        instance.config = config
        // A new config drops the ads loaded under the old one.
        instance.preloader.clearAll()
        Logger.d(tag, "Config set for alias=$alias adUnits=${config.ids}")
    }

    fun getConfig(alias: String): AndroidNAConfig? = instances[alias]?.config

    /**
     * True as soon as any unit of the alias has a cached ad; false for an alias with no entry.
     */
    fun isReady(alias: String): Boolean = instances[alias]?.preloader?.hasAvailableAd() == true

    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        val instance = getOrCreate(alias, activity)
        val config = instance.config ?: run {
            Logger.e(tag, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadOne(activity, adUnitId, config)
    }

    fun preloadAll(alias: String, activity: Activity) {
        val instance = getOrCreate(alias, activity)
        val config = instance.config ?: run {
            Logger.e(tag, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadAll(activity, config)
    }

    /**
     * Reads without taking: the ad stays cached until removeAd, which the banner displayer calls
     * right after picking it.
     */
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? =
        instances[alias]?.preloader?.getPreloadedAd(adUnitId)

    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? =
        instances[alias]?.preloader?.getPreloadedAdModel(adUnitId)

    fun removeAd(alias: String, adUnitId: String) {
        instances[alias]?.preloader?.remove(adUnitId)
    }

    fun clear(alias: String) {
        // The entry leaves the map before the displayer is released, so later show, hide or close
        // calls for the alias only log the missing instance.
        instances.remove(alias)?.let {
            release(it.displayer)
            it.preloader.clearAll()
            Logger.d(tag, "Cleared alias=$alias")
        }
    }
}
