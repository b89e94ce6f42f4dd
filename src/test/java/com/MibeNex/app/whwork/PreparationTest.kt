/*
 * Tests the material-preparation screens of warehouse tile 11. The list loads BL000001, and a
 * search that matches nothing empties it. The bill's detail is then checked and unchecked, and
 * each change is read back from the store.
 */
package com.MibeNex.app.whwork

import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ProductBeiLiaoListActivity
import com.MibeNex.app.ui.activity.PurductBeiLiaoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Material preparation (备料领料, warehouse tile 11): list, bill, check. */
class PreparationTest : WhCase() {

    @Test
    fun `WH-45 the preparation list shows the bills and is searched`() {
        val list = warehouse(11) as ProductBeiLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_parent_p339).contains("BL000001") }
        // Any text that matches no bill will do; the wait ends when BL000001 is gone.
        list.findViewById<EditText>(R.id.et_search_p339).setText("nothing like it")
        list.findViewById<View>(R.id.tv_query_p339).performClick()
        waitUntil("the empty search") { !shown(list, R.id.rv_parent_p339).contains("BL000001") }
    }

    @Test
    fun `WH-46 WH-47 a preparation bill shows its lines and is checked and unchecked`() {
        val list = warehouse(11) as ProductBeiLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_parent_p339).contains("BL000001") }
        clickRow(rows(list, R.id.rv_parent_p339), 0)
        val bill = open(list, PurductBeiLiaoDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_order_p352).let { it.contains("不锈钢螺丝") && it.contains("塑料外壳") } }
        // The review buttons sit in the line list, so they are found within it; uncheck on an
        // unchecked bill toasts its status, check stores fstatus 1 and uncheck stores 0.
        val footer = rows(bill, R.id.rv_order_p352)
        footer.findViewById<View>(R.id.tv_uncheck_p353).performClick()
        assertEquals("当前状态是未审核", lastToast())
        footer.findViewById<View>(R.id.tv_check_p353).performClick()
        waitUntil("the check") { lastToast() == "订单状态修改成功" }
        assertEquals(1L, (erp.store().docByNo("BL000001")["fstatus"] as Number).toLong())
        footer.findViewById<View>(R.id.tv_uncheck_p353).performClick()
        waitUntil("the uncheck") { (erp.store().docByNo("BL000001")["fstatus"] as Number).toInt() == 0 }
    }
}
