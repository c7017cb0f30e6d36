/*
 * Build stage read by the ad code; banner rendering checks for DEBUG.
 */
package com.zalnevik.aar.ads.nativead.model

/**
 * STAGING adds test devices and opens the debug panel; DEBUG also shows the demo image instead of
 * binding real ads.
 */
enum class Environment {
    RELEASE,
    STAGING,
    DEBUG
}
