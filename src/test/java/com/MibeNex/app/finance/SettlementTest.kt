/*
 * Settles a sales order into a receipt and a purchase order into a payment. The path runs from the
 * order list to the order's detail, through the settle button in the footer of its lines list, to
 * OrderSettleEditActivity. Both tests set an account with SubjectAreaActivity and one fee item
 * with OrderSettleEditEditActivity, then save. They then find the new bill in the store by the
 * number the screen showed.
 */
package com.MibeNex.app.finance

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.MibeNex.app.ui.activity.OrderSettleEditActivity
import com.MibeNex.app.ui.activity.OrderSettleEditEditActivity
import com.MibeNex.app.ui.activity.PurchaseOrderDetailActivity
import com.MibeNex.app.ui.activity.SellOrderDetailActivity
import com.MibeNex.app.ui.activity.SubjectAreaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Settlement application (结算申请) from a sales order's detail screen. */
class SettlementTest : FinanceTestCase() {

    @Test
    fun `FIN-18 a sales order is settled into a receipt`() {
        // Entry 0 of the 订单 list opens sales orders. The purchase test uses entry 1.
        val orders = openEntry(login(), "订单", R.id.rv_order, 0)
        val rv = orders.findViewById<RecyclerView>(R.id.rv_parent_p390)
        waitForRow(rv, "SEORD000001")
        clickRow(rv, rowOf(rv, "SEORD000001"))
        // The !! below fails the test if the adapter has no footer.
        val order = open(orders, SellOrderDetailActivity::class.java)
        // the settle button sits in the footer of the order's lines
        (order.findViewById<RecyclerView>(R.id.rv_sell_order_goods).adapter as BaseQuickAdapter<*, *>)
            .footerLayout!!.findViewById<android.view.View>(R.id.tv_settle_p507).performClick()
        val settle = open(order, OrderSettleEditActivity::class.java)
        // The number arrives after the screen opens and is kept to find the saved bill.
        waitUntil("the bill number") { text(settle, R.id.tv_p136_num).isNotEmpty() }
        val no = text(settle, R.id.tv_p136_num)
        assertEquals("华东贸易有限公司", text(settle, R.id.tv_p136_client))

        // The account is validated before the fee items, so each commit meets the next refusal in
        // turn.
        tap(settle, R.id.tv_p136_commit)
        assertEquals("请设置收款账户", lastToast())
        tap(settle, R.id.tv_p136_account_type)
        pickRow(settle, SubjectAreaActivity::class.java, R.id.rv_p25_sell_person, "银行存款-工行", 1)
        tap(settle, R.id.tv_p136_commit)
        assertEquals("请添加费用项目", lastToast())
        tap(settle, R.id.ll_p136_add)
        // The item screen shows the order's number and the receivable title 应收. The 1000 typed
        // there returns to et_p136_money.
        pick(settle, OrderSettleEditEditActivity::class.java) { item ->
            assertEquals("SEORD000001", text(item, R.id.tv_p138_order_num))
            assertEquals("应收", text(item, R.id.tv_p138_should_title))
            item.findViewById<EditText>(R.id.et_p138_money).setText("1000")
            tap(item, R.id.tv_p138_commit)
        }
        assertEquals("1000", text(settle, R.id.et_p136_money))
        tap(settle, R.id.tv_p136_commit)
        waitForToast("保存成功")
        assertTrue(settle.isFinishing)
        // The bill carries client id 1, account "2" from row 1 of the account picker, and the
        // order number in seofbillno. Its single entry holds the 1000 as a Double.
        val doc = erp.store().docByNo(no)!!
        assertEquals(201, doc["ftrantype"])
        assertEquals(1, doc["fcustid"])
        assertEquals("2", doc["facctid"])
        assertEquals("SEORD000001", doc["seofbillno"])
        @Suppress("UNCHECKED_CAST")
        assertEquals(1000.0, (doc["entry"] as List<Map<String, Any?>>).single()["famount"])
    }

    @Test
    fun `FIN-18 a purchase order is settled into a payment`() {
        val orders = openEntry(login(), "订单", R.id.rv_order, 1)
        val rv = orders.findViewById<RecyclerView>(R.id.rv_parent_p398)
        waitForRow(rv, "POORD000001")
        clickRow(rv, rowOf(rv, "POORD000001"))
        val order = open(orders, PurchaseOrderDetailActivity::class.java)
        (order.findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods).adapter as BaseQuickAdapter<*, *>)
            .footerLayout!!.findViewById<android.view.View>(R.id.tv_settle_p508).performClick()
        val settle = open(order, OrderSettleEditActivity::class.java)
        waitUntil("the bill number") { text(settle, R.id.tv_p136_num).isNotEmpty() }
        val no = text(settle, R.id.tv_p136_num)
        // A purchase order fills the supplier field instead of the client field.
        assertEquals("精工五金厂", text(settle, R.id.tv_p136_supplier))
        tap(settle, R.id.tv_p136_account_type)
        // Row 0 of the account picker is expected to be 库存现金, unlike the sales test's row 1.
        pickRow(settle, SubjectAreaActivity::class.java, R.id.rv_p25_sell_person, "库存现金", 0)
        tap(settle, R.id.ll_p136_add)
        pick(settle, OrderSettleEditEditActivity::class.java) { item ->
            assertEquals("应付", text(item, R.id.tv_p138_should_title))
            item.findViewById<EditText>(R.id.et_p138_money).setText("250")
            tap(item, R.id.tv_p138_commit)
        }
        tap(settle, R.id.tv_p136_commit)
        waitForToast("保存成功")
        val doc = erp.store().docByNo(no)!!
        assertEquals(202, doc["ftrantype"])
        // The purchase bill stores the supplier in fsupplyid where the sales bill used fcustid.
        assertEquals(1, doc["fsupplyid"])
        assertEquals("POORD000001", doc["seofbillno"])
    }
}
