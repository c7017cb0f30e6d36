package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

/** The introConfigs block. */
data class IntroConfigs(
    @SerializedName("enableScene")
    val enableScene: Boolean = false,

    @SerializedName("backupIntroConfigs")
    val backupIntroConfigs: BackupIntroConfigs? = null,

    @SerializedName("pageConfigs")
    val pageConfigs: List<IntroPageConfigs> = emptyList()
)

/** The ad shown on an intro page when moving back, or when the page's own ad is missing. */
data class BackupIntroConfigs(
    @SerializedName("id")
    val id: String? = null
)

/** One intro page, keyed by posIndex; timeOut is in seconds. */
data class IntroPageConfigs(
    @SerializedName("enablePage")
    val enablePage: Boolean = false,

    @SerializedName("posIndex")
    val posIndex: Int = 0,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("layoutAd")
    val layoutAd: String = "",

    @SerializedName("timeOut")
    val timeOut: Long = 0L,

    @SerializedName("layoutScene")
    val layoutScene: String? = null
)
