/*
 * Drives a report-menu screen: a three-column grid of report entries, a collapsible header with
 * day figures, and a popup listing overdue statements. Tapping a grid cell first posts a
 * permission check, and only a response with code 200 opens the matching report activity. Each
 * resume re-runs two requests, one setting the grid's red-point count and one filling the popup's
 * shared list, which is shown when results exist. initView builds the popup content and grid
 * adapter before initListener wires clicks to them. Every request is a flow collected in
 * lifecycleScope, with failures surfaced as toasts.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.NingXinFragmentAdapter
import com.MibeNex.app.adapter.ShouldReceivedDZDListAdater
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.bean.ShouldReceivedDZDListBean
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.CurrentStockListActivity
import com.MibeNex.app.ui.activity.MoneyReceiveListActivity
import com.MibeNex.app.ui.activity.PurchaseApplyListActivity
import com.MibeNex.app.ui.activity.PurchaseAskPriceNingXinListActivity
import com.MibeNex.app.ui.activity.PurchaseInSummaryListActivity
import com.MibeNex.app.ui.activity.PurchaseOrderSummaryListActivity
import com.MibeNex.app.ui.activity.SellOrderSummaryListActivity
import com.MibeNex.app.ui.activity.SellOutMoneyListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.ui.activity.ShouldPayedListActivity
import com.MibeNex.app.ui.activity.ShouldReceiveAccountListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedDZDListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedListActivity
import com.MibeNex.app.ui.activity.StockWaitTimeListActivity
import com.MibeNex.app.ui.activity.WuLiaoShelfStockListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.ningxin_forms_fragment_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class NingXinFragment : LazyLoadFragment() {

    /**
     * Captured in injectPresenter; every Intent and layout manager here is built from it, so it is
     * null until that hook has run.
     */
    private var mContext: Context? = null
    /**
     * Created lazily by showPop on the first non-empty overdue result and reused afterwards;
     * hintPop and onDestroyView dismiss it.
     */
    private var pop: PopupWindow? = null
    private var rvPop: RecyclerView? = null
    /**
     * Inflated once with no parent and used as the popup's content view; rvPop and ivPopClose are
     * looked up inside it.
     */
    private var inflateView: View? = null
    private var ivPopClose: ImageView? = null
    private var adapterDZD: ShouldReceivedDZDListAdater? = null
    /**
     * Backing list handed to adapterDZD; succSellOrder mutates it in place, so the adapter only
     * shows changes after notifyDataSetChanged.
     */
    private val mPersons = ArrayList<ShouldReceivedDZDListBean.ResultBean>()
    private var adapter: NingXinFragmentAdapter? = null
    /**
     * Grid labels from a string array; the index of each label equals the grid position seen by
     * the click handler.
     */
    private var itemList = ArrayList<String>()

    override fun injectPresenter() {
       mContext = context
    }

    override fun initView() {
        // Built before any popup exists so the list and close button can be configured and wired
        // up front.
        inflateView =
            View.inflate(mContext, R.layout.pop_dzd_list_layout, null)
        rvPop = inflateView?.findViewById(R.id.rv_p617) as RecyclerView?
        ivPopClose = inflateView?.findViewById(R.id.iv_close_p617) as ImageView?
        rvPop?.layoutManager = LinearLayoutManager(
            mContext,
            OrientationHelper.VERTICAL,
            false
        )
        adapterDZD = ShouldReceivedDZDListAdater(
            R.layout.goods_p613_item_layout,
            mPersons
        )
        rvPop?.adapter = adapterDZD

        // Cleared first so a repeated initView does not append the array twice.
        itemList.clear()
        itemList.addAll(resources.getStringArray(R.array.ningxin_form_item))
        rv_report_form_p559.layoutManager = GridLayoutManager(mContext, 3)
        adapter =
            NingXinFragmentAdapter(
                R.layout.bottom_item_fragment_rv_item_layout,
                itemList
            )
        rv_report_form_p559.adapter = adapter

    }

    override fun initDate() {
        tv_title_report_p559.text = "示例科技"

        // Restores the header's saved expanded state under key 3, the same key the title click
        // writes.
        ll_day_report_p559.visibility = if (getHeadVisibility(3)) View.VISIBLE else View.GONE
    }

    /**
     * 返回时刷新数据
     */
    override fun onResume() {
        super.onResume()

        // Both requests run on every resume, so returning from a report screen refreshes the red
        // point and can show the popup again.
        getWarningPurchaseApply()
        getDZDExceedTime()

    }

    override fun initListener() {

        // Relies on initView having assigned ivPopClose; if it is still null the safe call
        // attaches no listener.
        ivPopClose?.setOnClickListener {
            hintPop()
        }

        tv_report_form_setting_p559.setOnClickListener {
            baseStartActivity(mContext, Intent(mContext, Setting02Activity::class.java))
        }

        // Translates grid position to a permission index: positions 0 to 2 map to themselves, 3
        // maps to 15, and 4 to 15 map to one less. For example, tapping cell 4 calls
        // getCurrentStockPermission(3), which sends ffunc "510103" and on code 200 opens
        // ShouldPayedListActivity. Positions above 15 only toast the cell's label.
        adapter?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 ->
                    getCurrentStockPermission(0)
                1 ->
                    getCurrentStockPermission(1)
                2 ->
                    getCurrentStockPermission(2)
                // The single out-of-order case: cell 3 uses index 15, the last branch in both the
                // ffunc table and the navigation table.
                3 ->
                    getCurrentStockPermission(15)
                4 ->
                    getCurrentStockPermission(3)
                5 ->
                    getCurrentStockPermission(4)
                6 ->
                    getCurrentStockPermission(5)
                7 ->
                    getCurrentStockPermission(6)
                8 ->
                    getCurrentStockPermission(7)
                9 ->
                    getCurrentStockPermission(8)
                10 ->
                    getCurrentStockPermission(9)
                11 ->
                    getCurrentStockPermission(10)
                12 ->
                    getCurrentStockPermission(11)
                13 ->
                    getCurrentStockPermission(12)
                14 ->
                    getCurrentStockPermission(13)
                15 ->
                    getCurrentStockPermission(14)

                else -> UIUtils.showToastDefault(itemList[position])
            }
        }



        // Header taps fetch the day figures; headInfo itself refuses to run while the header is
        // collapsed.
        ll_day_report_p559.setOnClickListener {
            headInfo()
        }

        tv_title_report_p559.setOnClickListener {
            // Toggles the header and persists the new state, so the next initDate restores it.
            ll_day_report_p559.visibility =
                if (ll_day_report_p559.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            setHeadVisibility(3, ll_day_report_p559.visibility == View.VISIBLE)
        }

    }

    /**
     * 获取对应界面的权限
     * @param position Int
     */
    private fun getCurrentStockPermission(position: Int) {
        // Request body for the access check; this request and the overdue query send the user
        // bean's strUser, while the warning and day-data requests send its fname.
        val map = HashMap<String, Any>()
        map["fapp"] = "SYERP"
        map["ffrm"] = "frmMainFlow"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        // 检查权限的标识
        when (position) {
            // Indices 2 and 15 both send "512103" and indices 1 and 13 both send "1017", so one
            // check gates two different screens; an index outside 0 to 15 sends no ffunc at all.
            0 ->
                map["ffunc"] = "1003"
            1 ->
                map["ffunc"] = "1017"
            2 ->
                map["ffunc"] = "512103"
            3 ->
                map["ffunc"] = "510103"
            4 ->
                map["ffunc"] = "70"
            5 ->
                map["ffunc"] = "201"
            6 ->
                map["ffunc"] = "28103"
            7 ->
                map["ffunc"] = "1026"
            8 ->
                map["ffunc"] = "71"
            9 ->
                map["ffunc"] = "81"
            10 ->
                map["ffunc"] = "1"
            11 ->
                map["ffunc"] = "9212"
            12 ->
                map["ffunc"] = "1000201"
            13 ->
                map["ffunc"] = "1017"
            14 ->
                map["ffunc"] = "60"

            15 ->
                map["ffunc"] = "512103"
        }

        // The response goes to succPermissionOrder inside onEach; because onEach sits upstream of
        // catch, a network error or an exception while handling the response both end in
        // erroPermissionOrder. Collection is tied to the fragment's lifecycleScope and is
        // cancelled when it ends.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toFlow<String>()
            .onEach { response ->
                KLog.e(
                    NingXinFragment@ this.javaClass,
                    "exception",
                    response
                )
                succPermissionOrder(position, response)
            }
            .catch {
                KLog.e(
                    this.javaClass,
                    "exception",
                    it.message
                )
                erroPermissionOrder(it)
            }

            .launchIn(lifecycleScope)

    }

    /**
     * Shows the throwable's message as a toast; no retry is made.
     */
    private fun erroPermissionOrder(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    private fun succPermissionOrder(position: Int, responses: String) {
        // Reads code as a non-null Int; only 200 leads to navigation, any other value toasts the
        // response's message field and stays on this screen.
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        if (code == 200) {

            when (position) {
                0 -> baseStartActivity(mContext, Intent(mContext, CurrentStockListActivity::class.java))
                1 -> baseStartActivity(mContext, Intent(mContext, SellOutMoneyListActivity::class.java))
                2 -> baseStartActivity(mContext, Intent(mContext, ShouldReceivedListActivity::class.java))
                3 -> baseStartActivity(mContext, Intent(mContext, ShouldPayedListActivity::class.java))
                4 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseApplyListActivity::class.java)
                )
                // The only entry that passes an extra: ClientListActivity receives
                // SELECT_CONTACT_FROM set to 11.
                5 -> {
                    val clientIt = Intent(mContext, ClientListActivity::class.java)
                    clientIt.putExtra("SELECT_CONTACT_FROM", 11)
                    baseStartActivity(mContext, clientIt)
                }
                6 -> baseStartActivity(
                    mContext,
                    Intent(mContext, StockWaitTimeListActivity::class.java)
                )
                7 -> baseStartActivity(
                    mContext,
                    Intent(mContext, ShouldReceiveAccountListActivity::class.java)
                )
                8 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseOrderSummaryListActivity::class.java)
                )
                9 -> baseStartActivity(
                    mContext,
                    Intent(mContext, SellOrderSummaryListActivity::class.java)
                )
                10 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseInSummaryListActivity::class.java)
                )
                11 -> baseStartActivity(
                    mContext,
                    Intent(mContext, WuLiaoShelfStockListActivity::class.java)
                )
                12 -> baseStartActivity(
                    mContext,
                    Intent(mContext, MoneyReceiveListActivity::class.java)
                )
                13 -> baseStartActivity(
                    mContext,
                    Intent(mContext, SellOutRankListActivity::class.java)
                )
                14 -> baseStartActivity(
                    mContext,
                    Intent(mContext, PurchaseAskPriceNingXinListActivity::class.java)
                )
                // Reachable only from grid cell 3, whose click maps to index 15.
                15 -> baseStartActivity(
                    mContext,
                    Intent(mContext, ShouldReceivedDZDListActivity::class.java)
                )

            }

        } else
            UIUtils.showToastDefault(map["message"] as String?)

    }


    /**
     * 获取预警的采购申请数量
     */
    private fun getWarningPurchaseApply() {

        // The warning query sends only the user bean's fname under the key Fname.
        val map = HashMap<String, Any>()

        map["Fname"] = UIUtils.getUserBean().fname

        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/reportPurchaseApply"))
            .addAll(map)
            .toFlow<String>()
            .onEach { response ->
                KLog.e(NingXinFragment@ this.javaClass, "exception", response)
                succWarning(response)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroWarning(it)
            }
            .launchIn(lifecycleScope)

    }

    /**
     * Parses the body as a generic JSON object; a missing or non-200 code toasts the message,
     * otherwise warningFQty is formatted through getNumBigDecimal and handed to the grid adapter
     * as its red-point value.
     */
    private fun succWarning(responses: String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int?
        val message = map["message"] as String?
        val warningFQty = map["warningFQty"] as String?

        if (code == null || code != 200)
            UIUtils.showToastDefault(message)
        else {
            adapter?.setRedPoint(UIUtils.getNumBigDecimal(warningFQty))
            // The whole grid is redrawn because the adapter itself decides which cell shows the
            // red point.
            adapter?.notifyDataSetChanged()
        }

    }

    private fun erroWarning(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    /**
     * 查询超期的对账单，有数据时弹窗显示
     */
    private fun getDZDExceedTime() {

        val map = HashMap<String, Any>()
        // type is fixed at 2 and fname is the user bean's strUser; the response is parsed into
        // ShouldReceivedDZDListBean.
        map["type"] = 2
        map["fname"] = UIUtils.getUserBean().strUser

        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryShouldReceivedDZDList01"))
            .addAll(map)
            .toFlow<String>()
            .onEach { response ->
                KLog.e(NingXinFragment@ this.javaClass, "exception", response)
                succSellOrder(response)
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)


    }

    private fun erroSellOrder(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }


    /**
     * On code 200 the list is replaced and the popup opens only if the result is non-empty; a null
     * or non-200 code leaves the list and any open popup unchanged and shows no toast.
     */
    private fun succSellOrder(responses: String) {

        val bean = JSON.parseObject(responses, ShouldReceivedDZDListBean::class.java)
        val code = bean.code
        if (code != null && code == 200) {
            // Clearing happens before the result check, so a 200 response with an empty or null
            // result empties the list instead of keeping stale rows.
            mPersons.clear()
            val result = bean.result
            if (result != null && !result.isEmpty()) {
                mPersons.addAll(result)
                adapterDZD?.notifyDataSetChanged()
                showPop()
            } else {
                adapterDZD?.notifyDataSetChanged()
            }
        }

    }

    /**
     * 日数据
     */
    private fun headInfo() {
        // Does nothing while the header is collapsed, so no request is made for figures that
        // cannot be seen.
        if (View.GONE == ll_day_report_p559.visibility)
            return

        val map = HashMap<String, Any>()
        map["Fname"] = UIUtils.getUserBean().fname

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/bbData"))
            .addAll(map)
            .toFlow<String>()
            .onEach { response ->
                KLog.e(NingXinFragment@ this.javaClass, "exception", response)
                succHead(response)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroHead(it)
            }
            .launchIn(lifecycleScope)


    }

    private fun succHead(responses: String) {

        // Guards against an empty body before parsing into HeadOrderBean, toasting a fixed message
        // instead.
        if(UIUtils.isNull(responses)){
            UIUtils.showToastDefault("返回数据异常")
            return
        }

        val bean = JSON.parseObject(responses, HeadOrderBean::class.java)

        val code = bean.code
        if (code == 200) {
            val result = bean.result

            // Each field is turned into a string by concatenation and then formatted by
            // getNumBigDecimal before being shown in its header cell.
            tv_day_01_p559.text = UIUtils.getNumBigDecimal("" + result.shouru)
            tv_day_02_p559.text = UIUtils.getNumBigDecimal("" + result.chengben)
            tv_day_03_p559.text = UIUtils.getNumBigDecimal("" + result.fmlv)
        } else
            UIUtils.showToastDefault(bean.message)

    }


    private fun showPop() {
        // The popup fills the screen and reuses the single inflated content view, so its list
        // keeps showing mPersons.
        if (pop == null) {
            pop = PopupWindow(
                inflateView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

        // Skips a second show while it is already visible, for example when onResume refetches;
        // the title view only supplies the window to attach to.
        if (pop != null && !pop!!.isShowing) {
            pop!!.showAtLocation(tv_title_report_p559, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * 隐藏pop
     */
    private fun hintPop() {
        // A no-op when the popup was never created or is already hidden, so the close button and
        // onDestroyView can both call it.
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
        }

    }

    private fun erroHead(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    /**
     * Dismisses the popup before the view is torn down so it is not left attached to a window
     * whose anchor is gone.
     */
    override fun onDestroyView() {
        hintPop()
        super.onDestroyView()
    }

    /**
     * Layout whose synthetic view references are used throughout this class.
     */
    override fun attachLayoutId(): Int {

        return R.layout.ningxin_forms_fragment_layout
    }

    /**
     * Left empty; loading is driven by onResume and the header tap instead.
     */
    override fun fetchData() {
    }

}
