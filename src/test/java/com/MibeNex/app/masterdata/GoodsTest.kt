/*
 * Covers the material screens opened as basics entry 4, and the goods list launched in its
 * sell-detail selection mode. putInBasket clicks a row and confirms its quantity popup. Tests
 * build a basket with it, then open the basket and one of its lines through openCopy, so each
 * screen holds a parceled copy of the extras. Edits reach the goods list again only through
 * answer. Other tests check a material's detail with check and uncheck, a new material numbered
 * from its class, and the class picker of the stock filter. Outcomes are read from shadow result
 * intents and from the documents of erp.store().
 */
package com.MibeNex.app.masterdata

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.ui.activity.AddGoodsActivity
import com.MibeNex.app.ui.activity.CurrentStockFiltConditionActivity
import com.MibeNex.app.ui.activity.GoodsTypeActivity
import com.MibeNex.app.ui.activity.GoodsListActivity
import com.MibeNex.app.ui.activity.SelectedGoodListDetailActivity
import com.MibeNex.app.ui.activity.SelectedGoodsActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Materials: list and search, the basket a form fills, a goods line edited, a material's detail and review, a new material. */
class GoodsTest : MasterDataCase() {

    /**
     * Clicks row [row], types [qty] into the popup that the click opened, and confirms it. The
     * list's selected total grows by qty, so 3 and then 2 give the 5 checked below.
     */
    private fun putInBasket(list: GoodsListActivity, row: Int, qty: String) {
        clickRow(list.findViewById(R.id.rv_goods), row)
        val pop = latestPopup()!!.contentView
        pop.findViewById<EditText>(R.id.et_item_pop_num).setText(qty)
        pop.findViewById<View>(R.id.tv_item_pop_ok).performClick()
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun `MD-11 materials are listed and searched, and a form's basket is filled and handed back`() {
        val basics = basics(4) as GoodsListActivity
        val rv = basics.findViewById<RecyclerView>(R.id.rv_goods)
        // The list shows five materials, and the first row holds the first material's name.
        assertTrue(rows(rv, 5)[0].contains("不锈钢螺丝"))
        // The search runs on IME_ACTION_SEARCH. rowsWhen waits for exactly two rows, so the
        // reloaded list is measured and not the first page.
        basics.findViewById<EditText>(R.id.et_goods_search).setText("P00")
        basics.findViewById<EditText>(R.id.et_goods_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertEquals(2, rowsWhen(rv, 2).size)

        // A second list is launched in FROM_SELL_DETAIL_ADD mode. There, a row opens the quantity
        // popup and the next button returns the basket as the result.
        val list = launch(GoodsListActivity::class.java, Intent().putExtra(GoodsListActivity.SELECT_GOODS_BEAN_FROM, GoodsListActivity.FROM_SELL_DETAIL_ADD))
        rows(list.findViewById(R.id.rv_goods), 5)
        putInBasket(list, 0, "3")
        putInBasket(list, 2, "2")
        assertTrue(list.findViewById<TextView>(R.id.tv_goods_select_total_num).text.startsWith("已选商品:5"))
        list.findViewById<View>(R.id.tv_goods_next).performClick()
        // The basket lines keep the order of the picks: rows 0 and 2 give fnumber_wl "1" and "3".
        val basket = shadowOf(list).resultIntent.getSerializableExtra("ADD_SELL_ORDER_BEAN") as List<AddNew02SellOrderBean>
        assertEquals(listOf("1", "3"), basket.map { it.fnumber_wl })
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
    }

    @Test
    fun `MD-11 in the quantity popup minus stops at one and a cleared quantity is asked for`() {
        login()
        val list = launch(GoodsListActivity::class.java, Intent().putExtra(GoodsListActivity.SELECT_GOODS_BEAN_FROM, GoodsListActivity.FROM_SELL_DETAIL_ADD))
        clickRow(list.findViewById<RecyclerView>(R.id.rv_goods).also { rows(it, 5) }, 0)
        val pop = latestPopup()!!.contentView
        val num = pop.findViewById<EditText>(R.id.et_item_pop_num)
        // Minus on the popup's starting quantity leaves "1", so the quantity does not go below
        // one.
        pop.findViewById<View>(R.id.iv_item_pop_delete).performClick()
        assertEquals("1", num.text.toString())
        // Confirming an empty quantity only shows the toast. The popup stays usable, and plus then
        // turns the empty field into "1".
        num.setText("")
        pop.findViewById<View>(R.id.tv_item_pop_ok).performClick()
        assertEquals("请设置数量", lastToast())
        pop.findViewById<View>(R.id.iv_item_pop_add).performClick()
        assertEquals("1", num.text.toString())
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun `MD-12 a basket line's quantity, price and warehouse are edited, and lines are counted up or removed`() {
        // The list is launched directly here rather than through basics, so the login is done by
        // hand.
        login()
        val list = launch(GoodsListActivity::class.java, Intent().putExtra(GoodsListActivity.SELECT_GOODS_BEAN_FROM, GoodsListActivity.FROM_SELL_DETAIL_ADD))
        rows(list.findViewById(R.id.rv_goods), 5)
        putInBasket(list, 0, "3")
        putInBasket(list, 1, "1")
        list.findViewById<View>(R.id.tv_goods_select_total_num).performClick()
        // openCopy gives the basket its own parceled copy of the lines, so its changes reach the
        // list only through answer below.
        val basket = openCopy(list, SelectedGoodsActivity::class.java)
        val rv = basket.findViewById<RecyclerView>(R.id.rv_selected)
        rows(rv, 2)
        clickRow(rv, 0)
        val line = openCopy(basket, SelectedGoodListDetailActivity::class.java)
        line.findViewById<EditText>(R.id.et_single_num).setText("7")
        line.findViewById<EditText>(R.id.et_single_price).setText("0.45")
        line.findViewById<View>(R.id.ll_single_warehouse).performClick()
        // pick runs the warehouse list, clicks its second row and hands the result back to the
        // line screen.
        pick(line, WareHouseListActivity::class.java) {
            val houses = it.findViewById<RecyclerView>(R.id.rv_p10_house)
            assertTrue(rows(houses, 3)[1].contains("成品仓"))
            clickRow(houses, 1)
        }
        assertEquals("成品仓", line.findViewById<TextView>(R.id.tv_single_warehouse).text.toString())
        line.findViewById<View>(R.id.tv_single_save).performClick()
        // toPlainString prints the quantity as "7" with no exponent or scale.
        val edited = shadowOf(line).resultIntent.getSerializableExtra(SelectedGoodsActivity.SINGLE_SELECTED_GOODS_BEAN) as AddNew02SellOrderBean
        assertEquals("7", edited.fqty.toPlainString())
        assertEquals("0.45", edited.fprice)
        assertEquals("成品仓", edited.fdefaultlocname)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_num_add).performClick()
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_goods_remove).performClick()
        basket.findViewById<View>(R.id.tv_select_save).performClick()
        // answer hands the basket's result back to the goods list as a parceled copy.
        answer(list, basket)
        assertTrue(list.findViewById<TextView>(R.id.tv_goods_select_total_num).text.startsWith("已选商品:4"))
    }

    @Test
    fun `MD-12 a basket line saved with its quantity cleared stays open with a message`() {
        login()
        val list = launch(GoodsListActivity::class.java, Intent().putExtra(GoodsListActivity.SELECT_GOODS_BEAN_FROM, GoodsListActivity.FROM_SELL_DETAIL_ADD))
        rows(list.findViewById(R.id.rv_goods), 5)
        putInBasket(list, 0, "3")
        list.findViewById<View>(R.id.tv_goods_select_total_num).performClick()
        val basket = openCopy(list, SelectedGoodsActivity::class.java)
        val rv = basket.findViewById<RecyclerView>(R.id.rv_selected)
        rows(rv, 1)
        clickRow(rv, 0)
        val line = openCopy(basket, SelectedGoodListDetailActivity::class.java)
        // Saving with an empty quantity shows the toast and keeps the line screen open instead of
        // finishing it.
        line.findViewById<EditText>(R.id.et_single_num).setText("")
        line.findViewById<View>(R.id.tv_single_save).performClick()
        assertEquals("数量格式不正确", lastToast())
        assertEquals(false, line.isFinishing)
    }

    @Test
    fun `MD-12 a material's detail shows it and it is unchecked and checked again`() {
        val list = basics(4)
        // Row 4 is material P002, which is document 5 in the store.
        clickRow(list.findViewById<RecyclerView>(R.id.rv_goods).also { rows(it, 5) }, 4)
        val detail = open(list, SelectedGoodListDetailActivity::class.java)
        val state = detail.findViewById<TextView>(R.id.tv_state_single)
        waitUntil("the material") { detail.findViewById<TextView>(R.id.tv_single_fnumber).text.toString() == "物料代码：P002" }
        assertEquals("未审", state.text.toString())
        val stock = detail.findViewById<TextView>(R.id.tv_single_stock).text.toString()
        // The stock text must begin with the store's quantity for material 5, cut to a whole
        // number.
        assertTrue(stock, stock.startsWith("库存：" + erp.store().stockQty(5, 0).toInt()))
        // Unchecking a material that is already unchecked only shows a toast and changes nothing.
        detail.findViewById<View>(R.id.tv_uncheck_single).performClick()
        assertEquals("当前已经是未审状态", lastToast())
        detail.findViewById<View>(R.id.tv_check_single).performClick()
        waitUntil("the check") { state.text.toString() == "审核" }
        // FStatus is read as a Number and compared as a Long, so any numeric type that the store
        // holds passes.
        assertEquals(1L, (erp.store().doc("materials", 5)["FStatus"] as Number).toLong())
    }

    @Test
    fun `MD-13 a new material takes its class and the class's next number and is stored`() {
        val list = basics(4)
        list.findViewById<View>(R.id.iv_goods_add).performClick()
        val add = open(list, AddGoodsActivity::class.java)
        // A save with nothing filled in asks for the class first, so the class is checked before
        // the name.
        add.findViewById<View>(R.id.tv_p77_save).performClick()
        assertEquals("请设置物料类别", lastToast())
        add.findViewById<View>(R.id.tv_p77_wuliao_type).performClick()
        waitUntil("the classes") { latestPopup()?.isShowing == true }
        val classes = latestPopup()!!.contentView.findViewById<RecyclerView>(R.id.rv_wuliao_type)
        assertTrue(rows(classes, 3)[1].contains("半成品"))
        clickRow(classes, 1)
        val number = add.findViewById<TextView>(R.id.tv_p77_wl_num)
        // Picking the second class makes the form propose "02.001" as the next number under that
        // class.
        waitUntil("the number") { number.text.toString() == "02.001" }
        add.findViewById<View>(R.id.tv_p77_save).performClick()
        assertEquals("请设置物料名称", lastToast())
        add.findViewById<EditText>(R.id.et_p77_wuliao_name).setText("电源模块")
        add.findViewById<EditText>(R.id.et_p77_type_num).setText("12V-2A")
        add.findViewById<View>(R.id.tv_p77_save).performClick()
        waitUntil("the save") { add.isFinishing }
        val m = erp.store().docs("materials").first { it["FNumber"] == "02.001" }
        assertEquals("电源模块", m["FName"])
        assertEquals("12V-2A", m["FModel"])
        // fclassid "2" matches the class picked from the second row.
        assertEquals("2", m["fclassid"].toString())
        // Material 1 keeps its name, so the save added a new document and did not overwrite an
        // existing one.
        assertEquals("不锈钢螺丝", erp.store().doc("materials", 1)["FName"])
    }

    @Test
    fun `MD-11 the stock filter picks a material class from the class list`() {
        login()
        // The filter screen is launched on its own, so the login is done by hand.
        val filter = launch(CurrentStockFiltConditionActivity::class.java)
        filter.findViewById<View>(R.id.ll_filt_p9_goods_type).performClick()
        // The class picker answers the filter through pick, and the chosen class name becomes the
        // filter's label.
        pick(filter, GoodsTypeActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p11_house)
            assertTrue(rows(rv, 3)[1].contains("半成品"))
            clickRow(rv, 1)
        }
        assertEquals("半成品", filter.findViewById<TextView>(R.id.tv_filt_p9_goods_type).text.toString())
    }
}
