/*
 * Shows a paged, sortable list of purchase order summary rows fetched from the server, with
 * swipe-to-refresh, load-more and an empty state. Filter values arrive through the intent and sit
 * in mListResult at fixed indexes. Together with the sort and group fields, they become the JSON
 * body of each POST. refreshData resets to page 1 and cancels any request in flight, while
 * onLoadMore just advances the page. Both then run getSellOrder, whose flow hands the response to
 * succSellOrder or any failure to erroSellOrder. isRefresh tells those two handlers whether to
 * replace or append rows and whether a failure should step the page back.
 */
package com.MibeNex.app.ui.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseOrderSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseOrderSummaryListBean
import com.MibeNex.app.bean.PurchaseOrderSummaryListBean.ResultBean.OrderBean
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

class PurchaseOrderSummarySecondListActivity : BaseActivity(), OnLoadMoreListener {
    private var adapter: PurchaseOrderSummaryListAdater? = null
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be swapped for a new list.
     */
    private val mPersons = ArrayList<OrderBean>()

    private var stateView: StateView? = null
    /**
     * Seven filter slots read by getSellOrder by index: 0 start time, 1 end time, 2 fname, 3
     * fywyname, 4 fbillno, 5 keyword; slot 6 is not read.
     */
    private var mListResult = ArrayList<String?>()
    private var fromArrayBean: OrderBean? = null
    private var currentGroupBy: String = ""
    private var currentWareHouse: String? = "" //仓库
    private var currentPinPai: String? = "" //品牌
    private var currentSort = 1 //排序字段：2-数量 3-总金额 5-未确定金额
    /**
     * 0 before the first sort, then flips between 1 and 2 on every changeSequenceData call,
     * whichever column is chosen.
     */
    private var currentSortUp = 0 //排序方向
    private var isRefresh = false //是否刷新
    private var supplierID: String? = ""
    private var mPageNum = 1
    /**
     * Last launched request, kept so refreshData can cancel it.
     */
    private var sellOrderJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_summary_second_list_layout)
        initView()
        initData()
        initListener()
    }

    //初始化视图，比如页面视图，RecyclerView和RecyclerView的adapter， 简要操作
    private fun initView() {
        // StateView is layered over the list's container so it can swap in the empty_data layout
        // as its retry view.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p520_goods_content))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p520_goods_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        findViewById<RecyclerView>(R.id.rv_p520_goods).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PurchaseOrderSummaryListAdater(R.layout.purchase_order_summary_item_layout, mPersons)
        // Load-more fires automatically at the list end, but not while the first page doesn't fill
        // the screen.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p520_goods).adapter = adapter
    }

    //初始化数据，比如数据存储在临时仓库中
    private fun initData() {
        mListResult.clear()
        // Only indexes 0, 1 and 6 of the string extra are used: the first two fill the time slots
        // and the last picks the group type. The bean must be read before setGroupBy runs, since
        // group type "1" reads its item number.
        fromArrayBean = intent.getSerializableExtra(FROM_BEAN) as OrderBean?
        val arrayExtra = intent.getStringArrayListExtra(FROM_ARRAY)
        if (arrayExtra.isNullOrEmpty()) {
            // Without extras all seven slots are empty strings, so the first request carries no
            // filters.
            mListResult.addAll(arrayListOf("", "", "", "", "", "", ""))
        } else {
            // setGroupBy gets false because changeSequenceData below always ends in refreshData,
            // so a second request would be redundant.
            mListResult.addAll(arrayListOf(arrayExtra[0], arrayExtra[1], "", "", "", "", ""))
            //分组类型
            setGroupBy(arrayExtra[6]!!, false)
        }
        //排序
        changeSequenceData(2)
    }

    //初始化监听
    private fun initListener() {
        findViewById<TextView>(R.id.tv_fqtysort_p520).setOnClickListener {
            changeSequenceData(2)
        }
        findViewById<TextView>(R.id.tv_totalsort_p520).setOnClickListener {
            changeSequenceData(3)
        }
        findViewById<TextView>(R.id.tv_uncommitsort_p520).setOnClickListener {
            changeSequenceData(5)
        }
        findViewById<ImageView>(R.id.iv_p520_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p520_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p520_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p520_result).visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p520_goods_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p520_goods_back).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    //切换排序
    private fun changeSequenceData(index: Int) {
        val downDrawable: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws with the bounds the drawable already has, so each arrow is
        // given a fixed 20 by 12 box here rather than its intrinsic size.
        downDrawable?.setBounds(0, 0, 20, 12)
        val upDrawable: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        upDrawable?.setBounds(0, 0, 20, 12)

        // The direction toggle is shared by all columns. The call from initData turns 0 into 1
        // with a down arrow, and tapping quantity again gives 2 with an up arrow. Tapping total
        // after that turns 2 back to 1, down. Only the chosen column's arrow is set.
        currentSort = index
        when (index) {
            2 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p520).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_totalsort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncommitsort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_fqtysort_p520).setCompoundDrawables(null, null, upDrawable, null)
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_fqtysort_p520).setCompoundDrawables(null, null, downDrawable, null)
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_totalsort_p520).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_uncommitsort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_totalsort_p520).setCompoundDrawables(null, null, upDrawable, null)
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_totalsort_p520).setCompoundDrawables(null, null, downDrawable, null)
                }
            }

            5 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_totalsort_p520).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncommitsort_p520).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_uncommitsort_p520).setCompoundDrawables(null, null, upDrawable, null)
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_uncommitsort_p520).setCompoundDrawables(null, null, downDrawable, null)
                }
            }
        }

        // Any sort change restarts from page 1.
        refreshData()
    }


    //设置分组类型
    private fun setGroupBy(indexStr: String, isRefresh: Boolean) {
        if (indexStr == "1") {
            // Only group type "1" puts the passed bean's item number into slot 5, the keyword; any
            // other value leaves the slot as it was.
            mListResult[5] = UIUtils.nullClear(fromArrayBean?.getFItemIDNumber())
        }
        if (isRefresh) refreshData()
    }

    //底部加载更多
    override fun onLoadMore() {
        // A failed load-more steps mPageNum back so the same page is requested again.
        mPageNum++
        getSellOrder()
    }

    //刷新数据
    private fun refreshData() {
        mPageNum = 1
        // isRefresh makes succSellOrder clear mPersons before adding. It also keeps a failure from
        // stepping mPageNum below 1.
        isRefresh = true
        // Cancelling the previous job keeps a late response for an older page or sort from landing
        // after the list has been reset.
        sellOrderJob?.cancel()
        getSellOrder()
    }

    //从网络取到网络数据
    private fun getSellOrder() {
        // The adapter is given the group-by text before every request.
        adapter?.fromGroupByText(currentGroupBy)
        val map: HashMap<String, Any?> = HashMap()
        map["keyword"] = mListResult[5]
        map["fbillno"] = mListResult[4]
        map["fywyname"] = mListResult[3]
        map["fname"] = mListResult[2]
        map["start_time"] = mListResult[0]
        map["end_time"] = mListResult[1]
        map["stockid"] = currentWareHouse
        map["supplierid"] = supplierID
        map["pinpai"] = currentPinPai
        map["groupby"] = currentGroupBy
        // Page size is fixed at 10; succSellOrder compares the returned row count against the same
        // number.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseOrderSummaryList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The request only starts when launchIn collects the flow in lifecycleScope, so it is
        // cancelled with the activity. catch sits below onEach, so an exception thrown inside
        // succSellOrder, such as a parse failure, also ends up in erroSellOrder.
        sellOrderJob = flow<String> {
            emit(await.await())
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    //处理服务端返回的数据
    private fun succSellOrder(responses: String) {
        // The spinner is stopped first so it ends on both the error branch and the success path.
        stopRefresh()
        //服务端返回的消息
        val parseObject = JSON.parseObject(responses, PurchaseOrderSummaryListBean::class.java)
        // On a non-200 code the list is kept and isRefresh is reset.
        if (parseObject.code == null || parseObject.code != 200) {
            UIUtils.showToastDefault(parseObject.message)
            if (!isRefresh) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }
        val orderBean = parseObject.result?.order
        //如果是刷新就清除已经存在的数据
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        //显示缺省界面
        if (mPersons.isEmpty()) {
            // With an empty list the content view is shown, then replaced by the retry layout if
            // this page also brought no rows. A refresh returning nothing therefore shows the
            // empty state, while an empty later page leaves the existing rows shown.
            stateView?.showContent()
            if (orderBean.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        //如果加载到数据就刷新列表
        if (!orderBean.isNullOrEmpty()) {
            mPersons.addAll(orderBean)

            adapter?.notifyDataSetChanged()
            // Totals come from the top level of the response and are only updated when rows
            // arrive.
            setTotalPrice(parseObject.totalFAmount, parseObject.totalFQty)
        }
        //满一页说明可能还有更多数据
        if (orderBean?.size == 10) {
            // Exactly 10 rows means another page may exist. For example, 25 rows arrive as 10, 10
            // and 5, and the third call ends loading. A null list also ends it, since null never
            // equals 10.
            adapter?.loadMoreModule?.loadMoreComplete() //本页加载完成
        } else {
            adapter?.loadMoreModule?.loadMoreEnd() //没有更多数据
        }
    }

    /**
     * Mirrors the non-200 branch of succSellOrder: a failed load-more reverts the page and marks
     * the load as failed, while a failed refresh only resets the flag.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (!isRefresh) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun stopRefresh() {
        // Guarded so the refresh indicator is only switched off while it is showing.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p520_goods_refresh).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.sw_p520_goods_refresh).isRefreshing = false
    }

    //显示合计金额和数量
    private fun setTotalPrice(totalFAmount: String?, totalFQty: String?) {
        // Both totals pass through the UIUtils BigDecimal helpers before being placed in the
        // labels.
        findViewById<TextView>(R.id.tv_p520_total).text = String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalFAmount))
        findViewById<TextView>(R.id.tv_p520_totalfqty).text = String.format("数量 : %s", UIUtils.getNumBigDecimal(totalFQty))
    }

    companion object {
        /**
         * Intent extra keys: FROM_BEAN for a serialized OrderBean and FROM_ARRAY for the string
         * list read in initData.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_ARRAY = "FROM_ARRAY"
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"

    }

}
