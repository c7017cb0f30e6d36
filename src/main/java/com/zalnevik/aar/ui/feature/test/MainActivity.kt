/*
 * Drives an ad test screen: every button calls a handler that talks to AdsActivityBridge, and
 * every ad kind is addressed by a fixed string alias. Load handlers build an AndroidNAConfig, turn
 * it into JSON, create the instance under the alias, attach a callback that only logs, and start a
 * preload. Show, expand, hide and close handlers later pass the same alias, so they act on what
 * the load handler created. The activity keeps no ad objects itself, because all ad state is held
 * by the bridge under these aliases. onDestroy hands the fullscreen, banner and overlay aliases
 * back to the bridge for clearing.
 */
package com.zalnevik.aar.ui.feature.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.databinding.ActivityMainBinding
import com.zalnevik.aar.utils.debug.Logger

/**
 * Main test Activity demonstrating the ad features.
 *
 * Quick Start:
 * 1. Click a "Load" button to preload ads
 * 2. Wait ~2-3 seconds for preload to complete
 * 3. Click the matching "Show" button to display ads
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setupButtons reads it; touching it earlier would throw
     * UninitializedPropertyAccessException, as with any unassigned lateinit.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * Each alias is the shared key that links one feature's create, callback, preload, show and
     * clear calls, so a load handler and its show handler must name the same constant.
     */
    companion object {
        /**
         * Passed as the tag to every Logger.d call in this class, so all of its output can be
         * filtered under one name.
         */
        private const val TAG = "MainTestActivity"

        private const val ALIAS_FULLSCREEN_SINGLE = "fullscreen_single"
        private const val ALIAS_FULLSCREEN_MULTIPLE = "fullscreen_multiple"
        private const val ALIAS_FULLSCREEN_SEQUENCE = "fullscreen_sequence"
        private const val ALIAS_BANNER = "banner_collapsed"
        private const val ALIAS_OVERLAY_POPUP = "overlay_popup"
        private const val ALIAS_OVERLAY_COLLAPSE = "overlay_collapse"
        private const val ALIAS_OVERLAY_RELOAD = "overlay_reload"
        private const val ALIAS_LANGUAGE_INTRO = "language_intro"
    }


    /**
     * The order matters: the layout is inflated and set first, then the bridge environment is set,
     * and only then are buttons wired, so no click can reach the bridge before setEnvironment has
     * run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //!!ads config
        AdsActivityBridge.setEnvironment("staging")

        // Called after binding is assigned, because every line of setupButtons reads a view from
        // it.
        setupButtons()
    }

    /**
     * Each click listener calls exactly one handler. No handler checks whether its matching load
     * has run, so pressing Show first simply passes an alias the bridge may not have created yet.
     */
    private fun setupButtons() {
        binding.btnLoadFullscreenSingle.setOnClickListener { loadFullscreenSingleAd() }
        binding.btnShowFullscreenSingle.setOnClickListener { showFullscreenSingleAd() }

        binding.btnLoadFullscreenMultiple.setOnClickListener { loadFullscreenMultipleAds() }
        binding.btnShowFullscreenMultiple.setOnClickListener { showFullscreenMultipleAds() }

        binding.btnLoadFullscreenSequence.setOnClickListener { loadFullscreenSequenceAds() }
        binding.btnShowFullscreenSequence.setOnClickListener { showFullscreenSequenceAds() }

        binding.btnLoadBanner.setOnClickListener { loadBannerCollapsedAd() }
        binding.btnShowBanner.setOnClickListener { showBannerCollapsedAd() }
        // Expand and hide take no layout or activity and address the banner only through
        // ALIAS_BANNER, so they act on whatever showBannerCollapsedAd put up.
        binding.btnExpandBanner.setOnClickListener { expandBanner() }
        binding.btnHideBanner.setOnClickListener { hideBanner() }

        binding.btnLoadOverlayPopup.setOnClickListener { loadOverlayPopupAd() }
        binding.btnShowOverlayPopup.setOnClickListener { showOverlayPopupAd() }
        binding.btnClosePopup.setOnClickListener { closePopup() }

        // All four overlay-reload buttons share ALIAS_OVERLAY_RELOAD; hide and stop are separate
        // bridge calls wired to separate buttons.
        binding.btnLoadOverlayReload.setOnClickListener { loadOverlayCollapseReloadAd() }
        binding.btnShowOverlayReload.setOnClickListener { showOverlayCollapseReloadAd() }
        binding.btnHideReload.setOnClickListener { hideOverlayReload() }
        binding.btnStopReload.setOnClickListener { stopOverlayReload() }

        // This button runs the language and intro flow.
        binding.btnLanguageIntro.setOnClickListener { startLanguageIntroFlow() }
    }
