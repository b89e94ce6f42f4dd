/*
 * Tests the notices of document status changes in two places: the background service started from
 * the settings screen, and the notice list opened from the bell on the main screen. The service is
 * started by hand from the intent the settings switch sent, and its foreground notification title
 * is read before and after it polls the server. The list tests tap rows and the more-menu popup,
 * then follow the list through its unread, read and search states using the helpers at the end.
 * One test logs in as clerk to show that a notice for a bill the user may not open is refused.
 */
package com.MibeNex.app.system

import android.app.Notification
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.service.NotificationService
import com.MibeNex.app.ui.activity.NotificationClickListActivity
import com.MibeNex.app.ui.activity.SellOrderListActivity
import com.MibeNex.app.ui.activity.SystemSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Notices of document status changes: the background service and the list behind the bell. */
class NotificationTest : AppTestCase() {

    @Test
    fun `SYS-10 switching notices on starts the service, which shows the latest notice`() {
        val main = login()
        // Row 2 of the main screen's left menu opens the system settings.
        clickRow(main.findViewById<RecyclerView>(R.id.rv_left_p618), 2)
        waitUntil("the settings") { peekScreen(main) != null }
        val settings = open(main, SystemSettingActivity::class.java)
        settings.findViewById<View>(R.id.iv_notification).performClick()
        // Robolectric does not run a service that is started; it records the intent, which is
        // taken here and used to build the service.
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(NotificationService::class.java.name, start.component!!.className)

        val controller = Robolectric.buildService(NotificationService::class.java, start).create().startCommand(0, 1)
        val service = controller.get()
        // The service first shows a fixed title and replaces it once the poll returns a notice, so
        // the wait is for the title to change.
        assertEquals("企业一号", title(shadowOf(service).lastForegroundNotification))
        waitUntil("the polled notice") { title(shadowOf(service).lastForegroundNotification) != "企业一号" }
        assertEquals("用户manager通知您销售订单单据SEORD000002状态发生变更", title(shadowOf(service).lastForegroundNotification))
        // Destroying the controller stops the service so its polling does not outlive the test.
        controller.destroy()
    }

    @Test
    fun `SYS-11 the bell lists unread notices, a tap opens the bill's list and marks it read`() {
        val main = login()
        main.findViewById<View>(R.id.fl_right_p618).performClick()
        val notices = open(main, NotificationClickListActivity::class.java)
        val rows = notices.findViewById<RecyclerView>(R.id.rv_parent_p556)
        waitUntil("the unread notices") { shown(rows).contains("系统单号：SEORD000002") }
        // At first only unread notices are listed, so the notice for POORD000002 is absent.
        assertTrue(!shown(rows).contains("系统单号：POORD000002"))

        // Tapping the first notice starts the sales-order list with the bill number as an extra,
        // which the list can use to show that bill.
        clickRow(rows, 0)
        waitUntil("the bill's list") { peekScreen(notices) != null }
        val list = started(notices, SellOrderListActivity::class.java)
        assertEquals("SEORD000002", list.getStringExtra("FROM_FBILLNO"))

        // the read ones: both are read now
        notices.findViewById<View>(R.id.iv_more_p556).performClick()
        // Row 1 of the more-menu popup switches to the read notices; the tapped notice now appears
        // there too, as in the next wait.
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_p565), 1)
        waitUntil("the read notices") { shown(rows).containsAll(listOf("系统单号：SEORD000002", "系统单号：POORD000002")) }

        // a search with no match shows nothing
        notices.findViewById<EditText>(R.id.et_search_p556).setText("不存在的单据")
        notices.findViewById<EditText>(R.id.et_search_p556).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait ends once the known notice is gone, which is how a search with no match is
        // observed.
        waitUntil("the empty list") { !shown(rows).contains("系统单号：SEORD000002") }
    }

    @Test
    fun `SYS-11 a notice of a bill the user may not open is refused`() {
        val main = login(user = "clerk", password = "111111")
        main.findViewById<View>(R.id.fl_right_p618).performClick()
        val notices = open(main, NotificationClickListActivity::class.java)
        notices.findViewById<View>(R.id.iv_more_p556).performClick()
        // The clerk switches to the read notices, where the notice for the issue bill SOUT000001
        // is listed.
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_p565), 1)
        val rows = notices.findViewById<RecyclerView>(R.id.rv_parent_p556)
        waitUntil("the read notices") { shown(rows).contains("系统单号：SOUT000001") }
        // an issue bill: the clerk has no right to its list
        clickRow(rows, (0 until rows.adapter!!.itemCount).first { texts(rows.findViewHolderForAdapterPosition(it)!!.itemView).contains("系统单号：SOUT000001") })
        waitUntil("the refusal") { lastToast() != null }
        assertEquals("没有权限: 24", lastToast())
        // All started screens are drained, and none may be the list for that bill.
        assertTrue(generateSequence { nextScreen(notices) }.none { it.component!!.className.endsWith("ProductLingLiaoListActivity") })
    }

    /**
     * Returns null when there is no notification or no title, so the waits compare against null
     * instead of failing.
     */
    private fun title(n: Notification?): String? = n?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Lays the list out before reading its texts, so rows added since the last layout are
     * included.
     */
    private fun shown(rows: RecyclerView): List<String> {
        layOut(rows)
        return texts(rows)
    }
}
