/*
 * Serves as the base for ViewBinding screens. It applies a saved language before the context
 * attaches, then in onCreate inflates the binding and runs the subclass hooks in a fixed order:
 * setupViews, initData, onResizeViews, onClickViews, observerData. It keeps the status bar
 * transparent and edge-to-edge and hides the system bars again on every resume and configuration
 * change. It also ties the SplashIntroAdController reload to the pause and resume lifecycle.
 */
package com.zalnevik.aar.ui.bases

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.utils.LanguageUtil

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * This is assigned in onCreate before any hook runs, so reading it earlier, for example from
     * requestWindow, throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VB
    abstract fun inflateBinding(inflater: LayoutInflater): VB

    /**
     * The language stored under "lang" in the "app_language" preferences wraps the context before
     * resources are resolved; with no stored value the system locale is kept.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("app_language", MODE_PRIVATE)
        val lang = prefs.getString("lang", null)

        if (lang == null) {
            super.attachBaseContext(newBase)
        } else {
            super.attachBaseContext(LanguageUtil.applyLanguage(newBase, lang))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseAnalyticsManager.init(this)

        supportActionBar?.hide()
        // This runs before setContentView, so the window flags are set before the first layout.
        requestWindow()
        mBinding = inflateBinding(layoutInflater)
        setContentView(mBinding.root)
        // The hooks run only after setContentView, so each of them can safely read views from
        // mBinding.
        setupViews()
        initData()
        onResizeViews()
        onClickViews()
        observerData()

    }


    open fun setupViews() {}
    open fun initData() {}
    open fun onResizeViews() {}
    open fun onClickViews() {}
    open fun observerData() {}
    open fun requestWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

        // Status bar
        windowInsetsController.isAppearanceLightStatusBars = true
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onPause() {
        super.onPause()
        // Reloading stops while the activity is in the background and restarts in onResume with
        // the current activity.
        SplashIntroAdController.pauseReload()
    }

    override fun onResume() {
        super.onResume()
        // The system can show the bars again while paused, so they are hidden on each resume.
        hideNavigationBar()
        SplashIntroAdController.resumeReload(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hideNavigationBar()
    }

    private fun hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)

            val insetsController = WindowInsetsControllerCompat(window, window.decorView)

            insetsController.hide(WindowInsetsCompat.Type.systemBars())

            // On API 30 and above, a swipe shows the bars only for a moment before they hide
            // again.
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        } else {
            // Below API 30
            hideSystemUIBelowR()
        }
    }

    @Suppress("DEPRECATION")
    private fun hideSystemUIBelowR() {
        val uiOptions = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
        )

        // The flags are OR'd into the current visibility, so flags that are already set are kept.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or uiOptions
    }
}
