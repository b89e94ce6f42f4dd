package com.MibeNex.app.whwork

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ProductLingLiaoDetailActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Production issue (生产领料, warehouse tile 5): list, bill, check. */
class ProductIssueTest : AppTestCase() {

    private fun rows(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).also { layOut(it) }

    private fun shown(a: Activity, id: Int): String = texts(rows(a, id)).joinToString()

    @Test
    fun `WH-21 the issue list shows the bills and filters by status`() {
        val list = openEntry(login(), "仓库", R.id.rv_warehouse, 5) as ProductLingLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
        list.findViewById<View>(R.id.tv_unfstatus_p118).performClick()
        waitUntil("the unchecked bills") { !shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
    }

    @Test
    fun `WH-22 WH-24 a bill shows its lines and can be unchecked and checked again`() {
        val list = openEntry(login(), "仓库", R.id.rv_warehouse, 5) as ProductLingLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
        clickRow(list.findViewById(R.id.rv_p118_worker), 0)
        val bill = open(list, ProductLingLiaoDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_order_p232).contains("电路板") }
        assertTrue(shown(bill, R.id.rv_order_p232), shown(bill, R.id.rv_order_p232).contains("不锈钢螺丝"))

        bill.findViewById<View>(R.id.tv_check_p323).performClick()
        assertEquals("当前状态是审核", lastToast())
        bill.findViewById<View>(R.id.tv_uncheck_p323).performClick()
        waitUntil("the uncheck") { lastToast() == "订单状态修改成功" }
        assertEquals(0L, (erp.store().docByNo("SOUT000001")["fstatus"] as Number).toLong())
        bill.findViewById<View>(R.id.tv_check_p323).performClick()
        waitUntil("the check") { (erp.store().docByNo("SOUT000001")["fstatus"] as Number).toInt() == 1 }
    }
}
