package com.MibeNex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.SplashActivity
import com.MibeNex.app.utils.UIUtils
import com.google.android.material.tabs.TabLayout
import erpstub.ErpServer
import erpstub.LicenceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: for each test the ERP stand-in and the licence stand-in run on
 * 127.0.0.1, the licence address points at the latter, and the helpers drive the app's own screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {
    protected lateinit var erp: ErpServer
    protected lateinit var licence: LicenceServer

    @Before
    fun startServers() {
        erp = ErpServer.start(0)
        licence = LicenceServer.start(0)
        UIUtils.setValue(Main03Activity.KEY_LICENCE_SERVER, licence.baseUrl())
    }

    @After
    fun stopServers() {
        erp.stop()
        licence.stop()
    }

    /** Runs the main looper until [done] holds: the answers of the stand-ins arrive from other threads. */
    protected fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests finish and the main looper settle. */
    protected fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The intent [from] started last, checked against [cls]. */
    protected fun started(from: Activity, cls: Class<out Activity>): Intent {
        val intent = nextScreen(from) ?: throw AssertionError("no activity started by $from")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** The next screen [from] started, left in place; the system's permission requests are passed over. */
    protected fun peekScreen(from: Activity): Intent? {
        while (true) {
            val intent = shadowOf(from).peekNextStartedActivity() ?: return null
            if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
            shadowOf(from).nextStartedActivity
        }
    }

    /** The next screen [from] started, passing over the system's permission requests. */
    protected fun nextScreen(from: Activity): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
        }
    }

    /** Starts what [from] started last (checked against [cls]), as the system would. */
    protected fun <T : Activity> open(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The text of the latest toast; the app's toasts carry it in their own view (UIUtils.custom). */
    protected fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_show_text)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()

    protected fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Clicks row [position] of a RecyclerView, laying it out first as a screen would. */
    protected fun clickRow(list: RecyclerView, position: Int) {
        layOut(list)
        val holder = list.findViewHolderForAdapterPosition(position)
            ?: throw AssertionError("row $position not shown; rows: ${list.adapter?.itemCount}")
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun layOut(view: View, width: Int = 1080, height: Int = 1920) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /** The texts a person sees on [view], top to bottom. */
    protected fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * Logs in through LoginActivity as a person does: server address, account set picked from the
     * list the server gives, user and password; returns the main screen it opens.
     */
    protected fun login(user: String = "manager", password: String = "123456", accountSet: String = "演示科技"): Main03Activity {
        if (UIUtils.isShowPrivacy()) {
            // first launch: the privacy notice is accepted as a person does
            launch(SplashActivity::class.java).findViewById<View>(R.id.tv_privacy_ok).performClick()
        }
        val login = launch(LoginActivity::class.java)
        fillLogin(login, user, password, accountSet)
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil("the main screen") { peekScreen(login)?.component?.className == Main03Activity::class.java.name }
        val main = open(login, Main03Activity::class.java)
        settle()
        return main
    }

    /**
     * Opens entry [position] of the grid [gridId] on the main screen's tab [tab] as a tap does
     * (the server's access check first); returns the screen it starts, created and resumed.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun openEntry(main: Main03Activity, tab: String, gridId: Int, position: Int): Activity {
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_p618)
        val index = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text.toString() == tab }
        tabs.getTabAt(index)!!.select()
        settle()
        clickRow(main.findViewById(gridId), position)
        waitUntil("the screen of entry $position") { peekScreen(main) != null }
        val intent = nextScreen(main)!!
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    protected fun fillLogin(login: LoginActivity, user: String, password: String, accountSet: String) {
        login.findViewById<TextView>(R.id.et_www).text = erp.baseUrl()
        login.findViewById<View>(R.id.tv_fdbname).performClick()
        waitUntil("the account sets") { latestPopup()?.isShowing == true }
        val list = latestPopup()!!.contentView.findViewById<RecyclerView>(R.id.rv_pop_fdb)
        layOut(list)
        val names = (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).joinToString() }
        clickRow(list, names.indexOfFirst { it.contains(accountSet) })
        login.findViewById<TextView>(R.id.et_user).text = user
        login.findViewById<TextView>(R.id.et_psd).text = password
    }
}
