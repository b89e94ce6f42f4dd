package com.MibeNex.app.finance

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ExpensesListActivity
import com.MibeNex.app.ui.activity.ExpensesListDetailActivity
import com.MibeNex.app.ui.activity.MoneyAllFiltConditionActivity
import com.MibeNex.app.ui.activity.SubjectAreaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Expense bills (费用单): list with the subject filter, view, check. */
class ExpenseBillTest : FinanceTestCase() {

    private fun bills(): ExpensesListActivity = extension(4) as ExpensesListActivity

    @Test
    fun `FIN-15 expense bills list filtered by subject`() {
        val list = bills()
        val rv = list.findViewById<RecyclerView>(R.id.rv_p325_worker)
        waitForRow(rv, "系统单号: FY000002")
        assertTrue(rows(rv).any { it.contains("FY000001") })
        assertTrue(rows(rv).contains("科目: 银行存款-工行"))
        tap(list, R.id.iv_p325_filtration)
        pick(list, MoneyAllFiltConditionActivity::class.java) { filt ->
            tap(filt, R.id.ll_p22_subject)
            pickRow(filt, SubjectAreaActivity::class.java, R.id.rv_p25_sell_person, "银行存款-工行", 1)
            assertEquals("银行存款-工行", text(filt, R.id.tv_p22_subject))
            tap(filt, R.id.tv_p22_filt_commit)
        }
        waitUntil("the filtered list") { rows(rv).none { it.contains("FY000001") } }
        assertTrue(rows(rv).contains("系统单号: FY000002"))
    }

    @Test
    fun `FIN-15 the filter wants both dates or none`() {
        val list = bills()
        tap(list, R.id.iv_p325_filtration)
        val filt = open(list, MoneyAllFiltConditionActivity::class.java)
        filt.findViewById<TextView>(R.id.tv_p22_end).text = "2025-06-30"
        tap(filt, R.id.tv_p22_filt_commit)
        assertEquals("请设置正确的时间范围", lastToast())
        assertFalse(filt.isFinishing)
    }

    @Test
    fun `FIN-16 FIN-17 an expense bill shows its lines and is checked`() {
        val list = bills()
        val rv = list.findViewById<RecyclerView>(R.id.rv_p325_worker)
        waitForRow(rv, "FY000002")
        clickRow(rv, rowOf(rv, "FY000002"))
        val detail = open(list, ExpensesListDetailActivity::class.java)
        waitForRow(detail.findViewById(R.id.rv_order_p326), "原币金额：320")
        assertTrue(rows(detail.findViewById(R.id.rv_order_p326)).contains("借科目：运输费"))
        assertEquals("FY000002", text(detail, R.id.tv_p326_order_no))
        assertEquals("关联业务单号：WIN000001", text(detail, R.id.tv_p326_fbillnogl))
        assertEquals("未审", text(detail, R.id.tv_p326_state))
        tap(detail, R.id.tv_check_p326)
        waitForToast("订单状态修改成功")
        assertEquals(1, status("FY000002"))
        assertEquals("审核", text(detail, R.id.tv_p326_state))
        tap(detail, R.id.tv_uncheck_p326)
        waitUntil("the uncheck") { status("FY000002") == 0 }
    }
}
