/*
 * Drives the sales-order screens: the list with its tabs, search, period and advanced filter, the
 * detail with check, uncheck and reject, and the add screen that saves a new order. Most tests
 * reach a screen through list() or detail(), wait with rowsWhen for the expected rows, and confirm
 * each action on the server through doc before checking the screen again. Pickers for client,
 * seller, settlement, goods and period are answered through pick, which hands each picker's result
 * back to the screen that started it. Two tests launch older screens directly after login, and
 * three log in as other users to test rights: one may reject, one is refused the check.
 */
package com.MibeNex.app.sales

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrderBean
import com.MibeNex.app.ui.activity.AddSellOrderActivity
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.SellOrderDetailActivity
import com.MibeNex.app.ui.activity.SellOrderFiltConditionActivity
import com.MibeNex.app.ui.activity.SellOrderListActivity
import com.MibeNex.app.ui.activity.SellOutDetailActivity
import com.MibeNex.app.ui.activity.SelectedGoodListDetailActivity
import com.MibeNex.app.ui.activity.SellerListActivity
import com.MibeNex.app.ui.activity.SettlementTypeListActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Sales orders: list and filter, view, create, check and uncheck. */
class SellOrderTest : SalesCase() {

    /**
     * Logs in as manager and opens position 0 of the order menu, the sales-order list.
     */
    private fun list(): SellOrderListActivity = entry(0) as SellOrderListActivity

    @Test
    fun `SAL-01 the sales orders are listed and filtered by status and keyword`() {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p390)
        // Three seeded orders appear with no filter; the quantity field beside the list is read
        // once they are loaded.
        val all = rowsWhen(rv, 3)
        assertTrue(all.toString(), all.any { it.contains("SEORD000001") && it.contains("华东贸易有限公司") && it.contains("已审") })
        assertEquals("数量：45", text(list, R.id.tv_p390_num))

        // The unchecked tab leaves only SEORD000002.
        tap(list, R.id.tv_uncheck_p390)
        val unchecked = rowsWhen(rv, 1)
        assertTrue(unchecked.toString(), unchecked[0].contains("SEORD000002") && unchecked[0].contains("未审"))

        // Clearing the status filter before tapping the finish tab makes that tab the only filter,
        // which leaves SEORD000003; clearing again brings back all three.
        tap(list, R.id.iv_delete_filt_p390)
        tap(list, R.id.tv_finish_p390)
        assertTrue(rowsWhen(rv, 1)[0].contains("SEORD000003"))
        tap(list, R.id.iv_delete_filt_p390)
        rowsWhen(rv, 3)
        // The search runs on the keyboard's search action, not on each change of text, so
        // onEditorAction is sent after setting the text.
        list.findViewById<TextView>(R.id.et_search_p390).apply { text = "SEORD000003" }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(rowsWhen(rv, 1)[0].contains("SEORD000003"))

