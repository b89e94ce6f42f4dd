/*
 * Shows a paged second-level list of sales order summary rows fetched from the server, with
 * quantity, amount and uncommitted sort buttons, pull-to-refresh, automatic load-more and totals.
 * The intent supplies a parent row and a filter array: its first two entries become the date range
 * and its seventh picks the grouping, and getSellOrder turns these into the JSON request body.
 * Every sort tap, pull, retry and the start-up call go through refreshData, which cancels the
 * running request, resets to page 1 and marks the next success to replace the list. Load-more
 * raises mPageNum, succSellOrder appends rows and decides whether more pages exist, and failures
 * roll the page back.
 */
package com.MibeNex.app.ui.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOrderSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOrderSummaryListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_sell_order_summary_second_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Description : 销售订单汇总表 二级界面
 */
class SellOrderSummarySecondListActivity : BaseActivity(), OnLoadMoreListener {
    companion object {
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
        /**
         * Intent extra keys read in initData: FROM_BEAN carries the parent row and FROM_ARRAY
         * carries the filter strings.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_ARRAY = "FROM_ARRAY"
    }

    private var stateView: StateView? = null

    /**
     * Backing list handed to the adapter in initView; succSellOrder changes it in place and then
     * notifies the adapter, so it must stay the same instance.
     */
    private var mPersons: ArrayList<SellOrderSummaryListBean.ResultBean.OrderBean> = ArrayList()
    private var adapter: SellOrderSummaryListAdater? = null

    private var fromArrayBean: SellOrderSummaryListBean.ResultBean.OrderBean? = null

    /**
     * Seven request slots: 0 and 1 are the start and end dates, and 2 to 5 become fname, fywyname,
     * fbillno and keyword in getSellOrder; slot 6 is not sent.
     */
    private var mListResult: ArrayList<String> = ArrayList()

    //下面通过切换可以调整的
    private var currentWareHouse: String = ""
    private var currentPinPai: String = ""
    /**
     * Sort key sent as "sort": 2 is quantity, 3 is amount and 5 is uncommitted, matching the cases
     * in changeSequenceData.
     */
    private var currentSort: Int = 1
    /**
     * Direction sent as "sortup"; it starts at 0, so the first changeSequenceData call sets it to
     * 1 and shows the down arrow.
     */
    private var currentSortUp: Int = 0
    private var supplierID: String = ""
    private var currentGroupBy: String = ""
    //下一次返回的数据是否替换当前列表
    private var isRefresh: Boolean = false

    //请求数据，刷新加载
    private var mPageNum: Int = 1
    /**
     * Handle of the request in flight, kept so refreshData can cancel it before an older page
     * lands after a refresh.
     */
    private var sellOrderJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_order_summary_second_list_layout)
        // initView must run before initData, because initData ends in a request whose result uses
        // stateView and the adapter.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p521_goods_content))
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p521_goods_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p521_goods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SellOrderSummaryListAdater(R.layout.sell_order_summary_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p521_goods.adapter = adapter
    }

    private fun initData() {
        mListResult.clear()
        // A missing FROM_BEAN extra leaves this null, and setGroupBy then passes null fields
        // through UIUtils.nullClear.
        fromArrayBean = intent.getSerializableExtra(FROM_BEAN) as SellOrderSummaryListBean.ResultBean.OrderBean?
        var arrayString = intent.getStringArrayListExtra(FROM_ARRAY)
        // A non-empty array must hold at least seven entries, because index 6 is read for the
        // grouping.
        if (arrayString.isNullOrEmpty()) {
            mListResult.addAll(arrayListOf("", "", "", "", "", "", ""))//0-1输入的日期   2-6上一界面点击
        } else {
            mListResult.addAll(arrayListOf(arrayString[0], arrayString[1], "", "", "", "", ""))//0-1输入的日期   2-6上一界面点击
            // Passing false avoids a second request here, because changeSequenceData(2) below
            // already refreshes.
            setGroupBy(arrayString[6],false)
        }
        // This call toggles currentSortUp from 0 to 1, so the list opens in descending quantity
        // order with the down arrow.
        changeSequenceData(2)
        //初始进来为数量降序排列
    }

