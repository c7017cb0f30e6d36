package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

/** The languageConfigs block; timeOut is in seconds. */
data class LanguageConfigs(
    @SerializedName("enableScene")
    val enableScene: Boolean = false,

    @SerializedName("ids")
    val ids: List<String>? = null,

    @SerializedName("layoutAd")
    val layoutAd: List<String>? = null,

    @SerializedName("layoutScene")
    val layoutScene: String? = null,

    @SerializedName("timeOut")
    val timeOut: Long = 0L
)
