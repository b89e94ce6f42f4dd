/*
 * Shows one money-apply order: a header with its date, bill number and review state, a list of
 * detail rows loaded from the server, and a footer with review, un-review and print buttons. The
 * order arrives as a serializable extra under FROM_BEAN, and its fBillID keys every request.
 * Detail rows go through orderDetailHttp into succSellOrder, which fills mPersons, the list the
 * adapter draws. A review change takes three steps: a button picks a code (2 or 3),
 * addCheckPermission checks access, checkStatusHttp sends the new status, and succCheck writes it
 * back into orderBean and redraws the header.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyApplyDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyListBean
import com.MibeNex.app.bean.MoneyApplyListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class MoneyApplyListDetailActivity : BaseActivity() {
    private var stateView: StateView? = null
    /**
     * Set once in initData and read by every request, the header and the buttons; its fStatus is
     * changed locally only after a successful status update.
     */
    private var orderBean: MoneyApplyListBean.ResultBean.OrderBean? = null
    /**
     * Set by refreshData so the next successful load replaces the rows instead of appending to
     * them.
     */
    private var isRefresh = false
    private var adapter: MoneyApplyDetailAdapter? = null
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private val mPersons = ArrayList<MoneyApplyListDetailBean.ResultBean>()
    /**
     * Holds the fstatus value of the latest status request, so succCheck can apply it to orderBean
     * once the server accepts it.
     */
    private var checkStatus = 0


    private var tvOrderNo: TextView? = null
    private var tvTime: TextView? = null
    private var tvState: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvPrint: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_apply_list_detail_layout)
        // initView must run first because initData and initListener use the header and footer
        // views it finds.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Header and footer are inflated without a parent and handed to the adapter, which places
        // them above and below the rows.
        val headView = View.inflate(this, R.layout.head_layout_money_apply_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p386_time)
        tvOrderNo = headView.findViewById(R.id.tv_p386_order_no)
        tvState = headView.findViewById(R.id.tv_p386_state)

        val footView = View.inflate(this, R.layout.footer_layout_money_apply_list_detail, null)
        tvUnCheck = footView.findViewById(R.id.tv_p386_un_check)
        tvCheck = footView.findViewById(R.id.tv_p386_check)
        tvPrint = footView.findViewById(R.id.tv_p386_print)

        stateView = StateView.inject(findViewById(R.id.fl_p386_root) as FrameLayout);
        // The retry layout doubles as the empty-data view; clicking it reloads through the
        // listener set in initListener.
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p386_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val lin = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_p386_sell).layoutManager = lin
        adapter = MoneyApplyDetailAdapter(R.layout.money_apply_list_detail_head_layout, mPersons)
        adapter?.addHeaderView(headView)
        adapter?.addFooterView(footView)
        findViewById<RecyclerView>(R.id.rv_p386_sell).adapter = adapter
    }

    private fun initData() {
        // The extra must be present, because a null result fails this non-null cast.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as MoneyApplyListBean.ResultBean.OrderBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p386_back).setOnClickListener {
            finish()
        }

        if (stateView != null) {
            stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
                override fun onRetryClick() {
                    refreshData()
                }
            })
        }

        findViewById<SwipeRefreshLayout>(R.id.sw_p386_refresh).setOnRefreshListener {
            refreshData()
        }

        // Un-review applies only to a reviewed order (fStatus 1), sending code 3; an unreviewed
        // order gets a toast, and any other status does nothing.
        tvUnCheck?.setOnClickListener {
            val fv = orderBean?.fStatus
            when {
                fv == 0 -> {
                    UIUtils.showToastDefault("当前状态是未审核")
                }
                fv == 1 -> {
                    addCheckPermission(3)
                }
            }
        }

        // Review applies only to an unreviewed order (fStatus 0), sending code 2; the mirror of
        // the un-review button.
        tvCheck?.setOnClickListener {
            val fv = orderBean?.fStatus
            when {
                fv == 1 -> UIUtils.showToastDefault("当前状态是审核")
                fv == 0 -> addCheckPermission(2)
            }
        }


        tvPrint?.setOnClickListener {
            val orderNo = UIUtils.nullClear(orderBean?.fBillNo)
            // The id is turned into text by string concatenation before the null check.
            val fInterId = UIUtils.nullClear("" + orderBean?.fBillID)
            if (UIUtils.isNull(fInterId) || UIUtils.isNull(orderNo)) {
                UIUtils.showToastDefault("参数异常");
                return@setOnClickListener
            }
            // PrintRemoteActivity receives a list, in this order: bill id, bill number, then the
            // same form code the status requests send.
            val dataList = ArrayList<Any>()
            dataList.add(fInterId)
            dataList.add(orderNo)
            dataList.add("1000208")
            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", dataList)
            baseStartActivity(intent)
        }
    }


    private fun refreshData() {
        isRefresh = true
        orderDetailHttp()
    }

    /**
     * Checking isRefreshing first leaves the spinner alone when the load did not start from a pull
     * gesture.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p386_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p386_refresh).isRefreshing = false
        }
    }


    private fun erroSellOrder(error: Throwable) {
        stopRefresh();
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Runs inside onEach, so an exception thrown while parsing here reaches the catch in
     * orderDetailHttp and ends in erroSellOrder.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh();
        val cacheBean: MoneyApplyListDetailBean = JSON.parseObject(responses, MoneyApplyListDetailBean::class.java);
        val code = cacheBean.code
        // A missing or non-200 code leaves the current rows as they are and only shows the server
        // message.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(cacheBean.message)
            return
        }
        val result = cacheBean.result
        if (isRefresh) {
            mPersons.clear();
            isRefresh = false
        }
        // The empty view shows only when no rows are held and the reply has none; a non-empty
        // reply is appended below.
        if (mPersons.isEmpty()) {
            stateView?.showContent();
            if (result == null || result.isEmpty()) {
                stateView?.showRetry();
                adapter?.notifyDataSetChanged();
            }
        }
        if (result != null && result.isNotEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setInfo() {
        // Only the first ten characters of the date string are shown.
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.fDate?.date?.substring(0, 10)))
        tvOrderNo?.text = String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fBillNo))
        setStateSecond()
    }

    /**
     * Status 1 and 0 each show their label, -1 hides it, and any other value leaves the label
     * unchanged.
     */
    private fun setStateSecond() {
        val fv = orderBean?.fStatus
        when {
            //已审
            fv == 1 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "已审"
            }
            fv == 0 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            fv == -1 -> {
                tvState?.visibility =  View.GONE
            }
        }
    }

    private fun orderDetailHttp() {
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderBean?.fBillID
        maps["loginname"] = UIUtils.getUserBean().strUser
        // The flow runs in lifecycleScope, so it is cancelled when the activity is destroyed;
        // catch also covers failures raised inside onEach.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyApplyDetailList"))
            .addAll(maps)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    /**
     * which is 2 for review or 3 for un-review; it picks ffunc here and is passed on so
     * checkStatusHttp knows the target status.
     */
    private fun addCheckPermission(which: Int) {
        val maps = HashMap<String, Any>()
        when {
            which == 2 -> maps["ffunc"] = "Check"
            which == 3 -> maps["ffunc"] = "UnCheck"
        }
        maps["fapp"] = "SYERP"
        maps["ffrm"] = "1000208"
        maps["FSrcMac"] = "1"
        maps["Fstation"] = Build.MODEL
        maps["fname"] = UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(maps)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermission(it, which)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermission(it)
            }.launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String, which: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val clearBean = JSON.parseObject(responses)
        // The parsed JSON object is used as a map; code must be an Int for the cast below.
        val res = clearBean as Map<String, Any>
        val code = res["code"] as Int
        // Only an accepted access check goes on to the status request; otherwise the server
        // message is shown.
        if (code == 200) {
            when {
                which == 2 -> checkStatusHttp(which)
                which == 3 -> checkStatusHttp(which)
            }
        } else {
            UIUtils.showToastDefault(res["message"].toString())
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    private fun checkStatusHttp(which: Int) {
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderBean?.fBillID
        maps["fcheckerid"] = UIUtils.getUserBean().fuserid
        maps["ftrantype"] = "1000208"
        when {
            // Code 2 sets status 1 and code 3 sets status 0; for example, reviewing an order at
            // status 0 sends fstatus 1.
            which == 2 -> maps["fstatus"] = 1
            which == 3 -> maps["fstatus"] = 0
        }
        (maps["fstatus"] as? Int)?.let { checkStatus = it }
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(maps)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCheck(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroCheck(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String) {
        val clearBean = JSON.parseObject(responses)
        val res = clearBean as Map<String, Any>
        val code = res["code"] as Int
        val msg: String?
        if (code == 200) {
            //改变标记
            orderBean?.fStatus = checkStatus
            setInfo()
            msg = "订单状态修改成功"
        } else {
            msg = res["message"] as String?
        }
        UIUtils.showToastDefault(msg)
    }

    companion object {
        /**
         * Intent extra key under which callers pass the order bean.
         */
        const val FROM_BEAN: String = "FROM_BEAN"
    }
}
