/*
 * Runs the other-in and other-out bill screens against the test server's stored bills. Each test
 * opens a warehouse entry by position through warehouse and waits for rows with rowsShowing. It
 * then opens a bill with tapRow, or a new form with the add button. Check, uncheck and create
 * actions are confirmed by reading the stored bill with bill or bills rather than from the screen.
 * Each wait polls until the server reflects the tap.
 */
package com.MibeNex.app.whbills

import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.OtherInEditActivity
import com.MibeNex.app.ui.activity.OtherInListActivity
import com.MibeNex.app.ui.activity.OtherInListDetailActivity
import com.MibeNex.app.ui.activity.OtherOutEditActivity
import com.MibeNex.app.ui.activity.OtherOutListActivity
import com.MibeNex.app.ui.activity.OtherOutListDetailActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Other-in and other-out bills: list, view, check/uncheck, create. */
class OtherInOutTest : WarehouseBillTestCase() {

    @Test
    fun `WH-09 the other-in list shows the bills`() {
        val list = warehouse(2)
        // Position 2 of the warehouse entries must open the other-in list.
        assertTrue(list is OtherInListActivity)
        val shown = rowsShowing(list, R.id.rv_p107_worker, "QIN000001")
        // The list holds only other-in bills: neither the other-out bill nor the purchase-in bill
        // appears.
        assertTrue(shown.toString(), shown.none { it.contains("QOUT000001") || it.contains("WIN000001") })
    }

    @Test
    fun `WH-10 an other-in bill shows its lines`() {
        val list = warehouse(2)
        tapRow(list, R.id.rv_p107_worker, "QIN000001")
        val detail = open(list, OtherInListDetailActivity::class.java)
        val shown = rowsShowing(detail, R.id.rv_order_p239, "包装纸箱")
        // The goods line must show a quantity of 50 among its texts.
        assertTrue(shown.toString(), shown.any { it.contains("50") })
    }

    @Test
    fun `WH-11 checking then unchecking an other-in bill is stored`() {
        val list = warehouse(2)
        tapRow(list, R.id.rv_p107_worker, "QIN000001")
        val detail = open(list, OtherInListDetailActivity::class.java)
        // Waiting for the line first ensures the detail has loaded before its check button is
        // tapped.
        rowsShowing(detail, R.id.rv_order_p239, "包装纸箱")
        tap(detail, R.id.rv_order_p239, R.id.tv_check_p262)
        // Checking sets the stored status to 1, and the success toast must appear before the
        // uncheck returns the status to 0.
        waitUntil("the check") { bill("QIN000001")["fstatus"] == 1 }
        waitUntil("the message") { lastToast() == "订单状态修改成功" }
        tap(detail, R.id.rv_order_p239, R.id.tv_un_check_p262)
        waitUntil("the uncheck") { bill("QIN000001")["fstatus"] == 0 }
    }

    @Test
    fun `WH-12 the other-out list shows the bills`() {
        val list = warehouse(6)
        // Position 6 of the warehouse entries must open the other-out list.
        assertTrue(list is OtherOutListActivity)
        val shown = rowsShowing(list, R.id.rv_p120_worker, "QOUT000001")
        // Each row names its bill type, so the other-out type label must be among the texts.
        assertTrue(shown.toString(), shown.none { it.contains("QIN000001") } && shown.contains("单据类型: 其他出库"))
    }

    @Test
    fun `WH-13 an other-out bill shows its lines`() {
        val list = warehouse(6)
        tapRow(list, R.id.rv_p120_worker, "QOUT000001")
        val detail = open(list, OtherOutListDetailActivity::class.java)
        val shown = rowsShowing(detail, R.id.rv_order_p251, "包装纸箱")
        assertTrue(shown.toString(), shown.any { it.contains("10") })
    }

    @Test
    fun `WH-14 checking then unchecking an other-out bill is stored`() {
        val list = warehouse(6)
        tapRow(list, R.id.rv_p120_worker, "QOUT000001")
        val detail = open(list, OtherOutListDetailActivity::class.java)
        rowsShowing(detail, R.id.rv_order_p251, "包装纸箱")
        // Same check and uncheck flow as for the other-in bill, with the other-out detail's own
        // button ids.
        tap(detail, R.id.rv_order_p251, R.id.tv_check_p263)
        waitUntil("the check") { bill("QOUT000001")["fstatus"] == 1 }
        tap(detail, R.id.rv_order_p251, R.id.tv_un_check_p263)
        waitUntil("the uncheck") { bill("QOUT000001")["fstatus"] == 0 }
    }

