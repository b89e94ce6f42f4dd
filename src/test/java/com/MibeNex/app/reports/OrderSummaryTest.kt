/*
 * Opens the purchase-order and sales-order summaries of the 报表 tab and checks the per-material
 * rows and footer. It then taps one material and checks the second list that open returns for it.
 * Rows are matched by substring, so each assertion names the label and the value it needs.
 */
package com.MibeNex.app.reports

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.PurchaseOrderSummaryListActivity
import com.MibeNex.app.ui.activity.PurchaseOrderSummarySecondListActivity
import com.MibeNex.app.ui.activity.SellOrderSummaryListActivity
import com.MibeNex.app.ui.activity.SellOrderSummarySecondListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RPT-10 purchase-order and RPT-11 sales-order summaries: per material, drilled into the orders of one material. */
class OrderSummaryTest : ReportsCase() {

    @Test
    fun `RPT-10 purchase-order summary per material drills into the material's order lines`() {
        val list = report<PurchaseOrderSummaryListActivity>(login(), 9)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p513_goods)
        val materials = rowsWith(rv, "物料代码：M002")
        // The rows are counted by the 物料代码 label, so the load-more footer row that rows includes
        // is left out.
        assertEquals(2, materials.count { it.contains("物料代码：") })
        assertTrue(materials.toString(), materials.any { it.contains("M002") && it.contains("数量：800") && it.contains("未交数量：800") })
        // The footer string is compared whole, including the spaces around the colon.
        assertEquals("未交 : 2800", list.findViewById<TextView>(R.id.tv_p513_fcommitqtyun).text.toString())
        clickRow(rv, materials.indexOfFirst { it.contains("M002") })

        val second = open(list, PurchaseOrderSummarySecondListActivity::class.java)
        val lines = rowsWith(second.findViewById(R.id.rv_p520_goods), "POORD000002")
        // The order numbers are pulled out by regex and sorted, so the order of the adapter does
        // not matter; M002 must appear in exactly these two orders.
        assertEquals(listOf("单号：POORD000001", "单号：POORD000002"), lines.mapNotNull { Regex("单号：POORD\\d+").find(it)?.value }.sorted())
    }

    @Test
    fun `RPT-11 sales-order summary per material drills into the material's clients`() {
        val list = report<SellOrderSummaryListActivity>(login(), 10)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p515_goods)
        val materials = rowsWith(rv, "物料代码：P001")
        // The first row must be P001, which the tap at position 0 below then opens.
        assertTrue(materials[0], materials[0].contains("P001") && materials[0].contains("数量：15") && materials[0].contains("金额：4378.75"))
        assertTrue(materials.toString(), materials.any { it.contains("M003") && it.contains("已交：20") && it.contains("未交：0") })
        clickRow(rv, 0)

        val second = open(list, SellOrderSummarySecondListActivity::class.java)
        val clients = rowsWith(second.findViewById(R.id.rv_p521_goods), "客户：南方电子商行")
        assertTrue(clients.toString(), clients.any { it.contains("客户：华东贸易有限公司") && it.contains("数量：10") })
        // There are two client rows, and only C001's quantity of 10 is checked by value.
        assertEquals(2, clients.count { it.contains("客户：") })
    }
}
