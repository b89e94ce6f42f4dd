/*
 * Shows one sell-out order's header fields and its entry lines, and lets the user move the order
 * between audit states or open related screens. The order arrives serialized in the launching
 * intent. setInfo fills the header from it, while orderDetailHttp loads the entries and total into
 * mPersons, which the adapter shows between a header and a footer view. Audit buttons go through
 * addCheckPermission, then checkStatusHttp, then succCheck, which changes orderBean's status
 * fields and redraws the state labels. onCreate must build the views before initData and
 * initListener, because both use the cached view fields.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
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
import com.MibeNex.app.adapter.SellOutListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import java.io.Serializable

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class SellOutListDetailActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter by reference in initView and never reassigned, so
     * changing it and calling notifyDataSetChanged is how the list on screen changes.
     */
    private val mPersons: ArrayList<SellOutListDetailBean.ResultBean.EntryBean> = ArrayList()
    private var adapter: SellOutListDetailAdapter? = null

    // 刷新需要的变量
    private var stateView: StateView? = null
    /**
     * Read from the intent in initData; succCheck later changes its fStatus and fStatusCS in
     * place, so the header labels follow the latest audit result without a reload.
     */
    private var orderBean: SellOutListBean.ResultBean.OrderBean? = null
    /**
     * Set by refreshData so that the next successful detail response clears mPersons once and
     * replaces the entries instead of appending to them.
     */
    private var isRefresh = false // 刷新标识

    /**
     * Holds the FROM_INDEX extra, or -1 when the caller did not put it.
     */
    private var fromIndex = 0

    /**
     * Header views cached by initView and filled by setInfo and setState.
     */
    private var tvTime: TextView? = null
    private var tvCustName: TextView? = null
    private var tvState: TextView? = null
    private var tvStateCS: TextView? = null
    private var tvSeller: TextView? = null
    private var tvFBillNo: TextView? = null
    private var tvFExplanation: TextView? = null
    private var tvFText4: TextView? = null
    private var tvFText1: TextView? = null
    /**
     * Footer views: tvTotal shows the total, and the rest act as action buttons wired in
     * initListener.
     */
    private var tvTotal: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvCheckFirst: TextView? = null
    private var tvShelfSure: TextView? = null
    private var tvUnCheckFirst: TextView? = null
    private var tvShelf: TextView? = null

    private var tvXLH: TextView? = null
    private var tvPrint: TextView? = null
    private var tvKuaiDi: TextView? = null
    private var tvMingXi: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_list_detail)

        initView()

        initData()

        initListener()
    }

    /**
     * Inflates the header and footer, caches their views, attaches the StateView to the refresh
     * container, and gives the RecyclerView an adapter with the header and footer already added.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun initView() {
        // 添加头部
        val headView = View.inflate(this, R.layout.head_layout_sell_out_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p308_time)
        tvCustName = headView.findViewById(R.id.tv_p308_cust_name)
        tvState = headView.findViewById(R.id.tv_p308_state)
        tvStateCS = headView.findViewById(R.id.tv_p308_statecs)
        tvSeller = headView.findViewById(R.id.tv_p308_seller_name)
        tvFBillNo = headView.findViewById(R.id.tv_p308_fbillno)
        tvFExplanation = headView.findViewById(R.id.tv_p308_fexplanation)
        tvFText4 = headView.findViewById(R.id.tv_p308_ftext4)
        tvFText1 = headView.findViewById(R.id.tv_p308_ftext1)

        // 添加底部
        val footView = View.inflate(this, R.layout.footer_layout_sell_out_list_detail, null)
        tvTotal = footView.findViewById(R.id.tv_p310_total)
        tvUnCheck = footView.findViewById(R.id.tv_p310_un_check)
        tvCheck = footView.findViewById(R.id.tv_p310_check)
        tvCheckFirst = footView.findViewById(R.id.tv_p310_first_check)
        tvShelfSure = footView.findViewById(R.id.tv_p310_shelf_sure)
        tvUnCheckFirst = footView.findViewById(R.id.tv_p310_un_first_check)
        tvShelf = footView.findViewById(R.id.tv_p310_shelf)

        tvXLH = footView.findViewById(R.id.tv_p310_xlh)
        tvPrint = footView.findViewById(R.id.tv_p310_print)
        tvKuaiDi = footView.findViewById(R.id.tv_p310_kuaidi)
        tvMingXi = footView.findViewById(R.id.tv_p310_mingxi)

        // 刷新
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p170_refresh))
        // With the empty-data layout as retry view, showRetry displays it, and tapping it runs
        // onRetryClick, which reloads through refreshData.
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p170_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )

        findViewById<RecyclerView>(R.id.rv_p170_sell).layoutManager = LinearLayoutManager(
            this
        )
        adapter = SellOutListDetailAdapter(R.layout.sell_out_list_detail_head_layout, mPersons)
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footView)
        findViewById<RecyclerView>(R.id.rv_p170_sell).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // The caller must supply FROM_BEAN; the cast is to a non-null type, so a missing extra
        // makes it throw here.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as SellOutListBean.ResultBean.OrderBean

        // The header is filled from the intent data right away, while the entry request runs in
        // the background.
        setInfo()

        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p170_back).setOnClickListener { finish() }

        stateView?.onRetryClickListener = object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        }

        // 刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p170_refresh).setOnRefreshListener { refreshData() }

        // Reverse audit is only requested when fStatus is 1; a 0 only shows a toast, and any other
        // value or a null order does nothing.
        tvUnCheck?.setOnClickListener {
            val fStatus = orderBean?.fStatus ?: return@setOnClickListener
            when (fStatus) {
                0 -> {
                    UIUtils.showToastDefault("当前状态是未审核")
                }
                1 -> {
                    // 反审核
                    addCheckPermission(3)
                }
            }
        }

        // Audit is requested with index 2 only from status 0; a status of 1 shows a toast instead.
        tvCheck?.setOnClickListener {
            val fStatus = orderBean?.fStatus ?: return@setOnClickListener
            if (fStatus == 1) UIUtils.showToastDefault("当前状态是审核")
            else if (fStatus == 0) addCheckPermission(2)
        }

        // First audit works like the audit button but reads fStatusCS and requests index 5.
        tvCheckFirst?.setOnClickListener {
            val fStatus = orderBean?.fStatusCS ?: return@setOnClickListener
            if (fStatus == 1) UIUtils.showToastDefault("当前状态是初审")
            else if (fStatus == 0) addCheckPermission(5)
        }

        // Reverse first audit requests index 6 only when fStatusCS is 1.
        tvUnCheckFirst?.setOnClickListener {
            val fStatus = orderBean?.fStatusCS ?: return@setOnClickListener
            when (fStatus) {
                0 -> {
                    UIUtils.showToastDefault("当前状态是未初审")
                }
                1 -> {
                    addCheckPermission(6)
                }
            }
        }

        // Passes [interId, billNo, "21"]. When fInterID is null, toString gives the text "null",
        // and that text is what nullClear receives.
        tvMingXi?.setOnClickListener {
            val arrayList = ArrayList<String>()
            arrayList.add(
                UIUtils.nullClear((orderBean?.fInterID).toString() + "")
            )
            arrayList.add(UIUtils.nullClear(orderBean?.fBillNo))
            arrayList.add("21")
            val intent = Intent(this, WuLiaoScanEditActivity::class.java)
            intent.putExtra("FROM_BEAN_ARRAY", arrayList as Serializable)
            baseStartActivity(intent)
        }

        // This list is ordered [billNo, interId], the reverse of the detail and shelf-check
        // buttons. The screen is started for a result with REQUEST_CODE_KUAIDI.
        tvKuaiDi?.setOnClickListener {
            val arrayList = ArrayList<String>()
            arrayList.add(UIUtils.nullClear(orderBean?.fBillNo))
            arrayList.add(UIUtils.nullClear((orderBean?.fInterID).toString() + ""))

            val intent = Intent(this, KuaiDiActivity::class.java)
            intent.putExtra("FROM_BEAN", arrayList as Serializable?)
            baseStartActivityForResult(intent, REQUEST_CODE_KUAIDI)
        }

        // Opens the shelf screen tagged with the source constant and passes the order id as a
        // string.
        tvShelf?.setOnClickListener {
            val preInID = (orderBean?.fInterID).toString()
            if (UIUtils.isNull(preInID)) return@setOnClickListener
            val intent = Intent(this, ShelfEditWithOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_SELL_OUT_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", preInID)
            baseStartActivity(intent)
        }

        // Sends the same three-item list as the detail button, to the recheck screen.
        tvShelfSure?.setOnClickListener {
            val arrayList = ArrayList<String>()
            arrayList.add(UIUtils.nullClear((orderBean?.fInterID).toString() + ""))
            arrayList.add(UIUtils.nullClear(orderBean?.fBillNo))
            arrayList.add("21")
            val intent = Intent(this, WuLiaoReCheckActivity::class.java)
            intent.putExtra("FROM_BEAN_ARRAY", arrayList as Serializable)
            baseStartActivity(intent)
        }

        // Stops with a toast when either the id or the bill number is empty after nullClear, so
        // the print screen always gets both.
        tvPrint?.setOnClickListener {
            val fBillNo = UIUtils.nullClear(orderBean?.fBillNo)
            val fInterID = UIUtils.nullClear((orderBean?.fInterID).toString() + "")
            if (UIUtils.isNull(fInterID) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }

            val arrayList = ArrayList<String>()
            arrayList.add(fInterID)
            arrayList.add(fBillNo)
            arrayList.add("21")

            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", arrayList as Serializable?)
            baseStartActivity(intent)
        }

        // Does nothing until entries have loaded. It sends [billNo, interId, fROB] and tags the
        // request with FROM_SELL_OUT_LIST.
        tvXLH?.setOnClickListener {
            if (mPersons.size <= 0) return@setOnClickListener

            val fBillNo = orderBean?.fBillNo
            val fROB = (orderBean?.fROB).toString()
            val fInterID = (orderBean?.fInterID).toString()

            val arrayList = ArrayList<String>()
            arrayList.add(UIUtils.nullClear(fBillNo))
            arrayList.add(UIUtils.nullClear(fInterID))
            arrayList.add(UIUtils.nullClear(fROB))

            val intent = Intent(this, XLHSupplyOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", FROM_SELL_OUT_LIST)
            intent.putExtra("FROM_BEAN", arrayList as Serializable?)
            baseStartActivity(intent)
        }

        // Looks up the tapped entry in mPersons by the adapter position and opens the edit screen
        // with its interId and entryId as strings.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            val arrayList = arrayListOf(bean.fInterID.toString(), bean.fEntryID.toString())

            val intent = Intent(this, EditSellOutInfoActivity::class.java)
            intent.putExtra("FROM_BEAN", arrayList as Serializable)
            baseStartActivity(intent)
        }
    }

    /**
     * The isRefresh flag must be set before the request, because succSellOrder reads it when the
     * response arrives.
     */
    private fun refreshData() {
        isRefresh = true
        orderDetailHttp()
    }

    /**
     * Clears the pull-to-refresh spinner only if it is showing; this runs on both the success path
     * and the failure path.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p170_refresh).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.sw_p170_refresh).isRefreshing =
            false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 出库明细
    private fun orderDetailHttp() {
        // Request body: the order id, a fixed object id, the order's fUPC as keyword, and the
        // current user's login name.
        val map: MutableMap<String, Any?> = HashMap()
        map["finterid"] = orderBean?.fInterID
        map["objid"] = "70000021"
        map["keyword"] = orderBean?.fUPC
        map["loginname"] = UIUtils.getUserBean().strUser

        // Only builds the request; it is sent when await() runs inside the flow below.
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/inOutStockDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        // The flow emits one response. catch sits below onEach, so an exception thrown while
        // succSellOrder parses or binds also lands in erroSellOrder. launchIn ties the work to the
        // activity's lifecycle scope.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this.javaClass, "exception", arrayOf<Any?>(it))

            succSellOrder(it)
        }.catch { e ->
            val msg = e.message
            KLog.e(this.javaClass, "exception", arrayOf<Any?>(msg))

            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * On failure the spinner stops, the total is reset to 0.0 and the exception message is shown.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        setTotal(0.0)
        UIUtils.showToastDefault(error.message)
    }

    /**
     * The total is set before the response code is checked, so a non-200 reply still updates it; a
     * missing totalMoney reaches setTotal as null. Example: a refresh that returns 3 entries
     * clears mPersons, shows content and adds all 3. A refresh that returns none clears the list,
     * shows content and then switches to the retry view.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()

        val bean = JSON.parseObject(responses, SellOutListDetailBean::class.java)

        val result = bean.result
        val totalStr = result?.totalMoney
        setTotal(totalStr)

        if (bean.code == null || bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
        } else {
            val list = result?.entry

            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }

            // The empty or retry view is only chosen when nothing is already listed, so a response
            // with no entries never hides rows that are already shown.
            if (mPersons.isEmpty()) {
                stateView?.showContent()

                if (list == null || list.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (list != null && list.isNotEmpty()) {
                mPersons.addAll(list)
                adapter?.notifyDataSetChanged()
            }

            // Marks loading as finished so no further page is requested; the safe call skips this
            // when the adapter has no load-more module.
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * toString on a null Double gives "null", and that text is what getTotalBigDecimal formats.
     */
    private fun setTotal(totalStr: Double?) {
        tvTotal?.text = String.format("合计：¥%s", UIUtils.getTotalBigDecimal(totalStr.toString()))
    }

    // 出库信息类整理
    @SuppressLint("SetTextI18n")
    private fun setInfo() {
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.fTime))

        tvShelf?.text = "下架"
        tvFBillNo?.text = String.format("系统单号：%s", UIUtils.nullClear(orderBean?.fBillNo))
        tvSeller?.text = String.format("业务员：%s", UIUtils.nullClear(orderBean?.fempidname))
        tvCustName?.text = String.format("客户：%s", UIUtils.nullClear(orderBean?.fcustidname))
        tvFExplanation?.text = String.format("摘要：%s", UIUtils.nullClear(orderBean?.fExplanation))
        tvFText4?.text = String.format("备注：%s", UIUtils.nullClear(orderBean?.fText4))
        tvFText1?.text = String.format("出货通知：%s", UIUtils.nullClear(orderBean?.fText1))

        setState()
    }

    /**
     * Only the value 1 counts as audited or first-audited; null or any other number shows the
     * "not" label.
     */
    private fun setState() {
        val fStatusCS = orderBean?.fStatusCS
        if (fStatusCS == null || fStatusCS != 1) {
            tvStateCS?.text = "未初审"
        } else {
            tvStateCS?.text = "初审"
        }

        val fStatus = orderBean?.fStatus
        if (fStatus == null || fStatus != 1) {
            tvState?.text = "未审"
        } else {
            tvState?.text = "审核"
        }
    }

    // 添加审核 初审 反初审 反审核的权限
    private fun addCheckPermission(index: Int) {
        val map = HashMap<String, Any>()

        when (index) {
            2 -> {
                map["ffunc"] = "Check"
            }
            3 -> {
                map["ffunc"] = "UnCheck"
            }
            5 -> {
                map["ffunc"] = "CheckCS"
            }
            6 -> {
                map["ffunc"] = "UnCheckCS"
            }
        }

        map["fapp"] = "SYERP"
        map["ffrm"] = "21"
        map["FSrcMac"] = "1"
        // Identifies the calling station by the device model string.
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser


        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess")).addAll(map).toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", arrayOf<Any?>(it))

            succPermission(it, index)
        }.catch { e ->
            val msg = e.message
            KLog.e(javaClass, "exception", arrayOf<Any?>(msg))

            erroPermission(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * A code of 200 means the user may perform the action, so the matching status change is sent
     * with the same index. Otherwise the server message is shown. If code is missing or not an
     * Int, the cast throws, and the flow's catch routes that to erroPermission.
     */
    private fun succPermission(responses: String, index: Int) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            checkStatusHttp(index)
        } else {
            val message = jsonObject["message"]
            UIUtils.showToastDefault(message.toString())
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Sends the new status for the order and user. Index 2 sets 1 on the audit endpoint, 5 sets 1
     * and 6 sets 0 on the first-audit endpoint, and any other index (3 in practice) sets 0 on the
     * audit endpoint.
     */
    private fun checkStatusHttp(index: Int) {
        val map = HashMap<String, Any?>()
        map["finterid"] = orderBean?.fInterID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        map["ftrantype"] = "21"
        map["fbillidtype"] = "21"

        val url: String
        when (index) {
            2 -> {
                map["fstatus"] = 1
                url = "/api/inOutStockStatus"
            }
            5 -> {
                map["fstatus"] = 1
                url = "/api/app2/csStatus"
            }
            6 -> {
                map["fstatus"] = 0
                url = "/api/app2/csStatus"
            }
            else -> {
                map["fstatus"] = 0
                url = "/api/inOutStockStatus"
            }
        }

        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl(url)).addAll(map).toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", arrayOf<Any?>(it))

            succCheck(index, it)
        }.catch { e ->
            val msg = e.message
            KLog.e(javaClass, "exception", arrayOf<Any?>(msg))

            erroCheck(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * On 200, mirrors the server change into orderBean: index 2 sets fStatus to 1, index 3 sets
     * fStatus to 0, index 5 sets fStatusCS to 1, and the else branch, reached by 6, sets fStatusCS
     * to 0. It then redraws the labels. On any other code the server message is shown, and it may
     * be null.
     */
    private fun succCheck(index: Int, responses: String) {
        val jsonObject = JSON.parseObject(responses)
        var msStr: String? = null
        val code = jsonObject["code"] as Int
        if (code == 200) {
            when (index) {
                2 -> {
                    msStr = "成功"
                    orderBean?.fStatus = 1
                }
                3 -> {
                    msStr = "成功"
                    orderBean?.fStatus = 0
                }
                5 -> {
                    msStr = "成功"
                    orderBean?.fStatusCS = 1
                }
                else -> {
                    msStr = "成功"
                    orderBean?.fStatusCS = 0
                }
            }

            setState()
        } else {
            msStr = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(msStr)
    }

    /**
     * Extra keys and source tags shared with the screens that start this activity or are started
     * by it.
     */
    companion object {

        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_SELL_OUT_LIST = 3

        private const val REQUEST_CODE_KUAIDI = 5
    }
}
