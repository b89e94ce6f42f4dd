/*
 * Tests the stock-taking screen (tile 8). counted() is the shared setup: it picks the raw-material
 * warehouse, scans M001 to add its row, then scans "8" as the quantity. Each count becomes a
 * "counts" doc whose FQty qty() reads by index. The count can then be changed from the row's
 * popup, through Enter, or from the summary's entries screen, and each path is checked against the
 * stored FQty.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.ui.activity.StockTakingActivity
import com.MibeNex.app.ui.activity.StockTakingEditActivity
import com.MibeNex.app.ui.activity.StockTakingSummaryActivity
import com.MibeNex.app.utils.UIUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** Stock-taking (盘点, warehouse tile 8): counting by scan, correcting, the summary and its entries. */
class StockTakingTest : WhCase() {

    /**
     * Reads the FQty of the i-th stored count, parsed through toString() whether it is stored as a
     * number or as text.
     */
    private fun qty(i: Int) = erp.store().docs("counts")[i]["FQty"].toString().toDouble()

    /** Counts M001 in the raw-material warehouse: its code, then the number counted. */
    private fun counted(): StockTakingActivity {
        UIUtils.setValue("KEY_SCAN_MACHINE", 2) // the PDA scanner mode of the settings
        val count = warehouse(8) as StockTakingActivity
        scan(count, R.id.et_search_p285, "M001")
        // A scan before a warehouse is chosen is refused with this toast.
        assertEquals("请选择仓库信息", lastToast())
        // The warehouse picker's answer is a list of name and id, sent under CODE_REQUEST_BEAN.
        pick(count, R.id.tv_p285_warehouse, Intent().putStringArrayListExtra(StockTakingActivity.CODE_REQUEST_BEAN, list("原料仓", "1")))
        scan(count, R.id.et_search_p285, "M001")
        waitUntil("the counted row") { shown(count, R.id.rv_p285).contains("不锈钢螺丝") }
        // A scan of a plain number while a material row exists is taken as that row's counted
        // quantity.
        scan(count, R.id.et_search_p285, "8")
        waitUntil("the count") { qty(0) == 8.0 }
        return count
    }

    @Test
    fun `WH-34 a material is counted by scan, its count changed and the entry deleted`() {
        val count = counted()
        waitUntil("the count shown") { shown(count, R.id.rv_p285).contains("8") }
        clickRow(rows(count, R.id.rv_p285), 0)
        // Changing the popup's value from 8 to 9 updates the same stored count, so qty(0) follows
        // it.
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_action_p285).setText("9")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_sure_p285).performClick()
        waitUntil("the change") { qty(0) == 9.0 }
        rows(count, R.id.rv_p285).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_delete_p285).performClick()
        waitUntil("the deletion") { erp.store().docs("counts").isEmpty() }
    }

    @Test
    fun `WH-34 a changed count is sent with the keyboard's Enter key`() {
        val count = counted()
        waitUntil("the count shown") { shown(count, R.id.rv_p285).contains("8") }
        clickRow(rows(count, R.id.rv_p285), 0)
        val num = latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_action_p285)
        num.setText("9")
        // Sending both the down and the up event of Enter has to submit the popup, just as the
        // confirm button does.
        num.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        num.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitUntil("the change") { qty(0) == 9.0 }
    }

    @Test
    fun `WH-34 a material picked after a number was scanned is counted`() {
        UIUtils.setValue("KEY_SCAN_MACHINE", 2)
        val count = warehouse(8) as StockTakingActivity
        pick(count, R.id.tv_p285_warehouse, Intent().putStringArrayListExtra(StockTakingActivity.CODE_REQUEST_BEAN, list("原料仓", "1")))
        scan(count, R.id.et_search_p285, "8")
        // A number with no material row is refused with this toast.
        assertEquals("请先添加物料信息", lastToast())
        // The material is passed back as a GoodsBean result with id 1, code M001 and name 不锈钢螺丝;
        // all its other fields are null.
        val m001 = GoodsBean.ResultBean(null, null, 1, "M001", "不锈钢螺丝", null, null, null, null, null, null, null, null, null)
        pick(count, R.id.tv_p285_wuliao, Intent().putExtra(StockTakingActivity.CODE_REQUEST_BEAN, m001))
        waitUntil("the counted row") { shown(count, R.id.rv_p285).contains("不锈钢螺丝") }
    }

    @Test
    fun `WH-35 the summary totals the counts and opens a material's entries`() {
        val count = counted()
        count.findViewById<View>(R.id.tv_p285_summary).performClick()
        val summary = next(count, StockTakingSummaryActivity::class.java)
        waitUntil("the summary") { shown(summary, R.id.rv_p287).contains("不锈钢螺丝") }
        clickRow(rows(summary, R.id.rv_p287), 0)
        val entries = next(summary, StockTakingEditActivity::class.java)
        waitUntil("the entries") { shown(entries, R.id.rv_p290).contains("8") }
        clickRow(rows(entries, R.id.rv_p290), 0)
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_action_p292).setText("7")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_sure_p292).performClick()
        // An edit from the summary's entries screen changes the same stored count as the main
        // screen does, so qty(0) becomes 7.
        waitUntil("the change") { qty(0) == 7.0 }
    }
}