    private fun initListener() {
        // 数量降序
        tv_fqtysort_p521.setOnClickListener { changeSequenceData(2) }
        // 金额降序
        tv_totalsort_p521.setOnClickListener { changeSequenceData(3) }
        //未提交降序
        tv_uncommitsort_p521.setOnClickListener { changeSequenceData(5) }
        //滑动结果显示
        iv_p521_result.setOnClickListener { ll_p521_result.visibility = View.VISIBLE }
        // Tapping the result panel again hides it.
        ll_p521_result.setOnClickListener { ll_p521_result.visibility = View.GONE }
        sw_p521_goods_refresh.setOnRefreshListener { refreshData() }
        iv_p521_goods_back.setOnClickListener { finish() }
        // The retry view uses the empty_data layout, so tapping the empty state reloads page 1.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    private fun changeSequenceData(sort: Int) {
        val drawableUp: Drawable?
        val drawableDown: Drawable?
        drawableDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws with the drawable's own bounds, so each arrow gets a 20 by 12
        // pixel box first.
        drawableDown?.setBounds(0, 0, 20, 12)

        drawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableUp?.setBounds(0, 0, 20, 12)

        // currentSortUp is one toggle shared by all three buttons: from 1 it becomes 2 with the up
        // arrow, otherwise it becomes 1 with the down arrow. For example, tapping quantity gives
        // 1, and then tapping amount gives 2 with an up arrow on amount.
        currentSort = sort
        when (sort) {
            2 -> {
                tv_fqtysort_p521.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitsort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    tv_fqtysort_p521.setCompoundDrawables(null, null, drawableUp, null)
                    currentSortUp = 2
                } else {
                    tv_fqtysort_p521.setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
            3 -> {
                tv_totalsort_p521.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_fqtysort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitsort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    tv_totalsort_p521.setCompoundDrawables(null, null, drawableUp, null)
                    currentSortUp = 2
                } else {
                    tv_totalsort_p521.setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
            5 -> {
                tv_uncommitsort_p521.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fqtysort_p521.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    tv_uncommitsort_p521.setCompoundDrawables(null, null, drawableUp, null)
                    currentSortUp = 2
                } else {
                    tv_uncommitsort_p521.setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
        }
        // Any sort value, including ones outside 2, 3 and 5, ends in a full reload from page 1.
        refreshData()
    }

    private fun setGroupBy(index: String,isRefresh:Boolean) {
        // Only "1" and "5" change state: both set currentGroupBy to "8" and put a field of
        // fromArrayBean into keyword slot 5. The other branches leave currentGroupBy and
        // mListResult as they were.
        when (index) {
            "" -> "8"
            "1" -> {
                currentGroupBy = "8"
                mListResult.set(5,UIUtils.nullClear(fromArrayBean?.fItemIDNumber))
            }
            "3" -> "3"
            "5" -> {
                currentGroupBy = "8"
                mListResult.set(5,UIUtils.nullClear(fromArrayBean?.fitemidhelpcode))
            }
            "6" -> "6"
            "7" -> "7"
            "8" -> "8"
            "9" -> "9"
            else -> "6"
        }
        if (isRefresh) {
            refreshData()
        }
    }


    override fun onLoadMore() {
        // The page is raised before the request; failLoadMore lowers it again if this page fails.
        mPageNum++
        getSellOrder()
    }

    //刷新为从第一页开始加载，加载为最后一页 +1
    private fun refreshData() {
        // Cancelling first stops a slow earlier response from being appended after the list is
        // reset.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     *   keyword: '',//关键字-商品关键字
    fbillno: '',//单据类型
    fywyname: '',//业务员
    fname: '',//部门
    start_time: '',//开始时间
    end_time: '',//结束时间
    stockid: '',//仓库ID
    "supplierid":""//供应商id,
    "pinpai":""//品牌
    groupby: '',//填充方式
    limit: 10,//每页数量
    page: 1,//页数
    sort: 1, //2: 数量 3：金额 5：未提交
    sortup: 1,
     */
    private fun getSellOrder() {
        //一级界面通过编号 二级界面显示编号
        adapter?.fromGroupByText(currentGroupBy)
        // The body keys follow the comment above. "limit" is sent as the string "10" and must
        // agree with the page-size check in succSellOrder.
        val map = HashMap<String, Any>();
        map["keyword"] = mListResult[5]
        map["fbillno"] = mListResult[4]
        map["fywyname"] = mListResult[3]
        map["fname"] = mListResult[2]
        map["start_time"] = mListResult[0]
        map["end_time"] = mListResult[1]
        // These three fields are only read in this class, so they go out with their initial empty
        // values.
        map["stockid"] = currentWareHouse
        map["supplierid"] = supplierID
        map["pinpai"] = currentPinPai
        map["groupby"] = currentGroupBy
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/sellOrderSummaryList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow runs in lifecycleScope, so it stops when the activity is destroyed. Because
        // catch sits after onEach, an exception thrown inside succSellOrder, such as a parse
        // error, also reaches erroSellOrder.
        sellOrderJob = flow { emit(request.await()) }
            .onEach {
                KLog.e(this@SellOrderSummarySecondListActivity::class.java, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(
                    this::class.java,
                    "exception",
                    it.message
                )
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val orderBean = JSON.parseObject(responses, SellOrderSummaryListBean::class.java)
        // Any other code, or a missing one, is treated as a failure and shows the server message.
        if (orderBean.code != null && orderBean.code == 200) {
            val orders = orderBean.result?.order

            // isRefresh is cleared by a successful response or a failure, so after a failed
            // refresh the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // With no rows yet, the content view is shown and then swapped for the empty view if
            // the page brought nothing, so a refresh with no results shows empty_data.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (orders == null || orders.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            //判断是否不为空，或者说长度不为0
            if (!orders.isNullOrEmpty()) {
                // Totals come from the response rather than being summed from rows, and they are
                // redrawn only when the page has rows.
                mPersons.addAll(orders)
                adapter?.notifyDataSetChanged()
                //有数据后设置合计
                setTotalPrice(orderBean.totalFAmount, orderBean.totalFQty)
            }
            // A full page of ten suggests more rows. For example, 23 matching rows arrive as 10,
            // 10 and 3, and the third page ends loading.
            if (orders != null && orders.size == 10) { // 判断是否有下一页
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            failLoadMore()
            // isRefresh is cleared here too, so a later load-more after a failed refresh appends
            // to the old rows.
            isRefresh = false
            UIUtils.showToastDefault(orderBean.message)
        }
    }

    private fun erroSellOrder(throwable: Throwable?) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(throwable?.message)
    }

    private fun failLoadMore() {
        // Page 1 has nothing to roll back. For example, if page 3 fails, mPageNum returns to 2 and
        // the next load-more asks for page 3 again.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        // The spinner is reset only while it shows, which covers responses to load-more and sort
        // taps as well as pulls.
        if (sw_p521_goods_refresh.isRefreshing) sw_p521_goods_refresh.isRefreshing = false
    }

    private fun setTotalPrice(totalFAmount: String?, totalFQty: String?) {
        // Amount and quantity are formatted from the raw response strings by UIUtils helpers,
        // which also decide how null values appear.
        tv_p521_total.text = String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalFAmount))
        tv_p521_totalfqty.text = String.format("数量 : %s", UIUtils.getNumBigDecimal(totalFQty))
    }
}
