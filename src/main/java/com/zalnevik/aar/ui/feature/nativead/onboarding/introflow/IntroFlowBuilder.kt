/*
 * Turns an AppOpenConfig into the ordered list of intro pages and a load plan for each page's ad.
 * The output of buildValidPages is the input to buildLoadPlans.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig

object IntroFlowBuilder {

    fun buildValidPages(
        config: AppOpenConfig
    ): List<EffectiveIntroPage> {

        // A missing intro config or a disabled scene both yield no pages, and so no load plans.
        val introConfigs = config.introConfigs ?: return emptyList()

        if (!introConfigs.enableScene) return emptyList()

        // Only enabled pages are kept, sorted by posIndex. originIndex keeps posIndex, so it can
        // have gaps: enabled posIndex 0, 2, 5 become list positions 0, 1, 2.
        return introConfigs.pageConfigs
            .filter { it.enablePage }
            .sortedBy { it.posIndex }
            .map {
                EffectiveIntroPage(
                    originIndex = it.posIndex,
                    adUnitId = it.id,
                    layoutAd = it.layoutAd.takeIf { s -> s.isNotBlank() },
                    layoutScene = it.layoutScene,
                    timeOut = it.timeOut
                )
            }
    }

    /**
     * Tạo load plan cho từng intro page.
     * Page đầu tiên load ở Language hoặc Splash, các page sau load khi chuyển trang.
     */
    fun buildLoadPlans(
        config: AppOpenConfig,
        validPages: List<EffectiveIntroPage>
    ): List<IntroAdLoadPlan> {

        if (validPages.isEmpty()) return emptyList()

        // A null languageConfigs counts as disabled and sends the first page to SPLASH.
        val preferLanguage = config.languageConfigs?.enableScene == true

        return validPages.mapIndexed { index, page ->
            if (index == 0) {
                IntroAdLoadPlan(
                    page = page,
                    loadTarget = if (preferLanguage) {
                        IntroAdLoadTarget.LANGUAGE
                    } else {
                        IntroAdLoadTarget.SPLASH
                    }
                )
            } else {
                // The page at list position i loads while intro page i-1 is shown; with three
                // pages, page 1 loads at index 0 and page 2 at index 1.
                IntroAdLoadPlan(
                    page = page,
                    loadTarget = IntroAdLoadTarget.INTRO_PAGE,
                    loadAtIntroIndex = index - 1
                )
            }
        }
    }
}
