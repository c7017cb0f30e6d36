package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

/**
 * Một page Intro hợp lệ sau khi đã parse + filter.
 */
data class EffectiveIntroPage(
    val originIndex: Int,
    val adUnitId: String?,
    val layoutAd: String?,
    val layoutScene: String?,
    val timeOut: Long
) {
    /**
     * An ad needs both a unit id and an ad layout. A blank value counts as missing.
     */
    fun hasAd(): Boolean = !adUnitId.isNullOrBlank() && !layoutAd.isNullOrBlank()
}
