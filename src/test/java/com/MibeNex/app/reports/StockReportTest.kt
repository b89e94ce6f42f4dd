/*
 * UI tests for the current-stock report under Robolectric: grouping by warehouse and drilling
 * through the second list to a material's bills, the photo viewer, sorting, the warehouse and
 * keyword filters, and the cost totals of a second account set. Data comes from the stub server's
 * store reached through erp. One test edits a material document before opening the report, so the
 * list is built from the edited value. Filters are cleared between steps so that each assertion
 * sees a single condition.
 */
package com.MibeNex.app.reports

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.CurrentStockDetailActivity
import com.MibeNex.app.ui.activity.CurrentStockFiltConditionActivity
import com.MibeNex.app.ui.activity.CurrentStockListActivity
import com.MibeNex.app.ui.activity.CurrentStockSecondListActivity
import com.MibeNex.app.ui.activity.ImageViewPagerActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** RPT-01 current stock: grouped by warehouse, drilled to a warehouse's materials and a material's bills; photos. */
class StockReportTest : ReportsCase() {

    @Test
    fun `RPT-01 current stock by warehouse drills to the materials and their stock bills`() {
        val list = report<CurrentStockListActivity>(login(), 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p8_goods)
        // The returned rows are discarded; the call only makes sure a known material has loaded
        // before grouping is clicked.
        rowsWith(rv, "不锈钢螺丝")
        list.findViewById<View>(R.id.tv_warehousegroup_p8).performClick()
        val groups = rowsWith(rv, "仓库: 成品仓")
        // Each group row carries the warehouse label, and the fixture stock sits in three
        // warehouses.
        assertEquals(3, groups.count { it.contains("仓库: ") })
        clickRow(rv, groups.indexOfFirst { it.contains("仓库: 成品仓") })

        val second = open(list, CurrentStockSecondListActivity::class.java)
        val materials = rowsWith(second.findViewById(R.id.rv_p505_goods), "智能控制器")
        // Each material row is cut to the text between the name label and the next " |" separator,
        // which proves the chosen warehouse holds exactly one material.
        assertEquals(listOf("智能控制器"), materials.filter { it.contains("物料名称") }.map { it.substringAfter("物料名称: ").substringBefore(" |") })
        assertTrue(materials[0], materials[0].contains("库存：134"))   // 120 opening + 20 product-in - 6 sales-out
        clickRow(second.findViewById(R.id.rv_p505_goods), 0)

        val detail = open(second, CurrentStockDetailActivity::class.java)
        val bills = rowsWith(detail.findViewById(R.id.rv_sell_p277), "XOUT000001")
        // The detail lists the material's stock bills: the product-in of 20 and the sales-out of 6
        // are the two movements behind the 134 above, and no others are listed.
        assertTrue(bills.toString(), bills.any { it.contains("单号: CIN000001") && it.contains("入库数量: 20") })
        assertTrue(bills.toString(), bills.any { it.contains("单号: XOUT000001") && it.contains("出库数量: 6") })
        assertEquals(2, bills.count { it.contains("单号: ") })
    }

