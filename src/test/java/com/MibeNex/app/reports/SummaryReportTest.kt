/*
 * UI tests for four reports: stock ageing, the sales-out summary, the receivable detail and the
 * purchase-in summary. Each report is opened by its index in the report menu. Each test reads the
 * rendered rows, then changes the age band, period, grouping or filter through a picker activity
 * and checks the rows again, often clearing the filter afterwards to show the full list returns.
 * Totals are checked as the exact label text of the total views.
 */
package com.MibeNex.app.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.CurrentStockFiltConditionActivity
import com.MibeNex.app.ui.activity.CurrentStockSecondListActivity
import com.MibeNex.app.ui.activity.PurchaseInSummaryListActivity
import com.MibeNex.app.ui.activity.SellOutSummaryListActivity
import com.MibeNex.app.ui.activity.ShouldReceiveAccountListActivity
import com.MibeNex.app.ui.activity.ShouldReceiveAccountListSecondActivity
import com.MibeNex.app.ui.activity.StockWaitTimeListActivity
import com.MibeNex.app.ui.activity.TimeSelectActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RPT-07 stock ageing, RPT-08 sales-out summary, RPT-09 receivable detail, RPT-12 purchase-in summary. */
class SummaryReportTest : ReportsCase() {

    @Test
    fun `RPT-07 stock ageing counts from the last receipt and filters by age`() {
        val list = report<StockWaitTimeListActivity>(login(), 6)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p500)
        // The age is counted from today, so the expected number of days stays right whatever day
        // the test runs.
        val days = ChronoUnit.DAYS.between(LocalDate.parse("2025-06-05"), LocalDate.now())   // WIN000002 took the cases in
        val stock = rowsWith(rv, "塑料外壳")
        assertTrue(stock.toString(), stock.any { it.contains("塑料外壳") && it.contains("库龄: $days 天") })

        list.findViewById<View>(R.id.tv_waiting_p500).performClick()
        // Row 3 of the age list picks the oldest band, and six stock rows fall into it.
        pick(list, TimeSelectActivity::class.java) { clickRow(it.findViewById(R.id.rv_parent_p503), 3) }   // 一年以上
        assertEquals(6, rows(rv).count { it.contains("库龄") })
        list.findViewById<View>(R.id.tv_waiting_p500).performClick()
        pick(list, TimeSelectActivity::class.java) { clickRow(it.findViewById(R.id.rv_parent_p503), 0) }   // 三个月以内
        // No fixture stock is young enough for the shortest band, so no row may show an age.
        assertEquals(0, rows(rv).count { it.contains("库龄") })

