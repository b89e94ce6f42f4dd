/*
 * Drives the payment-application screens from entry 3 of the extension tab: listing, filtering,
 * viewing, creating and checking. Each test checks both what the screens show and what erp.store()
 * then holds. Pickers are driven through pick and pickRow. These build the picker from the intent
 * the current screen started and hand its result back before the next step runs. Tests that create
 * a bill read the new number from the edit screen and later look it up in the store. Two tests
 * change store documents mid-test, one to add lines and one to take a number.
 */
package com.MibeNex.app.finance

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.CurrencyTypeActivity
import com.MibeNex.app.ui.activity.PayApplyEditActivity
import com.MibeNex.app.ui.activity.PayApplyFiltActivity
import com.MibeNex.app.ui.activity.PayApplyListActivity
import com.MibeNex.app.ui.activity.PayApplyListDetailActivity
import com.MibeNex.app.ui.activity.PayApplyOrderListActivity
import com.MibeNex.app.ui.activity.PayTypeListActivity
import com.MibeNex.app.ui.activity.SubjectAreaActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Payment applications (付款申请): list, filter, view, create from purchase-in bills, check. */
class PaymentApplicationTest : FinanceTestCase() {

    /**
     * The cast fails the test at once if entry 3 opens any other screen.
     */
    private fun applications(): PayApplyListActivity = extension(3) as PayApplyListActivity

