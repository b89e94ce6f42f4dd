/*
 * Tests open the warehouse list at position 5 of the basics tab. They follow one row into its
 * stock screen and add a warehouse through its form, then compare what the screens show with the
 * ERP store's data.
 */
package com.MibeNex.app.masterdata

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddWareHouseActivity
import com.MibeNex.app.ui.activity.WareHouseWuLiaoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Warehouses from the basics tab: list, one warehouse's stock, a new warehouse. */
class WarehousesTest : MasterDataCase() {

    @Test
    fun `MD-14 the warehouses are listed and one shows the stock it holds`() {
        val list = basics(5)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p10_house)
        // Rows are trimmed before an exact comparison, so the list must show these four names in
        // this order.
        assertEquals(listOf("原料仓", "成品仓", "不良品仓", "装配车间"), rows(rv, 4).map { it.trim() })
        // Row 1 is the second name in the list above, 成品仓.
        clickRow(rv, 1)
        val stock = open(list, WareHouseWuLiaoActivity::class.java)
        val shown = rows(stock.findViewById(R.id.rv_p82_house)).joinToString("\n")
        // The quantity is read from the store rather than written as a literal, so the check
        // follows whatever stockQty returns for these arguments.
        val qty = erp.store().stockQty(4, 2).toInt()
        assertTrue(shown, shown.contains("型号：KZ-100") && shown.contains("数量：$qty"))
        // M4x12 must not appear among this warehouse's stock.
        assertTrue(shown, !shown.contains("M4x12"))
    }

    @Test
    fun `MD-15 a new warehouse gets its number and is stored, a name is required`() {
        val list = basics(5)
        list.findViewById<View>(R.id.iv_warehouse_add).performClick()
        val add = open(list, AddWareHouseActivity::class.java)
        // With the four warehouses above in the store, the form fills in CK004 once its number has
        // loaded.
        waitUntil("the number") { add.findViewById<TextView>(R.id.tv_p100_num).text.toString() == "CK004" }
        add.findViewById<View>(R.id.tv_p100_commit).performClick()
        // Committing with an empty name is refused with this exact toast text.
        assertEquals("请填写仓库名车给", lastToast())
        add.findViewById<EditText>(R.id.tv_p100_client).setText("备件仓")
        add.findViewById<View>(R.id.tv_p100_commit).performClick()
        waitUntil("the save") { add.isFinishing }
        // The saved warehouse is found by the number the form showed, and its FName must be the
        // typed name.
        assertEquals("备件仓", erp.store().docs("stocks").first { it["FNumber"] == "CK004" }["FName"])
    }
}
