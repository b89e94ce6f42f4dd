/*
 * Drives the sales-quotation, purchase-inquiry and stock-prep screens through a logged-in session
 * and checks them against the documents the test server holds. Each test opens a list with entry
 * or openEntry, waits with rowsWhen for the expected row count, then taps filter tabs or rows;
 * detail screens are opened with open and their state fields and buttons are read through part.
 * Check actions are asserted twice, first on the server (fstatus polled with waitUntil) and then,
 * after settle, on the screen label. The create test saves through the add screen and reads the
 * stored document back by its bill number.
 */
package com.MibeNex.app.sales

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddPickGoodsOrderActivity
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.PayApplyFiltActivity
import com.MibeNex.app.ui.activity.PickGoodsListActivity
import com.MibeNex.app.ui.activity.PickGoodsListDetailActivity
import com.MibeNex.app.ui.activity.PurchaseAskPriceListActivity
import com.MibeNex.app.ui.activity.PurchaseAskPriceListDetailActivity
import com.MibeNex.app.ui.activity.PurchaseAskPriceNingXinListActivity
import com.MibeNex.app.ui.activity.SellReportPriceListActivity
import com.MibeNex.app.ui.activity.SellReportPriceListDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sales quotations, purchase inquiries and stock-prep orders: list and filter, view, check; stock-prep create. */
class QuoteInquiryPrepTest : SalesCase() {

