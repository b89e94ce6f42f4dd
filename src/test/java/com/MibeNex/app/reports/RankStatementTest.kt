/*
 * Checks three report screens: the sales ranking with its client, salesperson and receivables
 * lists, and the statements of account with their overdue filter. It also checks two views reached
 * under the 柠芯 tab of the 柠芯电子 account set. The ranking test works through each list's drill-down,
 * picker filter and delete icon in turn on one screen, so each step starts from the state the
 * previous one left. The overdue reminder is searched for among the root views that windows()
 * reads from every window, not under one activity.
 */
package com.MibeNex.app.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.RankClientDetailListActivity
import com.MibeNex.app.ui.activity.RankSellerDetailListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedDZDListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedDZDListDetailActivity
import com.MibeNex.app.ui.activity.TimeSelectActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import com.MibeNex.app.ui.activity.WuLiaoShelfStockListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RPT-13 sales ranking, RPT-14 statements of account, RPT-15 material shelf stock (柠芯 tab). */
class RankStatementTest : ReportsCase() {

    @Test
    fun `RPT-13 the sales ranking ranks clients and salespeople and opens their months`() {
        val rank = report<SellOutRankListActivity>(login(), 12)
        // The ranking screen holds several lists, so the whole window is laid out and settled
        // before the first one is read.
        layOut(rank.window.decorView)
        settle()
        val clients = rowsWith(rank.findViewById(R.id.rv_p567_goods), "南方电子商行")
        // rows joins a row's texts with " | ", so the leading "1 | " is the rank shown before the
        // client name.
        assertTrue(clients[0], clients[0].startsWith("1 | 华东贸易有限公司") && clients[0].contains("金额：1560") && clients[0].contains("毛利：600"))
        clickRow(rank.findViewById(R.id.rv_p567_goods), 0)
        val client = open(rank, RankClientDetailListActivity::class.java)
        val months = rowsWith(client.findViewById(R.id.rv_parent_p573), "6 月")
        // Exactly one month row has an amount, and it holds the client's whole 1560.
        assertEquals(1, months.count { it.contains("金额：") })
        assertTrue(months[0], months[0].contains("金额：1560"))

        val sellers = rowsWith(rank.findViewById(R.id.rv_p569_goods), "王经理")
        // 1740 is the 1560 of the top client plus the 180 bill of 南方电子商行, and the salesperson's
        // month below holds all of it.
        assertTrue(sellers[0], sellers[0].contains("金额：1740") && sellers[0].contains("毛利：660"))
        clickRow(rank.findViewById(R.id.rv_p569_goods), 0)
        val seller = open(rank, RankSellerDetailListActivity::class.java)
        assertTrue(rowsWith(seller.findViewById(R.id.rv_parent_p576), "6 月")[0].contains("金额：1740"))

        val owed = rowsWith(rank.findViewById(R.id.rv_p605_goods), "王经理")
        assertTrue(owed[0], owed[0].contains("金额：240"))   // 60 + 180 not yet received
        rank.findViewById<View>(R.id.tv_client_p605).performClick()
        // Choosing 南方电子商行 as the client narrows the receivables list to that client's 180.
        pick(rank, ClientListActivity::class.java) { clickRow(it.findViewById(R.id.rv_contact), rowsWith(it.findViewById(R.id.rv_contact), "南方电子商行").indexOfFirst { r -> r.contains("南方电子商行") }) }
        rowsWith(rank.findViewById(R.id.rv_p605_goods), "金额：180")

        // Each entry names a list's period button, its delete icon, the list itself and the amount
        // it shows unfiltered. For p605 the delete must also drop the client chosen above, since
        // the wait is for 240, not 180.
        for ((timer, clear, list, amount) in listOf(listOf(R.id.tv_timer_p567, R.id.iv_p567_delete, R.id.rv_p567_goods, 1560),
                listOf(R.id.tv_timer_p569, R.id.iv_p569_delete, R.id.rv_p569_goods, 1740), listOf(R.id.tv_timer_p605, R.id.iv_p605_delete, R.id.rv_p605_goods, 240))) {
            rank.findViewById<View>(timer).performClick()
            pick(rank, TimerListActivity::class.java) { clickRow(it.findViewById(R.id.rv_p506), 1) }   // 今天: no sales
            waitUntil("no sales today") { rows(rank.findViewById(list)).none { it.contains("金额：") } }
            rank.findViewById<View>(clear).performClick()
            // After the delete icon, rowsWith waits for the unfiltered amount to come back.
            rowsWith(rank.findViewById(list), "金额：$amount")
        }
        rank.findViewById<View>(R.id.iv_back_p569).performClick()
        // The back button under the p569 id finishes the whole ranking screen.
        assertTrue(rank.isFinishing)
    }

