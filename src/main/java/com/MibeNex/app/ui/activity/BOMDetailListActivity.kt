/*
 * Shows one BOM record passed in through the intent. The screen has a header with its fields and
 * status, a paged list of its detail rows, and footer buttons to approve or un-approve it. Loading
 * runs from refreshData or onLoadMore into getSellOrder, whose response goes to succSellOrder or
 * erroSellOrder; these update mPageNum and the shared mPerson list that the adapter shows.
 * Approval runs from a footer click through addCheckPermission, succPermission and checkStatusHttp
 * to succCheck, which writes the new status into fromBean and redraws the header. onCreate must
 * call initView before initData, because setInfo and the list code write into the views and
 * adapter that initView creates.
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
import com.MibeNex.app.adapter.BOMListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.BOMListBean
import com.MibeNex.app.bean.BOMListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements OnLoadMoreListener so the adapter's load-more module can call onLoadMore when the
 * list is scrolled to its end.
 */
class BOMDetailListActivity : BaseActivity(), OnLoadMoreListener {

    companion object{
        /**
         * Intent key whose value must be a Serializable BOMListBean.ResultBean; initData casts it
         * without a null check.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }
    private var adapter: BOMListDetailAdapter? = null
    private var fromBean: BOMListBean.ResultBean? = null
    /**
     * Tells succSellOrder to clear mPerson before adding rows; every response, success or failure,
     * resets it to false.
     */
    private var isRefresh=false
    private var stateView: StateView? = null
    private var tvState: TextView? = null
    private var tvFBillNo: TextView? = null
    private var tvFName: TextView? = null
    private var tvFModel: TextView? = null
    private var tvFTotalCost: TextView? = null

    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    /**
     * The same list instance is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private var mPerson = ArrayList<BOMListDetailBean.ResultBean>()
    /**
     * One-based page index sent to the server.
     */
    private var mPageNum = 1
    /**
     * Holds the status sent by the last checkStatusHttp call so succCheck can apply it after a
     * success.
     */
    private var checkStatus = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bom_detail_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Header and footer are inflated without a parent and added to the adapter, so they scroll
        // with the rows.
        val topView = View.inflate(this, R.layout.head_layout_bom_list_detail, null)
        tvState = topView.findViewById(R.id.tv_p600_state)
        tvFBillNo = topView.findViewById(R.id.tv_p600_fbillno)
        tvFName = topView.findViewById(R.id.tv_p600_fname)
        tvFModel = topView.findViewById(R.id.tv_p600_fmodel)
        tvFTotalCost = topView.findViewById(R.id.tv_p600_ftotalcost)
        val bottomView = View.inflate(this, R.layout.footer_layout_bom_list_detail, null)
        tvUnCheck = bottomView.findViewById(R.id.tv_uncheck_p600)
        tvCheck = bottomView.findViewById(R.id.tv_check_p600)
        // The retry view uses the empty_data layout, so showRetry is how the empty state is
        // displayed.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p599))
        stateView?.run {
            setRetryResource(R.layout.empty_data)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p599).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_order_p599).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = BOMListDetailAdapter(R.layout.bom_detail_item_layout,mPerson)
        adapter?.run {
            // Registering this child id is what lets setOnItemChildClickListener receive clicks on
            // it.
            addChildClickViewIds(R.id.tv_bomfbillno_p601)
        }
        adapter?.addHeaderView(topView)
        adapter?.addFooterView(bottomView)
        adapter?.loadMoreModule?.run {
            isAutoLoadMore = true
            setOnLoadMoreListener(this@BOMDetailListActivity)
        }
        findViewById<RecyclerView>(R.id.rv_order_p599).adapter = adapter
    }

    private fun initData() {
        // If the extra is missing or of another type, this cast throws while the activity starts.
        fromBean = intent.getSerializableExtra(FROM_BEAN) as BOMListBean.ResultBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p599).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p599).setOnRefreshListener {
            refreshData()
        }
        stateView?.run {
            setOnRetryClickListener(object : StateView.OnRetryClickListener{
                override fun onRetryClick() {
                    refreshData()
                }
            })
        }
        tvUnCheck?.run {
            setOnClickListener {
                // Only status 0 or 1 is handled; null or any other value does nothing.
                when(fromBean?.fStatus){
                    //反审核  0未审核
                    0->{
                        UIUtils.showToastDefault("当前状态是未审核")
                    }
                    //反审核  1已审核
                    1->{
                        // 校验反审核权限
                        addCheckPermission(3)
                    }
                }
            }
        }

        tvCheck?.run {
            setOnClickListener {
                when(fromBean?.fStatus){
                    //审核  0未审核
                    0->{
                        // 校验审核权限
                        addCheckPermission(2)
                    }
                    //已审核  1是已审核
                    1->{
                        UIUtils.showToastDefault("当前状态是审核")
                    }
                }

            }
        }
        adapter?.run {
            setOnItemChildClickListener { adapter, view, position ->
                // 子条目点击 跳转至BOM列表
                val bean = mPerson.get(position)
                when(view.id){
                    R.id.tv_bomfbillno_p601->{
                        if (!UIUtils.isNull(bean.fbomnumber)){
                            // Opens BOMListActivity only when fbomnumber is not empty according to
                            // UIUtils.isNull, passing it under the key FROM_FINTERID.
                            baseStartActivity(
                                Intent(this@BOMDetailListActivity,
                                    BOMListActivity::class.java)
                                    .apply {
                                        putExtra("FROM_FINTERID", bean.fbomnumber)
                                    }
                            )
                        }
                    }
                }
            }
        }

    }

    private var loadJob: Job? = null
    fun refreshData(){
        // Cancels any page load still running, so an old response cannot add rows after the list
        // is reset to page 1.
        loadJob?.cancel()
        mPageNum = 1
        // Set before the request so the next successful response replaces the rows instead of
        // adding to them.
        isRefresh = true
        getSellOrder()
    }
    /**
     * The page number advances before the request and is stepped back if the request fails.
     */
    override fun onLoadMore() {
        mPageNum ++
        getSellOrder()
    }

    private fun stopRefresh(){
        // Turns the spinner off only if it is showing, for both pull-to-refresh and load-more
        // responses.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p599).isRefreshing){
            findViewById<SwipeRefreshLayout>(R.id.refresh_p599).isRefreshing = false
        }
    }

    private fun setInfo(){
        // 审核状态
        val status = when(fromBean?.fStatus){
            1->{
                "审核"
            }
            else->{
                "未审"
            }
        }
        tvFBillNo?.text = String.format("BOM单号：%s",UIUtils.nullClear(fromBean?.fBOMNumber))
        tvFName?.text = String.format("成品：%s",UIUtils.nullClear(fromBean?.fitemidname))
        tvFModel?.text = String.format("型号：%s",UIUtils.nullClear(fromBean?.fmodel))
        // 此处要进行总金额精度保留
        tvFTotalCost?.text = String.format("总成本：%s",UIUtils.getTotalBigDecimal(fromBean?.fTTCost))
        tvState?.text = status
    }
    /**
     * 校验当前用户是否有审核或反审核权限
     */
    private fun addCheckPermission(index:Int){
        val map = HashMap<String, Any?>()
        // An index other than 2 or 3 leaves ffunc unset in the request.
        when(index){
            2 ->{
                map["ffunc"] = "Check"
            }
            3 ->{
                map["ffunc"] = "UnCheck"
            }
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "50"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        // Throws if no user bean is stored.
        map["fname"] = UIUtils.getUserBean()!!
            .strUser
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow sends one awaited response and runs in lifecycleScope, so it stops when the
        // activity is destroyed. Because onEach comes before catch, exceptions thrown inside
        // succPermission also end up in erroPermission.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception", arrayOf(it))
                succPermission(it,index)
            }
            .catch {
                KLog.e(javaClass,"exception", arrayOf(it.message))
                erroPermission(it) }
            .launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String, index: Int) {
        val result = JSON.parseObject(responses)
        // Reads code as an Int; if it is missing or of another type, the cast throws and the catch
        // in addCheckPermission shows a toast.
        if (result["code"] as Int == 200) {
            // The permission code is passed on unchanged, so checkStatusHttp knows which status to
            // send.
            when(index){
                2 ->{
                    checkStatusHttp(index)
                }
                3 ->{
                    checkStatusHttp(index)
                }
            }
        }
        else{
            UIUtils.showToastDefault(result["message"].toString())
        }
    }

    private fun erroPermission(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun checkStatusHttp(index:Int){
        val map = HashMap<String,Any?>()
        map["finterid"] = fromBean?.fInterID
        // The checker id comes from the logged-in user, and the call throws if there is none.
        map["fcheckerid"] = UIUtils.getUserBean()!!.fuserid
        map["ftrantype"] = "50"
        when(index){
            2 ->{
                // Approve sends 1 and un-approve sends 0, matching the fStatus values that setInfo
                // shows.
                map["fstatus"] = 1
            }
            3 ->{
                map["fstatus"] = 0
            }
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception", arrayOf(it))
                succCheck(it)
            }
            .catch {
                KLog.e(javaClass,"exception", arrayOf(it.message))
                erroCheck(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCheck(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }
    /**
     * The local status is set to the value sent, not re-read from the server, and the header is
     * then redrawn through setInfo.
     */
    private fun succCheck(responses: String) {
        val result = JSON.parseObject(responses)
        var msg: String? = ""
        if (result["code"] as Int == 200) {
            fromBean?.fStatus=checkStatus
            setInfo()
            msg = "订单状态修改成功"
        } else {
            // On failure the server's message is shown; a null message is passed to the toast as
            // it is.
            msg = result["message"] as String?
        }
        UIUtils.showToastDefault(msg)
    }

    private fun getSellOrder(){
        val map = HashMap<String,Any?>()
        map["finterid"] = fromBean?.fInterID
        map["page"] = mPageNum
        // The page size of 10 must match the size test in succSellOrder that decides whether more
        // pages exist.
        map["limit"] = 10
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryBOMListDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The job is kept so refreshData can cancel it.
        loadJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception", arrayOf(it))
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass,"exception", arrayOf(it.message))
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        // The page number steps back only for load-more. For example, if page 3 fails, mPageNum
        // returns to 2 so the next onLoadMore asks for page 3 again, while a failed page 1 stays
        // at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val result = JSON.parseObject(responses, BOMListDetailBean::class.java)
        if (result.code != 200) {
            UIUtils.showToastDefault(result.message)
            // Same step-back rule as erroSellOrder, used when the server answers with a non-200
            // code.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        } else {
            val mData = result.result
            if (isRefresh){
                // Rows are cleared only when the response arrives, so the old list stays visible
                // while a refresh is loading.
                mPerson.clear()
                isRefresh = false
            }
            // When the list is empty, as after a refresh, content is shown first; if the page also
            // has no rows, the empty view replaces it.
            if (mPerson.isEmpty()){
                stateView?.showContent()
                if (mData.isNullOrEmpty()){
                    // 需要显示一个空布局
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!mData.isNullOrEmpty()){
                // 此判断是防止数据为空集合的情况
                mPerson.addAll(mData)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 rows means more may follow, and any other size or null ends
            // loading. For example, 10 rows leads to loadMoreComplete and 7 leads to loadMoreEnd.
            // A last page of exactly 10 causes one more request, which comes back empty and then
            // ends.
            if (null != mData && 10 == mData.size) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }
}