    @Test
    fun `SAL-05 the sales quotations are listed and filtered by status`() {
        // Logs in as manager and opens the entry at position 6 of the order menu list; the cast
        // fails at once if that position leads to a different screen.
        val list = entry(6) as SellReportPriceListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p367)
        // With no filter the list holds two quotations; waiting for exactly that count keeps later
        // asserts from reading a list that is still loading.
        val all = rowsWhen(rv, 2)
        assertTrue(all.toString(), all.any { it.contains("BJ000001") && it.contains("华东贸易有限公司") && it.contains("审核") })
        // The unchecked tab narrows the list to one row, BJ000002, and the checked tab below
        // narrows it to BJ000001.
        tap(list, R.id.tv_uncheck_p367)
        val unchecked = rowsWhen(rv, 1)
        assertTrue(unchecked.toString(), unchecked[0].contains("BJ000002") && unchecked[0].contains("未审"))
        tap(list, R.id.tv_check_p367)
        assertTrue(rowsWhen(rv, 1)[0].contains("BJ000001"))
    }

    @Test
    fun `SAL-06 SAL-07 a sales quotation shows its lines and is checked and unchecked`() {
        val list = entry(6) as SellReportPriceListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p367)
        // The rows must be loaded before tapRow, which searches the texts shown at that moment.
        rowsWhen(rv, 2)
        tapRow(rv, "BJ000002")
        val detail = open(list, SellReportPriceListDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_sell_p375)
        assertTrue(rowsWhen(lines, 1)[0].contains("包装纸箱"))
        // The state label and the check buttons sit in the detail list's header or footer, so part
        // finds them there, not among the line rows.
        assertEquals("未审", part<TextView>(lines, R.id.tv_p375_state).text.toString())

        part<TextView>(lines, R.id.tv_check_p375).performClick()
        // The server document is polled first; settle then lets the screen's refresh run before
        // the label is read.
        waitUntil("the check") { num(doc("BJ000002")["fstatus"]) == 1.0 }
        settle()
        assertEquals("审核", part<TextView>(lines, R.id.tv_p375_state).text.toString())
        part<TextView>(lines, R.id.tv_uncheck_p375).performClick()
        // The uncheck returns fstatus to 0.0, so the document ends as it was seeded.
        waitUntil("the uncheck") { num(doc("BJ000002")["fstatus"]) == 0.0 }
    }

    @Test
    fun `PUR-09 the purchase inquiries are listed and filtered by closed state`() {
        // Position 5 of the same order menu opens the purchase-inquiry list.
        val list = entry(5) as PurchaseAskPriceListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p315)
        val all = rowsWhen(rv, 2)
        // The supplier label is checked alone because the supplier name is not asserted.
        assertTrue(all.toString(), all.any { it.contains("XJ000001") && it.contains("供应商：") })
        // The closed tab leaves XJ000002 and the unclosed tab leaves XJ000001; each asserts on the
        // only remaining row.
        tap(list, R.id.tv_closed_p315)
        assertTrue(rowsWhen(rv, 1)[0].contains("XJ000002"))
        tap(list, R.id.tv_unclosed_p315)
        assertTrue(rowsWhen(rv, 1)[0].contains("XJ000001"))
    }

    @Test
    fun `PUR-09 the NingXin account set lists the inquiries on its own tab`() {
        // Logs in under the named account set and opens position 15 of a different menu list,
        // found by its title text, which should lead to the account set's own inquiry screen.
        val list = openEntry(login(accountSet = "柠芯电子"), "柠芯", R.id.rv_report_form_p559, 15) as PurchaseAskPriceNingXinListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p595)
        rowsWhen(rv, 2)
        // On this screen the check tab leaves one row, whose specification and state text are both
        // asserted.
        tap(list, R.id.tv_check_p595)
        val checked = rowsWhen(rv, 1)
        assertTrue(checked.toString(), checked[0].contains("规格：M4x12") && checked[0].contains("审核"))
    }

    @Test
    fun `PUR-10 PUR-11 a purchase inquiry shows its lines and is checked`() {
        val list = entry(5) as PurchaseAskPriceListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p315)
        rowsWhen(rv, 2)
        tapRow(rv, "XJ000001")
        val detail = open(list, PurchaseAskPriceListDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_sell_p317)
        assertTrue(rowsWhen(lines, 1)[0].contains("塑料外壳"))
        assertEquals("未审", part<TextView>(lines, R.id.tv_p317_state).text.toString())
        part<TextView>(lines, R.id.tv_check_p317).performClick()
        waitUntil("the check") { num(doc("XJ000001")["fstatus"]) == 1.0 }
        settle()
        assertEquals("审核", part<TextView>(lines, R.id.tv_p317_state).text.toString())
    }

    @Test
    fun `SAL-08 the stock-prep orders are listed and filtered by client`() {
        // Position 3 of the order menu opens the stock-prep list.
        val list = entry(3) as PickGoodsListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p259)
        val all = rowsWhen(rv, 2)
        assertTrue(all.toString(), all.any { it.contains("BH000001") && it.contains("客户：华东贸易有限公司") })

        // The filter icon starts a filter screen, which in turn starts the client list; the nested
        // pick calls hand each result back to the screen that started it, innermost first.
        tap(list, R.id.iv_filt_p259)
        pick(list, PayApplyFiltActivity::class.java) { filt ->
            tap(filt, R.id.ll_client_p225)
            pick(filt, ClientListActivity::class.java) {
                val clients = it.findViewById<RecyclerView>(R.id.rv_contact)
                // The client list loads three clients before one can be tapped.
                waitUntil("the clients") { rows(clients).size == 3 }
                tapRow(clients, "南方电子商行")
            }
            tap(filt, R.id.tv_commit_p225)
        }
        // Once filtered by the chosen client, only BH000002 is left.
        assertTrue(rowsWhen(rv, 1)[0].contains("BH000002"))
    }

    @Test
    fun `SAL-09 SAL-11 a stock-prep order shows its lines and is checked`() {
        val list = entry(3) as PickGoodsListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p259)
        rowsWhen(rv, 2)
        tapRow(rv, "BH000001")
        val detail = open(list, PickGoodsListDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_sell_p278)
        val line = rowsWhen(lines, 1)[0]
        assertTrue(line, line.contains("智能控制器") && line.contains("物料内码: P001") && line.contains("仓库数量: 134"))   // 120 + 20 in - 6 out
        assertEquals("未审", part<TextView>(lines, R.id.tv_p309_state).text.toString())
        part<TextView>(lines, R.id.tv_check_p302).performClick()
        waitUntil("the check") { num(doc("BH000001")["fstatus"]) == 1.0 }
        settle()
        // This detail screen labels a checked order differently from the quotation and inquiry
        // screens, so the expected text differs.
        assertEquals("已审", part<TextView>(lines, R.id.tv_p309_state).text.toString())
    }

    @Test
    fun `SAL-10 a stock-prep order is created for a client with goods`() {
        val list = entry(3) as PickGoodsListActivity
        tap(list, R.id.iv_add_p259)
        val add = screen(list, AddPickGoodsOrderActivity::class.java)
        // The bill number reaches the add screen after it opens, so it is waited for before being
        // read and later used to find the saved document.
        waitUntil("the bill number") { text(add, R.id.tv_fbillno_p260).isNotEmpty() }
        val no = text(add, R.id.tv_fbillno_p260)
        assertTrue(no, no.startsWith("BH"))
        tap(add, R.id.tv_commit_p260)
        // Committing with no material is refused by a toast before anything is sent.
        assertEquals("请添加物料", lastToast())

        tap(add, R.id.ll_client_p260)
        pick(add, ClientListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_contact)
            waitUntil("the clients") { rows(rv).size == 3 }
            tapRow(rv, "南方电子商行")
        }
        tap(add, R.id.ll_add_p260)
        pickGoods(add, "包装纸箱", "40")
        tap(add, R.id.tv_commit_p260)
        // The save is confirmed on the server by looking up the bill number read earlier.
        waitUntil("the save") { erp.store().docByNo(no) != null }
        val saved = doc(no)
        // The client picked by name is stored under id 2, and the goods line points to item 5 with
        // the quantity 40 typed into the picker.
        assertEquals(2.0, num(saved["fcustid"]), 0.0)
        @Suppress("UNCHECKED_CAST")
        val line = (saved["entry"] as List<Map<String, Any?>>).single()
        assertEquals(5.0, num(line["fitemid"]), 0.0)
        assertEquals(40.0, num(line["fqty"]), 0.0)
    }
}
