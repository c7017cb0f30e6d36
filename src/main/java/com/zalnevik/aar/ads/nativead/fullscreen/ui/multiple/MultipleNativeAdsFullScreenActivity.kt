/*
 * Hosts a full-screen screen that shows native ads for one alias in two containers at once.
 * initData reads the alias, layout name, orientation and duration from the intent. It finishes
 * early when the alias or its FullscreenNativeAdManager config is missing, resolves the layout
 * through AdsActivityBridge, registers a callback and then asks the manager to fill both
 * containers. A failed show and the ad-closed callback both go through closeAds, which empties and
 * hides the containers, stops the alias and finishes. While either container is visible the back
 * button does nothing, and onDestroy stops the alias's timers.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.multiple

import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.databinding.ActivityMultipleNativeAdsFullScreenBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

internal class MultipleNativeAdsFullScreenActivity :
    BaseActivity<ActivityMultipleNativeAdsFullScreenBinding>() {

    private val TAG = "MultiAdsFullScreen"

    /**
     * Set once in initData; if the intent lacks it, closeAds and onDestroy skip their manager
     * calls.
     */
    private var alias: String? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityMultipleNativeAdsFullScreenBinding {
        return ActivityMultipleNativeAdsFullScreenBinding.inflate(inflater)
    }

    override fun onClickViews() {
        super.onClickViews()

        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val hasAd =
                    (mBinding.adContainer.visibility == View.VISIBLE) || (mBinding.adContainer2.visibility == View.VISIBLE)
                if (hasAd) {
                    Logger.d(TAG, "Back pressed ignored while ads visible")
                } else {
                    // Disabling first is required, since otherwise onBackPressed would dispatch
                    // straight back into this callback and loop; with it off, the dispatcher falls
                    // through to the next handler or the default finish.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias")
        if (alias == null) {
            Logger.e(TAG, "Missing alias from intent → close")
            finish()
            return
        }

        // The alias must already have a config in the manager; an unknown alias closes the screen
        // before any layout or orientation work.
        if (FullscreenNativeAdManager.getConfig(alias!!) == null) {
            Logger.e(TAG, "No config for alias=$alias → close")
            finish()
            return
        }

        // Resolve layout ID an toàn
        val layoutName = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val orientation = intent.getStringExtra("orientation") ?: "auto"
        // Both the layout name and the orientation string go to resolveLayout, so the same name
        // can map to different resources per orientation.
        val layoutResId = AdsActivityBridge.resolveLayout(this, layoutName, orientation)

        // Truyền vào FullscreenNativeAdManager
        val autoCloseDuration = intent.getIntExtra("duration", 0)

        // Matching is case-insensitive, so "Landscape" works too; any other value leaves
        // requestedOrientation unchanged.
        when (orientation.lowercase()) {
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        // The callback is registered before showMultiple runs, so the closed handler is in place
        // before the ads appear.
        setupCallback()

        val views = listOf(mBinding.adContainer, mBinding.adContainer2)
        if (!FullscreenNativeAdManager.showMultiple(
                alias = alias!!,
                containers = views,
                inflater = layoutInflater,
                context = this,
                layoutResId = layoutResId,
                duration = autoCloseDuration.toLong()
            )
        ) {
            Logger.e(TAG, "Failed to show ads → close")
            closeAds()
        } else {
            Logger.d(TAG, "Show multiple ads success for alias=$alias")
        }
    }

    private fun setupCallback() {
        FullscreenNativeAdManager.setCallback(alias!!, object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "Ad loaded: ${ad.headline}")
            }

            override fun onFSNADisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "Ad displayed: ${ad.adUnitId}")
            }

            override fun onFSNAOpened(ad: NativeAdInfo) {
                Logger.d(TAG, "Ad opened")
            }

            override fun onFSNAClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "Ad closed")
                // Closing any ad tears down the whole screen, including the other container.
                closeAds()
            }

            override fun onFSNAClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "Ad clicked")
            }

            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "Ad failed to load: $adUnit - $error")
            }

            override fun onFSNAPaidImpression(ad: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                Logger.d(TAG, "Paid impression: $nativeAdPaidInfo")
            }

            override fun onFSNADisplayable() {
                Logger.d(TAG, "Ad displayable")
            }
        })
    }


    private fun closeAds() {
        // Hiding the containers also makes the back handler let the back press through again.
        listOf(mBinding.adContainer, mBinding.adContainer2).forEach {
            it.removeAllViews()
            it.visibility = View.GONE
        }
        alias?.let { FullscreenNativeAdManager.stop(it, mBinding.adContainer) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after closeAds, so timers for the alias are stopped
        // even when the activity ends some other way.
        alias?.let { FullscreenNativeAdManager.stopTimers(it) }
    }

}