        // the period: this year holds none of the seeded orders, "all" holds them again
        list.findViewById<TextView>(R.id.et_search_p390).text = ""
        // Rows 11 and 12 of the period picker should give 0 and 3 orders; each pass taps the
        // period label and picks a row.
        for ((period, count) in listOf(11 to 0, 12 to 3)) {
            tap(list, R.id.tv_timer_p390)
            pick(list, TimerListActivity::class.java) { clickRow(it.findViewById(R.id.rv_p506), period) }
            rowsWhen(rv, count)
        }
        // the advanced filter: the unchecked state chosen there
        filterState(list, R.id.iv_filt_p390, 0)
        assertTrue(rowsWhen(rv, 1)[0].contains("SEORD000002"))
    }

    @Test
    fun `SAL-U1 the legacy sales-order filter hands its conditions back`() {
        login()
        // The filter screen is launched by itself, so its conditions are read from the result
        // intent it sets before finishing.
        val filter = launch(SellOrderFiltConditionActivity::class.java)
        typeIn(filter, R.id.et_filt_data_search, "SEORD000003")
        tap(filter, R.id.tv_filt_commit)
        assertTrue(filter.isFinishing)
        // The typed keyword fills the last two slots of the returned list, and the other slots
        // keep their unset values.
        assertEquals(listOf("", "", "", "", "-1", "SEORD000003", "SEORD000003"),
            shadowOf(filter).resultIntent.getStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE"))
    }

    @Test
    fun `SAL-U2 removing a line of the legacy sales-order detail updates its total`() {
        login()
        // A bare order bean with id, bill number, status and date is enough for the detail screen
        // to load its lines.
        val order = SellOrderBean.ResultBean.OrderBean().apply {
            FInterID = 10002; FBillNo = "SEORD000002"; FStatus = 0
            FDate = SellOrderBean.ResultBean.OrderBean.FDateBean().apply { date = "2025-06-04 00:00:00" }
        }
        val detail = launch(SellOutDetailActivity::class.java, Intent().putExtra(SellOutDetailActivity.SINGLE_ORDER_DATA, order))
        val rv = detail.findViewById<RecyclerView>(R.id.rv_sell_order_goods)
        rowsWhen(rv, 1)
        // The total of the single loaded line is 1275; removing that line leaves no lines, and the
        // total drops to 0.
        assertEquals("1275", text(detail, R.id.tv_order_detail_total_price))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_order_goods_remove).performClick()
        assertEquals("0", text(detail, R.id.tv_order_detail_total_price))
    }

    /**
     * Opens the list, waits for its three orders, and opens the detail of the order whose row
     * contains fbillno.
     */
    private fun detail(fbillno: String): SellOrderDetailActivity {
        val list = list()
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p390)
        rowsWhen(rv, 3)
        tapRow(rv, fbillno)
        return open(list, SellOrderDetailActivity::class.java)
    }

    @Test
    fun `SAL-02 a sales order shows its header and lines`() {
        val detail = detail("SEORD000001")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_sell_order_goods)
        val lines = rowsWhen(rv, 2)
        assertTrue(lines.toString(), lines[0].contains("智能控制器"))
        // The header fields are read with part because the detail keeps them in the goods list's
        // header.
        assertEquals("系统单号: SEORD000001", part<TextView>(rv, R.id.tv_p507_fbillno).text.toString())
        assertEquals("客户: 华东贸易有限公司", part<TextView>(rv, R.id.tv_p507_client).text.toString())
        assertEquals("已审", part<TextView>(rv, R.id.tv_p507_state).text.toString())
    }

    @Test
    fun `SAL-04 a sales order is checked and unchecked`() {
        val detail = detail("SEORD000002")
        val rv = detail.findViewById<RecyclerView>(R.id.rv_sell_order_goods)
        rowsWhen(rv, 1)
        // SEORD000002 starts unchecked; after the check the server's fstatus becomes 1.0, and
        // settle lets the screen redraw before the label is read.
        part<TextView>(rv, R.id.tv_check_p507).performClick()
        waitUntil("the check") { num(doc("SEORD000002")["fstatus"]) == 1.0 }
        settle()
        assertEquals("已审", part<TextView>(rv, R.id.tv_p507_state).text.toString())

        part<TextView>(rv, R.id.tv_check_p507).performClick()
        // A second check on an order that is already checked is refused by a toast.
        assertEquals("当前订单是已审状态", lastToast())
        part<TextView>(rv, R.id.tv_uncheck_p507).performClick()
        waitUntil("the uncheck") { num(doc("SEORD000002")["fstatus"]) == 0.0 }
        settle()
        assertEquals("未审", part<TextView>(rv, R.id.tv_p507_state).text.toString())
    }

    @Test
    fun `SAL-03 a sales order is created from client, seller, settlement and goods`() {
        val list = list()
        tap(list, R.id.tv_add_p390)
        val add = screen(list, AddSellOrderActivity::class.java)
        // The new bill number is assigned after the screen opens; it is waited for because the
        // saved document is later found by it.
        waitUntil("the bill number") { text(add, R.id.tv_add_num).isNotEmpty() }
        val no = text(add, R.id.tv_add_num)

        tap(add, R.id.ll_add_select_client)
        pick(add, ClientListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_contact)
            waitUntil("the clients") { rows(rv).size == 3 }
            tapRow(rv, "南方电子商行")
        }
        // Each pick is followed by a check of the label that the picker's result filled in, which
        // shows the result was handed back.
        assertEquals("南方电子商行", text(add, R.id.tv_add_client))
        tap(add, R.id.ll_add_select_sell_person)
        pick(add, SellerListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_sell_person)
            waitUntil("the sellers") { rows(rv).size == 4 }
            tapRow(rv, "王经理")
        }
        tap(add, R.id.ll_add_pay_type)
        pick(add, SettlementTypeListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p92_worker)
            waitUntil("the settlements") { rows(rv).size == 3 }
            tapRow(rv, "银行转账")
        }
        assertEquals("银行转账", text(add, R.id.tv_pay_type))

        tap(add, R.id.ll_add_select_good)
        pickGoods(add, "智能控制器", "3")
        // the line is opened and its quantity changed before saving
        clickRow(add.findViewById(R.id.rv_add_select_goods), 0)
        pick(add, SelectedGoodListDetailActivity::class.java) {
            typeIn(it, R.id.et_single_num, "4")
            tap(it, R.id.tv_single_save)
        }
        // The total follows the edited quantity: 4 × 260 = 1040, with 260 the price asserted on
        // the saved line.
        assertEquals("1040", text(add, R.id.tv_add_total_price))

        tap(add, R.id.tv_add_save)
        waitUntil("the save") { erp.store().docByNo(no) != null }
        val saved = doc(no)
        // The client picked by name is saved as id 2 and the bank-transfer settlement as id 3.
        assertEquals(2.0, num(saved["fcustid"]), 0.0)
        assertEquals(3.0, num(saved["fsettleid"]), 0.0)
        @Suppress("UNCHECKED_CAST")
        val line = (saved["entry"] as List<Map<String, Any?>>).single()
        assertEquals(4.0, num(line["fitemid"]), 0.0)
        assertEquals(4.0, num(line["fqty"]), 0.0)
        assertEquals(260.0, num(line["fprice"]), 0.0)
        // The add screen closes only after the save succeeds.
        waitUntil("the screen to close") { add.isFinishing }
    }

    @Test
    fun `SAL-03 a bill number another user took meanwhile is replaced by a new one`() {
        val list = list()
        tap(list, R.id.tv_add_p390)
        val add = screen(list, AddSellOrderActivity::class.java)
        waitUntil("the bill number") { text(add, R.id.tv_add_num).isNotEmpty() }
        val taken = text(add, R.id.tv_add_num)
        tap(add, R.id.ll_add_select_good)
        pickGoods(add, "包装纸箱", "5")
        // another user saves an order under the same number first
        val other = java.net.URL(erp.baseUrl() + "/api/app2/saleOrderSave").openConnection() as java.net.HttpURLConnection
        other.requestMethod = "POST"
        other.doOutput = true
        other.setRequestProperty("Content-Type", "application/json")
        other.outputStream.use { it.write("""{"fbillno":"$taken","customerid":"1","param":[{"fnumber_wl":"5","fqty":"1"}]}""".toByteArray()) }
        assertEquals(200, other.responseCode)

        tap(add, R.id.tv_add_save)
        // The first save under the taken number fails, and the screen fetches a different number;
        // the second save is then stored under it.
        waitUntil("a new bill number") { text(add, R.id.tv_add_num).let { it.isNotEmpty() && it != taken } }
        tap(add, R.id.tv_add_save)
        val no = text(add, R.id.tv_add_num)
        waitUntil("the save") { erp.store().docByNo(no) != null }
        // The earlier document keeps customer 1 from the outside POST, so the taken number was not
        // overwritten.
        assertEquals(1.0, num(doc(taken)["fcustid"]), 0.0)
    }

    @Test
    fun `SAL-03 saving needs goods first`() {
        val list = list()
        tap(list, R.id.tv_add_p390)
        val add = screen(list, AddSellOrderActivity::class.java)
        tap(add, R.id.tv_add_save)
        // Saving with no goods is refused by a toast before anything is sent.
        assertEquals("请选取商品", lastToast())
    }

    @Test
    fun `SAL-04 a person in charge rejects a checked sales order`() {
        // The boss user sees a reject button on a checked order.
        val list = entry(0, "boss", "888888") as SellOrderListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p390)
        rowsWhen(rv, 3)
        tapRow(rv, "SEORD000001")
        val detail = open(list, SellOrderDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rv_sell_order_goods)
        rowsWhen(goods, 2)
        val reject = part<TextView>(goods, R.id.tv_reject_p507)
        assertEquals(android.view.View.VISIBLE, reject.visibility)
        reject.performClick()
        // Rejecting sets fstatus back to 0.0 and closes the detail screen.
        waitUntil("the reject") { num(doc("SEORD000001")["fstatus"]) == 0.0 }
        waitUntil("the screen to close") { detail.isFinishing }
    }

    @Test
    fun `SAL-04 a user without the check right is refused and the order stays unchecked`() {
        // The clerk user may open the order but is refused the check by a toast naming the missing
        // right.
        val list = entry(0, "clerk", "111111") as SellOrderListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_parent_p390)
        rowsWhen(rv, 3)
        tapRow(rv, "SEORD000002")
        val detail = open(list, SellOrderDetailActivity::class.java)
        val goods = detail.findViewById<RecyclerView>(R.id.rv_sell_order_goods)
        part<TextView>(goods, R.id.tv_check_p507).performClick()
        waitUntil("the refusal") { lastToast() == "没有权限: Check" }
        // The refusal leaves the server document unchecked.
        assertEquals(0.0, num(doc("SEORD000002")["fstatus"]), 0.0)
    }
}