// 1. FULLSCREEN SINGLE

    private fun loadFullscreenSingleAd() {
        // Every load handler follows this pattern: config, create, set callback, preload.
        Logger.d(TAG, "Loading Fullscreen Single Ad...")

        // The config carries a single ad id, and toJson turns it into the string form that
        // createFullscreenInstance accepts.
        val config = AndroidNAConfig(
            ids = listOf("ca-app-pub-3940256099942544/2247696110")
        )

        // The callback is registered after the instance exists but before preloadAllFullscreenAds
        // starts, so it is already in place when the preload begins.
        AdsActivityBridge.createFullscreenInstance(this, ALIAS_FULLSCREEN_SINGLE, config.toJson())
        // An inline callback is used here rather than createFullscreenCallback, so its log lines
        // carry no bracketed name. onAdDismissed also reports the rewarded flag.
        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_SINGLE, object : FullscreenNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {
                Logger.d(TAG, "✅ Ad loaded: $naId")
            }

            override fun onAdShowSuccess(naId: String) {
                Logger.d(TAG, "✅ Showing ad: $naId")
            }

            override fun onAdDismissed(naId: String, rewarded: Boolean) {
                Logger.d(TAG, "🎬 Dismissed: $naId (rewarded: $rewarded)")
            }

            override fun onFailed(naId: String, errorCode: Int, message: String) {
                Logger.d(TAG, "❌ Failed: $naId ($errorCode: $message)")
            }
        })
        // The preload is started here and returns to the handler at once; the log line that
        // follows only tells the tester to wait before pressing Show.
        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_SINGLE, this)

        Logger.d(TAG, "Preloading ads... Wait 2-3 seconds before showing")
    }

    private fun showFullscreenSingleAd() {
        Logger.d(TAG, "Showing Fullscreen Single Ad...")
        // One countdown value of 5 is passed, together with the layout name and the "portrait"
        // orientation string.
        val countdown = 5
        AdsActivityBridge.showSingleAd(this, ALIAS_FULLSCREEN_SINGLE, "fs_single_universal_05", countdown, "portrait")
    }

// 2. FULLSCREEN MULTIPLE

    private fun loadFullscreenMultipleAds() {
        Logger.d(TAG, "Loading Fullscreen Multiple Ads...")

        // The same id appears twice, giving two list entries with equal values. The third entry is
        // marked by its own comment.
        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/1044960115x"       // fail id
            )
        )

        AdsActivityBridge.createFullscreenInstance(this, ALIAS_FULLSCREEN_MULTIPLE, config.toJson())
        // The factory's name argument tags every log line with [Multiple], so these events can be
        // told apart from the Sequence ones.
        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_MULTIPLE, createFullscreenCallback("Multiple"))
        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_MULTIPLE, this)

        Logger.d(TAG, "⏳ Preloading multiple ads...")
    }

    private fun showFullscreenMultipleAds() {
        Logger.d(TAG, "Showing Multiple Ads...")
        // showAllAdsAtSameTime: shows all loaded ads at the same time
        val countdown = 5
        // Unlike showSingleAd, this call passes no orientation, only the layout name and one
        // countdown.
        AdsActivityBridge.showAllAdsAtSameTime(this, ALIAS_FULLSCREEN_MULTIPLE, "fs_multi_01", countdown)
    }

