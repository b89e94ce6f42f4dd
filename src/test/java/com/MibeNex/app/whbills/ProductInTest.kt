/*
 * Tests the product-in screens. newProductIn opens the product-in list, taps its add button and
 * picks one kind of entry from the popup that appears. It returns the list, so the chosen add
 * screen can be opened from it. There are three kinds: scanned lines, serial numbers and a
 * production plan's materials. Each refuses a commit until its required field is set, then stores
 * a new bill that the test reads back from the server.
 */
package com.MibeNex.app.whbills

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddProductInMingXiActivity
import com.MibeNex.app.ui.activity.AddProductInWuLiaoActivity
import com.MibeNex.app.ui.activity.AddProductInXLHActivity
import com.MibeNex.app.ui.activity.ProductInListActivity
import com.MibeNex.app.ui.activity.ProductInListDetailActivity
import com.MibeNex.app.ui.activity.ProductPlanListActivity
import com.MibeNex.app.ui.activity.ProductTypeListActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Product-in bills: list, view, record by scans or serial numbers, review. */
class ProductInTest : WarehouseBillTestCase() {

    private fun newProductIn(choice: Int): android.app.Activity {
        val list = warehouse(1)
        list.findViewById<View>(R.id.iv_p113_add).performClick()
        // The add button shows a popup of entry kinds, which must be showing before a choice can
        // be tapped.
        waitUntil("the kinds of entry") { latestPopup()?.isShowing == true }
        latestPopup()!!.contentView.findViewById<View>(choice).performClick()
        return list
    }

    @Test
    fun `WH-05 the product-in list shows the bills and filters by status`() {
        val list = warehouse(1)
        assertTrue(list is ProductInListActivity)
        rowsShowing(list, R.id.rv_p113_worker, "CIN000001")
        list.findViewById<TextView>(R.id.tv_uncheck_p113).performClick()
        // The filter reloads the rows, so the list is laid out again on each try until the checked
        // bill has gone.
        waitUntil("no checked bills") { layOut(list.findViewById(R.id.rv_p113_worker)); texts(list.findViewById(R.id.rv_p113_worker)).none { it.contains("CIN000001") } }
    }

    @Test
    fun `WH-06 a product-in bill shows its lines`() {
        val list = warehouse(1)
        tapRow(list, R.id.rv_p113_worker, "CIN000001")
        val detail = open(list, ProductInListDetailActivity::class.java)
        val shown = rowsShowing(detail, R.id.rv_order_p231, "智能控制器")
        // The detail must show the line's quantity and the bill's production type.
        assertTrue(shown.toString(), shown.any { it.contains("20") } && shown.contains("生产类型: 自制"))
    }

    @Test
    fun `WH-07 scanned products make a product-in bill`() {
        val list = newProductIn(R.id.tv_mingxi_p589)
        val add = open(list, AddProductInMingXiActivity::class.java)
        add.findViewById<View>(R.id.tv_p590_commit).performClick()
        // An empty form is refused first, for the missing source bill number.
        assertEquals("请设置源单号", lastToast())
        scan(add, R.id.et_p590_code_num, "P001")
        rowsShowing(add, R.id.rv_p590_list, "智能控制器")
        // Scanning a product fills the source bill number by itself, with a number starting with
        // SM.
        assertTrue(add.findViewById<EditText>(R.id.et_p590_order_num).text.startsWith("SM"))
        add.findViewById<View>(R.id.tv_p590_commit).performClick()
        // With that number set, the commit is refused next for the missing workshop.
        assertEquals("请设置车间", lastToast())
        add.findViewById<View>(R.id.ll_p590_house).performClick()
        pick(add, WareHouseListActivity::class.java, R.id.rv_p10_house, "装配车间")
        add.findViewById<View>(R.id.tv_p590_commit).performClick()
        // A count of two means the new bill was stored beside the one already there, so it is read
        // as the last.
        waitUntil("the new bill") { bills(2).size == 2 }
        val made = bills(2).last()
        assertEquals(4.0, num(made["fstockid"]), 0.0)
        assertEquals(4.0, num(lines(made)[0]["fitemid"]), 0.0)
        // One scan records a quantity of 1 for the scanned product.
        assertEquals(1.0, num(lines(made)[0]["fqty"]), 0.0)
    }

    @Test
    fun `WH-07 serial numbers make a product-in bill of the chosen production type`() {
        val list = newProductIn(R.id.tv_xlh_p589)
        val add = open(list, AddProductInXLHActivity::class.java)
        scan(add, R.id.et_scan_p59, "P001")
        rowsShowing(add, R.id.rv_pay_p59, "智能控制器")
        add.findViewById<View>(R.id.tv_commit_p59).performClick()
        // Serial entry needs a production type before it can be stored.
        assertEquals("请选择生产类型", lastToast())
        add.findViewById<View>(R.id.ll_product_type_p59).performClick()
        pick(add, ProductTypeListActivity::class.java, R.id.rv_person_p272, "委外加工")
        add.findViewById<View>(R.id.tv_commit_p59).performClick()
        waitUntil("the new bill") { bills(2).size == 2 }
        val made = bills(2).last()
        // The stored production type code follows the picked type, and the line keeps the scanned
        // serial.
        assertEquals("2", made["fsctype"].toString())
        assertEquals("P001", lines(made)[0]["fxlh"])
        assertEquals(2.0, num(lines(made)[0]["fdcstockid"]), 0.0)
    }

    @Test
    fun `WH-07 the materials of a production plan make a product-in bill`() {
        val list = newProductIn(R.id.tv_wuliao_p589)
        val add = open(list, AddProductInWuLiaoActivity::class.java)
        // Before a plan is chosen, the commit is refused for the missing production type.
        add.findViewById<View>(R.id.tv_commit_p591).performClick()
        assertEquals("请选择生产类型", lastToast())
        add.findViewById<View>(R.id.ll_plan_order_p591).performClick()
        pick(add, ProductPlanListActivity::class.java, R.id.rv_order_p267, "SCJH000001")
        rowsShowing(add, R.id.rv_pay_p591, "智能控制器")
        assertEquals("自制", add.findViewById<TextView>(R.id.tv_product_type_p591).text.toString())   // the plan's production type
        add.findViewById<View>(R.id.tv_commit_p591).performClick()
        waitUntil("the new bill") { bills(2).size == 2 }
        val made = bills(2).last()
        // The plan's number becomes the new bill's source bill number, and the stored type code
        // follows the plan's type.
        assertEquals("SCJH000001", made["FSourceBillNo"])
        assertEquals("1", made["fsctype"].toString())
        assertEquals(80.0, num(lines(made)[0]["fqty"]), 0.0)
        assertEquals(2.0, num(lines(made)[0]["fdcstockid"]), 0.0)
    }

    @Test
    fun `WH-08 unchecking and first-checking a product-in bill is stored`() {
        val list = warehouse(1)
        tapRow(list, R.id.rv_p113_worker, "CIN000001")
        val detail = open(list, ProductInListDetailActivity::class.java)
        rowsShowing(detail, R.id.rv_order_p231, "智能控制器")
        // Unchecking sets the stored status to 0. The first check then sets a separate first-check
        // status to 1, and its success toast must show.
        tap(detail, R.id.rv_order_p231, R.id.tv_uncheck_p261)
        waitUntil("the uncheck") { bill("CIN000001")["fstatus"] == 0 }
        tap(detail, R.id.rv_order_p231, R.id.tv_first_check_p261)
        waitUntil("the first check") { bill("CIN000001")["fstatuscs"] == 1 }
        assertEquals("订单状态修改成功", lastToast())
    }
}
