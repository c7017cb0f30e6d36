/*
 * Shows one native ad full screen over a transparent window that lets touches outside it pass
 * through, for the alias given in the intent. initData reads the alias, layout name, orientation
 * and duration extras and sets the orientation. In the DEBUG environment it inflates a demo layout
 * itself; otherwise FullscreenNativeAdManager fills the container. Both paths end in
 * setupSingleAdCloseAdLogic, which hides the close button behind a countdown that ticks once a
 * second on the main looper. closeAds and onDestroy both cancel the pending tick, and onDestroy
 * also hands the alias and container to the manager's stop.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.databinding.ActivitySingleTransparentNativeAdFullScreenBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Transparent full-screen overlay activity that shows ONE native ad for the alias passed in the intent.
 *
 * - Countdown before the close button appears when a duration is given.
 * - Back press is ignored while the ad is visible.
 */
class SingleTransparentNativeAdFullScreenActivity :
    BaseActivity<ActivitySingleTransparentNativeAdFullScreenBinding>() {

    private var alias: String? = null
    /**
     * Created only when a countdown runs, so it stays null when the duration is zero or less.
     */
    internal var handler: Handler? = null
    /**
     * The countdown tick, kept so that closeAds and onDestroy can remove it once it is pending.
     */
    private var runnable: Runnable? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivitySingleTransparentNativeAdFullScreenBinding {
        return ActivitySingleTransparentNativeAdFullScreenBinding.inflate(inflater)
    }

    override fun onClickViews() {
        super.onClickViews()
        // Disable back press while native ad is visible
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // closeAds hides the container before finishing. Once it is hidden, the callback
                // disables itself and re-dispatches, so the default back handling runs instead of
                // this callback again.
                if (mBinding.adContainer.visibility == View.VISIBLE) {
                    Logger.d("SingleAdFullScreen", "Back pressed ignored while ad visible")
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,   // ⬅ allow outside touches
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The alias extra is required, because the !! throws when it is missing.
        alias = intent.getStringExtra("alias")!!
        val config = FullscreenNativeAdManager.getConfig(alias!!)
        // An unknown alias finishes the screen before any layout or orientation is set.
        if (config == null) {
            Logger.e("SingleAdFullScreen", "No config for alias=$alias → close")
            finish(); return
        }

        val layoutName = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val orientationTag = intent.getStringExtra("orientation") ?: "auto"
        val adLayoutRes =
            AdsActivityBridge.resolveLayout(this, layoutName, orientationTag)

        // Duration in ms (0 = no countdown, only X)
        val durationMs = intent.getIntExtra("duration", 0)
        // The tag is matched case-insensitively here. Any other value leaves the requested
        // orientation unchanged, though resolveLayout still received the raw tag.
        when (orientationTag.lowercase()) {
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> {
                showDebugSingleAd(adLayoutRes, durationMs)
            }

            else -> {
                showRealSingleAd(adLayoutRes, durationMs)
            }
        }
    }

    /**
     * Shows the demo image only if the inflated layout contains img_view_demo.
     */
    private fun showDebugSingleAd(layoutRes: Int, durationMs: Int) {
        val view = setupAdContainer(layoutRes)
        val img = view.findViewById<ImageView?>(R.id.img_view_demo)
        img?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.bg_btn_bg002_02)
        }
        setupSingleAdCloseAdLogic(view, durationMs)

    }

    private fun showRealSingleAd(layoutRes: Int, durationMs: Int) {

        // The duration goes to the manager in whole seconds, so 5500 ms becomes 5. A false result
        // closes the screen at once.
        val shown = FullscreenNativeAdManager.showSingle(
            this,
            alias!!,
            mBinding.adContainer,
            layoutInflater,
            this,
            layoutRes,
            (durationMs / 1000).toLong(),
            null
        )
        if (shown) {
            // The countdown looks up its views in the container's first child, the view the
            // manager added.
            setupSingleAdCloseAdLogic(mBinding.adContainer.getChildAt(0), durationMs)
        } else {
            closeAds()
        }

    }

    private fun setupSingleAdCloseAdLogic(adView: View?, durationMs: Int) {
        val btnClose = adView?.findViewById<View?>(R.id.ad_close_button)
        val txtCount = adView?.findViewById<TextView?>(R.id.txt_time_count)
        btnClose?.visibility = View.GONE
        if (durationMs > 0) {
            txtCount?.visibility = View.VISIBLE
            // Calculate total seconds
            var remainingSeconds: Int = (durationMs / 1000).coerceAtLeast(1)
            txtCount?.text = remainingSeconds.toString()
            handler = Handler(Looper.getMainLooper())
            runnable = object : Runnable {
                override fun run() {
                    // Starting from 3, the ticks after 1, 2 and 3 seconds show 2, 1 and 0. At 0
                    // the counter hides and the close button appears.
                    remainingSeconds--
                    txtCount?.text = remainingSeconds.toString()
                    if (remainingSeconds <= 0) {
                        txtCount?.visibility = View.GONE
                        btnClose?.visibility = View.VISIBLE
                    } else {
                        // The tick reposts itself only while seconds remain, so the chain ends by
                        // itself at zero.
                        handler?.postDelayed(this, 1000)
                    }
                }
            }
            handler?.postDelayed(runnable!!, 1000)
        } else {
            btnClose?.visibility = View.VISIBLE
        }
        // The listener is set in both branches, but the button cannot be tapped while it is GONE.
        btnClose?.setOnClickListener { closeAds() }
    }


    private fun setupAdContainer(layoutRes: Int): View {
        // Inflating without attaching, then clearing the container, leaves this view as its only
        // child.
        val inflatedView = layoutInflater.inflate(layoutRes, mBinding.adContainer, false)
        mBinding.adContainer.removeAllViews()
        mBinding.adContainer.addView(inflatedView)
        return inflatedView
    }


    private fun closeAds() {
        handler?.removeCallbacks(runnable!!)
        mBinding.adContainer.removeAllViews()
        mBinding.adContainer.visibility = View.GONE
        finish()
    }

    /**
     * Closed or destroyed, the screen lets go of its countdown and of the manager's timers and
     * container.
     */
    override fun onDestroy() {
        // Removing the pending tick keeps it from touching views after the screen is destroyed.
        runnable?.let { handler?.removeCallbacks(it) }
        // alias is non-null only once initData has read it.
        alias?.let { FullscreenNativeAdManager.stop(it, mBinding.adContainer) }
        super.onDestroy()
    }
}