// 3. FULLSCREEN SEQUENCE

    private fun loadFullscreenSequenceAds() {
        Logger.d(TAG, "Loading Fullscreen Sequence Ads...")

        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/1044960115"
            )
        )

        AdsActivityBridge.createFullscreenInstance(this, ALIAS_FULLSCREEN_SEQUENCE, config.toJson())
        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_SEQUENCE, createFullscreenCallback("Sequence"))
        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_SEQUENCE, this)

        Logger.d(TAG, "⏳ Preloading sequence ads...")
    }

    private fun showFullscreenSequenceAds() {
        Logger.d(TAG, "Showing Sequence Ads...")
        // An IntArray holding 3, 4 and 5 is passed where the single and multiple modes take a
        // single Int.
        val countdowns = intArrayOf(3, 4, 5)
        AdsActivityBridge.showAdsInSequence(this, ALIAS_FULLSCREEN_SEQUENCE, "fs_single_universal_04", countdowns)
    }
// 4. BANNER COLLAPSED

    private fun loadBannerCollapsedAd() {
        Logger.d(TAG, "Loading Banner Collapsed Ad...")

        val config = AndroidNAConfig(
            ids = listOf("ca-app-pub-3940256099942544/2247696110")
        )

        // Same create, callback, preload order as the fullscreen handlers, but setBannerCallback
        // also receives the activity. BannerNativeAdCallback has no onAdDismissed, so only the
        // load, show and failure paths are logged.
        AdsActivityBridge.createBannerInstance(this, ALIAS_BANNER, config.toJson())
        AdsActivityBridge.setBannerCallback(ALIAS_BANNER, this, object : BannerNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {
                Logger.d(TAG, "✅ Banner loaded: $naId")
            }

            override fun onAdShowSuccess(naId: String) {
                Logger.d(TAG, "✅ Showing banner: $naId")
            }

            override fun onFailed(naId: String, errorCode: Int, message: String) {
                Logger.d(TAG, "❌ Banner failed: $naId ($errorCode: $message)")
            }
        })
        AdsActivityBridge.preloadAllBannerAds(ALIAS_BANNER, this)

        Logger.d(TAG, "⏳ Preloading banner ads...")
    }

    private fun showBannerCollapsedAd() {
        Logger.d(TAG, "Showing Banner...")
        val countdown = 5
        // Shows the preloaded banner with layout "bn_single_01" and a countdown of 5; expandBanner
        // and hideBanner then reach the same banner through ALIAS_BANNER.
        AdsActivityBridge.showBannerCollapsed(this, ALIAS_BANNER, "bn_single_01", countdown)
    }

    private fun expandBanner() {
        Logger.d(TAG, "Expanding banner...")
        val countdown = 5
        // Passes its own countdown of 5, separate from the one given to showBannerCollapsed.
        AdsActivityBridge.expandBannerCollapsed(ALIAS_BANNER, countdown)
    }

    private fun hideBanner() {
        Logger.d(TAG, "Hiding banner...")
        AdsActivityBridge.hideBannerCollapsed(ALIAS_BANNER)
    }

// 5. OVERLAY POPUP

    private fun loadOverlayPopupAd() {
        Logger.d(TAG, "Loading Overlay Popup Ad...")

        val config = AndroidNAConfig(
            ids = listOf("ca-app-pub-3940256099942544/2247696110")
        )

        // Follows the banner pattern: the callback setter takes the activity, and the callback
        // covers load, show and failure only.
        AdsActivityBridge.createOverlayPopupInstance(this, ALIAS_OVERLAY_POPUP, config.toJson())
        AdsActivityBridge.setOverlayPopupCallback(ALIAS_OVERLAY_POPUP, this, object : OverlayPopupNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {
                Logger.d(TAG, "✅ Popup loaded: $naId")
            }

            override fun onAdShowSuccess(naId: String) {
                Logger.d(TAG, "✅ Showing popup: $naId")
            }

            override fun onFailed(naId: String, errorCode: Int, message: String) {
                Logger.d(TAG, "❌ Popup failed: $naId ($errorCode: $message)")
            }
        })
        AdsActivityBridge.preloadAllOverlayPopupAds(ALIAS_OVERLAY_POPUP, this)

        Logger.d(TAG, "⏳ Preloading popup ads...")
    }

    /**
     * Named arguments fix each value to its parameter, so their written order does not matter, and
     * swapping xDp with yDp or width with height stays visible at the call site.
     */
    private fun showOverlayPopupAd() {
        Logger.d(TAG, "Showing Popup...")
        // The close button appears after 10 seconds of countdown.
        val closeTimeSeconds = 10
        // The position values of 0.5 are fractions of the screen (its centre), and the dp sizes
        // are given alongside them.
        AdsActivityBridge.showManualOverlayAtCoordinate(
            alias = ALIAS_OVERLAY_POPUP,
            activity = this,
            layoutName = "mrec_single_manual_10",
            timeShow = closeTimeSeconds,
            timeReload = 1000,
            xDp = 0.5f,
            yDp = 0.5f,
            adWidthDp = 700f,
            adHeightDp = 70f
        )
    }

    private fun closePopup() {
        Logger.d(TAG, "Closing popup...")
        // Unlike hideBanner, closing the popup also passes the activity along with the alias.
        AdsActivityBridge.closeOverlay(ALIAS_OVERLAY_POPUP, this)
    }

