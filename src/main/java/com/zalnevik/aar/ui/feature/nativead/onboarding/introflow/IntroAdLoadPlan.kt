/*
 * Pairs an intro page with the screen that preloads its ad. The enum names the three screens, and
 * the index stays -1 when no intro page applies.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

/**
 * Where an intro page's ad is preloaded. loadAtIntroIndex is the intro page shown while it loads,
 * used only with INTRO_PAGE.
 */
data class IntroAdLoadPlan(
    val page: EffectiveIntroPage,
    val loadTarget: IntroAdLoadTarget,
    val loadAtIntroIndex: Int = -1
)

enum class IntroAdLoadTarget {
    SPLASH,
    LANGUAGE,
    INTRO_PAGE
}
