/*
 * Drives the purchase-in screens of warehouse entry 0 from start to finish, and checks both what
 * they show and what the store behind erp holds afterwards. Each test logs in and reaches a screen
 * through the helpers of WarehouseBillTestCase. It then acts on that screen with clicks, scans and
 * picks, and waits for the list or the stored bill to change. Store reads go through bill, bills
 * and lines, so a bill number, a type code or the entry list decides what is compared.
 */
package com.MibeNex.app.whbills

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddPurchaseInActivity
import com.MibeNex.app.ui.activity.OrderNumPurchaseInActivity
import com.MibeNex.app.ui.activity.PlanListActivity
import com.MibeNex.app.ui.activity.PurchaseInListActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import com.MibeNex.app.ui.activity.PurchaseInListDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Purchase-in bills: list and filter, view, review. */
class PurchaseInTest : WarehouseBillTestCase() {

    @Test
    fun `WH-01 the purchase-in list shows the bills and filters by status`() {
        // warehouse(0) logs in as the default user and opens the first warehouse entry, which must
        // be the purchase-in list.
        val list = warehouse(0)
        assertTrue(list is PurchaseInListActivity)
        // rowsShowing waits for WIN000002 to appear, so the checks on WIN000001 and on the count
        // run only after the list has loaded.
        val shown = rowsShowing(list, R.id.rv_p111_worker, "WIN000002")
        assertTrue(shown.toString(), shown.any { it.contains("WIN000001") })
        assertTrue(list.findViewById<TextView>(R.id.tv_p111_num).text.contains("1200"))
        // The status filter reloads the list, so the wait lays it out on every poll; WIN000002
        // gone and WIN000001 kept shows that only the checked bill stays.
        list.findViewById<TextView>(R.id.tv_check_p111).performClick()
        waitUntil("only checked bills") { layOut(list.findViewById(R.id.rv_p111_worker)); texts(list.findViewById(R.id.rv_p111_worker)).none { it.contains("WIN000002") } }
        assertTrue(texts(list.findViewById(R.id.rv_p111_worker)).any { it.contains("WIN000001") })
    }

    @Test
    fun `WH-02 a purchase-in bill shows its supplier and lines`() {
        val list = warehouse(0)
        // tapRow finds the row by its text, not by its position, so the test does not depend on
        // the order of the bills.
        tapRow(list, R.id.rv_p111_worker, "WIN000002")
        val detail = open(list, PurchaseInListDetailActivity::class.java)
        // The supplier and the quantity are read from the same list as the lines, once the line
        // for 塑料外壳 has shown.
        val shown = rowsShowing(detail, R.id.rv_p167_sell, "塑料外壳")
        assertTrue(shown.toString(), shown.any { it.contains("恒通塑胶") })
        assertTrue(shown.toString(), shown.any { it.contains("200") })
    }

    @Test
    fun `WH-04 checking and first-checking a purchase-in bill is stored`() {
        val list = warehouse(0)
        tapRow(list, R.id.rv_p111_worker, "WIN000002")
        val detail = open(list, PurchaseInListDetailActivity::class.java)
        // Waiting for a line first makes sure the list has been built, and with it the footer
        // buttons that tap looks up by id.
        rowsShowing(detail, R.id.rv_p167_sell, "塑料外壳")
        tap(detail, R.id.rv_p167_sell, R.id.tv_p167_check)
        // The check and the first check set two separate fields, fstatus and fstatuscs, and each
        // is polled until it reads 1.
        waitUntil("the check") { bill("WIN000002")["fstatus"] == 1 }
        tap(detail, R.id.rv_p167_sell, R.id.tv_p167_first_check)
        waitUntil("the first check") { bill("WIN000002")["fstatuscs"] == 1 }
        // The status label shows the checked state once both reviews are stored.
        assertEquals("审核", detail.findViewById<TextView>(R.id.tv_p167_state).text.toString())
        // Checked already: the button says so and sends nothing.
        tap(detail, R.id.rv_p167_sell, R.id.tv_p167_check)
        assertEquals("当前状态是审核", lastToast())
    }

    @Test
    fun `WH-04 a user without the right cannot check`() {
        // The clerk may open purchase-in bills (function 1) but not check them.
        val list = warehouse(0, login("clerk", "111111"))
        tapRow(list, R.id.rv_p111_worker, "WIN000002")
        val detail = open(list, PurchaseInListDetailActivity::class.java)
        rowsShowing(detail, R.id.rv_p167_sell, "塑料外壳")
        tap(detail, R.id.rv_p167_sell, R.id.tv_p167_check)
        // The refusal comes back as a toast, so the test waits for it and then confirms the bill
        // was not marked checked.
        waitUntil("the refusal") { lastToast()?.contains("没有权限") == true }
        assertFalse(bill("WIN000002")["fstatus"] == 1)
    }

