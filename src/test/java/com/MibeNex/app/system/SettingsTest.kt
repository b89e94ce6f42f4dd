/*
 * Covers the drawer's settings and information pages on the main screen. Each page is reached by
 * tapping a row of the drawer list, and the started intent is then either built into the screen or
 * checked. signIn waits for the licence popup first. Otherwise later reads of latestPopup could
 * pick up that popup instead of the screen's own. openSettings waits for a started screen before
 * building it, because the settings entry goes through the server's access check first.
 */
package com.MibeNex.app.system

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ComponyInfoActivity
import com.MibeNex.app.ui.activity.ConnectUsActivity
import com.MibeNex.app.ui.activity.FontSizeActivity
import com.MibeNex.app.ui.activity.HelpUSActivity
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.QueryTypeSettingActivity
import com.MibeNex.app.ui.activity.SystemSettingActivity
import com.MibeNex.app.bean.QueryTypeSettingBean
import com.alibaba.fastjson.JSON
import com.MibeNex.app.ui.activity.WebPagerActivity
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.FontSizeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The drawer's settings, contact, help, about and privacy pages. */
class SettingsTest : AppTestCase() {

    @Test
    fun `SYS-12 settings switch the scan mode and change the decimal places on the server`() {
        val settings = openSettings(signIn())
        // Two decimal places is the value shown before any change.
        assertEquals("2", settings.findViewById<TextView>(R.id.tv_setting_num_num).text.toString())
        settings.findViewById<View>(R.id.iv_scan_machine).performClick()
        // One tap switches to PDA scanning, and the stored scan mode becomes 2.
        assertEquals("PDA扫描", settings.findViewById<TextView>(R.id.tv_scan_machine).text.toString())
        assertEquals(2, UIUtils.getScanMachine())

        settings.findViewById<View>(R.id.ll_setting_num_num).performClick()
        // The decimal-places row opens an edit popup. latestPopup returns the newest popup, which
        // is why signIn waited for the licence popup to show first.
        val pop = latestPopup()!!.contentView
        assertEquals("修改数量小数位", pop.findViewById<TextView>(R.id.tv_pop_title).text.toString())
        // a word typed into the field is not taken
        pop.findViewById<TextView>(R.id.et_pop_text).apply { text = "" }.append("两位")
        pop.findViewById<View>(R.id.tv_pop_ok).performClick()
        // Non-numeric input is refused with a prompt to enter a number, and the same popup takes
        // the next try.
        assertEquals("请输入数字", lastToast())
        pop.findViewById<TextView>(R.id.et_pop_text).text = "3"
        pop.findViewById<View>(R.id.tv_pop_ok).performClick()
        // The label changes only after the server accepts the new value, so the test waits for it.
        waitUntil("the new place") { settings.findViewById<TextView>(R.id.tv_setting_num_num).text.toString() == "3" }
        assertEquals("修改成功", lastToast())
        // the server keeps it: the next login's settings show it
        assertEquals("3", openSettings(signIn()).findViewById<TextView>(R.id.tv_setting_num_num).text.toString())
    }

