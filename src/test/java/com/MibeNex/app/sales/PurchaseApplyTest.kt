/*
 * UI tests for purchase requisitions, run against the stub ERP server whose store they read to
 * confirm saves, deletes and status changes. list opens the requisition list from the sales menu,
 * and detail goes through it to one bill, so each test starts from a fresh login screen chain.
 * State changes are awaited on the server document's fields, and the screen is checked after
 * settle. One test stops and restarts the server to make a page request fail, then retries it from
 * the list footer.
 */
package com.MibeNex.app.sales

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddPurchaseApplyActivity
import com.MibeNex.app.ui.activity.DepartmentListActivity
import com.MibeNex.app.ui.activity.PurchaseApplyDetailActivity
import com.MibeNex.app.ui.activity.PurchaseApplyListActivity
import com.MibeNex.app.ui.activity.SellOrderListActivity
import com.MibeNex.app.ui.activity.SellerListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import erpstub.ErpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Purchase requisitions: list, filter and delete, view, create from a sales order, check and reject. */
class PurchaseApplyTest : SalesCase() {

    /**
     * Opens menu entry 2 and casts it, so a wrong entry fails with a ClassCastException.
     */
    private fun list() = entry(2) as PurchaseApplyListActivity

    /**
     * Waits for the two fixture requisitions, taps the one with the given bill number, and returns
     * the detail activity caught by open.
     */
    private fun detail(fbillno: String): PurchaseApplyDetailActivity {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p228)
        rowsWhen(rv, 2)
        tapRow(rv, fbillno)
        return open(list, PurchaseApplyDetailActivity::class.java)
    }

    @Test
    fun `PUR-05 the requisitions are listed, filtered by status and an unchecked one deleted`() {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p228)
        val all = rowsWhen(rv, 2)
        assertTrue(all.toString(), all.any { it.contains("POREQ000001") && it.contains("审核") })

        tap(list, R.id.tv_check_p228)
        // The status tabs split the fixture: the checked tab shows only 000001, and the unchecked
        // tab shows only 000002.
        assertTrue(rowsWhen(rv, 1)[0].contains("POREQ000001"))
        tap(list, R.id.tv_uncheck_p228)
        assertTrue(rowsWhen(rv, 1)[0].contains("POREQ000002"))

        // A very tall layout makes the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        layOut(rv, 1080, 40000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_delete_p229).performClick()
        // The delete is confirmed on the server store first, then the list must empty and the
        // success toast must show.
        waitUntil("the delete") { erp.store().docByNo("POREQ000002") == null }
        rowsWhen(rv, 0)
        assertEquals("删除成功", lastToast())
    }

    @Test
    fun `PUR-05 a checked requisition is not deleted`() {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p228)
        rowsWhen(rv, 2)
        tap(list, R.id.tv_check_p228)
        rowsWhen(rv, 1)
        layOut(rv, 1080, 40000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_delete_p229).performClick()
        // A checked requisition is refused with a toast, and its row stays in the list.
        waitUntil("the refusal") { lastToast() == "单据已审核，不能删除" }
        assertEquals(1, rows(rv).size)
    }

    @Test
    fun `PUR-05 the NingXin account set lists requisition lines and shows the overdue ones first`() {
        val list = openEntry(login(accountSet = "柠芯电子"), "柠芯", R.id.rv_report_form_p559, 5) as PurchaseApplyListActivity
        waitUntil("the overdue popup") { latestPopup()?.contentView?.findViewById<RecyclerView>(R.id.rv_p181_goods) != null }
        val overdue = latestPopup()!!.contentView.findViewById<RecyclerView>(R.id.rv_p181_goods)
        // The first space-separated token of each overdue row is its bill number, and only 000002
        // is overdue.
        assertEquals(listOf("POREQ000002"), rows(overdue).map { it.substringBefore(" ") })
        // The popup is held before it is closed, so its state is read from this same popup after
        // the toast.
        val popup = latestPopup()!!
        popup.contentView.findViewById<TextView>(R.id.tv_fclose_p181).performClick()
        waitUntil("the reminder closed") { lastToast() == "提醒已关闭" }
        assertEquals(false, popup.isShowing)
        // one row per requisition line
        rowsWhen(list.findViewById(R.id.rv_parent_p228), 3)
    }

    @Test
    fun `PUR-06 a requisition shows its header and lines`() {
        val detail = detail("POREQ000002")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_order_p236)
        val lines = rowsWhen(rv, 2)
        // The lines come in the order stored on the bill.
        assertTrue(lines.toString(), lines[0].contains("塑料外壳") && lines[1].contains("包装纸箱"))
        assertEquals("系统单号：POREQ000002", part<TextView>(rv, R.id.tv_p322_order_no).text.toString())
        assertEquals("未审", part<TextView>(rv, R.id.tv_p322_state).text.toString())
    }

    @Test
    fun `PUR-06 a requisition line shows the customer part number, not the material code`() {
        val rv = detail("POREQ000002").findViewById<RecyclerView>(R.id.rv_order_p236)
        val line = rowsWhen(rv, 2)[0]
        // The code M002 must appear under the material-code label and must not appear under the
        // customer part label.
        assertTrue(line, line.contains("物料代码：M002") && !line.contains("客户料号：M002"))
    }

    @Test
    fun `PUR-08 a requisition is checked, then rejected with a reason`() {
        val detail = detail("POREQ000002")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_order_p236)
        rowsWhen(rv, 2)
        part<TextView>(rv, R.id.tv_check_p322).performClick()
        // num turns the stored field into a Double; 1.0 is the value after checking, when the
        // state reads as checked.
        waitUntil("the check") { num(doc("POREQ000002")["fstatus"]) == 1.0 }
        // settle lets the list re-render the new state before the header text is read.
        settle()
        assertEquals("审核", part<TextView>(rv, R.id.tv_p322_state).text.toString())

        part<TextView>(rv, R.id.tv_reject_p322).performClick()
        waitUntil("the reason popup") { latestPopup()?.isShowing == true }
        val pop = latestPopup()!!.contentView
        // Confirming with an empty reason is refused with a toast, and the popup stays open for
        // the second try.
        pop.findViewById<TextView>(R.id.tv_sure_p399).performClick()
        assertEquals("请输入驳回原因", lastToast())
        pop.findViewById<TextView>(R.id.et_text_p399).text = "数量有误"
        pop.findViewById<TextView>(R.id.tv_sure_p399).performClick()
        // The reject sets the status back to 0 and stores the typed reason in ftext6.
        waitUntil("the reject") { num(doc("POREQ000002")["fstatus"]) == 0.0 }
        assertEquals("数量有误", doc("POREQ000002")["ftext6"])
    }

    @Test
    fun `PUR-08 a reject left with the back key does not turn the next uncheck into a reject`() {
        val detail = detail("POREQ000001")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_order_p236)
        rowsWhen(rv, 1)
        part<TextView>(rv, R.id.tv_reject_p322).performClick()
        waitUntil("the reason popup") { latestPopup()?.isShowing == true }
        latestPopup()!!.dismiss()   // as the back key does
        part<TextView>(rv, R.id.tv_uncheck_p322).performClick()
        waitUntil("the uncheck") { num(doc("POREQ000001")["fstatus"]) == 0.0 }
        // After the dismissed reject, the uncheck must act as an uncheck and must not bring the
        // reason popup back.
        assertEquals(false, latestPopup()!!.isShowing)
    }

    @Test
    fun `PUR-06 a page of lines lost to the network is loaded when its footer is tapped`() {
        // 11 lines, one past a page of 10
        @Suppress("UNCHECKED_CAST")
        fun grow() = (doc("POREQ000002")["entry"] as MutableList<Any?>).let { lines -> repeat(9) { lines.add(lines[0]) } }
        // grow appends nine copies of the first line to the bill's two lines, giving 11.
        grow()
        val detail = detail("POREQ000002")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_order_p236)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // The first page holds 10 of the 11 lines.
        waitUntil("a page of lines") { adapter.data.size == 10 }
        val port = erp.port()
        // Stopping the server makes the next-page request fail while the list is scrolled to its
        // end.
        erp.stop()
        rows(rv)   // scrolled to the end while the network is down
        settle()
        // erp is replaced by a server started on the same port, and the bill is grown again in
        // that server's store, from which the retried page is read.
        erp = ErpServer.start(port)
        grow()
        layOut(rv, 1080, 40000)
        // The last adapter item is the load-more footer; tapping it must fetch the 11th line.
        rv.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView.performClick()
        waitUntil("the 11th line") { adapter.data.size == 11 }
    }

    @Test
    fun `PUR-07 a requisition is created from a sales order's lines`() {
        val list = list()
        tap(list, R.id.tv_p228_add)
        val add = screen(list, AddPurchaseApplyActivity::class.java)
        waitUntil("the bill number") { text(add, R.id.tv_fbillno_p552).isNotEmpty() }
        val no = text(add, R.id.tv_fbillno_p552)
        // Committing before a source order is chosen is refused with a toast asking for a client.
        tap(add, R.id.tv_commit_p552)
        assertEquals("请添加客户", lastToast())

        tap(add, R.id.ll_fsourebillno_p552)
        pick(add, SellOrderListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_parent_p390)
            rowsWhen(rv, 3)
            tapRow(rv, "SEORD000001")
        }
        assertEquals("SEORD000001", text(add, R.id.tv_fsourebillno_p552))
        assertEquals("华东贸易有限公司", text(add, R.id.tv_client_p552))
        // Picking the sales order fills in its number and client and copies its two lines.
        waitUntil("the source lines") { rows(add.findViewById(R.id.rv_pay_p552)).size == 2 }

        tap(add, R.id.ll_department_p552)
        pick(add, DepartmentListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p86_worker)
            waitUntil("the departments") { rows(rv).size == 3 }
            tapRow(rv, "采购部")
        }
        tap(add, R.id.ll_fempidname_p552)
        pick(add, SellerListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_sell_person)
            waitUntil("the employees") { rows(rv).size == 4 }
            tapRow(rv, "赵采购")
        }
        tap(add, R.id.tv_commit_p552)
        waitUntil("the save") { erp.store().docByNo(no) != null }
        val saved = doc(no)
        // The saved client, department and employee ids are those of the picked entries: 1, 2 and
        // 2.
        assertEquals(1.0, num(saved["fcustid"]), 0.0)
        assertEquals(2.0, num(saved["fdeptid"]), 0.0)
        assertEquals(2.0, num(saved["fempid"]), 0.0)
        @Suppress("UNCHECKED_CAST")
        val lines = saved["entry"] as List<Map<String, Any?>>
        // Both copied lines keep a quantity of 10, and the first keeps the source bill number.
        assertEquals(listOf(10.0, 10.0), lines.map { num(it["fqty"]) })
        assertEquals("SEORD000001", lines[0]["FSourceBillNo"])
    }
}
