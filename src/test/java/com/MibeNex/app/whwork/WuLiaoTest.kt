/*
 * Tests the material-scan tiles 12 to 15. Tile 12 puts labels on an issue bill's line, tile 13
 * re-checks a box serial by serial, and tile 14 allots a serial to a plan bill. Tile 15 finds a
 * serial's source bill. A separate re-check screen is also started directly with a sales-out bill.
 * Most results are checked in the fake ERP's "lots" through lotsOf(), whose finterid is the bill's
 * id. SOUT000001 has id 10012, XOUT000001 has 10010 and SCJH000001 has 10022.
 */
package com.MibeNex.app.whwork

import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import com.MibeNex.app.ui.activity.SellOutListActivity
import com.MibeNex.app.ui.activity.WuLiaoAllotEditActivity
import com.MibeNex.app.ui.activity.WuLiaoAllotEditDetailActivity
import com.MibeNex.app.ui.activity.WuLiaoFindFSourceFBillnoEditActivity
import com.MibeNex.app.ui.activity.WuLiaoReCheckActivity
import com.MibeNex.app.ui.activity.WuLiaoScanEditActivity
import com.MibeNex.app.ui.activity.WuLiaoScanEditDetailActivity
import com.MibeNex.app.ui.activity.WuLiaoScanEditReCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Material scans (warehouse tiles 12..15): labels on a bill's lines, box re-check, allot, source query. */
class WuLiaoTest : WhCase() {

    /**
     * This has the same filter as SerialTest's helper: lots whose numeric finterid equals the bill
     * id.
     */
    private fun lotsOf(finterid: Int) = erp.store().docs("lots").filter { (it["finterid"] as Number).toInt() == finterid }