        // The age band is cleared first, so the keyword filter below is checked alone.
        list.findViewById<View>(R.id.iv_delete_p500).performClick()
        list.findViewById<View>(R.id.iv_filt_p500).performClick()
        pick(list, CurrentStockFiltConditionActivity::class.java) {
            it.findViewById<TextView>(R.id.et_filt_p9_search).text = "塑料外壳"
            it.findViewById<View>(R.id.tv_filt_p9_commit).performClick()
        }
        // The wait also requires a non-empty result, because all() is true for an empty list.
        waitUntil("the cases alone") { rows(rv).filter { it.contains("库龄") }.let { r -> r.isNotEmpty() && r.all { it.contains("塑料外壳") } } }
    }

    @Test
    fun `RPT-08 sales-out summary by salesperson and by material, drilled to the material's stock`() {
        val list = report<SellOutSummaryListActivity>(login(), 7)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p510)
        rowsWith(rv, "智能控制器")
        list.findViewById<View>(R.id.tv_sellergroup_p510).performClick()
        val sellers = rowsWith(rv, "业务: 王经理")
        // All fixture sales-outs belong to one salesperson, so there is exactly one seller row.
        assertEquals(1, sellers.count { it.contains("业务: ") })
        // The figures match the sales-profit report: quantities 6 + 4 = 10, sales 1560 + 180 =
        // 1740 and profit 600 + 60 = 660.
        assertTrue(sellers[0], sellers[0].contains("实发数量：10") && sellers[0].contains("销售金额: 1740") && sellers[0].contains("利润：660"))

        list.findViewById<View>(R.id.tv_wlnamegroup_p510).performClick()
        val materials = rowsWith(rv, "物料名称: 电路板")
        // The material row is clicked at the position found by its name, not at a fixed index.
        clickRow(rv, materials.indexOfFirst { it.contains("电路板") })
        val stock = open(list, CurrentStockSecondListActivity::class.java)
        val rows = rowsWith(stock.findViewById(R.id.rv_p505_goods), "电路板")
        assertEquals(1, rows.count { it.contains("物料名称") })
    }

    @Test
    fun `RPT-08 clearing the filters drops the chosen period too`() {
        val list = report<SellOutSummaryListActivity>(login(), 7)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p510)
        rowsWith(rv, "智能控制器")
        list.findViewById<View>(R.id.tv_timer_p510).performClick()
        pick(list, TimerListActivity::class.java) { clickRow(it.findViewById(R.id.rv_p506), 1) }   // 今天: no sales
        waitUntil("no sales today") { rows(rv).none { it.contains("智能控制器") } }
        // Clearing the filters must also drop the one-day period, so the material returns to the
        // list.
        list.findViewById<View>(R.id.iv_deletefilt_p510).performClick()
        rowsWith(rv, "智能控制器")
    }

    @Test
    fun `RPT-09 receivable detail by client drills into the client's bills`() {
        val list = report<ShouldReceiveAccountListActivity>(login(), 8)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p511_goods)
        rowsWith(rv, "南方电子商行")
        // The total covers both clients' bills, 1560 + 180 = 1740. The 240 unsettled is 60 from
        // the first client plus the whole 180 of the other.
        assertEquals("合计 : 1740", list.findViewById<TextView>(R.id.tv_p511_totalm).text.toString())
        assertEquals("未结算 : 240", list.findViewById<TextView>(R.id.tv_p511_num).text.toString())
        list.findViewById<View>(R.id.tv_clientgroup_p511).performClick()
        val clients = rowsWith(rv, "客户：华东贸易有限公司(C001)")
        assertEquals(2, clients.count { it.contains("客户：") })
        // The client is chosen by its code in the row text, so the drill-down opens that client
        // and no other.
        clickRow(rv, clients.indexOfFirst { it.contains("C001") })

        val second = open(list, ShouldReceiveAccountListSecondActivity::class.java)
        val bills = rowsWith(second.findViewById(R.id.rv_p527_goods), "华东贸易有限公司")
        assertEquals(1, bills.count { it.contains("单据金额") })
        // 1560 billed less 1500 settled leaves the 60 counted in the unsettled total above.
        assertTrue(bills[0], bills[0].contains("单据金额：1560") && bills[0].contains("已结算：1500") && bills[0].contains("未结算：60"))

        list.findViewById<View>(R.id.tv_sellergroup_p511).performClick()
        clickRow(rv, rowsWith(rv, "业务员：王经理").indexOfFirst { it.contains("王经理") })
        val sellers = open(list, ShouldReceiveAccountListSecondActivity::class.java)
        // Grouped by salesperson, both bills fall under the one seller.
        assertEquals(2, rowsWith(sellers.findViewById(R.id.rv_p527_goods), "南方电子商行").count { it.contains("单据金额") })

        list.findViewById<View>(R.id.tv_timer_p511).performClick()
        pick(list, TimeSelectActivity::class.java) { clickRow(it.findViewById(R.id.rv_parent_p503), 0) }   // 三个月以内
        // No bill is young enough for the shortest band; clearing the band afterwards restores
        // both bills.
        waitUntil("no bills") { rows(rv).none { it.contains("单据金额") } }
        list.findViewById<View>(R.id.iv_p511_delete).performClick()
        assertEquals(2, rowsWith(rv, "南方电子商行").count { it.contains("单据金额") })
    }

    @Test
    fun `RPT-12 purchase-in summary of all dates by supplier`() {
        val list = report<PurchaseInSummaryListActivity>(login(), 11)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p529)
        list.findViewById<View>(R.id.tv_timer_p529).performClick()
        pickAllTime(list)
        val lines = rowsWith(rv, "塑料外壳")
        assertEquals(2, lines.count { it.contains("物料名称") })
        // The two purchase-in lines over all dates give 200 + 700 = 900.
        assertEquals("金额：¥900", list.findViewById<TextView>(R.id.tv_p529_total).text.toString())   // 1000*0.2 + 200*3.5
        list.findViewById<View>(R.id.tv_fsupplygroup_p529).performClick()
        val suppliers = rowsWith(rv, "供应商：恒通塑胶")
        // The supplier row's amount of 200 is the 1000 * 0.2 part of the total above.
        assertTrue(suppliers.toString(), suppliers.any { it.contains("供应商：精工五金厂") && it.contains("实收数量：1000") && it.contains("单据金额: 200") })
    }
}
