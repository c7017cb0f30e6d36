/*
 * Shows one native ad for an alias in a single container. initData lets outside touches pass
 * through the window and clears its background, then checks the alias and its manager config. It
 * resolves the layout for the requested orientation and calls showSingle; if that returns false,
 * closeAds empties the container, stops the alias and finishes. Unlike the multiple-ad screen, no
 * callback is set on the manager here.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.single

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.databinding.ActivitySingleNativeAdFullScreenBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Loại SingleNativeAdFullScreenActivity tải 1 native ad full screen
 *
 * Flow:
 *  - Mở Activity trong suốt (transparent)
 *  - Tải ads thông qua FullScreenNativeAdManager.showSingle
 *  - Activity override back → ignore khi quảng cáo đang hiển thị
 */
internal class SingleNativeAdFullScreenActivity :
    BaseActivity<ActivitySingleNativeAdFullScreenBinding>() {

    private val TAG = "SingleAdFullScreen"

    private var alias: String? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivitySingleNativeAdFullScreenBinding {
        return ActivitySingleNativeAdFullScreenBinding.inflate(inflater)
    }

    override fun onClickViews() {
        super.onClickViews()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val hasAd = mBinding.adContainer.visibility == View.VISIBLE
                if (hasAd) {
                    Logger.d(TAG, "Back pressed ignored while ad visible")
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun initData() {
        super.initData()

        // FLAG_NOT_TOUCH_MODAL sends touches outside this window's bounds to the windows behind it
        // instead of consuming them here.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        // With a transparent background, only the ad container's content covers what lies beneath.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Stays null when the extra is absent; closeAds and onDestroy then skip the manager.
        alias = intent.getStringExtra("alias")

        if (alias == null) {
            Logger.e(TAG, "Missing alias from intent → close")
            finish()
            return
        }

        // Without a config for the alias there is nothing to show, so the activity finishes before
        // touching the layout.
        if (FullscreenNativeAdManager.getConfig(alias!!) == null) {
            Logger.e(TAG, "No config for alias=$alias → close")
            finish()
            return
        }

        val layoutName = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val orientation = intent.getStringExtra("orientation") ?: "auto"
        val layoutResId = AdsActivityBridge.resolveLayout(this, layoutName, orientation)
        // A missing duration extra gives 0, passed on as a Long.
        val autoCloseDuration = intent.getIntExtra("duration", 0)

        // Case-insensitive; an unrecognised orientation string leaves requestedOrientation as it
        // was.
        when (orientation.lowercase()) {
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        // This activity is passed as both context and activity.
        if (!FullscreenNativeAdManager.showSingle(
                context = this,
                alias = alias!!,
                container = mBinding.adContainer,
                inflater = layoutInflater,
                activity = this,
                layoutResId = layoutResId,
                duration = autoCloseDuration.toLong()
            )
        ) {
            Logger.e(TAG, "Failed to show ad → close")
            closeAds()
        }
    }

    private fun closeAds() {
        mBinding.adContainer.removeAllViews()
        mBinding.adContainer.visibility = View.GONE
        // The container is handed to stop after it has been cleared and hidden.
        alias?.let { FullscreenNativeAdManager.stop(it, mBinding.adContainer) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops timers on every destroy, whether or not closeAds already ran.
        alias?.let { FullscreenNativeAdManager.stopTimers(it) }
    }
}
