/*
 * Starts the demo activity through Robolectric's full create, start and resume cycle. It then
 * walks the content view for every Button and requires exactly eighteen, each with a click
 * listener attached.
 */
package com.zalnevik.aar

import android.widget.Button
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 1: the demo screen. */
@RunWith(RobolectricTestRunner::class)
class DemoScreenTest {

    @Test
    fun demoScreenShowsEighteenWiredButtons() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val buttons = TestSupport.findAll(main.findViewById(android.R.id.content), Button::class.java)
        assertEquals(18, buttons.size)
        // The button's resource entry name is the assertion message, so a failing run names the
        // button that has no listener.
        buttons.forEach { assertTrue(main.resources.getResourceEntryName(it.id), it.hasOnClickListeners()) }
    }
}
