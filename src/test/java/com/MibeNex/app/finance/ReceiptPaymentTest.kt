/*
 * Covers receipts (entry 0 of the extension tab) and payments (entry 1): which rows a period,
 * keyword or supplier filter leaves, the list totals, detail lines, and check and uncheck. Check
 * and uncheck must change both the label and fstatus in the store. Some refusals show a toast at
 * once and are read with lastToast, while others arrive later and are awaited with waitForToast.
 * The last test logs in as clerk and asserts that the receipt list is never started.
 */
package com.MibeNex.app.finance

import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.MoneyPayListActivity
import com.MibeNex.app.ui.activity.MoneyPayListDetailActivity
import com.MibeNex.app.ui.activity.MoneyReceiveListActivity
import com.MibeNex.app.ui.activity.MoneyReceiveListDetailActivity
import com.MibeNex.app.ui.activity.PurchaseOrderFiltConditionActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Receipts (收款单) and payments (付款单): list, view, check. */
class ReceiptPaymentTest : FinanceTestCase() {

    @Test
    fun `FIN-01 receipts list by period and keyword`() {
        val list = extension(0) as MoneyReceiveListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p377)
        // settle lets the first load finish, so the check below is not passed just by a list that
        // is still empty while loading.
        settle()
        // this month holds no receipt: the seeded one is older
        assertFalse(rows(rv).any { it.contains("XSKD000001") })
        // Only after this tap does the older seeded receipt appear, so the tap widens the list
        // beyond the current month.
        tap(list, R.id.iv_p377_delete)
        waitForRow(rv, "系统单号：XSKD000001")
        assertTrue(rows(rv).contains("客户：华东贸易有限公司"))
        // The total of 1500 matches the one receipt's line amount seen in its detail.
        assertEquals("合计 : 1500", text(list, R.id.tv_p377_total))
        list.findViewById<EditText>(R.id.et_search_p377).setText("XSKD999")
        // Setting the text alone does not search. The search action sent to the field starts it.
        list.findViewById<EditText>(R.id.et_search_p377).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the empty list") { rows(rv).none { it.contains("XSKD000001") } }
    }

    @Test
    fun `FIN-02 FIN-03 a receipt shows its lines and is unchecked then checked`() {
        val list = extension(0) as MoneyReceiveListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p377)
        tap(list, R.id.iv_p377_delete)
        waitForRow(rv, "XSKD000001")
        clickRow(rv, 0)
        val detail = open(list, MoneyReceiveListDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_sell_p380)
        waitForRow(lines, "1500")
        assertTrue(rows(lines).containsAll(listOf("订单单号: XOUT000001", "币别：人民币", "源单类型：21")))
        assertEquals("系统单号: XSKD000001", text(detail, R.id.tv_p380_order_no))
        assertEquals("客户：华东贸易有限公司", text(detail, R.id.tv_p380_client_name))
        assertEquals("审核", text(detail, R.id.tv_p380_state))

        // The seeded receipt starts checked, so checking is refused at once.
        tap(detail, R.id.tv_check_p380)
        assertEquals("当前状态是审核", lastToast())
        tap(detail, R.id.tv_uncheck_p380)
        waitForToast("订单状态修改成功")
        assertEquals("未审", text(detail, R.id.tv_p380_state))
        assertEquals(0, status("XSKD000001"))
        tap(detail, R.id.tv_check_p380)
        // The re-check is awaited through the store, since no toast is read this time.
        waitUntil("the check") { status("XSKD000001") == 1 }
        assertEquals("审核", text(detail, R.id.tv_p380_state))
    }

    @Test
    fun `FIN-04 payments list by period and keyword`() {
        val list = extension(1) as MoneyPayListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p378)
        waitForRow(rv, "系统单号：XFKD000001")
        assertTrue(rows(rv).contains("供应商：精工五金厂"))
        assertEquals("合计 : 200", text(list, R.id.tv_p378_total))
        // this month (本月) holds no payment: the seeded one is older
        tap(list, R.id.tv_timer_p378)
        // Row 5 of the period picker is expected to be this month.
        pick(list, TimerListActivity::class.java) { clickRow(it.findViewById(R.id.rv_p506), 5) }
        waitUntil("the empty list") { rows(rv).none { it.contains("XFKD000001") } }
        // iv_p378_delete undoes the period and iv_delete_p378 the keyword. Each tap must bring
        // XFKD000001 back before the next filter is tried.
        tap(list, R.id.iv_p378_delete)
        waitForRow(rv, "XFKD000001")
        list.findViewById<EditText>(R.id.et_search_p378).setText("XFKD999")
        list.findViewById<EditText>(R.id.et_search_p378).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the empty list") { rows(rv).none { it.contains("XFKD000001") } }
        tap(list, R.id.iv_delete_p378)
        waitForRow(rv, "XFKD000001")
        tap(list, R.id.iv_filt_p378)
        pick(list, PurchaseOrderFiltConditionActivity::class.java) { filt ->
            tap(filt, R.id.ll_p2_filt_supplier)
            // XFKD000001 is 精工五金厂's, per the row above, so choosing 恒通塑胶 must hide it.
            pickRow(filt, SupplierListActivity::class.java, R.id.rv_p7_contact, "恒通塑胶", 1)
            tap(filt, R.id.tv_p2_filt_commit)
        }
        waitUntil("the supplier's payments only") { rows(rv).none { it.contains("XFKD000001") } }
    }

    @Test
    fun `FIN-05 FIN-06 a payment shows its lines and is checked`() {
        val list = extension(1) as MoneyPayListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p378)
        waitForRow(rv, "XFKD000001")
        clickRow(rv, 0)
        val detail = open(list, MoneyPayListDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_sell_p382)
        waitForRow(lines, "200")
        assertTrue(text(detail, R.id.tv_p382_order_no).endsWith("XFKD000001"))
        assertEquals("未审", text(detail, R.id.tv_p382_state))
        // The seeded payment is unchecked, so unchecking is refused at once.
        tap(detail, R.id.tv_uncheck_p382)
        assertEquals("当前状态是未审核", lastToast())
        tap(detail, R.id.tv_check_p382)
        waitForToast("订单状态修改成功")
        assertEquals(1, status("XFKD000001"))
        assertEquals("审核", text(detail, R.id.tv_p382_state))
    }

    @Test
    fun `FIN-06 a check refused by the server leaves the status`() {
        val list = extension(1) as MoneyPayListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p378)
        waitForRow(rv, "XFKD000001")
        clickRow(rv, 0)
        val detail = open(list, MoneyPayListDetailActivity::class.java)
        waitForRow(detail.findViewById(R.id.rv_sell_p382), "200")
        erp.store().docByNo("XFKD000001")!!["fstatus"] = 1   // checked meanwhile at another desk
        // The screen still shows 未审 while the store already holds 1, so the refusal has to come
        // back from the check request itself.
        tap(detail, R.id.tv_check_p382)
        waitForToast("单据已审核")
        // The label is left as it was, not set to 审核.
        assertEquals("未审", text(detail, R.id.tv_p382_state))
    }

    @Test
    fun `FIN-01 the extension tab refuses a user without the right`() {
        val main = login(user = "clerk", password = "111111")
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tablayout_p618)
        (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "扩展" }.let { tabs.getTabAt(it)!!.select() }
        settle()
        // Entry 0 is the receipt list, the same entry the first test opens.
        clickRow(main.findViewById(R.id.rv_extend), 0)
        waitForToast("没有权限: 1000201")
        // generateSequence stops at the first null, so this drains every screen main started and
        // asserts that none is the receipt list.
        assertTrue(generateSequence { nextScreen(main) }.none { it.component!!.className == MoneyReceiveListActivity::class.java.name })
    }
}
