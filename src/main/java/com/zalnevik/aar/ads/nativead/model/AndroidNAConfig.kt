/*
 * Holds one alias's ad unit ids and autoReload flag.
 */
package com.zalnevik.aar.ads.nativead.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Native ad config of one alias, as Unity sends it in JSON: the ad unit ids, in display order, and
 * whether the displayers fetch the next ad ahead of its reload.
 */
data class AndroidNAConfig(
    @SerializedName("ids")
    val ids: List<String> = emptyList(),

    @SerializedName("autoReload")
    val autoReload: Boolean = true
) {
    /**
     * Writes both fields under their serialized names, for example
     * {"ids":["u1"],"autoReload":true}.
     */
    fun toJson(): String = Gson().toJson(this)
}
