package com.MibeNex.app

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.MibeNex.app.ui.activity.GestLoginActivity
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.SplashActivity
import com.MibeNex.app.ui.activity.WebPagerActivity
import com.google.android.material.tabs.TabLayout
import com.lock.gest.PatternLockerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start: privacy notice, server and account set, log in, pattern lock, main screen, licence verdict, log out. */
class StartTest : AppTestCase() {

    @Test
    fun `SYS-01 first launch shows the privacy notice and accepting it opens the login`() {
        val splash = launch(SplashActivity::class.java)
        assertTrue(splash.findViewById<TextView>(R.id.tv_privacy_info).text.contains("《隐私政策》"))
        splash.findViewById<View>(R.id.tv_privacy_ok).performClick()
        started(splash, LoginActivity::class.java)
        // Accepted once: the next launch goes straight on to the login.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        started(again, LoginActivity::class.java)
    }

    @Test
    fun `SYS-01 the privacy link opens the web page`() {
        val splash = launch(SplashActivity::class.java)
        val info = splash.findViewById<TextView>(R.id.tv_privacy_info)
        val text = info.text as android.text.Spanned
        val start = text.toString().indexOf("《隐私政策》")
        text.getSpans(start, start + 1, android.text.style.ClickableSpan::class.java)[0].onClick(info)
        started(splash, WebPagerActivity::class.java)
    }

