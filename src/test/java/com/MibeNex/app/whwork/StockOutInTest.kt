/*
 * Posts one selected line of sales order 10001 out of stock through WareHouseNumberActivity. The
 * test then checks the stored sales-out bills and the order line's committed quantity. It also
 * checks how the line's quantity popup handles an empty field.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.View
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.WareHouseNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Stock-out / stock-in line by line (WareHouseNumberActivity, started by the order details with these extras). */
class StockOutInTest : WhCase() {

    @Test
    fun `WH-33 a selected line of a sales order is posted out of stock`() {
        login()
        val screen = launch(WareHouseNumberActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WareHouseNumberActivity::class.java)
            .putExtra("FROM_INDEX", 3).putExtra("FROM_FINTERID", "10001"))
        waitUntil("the order lines") { shown(screen, R.id.rv_p157_goods).contains("智能控制器") }
        // Only the ticked row is committed, so the first line's select box is tapped.
        rows(screen, R.id.rv_p157_goods).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_p166_select).performClick()
        screen.findViewById<View>(R.id.tv_p157_commit).performClick()
        waitUntil("the posting") { lastToast() == "提交结果已更新" }
        // Committing adds a type-21 doc, which brings that list to 3.
        waitUntil("the sales-out bill") { stored(21).size == 3 }
        val line = (erp.store().docByNo("SEORD000001")["entry"] as List<*>)[0] as Map<*, *>
        // The posted quantity is written back to SEORD000001's first line as fcommitqty, with 10.0
        // expected.
        assertEquals(10.0, line["fcommitqty"].toString().toDouble(), 0.0)
    }

    @Test
    fun `WH-33 a cleared quantity counts as zero when plus is tapped`() {
        login()
        val screen = launch(WareHouseNumberActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WareHouseNumberActivity::class.java)
            .putExtra("FROM_INDEX", 3).putExtra("FROM_FINTERID", "10001"))
        waitUntil("the order lines") { shown(screen, R.id.rv_p157_goods).contains("智能控制器") }
        clickRow(rows(screen, R.id.rv_p157_goods), 0)
        val field = latestPopup()!!.contentView.findViewById<android.widget.EditText>(R.id.et_p201_num)
        // With the text cleared, plus treats the missing value as 0, so 0 + 1 gives "1" rather
        // than an error.
        field.setText("")
        latestPopup()!!.contentView.findViewById<View>(R.id.iv_p201_add).performClick()
        assertEquals("1", field.text.toString())
    }
}
