/*
 * Runs a full-screen sequence for the alias named in the intent.
 * FullscreenNativeAdManager.showSequence renders each ad into adContainer and calls back with its
 * index, seconds and total. The activity answers by updating the counter and running a per-second
 * progress bar. When the bar fills, it calls the manager's onAdRefetch and, after the last ad,
 * finishes. A missing alias or nothing to show finishes the activity at once.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.sequence

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.databinding.ActivitySequenceNativeAdsBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Shows the preloaded ads of an alias one after another through showSequence, each for its
 * duration, with a counter and a progress bar, and closes after the last one.
 */
internal class SequenceNativeAdsActivity : BaseActivity<ActivitySequenceNativeAdsBinding>() {

    private val TAG = "SequenceNativeAds"

    /**
     * Kept as a field so onDestroy can stop the manager's timers for this alias.
     */
    private var alias: String? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun inflateBinding(inflater: LayoutInflater): ActivitySequenceNativeAdsBinding {
        return ActivitySequenceNativeAdsBinding.inflate(inflater)
    }

    override fun onClickViews() {
        super.onClickViews()
        // The sequence ends only by itself, so back is ignored while it runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.d(TAG, "Back pressed ignored while the sequence runs")
            }
        })
    }

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias")
        val alias = alias ?: run {
            Logger.e(TAG, "Missing alias from intent → close")
            finish()
            return
        }

        val layoutName = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val layoutResId = AdsActivityBridge.resolveLayout(this, layoutName, "auto")
        // Null when the intent carries no durations, and passed on as null.
        val durations = intent.getIntArrayExtra("durations")?.map { it.toLong() }

        // The counter is 1-based: index 1 of total 3 shows 2/3.
        val shown = FullscreenNativeAdManager.showSequence(
            alias = alias,
            container = mBinding.adContainer,
            inflater = layoutInflater,
            context = this,
            layoutResId = layoutResId,
            durations = durations
        ) { index, timeLeft, total, onAdRefetch ->
            mBinding.adCounterText.text = "${index + 1}/$total"
            runProgress(timeLeft) {
                onAdRefetch()
                if (index == total - 1) {
                    Logger.d(TAG, "Last ad done → close")
                    finish()
                }
            }
        }

        if (!shown) {
            Logger.e(TAG, "Nothing to show for alias=$alias → close")
            finish()
        }
    }

    /**
     * Fills the progress bar one step per second over the ad's duration, then runs onDone.
     */
    private fun runProgress(seconds: Long, onDone: () -> Unit) {
        // Durations of zero or below still take one one-second tick, so 0 gives max 1 and onDone
        // after about a second. A duration of 5 ticks at 1 to 5 seconds and runs onDone on the
        // fifth tick.
        val total = seconds.coerceAtLeast(1).toInt()
        mBinding.adProgressBar.max = total
        mBinding.adProgressBar.progress = 0
        val tick = object : Runnable {
            override fun run() {
                mBinding.adProgressBar.progress++
                if (mBinding.adProgressBar.progress >= total) onDone() else handler.postDelayed(this, 1000)
            }
        }
        handler.postDelayed(tick, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending ticks so onDone and finish never run after destroy, then stops the
        // manager's timers for the alias.
        handler.removeCallbacksAndMessages(null)
        alias?.let { FullscreenNativeAdManager.stopTimers(it) }
    }
}
