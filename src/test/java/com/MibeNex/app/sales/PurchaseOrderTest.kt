/*
 * UI tests for purchase orders, run against the stub ERP server: listing with status tabs, keyword
 * and advanced filters, the detail header, first-check, check and uncheck, a reject by a second
 * user, and creating an order. list and detail take a user so the reject test can log in as that
 * other account. Review steps wait on the server document's status fields, then settle before the
 * detail's state text is read. The create test builds the order through picker activities and
 * checks the saved document.
 */
package com.MibeNex.app.sales

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddPurchaseOrderActivity
import com.MibeNex.app.ui.activity.PurchaseOrderDetailActivity
import com.MibeNex.app.ui.activity.PurchaseOrderListActivity
import com.MibeNex.app.ui.activity.PurchasePersonActivity
import com.MibeNex.app.ui.activity.SelectedGoodListDetailActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Purchase orders: list and filter, view, create, review (check, first-check, reject). */
class PurchaseOrderTest : SalesCase() {

    /**
     * Defaults to the usual test account; only the reject test passes another one.
     */
    private fun list(user: String = "manager", password: String = "123456") =
        entry(1, user, password) as PurchaseOrderListActivity

    /**
     * Waits for the two fixture orders, taps the one with the given bill number and returns the
     * detail activity caught by open.
     */
    private fun detail(fbillno: String, user: String = "manager", password: String = "123456"): PurchaseOrderDetailActivity {
        val list = list(user, password)
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p398)
        rowsWhen(rv, 2)
        tapRow(rv, fbillno)
        return open(list, PurchaseOrderDetailActivity::class.java)
    }

    @Test
    fun `PUR-01 the purchase orders are listed and filtered by status and keyword`() {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p398)
        val all = rowsWhen(rv, 2)
        assertTrue(all.toString(), all.any { it.contains("POORD000001") && it.contains("精工五金厂") })

        tap(list, R.id.tv_uncheck_p398)
        assertTrue(rowsWhen(rv, 1)[0].contains("POORD000002"))
        tap(list, R.id.tv_check_p398)
        assertTrue(rowsWhen(rv, 1)[0].contains("POORD000001"))

        // Clearing the status filter brings back both orders before the keyword search.
        tap(list, R.id.iv_delete_filt_p398)
        rowsWhen(rv, 2)
        // apply sets the text, and the search editor action submits it; only 000002 matches the
        // keyword.
        list.findViewById<TextView>(R.id.et_search_p398).apply { text = "加急" }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(rowsWhen(rv, 1)[0].contains("POORD000002"))
    }

    @Test
    fun `PUR-02 a purchase order shows its supplier and lines`() {
        val detail = detail("POORD000001")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods)
        val lines = rowsWhen(rv, 2)
        assertTrue(lines.toString(), lines.any { it.contains("不锈钢螺丝") })
        assertEquals("系统单号: POORD000001", part<TextView>(rv, R.id.tv_p508_fbillno).text.toString())
        assertEquals("供应商: 精工五金厂", part<TextView>(rv, R.id.tv_p508_client).text.toString())
        assertEquals("审核", part<TextView>(rv, R.id.tv_p508_state).text.toString())
    }

    @Test
    fun `PUR-01 the advanced filter shows just the orders of the chosen state`() {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p398)
        rowsWhen(rv, 2)
        // filterState uses the filter icon and state index 1, after which only the checked order
        // remains.
        filterState(list, R.id.iv_filt_p398, 1)
        assertTrue(rowsWhen(rv, 1)[0].contains("POORD000001"))
    }

    @Test
    fun `PUR-04 a purchase order is first-checked, checked and unchecked`() {
        val detail = detail("POORD000002")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods)
        rowsWhen(rv, 1)
        part<TextView>(rv, R.id.tv_firstcheck_p508).performClick()
        // The first check is held in fstatuscs, apart from the check status in fstatus.
        waitUntil("the first check") { num(doc("POORD000002")["fstatuscs"]) == 1.0 }
        settle()
        assertEquals("初审", part<TextView>(rv, R.id.tv_p508_statecs).text.toString())

        part<TextView>(rv, R.id.tv_check_p508).performClick()
        waitUntil("the check") { num(doc("POORD000002")["fstatus"]) == 1.0 }
        settle()
        assertEquals("审核", part<TextView>(rv, R.id.tv_p508_state).text.toString())
        // a checked order keeps its first check
        part<TextView>(rv, R.id.tv_unfirstcheck_p508).performClick()
        // There is no server wait here: the refusal is read as a toast right after the click.
        assertEquals("当前已经是反初审", lastToast())

        part<TextView>(rv, R.id.tv_uncheck_p508).performClick()
        waitUntil("the uncheck") { num(doc("POORD000002")["fstatus"]) == 0.0 }
        settle()
        assertEquals("未审", part<TextView>(rv, R.id.tv_p508_state).text.toString())
    }

    @Test
    fun `PUR-04 a person in charge rejects a checked purchase order`() {
        val detail = detail("POORD000001", "boss", "888888")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods)
        rowsWhen(rv, 2)
        val reject = part<TextView>(rv, R.id.tv_reject_p508)
        // For this user the reject button of a checked order is shown.
        assertEquals(View.VISIBLE, reject.visibility)
        reject.performClick()
        waitUntil("the reject") { num(doc("POORD000001")["fstatus"]) == 0.0 }
        // A successful reject also closes the detail screen.
        waitUntil("the screen to close") { detail.isFinishing }
    }

    @Test
    fun `PUR-03 a purchase order is created from supplier, buyer and goods`() {
        val list = list()
        tap(list, R.id.tv_add_p398)
        val add = screen(list, AddPurchaseOrderActivity::class.java)
        waitUntil("the bill number") { text(add, R.id.tv_p5_add_num).isNotEmpty() }
        val no = text(add, R.id.tv_p5_add_num)
        assertTrue(no, no.startsWith("POORD"))

        tap(add, R.id.ll_p5_add_select_client)
        pick(add, SupplierListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p7_contact)
            waitUntil("the suppliers") { rows(rv).size == 3 }
            tapRow(rv, "精工五金厂")
        }
        assertEquals("精工五金厂", text(add, R.id.tv_p5_add_client))
        tap(add, R.id.ll_p5_add_select_sell_person)
        pick(add, PurchasePersonActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p6_sell_person)
            waitUntil("the buyers") { rows(rv).size == 4 }
            tapRow(rv, "赵采购")
        }
        assertEquals("赵采购", text(add, R.id.tv_p5_add_select_sell_person))

        tap(add, R.id.ll_p5_add_select_good)
        // pickGoods takes a material name, a quantity and optionally a price; the second pick
        // below gives no price.
        pickGoods(add, "不锈钢螺丝", "1000", "0.21")
        // a second line is picked, then opened and removed again
        tap(add, R.id.ll_p5_add_select_good)
        pickGoods(add, "包装纸箱", "5")
        // Row 1 is the second picked line, and removing it from its detail screen leaves only the
        // first line.
        clickRow(add.findViewById(R.id.rv_p5_add_select_goods), 1)
        pick(add, SelectedGoodListDetailActivity::class.java) { tap(it, R.id.tv_single_remove) }
        tap(add, R.id.tv_p5_add_save)
        waitUntil("the save") { erp.store().docByNo(no) != null }
        val saved = doc(no)
        assertEquals(1.0, num(saved["fsupplyid"]), 0.0)
        assertEquals(2.0, num(saved["fempid"]), 0.0)
        @Suppress("UNCHECKED_CAST")
        val line = (saved["entry"] as List<Map<String, Any?>>).single()
        assertEquals(1.0, num(line["fitemid"]), 0.0)
        assertEquals(1000.0, num(line["fqty"]), 0.0)
        assertEquals(0.21, num(line["fprice"]), 0.0)
    }
}
