/*
 * Tests drive the production-plan and BOM lists reached from the order tab, then check what the
 * ERP store holds after saves and status changes. Position 4 of the tab's list opens plans and
 * position 7 opens BOMs. Picker screens are answered either through pick or by handing the form a
 * result built in the test. The document types "95" and "50" used to read plans and BOMs back from
 * the store match the saved plan's ftrantype and the right code the clerk lacks.
 */
package com.MibeNex.app.production

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.ui.activity.AddPlanProductActivity
import com.MibeNex.app.ui.activity.BOMDetailListActivity
import com.MibeNex.app.ui.activity.BOMGroupListActivity
import com.MibeNex.app.ui.activity.BOMListActivity
import com.MibeNex.app.ui.activity.GoodsListActivity
import com.MibeNex.app.ui.activity.ProductPlanListActivity
import com.MibeNex.app.ui.activity.ProductTypeListActivity
import com.MibeNex.app.ui.activity.ProductPlanListDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** Production plans and BOMs from the order tab against the ERP stand-in. */
class PlanBomTest : ProductionTestCase() {

    @Test
    fun `PRD-14 PRD-15 the plan list opens a plan with its lines`() {
        val plans = openEntry(login(), "订单", R.id.rv_order, 4)
        assertTrue(plans is ProductPlanListActivity)
        val rows = plans.findViewById<RecyclerView>(R.id.rv_order_p267)
        // Plans load asynchronously, so rows are only read once SCJH000001 has appeared.
        waitUntil("the plans") { shown(rows).contains("SCJH000001") }
        assertTrue(shown(rows), shown(rows).contains("生产类型：自制"))
        clickRow(rows, 0)
        val plan = open(plans, ProductPlanListDetailActivity::class.java)
        val lines = plan.findViewById<RecyclerView>(R.id.rv_sell_p273)
        waitUntil("the lines") { shown(lines).contains("控制器") }
    }

    @Test
    fun `PRD-16 a new plan is saved with its type and goods`() {
        val plans = openEntry(login(), "订单", R.id.rv_order, 4)
        plans.findViewById<View>(R.id.iv_add_p267).performClick()
        // The form is opened only after peekScreen reports that something was started, because the
        // add button does not start it at once.
        waitUntil("the form") { peekScreen(plans) != null }
        val add = open(plans, AddPlanProductActivity::class.java)
        val billNo = add.findViewById<TextView>(R.id.tv_fbillno_p271)
        waitUntil("the bill number") { billNo.text.isNotEmpty() }
        // The commit checks run in a fixed order: goods first, then production type. Each missing
        // piece gives its own toast, and later taps supply it.
        tap(add, R.id.tv_commit_p271)
        assertEquals("请添加物料", lastToast())
        tap(add, R.id.ll_add_p271)
        // the goods picker answers with the picked goods, as GoodsListActivity does
        val request = started(add, GoodsListActivity::class.java)
        // The bean is filled by position; only the first ten arguments carry values. The "4" among
        // them reappears as the saved line's fitemid.
        val goods = AddNew02SellOrderBean("2", "成品仓", "120", BigDecimal("50"), "150", "台", "", "4", "智能控制器", "KZ-100",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
        // The picked goods travel as an ArrayList under SUPPLIER_REQUEST_BEAN, the key the form
        // reads its goods from.
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("SUPPLIER_REQUEST_BEAN", arrayListOf(goods)))
        tap(add, R.id.tv_commit_p271)
        // With goods present, the next refusal asks for the production type.
        assertEquals("请重新选择生产类型", lastToast())
        tap(add, R.id.ll_product_type_p271)
        pick(add, ProductTypeListActivity::class.java, "自制")
        tap(add, R.id.tv_commit_p271)
        waitUntil("the save") { lastToast() == "保存成功" }
        // The bill number is read after the save and is used to find the stored plan.
        val plan = erp.store().docByNo(billNo.text.toString())
        // Picking 自制 saves fsctype "1". The ftrantype 95 is also the type under which doc("95",
        // ...) finds plans in the uncheck test.
        assertEquals(listOf(95, "1"), listOf(plan["ftrantype"], plan["fsctype"]))
        val line = (plan["entry"] as List<*>)[0] as Map<*, *>
        // The saved line's fprice is 0.0.
        assertEquals(listOf(4, 0.0), listOf(line["fitemid"], line["fprice"]))
        assertTrue(add.isFinishing)
    }

    @Test
    fun `PRD-17 unchecking a checked plan`() {
        val plans = openEntry(login(), "订单", R.id.rv_order, 4)
        val rows = plans.findViewById<RecyclerView>(R.id.rv_order_p267)
        waitUntil("the plans") { shown(rows).contains("SCJH000001") }
        clickRow(rows, 0)
        val plan = open(plans, ProductPlanListDetailActivity::class.java)
        val lines = plan.findViewById<RecyclerView>(R.id.rv_sell_p273)
        shown(lines)
        // Tapping check on a plan that is already checked only raises the status toast.
        lines.findViewById<View>(R.id.tv_check_p301).performClick()
        assertEquals("当前状态是审核", lastToast())
        lines.findViewById<View>(R.id.tv_uncheck_p301).performClick()
        waitUntil("the change") { lastToast() == "订单状态修改成功" }
        // After the uncheck, plan 10022 has fstatus 0 in the store.
        assertEquals(0, erp.store().doc("95", 10022)["fstatus"])
    }

