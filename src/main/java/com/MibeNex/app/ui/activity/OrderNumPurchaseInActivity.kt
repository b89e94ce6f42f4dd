/*
 * Shows a searchable, paged list of purchase orders from the server and lets the user pick one,
 * returning its supplier name, supplier ID and bill number to the calling screen. refreshData and
 * onLoadMore both lead to getSellPerson. It posts a JSON request inside a flow on lifecycleScope.
 * The flow hands the response to succSellOrder or the failure to erroSellOrder. Both update the
 * mPerson list that the adapter displays, along with the page counter and the refresh flag.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseOrderAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseOrder02Bean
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
import rxhttp.wrapper.parse.SimpleParser

/**
 * 描述：选择单号  采购入库单    待检验采购入库单
 */
class OrderNumPurchaseInActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * FROM_PURCHASE_IN and FROM_WAIT_CHECK are the fromIndex values that make an item click attach
     * the selection to the result intent.
     */
    companion object {
        const val FROM_INDEX_NAME = "FROM_INDEX_NAME"
        const val FROM_PURCHASE_IN = 3
        const val FROM_WAIT_CHECK = 5
        const val CODE_02_REQUEST_BEAN = "CODE_02_REQUEST_BEAN"
        private const val CAMERA_02_SAANER_REQUEST_CODE = 8
    }

    private var stateView: StateView? = null
    /**
     * Shared by reference with the adapter; succSellOrder mutates it and then notifies the
     * adapter.
     */
    private val mPerson = ArrayList<PurchaseOrder02Bean.ResultBean.OrderBean>()
    private var adapter: PurchaseOrderAdater? = null
    /**
     * Set by refreshData so that the next successful response replaces the rows instead of
     * appending to them; every response path clears it.
     */
    private var isRefresh = false
    /**
     * Captured only at refresh time, so later load-more pages keep the same keyword even if the
     * search box is edited afterwards.
     */
    private var currentSearch = ""
    private var mergeParams = ""
    private var mPageNum = 1      //查询页数
    private var sellJob: Job? = null
    private var fromIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_num)   //采购--采购入库----选择采购订单  也是采购入库的

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p125_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh)
            .setColorSchemeColors(UIUtils.getColor(R.color.main_blue)) //主要颜色

        // 设置 RecyclerView 的布局管理器
        findViewById<RecyclerView>(R.id.rv_p125_contact).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = PurchaseOrderAdater(R.layout.sell_order_item_layout, mPerson)  //采购入库--采购订单
        adapter?.let {
            // With auto load-more on, scrolling to the end of the list calls onLoadMore.
            it.loadMoreModule.isAutoLoadMore = true
            it.loadMoreModule.setOnLoadMoreListener(this)
        }
        findViewById<RecyclerView>(R.id.rv_p125_contact).adapter = adapter
    }

    private fun initData() {
        // Defaults to -1 when the caller passes no index; an item click then returns an intent
        // without the selection.
        fromIndex = intent.getIntExtra(FROM_INDEX_NAME, -1)
        mergeParams = getQueryType("71")  //判断查哪个单据
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p125_back).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p125_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p125_search).setText("")
        }
        findViewById<TextView>(R.id.tv_p125_query).setOnClickListener {  //查询按钮
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p125_scan).setOnClickListener {   //自定义扫码
            val cs = Intent(this, ScanCodeHMSActivity::class.java)
            cs.putExtra(FROM_INDEX_NAME, ScanCodeHMSActivity.FROM_PURCHASE_IN)
            baseStartActivityForResult(cs, CAMERA_02_SAANER_REQUEST_CODE)
        }
        //点击条目返回所选单号
        adapter?.setOnItemClickListener { _, _, position ->
            val saleOrderBean = mPerson[position]
            // Built in a fixed order: supplier name, supplier ID, bill number, each passed through
            // nullClear.
            val itemList = ArrayList<String>()
            itemList.add(UIUtils.nullClear(saleOrderBean.fSupplierName))
            itemList.add(UIUtils.nullClear(saleOrderBean.fSupplyID.toString()))
            itemList.add(UIUtils.nullClear(saleOrderBean.fBillNo))

            // 将数据传回上一个 Activity
            val resultIntent = Intent()

            // Both recognised indices return the same list; any other value still finishes with
            // RESULT_OK but adds no extra.
            when (fromIndex) {
                FROM_PURCHASE_IN -> resultIntent.putStringArrayListExtra(
                    "SELECT_ORDER_NUM",
                    itemList
                )

                FROM_WAIT_CHECK -> resultIntent.putStringArrayListExtra(
                    "SELECT_ORDER_NUM",
                    itemList
                )
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }


    override fun onLoadMore() {
        // The page advances before the request; erroSellOrder steps it back if the request fails.
        mPageNum++
        getSellPerson("")
    }

    private fun refreshData() {
        // Cancelling the previous request stops a late response for the old query from being
        // merged into the new list.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p125_search).text.toString().trim()
        getSellPerson("")
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            CAMERA_02_SAANER_REQUEST_CODE -> {
                val scanResult = data.getStringExtra(CODE_02_REQUEST_BEAN)
                UIUtils.isNull(scanResult)
            }
        }
    }

    /**
     * 获取采购订单
     */
    private fun getSellPerson(fBillNo: String) {
        val keyWord = currentSearch
        val map = HashMap<String, Any>()
        // fbillno is always empty from the callers here and page starts at 1; succSellOrder
        // compares against the ten-row limit to decide whether more pages exist.
        map["keyword"] = keyWord
        map["fbillno"] = fBillNo
        map["limit"] = "10" //自己加的每页条目
        map["page"] = mPageNum
        map["objid"] = "70000071"
        map["ismerge"] = mergeParams
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000071"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        // Running on lifecycleScope cancels the request when the activity is destroyed. Because
        // catch comes after onEach, an exception thrown while parsing in succSellOrder also
        // reaches erroSellOrder.
        sellJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only load-more failures roll the page back, so the next onLoadMore asks again for the
        // failed page; a failed page 3 leaves mPageNum at 2.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            isRefresh = false
            return
        }

        val retBean = JSON.parseObject(responses, PurchaseOrder02Bean::class.java) //采购订单
        val retCode = retBean.code
        // A non-200 code shows the server message and leaves the current rows as they are.
        if (retCode != 200) {
            UIUtils.showToastDefault(retBean.message)
            isRefresh = false
            return
        }
        val retResult = retBean.result
        val retDMS = retResult?.order
        // Old rows are cleared only when a refresh succeeds, so they stay visible during the
        // request. A failure clears the flag, so they stay.
        if (isRefresh) {
            mPerson.clear()
            isRefresh = false
        }
        // The list is empty here only on a first load or after a successful refresh. If no rows
        // came back, the retry view (the empty_data layout) is shown, and tapping it reloads.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (retDMS == null || retDMS.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }

        if (retDMS != null && retDMS.isNotEmpty()) {
            mPerson.addAll(retDMS)
            adapter?.notifyDataSetChanged()
        }

        val listSize = retDMS?.size
        // A full page of ten keeps load-more enabled; fewer rows, or none, end paging. For
        // example, 25 matches arrive as 10, 10 and 5, and the third page ends it.
        if (listSize != null && listSize == 10) {   //因为limit是10
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
        return
    }

}
