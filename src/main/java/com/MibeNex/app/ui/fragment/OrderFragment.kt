/*
 * Shows a three-column grid of order-module entries and a collapsible header with daily and
 * monthly purchase, sales and dx figures. initView fills the grid from a string array and builds
 * the adapter, which initListener then wires to item taps. A tap posts a permission check for that
 * entry and, on a response code of 200, opens the matching list screen. Tapping the header row
 * fetches figures from the first of the month to today and writes them into the header. Both
 * requests run as flows in lifecycleScope, and failures end in toasts.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.OrderFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.ui.activity.BOMListActivity
import com.MibeNex.app.ui.activity.PickGoodsListActivity
import com.MibeNex.app.ui.activity.ProductPlanListActivity
import com.MibeNex.app.ui.activity.PurchaseApplyListActivity
import com.MibeNex.app.ui.activity.PurchaseAskPriceListActivity
import com.MibeNex.app.ui.activity.PurchaseOrderListActivity
import com.MibeNex.app.ui.activity.SellOrderListActivity
import com.MibeNex.app.ui.activity.SellReportPriceListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * @Description: 订单
 *
 */
class OrderFragment : LazyLoadFragment() {
    /**
     * Built in initView; initListener attaches item clicks only if this is already set, so
     * initView must run first or taps do nothing.
     */
    private var adapter: OrderFragmentAdapter? = null
    /**
     * Captured in injectPresenter and used both for the grid's layout manager and as the source of
     * every Intent.
     */
    private var mContext: Context? = null
    /**
     * Grid labels from R.array.order_item; a label's position is also its key into the ffunc and
     * activity mappings, so the array order must match them.
     */
    private var itemList = ArrayList<String>()
    /**
     * Read once in initView and applied in initDate to decide whether the dx block is shown.
     */
    private var liLaiDianYuan = false
    override fun attachLayoutId(): Int {
        return R.layout.order_fragment_layout
    }

    override fun injectPresenter() {
        mContext = context
    }

    /**
     * Nothing loads eagerly; header figures are fetched only when the user taps the header row.
     */
    override fun fetchData() {}
    override fun initView() {
        liLaiDianYuan = UIUtils.isLiLaiDianYuan()
        // Clearing first keeps a repeated initView from appending the labels a second time.
        itemList.clear()
        itemList.addAll(arrayListOf(*resources.getStringArray(R.array.order_item)))
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager =
            GridLayoutManager(mContext, 3)
        adapter = OrderFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = adapter
    }

