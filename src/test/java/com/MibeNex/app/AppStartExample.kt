package com.MibeNex.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.SplashActivity
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): does the host's part and no more. The ERP stand-in runs on
 * 127.0.0.1; SplashActivity is launched as the launcher does, the privacy notice accepted, the
 * login filled in for a seeded account and the main screen opened. Each screen's text is printed
 * and, where Robolectric's native graphics run, saved as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample : AppTestCase() {

    @Test
    fun start() {
        println("ERP stand-in: ${erp.baseUrl()}")
        val splash = launch(SplashActivity::class.java)
        show("1-privacy", splash)
        splash.findViewById<View>(R.id.tv_privacy_ok).performClick()
        val login = open(splash, LoginActivity::class.java)
        fillLogin(login, "manager", "123456", "演示科技")
        show("2-login", login)
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil("the main screen") { peekScreen(login)?.component?.className == Main03Activity::class.java.name }
        val main = open(login, Main03Activity::class.java)
        settle(1000)
        show("3-main", main)
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        layOut(root, 720, 1280)
        println("== ${activity.javaClass.simpleName}: " + texts(root).joinToString(" | "))
        try {
            val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("user.dir"), "target/screens/$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved ${file.path}")
        } catch (e: Throwable) {
            println("   no picture: $e")
        }
    }
}