// 6. OVERLAY COLLAPSE RELOAD

    private fun loadOverlayCollapseReloadAd() {
        Logger.d(TAG, "Loading Overlay Collapse Reload Ad...")

        val config = AndroidNAConfig(
            ids = listOf("ca-app-pub-3940256099942544/2247696110")
        )

        // Uses ALIAS_OVERLAY_RELOAD for create, callback and preload, which is the same key the
        // show, hide and stop handlers use.
        AdsActivityBridge.createOverlayCollapseReloadInstance(this, ALIAS_OVERLAY_RELOAD, config.toJson())
        AdsActivityBridge.setOverlayCollapseReloadCallback(ALIAS_OVERLAY_RELOAD, this, object : OverlayCollapseReloadNativeAdCallback {
            override fun onAdLoadSuccess(naId: String) {
                Logger.d(TAG, "✅ Reload overlay loaded: $naId")
            }

            override fun onAdShowSuccess(naId: String) {
                Logger.d(TAG, "✅ Showing reload overlay: $naId")
            }

            override fun onFailed(naId: String, errorCode: Int, message: String) {
                Logger.d(TAG, "❌ Reload overlay failed: $naId ($errorCode: $message)")
            }
        })
        AdsActivityBridge.preloadAllOverlayCollapseReloadAds(ALIAS_OVERLAY_RELOAD, this)

        Logger.d(TAG, "⏳ Preloading reload overlay ads...")
    }

    private fun showOverlayCollapseReloadAd() {
        Logger.d(TAG, "Showing Overlay Reload...")
        // These locals name the positional arguments of showOverlayCollapseReload45. They are
        // passed by position, so keep them in the order of the call below.
        val slideInSeconds = 1
        val totalRunTime = 5
        val isReverse = true
        val version = 3
        AdsActivityBridge.showOverlayCollapseReload45(
            ALIAS_OVERLAY_RELOAD, this, "mrec_single_02_45_bottom",
            slideInSeconds, totalRunTime, isReverse, version
        )
    }

    private fun hideOverlayReload() {
        Logger.d(TAG, "Hiding overlay reload...")
        // Hide and stop are distinct bridge calls on the same alias, each with its own button.
        AdsActivityBridge.hideOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }

    private fun stopOverlayReload() {
        Logger.d(TAG, "Stopping overlay reload...")
        AdsActivityBridge.stopOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }
