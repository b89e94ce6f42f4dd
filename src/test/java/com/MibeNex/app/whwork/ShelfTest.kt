/*
 * Covers shelf stock, put-away, take-down and counting. shelves() opens tile 9 and waits for bin
 * A-01, action() picks an entry from the add menu, and bin() answers the bin picker through
 * WhCase.choose. Every shelf move is stored as a "moves" doc whose FQty is positive for put-away
 * and negative for take-down, and moved() reads those values in order. takenDown() does the same
 * move from an issue bill's line; WH-38 and WH-39 build on it.
 */
package com.MibeNex.app.whwork

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ProductLingLiaoDetailActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import com.MibeNex.app.ui.activity.ShelfEditOtherActivity
import com.MibeNex.app.ui.activity.ShelfEditWithOrderActivity
import com.MibeNex.app.ui.activity.ShelfEditPanDianOtherActivity
import com.MibeNex.app.ui.activity.ShelfListActivity
import com.MibeNex.app.ui.activity.ShelfListDetailActivity
import com.MibeNex.app.ui.activity.ShelfNOListActivity
import com.MibeNex.app.ui.activity.ShelfOrderDetailActivity
import com.MibeNex.app.utils.UIUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** Shelves (上架, warehouse tile 9): stock on bins; put away, take down and count by scanning bin and material. */
class ShelfTest : WhCase() {

    /**
     * Waits for A-01 so that callers start from a list that has already loaded.
     */
    private fun shelves(): ShelfListActivity {
        val list = warehouse(9) as ShelfListActivity
        waitUntil("the bins") { shown(list, R.id.rv_p173_worker).contains("A-01") }
        return list
    }

    /** Picks action [position] (0 up, 1 down, 2 count) from the add menu of the shelf list. */
    private fun action(list: ShelfListActivity, position: Int) {
        list.findViewById<View>(R.id.iv_p173_add).performClick()
        clickRow(latestPopup()!!.contentView.findViewById<RecyclerView>(R.id.rv_p281), position)
        // The wait only checks that the menu started a screen. Callers open it with open() as the
        // type they expect.
        waitUntil("the shelf screen") { peekScreen(list) != null }
    }

    /** Picks bin [number] from the bin list the screen opens. */
    private fun bin(edit: ShelfEditOtherActivity, number: String) {
        edit.findViewById<View>(R.id.tv_hwh_p282).performClick()
        choose(edit, ShelfNOListActivity::class.java, R.id.rv_p179, number)
    }

    /**
     * FQty is parsed through toString(), so the check works whether the store holds it as a number
     * or as text. The order of the list follows the order of the moves.
     */
    private fun moved() = erp.store().docs("moves").map { it["FQty"].toString().toDouble() }

    @Test
    fun `WH-36 the shelf stock lists bins and materials and is searched by material`() {
        val list = shelves()
        list.findViewById<EditText>(R.id.et_p173_search).setText("M003")
        list.findViewById<View>(R.id.tv_p173_query).performClick()
        // M003 must appear while 不锈钢螺丝, which belongs to M001, must be gone. This proves the list
        // was filtered and not just appended to.
        waitUntil("the search") { shown(list, R.id.rv_p173_worker).let { it.contains("电路板") && !it.contains("不锈钢螺丝") } }
    }

