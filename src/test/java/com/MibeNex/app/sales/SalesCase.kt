package com.MibeNex.app.sales

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.FiltListActivity
import com.MibeNex.app.ui.activity.GoodsListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the sales and purchase tests: rows of a list, pickers answered as the system would. */
abstract class SalesCase : AppTestCase() {

    protected fun entry(position: Int, user: String = "manager", password: String = "123456"): Activity =
        openEntry(login(user, password), "订单", R.id.rv_order, position)

    /** The texts of each data row of a list (header rows skipped), laid out tall enough to show all. */
    protected fun rows(list: RecyclerView): List<String> {
        layOut(list, 1080, 40000)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        return (0 until adapter.data.size).map {
            texts(list.findViewHolderForAdapterPosition(it + adapter.headerLayoutCount)!!.itemView).joinToString(" ")
        }
    }

    /** Waits until the list shows [count] rows; returns their texts. */
    protected fun rowsWhen(list: RecyclerView, count: Int): List<String> {
        waitUntil("$count rows") { (list.adapter as BaseQuickAdapter<*, *>).data.size == count }
        return rows(list)
    }

    /** Taps the data row whose texts contain [text]. */
    protected fun tapRow(list: RecyclerView, text: String) {
        val shown = rows(list)
        val i = shown.indexOfFirst { it.contains(text) }
        if (i < 0) throw AssertionError("no row with $text in $shown")
        clickRow(list, i + (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount)
    }

    protected fun <T : Activity> screen(from: Activity, cls: Class<T>): T {
        waitUntil("${cls.simpleName}") { peekScreen(from) != null }
        return open(from, cls)
    }

    /** Opens the picker [from] started, lets [choose] act on it and hands its result back to [from]. */
    protected fun <T : Activity> pick(from: Activity, cls: Class<T>, choose: (T) -> Unit) {
        waitUntil("${cls.simpleName}") { peekScreen(from) != null }
        val intent = started(from, cls)
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        choose(picker)
        settle(100)
        shadowOf(from).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle(100)
    }

    /** Picks one material in the goods list [from] started, with a quantity (and a price, if given). */
    /** Chooses the audit state of row [row] (0 未审核, 1 已审核) on the advanced filter that [icon] of [list] opens. */
    protected fun filterState(list: Activity, icon: Int, row: Int) {
        tap(list, icon)
        pick(list, FiltListActivity::class.java) {
            tap(it, R.id.tv_status_p391)
            clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_p392), row)
            tap(it, R.id.tv_commit_p391)
        }
    }

    protected fun pickGoods(from: Activity, name: String, qty: String, price: String? = null) {
        pick(from, GoodsListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_goods)
            waitUntil("the goods") { rows(rv).size == 5 }
            tapRow(rv, name)
            val pop = latestPopup()!!.contentView
            pop.findViewById<TextView>(R.id.et_item_pop_num).text = qty
            if (price != null) pop.findViewById<TextView>(R.id.et_item_pop_ptice).text = price
            pop.findViewById<TextView>(R.id.tv_item_pop_ok).performClick()
            tap(it, R.id.tv_goods_next)
        }
    }

    /** A view of a list's header or footer (the detail screens keep their fields and buttons there). */
    protected fun <V : View> part(list: RecyclerView, id: Int): V {
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        return (adapter.headerLayout?.findViewById<V>(id) ?: adapter.footerLayout?.findViewById<V>(id))
            ?: throw AssertionError("no view $id in the list's header or footer")
    }

    protected fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
    }

    protected fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    protected fun typeIn(a: Activity, id: Int, value: String) {
        a.findViewById<TextView>(id).text = value
    }

    /** A document of the stand-in by bill number. */
    protected fun doc(fbillno: String): Map<String, Any?> =
        erp.store().docByNo(fbillno) ?: throw AssertionError("no document $fbillno")

    protected fun num(v: Any?): Double = v.toString().toDouble()
}
