/*
 * Drives the remote-print screen end to end against the test server. Each test opens a bill list,
 * and printFrom finds the bill's row, opens its detail screen, taps that screen's print button and
 * returns the print screen once its header has loaded. header reads the texts of the header list.
 * The assertions check both the screen and the stored bill. The print screen is committed only
 * after printFrom returns, because the print-count line is the sign that the server's data has
 * arrived.
 */
package com.MibeNex.app.system

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.PrintRemoteActivity
import com.MibeNex.app.ui.activity.WorkerListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Remote printing of a bill from its detail screen. */
class PrintTest : AppTestCase() {

    @Test
    fun `SYS-15 a sales order goes to the print queue and its print count shows`() {
        val main = login()
        val list = openEntry(main, "订单", R.id.rv_order, 0)
        val print = printFrom(list, R.id.rv_parent_p390, "SEORD000001", R.id.tv_print_p507)
        // Before anything is sent, the header must hold the submitter, the system bill number, the
        // bill type and a print count of zero.
        assertTrue(header(print).containsAll(listOf("提交人：manager", "系统单号：SEORD000001", "单据类型：81", "已打印: 0 次")))
        print.findViewById<View>(R.id.tv_commit_p335).performClick()
        // Committing closes the print screen, so isFinishing marks the request as answered; only
        // then are the toast and the stored count checked.
        waitUntil("the queue") { print.isFinishing }
        assertEquals("已加入打印队列", lastToast())
        // One commit raises the stored bill's print count from 0 to 1.
        assertEquals(1, erp.store().docByNo("SEORD000001")["fprinted"])
    }

    @Test
    fun `SYS-15 the workers picked for a print go with the request`() {
        val list = openEntry(login(), "订单", R.id.rv_order, 0)
        val print = printFrom(list, R.id.rv_parent_p390, "SEORD000001", R.id.tv_print_p507)
        print.findViewById<View>(R.id.tv_addworker_p337).performClick()
        // The worker list is built by open, so its result does not flow back to the print screen
        // by itself; it is handed over by hand further on.
        val workers = open(print, WorkerListActivity::class.java)
        val rows = workers.findViewById<RecyclerView>(R.id.rv_p83_worker)
        waitUntil("the workers") { layOut(rows); texts(rows).contains("王经理") }
        clickRow(rows, 0)
        workers.findViewById<View>(R.id.iv_p83_commit).performClick()
        // Passing the worker screen's own intent lets Robolectric match the result to the request
        // the print screen started.
        shadowOf(print).receiveResult(workers.intent, shadowOf(workers).resultCode, shadowOf(workers).resultIntent)
        print.findViewById<View>(R.id.tv_commit_p335).performClick()
        waitUntil("the queue") { print.isFinishing }
        @Suppress("UNCHECKED_CAST")
        val users = erp.store().docByNo("SEORD000001")["fprintusers"] as List<Map<String, Any?>>
        // The stored request carries exactly one print user, the worker picked in the list.
        assertEquals(listOf("王经理"), users.map { it["username"] })
    }

    @Test
    fun `WH-49 a purchase-in bill is printed remotely and a second print shows the count`() {
        val main = login()
        val list = openEntry(main, "仓库", R.id.rv_warehouse, 0)
        val print = printFrom(list, R.id.rv_p111_worker, "WIN000001", R.id.tv_p167_print)
        assertTrue(header(print).contains("系统单号：WIN000001"))
        print.findViewById<View>(R.id.tv_commit_p335).performClick()
        waitUntil("the queue") { print.isFinishing }
        // A fresh print screen built from the same intent loads the bill again, now with the count
        // left by the first print.
        val again = Robolectric.buildActivity(PrintRemoteActivity::class.java, print.intent).setup().get()
        waitUntil("the count") { header(again).contains("已打印: 1 次") }
        // Opening a bill that was already printed also reports its count as a toast.
        assertEquals("已打印: 1 次", lastToast())
    }

    /** Opens the detail of [billNo] from [list] and taps its print button. */
    private fun printFrom(list: Activity, rowsId: Int, billNo: String, printId: Int): PrintRemoteActivity {
        val rows = list.findViewById<RecyclerView>(rowsId)
        // The rows are laid out again on each try, since row only finds bound rows; the wait ends
        // once the bill's row is on screen.
        waitUntil("the bills") { layOut(rows); row(rows, billNo) >= 0 }
        clickRow(rows, row(rows, billNo))
        val intent = nextScreen(list)!!
        // The detail class is read from the started intent, so one helper serves order and
        // warehouse detail screens alike.
        @Suppress("UNCHECKED_CAST")
        val detail = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle()
        val root = detail.window.decorView
        // The very tall layout height binds every part of a long detail screen, so a print button
        // far down is found without scrolling.
        waitUntil("the print button") { layOut(root, 1080, 20000); root.findViewById<View>(printId) != null }
        root.findViewById<View>(printId).performClick()
        val print = open(detail, PrintRemoteActivity::class.java)
        // A line starting with the print-count label shows that the header has been filled from
        // the server.
        waitUntil("the print count") { header(print).any { it.startsWith("已打印") } }
        return print
    }

    /**
     * Checks positions 0 to itemCount minus one. A position with no bound view holder counts as no
     * match. When nothing matches, it returns -1, which keeps the caller's wait going.
     */
    private fun row(rows: RecyclerView, text: String): Int =
        (0 until (rows.adapter?.itemCount ?: 0)).firstOrNull { p ->
            rows.findViewHolderForAdapterPosition(p)?.itemView?.let { v -> texts(v).any { it.contains(text) } } == true
        } ?: -1

    private fun header(print: PrintRemoteActivity): List<String> {
        // Lays out the header list before reading it, so rows bound since the last pass are
        // included.
        val rows = print.findViewById<RecyclerView>(R.id.rv_worker_p335)
        layOut(rows)
        return texts(rows)
    }
}
