/*
 * Shows a three-column grid of report entries and a collapsible daily summary panel. Tapping an
 * entry posts a permission check to /api/app2/isCheckAccess with a function code chosen by the
 * tapped position. Only a response code of 200 opens the activity for that position; any other
 * code shows the server message. Tapping the panel posts to /api/app2/bbData and fills three
 * figures. Both requests run as flows in lifecycleScope and report failures as toasts.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ReportFormFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.ui.activity.CurrentStockListActivity
import com.MibeNex.app.ui.activity.MoneyAllListActivity
import com.MibeNex.app.ui.activity.PurchaseInSummaryListActivity
import com.MibeNex.app.ui.activity.PurchaseOrderSummaryListActivity
import com.MibeNex.app.ui.activity.SellClearBillMasterActivity
import com.MibeNex.app.ui.activity.SellOrderSummaryListActivity
import com.MibeNex.app.ui.activity.SellOutMoneyListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.SellOutSummaryListActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.ui.activity.ShouldPayedListActivity
import com.MibeNex.app.ui.activity.ShouldReceiveAccountListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedDZDListActivity
import com.MibeNex.app.ui.activity.ShouldReceivedListActivity
import com.MibeNex.app.ui.activity.StockWaitTimeListActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.reportforms_fragment_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * initListener needs initView to have run first, because the item click handler is attached
 * through a safe call on adapter and is skipped while adapter is still null.
 */
class ReportFormsFragment : LazyLoadFragment() {
    /**
     * Labels for the grid; a grid position indexes both this list and the position codes in
     * getCurrentStockPermission and succPermissionOrder, so their orders must match.
     */
    private val itemList = ArrayList<String>()
    private var adapter: ReportFormFragmentAdapter? = null
    /**
     * Captured in injectPresenter and used for the grid layout manager and for every Intent this
     * fragment starts.
     */
    private var mContext: Context? = null
    /**
     * Read once in initView; only position 0 in succPermissionOrder uses it, opening
     * WareHouseListActivity with the current-stock extra instead of CurrentStockListActivity.
     */
    private var xingYiTeng = false

    override fun injectPresenter() {
        mContext = context
    }

    override fun initView() {
        xingYiTeng = UIUtils.isXingYiTeng()
        // Clearing before adding keeps labels from doubling if initView runs again on the same
        // instance.
        itemList.clear()
        itemList.addAll(resources.getStringArray(R.array.report_form_item))
        // A span of 3 fills rows left to right, so position 4 lands in the second row, second
        // column.
        rv_report_form.layoutManager = GridLayoutManager(mContext, 3)
        adapter = ReportFormFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        rv_report_form.adapter = adapter
    }

    /**
     * Nothing is loaded here; both requests start only from clicks.
     */
    override fun fetchData() {

    }

