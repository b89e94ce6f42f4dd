/*
 * Drives four report screens of the 报表 tab through the helpers of ReportsCase and checks the
 * figures their rows and footers show. Each test opens an entry by position, uses rowsWith to wait
 * until a known row has loaded, then taps a row and reads the detail screen that open returns.
 * Filters go through the filter screen. Tapping the filter icon starts it, and pick builds it,
 * runs the lambda's taps on it and hands its result back to the list. A nested pick answers the
 * person picker that the filter screen itself started. After each filter the figures are polled
 * with waitUntil rather than read once.
 */
package com.MibeNex.app.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.MoneyAllFiltConditionActivity
import com.MibeNex.app.ui.activity.MoneyAllListActivity
import com.MibeNex.app.ui.activity.PurchasePersonActivity
import com.MibeNex.app.ui.activity.SellerListActivity
import com.MibeNex.app.ui.activity.SellClearBillMasterActivity
import com.MibeNex.app.ui.activity.ShouldPayedAllDetailActivity
import com.MibeNex.app.ui.activity.ShouldPayedFiltConditionActivity
import com.MibeNex.app.ui.activity.ShouldPayedListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedAllDetailActivity
import com.MibeNex.app.ui.activity.ShouldReceivedFiltConditionActivity
import com.MibeNex.app.ui.activity.ShouldReceivedListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RPT-03 receivables, RPT-04 payables, RPT-05 funds, RPT-06 sales clearing: figures from the bills and the money received and paid. */
class AccountsReportTest : ReportsCase() {

    @Test
    fun `RPT-03 receivables per client open the client's bills with what was received`() {
        // report opens entry 2 of the 报表 tab by position, so the entry order of that tab decides
        // which screen comes up; the other tests use 3, 4 and 5 the same way.
        val list = report<ShouldReceivedListActivity>(login(), 2)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p12_goods)
        // Waiting for the 南方电子商行 row only proves the list has loaded; the C001 check then runs
        // over every row rowsWith returned.
        val clients = rowsWith(rv, "南方电子商行")
        assertTrue(clients.toString(), clients.any { it.contains("华东贸易有限公司 (C001)") && it.contains("应收金额: 60") })   // 1560 billed, 1500 received
        // With no filter set, the footer must show the full open amount: C001's 60 plus the other
        // client's 180.
        assertEquals("合计：240", list.findViewById<TextView>(R.id.tv_p12_total).text.toString())
        // indexOfFirst over the rows from rowsWith gives the adapter position for clickRow.
        clickRow(rv, clients.indexOfFirst { it.contains("C001") })

        // open returns the screen the tap started, and rowsWith waits for C001's bill XOUT000001
        // before reading it.
        val detail = open(list, ShouldReceivedAllDetailActivity::class.java)
        val bills = rowsWith(detail.findViewById(R.id.rv_p255), "XOUT000001")
        // Exactly one row carries a system bill number, so C001 has a single bill, and the next
        // line expects it first.
        assertEquals(1, bills.count { it.contains("系统单号") })
        assertTrue(bills[0], bills[0].contains("已结算：1500") && bills[0].contains("未结算：60") && bills[0].contains("结算天数：30"))
        // The detail footer repeats the row's 60, which is 1560 billed minus 1500 settled.
        assertEquals("未结算: 60", detail.findViewById<TextView>(R.id.tv_p255_wjstotal).text.toString())

