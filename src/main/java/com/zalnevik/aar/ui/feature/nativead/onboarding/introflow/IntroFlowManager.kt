package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig

object IntroFlowManager {

    lateinit var validPages: List<EffectiveIntroPage>
        private set

    lateinit var loadPlans: List<IntroAdLoadPlan>
        private set

    /**
     * Init 1 lần duy nhất, dùng chung cho toàn app.
     */
    fun init(config: AppOpenConfig) {
        validPages = IntroFlowBuilder.buildValidPages(config)
        loadPlans = IntroFlowBuilder.buildLoadPlans(config, validPages)
    }

    fun hasIntro(): Boolean = validPages.isNotEmpty()

    /**
     * NativeAd cần preload ở SPLASH.
     */
    fun getSplashLoadPlans(): List<IntroAdLoadPlan> =
        loadPlans.filter {
            // Pages without an ad are skipped, so this can be empty even when intro pages exist.
            it.loadTarget == IntroAdLoadTarget.SPLASH && it.page.hasAd()
        }

    /**
     * NativeAd cần preload ở LANGUAGE (nếu có).
     */
    fun getLanguageLoadPlans(): List<IntroAdLoadPlan> =
        loadPlans.filter {
            it.loadTarget == IntroAdLoadTarget.LANGUAGE && it.page.hasAd()
        }

    /**
     * Cần preload NativeAd cho page sau.
     */
    fun getIntroLoadPlanAt(pageIndex: Int): IntroAdLoadPlan? =
        loadPlans.firstOrNull {
            it.loadTarget == IntroAdLoadTarget.INTRO_PAGE &&
                    it.loadAtIntroIndex == pageIndex &&
                    it.page.hasAd()
        }
}
