/*
 * UI tests for the sales-profit report, opened from the report menu after login, whose views are
 * driven directly with clicks, the search box's editor action and the grouping tabs. Each test
 * first waits for the warning popup the report shows on opening, because the checks that follow
 * either read that popup or click through it. Drill-downs are followed by catching the started
 * second-level activity with open or started, then asserting on its own list.
 */
package com.MibeNex.app.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.SellOutListActivity
import com.MibeNex.app.ui.activity.SellOutMoneyListActivity
import com.MibeNex.app.ui.activity.SellOutMoneySecondListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RPT-02 sales profit: all dates, totals, grouped by client, drilled into one client; the warning popup. */
class SalesProfitTest : ReportsCase() {

    @Test
    fun `RPT-02 sales profit by client drills into the client's materials`() {
        val list = report<SellOutMoneyListActivity>(login(), 1)
        waitUntil("the warning popup") { latestPopup()?.isShowing == true }
        assertTrue(texts(latestPopup()!!.contentView).contains("南方电子商行"))

        list.findViewById<View>(R.id.tv_timer_p17).performClick()
        // The period is switched to all dates before any rows are read, so fixture bills from
        // every day are counted.
        pickAllTime(list)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p17_goods)
        val lines = rowsWith(rv, "XOUT000001")
        assertEquals(2, lines.count { it.contains("出库单号") })
        // The total is the sum of the two bill amounts in the profit note below: 1560 + 180 =
        // 1740.
        assertEquals("合计 : ¥1740", list.findViewById<TextView>(R.id.tv_p17_total).text.toString())
        assertEquals("利润1: ¥660", list.findViewById<TextView>(R.id.tv_p17_total_profit).text.toString())   // 1560-6*160 + 180-4*30

        list.findViewById<View>(R.id.tv_clientgroup_p17).performClick()
        val clients = rowsWith(rv, "客户：南方电子商行")
        // Grouping by client makes each row a client summary, and 1560 - 960 = 600 beats 180 - 120
        // = 60, so the larger client must come first.
        assertTrue(clients[0], clients[0].contains("客户：华东贸易有限公司") && clients[0].contains("利润1：600"))   // the most profit first
        clickRow(rv, 0)

        val second = open(list, SellOutMoneySecondListActivity::class.java)
        val materials = rowsWith(second.findViewById(R.id.rv_p516_goods), "P001")
        assertEquals(1, materials.count { it.contains("销售数量") })
        assertEquals("合计 : ¥1560", second.findViewById<TextView>(R.id.tv_p516_total).text.toString())

        // Setting the text alone does not search; the IME search action submits it, and the seller
        // grouping then works on the filtered set.
        list.findViewById<TextView>(R.id.et_p17_goods_search).text = "南方电子"
        list.findViewById<TextView>(R.id.et_p17_goods_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        list.findViewById<View>(R.id.tv_sellergroup_p17).performClick()
        waitUntil("王经理's sales to 南方电子商行") { rows(rv).any { it.contains("王经理") && it.contains("180") } }
        clickRow(rv, 0)
        val clientsOfSeller = open(list, SellOutMoneySecondListActivity::class.java)
        // The regex keeps only the client label of each row, so the list proves that the seller's
        // drill-down holds exactly that one client.
        assertEquals(listOf("客户：南方电子商行"), rowsWith(clientsOfSeller.findViewById(R.id.rv_p516_goods), "南方电子商行").mapNotNull { Regex("客户：\\S+").find(it)?.value })
    }

    @Test
    fun `RPT-02 a client in the warning popup opens the sales-out bills`() {
        val list = report<SellOutMoneyListActivity>(login(), 1)
        waitUntil("the warning popup") { latestPopup()?.isShowing == true }
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_invoice_p578), 0)
        val bills = started(list, SellOutListActivity::class.java)
        // Only the extra handed to the bill list is checked; the started activity itself is not
        // driven.
        assertEquals(15, bills.getIntExtra("FROM_INDEX", 0))
    }
}