// 7. LANGUAGE/INTRO FLOW

    private fun startLanguageIntroFlow() {
        Logger.d(TAG, "Starting Language/Intro Flow...")
        // A raw string with trimIndent removes the common leading indentation. The JSON is not
        // parsed or checked here; it goes as-is to showLanguageIntroAds, so a syntax error only
        // shows up inside the bridge. The language scene is disabled, while the intro scene is
        // enabled with three pages at posIndex 0, 1 and 2. The language "ids" and "layoutAd"
        // arrays have two entries each.
        val remoteConfigJson = """
            {
              "requireNetwork": true,
              "splashConfigs": {
                "layoutScene": "bgp_012_014_splash_01",
                
                "nativeSplashConfigs": {
                  "nativeSplashToggle": true,
                  "nativeSplashId": "ca-app-pub-3940256099942544/2247696110",
                  "layoutAd": "mrec_single_09_35_bottom",
                  "timeOut": 10,
                  "timeReload": 0,
                  "timeShow": 15
                },
                
                "enableLaunchAd": true,
                "adLaunchPriority": 1,
                "faPriorityTime": 10,
                "adLaunchTimeOut": 20,
                
                "faLaunch": {
                  "id": "ca-app-pub-3940256099942544/1033173712",
                  "preloadAd": true,
                  "adBufferSize": 1
                },
                
                "fsnaBackup": {
                  "ids": ["YOUR_AD_UNIT_ID_1"],
                  "layout": "fs_single_universal_04",
                  "adTimes": [5],
                  "pauseGameplay": true
                }
              },
              
              "languageConfigs": {
                "enableScene": false,
                "ids": [
                  "YOUR_AD_UNIT_ID_2",
                  "YOUR_AD_UNIT_ID_3"
                ],
                "layoutAd": [
                  "mrec_single_10_45_bottom",
                  "mrec_single_10_45_bottom"
                ],
                "layoutScene": "layout_language_scene",
                "timeOut": 5
              },
              
              "introConfigs": {
                "enableScene": true,
                "backupIntroConfigs": {
                  "id": ""
                },
                "pageConfigs": [
                  {
                    "enablePage": true,
                    "posIndex": 0,
                    "id": "YOUR_AD_UNIT_ID_4",
                    "layoutAd": "mrec_single_02_25_bottom",
                    "timeOut": 3,
                    "layoutScene": ""
                  },
                  {
                    "enablePage": true,
                    "posIndex": 1,
                    "id": "YOUR_AD_UNIT_ID_5",
                    "layoutAd": "mrec_single_02_25_bottom",
                    "timeOut": 3,
                    "layoutScene": ""
                  },
                  {
                    "enablePage": true,
                    "posIndex": 2,
                    "id": "YOUR_AD_UNIT_ID_6",
                    "layoutAd": "mrec_single_02_25_bottom",
                    "timeOut": 3,
                    "layoutScene": ""
                  }
                ]
              }
            }
        """.trimIndent()

        // Unlike the other features, there is no create, callback or preload step: the alias,
        // orientation and whole config JSON are handed over in a single call.
        AdsActivityBridge.showLanguageIntroAds(this, ALIAS_LANGUAGE_INTRO, "portrait", remoteConfigJson)
    }

// CALLBACK FACTORY

    private fun createFullscreenCallback(name: String) = object : FullscreenNativeAdCallback {
        // Each call to createFullscreenCallback builds a new anonymous callback that captures
        // name, so every log line shows which feature raised it. The multiple and sequence loads
        // each get their own instance.
        override fun onAdLoadSuccess(naId: String) {
            Logger.d(TAG, "✅ [$name] Ad loaded: $naId")
        }

        override fun onAdShowSuccess(naId: String) {
            Logger.d(TAG, "✅ [$name] Showing ad: $naId")
        }

        override fun onAdDismissed(naId: String, rewarded: Boolean) {
            Logger.d(TAG, "🎬 [$name] Dismissed: $naId (rewarded: $rewarded)")
        }

        override fun onFailed(naId: String, errorCode: Int, message: String) {
            Logger.d(TAG, "❌ [$name] Failed: $naId ($errorCode: $message)")
        }
    }

    /**
     * super.onDestroy runs first, then each alias is passed to the clear call that matches its ad
     * kind. The clears are unconditional, so they run even for features whose Load button was
     * never pressed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "🧹 Cleaning up all ad instances...")

        // Each of the three fullscreen aliases is cleared on its own, because each was created as
        // a separate instance.
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_SINGLE)
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_MULTIPLE)
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_SEQUENCE)

        // A single banner alias is used, so one clear call covers it.
        AdsActivityBridge.clearBanner(ALIAS_BANNER)

        AdsActivityBridge.clearOverlayPopup(ALIAS_OVERLAY_POPUP)
        AdsActivityBridge.clearOverlayCollapse(ALIAS_OVERLAY_COLLAPSE)
        // The reload overlay has its own clear call, separate from clearOverlayCollapse, and it
        // uses the same alias as the create call in loadOverlayCollapseReloadAd.
        AdsActivityBridge.clearOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }
}
