/*
 * Tests the production-issue screens of warehouse tile 5. issueList opens the list once SOUT000001
 * shows. scanned builds on it: it opens the add screen, scans codes against preparation bill
 * BL000001, and returns when the source lines are shown. The tests then review an existing bill,
 * submit a new one, or edit the scanned lines, checking the store after each step.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddProductLingLiao02Activity
import com.MibeNex.app.ui.activity.EditItemEditActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoDetailActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Production issue (生产领料, warehouse tile 5): list, bill, check, issue by scan, line correction. */
class ProductIssueTest : WhCase() {

    private fun issueList(): ProductLingLiaoListActivity {
        val list = warehouse(5) as ProductLingLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
        return list
    }

    /** The issue screen with [codes] scanned against the preparation bill BL000001. */
    private fun scanned(vararg codes: String): AddProductLingLiao02Activity {
        val list = issueList()
        list.findViewById<View>(R.id.iv_p118_add).performClick()
        val add = next(list, AddProductLingLiao02Activity::class.java)
        add.findViewById<EditText>(R.id.et_p616_order_num).setText("BL000001")
        codes.forEachIndexed { i, code ->
            scan(add, R.id.et_p616_code_num, code)
            // Each scan waits until the quantities of all stored scans add up to its count, so a
            // repeated code merged into an earlier record still counts: after two M001 scans the
            // sum is 2 with one record.
            waitUntil("the scan of $code") { erp.store().docs("scans").sumOf { it["fauxqty"].toString().toDouble() } == i + 1.0 }
            settle() // the answer reopens the scan field
        }
        waitUntil("the source lines") { shown(add, R.id.rv_p616_list).contains("不锈钢螺丝") }
        return add
    }

    @Test
    fun `WH-21 the issue list shows the bills and filters by status`() {
        val list = issueList()
        // The unchecked filter hides SOUT000001, which starts out checked.
        list.findViewById<View>(R.id.tv_unfstatus_p118).performClick()
        waitUntil("the unchecked bills") { !shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
    }

    @Test
    fun `WH-22 WH-24 a bill shows its lines and can be unchecked and checked again`() {
        val list = issueList()
        clickRow(list.findViewById(R.id.rv_p118_worker), 0)
        val bill = open(list, ProductLingLiaoDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_order_p232).contains("电路板") }
        assertTrue(shown(bill, R.id.rv_order_p232), shown(bill, R.id.rv_order_p232).contains("不锈钢螺丝"))

        // The bill starts out checked, so check only toasts its status; uncheck stores fstatus 0,
        // and check then sets it back to 1.
        bill.findViewById<View>(R.id.tv_check_p323).performClick()
        assertEquals("当前状态是审核", lastToast())
        bill.findViewById<View>(R.id.tv_uncheck_p323).performClick()
        waitUntil("the uncheck") { lastToast() == "订单状态修改成功" }
        assertEquals(0L, (erp.store().docByNo("SOUT000001")["fstatus"] as Number).toLong())
        bill.findViewById<View>(R.id.tv_check_p323).performClick()
        waitUntil("the check") { (erp.store().docByNo("SOUT000001")["fstatus"] as Number).toInt() == 1 }
    }

    @Test
    fun `WH-23 scanning materials against a source bill and submitting makes an issue bill`() {
        val add = scanned("M001", "M001")
        add.findViewById<View>(R.id.tv_p616_commit).performClick()
        // Commit is refused with the supplier prompt until a supplier is picked.
        assertEquals("请设置供应商", lastToast())
        pick(add, R.id.ll_p616_supplier, Intent().putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", list("精工五金厂", "1")))
        add.findViewById<View>(R.id.tv_p616_commit).performClick()
        // stored(24) grows from one bill to two; the new bill points at BL000001 and has one line
        // of 2, from the two merged scans.
        waitUntil("the issue bill") { stored(24).size == 2 }
        val bill = stored(24).last()
        assertEquals("BL000001", bill["fsourcebillno"])
        assertEquals(listOf(2.0), (bill["entry"] as List<*>).map { (it as Map<*, *>)["fqty"].toString().toDouble() })
        // A successful submit clears the order number field.
        assertEquals("", add.findViewById<EditText>(R.id.et_p616_order_num).text.toString())
    }

    @Test
    fun `WH-32 a scanned line is corrected, deleted and added to`() {
        val add = scanned("M001", "M001")
        clickRow(rows(add, R.id.rv_p616_list), 0)
        val edit = next(add, EditItemEditActivity::class.java)
        // One record after two scans of M001 shows that the second scan raised the quantity of the
        // first record.
        assertEquals(1, erp.store().docs("scans").size)   // the second scan added to the first
        edit.findViewById<View>(R.id.tv_add_p130).performClick()
        waitUntil("the added line") { erp.store().docs("scans").size == 2 }
        // The editor's list must show both records before the first row is tapped and the second
        // row's delete button is found.
        waitUntil("the scanned rows") { rows(edit, R.id.rv_p130_person).adapter!!.itemCount >= 2 }
        // scans is read once here; the quantity wait below re-reads its first map.
        val scans = erp.store().docs("scans")

        clickRow(rows(edit, R.id.rv_p130_person), 0)
        // The popup opened by the row sets the first record's quantity to 5.
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_pop_p131_num).setText("5")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_pop_p131_ok).performClick()
        waitUntil("the new quantity") { scans[0]["fauxqty"].toString().toDouble() == 5.0 }

        val second = rows(edit, R.id.rv_p130_person).findViewHolderForAdapterPosition(1)!!.itemView
        second.findViewById<View>(R.id.tv_delete_p132).performClick()
        // Deleting the second row takes the store back to one record.
        waitUntil("the deletion") { erp.store().docs("scans").size == 1 }
    }
}