    @Test
    fun `PRD-19 BOMs by group and status`() {
        val boms = openEntry(login(), "订单", R.id.rv_order, 7)
        assertTrue(boms is BOMListActivity)
        val rows = boms.findViewById<RecyclerView>(R.id.rv_parent_p597)
        waitUntil("the BOMs") { shown(rows).contains("BOM000001") && shown(rows).contains("BOM000002") }
        // BOM000001 drops out under the unchecked filter, so it is the checked BOM. The
        // filter-clear button then shows all BOMs again.
        boms.findViewById<View>(R.id.tv_uncheck_p597).performClick()
        waitUntil("the unchecked ones") { !shown(rows).contains("BOM000001") }
        boms.findViewById<View>(R.id.iv_deletefilt_p597).performClick()
        waitUntil("all again") { shown(rows).contains("BOM000001") }

        boms.findViewById<View>(R.id.tv_grouptype_p597).performClick()
        // Picking the group 控制器类 keeps BOM000001 and drops BOM000002.
        pick(boms, BOMGroupListActivity::class.java, "控制器类")
        waitUntil("the group's BOMs") { !shown(rows).contains("BOM000002") }
        assertTrue(shown(rows).contains("BOM000001"))
    }

    @Test
    fun `PRD-20 PRD-21 a BOM drills into its sub-BOM, which is then checked`() {
        val boms = openEntry(login(), "订单", R.id.rv_order, 7)
        val rows = boms.findViewById<RecyclerView>(R.id.rv_parent_p597)
        waitUntil("the BOMs") { shown(rows).contains("BOM000001") }
        // The row is located by its text instead of a fixed position.
        // findViewHolderForAdapterPosition gives null for an unbound position, which makes the ==
        // true test false and skips it. If no row matches, first throws.
        clickRow(rows, (0 until rows.adapter!!.itemCount).first { at -> rows.findViewHolderForAdapterPosition(at)?.let { texts(it.itemView).joinToString().contains("BOM000001") } == true })
        val bom = open(boms, BOMDetailListActivity::class.java)
        val lines = bom.findViewById<RecyclerView>(R.id.rv_order_p599)
        // The detail of BOM000001 has a line that points to the sub-BOM BOM000002.
        waitUntil("the lines") { shown(lines).contains("BOM单号：BOM000002") }
        assertTrue(shown(lines), shown(lines).contains("总成本：33.1"))   // 8 x 0.2 + 3.5 + 28
        (0 until lines.childCount).mapNotNull { lines.getChildAt(it).findViewById<View>(R.id.tv_bomfbillno_p601) }
            .first { it.visibility == View.VISIBLE }.performClick()
        // The visible sub-BOM number opens another BOM list, this time holding only that BOM.
        val sub = open(bom, BOMListActivity::class.java)
        val subRows = sub.findViewById<RecyclerView>(R.id.rv_parent_p597)
        waitUntil("the sub-BOM") { shown(subRows).contains("BOM000002") }
        assertTrue(!shown(subRows).contains("BOM000001"))
        // Row 0 is BOM000002, because the line above shows that BOM000001 is absent.
        clickRow(subRows, 0)
        val subBom = open(sub, BOMDetailListActivity::class.java)
        val subLines = subBom.findViewById<RecyclerView>(R.id.rv_order_p599)
        waitUntil("its lines") { shown(subLines).contains("用量：4") }
        subLines.findViewById<View>(R.id.tv_check_p600).performClick()
        waitUntil("the check") { lastToast() == "订单状态修改成功" }
        // The check sets fstatus 1 on BOM 10950, a document of type "50", the same code the
        // clerk's refusal names.
        assertEquals(1, erp.store().doc("50", 10950)["fstatus"])
    }

    @Test
    fun `a user without the BOM right is refused at the entry`() {
        // clerk lacks code 50, so the access check refuses the BOM entry
        val clerk = login(user = "clerk", password = "111111")
        // The first tab is selected by index, then settle lets the tab switch finish before row 7
        // is clicked.
        clerk.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tablayout_p618).getTabAt(0)!!.select()
        settle()
        clickRow(clerk.findViewById(R.id.rv_order), 7)
        // The wait accepts any toast, and the exact refusal text is compared afterwards.
        waitUntil("the refusal") { lastToast() != null }
        assertEquals("没有权限: 50", lastToast())
        // generateSequence keeps taking nextScreen results until one is null, and none of the
        // started screens may be the BOM list.
        assertTrue(generateSequence { nextScreen(clerk) }.none { it.component!!.className.endsWith("BOMListActivity") })
    }
}