    @Test
    fun `WH-37 scanned materials are put on a bin and taken down again`() {
        val list = shelves()
        action(list, 0)
        val edit = open(list, ShelfEditOtherActivity::class.java)
        settle()
        // The same code is scanned twice, so the pending quantity becomes 2 before any bin is
        // chosen.
        scan(edit, R.id.et_scan_p282, "M002")
        waitUntil("the material") { shown(edit, R.id.rv_parent_p282).contains("塑料外壳") }
        scan(edit, R.id.et_scan_p282, "M002")
        settle()
        // Choosing the bin triggers the put-away. That is why the move appears only after this
        // call, as a single entry of 2.0.
        bin(edit, "A-02")
        waitUntil("the put-away") { moved() == listOf(2.0) }
        // After the put-away the material list is cleared, so the next scan starts empty.
        waitUntil("the list cleared") { !shown(edit, R.id.rv_parent_p282).contains("塑料外壳") }
        settle()
        assertEquals("上架成功", lastToast())

        edit.findViewById<View>(R.id.tv_title_bar_p282).performClick()
        // Row 2 of the title popup switches the same screen to take-down, as the title assertion
        // then confirms.
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_top_root_p212), 2)
        assertEquals("货架操作 — 下架", edit.findViewById<android.widget.TextView>(R.id.tv_title_bar_p282).text.toString())
        scan(edit, R.id.et_scan_p282, "M002")
        waitUntil("the material") { shown(edit, R.id.rv_parent_p282).contains("塑料外壳") }
        scan(edit, R.id.et_scan_p282, "A-02")
        // One scan of M002 followed by the bin code takes down 1. It is stored as -1.0 after the
        // earlier 2.0.
        waitUntil("the take-down") { moved() == listOf(2.0, -1.0) }
        settle()
        assertEquals("下架成功", lastToast())
    }

    @Test
    fun `WH-37 counting a bin lists what it holds`() {
        // The counting screen reads the code from its search field only in this scanner mode, so
        // the value is set before the list opens.
        UIUtils.setValue("KEY_SCAN_MACHINE", 2) // the PDA scanner mode of the settings
        val list = shelves()
        action(list, 2)
        val count = open(list, ShelfEditPanDianOtherActivity::class.java)
        scan(count, R.id.et_search_p279, "A-01")
        waitUntil("the bin's materials") { shown(count, R.id.rv_parent_p279).let { it.contains("不锈钢螺丝") && it.contains("电路板") } }
    }

    @Test
    fun `WH-37 put-away chosen from the menu after a row's put-away button starts without that row's material`() {
        val list = shelves()
        // The row's own put-away button opens a shelf screen seeded from that row.
        rows(list, R.id.rv_p173_worker).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_up_p175).performClick()
        waitUntil("the row's shelf screen") { peekScreen(list) != null }
        // That started screen is consumed without being opened, so the menu's put-away becomes the
        // next screen to check.
        nextScreen(list)
        action(list, 0)
        val edit = open(list, ShelfEditOtherActivity::class.java)
        settle()
        // An empty list shows that the earlier row's material did not carry over into the screen
        // the menu started.
        assertEquals(0, rows(edit, R.id.rv_parent_p282).adapter!!.itemCount)
    }

    @Test
    fun `WH-37 a count quantity cleared in the popup is asked for again`() {
        UIUtils.setValue("KEY_SCAN_MACHINE", 2) // the PDA scanner mode of the settings
        val list = shelves()
        action(list, 2)
        val count = open(list, ShelfEditPanDianOtherActivity::class.java)
        scan(count, R.id.et_search_p279, "A-01")
        waitUntil("the bin's materials") { shown(count, R.id.rv_parent_p279).contains("电路板") }
        clickRow(rows(count, R.id.rv_parent_p279), 0)
        val pop = latestPopup()!!.contentView
        // Emptying the quantity field and confirming must give the "enter a quantity" toast
        // instead of storing a count.
        pop.findViewById<EditText>(R.id.et_num_action_p280).setText("")
        pop.findViewById<View>(R.id.tv_sure_p280).performClick()
        assertEquals("请输入数量", lastToast())
    }

    /** Takes line 1 of the issue bill SOUT000001 (400 of M001) down from bin A-01, from the bill's shelf screen. */
    private fun takenDown() {
        UIUtils.setValue("KEY_SCAN_MACHINE", 2) // the PDA scanner mode of the settings
        val list = warehouse(5) as ProductLingLiaoListActivity
        waitUntil("the bills") { shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
        clickRow(list.findViewById(R.id.rv_p118_worker), 0)
        val bill = open(list, ProductLingLiaoDetailActivity::class.java)
        waitUntil("the lines") { shown(bill, R.id.rv_order_p232).contains("电路板") }
        // The first shelf button found in the bill's lines list is the one that is tapped.
        rows(bill, R.id.rv_order_p232).findViewById<View>(R.id.tv_shelf_p323).performClick()
        val shelf = open(bill, ShelfEditWithOrderActivity::class.java)
        waitUntil("the lines to shelve") { shown(shelf, R.id.rv_p172_list).contains("不锈钢螺丝") }
        clickRow(rows(shelf, R.id.rv_p172_list), 0)
        val pop = latestPopup()!!.contentView
        pop.findViewById<View>(R.id.tv_p177_ok).performClick()
        // Confirming before any bin is chosen gives the toast, and no move is stored.
        assertEquals("请选择货架号", lastToast())
        pop.findViewById<EditText>(R.id.et_p177_scan_shelf).setText("A-01")
        // Typing the code into the popup's scan field fills the bin label asynchronously, so the
        // test waits before confirming.
        waitUntil("the bin") { pop.findViewById<android.widget.TextView>(R.id.tv_p177_no_shelf).text.toString() == "A-01" }
        pop.findViewById<View>(R.id.tv_p177_ok).performClick()
        // The whole 400 of the line is taken down in one move, so it is stored as -400.0.
        waitUntil("the take-down") { moved() == listOf(-400.0) }
    }

    @Test
    fun `WH-38 a line of an issue bill is taken down from the bin scanned`() {
        takenDown()
    }

    @Test
    fun `WH-39 the bill's shelf rows and a bin's shelf detail show the move`() {
        takenDown()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // SOUT000001 and 10012 are the issue bill's number and id; 10012 is also the id its lots
        // carry in WuLiaoTest.
        val order = launch(ShelfOrderDetailActivity::class.java, android.content.Intent(app, ShelfOrderDetailActivity::class.java)
            .putExtra("FROM_BEAN", list("SOUT000001", "10012", "24")))
        waitUntil("the bill's shelf rows") { shown(order, R.id.rv_p610_list).let { it.contains("不锈钢螺丝") && it.contains("A-01") } }

        val shelves = shelves()
        shelves.findViewById<EditText>(R.id.et_p173_search).setText("M001")
        shelves.findViewById<View>(R.id.tv_p173_query).performClick()
        // A search for M001 must show bin A-01 without 电路板, the M003 material.
        waitUntil("the bin of M001") { shown(shelves, R.id.rv_p173_worker).let { it.contains("A-01") && !it.contains("电路板") } }
        rows(shelves, R.id.rv_p173_worker).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_detail_p175).performClick()
        val detail = next(shelves, ShelfListDetailActivity::class.java)
        // The bin's detail lists the 400 taken down by takenDown().
        waitUntil("the move") { shown(detail, R.id.rv_parent_p210).contains("400") }
    }
}