    @Test
    fun `RPT-01 the photo of a material opens the viewer with its upload addresses`() {
        // The material's file field gets three comma-separated entries: a Windows-style path, a
        // PDF and an upper-case .PNG path. The assertion below expects only the two images, each
        // turned into its uploads path under the server's base URL, in their original order.
        erp.store().doc("materials", 4)!!["file_src"] = "D:\\erp\\uploads\\kz100.jpg,/files/manual.pdf,/uploads/kz100-2.PNG"
        val list = report<CurrentStockListActivity>(login(), 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p8_goods)
        val shown = rowsWith(rv, "智能控制器")
        // The photo icon lives inside the row's view holder, so the adapter position is taken from
        // the index of the row whose text names the material.
        rv.findViewHolderForAdapterPosition(shown.indexOfFirst { it.contains("智能控制器") })!!.itemView
            .findViewById<View>(R.id.iv_img_p8).performClick()
        // The viewer is not run; its intent is read from the Robolectric application shadow's
        // queue of started activities.
        val viewer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ImageViewPagerActivity::class.java.name, viewer.component!!.className)
        assertEquals(listOf(erp.baseUrl() + "/uploads/kz100.jpg", erp.baseUrl() + "/uploads/kz100-2.PNG"), viewer.getStringArrayListExtra("imgUrls"))
    }

    @Test
    fun `RPT-01 sorting by quantity, the warehouse picker and the keyword search`() {
        val list = report<CurrentStockListActivity>(login(), 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p8_goods)
        rowsWith(rv, "不锈钢螺丝")
        list.findViewById<View>(R.id.tv_fqtysort_p8).performClick()   // the direction flips: ascending
        // settle gives the re-sorted list time to render before its first row is read.
        settle(800)
        assertTrue(rows(rv)[0], rows(rv)[0].contains("不良品仓"))   // 35 packing boxes, the least

        list.findViewById<View>(R.id.tv_warehouse_p8).performClick()
        pick(list, WareHouseListActivity::class.java) {
            val houses = it.findViewById<RecyclerView>(R.id.rv_p10_house)
            // The warehouse row is found by its text rather than by a fixed index, so the order
            // the server returns does not matter.
            clickRow(houses, rowsWith(houses, "成品仓").indexOfFirst { row -> row.contains("成品仓") })
        }
        assertEquals("成品仓", list.findViewById<TextView>(R.id.tv_warehouse_p8).text.toString())
        assertEquals(listOf("智能控制器"), rows(rv).filter { it.contains("物料名称") }.map { it.substringAfter("物料名称: ").substringBefore(" |") })
        // The warehouse choice is cleared first, so the keyword search below is tested on its own.
        list.findViewById<View>(R.id.iv_p8_delete).performClick()
        settle(800)
        list.findViewById<TextView>(R.id.et_p8_goods_search).text = "PCB"
        list.findViewById<TextView>(R.id.et_p8_goods_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        settle(800)
        assertEquals(1, rows(rv).count { it.contains("物料名称") })
        // With one matching material, the number view must show 276 for it.
        assertTrue(list.findViewById<TextView>(R.id.tv_p8_num).text.toString(), list.findViewById<TextView>(R.id.tv_p8_num).text.contains("276"))

        // The keyword is cleared so that the advanced filter below is the only condition applied.
        list.findViewById<View>(R.id.iv_p8_goods_delete).performClick()
        list.findViewById<View>(R.id.iv_p8_filtration).performClick()
        // Inside the filter screen a nested pick chooses the warehouse, then the screen's own
        // keyword is set and committed, so both conditions are returned to the list together.
        pick(list, CurrentStockFiltConditionActivity::class.java) { f ->
            f.findViewById<View>(R.id.ll_filt_p9_warehouse).performClick()
            pick(f, WareHouseListActivity::class.java) { clickRow(it.findViewById(R.id.rv_p10_house), rowsWith(it.findViewById(R.id.rv_p10_house), "不良品仓").indexOfFirst { r -> r.contains("不良品仓") }) }
            f.findViewById<TextView>(R.id.et_filt_p9_search).text = "纸箱"
            f.findViewById<View>(R.id.tv_filt_p9_commit).performClick()
        }
        waitUntil("the boxes in 不良品仓 alone") { rows(rv).filter { it.contains("物料名称") }.let { r -> r.size == 1 && r[0].contains("包装纸箱") && r[0].contains("不良品仓") } }
    }

    @Test
    fun `RPT-01 from the 柠芯 tab the current stock shows both cost totals`() {
        val main = login(accountSet = "柠芯电子")
        // Entry 0 of the report grid under the second account set's tab is cast to the
        // current-stock list, so a different screen fails at once.
        val list = openEntry(main, "柠芯", R.id.rv_report_form_p559, 0) as CurrentStockListActivity
        rowsWith(list.findViewById(R.id.rv_p8_goods), "原厂料号: M001")
        assertEquals("金额1 : 33000", list.findViewById<TextView>(R.id.tv_p8_total1).text.toString())   // at the order prices
        assertEquals("金额2 : 35272", list.findViewById<TextView>(R.id.tv_p8_total2).text.toString())   // at the plan prices
        // In this account set only two cost totals are filled, and the third total view is hidden.
        assertEquals(View.GONE, list.findViewById<View>(R.id.tv_p8_total3).visibility)
    }
}
