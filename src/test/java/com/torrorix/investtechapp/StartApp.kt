/*
 * Runs the app screen by screen under Robolectric and saves a PNG of each screen. It stops after
 * five screens or when a screen starts no other.
 */
package com.torrorix.investtechapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.BackendStandIn
import com.torrorix.investtechapp.api.ApiClientProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start the app"), not a test: runs the app the way Android would,
 * with Robolectric as the host. It starts the backend stand-in on 127.0.0.1, points the app at
 * it, launches the activity of the launcher intent, follows the screens that one opens, and writes
 * what each shows to target/start/<n>-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        val app = RuntimeEnvironment.getApplication()
        val dir = File("target/start").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 1
        // The limit of five ends the loop even when each screen keeps starting another one.
        while (intent != null && screen <= 5) {
            // The class named by the intent's component is loaded and must be an Activity
            // subclass.
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            // time for the backend's answers and the delayed work of the screen
            repeat(30) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            val view = activity.window.decorView
            // The decor view's size comes from the qualifiers: 360 by 640 dp at xhdpi, twice the
            // base density, is 720 by 1280 pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(dir, "$screen-${activity.javaClass.simpleName}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen $screen: ${activity.javaClass.simpleName} -> $file")
            // The intent of the activity this screen started leads to the next screen, and null
            // ends the loop.
            intent = shadowOf(activity).nextStartedActivity
            screen++
        }
    }
}