    @Test
    fun `FIN-11 payment applications list and supplier filter`() {
        val list = applications()
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p222)
        waitForRow(rv, "系统单号：FKSQ000001")
        assertTrue(rows(rv).containsAll(listOf("供应商：恒通塑胶", "结算账户：银行存款-工行")))
        // pick looks up the intent this screen has started, so the tap that starts the filter has
        // to come before it.
        tap(list, R.id.iv_filt_p222)
        pick(list, PayApplyFiltActivity::class.java) { filt ->
            tap(filt, R.id.ll_supplier_p225)
            // Picking nests here. The supplier's result returns to the filter screen, and the
            // filter's own result reaches the list only after tv_commit_p225 closes it, which pick
            // asserts.
            pickRow(filt, SupplierListActivity::class.java, R.id.rv_p7_contact, "精工五金厂", 0)
            assertEquals("精工五金厂", text(filt, R.id.tv_supplier_p225))
            tap(filt, R.id.tv_commit_p225)
        }
        // FKSQ000001 belongs to 恒通塑胶, as its detail shows in the check test, so filtering on 精工五金厂
        // must drop it.
        waitUntil("the filtered list") { rows(rv).none { it.contains("FKSQ000001") } }
    }

    @Test
    fun `FIN-11 the filter wants both dates or none`() {
        val list = applications()
        tap(list, R.id.iv_filt_p222)
        // open is used rather than pick, because the refused commit leaves the filter open and
        // pick would fail its isFinishing assertion.
        val filt = open(list, PayApplyFiltActivity::class.java)
        // Only the start date is set, written straight into the TextView, so the end date stays
        // empty.
        filt.findViewById<android.widget.TextView>(R.id.tv_start_p225).text = "2025-06-01"
        tap(filt, R.id.tv_commit_p225)
        assertEquals("请补充筛选时间", lastToast())
        assertFalse(filt.isFinishing)
    }

    @Test
    fun `FIN-12 FIN-14 a payment application shows its lines and is checked`() {
        val list = applications()
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p222)
        waitForRow(rv, "FKSQ000001")
        clickRow(rv, 0)
        val detail = open(list, PayApplyListDetailActivity::class.java)
        waitForRow(detail.findViewById(R.id.rv_order_p387), "物料名称：")
        assertTrue(rows(detail.findViewById(R.id.rv_order_p387)).any { it.startsWith("数量：200") })
        assertEquals("系统单号：FKSQ000001", text(detail, R.id.tv_p387_order_no))
        assertEquals("供应商：恒通塑胶", text(detail, R.id.tv_p387_cust_name))
        assertEquals("未审", text(detail, R.id.tv_p387_state))
        tap(detail, R.id.tv_check_p387)
        waitForToast("订单状态修改成功")
        // status reads fstatus from the stored document, so this proves the check reached the
        // store and did not only change the label.
        assertEquals(1, status("FKSQ000001"))
        assertEquals("审核", text(detail, R.id.tv_p387_state))
        // Checking a checked bill is refused. The toast is read right after the tap's short
        // settle, without waiting.
        tap(detail, R.id.tv_check_p387)
        assertEquals("当前状态是审核", lastToast())
    }

    @Test
    fun `FIN-13 a payment application is made from a purchase-in bill`() {
        val list = applications()
        tap(list, R.id.iv_add_p222)
        val edit = open(list, PayApplyEditActivity::class.java)
        waitUntil("the bill number") { text(edit, R.id.tv_num_p226).isNotEmpty() }
        // The number is kept to find the saved document in the store later.
        val no = text(edit, R.id.tv_num_p226)
        tap(edit, R.id.tv_commit_p226)
        // The commit is refused while no source bill is added, even with every other field still
        // empty.
        assertEquals("请选择添加单据", lastToast())

        tap(edit, R.id.ll_supplier_p226)
        // Row 1 is expected to be 恒通塑胶. Its stored fsupplyid is asserted as 2 below.
        pickRow(edit, SupplierListActivity::class.java, R.id.rv_p7_contact, "恒通塑胶", 1)
        tap(edit, R.id.ll_pay_type_p226)
        pickRow(edit, PayTypeListActivity::class.java, R.id.rv_order_p238, "货款", 1)
        tap(edit, R.id.ll_money_type_p226)
        pickRow(edit, CurrencyTypeActivity::class.java, R.id.rv_p28_sell_person, "人民币", 0)
        tap(edit, R.id.ll_settle_account_p226)
        pickRow(edit, SubjectAreaActivity::class.java, R.id.rv_p25_sell_person, "银行存款-工行", 1)
        // 21 purchase-in lines in all, one past a page of 20
        @Suppress("UNCHECKED_CAST")
        val more = erp.store().docByNo("WIN000002")!!["entry"] as MutableList<Any?>
        // Tying the first line to POORD000001 is what lets the new application's detail show that
        // order number at the end.
        @Suppress("UNCHECKED_CAST")
        (more[0] as MutableMap<String, Any?>)["fbillnodd"] = "POORD000001"
        // Adding 19 references to the same map brings the lines to 21, per the comment above, and
        // every added copy carries POORD000001.
        repeat(19) { more.add(more[0]) }
        tap(edit, R.id.ll_add_p226)
        pick(edit, PayApplyOrderListActivity::class.java) { bills ->
            val rv = bills.findViewById<RecyclerView>(R.id.rv_order_p252)
            waitForRow(rv, "系统单号：WIN000002")
            // the 21st line comes with the third page of 10
            waitUntil("21 lines") { layOut(rv, 1080, 40000); (rv.adapter as BaseQuickAdapter<*, *>).data.size == 21 }
            assertEquals("订单选择-采购入库", text(bills, R.id.tv_title_p252))
            tap(bills, R.id.tv_commit_p252)
            // Committing with no bill ticked is refused, and pick would fail if the screen closed
            // here.
            assertEquals("请选择操作单据", lastToast())
            // rowOf finds WIN000002 by its text, because its position is not fixed by the code
            // shown.
            clickRow(rv, rowOf(rv, "WIN000002"))
            tap(bills, R.id.tv_commit_p252)
        }
        // Only one source line is saved, at 700.0, as asserted below, even though WIN000002 now
        // has 21 lines.
        assertEquals("700", text(edit, R.id.tv_money_p226))
        edit.findViewById<EditText>(R.id.et_other_p226).setText("六月货款")
        tap(edit, R.id.tv_commit_p226)
        waitForToast("保存成功")
        assertTrue(edit.isFinishing)
        val doc = erp.store().docByNo(no)!!
        assertEquals(204, doc["ftrantype"])
        assertEquals(2, doc["fsupplyid"])
        // Row 1 in the pay-type and account pickers gives id 2. These ids are stored as strings,
        // while the supplier id is a number.
        assertEquals("2", doc["fktypeid"])
        assertEquals("2", doc["facctid"])
        assertEquals("人民币", doc["fcurrencyname"])
        assertEquals("六月货款", doc["fexplanation"])
        @Suppress("UNCHECKED_CAST")
        val line = (doc["entry"] as List<Map<String, Any?>>).single()
        assertEquals("WIN000002", line["fsourcebillno"])
        assertEquals(700.0, line["famount"])
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_p222)
        tap(list, R.id.iv_delete_p222)
        // The new number has to show in the list after the tap before its row can be clicked.
        waitForRow(rv, no)
        clickRow(rv, rowOf(rv, no))
        val lines = open(list, PayApplyListDetailActivity::class.java).findViewById<RecyclerView>(R.id.rv_order_p387)
        // The new application's line shows its source bill, and through the edited store line also
        // its order POORD000001.
        waitForRow(lines, "源单单号：WIN000002")
        assertTrue(rows(lines).contains("订单编号：POORD000001"))
    }

    @Test
    fun `FIN-13 a bill number taken meanwhile is fetched anew`() {
        val list = applications()
        tap(list, R.id.iv_add_p222)
        val edit = open(list, PayApplyEditActivity::class.java)
        waitUntil("the bill number") { text(edit, R.id.tv_num_p226).isNotEmpty() }
        // This is the number handed to the edit screen. It is made to clash below.
        val taken = text(edit, R.id.tv_num_p226)
        tap(edit, R.id.ll_add_p226)
        pick(edit, PayApplyOrderListActivity::class.java) { bills ->
            val rv = bills.findViewById<RecyclerView>(R.id.rv_order_p252)
            waitForRow(rv, "WIN000001")
            clickRow(rv, rowOf(rv, "WIN000001"))
            tap(bills, R.id.tv_commit_p252)
        }
        // Renaming the seeded FKSQ000001 to that number means the number is already used when the
        // save arrives.
        erp.store().docByNo("FKSQ000001")!!["fbillno"] = taken
        tap(edit, R.id.tv_commit_p226)
        // The save is refused: the screen stays open with a different number fetched in place of
        // the taken one.
        waitForToast("系统单号更新成功")
        assertFalse(edit.isFinishing)
        assertTrue(text(edit, R.id.tv_num_p226) != taken)
    }
}
