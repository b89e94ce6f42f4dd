/*
 * Tests the receive-pending-inspection screens of warehouse tile 3 through WhCase's helpers.
 * pending opens the list and waits for bill DJ000001, whose detail is then checked and unchecked.
 * A new bill is made by scanning against a purchase order and picking a supplier, an entry type
 * and two warehouses. Results are read from the store behind erp.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddGoodsWaitCheckActivity
import com.MibeNex.app.ui.activity.GoodsWaitCheckListActivity
import com.MibeNex.app.ui.activity.GoodsWaitCheckListDetailActivity
import com.MibeNex.app.ui.activity.OtherInformationListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Receive pending inspection (收货待验, warehouse tile 3): list, bill, check, receive by scan. */
class GoodsWaitCheckTest : WhCase() {

    /**
     * Returns the list only once DJ000001 shows, so callers can tap or add at once.
     */
    private fun pending(): GoodsWaitCheckListActivity {
        val list = warehouse(3) as GoodsWaitCheckListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p109_worker).contains("DJ000001") }
        return list
    }

    @Test
    fun `WH-28 WH-29 WH-31 a pending bill shows its lines and is checked and unchecked`() {
        // Warehouse names are written into the stored bill before the list opens, so the row's
        // label-and-value text comes from them.
        erp.store().docByNo("DJ000001").putAll(mapOf("fstockidokname" to "原料仓", "fstockidngname" to "不良品仓"))
        val list = pending()
        assertTrue(shown(list, R.id.rv_p109_worker).contains("不良品仓：不良品仓"))
        clickRow(list.findViewById(R.id.rv_p109_worker), 0)
        val bill = open(list, GoodsWaitCheckListDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_p293_sell).contains("不锈钢螺丝") }
        val footer = rows(bill, R.id.rv_p293_sell)
        // Uncheck on an unchecked bill only toasts the current status; check then succeeds and
        // stores fstatus 1, and uncheck sets it back to 0.
        footer.findViewById<View>(R.id.tv_p295_un_check).performClick()
        assertEquals("当前状态是未审核", lastToast())
        footer.findViewById<View>(R.id.tv_p295_check).performClick()
        waitUntil("the check") { lastToast() == "订单状态修改成功" }
        assertEquals(1L, (erp.store().docByNo("DJ000001")["fstatus"] as Number).toLong())
        footer.findViewById<View>(R.id.tv_p295_un_check).performClick()
        waitUntil("the uncheck") { (erp.store().docByNo("DJ000001")["fstatus"] as Number).toInt() == 0 }
    }

    @Test
    fun `WH-30 goods received against a purchase order by scan make a pending bill`() {
        val list = pending()
        list.findViewById<View>(R.id.iv_p109_add).performClick()
        val add = next(list, AddGoodsWaitCheckActivity::class.java)
        add.findViewById<EditText>(R.id.et_p587_order_num).setText("POORD000001")
        scan(add, R.id.et_p587_code_num, "M002")
        // The wait needs both the stored scan and its line on screen before the picks begin.
        waitUntil("the scan") { erp.store().docs("scans").size == 1 && shown(add, R.id.rv_p587_list).contains("塑料外壳") }
        pick(add, R.id.ll_p587_supplier, Intent().putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", list("精工五金厂", "1")))
        add.findViewById<View>(R.id.tv_p587_commit).performClick()
        // Commit without an entry type is refused with a prompt.
        assertEquals("请设置入库类型", lastToast())
        add.findViewById<View>(R.id.ll_p587_type).performClick()
        choose(add, OtherInformationListActivity::class.java, R.id.rv_p522, "采购入库")
        // The two warehouses are picked separately: 原料仓 with "1" and 不良品仓 with "3".
        pick(add, R.id.ll_p587_lphouse, Intent().putStringArrayListExtra("WAREHOUSE_REQUEST_BEAN", list("原料仓", "1")))
        pick(add, R.id.ll_p587_house, Intent().putStringArrayListExtra("WAREHOUSE_REQUEST_BEAN", list("不良品仓", "3")))
        add.findViewById<View>(R.id.tv_p587_commit).performClick()
        // stored(56) grows from one bill to two; the new bill keeps the order number as its source
        // and the chosen type as "6".
        waitUntil("the pending bill") { stored(56).size == 2 }
        assertEquals(listOf("POORD000001", "6"), listOf(stored(56).last()["fsourcebillno"], stored(56).last()["fbillnoType"]))
        // fdcstockid 1 on the first line matches the "1" given with 原料仓.
        assertEquals(1L, ((stored(56).last()["entry"] as List<*>)[0] as Map<*, *>)["fdcstockid"].let { (it as Number).toLong() })
    }
}