    @Test
    fun `RPT-14 statements per client open the client's bills and filter by days overdue`() {
        val list = report<ShouldReceivedDZDListActivity>(login(), 13)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p613_goods)
        val clients = rowsWith(rv, "南方电子商行 (C002)")
        // There are two client rows with a bill amount, and the footer's 240 is their open 60 plus
        // 180.
        assertEquals(2, clients.count { it.contains("单据金额") })
        assertEquals("未结：240", list.findViewById<TextView>(R.id.tv_p613_total04).text.toString())
        clickRow(rv, clients.indexOfFirst { it.contains("C001") })

        val detail = open(list, ShouldReceivedDZDListDetailActivity::class.java)
        val bills = rowsWith(detail.findViewById(R.id.rv_p615_goods), "华东贸易有限公司 (C001)")
        assertEquals(1, bills.count { it.contains("单据金额") })
        // C001's single bill has 1500 settled, 60 open, and is due on 2025-07-03.
        assertTrue(bills[0], bills[0].contains("应结日期：2025-07-03") && bills[0].contains("已结金额: 1500") && bills[0].contains("未结金额: 60"))

        list.findViewById<View>(R.id.tv_gqdata_p613).performClick()
        pick(list, TimeSelectActivity::class.java) { clickRow(it.findViewById(R.id.rv_parent_p503), 0) }   // 三个月以内
        // Read without waiting: pick settles the looper after handing the result back, so the
        // filtered list is already in place.
        assertEquals(0, rows(rv).count { it.contains("单据金额") })
    }

    @Test
    fun `RPT-15 material shelf stock from the 柠芯 tab`() {
        val main = login(accountSet = "柠芯电子")
        // openEntry uses the 柠芯 tab's own list at position 12; the cast fails if a different
        // screen opens.
        val list = openEntry(main, "柠芯", R.id.rv_report_form_p559, 12) as WuLiaoShelfStockListActivity
        val stock = rowsWith(list.findViewById(R.id.rv_p560), "包装纸箱")
        assertEquals(5, stock.count { it.contains("物料名称") })
        assertTrue(stock[0], stock[0].contains("原厂料号: M001") && stock[0].contains("数量：5600"))
        assertTrue(stock.toString(), stock.any { it.contains("包装纸箱") && it.contains("数量：460") })   // two warehouses
        // The footer quantity covers every row, including M001's 5600.
        assertEquals("数量：7470", list.findViewById<TextView>(R.id.tv_p560_totalfqty).text.toString())
    }

    @Test
    fun `RPT-14 the 柠芯 tab reminds of the clients with overdue bills`() {
        login(accountSet = "柠芯电子")
        var reminder: RecyclerView? = null
        // Polled until some window holds a visible rv_p617, since the reminder appears after login
        // without any tap.
        waitUntil("the overdue reminder") {
            reminder = windows().mapNotNull { it.findViewById<RecyclerView>(R.id.rv_p617) }.firstOrNull { it.isShown }
            reminder != null
        }
        // Filtering on 单据金额 leaves out any row without a bill amount.
        val clients = rows(reminder!!).filter { it.contains("单据金额") }
        assertEquals(2, clients.size)
        assertTrue(clients.toString(), clients.any { it.contains("华东贸易有限公司 (C001)") && it.contains("未结金额: 60") })
    }

    /** The root views of the windows on screen (the activities' and the popups'). */
    private fun windows(): List<View> {
        // WindowManagerGlobal is read by reflection: its hidden mViews list holds the root view of
        // each window added, popups included, and getInstance is static, hence invoke(null).
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        return (views as List<*>).filterIsInstance<View>()
    }
}
