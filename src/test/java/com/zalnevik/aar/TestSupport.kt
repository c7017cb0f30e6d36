/*
 * Keeps the shared Robolectric state in a known shape and gives the tests their ways to reach it.
 * reset() runs in each @Before: it puts the bridge environment back to RELEASE, empties the
 * in-memory debug log and marks the shadow network online. After that, tests drive the app and
 * call idle() wherever a load result, countdown or timer has been posted to the main looper. They
 * read results back through the log filter and through the activities and views the code started.
 */
package com.zalnevik.aar

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.utils.debug.DebugLogBuffer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/** Shared helpers of the Robolectric tests. */
object TestSupport {

    /**
     * Read on every access, because Robolectric gives each test its own application.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Robolectric's default network is neither INTERNET nor VALIDATED: set both, or clear them. */
    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // With online false the capabilities object stays empty and replaces whatever the active
        // network reported, so it has neither INTERNET nor VALIDATED.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * RELEASE is the baseline; a test that needs DEBUG or STAGING sets it after this runs and
     * after any activity that sets its own.
     */
    fun reset() {
        AdsActivityBridge.environment = Environment.RELEASE
        DebugLogBuffer.clear()
        setOnline(true)
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due. With 0 it only runs what is already due, such as posted load callbacks; idle(5) lets a
     * five-second timer fire.
     */
    fun idle(seconds: Long = 0) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    }

    /** Log lines written so far by one tag. */
    fun logs(tag: String): List<String> =
        DebugLogBuffer.getByLevels(setOf("D", "I", "W", "E")).filter { it.tag == tag }.map { it.message }

    /** Builds, creates and resumes the activity that [from] started last. */
    @Suppress("UNCHECKED_CAST")
    fun startNext(from: Activity): Activity {
        // error() fails the test when nothing was started; the intent must name an explicit
        // component, or the !! below throws.
        val intent = shadowOf(from).nextStartedActivity ?: error("no activity was started")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // The recorded Intent is passed to the new activity, so it sees the extras the caller put
        // there.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun <T : View> findAll(root: View, type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        fun walk(v: View) {
            // The root itself is tested too. Matches are collected depth-first in pre-order, so a
            // parent comes before its children in the list.
            if (type.isInstance(v)) found += type.cast(v)!!
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }
}