    override fun initDate() {
        // Restores the panel from the flag under index 3 that the tv_title_report click stores.
        ll_day_report.visibility = if (getHeadVisibility(3)) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        tv_report_form_setting.setOnClickListener {
            baseStartActivity(mContext, Intent(mContext, Setting02Activity::class.java))
        }
        // Positions 0 to 13 each pass their own index to the permission request; any other
        // position only toasts its label, for example position 14 shows itemList[14].
        adapter?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    getCurrentStockPermission(0)
                }
                1 -> {
                    getCurrentStockPermission(1)
                }
                2 -> {
                    getCurrentStockPermission(2)
                }
                3 -> {
                    getCurrentStockPermission(3)
                }
                4 -> {
                    getCurrentStockPermission(4)
                }
                5 -> {
                    getCurrentStockPermission(5)
                }
                6 -> {
                    getCurrentStockPermission(6)
                }
                7 -> {
                    getCurrentStockPermission(7)
                }
                8 -> {
                    //应收明细表
                    getCurrentStockPermission(8)
                }
                9 -> {
                    //采购订单汇总表
                    getCurrentStockPermission(9)
                }
                10 -> {
                    //销售订单汇总表
                    getCurrentStockPermission(10)
                }
                11 -> {
                    //采购入库汇总表
                    getCurrentStockPermission(11)
                }
                12 -> {
                    //销售排行榜
                    getCurrentStockPermission(12)
                }
                13 -> {
                    //款项对账单
                    getCurrentStockPermission(13)
                }
                else -> {
                    // The index is valid because the adapter was built over itemList itself.
                    UIUtils.showToastDefault(itemList[position])
                }
            }

        }

        ll_day_report.setOnClickListener {
            // Refreshes the three figures in the panel from the server.
            headInfo()
        }
        tv_title_report.setOnClickListener {
            // Switches only between VISIBLE and GONE, so the check in headInfo sees a hidden panel
            // as GONE.
            ll_day_report.visibility = if (ll_day_report.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            // Stores the new state so initDate shows or hides the panel the same way later.
            setHeadVisibility(3, ll_day_report.visibility == View.VISIBLE)

        }
    }

    /**
     * Builds the request body from fixed app, form and source fields, the device model as station,
     * the user name from UIUtils.getUserBean, and an ffunc code picked by position. A position
     * outside 0 to 13 leaves ffunc unset, but the request is still sent.
     */
    private fun getCurrentStockPermission(position: Int) {
        val map = HashMap<String, Any>()
        map["fapp"] = "SYERP"
        map["ffrm"] = "frmMainFlow"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().getStrUser()
        when (position) {
            0 -> {
                //现存量表
                map["ffunc"] = "1003"
            }
            1 -> {
                //销售总利润表
                map["ffunc"] = "1017"
            }
            2 -> {
                //应收款报表
                map["ffunc"] = "512103"
            }
            3 -> {
                //应付款报表
                map["ffunc"] = "510103"
            }
            4 -> {
                //款项收付表
                map["ffunc"] = "9003"
            }
            5 -> {
                //销售清账表
                map["ffunc"] = "5021"
            }
            6 -> {
                //待入库超期表
                map["ffunc"] = "28103"
            }
            7 -> {
                //销售汇总表
                map["ffunc"] = "21"
            }
            8 -> {
                //应收明细表
                map["ffunc"] = "1026"
            }
            9 -> {
                //采购订单汇总表
                map["ffunc"] = "71"
            }
            10 -> {
                //销售订单汇总表
                map["ffunc"] = "81"
            }
            11 -> {
                //采购入库汇总表
                map["ffunc"] = "1"
            }
            12 -> {
                //销售排行榜
                map["ffunc"] = "1017"
            }
            13 -> {
                //款项对账单
                map["ffunc"] = "512103"
            }
        }

        // Only prepares the call; nothing is sent until the flow below is collected and await()
        // runs.
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map).toParser<String>(object : SimpleParser<String>() {})

        // Collected in lifecycleScope, so the request stops with the fragment's lifecycle. catch
        // also receives exceptions thrown inside onEach, so a parse or cast failure in
        // succPermissionOrder becomes a toast.
        flow {
            emit(await.await())
        }.onEach { s ->
            KLog.e(this@ReportFormsFragment::class.java, "exception", s)
            succPermissionOrder(position, s)
        }.catch { e ->
            KLog.e(this.javaClass, "exception", e.message)
            erroPermissionOrder(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Toasts the exception's message directly, without the toString fallback that erroHead uses.
     */
    private fun erroPermissionOrder(error: Throwable) = UIUtils.showToastDefault(error.message)

    /**
     * For example, a response with code 200 for position 3 opens ShouldPayedListActivity, and any
     * other code toasts the message field.
     */
    private fun succPermissionOrder(position: Int, responses: String) {
        val json = JSON.parseObject(responses)
        // The cast needs the code field to parse as an Int; if it does not, the exception is
        // thrown inside onEach and handled by the catch in getCurrentStockPermission.
        if (json["code"] as Int == 200) {
            when (position) {
                0 -> {
                    // Both branches serve the current-stock entry; the flag read in initView
                    // decides which screen opens.
                    if (xingYiTeng) {
                        baseStartActivity(mContext, Intent(mContext, WareHouseListActivity::class.java).putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_INDEX_CURRENT_STOCK))
                    } else {
                        baseStartActivity(mContext, Intent(mContext, CurrentStockListActivity::class.java))
                    }
                }
                1 -> {
                    baseStartActivity(mContext, Intent(mContext, SellOutMoneyListActivity::class.java))
                }
                2 -> {
                    baseStartActivity(mContext, Intent(mContext, ShouldReceivedListActivity::class.java))
                }
                3 -> {
                    baseStartActivity(mContext, Intent(mContext, ShouldPayedListActivity::class.java))
                }
                4 -> {
                    baseStartActivity(mContext, Intent(mContext, MoneyAllListActivity::class.java))
                }
                5 -> {
                    baseStartActivity(mContext, Intent(mContext, SellClearBillMasterActivity::class.java))
                }
                6 -> {
                    baseStartActivity(mContext, Intent(mContext, StockWaitTimeListActivity::class.java))
                }
                7 -> {
                    baseStartActivity(mContext, Intent(mContext, SellOutSummaryListActivity::class.java))
                }
                8 -> {
                    //应收明细表
                    baseStartActivity(mContext, Intent(mContext, ShouldReceiveAccountListActivity::class.java))
                }
                9 -> {
                    //采购订单汇总表
                    baseStartActivity(mContext, Intent(mContext, PurchaseOrderSummaryListActivity::class.java))
                }
                10 -> {
                    //销售订单汇总表
                    baseStartActivity(mContext, Intent(mContext, SellOrderSummaryListActivity::class.java))
                }
                11 -> {
                    //采购入库汇总表
                    baseStartActivity(mContext, Intent(mContext, PurchaseInSummaryListActivity::class.java))
                }
                12 -> {
                    //销售排行榜
                    baseStartActivity(mContext, Intent(mContext, SellOutRankListActivity::class.java))
                }
                13 -> {
                    //款项对账单
                    baseStartActivity(mContext, Intent(mContext, ShouldReceivedDZDListActivity::class.java))
                }
            }
        } else {
            // The cast accepts a missing message, passing null to the toast.
            UIUtils.showToastDefault(json["message"] as String?)
        }
    }

    //请求日报
    private fun headInfo() {
        // A hidden panel sends no request, so its figures stay as they were.
        if (View.GONE == ll_day_report.visibility) return
        // Posts with no parameters added, unlike the permission request.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/bbData")).toParser<String>(object : SimpleParser<String>() {})

        // Same pattern as getCurrentStockPermission: the request runs when collected in
        // lifecycleScope, and failures in the request or in succHead go to erroHead.
        flow {
            emit(await.await())
        }.onEach { s ->
            KLog.e(this@ReportFormsFragment::class.java, "exception", s)
            succHead(s)
        }.catch { e ->
            KLog.e(this.javaClass, "exception", e.message)
            erroHead(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Failures show the error as a toast. The panel keeps whatever values it showed before.
     */
    private fun erroHead(error: Throwable) {
        // Falls back to toString when the exception carries no message, so the toast is never
        // given a null text.
        UIUtils.showToastDefault(error.message ?: error.toString())
    }

    private fun succHead(responses: String) {
        // A null or empty response stops here with a toast, before parsing.
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("返回数据异常")
            return
        }
        val headOrderBean = JSON.parseObject(responses, HeadOrderBean::class.java)
        // Only code 200 updates the figures; any other code toasts the bean's message and leaves
        // the panel unchanged.
        if (headOrderBean.code == 200) {
            val result = headOrderBean.result
            // Each field is turned into a string and formatted by UIUtils.getNumBigDecimal before
            // display.
            tv_day_01.text = UIUtils.getNumBigDecimal(result.shouru.toString() + "")
            tv_day_02.text = UIUtils.getNumBigDecimal(result.chengben.toString() + "")
            tv_day_03.text = UIUtils.getNumBigDecimal(result.fmlv.toString() + "")
        } else {
            UIUtils.showToastDefault(headOrderBean.message)
        }
    }

    /**
     * Layout whose views are reached through the synthetic imports, such as rv_report_form,
     * ll_day_report and tv_day_01 to tv_day_03.
     */
    override fun attachLayoutId(): Int {
        return R.layout.reportforms_fragment_layout
    }


}