    @Test
    fun `WH-03 receiving goods against a purchase order makes a purchase-in bill`() {
        val list = warehouse(0)
        list.findViewById<View>(R.id.iv_p111_add).performClick()
        waitUntil("the new bill screen") { peekScreen(list) != null }
        val add = open(list, AddPurchaseInActivity::class.java)
        add.findViewById<View>(R.id.tv_p101_query_order).performClick()
        // pick hands the order row back to the add screen as a picker result; the order's lines
        // and its supplier then fill in, which the next two checks read.
        pick(add, OrderNumPurchaseInActivity::class.java, R.id.rv_p125_contact, "POORD000002")
        rowsShowing(add, R.id.rv_p101_list, "塑料外壳")
        assertEquals("恒通塑胶", add.findViewById<TextView>(R.id.tv_p101_supplier_name).text.toString())
        add.findViewById<View>(R.id.ll_p101_house).performClick()
        // The warehouse and the plan are picked the same way; the pick of 原料仓 is what later stores
        // fstockid 1.
        pick(add, WareHouseListActivity::class.java, R.id.rv_p10_house, "原料仓")
        add.findViewById<View>(R.id.ll_p101_plan).performClick()
        pick(add, PlanListActivity::class.java, R.id.rv_p102_worker, "月度盘点")
        assertEquals("月度盘点", add.findViewById<TextView>(R.id.tv_p101_plan).text.toString())

        // Scanning M002 twice raises one line's count from 1 to 2 instead of adding a second line,
        // so the stored bill has a single entry with fqty 2.
        scan(add, R.id.et_p101_code_num, "M002")
        rowsShowing(add, R.id.rv_p101_list, "扫码数量：1")
        scan(add, R.id.et_p101_code_num, "M002")
        rowsShowing(add, R.id.rv_p101_list, "扫码数量：2")
        assertEquals("POORD000002", add.findViewById<EditText>(R.id.et_p101_order_num).text.toString())
        add.findViewById<View>(R.id.tv_p101_commit).performClick()
        // The type-1 bills go from two to three, so the wait ends once the submitted bill is
        // stored; last() is that bill because bills keeps the newest last.
        waitUntil("the new bill") { bills(1).size == 3 }
        val made = bills(1).last()
        assertEquals("POORD000002", made["FSourceBillNo"])
        assertEquals(2.0, num(made["fsupplyid"]), 0.0)
        assertEquals(1.0, num(made["fstockid"]), 0.0)
        assertEquals(listOf(2.0), lines(made).map { num(it["fqty"]) })
        // Submitting also books the 2 received units against the first line of the purchase order,
        // as fcommitqty.
        assertEquals(2.0, num(lines(bill("POORD000002"))[0]["fcommitqty"]), 0.0)
    }

    @Test
    fun `WH-03 a purchase-in needs a supplier and an unknown code is refused`() {
        login()
        val add = launch(AddPurchaseInActivity::class.java)
        // The prompt is checked with no wait, so it must come straight from the click.
        add.findViewById<View>(R.id.tv_p101_commit).performClick()
        assertEquals("请设置供应商", lastToast())
        scan(add, R.id.et_p101_code_num, "NOSUCH")
        // An unknown code is refused in the answer to the scan, which is why the test waits for
        // the toast.
        waitUntil("the refusal") { lastToast()?.contains("条码不存在") == true }
    }

    @Test
    fun `WH-03 unsubmitted scans are offered when the screen opens again`() {
        login()
        val add = launch(AddPurchaseInActivity::class.java)
        // The order number is typed rather than picked; the scan keeps it as its source bill.
        add.findViewById<EditText>(R.id.et_p101_order_num).setText("POORD000001")
        scan(add, R.id.et_p101_code_num, "M001")
        rowsShowing(add, R.id.rv_p101_list, "扫码数量：1")
        // Launching the screen again without submitting the first brings up a popup of the unsent
        // scans, and its text names the source bill.
        launch(AddPurchaseInActivity::class.java)
        waitUntil("the unfinished scans") { latestPopup()?.isShowing == true }
        val pending = texts(latestPopup()!!.contentView.also { layOut(it) })
        assertTrue(pending.toString(), pending.any { it.contains("源单POORD000001") })
    }
}
