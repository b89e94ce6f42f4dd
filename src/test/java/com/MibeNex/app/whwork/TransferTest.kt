/*
 * Tests the transfer flow (tile 7): the bill list's status filters, a bill's lines, and the two
 * ways to create a transfer bill. The first is a detail scan against a source order; the second is
 * by serial numbers without one. Both flows must have their warehouses set through warehouses()
 * before the screen accepts work. They also need a bill type from the picker, and each commit adds
 * a type-41 doc.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddWareHouseChangeMingXiActivity
import com.MibeNex.app.ui.activity.AddWareHouseChangeXLHActivity
import com.MibeNex.app.ui.activity.WareHouseChangeDetailActivity
import com.MibeNex.app.ui.activity.WareHouseChangeListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

/** Warehouse transfer (仓库调拨, warehouse tile 7): list, bill, transfer by detail scan or by serial numbers. */
class TransferTest : WhCase() {

    /**
     * Waits for CHG000001 so that later clicks hit a list that has loaded.
     */
    private fun transfers(): WareHouseChangeListActivity {
        val list = warehouse(7) as WareHouseChangeListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p122_worker).contains("CHG000001") }
        return list
    }

    private fun warehouses(a: android.app.Activity, inView: Int, outView: Int) {
        // The receiving warehouse gets id 2 and the sending warehouse gets id 1. The stored line's
        // fdcstockid and fscstockid later mirror this as 2 and 1.
        pick(a, inView, Intent().putStringArrayListExtra("WAREHOUSE_REQUEST_BEAN", list("成品仓", "2")))
        pick(a, outView, Intent().putStringArrayListExtra("WAREHOUSE_REQUEST_BEAN", list("原料仓", "1")))
    }

    @Test
    fun `WH-25 WH-26 the transfer list filters by status and a bill shows its lines`() {
        val list = transfers()
        list.findViewById<View>(R.id.tv_check_p122).performClick()
        // CHG000001 is unchecked, so the checked filter hides it and the unchecked filter shows it
        // again.
        waitUntil("the checked bills") { !shown(list, R.id.rv_p122_worker).contains("CHG000001") }
        list.findViewById<View>(R.id.tv_uncheck_p122).performClick()
        waitUntil("the unchecked bills") { shown(list, R.id.rv_p122_worker).contains("CHG000001") }
        clickRow(list.findViewById(R.id.rv_p122_worker), 0)
        val bill = open(list, WareHouseChangeDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_p299).contains("包装纸箱") }
    }

    @Test
    fun `WH-26 a bill of ten lines shows each line once`() {
        @Suppress("UNCHECKED_CAST")
        val lines = erp.store().docByNo("CHG000001")!!["entry"] as MutableList<Any?>
        // The stored bill is changed before the list is opened: nine copies of its first line are
        // added, which gives ten lines.
        repeat(9) { lines.add(lines[0]) }
        val list = transfers()
        clickRow(list.findViewById(R.id.rv_p122_worker), 0)
        val rv = open(list, WareHouseChangeDetailActivity::class.java).findViewById<RecyclerView>(R.id.rv_p299)
        val shown = (rv.adapter as BaseQuickAdapter<*, *>).data
        // A 40000-pixel-tall layout binds every row at once, so any loading that follows a scroll
        // or a bind would already have run.
        waitUntil("the lines") { layOut(rv, 1080, 40000); shown.isNotEmpty() }
        // A second layout and settle give any repeated load a chance to add lines again before the
        // count is checked.
        settle(); layOut(rv, 1080, 40000); settle()
        // Ten entries means each stored line was loaded once and never appended twice.
        assertEquals(10, shown.size)
    }

    @Test
    fun `WH-27 a transfer by detail scan against a source bill is committed`() {
        val list = transfers()
        list.findViewById<View>(R.id.iv_p122_add).performClick()
        waitUntil("the kinds") { latestPopup()?.isShowing == true }
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_mingxi_p602).performClick()
        val add = open(list, AddWareHouseChangeMingXiActivity::class.java)
        settle()
        add.findViewById<EditText>(R.id.et_p588_order_num).setText("SEORD000001")
        scan(add, R.id.et_p588_code_num, "P001")
        waitUntil("the scan") { erp.store().docs("scans").size == 1 && shown(add, R.id.rv_p588_list).contains("智能控制器") }
        add.findViewById<View>(R.id.tv_p588_commit).performClick()
        // The commit checks the receiving warehouse first and the bill type next. Each missing
        // field stops the commit with its own toast.
        assertEquals("请设置调入仓", lastToast())
        warehouses(add, R.id.ll_p588_inhouse, R.id.ll_p588_outhouse)
        add.findViewById<View>(R.id.tv_p588_commit).performClick()
        assertEquals("请设置单据类型", lastToast())
        pick(add, R.id.ll_p588_fbillnotype, Intent().putStringArrayListExtra("SELECT_ORDER_NUM", list("自制", "1")))
        add.findViewById<View>(R.id.tv_p588_commit).performClick()
        // The new bill brings the type-41 docs from 1 to 2. Its fsourcebillno is the order number
        // typed in earlier.
        waitUntil("the transfer bill") { stored(41).size == 2 }
        assertEquals("SEORD000001", stored(41).last()["fsourcebillno"])
        val line = (stored(41).last()["entry"] as List<*>)[0] as Map<*, *>
        assertEquals(listOf(2L, 1L), listOf(line["fdcstockid"], line["fscstockid"]).map { (it as Number).toLong() })
    }

    @Test
    fun `WH-27 a transfer by serial numbers is committed without a source bill`() {
        val list = transfers()
        list.findViewById<View>(R.id.iv_p122_add).performClick()
        waitUntil("the kinds") { latestPopup()?.isShowing == true }
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_xlh_p602).performClick()
        val add = open(list, AddWareHouseChangeXLHActivity::class.java)
        settle()
        scan(add, R.id.et_p603_code_num, "P001")
        // Without warehouses the serial screen refuses a scan and stores nothing.
        waitUntil("the refusal") { lastToast() == "仓库信息异常" }
        warehouses(add, R.id.ll_p603_inhouse, R.id.ll_p603_outhouse)
        scan(add, R.id.et_p603_code_num, "P001")
        waitUntil("the serial") { erp.store().docs("scans").size == 1 }
        pick(add, R.id.ll_p603_type, Intent().putStringArrayListExtra("SELECT_ORDER_NUM", list("自制", "1")))
        add.findViewById<View>(R.id.tv_p603_commit).performClick()
        waitUntil("the transfer bill") { stored(41).size == 2 }
        // One scanned serial gives a bill with exactly one entry.
        assertEquals(1L, erp.store().docs("41").last()["entry"].let { (it as List<*>).size.toLong() })
    }
}