        // The footer is fetched once and polled below; its text goes into each waitUntil message
        // so a timeout shows the last value.
        val total = list.findViewById<TextView>(R.id.tv_p12_total)
        list.findViewById<View>(R.id.iv_p12_filtration).performClick()
        // The same one-day range, 2025-06-05 to 2025-06-05, is set on both date rows through the
        // dialog that pickDate answers.
        pick(list, ShouldReceivedFiltConditionActivity::class.java) {
            pickDate(it, R.id.ll_p13_filt_data_start, "2025-06-05")
            pickDate(it, R.id.ll_p13_filt_data_end, "2025-06-05")
            it.findViewById<View>(R.id.tv_p13_filt_commit).performClick()
        }
        // Limiting the range to that one day keeps 180 of the 240.
        waitUntil("the bills of 06-05 alone: ${total.text}") { total.text == "合计：180" }
        list.findViewById<View>(R.id.iv_p12_filtration).performClick()
        pick(list, ShouldReceivedFiltConditionActivity::class.java) { f ->
            f.findViewById<View>(R.id.tv_p13_filt_clear_all).performClick()
            f.findViewById<View>(R.id.ll_p13_filt_sell_person).performClick()
            // This inner pick answers the seller picker that f started, so its result goes to the
            // filter screen, not to the list; the row tapped is the first one showing 赵采购.
            pick(f, SellerListActivity::class.java) { clickRow(it.findViewById(R.id.rv_sell_person), rowsWith(it.findViewById(R.id.rv_sell_person), "赵采购").indexOfFirst { r -> r.contains("赵采购") }) }
            f.findViewById<View>(R.id.tv_p13_filt_commit).performClick()
        }
        waitUntil("no receivables of 赵采购: ${total.text}") { total.text == "合计：0" }
        // The delete icon drops the filter, and the footer must come back to the unfiltered 240.
        list.findViewById<View>(R.id.iv_p12_filtdelete).performClick()
        waitUntil("the filter cleared: ${total.text}") { total.text == "合计：240" }
    }

    @Test
    fun `RPT-04 payables per supplier open the supplier's ledger`() {
        // Entry 3. The wait is on 恒通塑胶, while the assertion is on the S001 row, whose payable is
        // 0.
        val list = report<ShouldPayedListActivity>(login(), 3)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p15_goods)
        val suppliers = rowsWith(rv, "恒通塑胶")
        assertTrue(suppliers.toString(), suppliers.any { it.contains("精工五金厂 (S001)") && it.contains("应付金额: 0") })
        clickRow(rv, suppliers.indexOfFirst { it.contains("S001") })

        val detail = open(list, ShouldPayedAllDetailActivity::class.java)
        // Waiting for the payment XFKD000001 ensures both ledger rows are loaded. Each row carries
        // a running balance: purchase WIN000001 raises it to 200, and the payment of 200 brings it
        // back to 0, the figure the list showed.
        val ledger = rowsWith(detail.findViewById(R.id.rv_p258), "XFKD000001")
        assertTrue(ledger[0], ledger[0].contains("系统单号：WIN000001") && ledger[0].contains("采购金额：200") && ledger[0].contains("应付余额：200"))
        assertTrue(ledger[1], ledger[1].contains("付款金额：200") && ledger[1].contains("应付余额：0"))

        list.findViewById<View>(R.id.iv_p15_filt).performClick()
        // This is the same one-day filter as for receivables, through the p16 ids of the payables
        // filter screen.
        pick(list, ShouldPayedFiltConditionActivity::class.java) {
            pickDate(it, R.id.ll_p16_filt_data_start, "2025-06-05")
            pickDate(it, R.id.ll_p16_filt_data_end, "2025-06-05")
            it.findViewById<View>(R.id.tv_p16_filt_commit).performClick()
        }
        // rows is polled instead of rowsWith because the check needs the count of amount rows,
        // which must fall to the one 恒通塑胶 row.
        waitUntil("the bills of 06-05 alone") { rows(rv).filter { it.contains("应付金额") }.let { it.size == 1 && it[0].contains("恒通塑胶") } }
        list.findViewById<View>(R.id.iv_p15_filt).performClick()
        pick(list, ShouldPayedFiltConditionActivity::class.java) { f ->
            f.findViewById<View>(R.id.tv_p16_filt_clear_all).performClick()
            f.findViewById<View>(R.id.ll_p16_filt_sell_person).performClick()
            // The purchaser picker answers the filter screen f; with 王经理 as the only condition,
            // every amount row must disappear.
            pick(f, PurchasePersonActivity::class.java) { clickRow(it.findViewById(R.id.rv_p6_sell_person), rowsWith(it.findViewById(R.id.rv_p6_sell_person), "王经理").indexOfFirst { r -> r.contains("王经理") }) }
            f.findViewById<View>(R.id.tv_p16_filt_commit).performClick()
        }
        waitUntil("no payables of 王经理") { rows(rv).none { it.contains("应付金额") } }
        list.findViewById<View>(R.id.iv_p15_filtdelete).performClick()
        // The only check after the delete is this wait for 精工五金厂 to return, which fails with the
        // rows shown if it never does.
        rowsWith(rv, "精工五金厂")
    }

    @Test
    fun `RPT-05 funds per account`() {
        val list = report<MoneyAllListActivity>(login(), 4)
        val accounts = rowsWith(list.findViewById(R.id.rv_p21_goods), "银行存款-工行")
        // Debit 1500 less credit 200 gives the closing balance of 1300 on account 1002.01.
        assertTrue(accounts.toString(), accounts.any {
            it.contains("科目代码：1002.01") && it.contains("币别名称：人民币") && it.contains("本年借方：1500") && it.contains("本年贷方：200") && it.contains("年末余额：1300")
        })
        list.findViewById<View>(R.id.iv_p21_filt).performClick()
        pick(list, MoneyAllFiltConditionActivity::class.java) {
            pickDate(it, R.id.ll_p22_start, "2025-06-05")
            pickDate(it, R.id.ll_p22_end, "2025-06-05")
            it.findViewById<View>(R.id.tv_p22_filt_commit).performClick()
        }
        // Under the one-day filter the account row remains, but its debit drops to 0.
        waitUntil("no money on 06-05") { rows(list.findViewById(R.id.rv_p21_goods)).any { it.contains("1002.01") && it.contains("本年借方：0") } }
    }

    @Test
    fun `RPT-06 sales clearing lists the sales-out bills and their open amounts`() {
        val list = report<SellClearBillMasterActivity>(login(), 5)
        // Entry 5 lists bills rather than clients: C001's bill shows the same open 60 as RPT-03
        // plus a due date, and 南方电子商行's shows 180 with 现金 as its settlement method.
        val bills = rowsWith(list.findViewById(R.id.rv_p327_worker), "XOUT000002")
        assertTrue(bills.toString(), bills.any { it.contains("客户: 华东贸易有限公司") && it.contains("客户代码: C001") && it.contains("未结算: 60") && it.contains("应结日期: 2025-07-03") })
        assertTrue(bills.toString(), bills.any { it.contains("客户: 南方电子商行") && it.contains("金额: 180") && it.contains("结算方式: 现金") })
    }
}
