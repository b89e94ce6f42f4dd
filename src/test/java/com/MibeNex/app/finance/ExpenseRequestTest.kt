package com.MibeNex.app.finance

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.DepartmentListActivity
import com.MibeNex.app.ui.activity.MoneyApplyEditActivity
import com.MibeNex.app.ui.activity.MoneyApplyEditEditActivity
import com.MibeNex.app.ui.activity.MoneyApplyListActivity
import com.MibeNex.app.ui.activity.MoneyApplyListDetailActivity
import com.MibeNex.app.ui.activity.MoneyTypeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Expense requests (费用申请): list, view, create with expense items, check. */
class ExpenseRequestTest : FinanceTestCase() {

    private fun requests(): MoneyApplyListActivity = extension(2) as MoneyApplyListActivity

    @Test
    fun `FIN-07 expense requests list and keyword search`() {
        val list = requests()
        val rv = list.findViewById<RecyclerView>(R.id.rv_p105_worker)
        waitForRow(rv, "系统单号: FYSQ000001")
        assertTrue(rows(rv).contains("金额: 500"))
        list.findViewById<EditText>(R.id.et_p105_search).setText("FYSQ999")
        list.findViewById<EditText>(R.id.et_p105_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the empty list") { rows(rv).none { it.contains("FYSQ000001") } }
    }

    @Test
    fun `FIN-08 FIN-10 an expense request shows its items and is checked then unchecked`() {
        val list = requests()
        val rv = list.findViewById<RecyclerView>(R.id.rv_p105_worker)
        waitForRow(rv, "FYSQ000001")
        clickRow(rv, 0)
        val detail = open(list, MoneyApplyListDetailActivity::class.java)
        waitForRow(detail.findViewById(R.id.rv_p386_sell), "金额：500")
        assertEquals("系统单号: FYSQ000001", text(detail, R.id.tv_p386_order_no))
        assertEquals("未审", text(detail, R.id.tv_p386_state))
        tap(detail, R.id.tv_p386_un_check)
        assertEquals("当前状态是未审核", lastToast())
        tap(detail, R.id.tv_p386_check)
        waitForToast("订单状态修改成功")
        assertEquals(1, status("FYSQ000001"))
        assertEquals("已审", text(detail, R.id.tv_p386_state))
        tap(detail, R.id.tv_p386_un_check)
        waitUntil("the uncheck") { status("FYSQ000001") == 0 }
    }

    /** Adds one expense item through the item screen and its pickers. */
    private fun addItem(edit: MoneyApplyEditActivity, qty: String, price: String) {
        tap(edit, R.id.ll_p95_add)
        pick(edit, MoneyApplyEditEditActivity::class.java) { item ->
            tap(item, R.id.tv_p97_commit)
            assertEquals("请设置费用类型", lastToast())
            tap(item, R.id.ll_p97_type)
            pickRow(item, MoneyTypeActivity::class.java, R.id.rv_p98_worker, "差旅费")
            tap(item, R.id.ll_p97_partment)
            pickRow(item, DepartmentListActivity::class.java, R.id.rv_p86_worker, "采购部", 1)
            item.findViewById<EditText>(R.id.et_p97_num).setText(qty)
            item.findViewById<EditText>(R.id.et_p97_money).setText(price)
            item.findViewById<EditText>(R.id.et_p97_other).setText("出差深圳")
            tap(item, R.id.tv_p97_commit)
        }
    }

    @Test
    fun `FIN-09 an expense request is created with its items`() {
        val list = requests()
        tap(list, R.id.iv_p105_add)
        val edit = open(list, MoneyApplyEditActivity::class.java)
        waitUntil("the bill number") { text(edit, R.id.tv_p95_num).isNotEmpty() }
        val no = text(edit, R.id.tv_p95_num)
        tap(edit, R.id.tv_p95_commit)
        assertEquals("请添加费用项目", lastToast())

        addItem(edit, "2", "150.5")
        val items = rows(edit.findViewById(R.id.rv_p95_pay))
        assertTrue(items.toString(), items.containsAll(listOf("费用类型：差旅费", "金额：301", "部门：采购部")))
        assertEquals("301", text(edit, R.id.et_p95_money))
        edit.findViewById<EditText>(R.id.et_p95_other).setText("深圳展会")
        tap(edit, R.id.tv_p95_commit)
        waitForToast("保存成功")
        assertTrue(edit.isFinishing)
        val doc = erp.store().docByNo(no)!!
        assertEquals(208, doc["ftrantype"])
        assertEquals("深圳展会", doc["fexplanation"])
        @Suppress("UNCHECKED_CAST")
        val line = (doc["entry"] as List<Map<String, Any?>>).single()
        assertEquals(301.0, line["famount"])
        assertEquals("1", line["fytypeid"])
        assertEquals("2", line["fdeptide"])
        assertEquals("出差深圳", line["fnote"])
    }

    @Test
    fun `FIN-09 a price typed from its decimal point gives the item's amount`() {
        val list = requests()
        tap(list, R.id.iv_p105_add)
        val edit = open(list, MoneyApplyEditActivity::class.java)
        tap(edit, R.id.ll_p95_add)
        pick(edit, MoneyApplyEditEditActivity::class.java) { item ->
            tap(item, R.id.ll_p97_type)
            pickRow(item, MoneyTypeActivity::class.java, R.id.rv_p98_worker, "差旅费")
            item.findViewById<EditText>(R.id.et_p97_num).setText("4")
            // typed key by key: ".", then ".5"
            item.findViewById<EditText>(R.id.et_p97_money).append(".")
            item.findViewById<EditText>(R.id.et_p97_money).append("5")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertEquals("2", text(item, R.id.et_p97_total_money))
            tap(item, R.id.tv_p97_commit)
        }
        assertTrue(rows(edit.findViewById(R.id.rv_p95_pay)).contains("金额：2"))
    }

    @Test
    fun `FIN-09 a bill number taken meanwhile is refused and the form stays`() {
        val list = requests()
        tap(list, R.id.iv_p105_add)
        val edit = open(list, MoneyApplyEditActivity::class.java)
        waitUntil("the bill number") { text(edit, R.id.tv_p95_num).isNotEmpty() }
        addItem(edit, "1", "80")
        erp.store().docByNo("FYSQ000001")!!["fbillno"] = text(edit, R.id.tv_p95_num)
        tap(edit, R.id.tv_p95_commit)
        waitForToast("系统单号需重新生成")
        assertFalse(edit.isFinishing)
    }
}
