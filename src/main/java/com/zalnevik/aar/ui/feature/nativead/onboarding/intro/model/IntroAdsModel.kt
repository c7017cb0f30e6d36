package com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model

/** One intro page: its picture and its title. */
data class IntroAdsModel(
    val imageRes: Int,
    val titleRes: Int
)
