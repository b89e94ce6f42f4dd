/*
 * Checks three rules of the report screens against the data in erp.store(). A report outside the
 * user's rights shows the server's refusal and starts no report screen. A partner whose number is
 * blank opens no detail. A search with no hits shows the empty page and a zero footer. The
 * negative cases are proved by draining, with nextScreen, every intent the screen started.
 */
package com.MibeNex.app.reports

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.CurrentStockListActivity
import com.MibeNex.app.ui.activity.ShouldPayedListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedListActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the report screens rest on: the access check, partners without a number, an empty result. */
class ReportRulesTest : ReportsCase() {

    @Test
    fun `a report the user has no right to is refused with the server's message`() {
        val clerk = login(user = "clerk", password = "111111")
        val tabs = clerk.findViewById<TabLayout>(R.id.tablayout_p618)
        // The 报表 tab is found by its label, not by index; first throws if no tab carries it.
        tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "报表" })!!.select()
        settle()
        for (position in listOf(1, 12)) {   // sales profit and sales ranking share 1017
            clickRow(clerk.findViewById(R.id.rv_report_form), position)
            waitUntil("the refusal") { lastToast() == "没有权限: 1017" }
            // generateSequence drains each screen the tap started until nextScreen gives null, and
            // none of them may be a SellOut report.
            assertTrue(generateSequence { nextScreen(clerk) }.none { it.component!!.className.contains("SellOut") })
            // Resetting the toasts keeps the next entry's wait from passing on this refusal.
            org.robolectric.shadows.ShadowToast.reset()
        }
        // Entry 0 still opens for the clerk, so the refusal is per right and not for the whole
        // tab.
        assertTrue(report<CurrentStockListActivity>(clerk, 0) is CurrentStockListActivity)   // 1003 is the clerk's
    }

    @Test
    fun `a receivable or payable without the partner's number opens no detail`() {
        // The blank numbers are written to the store before login so that the lists load with
        // them.
        erp.store().doc("clients", 2)!!["FNumber"] = ""
        erp.store().doc("suppliers", 2)!!["FNumber"] = ""
        val main = login()
        val receivables = report<ShouldReceivedListActivity>(main, 2)
        val rv = receivables.findViewById<RecyclerView>(R.id.rv_p12_goods)
        clickRow(rv, rowsWith(rv, "南方电子商行").indexOfFirst { it.contains("南方电子商行") })
        assertEquals("请检查客户编号", lastToast())
        // The toast alone does not prove the rule, so no started screen may be a detail screen.
        assertTrue(generateSequence { nextScreen(receivables) }.none { it.component!!.className.endsWith("DetailActivity") })

        val payables = report<ShouldPayedListActivity>(main, 3)
        val pv = payables.findViewById<RecyclerView>(R.id.rv_p15_goods)
        clickRow(pv, rowsWith(pv, "恒通塑胶").indexOfFirst { it.contains("恒通塑胶") })
        assertEquals("请检查供应商编号", lastToast())
        assertTrue(generateSequence { nextScreen(payables) }.none { it.component!!.className.endsWith("DetailActivity") })
    }

    @Test
    fun `a search that finds nothing shows the empty page and zero totals`() {
        val list = report<CurrentStockListActivity>(login(), 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p8_goods)
        // Waiting for the first load before searching ensures the empty page comes from the
        // search, not from the initial state.
        rowsWith(rv, "不锈钢螺丝")
        list.findViewById<TextView>(R.id.et_p8_goods_search).text = "无此物料"
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener as the
        // keyboard's search key would.
        list.findViewById<TextView>(R.id.et_p8_goods_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the empty page") { texts(list.window.decorView).contains("暂无数据") }
        assertEquals(0, rows(rv).count { it.contains("物料名称") })
        // The footer quantity must drop to 0 along with the rows.
        assertEquals("数量 : 0", list.findViewById<TextView>(R.id.tv_p8_num).text.toString())
    }
}
