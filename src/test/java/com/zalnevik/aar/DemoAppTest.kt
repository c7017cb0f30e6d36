/*
 * Robolectric test that creates, starts and shows MainActivity at a fixed phone-sized
 * configuration. It then draws the window's decor view into an ARGB bitmap and saves it as a PNG,
 * and passes when the file is not empty.
 */
package com.zalnevik.aar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the demo app: Robolectric hosts MainActivity, and its screen is written to a PNG
 * (target/demo-screen.png, or the path in -Ddemo.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DemoAppTest {

    @Test
    fun startDemoAndWriteScreenshot() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("demo.png") ?: "target/demo-screen.png")
        // absoluteFile resolves a relative path against the working directory, so parentFile isn't
        // null for a bare file name.
        out.absoluteFile.parentFile?.mkdirs()
        // use closes the stream even if compress throws, and PNG is lossless, so the quality value
        // of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