    @Test
    fun `SYS-12 the font size picked on the scale is kept and the app starts again`() {
        val settings = openSettings(login())
        settings.findViewById<View>(R.id.tv_setting_text_size).performClick()
        val font = open(settings, FontSizeActivity::class.java)
        val scale = font.findViewById<FontSizeView>(R.id.fontsize)
        // The scale is laid out 1080 wide, so a touch at x equal to 1080 lands at its right end.
        layOut(scale, 1080, 200)
        scale.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1080f, 100f, 0))
        val sample = font.findViewById<TextView>(R.id.font_01)
        // The sample text takes the picked size at once: 26 sp converted to pixels with this
        // screen's display metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26f, font.resources.displayMetrics), sample.textSize, 0.01f)
        font.findViewById<View>(R.id.iv_p215_back).performClick()
        // Leaving through back stores the scale as 1.875, and the app then starts again at the
        // login screen.
        assertEquals(1.875f, UIUtils.getFloatValue("TEXT_SIZE_FONT_SCALE"))
        started(font, LoginActivity::class.java)
    }

    @Test
    fun `SYS-12 the per-document merge switch is kept`() {
        val settings = openSettings(login())
        settings.findViewById<View>(R.id.ll_merge_off).performClick()
        // The merge row starts the per-document settings screen, which is then built from the
        // started intent.
        val screen = Robolectric.buildActivity(QueryTypeSettingActivity::class.java, started(settings, QueryTypeSettingActivity::class.java)).setup()
        val rows = screen.get().findViewById<RecyclerView>(R.id.rv_p297)
        layOut(rows)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("采购入库", first.findViewById<TextView>(R.id.tv_subject_p297).text.toString())
        first.findViewById<View>(R.id.iv_merge_p297).performClick()
        // The saved list is read only after the screen is paused, so a save made on pause is
        // included.
        screen.pause()
        val kept = JSON.parseArray(UIUtils.getStrValue("KEY_QUERY_TYPE_SETTING"), QueryTypeSettingBean::class.java)
        // The tapped first entry, purchase-in, is stored as "0", while the untouched second entry
        // keeps "1".
        assertEquals("采购入库" to "0", kept[0].fname to kept[0].ismerge)
        assertEquals("1", kept[1].ismerge)
    }

    @Test
    fun `SYS-12 the drawer's settings stay shut to a user the server refuses them`() {
        val clerk = login(user = "clerk", password = "111111")
        // Position 2 is the settings entry, the same row openSettings taps.
        clickRow(clerk.findViewById<RecyclerView>(R.id.rv_left_p618), 2)
        // The wait gives the server's refusal time to arrive before the started screens are
        // checked.
        settle(1500)
        // The sequence drains every started screen until nextScreen returns null, and none of them
        // may be the settings screen.
        assertTrue(generateSequence { nextScreen(clerk) }.none { it.component?.className == SystemSettingActivity::class.java.name })
    }

    @Test
    fun `SYS-13 contact, help, about and privacy open from the drawer with the company's details`() {
        val main = signIn()
        val contact = drawer(main, 3, ConnectUsActivity::class.java)
        assertEquals("0571-88886666", contact.findViewById<TextView>(R.id.tv_connect_phone).text.toString())
        assertEquals("800012345", contact.findViewById<TextView>(R.id.tv_connect_qq).text.toString())
        contact.findViewById<View>(R.id.ll_connect_phone).performClick()
        val dial = nextScreen(contact)!!
        // Tapping the phone row opens the dialer with a tel URI of that same number, rather than
        // placing a call.
        assertEquals(Intent.ACTION_DIAL to "tel:0571-88886666", dial.action to dial.dataString)

        val help = drawer(main, 4, HelpUSActivity::class.java)
        help.findViewById<View>(R.id.tv_helper_email).performClick()
        // The help email opens as a mailto intent.
        assertEquals("mailto:help@example.com", nextScreen(help)!!.dataString)
        help.findViewById<View>(R.id.tv_helper_copy).performClick()
        assertEquals("已复制到剪切板", lastToast())

        val about = drawer(main, 5, ComponyInfoActivity::class.java)
        assertEquals("演示科技有限公司", about.findViewById<TextView>(R.id.tv_compony_name).text.toString())
        assertEquals("标准版", about.findViewById<TextView>(R.id.tv_compony_typename).text.toString())
        about.findViewById<View>(R.id.ll_compony_phone).performClick()
        // The about page's phone row opens an edit popup filled with the current number.
        val edit = latestPopup()!!.contentView
        assertEquals("0571-88886666", edit.findViewById<TextView>(R.id.et_pop_text).text.toString())
        edit.findViewById<TextView>(R.id.et_pop_text).text = "0571-12345678"
        edit.findViewById<View>(R.id.tv_pop_ok).performClick()
        // Saving the popup updates the about page's label to the new number.
        assertEquals("0571-12345678", about.findViewById<TextView>(R.id.tv_compony_phone).text.toString())

        clickRow(main.findViewById<RecyclerView>(R.id.rv_left_p618), 6)
        // Position 6 opens the privacy page in the web screen. The address passed under KEY_URL is
        // the agreement string from the app's resources.
        val privacy = started(main, WebPagerActivity::class.java)
        assertEquals(main.getString(R.string.privicy_agreement), privacy.getStringExtra("KEY_URL"))
    }

    /** Logs in and waits for the licence verdict, so the popups read later are the screens' own. */
    private fun signIn(): Main03Activity {
        val main = login()
        // The licence popup showing is the sign that the verdict has arrived.
        waitUntil("the licence verdict") { latestPopup()?.isShowing == true }
        return main
    }

    private fun <T : android.app.Activity> drawer(main: Main03Activity, position: Int, cls: Class<T>): T {
        // Taps the drawer row at position and opens the screen of class cls that the row starts.
        clickRow(main.findViewById<RecyclerView>(R.id.rv_left_p618), position)
        return open(main, cls)
    }

    /** The drawer's settings entry: the server's access check first. */
    private fun openSettings(main: Main03Activity): SystemSettingActivity {
        clickRow(main.findViewById<RecyclerView>(R.id.rv_left_p618), 2)
        // The settings screen starts only after the access check replies, so the wait ends once
        // any screen has been started.
        waitUntil("the settings") { peekScreen(main) != null }
        return Robolectric.buildActivity(SystemSettingActivity::class.java, started(main, SystemSettingActivity::class.java)).setup().get()
    }
}
