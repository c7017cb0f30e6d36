/*
 * Logs three PanelTest lines at D, W and E, opens the panel through AdsActivityBridge, then reads
 * the RecyclerView's rows after each level button, a text filter and clear. Each row starts with a
 * prefix up to the first space, which substringAfter drops. Rows with other tags are filtered out,
 * so other logging can't change the result.
 */
package com.zalnevik.aar.utils.debug

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import com.zalnevik.aar.TestSupport
import com.zalnevik.aar.TestSupport.idle
import com.zalnevik.aar.TestSupport.startNext
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 15: the debug panel lists the Logger lines, filters them by level and text, and clears them. */
@RunWith(RobolectricTestRunner::class)
class DebugPanelTest {

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun panelListsFiltersAndClearsLoggerLines() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AdsActivityBridge.setEnvironment("staging")
        Logger.d("PanelTest", "alpha one")
        Logger.w("PanelTest", "beta two")
        Logger.e("PanelTest", "alpha three")

        AdsActivityBridge.openDebugPanel(main)
        val panel = startNext(main)
        val list = panel.findViewById<RecyclerView>(R.id.recyclerLogs)
        // Lays the list out by hand at 1080 x 4000 px after idle(), so every row of this test
        // exists as a child view to read.
        fun shown(): List<String> {
            idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
                .filter { "/PanelTest: " in it }
        }
        fun click(id: Int) = panel.findViewById<View>(id).performClick()

        assertEquals(listOf("D/PanelTest: alpha one", "W/PanelTest: beta two", "E/PanelTest: alpha three"),
            shown().map { it.substringAfter(' ') })

        // A level button keeps that level only, not that level and above: D later shows just the
        // debug line.
        click(R.id.btnW)
        assertEquals(listOf("W/PanelTest: beta two"), shown().map { it.substringAfter(' ') })
        click(R.id.btnE)
        assertEquals(listOf("E/PanelTest: alpha three"), shown().map { it.substringAfter(' ') })
        click(R.id.btnD)
        assertEquals(listOf("D/PanelTest: alpha one"), shown().map { it.substringAfter(' ') })

        // All is chosen first, so the text filter runs over every level.
        click(R.id.btnAll)
        panel.findViewById<EditText>(R.id.edtFilter).setText("ALPHA")
        // This is read before shown() and its idle(), so the filter must apply as soon as setText
        // runs; ALPHA matching alpha shows the match ignores case.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("D/PanelTest: alpha one", "E/PanelTest: alpha three"), shown().map { it.substringAfter(' ') })

        // Clear empties the list and also resets the filter text.
        click(R.id.btnClear)
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(panel.findViewById<EditText>(R.id.edtFilter).text.isEmpty())
    }
}
