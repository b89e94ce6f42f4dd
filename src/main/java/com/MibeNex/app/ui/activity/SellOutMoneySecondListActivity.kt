/*
 * Shows a paged, sortable list of sales rows fetched from /api/app2/saleCk, narrowed by filter
 * strings and an order row passed in through the Intent. initData turns entry 7 of FROM_ARRAY and
 * the passed row into the groupby and secondkeyword values. Every fetch goes through getSellOrder,
 * which posts the filters, sort column, direction and page, then hands the JSON to succSellOrder
 * or erroSellOrder. Sort buttons, pull-to-refresh and the empty-state retry all restart at page 1
 * through refreshData, while the adapter's load-more callback moves mPageNum forward. mPersons is
 * the list the adapter draws from, cleared on refresh and appended to for each page.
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
import com.MibeNex.app.adapter.SellOutMoneyAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GrossMarginSellBean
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

class SellOutMoneySecondListActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    /**
     * The adapter is built over this same list, so rows added or cleared here show up after
     * notifyDataSetChanged.
     */
    private val mPersons: ArrayList<GrossMarginSellBean.ResultBean.OrderBean> = ArrayList()
    private var adapter: SellOutMoneyAdater? = null
    /**
     * Filter strings copied from FROM_ARRAY. It stays empty when the extra is missing or empty,
     * and getSellOrder then leaves out the first-level filters.
     */
    private val mListResult: MutableList<String> = ArrayList()
    /**
     * Row passed under FROM_BEAN. setGroupBy reads one of its fields as the second-level keyword.
     */
    private var fromBean : GrossMarginSellBean.ResultBean.OrderBean? = null

    /**
     * Sent as secondkeyword. It stays "" unless setGroupBy matches "1", "3", "5", "8" or "9", and
     * it becomes null when that field of fromBean is null.
     */
    private var currentCurrentWord: String? = ""
    private var currentGroupBy = ""
    /**
     * Sort column 1 to 4, set from the button that was tapped.
     */
    private var currentSort = 1
    /**
     * Starts at 0. Each changeSequenceData call flips it to 1 or 2, so the request never carries
     * 0.
     */
    private var currentSortUp = 0
    /**
     * 1-based page number. onLoadMore raises it and failLoadMore lowers it again when a later page
     * fails.
     */
    private var mPageNum = 1
    /**
     * Marks the next response as a first page, so succSellOrder clears old rows before adding the
     * new ones.
     */
    private var isRefresh = false
    /**
     * Job of the newest request. Only a refresh cancels the previous one.
     */
    private var sellOrderJob: Job? = null

    /**
     * initView has to run before initData, because initData ends in a request that uses the
     * adapter, the StateView and the swipe layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_money_second_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The StateView's retry layout is empty_data. showRetry therefore shows the empty screen,
        // and tapping it refreshes through the listener set in initListener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p516_goods_content))
        if (stateView != null) {
            stateView!!.setRetryResource(R.layout.empty_data)
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p516_goods_refresh).setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )

        findViewById<RecyclerView>(R.id.rv_p516_goods).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellOutMoneyAdater(R.layout.sell_out_money_item_layout, mPersons)
        // Load-more fires automatically near the end of the list, but not when the first page
        // doesn't fill the screen.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p516_goods).adapter = adapter
    }

    private fun initData() {
        mListResult.clear()
        val resultList = intent.getStringArrayListExtra(FROM_ARRAY)
        // FROM_BEAN must be present. The non-null cast throws if the extra is missing.
        fromBean = intent.getSerializableExtra(FROM_BEAN) as GrossMarginSellBean.ResultBean.OrderBean
        if (null != resultList && resultList.isNotEmpty()) {
            mListResult.addAll(resultList)
            // A non-empty FROM_ARRAY needs at least 8 entries. Index 7 picks the grouping, and
            // indexes 0 to 6 are sent with each request.
            setGroupBy(mListResult[7])
        }
        changeSequenceData(1) // 默认按利润排序
    }

    private fun initListener() {
        // Tapping a sort button sets its column and flips the shared direction, then reloads from
        // page 1.
        findViewById<TextView>(R.id.tv_profitsort_p516).setOnClickListener {
            changeSequenceData(1)
        }
        findViewById<TextView>(R.id.tv_fqtysort_p516).setOnClickListener {
            changeSequenceData(2)
        }
        findViewById<TextView>(R.id.tv_totalsort_p516).setOnClickListener {
            changeSequenceData(3)
        }
        findViewById<TextView>(R.id.tv_lrlsort_p516).setOnClickListener {
            changeSequenceData(4)
        }
        // The icon opens the results panel, and tapping the panel itself hides it again.
        findViewById<ImageView>(R.id.iv_p516_result).setOnClickListener {
                findViewById<LinearLayout>(R.id.ll_p516_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p516_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p516_result).visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p516_goods_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p516_goods_back).setOnClickListener {
            finish()
        }
        // Retry is what the empty-data screen offers, so it reloads from page 1.
        if (stateView != null) {
            stateView!!.setOnRetryClickListener(object : StateView.OnRetryClickListener {
                override fun onRetryClick() {
                    refreshData()
                }
            })
        }
    }

    /**
     * Highlights the chosen button, greys the other three, draws an arrow on the chosen one and
     * reloads. Direction is one value shared by all four columns.
     */
    private fun changeSequenceData(currentsort: Int) {
        val drawable_down: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables uses the bounds already set on the drawable. Without a 20x12 size
        // here the arrow would not show.
        drawable_down?.setBounds(0, 0, 20, 12) // 设置边界
        val drawable_up: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawable_up?.setBounds(0, 0, 20, 12) // 设置边界
        currentSort = currentsort
        when (currentSort) {
            1 -> {
                findViewById<TextView>(R.id.tv_profitsort_p516).setBackgroundResource(
                    R.drawable.yellow_rectangle_corner_line
                )
                findViewById<TextView>(R.id.tv_fqtysort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_totalsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_lrlsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                // Trace: the first call from initData turns 0 into 1 with a down arrow. Tapping
                // profit then gives 2 and an up arrow, and tapping quantity next gives 1 and a
                // down arrow again.
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_profitsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_up,
                        null
                    )
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_profitsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_down,
                        null
                    )
                }
            }
            2 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p516).setBackgroundResource(
                    R.drawable.yellow_rectangle_corner_line
                )
                findViewById<TextView>(R.id.tv_totalsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_profitsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_lrlsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_fqtysort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_up,
                        null
                    )
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_fqtysort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_down,
                        null
                    )
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_totalsort_p516).setBackgroundResource(
                    R.drawable.yellow_rectangle_corner_line
                )
                findViewById<TextView>(R.id.tv_fqtysort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_profitsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_lrlsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_totalsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_up,
                        null
                    )
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_totalsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_down,
                        null
                    )
                }
            }
            4 -> {
                findViewById<TextView>(R.id.tv_lrlsort_p516).setBackgroundResource(
                    R.drawable.yellow_rectangle_corner_line
                )
                findViewById<TextView>(R.id.tv_totalsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_fqtysort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                findViewById<TextView>(R.id.tv_profitsort_p516).setBackgroundResource(
                    R.drawable.gray_rectangle_corner_bold_line
                )
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    findViewById<TextView>(R.id.tv_lrlsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_up,
                        null
                    )
                } else {
                    currentSortUp = 1
                    findViewById<TextView>(R.id.tv_lrlsort_p516).setCompoundDrawables(
                        null,
                        null,
                        drawable_down,
                        null
                    )
                }
            }
        }
        refreshData()
    }

    /**
     * Maps entry 7 of FROM_ARRAY to groupby and secondkeyword. For example, "3" gives groupby "5"
     * and the row's fitemidname. "", "2", "6" and "7" clear groupby and leave the keyword as it
     * was. Any other string changes neither value.
     */
    private fun setGroupBy(indexStr: String) {
        when (indexStr) {
            "1" -> {
                currentGroupBy = "8"
                currentCurrentWord = fromBean?.fitemidnumber
            }
            "" -> {
                currentGroupBy = ""
            }
            "2" -> {
                currentGroupBy = ""
            }
            "3" -> {
                currentGroupBy = "5"
                currentCurrentWord = fromBean?.fitemidname
            }
            "5" -> {
                currentGroupBy = "8"
                currentCurrentWord = fromBean?.fitemidhelpcode
            }
            "6" -> {
                currentGroupBy = ""
            }
            "7" -> {
                currentGroupBy = ""
            }
            "8" -> {
                currentGroupBy = "1"
                currentCurrentWord = fromBean?.fsupplyidname
            }
            "9" -> {
                currentGroupBy = "8"
                currentCurrentWord = fromBean?.fempidname
            }
        }
    }

    /**
     * Asks for the next page. If it fails, failLoadMore steps mPageNum back, so the next load-more
     * asks for the same page again.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }


    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Setting isRefresh makes getSellOrder cancel any request still running and makes
        // succSellOrder replace the list rather than add to it.
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * 销售清单
     */
    private fun getSellOrder() {
        // The adapter gets the current grouping before every request.
        adapter?.fromGroupByText(currentGroupBy)
        val map = HashMap<String, Any?>()
        // The first level's dates, keyword, seller, client, warehouse and brand (under the names
        // it sends them) and groupby are sent only when FROM_ARRAY had entries. secondkeyword is
        // always sent and may be null or "".
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
            map["keyword"] = mListResult[2]
            map["sellerid"] = mListResult[3]
            map["clientid"] = mListResult[4]
            map["fstockid"] = mListResult[5]
            map["pinpai"] = mListResult[6]
            map["groupby"] = currentGroupBy
        }
        map["secondkeyword"] = currentCurrentWord
        // The page size of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp
        val await: Await<String> = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/app2/saleCk"
            )
        )
            .addAll(map)
            .toParser(SellOrderParser())
        // Wrapping the await in a flow sends network and parse errors to catch.
        // launchIn(lifecycleScope) cancels the request when the activity is destroyed. A refresh
        // cancels the request still in flight.
        if (isRefresh) sellOrderJob?.cancel()
        // The request is sent when await() runs inside the flow. Because onEach sits upstream of
        // catch, an exception thrown in succSellOrder, such as a JSON parse error, also ends up in
        // erroSellOrder.
        sellOrderJob = flow { emit(await.await()) }
            .onEach { item ->
                KLog.e(javaClass, "exception", item)
                succSellOrder(item)
            }
            .catch { e ->
                // javaClass here is the flow collector's class
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Stops the refresh spinner first, then parses the response and either keeps the old rows with
     * a toast or merges in the new page.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, GrossMarginSellBean::class.java)
        // On a non-200 code the list is kept and isRefresh is cleared, so the old rows stay.
        if ((bean.code == null) || (bean.code != 200)) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        } else {
            val list = bean.result?.order
            // Clearing only when the response arrives, not when the refresh starts, keeps the old
            // rows on screen while the request runs.
            if (isRefresh) {
                isRefresh = false
                mPersons!!.clear()
            }
            // The content or empty screen is decided only when no rows are held. A first page with
            // no results shows the empty_data layout, and the adapter is still notified because a
            // refresh may have just cleared it.
            if (mPersons!!.isEmpty()) {
                stateView?.showContent()
                if (list.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (!list.isNullOrEmpty()) {
                mPersons.addAll(list)
                adapter?.notifyDataSetChanged()
                // The totals are updated only when rows came back, so an empty page keeps the last
                // totals on screen.
                setTotalPrice(bean.totalPrice ,bean.totalProfit, bean.totalfmlv, bean.totalChunProfit, bean.totalfclv)
            }
            // A full page of 10 lets load-more ask for more, and fewer rows end paging. If the
            // last page has exactly 10 rows, one more request returns nothing and paging ends
            // then.
            if (list != null && list.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * Network or parse failure: keeps the rows already shown, steps back a failed load-more page
     * and shows the error message.
     */
    private fun erroSellOrder(e: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(e.message)
    }
    /**
     * Only pages after the first are rolled back. A failed refresh is at page 1, so it leaves
     * mPageNum alone and doesn't mark load-more as failed.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }
    /**
     * Turns the pull-to-refresh spinner off only if it is showing. Load-more and sort requests
     * don't start it.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p516_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p516_goods_refresh).isRefreshing = false
        }
    }
    /**
     * Puts the response's summary values into the five footer labels. The money values get a ¥
     * prefix, and the two rate values are formatted with a second argument of 2 and followed by a
     * percent sign.
     */
    private fun setTotalPrice( totalPrice: String?, totalProfit: String?, totalfmlv: String?, totalChunProfit: String?, totalfclv: String?) {
        val zPrice = UIUtils.getTotalBigDecimal(totalPrice)
        findViewById<TextView>(R.id.tv_p516_total).text = String.format("合计 : ¥%s",zPrice)

        val zProfit = UIUtils.getTotalBigDecimal(totalProfit)
        findViewById<TextView>(R.id.tv_p516_total_profit).text = String.format("利润1: ¥%s",zProfit)
        val zFmlv = UIUtils.getTotalBigDecimal(totalfmlv, 2)
        findViewById<TextView>(R.id.tv_p516_totalfmlv).text = "利率1: $zFmlv%"

        val zChunProfit = UIUtils.getTotalBigDecimal(totalChunProfit)
        findViewById<TextView>(R.id.tv_p516_total_chunprofit).text = String.format("利润2: ¥%s",zChunProfit)
        val zFclv = UIUtils.getTotalBigDecimal(totalfclv, 2)
        findViewById<TextView>(R.id.tv_p516_totalchunfmlv).text = "利率2: $zFclv%"
    }
    companion object{ //这里可以定义一些类似常量的东西
        /**
         * Intent keys the caller must fill: a Serializable order row under FROM_BEAN and an
         * ArrayList of strings under FROM_ARRAY. If that list is not empty it needs at least 8
         * entries.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_ARRAY = "FROM_ARRAY"
    }
}