    @Test
    fun `SYS-02 the server lists its account sets`() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.et_www).text = erp.baseUrl()
        login.findViewById<View>(R.id.tv_fdbname).performClick()
        waitUntil("the account sets") { latestPopup()?.isShowing == true }
        val shown = texts(latestPopup()!!.contentView.also { layOut(it) })
        assertTrue(shown.toString(), shown.containsAll(listOf("演示科技", "柠芯电子", "测试账套")))
    }

    @Test
    fun `SYS-03 logging in opens the main screen and a wrong password is refused`() {
        val login = launch(LoginActivity::class.java)
        fillLogin(login, "manager", "wrong", "演示科技")
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil("the refusal") { lastToast() == "密码错误" }
        assertEquals(null, nextScreen(login))

        login.findViewById<TextView>(R.id.et_psd).text = "123456"
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil("the main screen") { peekScreen(login)?.component?.className == Main03Activity::class.java.name }
        started(login, Main03Activity::class.java)
    }

    @Test
    fun `SYS-03 the login asks for the account set and the user first`() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.et_www).text = erp.baseUrl()
        login.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("请填写用户名", lastToast())
        login.findViewById<TextView>(R.id.et_user).text = "manager"
        login.findViewById<View>(R.id.tv_login).performClick()
        assertEquals(login.getString(R.string.Select_FDBName), lastToast())
        login.findViewById<TextView>(R.id.et_www).text = "not a server"
        login.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("\u2463请填写正确域名", lastToast())
    }

    @Test
    fun `SYS-06 a set pattern unlocks the next start`() {
        login()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val lock = open(splash, GestLoginActivity::class.java)
        val warning = lock.findViewById<TextView>(R.id.lockWarning)
        assertEquals("请先设置解锁图案", warning.text.toString())
        draw(lock, 0, 1, 2, 5, 8)
        assertEquals("请再次绘制解锁图案", warning.text.toString())
        draw(lock, 0, 1, 2, 5, 8)
        started(lock, Main03Activity::class.java)

        val next = launch(GestLoginActivity::class.java)
        assertEquals("请解锁", next.findViewById<TextView>(R.id.lockWarning).text.toString())
        draw(next, 0, 3, 6)
        assertEquals("解锁失败", next.findViewById<TextView>(R.id.lockWarning).text.toString())
        draw(next, 0, 1, 2, 5, 8)
        started(next, Main03Activity::class.java)
    }

    @Test
    fun `SYS-06 after four wrong patterns the right one waits out the lock, and reset does not replace the pattern`() {
        login()
        val lock = launch(GestLoginActivity::class.java)
        draw(lock, 0, 1, 2, 5, 8)
        draw(lock, 0, 1, 2, 5, 8)
        started(lock, Main03Activity::class.java)

        val next = launch(GestLoginActivity::class.java)
        repeat(4) { draw(next, 0, 3, 6) }
        assertEquals("解锁失败，已锁定五分钟", next.findViewById<TextView>(R.id.lockWarning).text.toString())
        draw(next, 0, 1, 2, 5, 8)
        assertTrue(generateSequence { nextScreen(next) }.none { it.component!!.className == Main03Activity::class.java.name })
        assertEquals("当前已被锁定 5 分钟", lastToast())

        // the reset button leads to the account login; the stored pattern stays
        tapText(next.window.decorView, "重置图案")
        started(next, LoginActivity::class.java)
        assertEquals("解锁失败，已锁定五分钟", next.findViewById<TextView>(R.id.lockWarning).text.toString())
    }

    @Test
    fun `SYS-07 the main screen shows the tabs the server sets`() {
        val main = login()
        assertEquals(listOf("订单", "仓库", "生产", "报表", "基础", "扩展"), tabs(main))
        val ningXin = login(accountSet = "柠芯电子")
        assertEquals(listOf("柠芯", "订单", "仓库", "报表", "基础"), tabs(ningXin))
    }

    @Test
    fun `SYS-08 the licence verdict is shown over the main screen`() {
        login()
        waitUntil("the licence verdict") { latestPopup()?.isShowing == true }
        assertTrue(texts(latestPopup()!!.contentView).joinToString().contains("您的使用已经超期"))
    }

    @Test
    fun `SYS-09 the order tab header shows the month figures`() {
        val main = login()
        val header = main.findViewById<View>(R.id.ll_day_report)
        header.performClick()
        waitUntil("the figures") { main.findViewById<TextView>(R.id.tv_s_month_num).text.startsWith("月订量：") }
        assertTrue(main.findViewById<TextView>(R.id.tv_s_month_money).text.startsWith("月订额："))
    }

    @Test
    fun `SYS-14 exit in the drawer goes back to the login`() {
        val main = login()
        main.findViewById<View>(R.id.fl_left_exit_p618).performClick()
        started(main, LoginActivity::class.java)
    }

    @Test
    fun `SYS-07 a grid entry opens its screen after the access check`() {
        val main = login()
        val screen = openEntry(main, "订单", R.id.rv_order, 0)
        assertEquals("com.MibeNex.app.ui.activity.SellOrderListActivity", screen.javaClass.name)
        val clerk = login(user = "clerk", password = "111111")
        val tabs = clerk.findViewById<TabLayout>(R.id.tablayout_p618)
        tabs.getTabAt(0)!!.select()
        settle()
        clickRow(clerk.findViewById(R.id.rv_order), 3)
        waitUntil("the refusal") { lastToast() != null }
        assertEquals("没有权限: 55", lastToast())
        assertTrue(generateSequence { nextScreen(clerk) }.none { it.component!!.className.endsWith("PickGoodsListActivity") })
    }

    private fun tabs(main: Main03Activity): List<String> {
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_p618)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private fun tapText(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) return view.performClick()
        return view is android.view.ViewGroup && (0 until view.childCount).any { tapText(view.getChildAt(it), text) }
    }

    /** Draws a pattern through the given cells (0..8, row by row) on the lock view. */
    private fun draw(activity: GestLoginActivity, vararg cells: Int) {
        val view = activity.findViewById<PatternLockerView>(R.id.lockview)
        layOut(view, 900, 900)
        fun at(cell: Int) = floatArrayOf(150f + 300f * (cell % 3), 150f + 300f * (cell / 3))
        var time = 0L
        fun send(action: Int, cell: Int) {
            val (x, y) = at(cell).let { it[0] to it[1] }
            view.dispatchTouchEvent(MotionEvent.obtain(0, time++, action, x, y, 0))
        }
        send(MotionEvent.ACTION_DOWN, cells[0])
        cells.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, cells.last())
        settle(200)
    }
}
