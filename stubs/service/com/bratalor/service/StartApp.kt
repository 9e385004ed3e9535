/*
 * The start command (README): the service stand-in on 127.0.0.1, then the app in Robolectric, its
 * host here, started as the host starts it (App, then the manifest's launcher, then each screen it
 * goes on to). Prints the screen it rests on and its texts, and writes target/start.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.bratalor.service

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("service: " + StandInService.start())
        val screen = Host.startApp()
        println("screen: " + screen.javaClass.name)
        Host.texts(screen).forEach { println("  $it") }
        val decor = screen.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: " + png.absolutePath)
    }
}
