/*
 * Shows one outbound order received through the intent: a header with its time, bill numbers and
 * status, a paged list of its detail lines fetched from the server, and a footer of actions.
 * initData reads the order and fills the header, then refreshData and onLoadMore both go through
 * getSellOrder, whose response lands in succSellOrder or erroSellOrder to update mPerson and the
 * adapter's load-more state. A status change takes two requests in order: addCheckPermission asks
 * isCheckAccess, and only on code 200 does checkStatusHttp post the new status, after which
 * succCheck writes it into fromBean and redraws the header. mPageNum, isRefresh and checkStatus
 * are set when a request starts and read by its callback.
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
import com.MibeNex.app.adapter.OtherOutDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInDetailBean
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements OnLoadMoreListener so the adapter's load-more module calls onLoadMore when the list
 * is scrolled to its end.
 */
class OtherOutListDetailActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Set once in initData from the intent; its fStatus decides what the check buttons do and is
     * overwritten by succCheck after a successful status change.
     */
    private var fromBean: OtherOutListBean.ResultBean.OrderBean? = null
    private var adapter: OtherOutDetailAdapter? = null
    private var stateView: StateView? = null
    /**
     * When true, the next successful page replaces the list instead of appending to it; both the
     * success and failure paths reset it to false.
     */
    private var isRefresh = false
    private var tvTime: TextView? = null
    private var tvFBillno: TextView? = null
    private var tvState: TextView? = null
    private var tvFBillnoGS: TextView? = null

    private var tvTotal: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvCheckFirst: TextView? = null
    private var tvUnCheckFirst: TextView? = null
    private var tvShelf: TextView? = null
    private var tvPrint: TextView? = null

    /**
     * Passed to the adapter as its data, so adding to or clearing this list and then calling
     * notifyDataSetChanged changes what is shown.
     */
    private val mPerson: ArrayList<OtherInDetailBean.ResultBean> = ArrayList()
    /**
     * One-based page index; onLoadMore raises it before the request, and the failure paths lower
     * it again.
     */
    private var mPageNum = 1
    /**
     * Holds the job of the latest list request, whether from a refresh or a load more, so
     * refreshData can cancel it before page 1 is requested.
     */
    private var sellJob: Job? = null
    /**
     * The fstatus value (1 or 0) sent by the last status request, copied into fromBean only when
     * that request reports success.
     */
    private var checkStatus = 0
    /**
     * initView must run first because setInfo writes into header views and the listeners attach to
     * footer views that it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_out_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Header and footer are inflated without a parent and added to the adapter, so they scroll
        // with the rows.
        val header = View.inflate(this@OtherOutListDetailActivity, R.layout.head_layout_other_in_detail, null)
        tvTime = header.findViewById(R.id.tv_p263_time)
        tvFBillno = header.findViewById(R.id.tv_p263_fbillno)
        tvState = header.findViewById(R.id.tv_p263_state)
        tvFBillnoGS = header.findViewById(R.id.tv_p263_fbillnogs)

        val footer = View.inflate(this@OtherOutListDetailActivity, R.layout.footer_layout_other_out_list_detail, null)
        tvTotal = footer.findViewById(R.id.tv_total_p263)
        tvUnCheck = footer.findViewById(R.id.tv_un_check_p263)
        tvCheck = footer.findViewById(R.id.tv_check_p263)
        tvCheckFirst = footer.findViewById(R.id.tv_first_check_p263)
        tvUnCheckFirst = footer.findViewById(R.id.tv_un_first_check_p263)
        tvShelf = footer.findViewById(R.id.tv_shelf_p263)
        tvPrint = footer.findViewById(R.id.tv_print_p263)

        val fl = findViewById<FrameLayout>(R.id.fl_root_p251)
        // The retry view uses the empty_data layout, which succSellOrder shows when the list would
        // stay empty; tapping it reloads.
        stateView = StateView.inject(fl)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p251).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rv = findViewById<RecyclerView>(R.id.rv_order_p251)
        rv.layoutManager = LinearLayoutManager(this@OtherOutListDetailActivity, LinearLayoutManager.VERTICAL, false)
        adapter = OtherOutDetailAdapter(R.layout.other_out_detail_item_layout, mPerson)
        adapter!!.addHeaderView(header)
        adapter!!.addFooterView(footer)
        // With auto load more on, reaching the footer calls onLoadMore without a tap.
        adapter!!.loadMoreModule.isAutoLoadMore = true
        adapter!!.loadMoreModule.setOnLoadMoreListener(this)
        rv.adapter = adapter
    }

    private fun initData() {
        // The caller must put an OrderBean under FROM_BEAN, because the cast is to a non-null
        // type.
        fromBean = intent.getSerializableExtra(FROM_BEAN) as OtherOutListBean.ResultBean.OrderBean
        setInfo()
        refreshData()
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p251).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p251).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //未审核
        tvUnCheck?.setOnClickListener {
            // Status 0 only shows a toast, 1 asks permission for UnCheck (3); any other status,
            // including null, does nothing.
            val status = fromBean?.fStatus
            if (status == 0) {
                UIUtils.showToastDefault("当前状态是未审核")
            } else if (status == 1) {
                //将已审的置为未审
                addCheckPermission(3)
            }
        }
        //审核
        tvCheck?.setOnClickListener {
            // The mirror of the UnCheck button: 1 shows a toast, 0 asks permission for Check (2).
            val status = fromBean?.fStatus
            if (status == 1) {
                UIUtils.showToastDefault("当前状态是审核")
            } else if (status == 0) {
                //将未审的置为已审
                addCheckPermission(2)
            }
        }

        //新增上架物料
        tvShelf?.setOnClickListener {
            // A null order id stays null through the safe call and makes the click return early.
            val finterid = fromBean?.finterid?.toString()
            if (UIUtils.isNull(finterid)) return@setOnClickListener
            val intent = Intent(
                this@OtherOutListDetailActivity,
                ShelfEditWithOrderActivity::class.java
            )
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_OTHER_OUT_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", finterid)
            baseStartActivity(intent)
        }

        tvPrint?.setOnClickListener {
            val fBillNo = UIUtils.nullClear(fromBean?.fBillNo)
            val finterid = UIUtils.nullClear(fromBean?.finterid.toString() + "")
            if (UIUtils.isNull(finterid) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // The print screen gets the order id, the bill number and "29", in that order, as one
            // serializable list.
            val list: MutableList<String?> = ArrayList()
            list.add(finterid)
            list.add(fBillNo)
            list.add("29")
            val intent = Intent(this@OtherOutListDetailActivity, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", list as Serializable)
            baseStartActivity(intent)
        }

    }



    /**
     * Cancelling the pending job first keeps a late page from the old sequence from being appended
     * after the list is cleared.
     */
    fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * For example, if page 2 fails, mPageNum goes back to 1, so the next load more asks for page 2
     * again.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    /**
     * Called on both success and failure so the pull-to-refresh spinner never stays on.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p251).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.refresh_p251).isRefreshing =
            false
    }

    private fun setInfo() {
        tvTime?.text = String.format("时间：%s",UIUtils.nullClear(fromBean?.fTime))
        tvFBillno?.text = String.format("系统单号：%s",UIUtils.nullClear(fromBean?.fBillNo))
        // Only 1 reads as checked; 0, null or any other value shows the unchecked text.
        tvState?.text = if (fromBean?.fStatus == 1) "审核" else "未审"
        tvFBillnoGS?.text = String.format("公司单号：%s",UIUtils.nullClear(fromBean?.fBillNoGS))
    }



    //---------------------查询相关--------------------------
    private fun getSellOrder() {
        // The limit of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        val map: MutableMap<String?, Any?> = HashMap()
        map["finterid"] = fromBean?.finterid
        map["page"] = mPageNum
        map["limit"] = 10
        map["keyword"] = ""
        map["ftrantype"] = "29"


        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getOtherOutOrdDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // catch sits after onEach, so an exception thrown while parsing in succSellOrder also ends
        // in erroSellOrder; the job runs on lifecycleScope and stops with the activity.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroSellOrder(error: Throwable?) {
        stopRefresh()
        // Page 1 failures leave the index at 1, so a refresh or retry still starts from the first
        // page.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error?.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val bean = JSON.parseObject(responses, OtherInDetailBean::class.java)
        // A missing or non-200 code takes the same rollback as a network error and shows the
        // server message.
        if (bean.code == null || bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }
        val resultBeans: List<OtherInDetailBean.ResultBean>? = bean.result
        // Clearing only here, once the refresh response arrives, keeps the old rows visible while
        // it loads.
        if (isRefresh){
            mPerson.clear()
            isRefresh = false
        }
        // With an empty list the content view is shown, then swapped for the retry view if this
        // page also brought no rows; e.g. a refresh returning [] shows empty_data.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (resultBeans == null || resultBeans.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (resultBeans != null && resultBeans.isNotEmpty()) {
            mPerson.addAll(resultBeans)
            adapter?.notifyDataSetChanged()
        }

        // A full page of 10 means more may follow; fewer or none ends paging. With 23 rows the
        // pages hold 10, 10 and 3, and the third ends it.
        if (resultBeans == null || resultBeans.size != 10)
            adapter?.loadMoreModule?.loadMoreEnd() else adapter?.loadMoreModule?.loadMoreComplete()

    }




    //---------------------修改订单相关--------------------------
    private fun addCheckPermission(status: Int) {
        // Status 2 maps to "Check" and 3 to "UnCheck"; the request also sends the device model and
        // the logged-in user's name.
        val map: MutableMap<String?, Any?> = HashMap()
        when(status){
            2-> map["ffunc"] = "Check"
            3->map["ffunc"] = "UnCheck"
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "29"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser


        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // This job is not stored, so refreshData does not cancel it.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermission(it,status)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermission(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun succPermission(result: String?, status: Int) {
        if (UIUtils.isNull(result)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val jsonObject = JSON.parseObject(result)
        // code is cast to Int; if it is missing or of another type the exception is thrown inside
        // onEach and reaches erroPermission through catch.
        when (jsonObject["code"] as Int) {
            200 -> {
                when(status){
                    2,3->{
                        checkStatusHttp(status)
                    }
                }


            }

            else -> {
                UIUtils.showToastDefault(jsonObject["message"].toString())
            }
        }
    }
    private fun erroPermission(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * Status 2 sends fstatus 1 and status 3 sends 0; checkStatus is updated only when one of these
     * was set.
     */
    private fun checkStatusHttp(status: Int){
        val map: MutableMap<String?, Any?> = HashMap()
        map["finterid"] = fromBean?.finterid //订单id
        map["fcheckerid"] = UIUtils.getUserBean().fuserid // 用户ID
        map["ftrantype"] = "29" // 单据类型
        when(status){
            2->{ map["fstatus"] = 1 // 状态
            }
            3->{ map["fstatus"] = 0 // 状态
            }
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCheck(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCheck(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    private fun succCheck(responses: String?) {
        val jsonObject = JSON.parseObject(responses)
        // Any code other than 200 leaves fromBean and the header unchanged and shows the server's
        // message.
        val msg = if(jsonObject["code"] as Int == 200) {
            // The local status is set to the value sent rather than reloaded. The header text
            // then follows it through setInfo.
            fromBean?.fStatus = checkStatus
            setInfo()
            "订单状态修改成功"
        }
        else  jsonObject["message"] as String?
        UIUtils.showToastDefault(msg)
    }

    companion object{
        /**
         * Intent extra key under which initData expects the order.
         */
        const val FROM_BEAN = "FROM_BEAN"

    }

}
