/*
 * Callbacks from IntroAdsAdapter around the selected page's title animation: start just before it
 * runs, end once it finishes.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

/** Start and end of the title animation of the selected intro page. */
interface IntroTextAnimListener {
    fun onAnimStart()
    fun onAnimEnd()
}