    @Test
    fun `WH-51 scanned goods with a warehouse and supplier make an other-in bill`() {
        val list = warehouse(2)
        list.findViewById<View>(R.id.iv_p107_add).performClick()
        val add = open(list, OtherInEditActivity::class.java)
        scan(add, R.id.et_p634_code_num, "P002")
        rowsShowing(add, R.id.rv_p634_list, "包装纸箱")
        add.findViewById<View>(R.id.tv_p634_commit).performClick()
        // Committing goods with no warehouse is refused with a prompt to set the warehouse.
        assertEquals("请设置仓库", lastToast())
        add.findViewById<View>(R.id.ll_p634_house).performClick()
        pick(add, WareHouseListActivity::class.java, R.id.rv_p10_house, "成品仓")
        add.findViewById<View>(R.id.ll_p634_supplier).performClick()
        pick(add, SupplierListActivity::class.java, R.id.rv_p7_contact, "恒通塑胶")
        add.findViewById<View>(R.id.tv_p634_commit).performClick()
        // The wait for a size of two means one bill was already stored, so the new bill is the
        // last one.
        waitUntil("the new bill") { bills(10).size == 2 }
        val made = bills(10).last()
        // The warehouse and supplier ids belong to the picked names, and the first line's goods id
        // is that of the scanned code.
        assertEquals(2.0, num(made["fstockid"]), 0.0)
        assertEquals(2.0, num(made["fsupplyid"]), 0.0)
        assertEquals(5.0, num(lines(made)[0]["fitemid"]), 0.0)
        // After a save, the form is cleared, down to its bill-number field.
        waitUntil("the emptied form") { add.findViewById<EditText>(R.id.et_p634_order_num).text.isEmpty() }
    }

    @Test
    fun `WH-51 scanned goods with a warehouse and client make an other-out bill`() {
        val list = warehouse(6)
        list.findViewById<View>(R.id.iv_p120_add).performClick()
        val add = open(list, OtherOutEditActivity::class.java)
        // The other-out form is filled the same way, with a client in place of a supplier.
        scan(add, R.id.et_p635_code_num, "M001")
        rowsShowing(add, R.id.rv_p635_list, "不锈钢螺丝")
        add.findViewById<View>(R.id.ll_p635_house).performClick()
        pick(add, WareHouseListActivity::class.java, R.id.rv_p10_house, "原料仓")
        add.findViewById<View>(R.id.ll_p635_client).performClick()
        pick(add, ClientListActivity::class.java, R.id.rv_contact, "南方电子商行")
        add.findViewById<View>(R.id.tv_p635_commit).performClick()
        // As for other-in, a count of two means the new bill joined the one already stored.
        waitUntil("the new bill") { bills(29).size == 2 }
        val made = bills(29).last()
        assertEquals(1.0, num(made["fstockid"]), 0.0)
        assertEquals(2.0, num(made["fcustid"]), 0.0)
        assertEquals(1.0, num(lines(made)[0]["fitemid"]), 0.0)
    }

    @Test
    fun `WH-51 a scanner typing the code key by key adds that code's goods`() {
        val outList = warehouse(6)
        outList.findViewById<View>(R.id.iv_p120_add).performClick()
        val out = open(outList, OtherOutEditActivity::class.java)
        // The code is entered key by key, as a scanner typing into the field would enter it,
        // rather than set in one go.
        typeKeys(out, R.id.et_p635_code_num, "M001", 20)
        rowsShowing(out, R.id.rv_p635_list, "不锈钢螺丝")
        // The other-in form is then checked the same way.
        val inList = warehouse(2)
        inList.findViewById<View>(R.id.iv_p107_add).performClick()
        val add = open(inList, OtherInEditActivity::class.java)
        typeKeys(add, R.id.et_p634_code_num, "P002", 20)
        rowsShowing(add, R.id.rv_p634_list, "包装纸箱")
    }
}
