package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

/**
 * The splashConfigs block. Every field has a default, so Gson builds through the no-arg
 * constructor and keeps the default of any field the JSON leaves out.
 */
data class SplashConfigs(
    @SerializedName("layoutScene")
    val layoutScene: String? = null,

    @SerializedName("nativeSplashConfigs")
    val nativeSplashConfigs: NativeSplashConfigs? = null,

    @SerializedName("enableLaunchAd")
    val enableLaunchAd: Boolean = false,

    @SerializedName("fsnaBackup")
    val fsnaBackup: FsnaBackupConfigs? = null
)

/** The native ad shown at the bottom of the splash. Times are in seconds. */
data class NativeSplashConfigs(
    @SerializedName("nativeSplashToggle")
    val nativeSplashToggle: Boolean = false,

    @SerializedName("nativeSplashId")
    val nativeSplashId: String? = null,

    @SerializedName("layoutAd")
    val layout: String = "",

    @SerializedName("timeOut")
    val timeOut: Long = 0L,

    @SerializedName("timeReload")
    val timeReload: Long = 0L,

    @SerializedName("timeShow")
    val timeShow: Long = 0L
)

/** The launch ad shown once the intro is done; adTimes are in seconds. */
data class FsnaBackupConfigs(
    @SerializedName("ids")
    val ids: List<String> = emptyList(),

    @SerializedName("layout")
    val layout: String = "",

    @SerializedName("adTimes")
    val adTimes: List<Int> = emptyList(),

    @SerializedName("pauseGameplay")
    val pauseGameplay: Boolean = false
)