    @Test
    fun `WH-40 a label scanned against an issue bill is listed, its quantity changed and deleted`() {
        val edit = warehouse(12) as WuLiaoScanEditActivity
        edit.findViewById<View>(R.id.tv_fbillno_p350).performClick()
        // Row 3 of the bill-kind popup opens the issue-bill list as a picker, and choose() then
        // answers it with SOUT000001.
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_subject_p357), 3)
        choose(edit, ProductLingLiaoListActivity::class.java, R.id.rv_p118_worker, "SOUT000001")
        scan(edit, R.id.et_scan_p350, "SN-M001-0001")
        waitUntil("the line's scanned quantity") { shown(edit, R.id.rv_order_p350).contains("扫码数量: 1") }
        // single() also checks that exactly one lot was stored for the bill.
        assertEquals("SN-M001-0001", lotsOf(10012).single()["fnumber"])

        clickRow(rows(edit, R.id.rv_order_p350), 0)
        val detail = next(edit, WuLiaoScanEditDetailActivity::class.java)
        waitUntil("the label's rows") { shown(detail, R.id.rv_order_p539).contains("SN-M001-0001") }
        clickRow(rows(detail, R.id.rv_order_p539), 0)
        // A label's quantity is changed from 1 to 3 through the row's popup. The stored lot's fqty
        // follows it.
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_p550).setText("3")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_sure_p550).performClick()
        waitUntil("the new quantity") { lotsOf(10012)[0]["fqty"].toString().toDouble() == 3.0 }
        // The delete button removes the lot itself, so no lot is left for bill 10012.
        rows(detail, R.id.rv_order_p539).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p551_delete).performClick()
        waitUntil("the deletion") { lotsOf(10012).isEmpty() }
    }

    @Test
    fun `WH-41 a box is re-checked serial by serial and committed`() {
        val check = warehouse(13) as WuLiaoScanEditReCheckActivity
        scan(check, R.id.et_scan_p501, "SN-KZ100-0001")
        // A serial scanned before any box is refused with this toast.
        waitUntil("the refusal") { lastToast() == "请先扫描箱号" }
        scan(check, R.id.et_xiang_p501, "BOX001")
        waitUntil("the box") { shown(check, R.id.rv_order_p501).let { it.contains("SN-KZ100-0001") && it.contains("SN-KZ100-0002") } }
        check.findViewById<View>(R.id.tv_commit_p501).performClick()
        // A commit before each serial has been re-checked is refused.
        assertEquals("请继续复核物料", lastToast())
        scan(check, R.id.et_scan_p501, "SN-KZ100-0001")
        // Each scanned serial sets fchecked to 1 on its own lot. Lot 0 is checked here and lot 1
        // after the next scan.
        waitUntil("the first serial") { lotsOf(10010)[0]["fchecked"] == 1 }
        settle() // the answer reopens the scan field
        scan(check, R.id.et_scan_p501, "SN-KZ100-0002")
        waitUntil("the second serial") { lotsOf(10010)[1]["fchecked"] == 1 }
        settle()
        check.findViewById<View>(R.id.tv_commit_p501).performClick()
        // With both serials checked, the commit reports the box as done.
        waitUntil("the box done") { lastToast() == "箱号复核完成" }
    }

    @Test
    fun `WH-42 a sales-out bill is re-checked by scanning its material`() {
        login()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // as the sales-out list's re-check button starts it: bill id, bill number, type
        val check = launch(WuLiaoReCheckActivity::class.java, android.content.Intent(app, WuLiaoReCheckActivity::class.java)
            .putExtra("FROM_BEAN_ARRAY", list("10010", "XOUT000001", "21")))
        // The bean's order here is bill id, bill number, type; SerialTest's FROM_BEAN puts the
        // number first.
        waitUntil("the lines") { shown(check, R.id.rv_order_p608).contains("智能控制器") }
        scan(check, R.id.et_scan_p608, "P001")
        waitUntil("the re-check") { lastToast() == "复核成功" }
        val line = (erp.store().docByNo("XOUT000001")["entry"] as List<*>)[0] as Map<*, *>
        // Scanning material P001 once raises the first line's fqtyx to 1.0.
        assertEquals(1.0, line["fqtyx"].toString().toDouble(), 0.0)
        scan(check, R.id.et_scan_p608, "M001")
        // A material that is not in the bill is refused and not counted.
        waitUntil("the refusal") { lastToast() == "单据中没有该物料" }
    }

    @Test
    fun `WH-43 a serial is allotted to a plan bill with staff and machine, then removed`() {
        val allot = warehouse(14) as WuLiaoAllotEditActivity
        scan(allot, R.id.et_scan_p530, "SN-KZ100-0101")
        // The serial scan needs a plan bill, then staff. Each missing one is refused with its own
        // toast.
        assertEquals("请选择系统单号", lastToast())
        scan(allot, R.id.et_fbillno_p530, "SCJH000001")
        // An accepted plan bill number ends up as the field's hint, which is what the wait checks.
        waitUntil("the plan bill") { allot.findViewById<EditText>(R.id.et_fbillno_p530).hint.toString() == "SCJH000001" }
        scan(allot, R.id.et_scan_p530, "SN-KZ100-0101")
        assertEquals("请选择职员", lastToast())
        scan(allot, R.id.et_seller_p530, "王经理")
        // An accepted staff name is shown in the selection label beside the staff field.
        waitUntil("the staff member") { allot.findViewById<android.widget.TextView>(R.id.tv_seller_select_p530).text.contains("王经理") }
        // The tool is typed plainly, not scanned, and the detail rows later show it with the
        // serial.
        allot.findViewById<EditText>(R.id.et_tools_p530).setText("冲床01")
        scan(allot, R.id.et_scan_p530, "SN-KZ100-0101")
        // The expected text has two spaces after the colon, and the match is exact.
        waitUntil("the line's allotted quantity") { shown(allot, R.id.rv_order_p530).contains("明细数量:  1") }
        assertEquals("SN-KZ100-0101", lotsOf(10022).single()["fnumber"])

        clickRow(rows(allot, R.id.rv_order_p530), 0)
        val detail = next(allot, WuLiaoAllotEditDetailActivity::class.java)
        waitUntil("the serial's rows") { shown(detail, R.id.rv_order_p537).let { it.contains("SN-KZ100-0101") && it.contains("冲床01") } }
        rows(detail, R.id.rv_order_p537).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_delete_p537).performClick()
        // Removing the serial deletes its lot of plan bill 10022.
        waitUntil("the removal") { lotsOf(10022).isEmpty() }
    }

    @Test
    fun `WH-44 a serial's source bill is found and opened`() {
        val find = warehouse(15) as WuLiaoFindFSourceFBillnoEditActivity
        scan(find, R.id.et_scan_p533, "SN-KZ100-0002")
        waitUntil("the source bill") { shown(find, R.id.rv_order_p533).contains("XOUT000001") }
        assertTrue(shown(find, R.id.rv_order_p533).contains("物料名称: 智能控制器"))
        clickRow(rows(find, R.id.rv_order_p533), 0)
        // Tapping a found row starts the sales-out list with the bill number in FROM_FBILLNO.
        assertEquals("XOUT000001", started(find, SellOutListActivity::class.java).getStringExtra("FROM_FBILLNO"))
    }

    @Test
    fun `WH-43 a cleared quantity of an allotted serial is refused, not a crash`() {
        val allot = warehouse(14) as WuLiaoAllotEditActivity
        scan(allot, R.id.et_fbillno_p530, "SCJH000001")
        waitUntil("the plan bill") { allot.findViewById<EditText>(R.id.et_fbillno_p530).hint.toString() == "SCJH000001" }
        scan(allot, R.id.et_seller_p530, "王经理")
        waitUntil("the staff member") { allot.findViewById<android.widget.TextView>(R.id.tv_seller_select_p530).text.contains("王经理") }
        allot.findViewById<EditText>(R.id.et_tools_p530).setText("冲床01")
        scan(allot, R.id.et_scan_p530, "SN-KZ100-0101")
        waitUntil("the line's allotted quantity") { shown(allot, R.id.rv_order_p530).contains("明细数量:  1") }
        clickRow(rows(allot, R.id.rv_order_p530), 0)
        val detail = next(allot, WuLiaoAllotEditDetailActivity::class.java)
        waitUntil("the serial's rows") { shown(detail, R.id.rv_order_p537).contains("SN-KZ100-0101") }
        clickRow(rows(detail, R.id.rv_order_p537), 0)
        // Clearing the quantity and confirming must give the "enter a quantity" toast.
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_p531).setText("")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_sure_p531).performClick()
        assertEquals("请输入数量", lastToast())
        // The stored lot keeps its quantity of 1.0, so the refused edit wrote nothing.
        assertEquals(1.0, lotsOf(10022).single()["fqty"].toString().toDouble(), 0.0)
    }
}
