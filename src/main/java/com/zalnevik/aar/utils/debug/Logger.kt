/*
 * Mirrors each call to logcat and to DebugLogBuffer, tagged with a one-letter level, so the panel
 * sees the same lines as logcat.
 */
package com.zalnevik.aar.utils.debug

import android.util.Log

/**
 * Writes each line to logcat and keeps it in DebugLogBuffer for the debug panel.
 */
object Logger {

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
        DebugLogBuffer.add("D", tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
        DebugLogBuffer.add("W", tag, withCause(message, throwable))
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
        DebugLogBuffer.add("E", tag, withCause(message, throwable))
    }

    private fun withCause(message: String, throwable: Throwable?) =
        if (throwable == null) message else "$message | $throwable"
}