    override fun initDate() {
        if (liLaiDianYuan) {
            requireView().findViewById<LinearLayout>(R.id.ll_dx_lilai).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_dx_lilai).visibility = View.GONE
        }
        // Restores the header's shown or hidden state saved under index 0 by the title toggle.
        requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility =
            if (getHeadVisibility(0)) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_order_setting).setOnClickListener { }
        if (adapter != null) {
            adapter!!.setOnItemClickListener { _, _, position ->
                getPermission(
                    position
                )
            }
        }
        // Each tap sends a fresh request, so repeated taps refresh the figures.
        requireView().findViewById<LinearLayout>(R.id.ll_day_report).setOnClickListener { headInfo() }
        requireView().findViewById<TextView>(R.id.tv_title_order)
            .setOnClickListener {
                // Flips visibility, then saves the new state under index 0 so initDate restores it
                // next time.
                requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility =
                    if (requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                setHeadVisibility(
                    0,
                    requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility == View.VISIBLE
                )
            }
    }

    /**
     * Builds the request body that asks the server whether the current user may open the tapped
     * entry; ffunc identifies the entry.
     */
    private fun getPermission(position: Int) {
        val map = HashMap<String, Any?>()
        map["ffrm"] = "frmMainFlow"
        map["fapp"] = "SYERP"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        // For example, position 6 sends ffunc 84. A position outside 0..7 sends no ffunc key at
        // all.
        when (position) {
            0 -> map["ffunc"] = "81"
            1 -> map["ffunc"] = "71"
            2 -> map["ffunc"] = "70"
            3 -> map["ffunc"] = "55"
            4 -> map["ffunc"] = "95"
            5 -> map["ffunc"] = "60"
            6 -> map["ffunc"] = "84" //销售报价
            7 -> map["ffunc"] = "50"
            else -> {
            }
        }
        // Only builds the call; nothing is sent until await runs inside the flow.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow starts when launchIn collects it and is cancelled with lifecycleScope.
        // Exceptions thrown in onEach, including inside succPermissionOrder, are also caught
        // below.
        flow { emit(await.await()) }
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succPermissionOrder(position, s)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroPermissionOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Shows the raw message, which may be null; erroHead falls back to toString in that case.
     */
    private fun erroPermissionOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermissionOrder(position: Int, responses: String) {
        // The code field must parse as an Int; any other value makes the cast throw, and the
        // exception ends in erroPermissionOrder.
        val jsonObject: Map<String, Any> = JSON.parseObject(responses)
        if (jsonObject["code"] as Int == 200) {
            // Uses the same position order as getPermission; for example, position 6 opens
            // SellReportPriceListActivity after ffunc 84 was checked.
            when (position) {
                0 -> baseStartActivity(mContext, Intent(mContext, SellOrderListActivity::class.java))
                1 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseOrderListActivity::class.java)
                )
                2 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseApplyListActivity::class.java)
                )
                3 -> baseStartActivity(mContext, Intent(mContext, PickGoodsListActivity::class.java))
                4 -> baseStartActivity(
                    mContext,
                    Intent(mContext, ProductPlanListActivity::class.java)
                )
                5 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseAskPriceListActivity::class.java)
                )
                6 -> baseStartActivity(
                    mContext,
                    Intent(mContext, SellReportPriceListActivity::class.java)
                )
                7 -> baseStartActivity(mContext, Intent(mContext, BOMListActivity::class.java))
                else -> {
                }
            }
        } else {
            // Any code other than 200 shows the server's message instead of opening a screen.
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }

    /**
     * Asks for totals from the first day of the current month through today, both formatted as
     * yyyy-MM-dd.
     */
    private fun headInfo() {
        val startTime: String = UIUtils.getMonthFirstDay("yyyy-MM-dd")
        val endTime: String = UIUtils.getCurrentTime("yyyy-MM-dd")
        val map = java.util.HashMap<String, Any?>()
        map["start_time"] = startTime
        map["end_time"] = endTime
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/Data"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // A parse or cast failure in succHead also ends in erroHead, which shows the error, and the
        // header keeps its previous text.
        flow { emit(await.await()) }
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succHead(s)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroHead(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroHead(error: Throwable) {
        // Uses toString when the throwable has no message, so the toast always has text.
        UIUtils.showToastDefault(error.message ?: error.toString())
    }
    /**
     * Maps the parsed bean onto the header: pur* fields fill the p views, order* fields fill the s
     * views and dx* fields fill the dx views.
     */
    private fun succHead(responses: String) {
        // A body that does not match HeadOrderBean throws here and ends in erroHead, as described
        // for headInfo.
        val bean: HeadOrderBean = JSON.parseObject(responses, HeadOrderBean::class.java)
        if (bean.code == 200) {
            // Each value goes through getNumBigDecimal before it is formatted into its day or
            // month label.
            val result: HeadOrderBean.ResultBean = bean.result
            requireView().findViewById<TextView>(R.id.tv_p_day_num).text =
                java.lang.String.format("日订量：%s", UIUtils.getNumBigDecimal(result.purdayfqty))
            requireView().findViewById<TextView>(R.id.tv_p_day_money).text =
                java.lang.String.format("日订额：%s", UIUtils.getNumBigDecimal(result.purdayfprice))
            requireView().findViewById<TextView>(R.id.tv_p_month_num).text =
                java.lang.String.format("月订量：%s", UIUtils.getNumBigDecimal(result.purmonthfqty))
            requireView().findViewById<TextView>(R.id.tv_p_month_money).text =
                java.lang.String.format("月订额：%s", UIUtils.getNumBigDecimal(result.purmonthfprice))
            requireView().findViewById<TextView>(R.id.tv_s_day_num).text =
                java.lang.String.format("日订量：%s", UIUtils.getNumBigDecimal(result.orderdayfqty))
            requireView().findViewById<TextView>(R.id.tv_s_day_money).text =
                java.lang.String.format("日订额：%s", UIUtils.getNumBigDecimal(result.orderdayfprice))
            requireView().findViewById<TextView>(R.id.tv_s_month_num).text =
                java.lang.String.format("月订量：%s", UIUtils.getNumBigDecimal(result.ordermonthfqty))
            requireView().findViewById<TextView>(R.id.tv_s_month_money).text =
                java.lang.String.format("月订额：%s", UIUtils.getNumBigDecimal(result.ordermonthfprice))
            // The dx views are written even while ll_dx_lilai is hidden, so they hold current
            // values if it is shown later.
            requireView().findViewById<TextView>(R.id.tv_dx_day_num).text =
                java.lang.String.format("日用量：%s", UIUtils.getNumBigDecimal(result.dxdayfqty))
            requireView().findViewById<TextView>(R.id.tv_dx_month_num).text =
                java.lang.String.format("月用量：%s", UIUtils.getNumBigDecimal(result.dxmonthfqty))
        } else {
            // A non-200 code leaves every header value unchanged and only shows the server
            // message.
            UIUtils.showToastDefault(bean.message)
        }
    }
}
