/*
 * Shows a paged seller ranking list that is fetched as JSON over POST and filtered by time range,
 * seller and sort direction. Every query change goes through refreshData, which resets paging and
 * calls getSellOrder. getSellOrder builds the request from mListResult, sellerID, mPageNum and
 * currentSortUp, then hands the response to succSellOrder or erroSellOrder. The picker activities
 * return their choices through onActivityResult, which updates the filter state before refreshing.
 * mPersons is the list the adapter shows, and the success handler is the only place that fills it,
 * so rows and totals change only when a response arrives.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOutRankSellerListAdater
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.SellOutRankSellerBean
import com.MibeNex.app.ui.activity.RankSellerDetailListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.SellerListActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.fragment_sell_out_rank_seller_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class SellOutRankSellerListFragment : LazyLoadFragment(), OnLoadMoreListener {
    //为某个视图添加加载状态页面的切换
    private var stateView: StateView? = null
    /**
     * One-based page sent as "page". onLoadMore raises it before requesting, refreshData resets it
     * to 1, and failLoadMore rolls it back.
     */
    private var mPageNum: Int = 1

    private var isRefresh: Boolean = false
    /**
     * Holds the latest request. Only refreshData cancels it, so a late reply to an older query is
     * not merged into a new first page.
     */
    private var loadJob: Job? = null
    private var adapter: SellOutRankSellerListAdater? = null
    /**
     * The same instance is passed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the list. Item clicks index into it by adapter position.
     */
    private val mPersons = ArrayList<SellOutRankSellerBean.ResultBean>() //请求数据集合
    private var mContext: Context? = null
    private var mActivity: SellOutRankListActivity? = null


    /**
     * Six slots, of which getSellOrder reads only index 0 (start_time) and index 1 (end_time).
     */
    private var mListResult = ArrayList<String>()   //时间段数据
    /**
     * Alternates between 1 and 2 and is sent as "sortup".
     */
    private var currentSortUp = 1  //排序方式


    /**
     * Sent as "sellerid". It is empty until a seller is picked, and the delete button empties it
     * again.
     */
    private var sellerID = ""   //业务员

    override fun injectPresenter() {
        mContext = context
        // The cast throws ClassCastException unless the fragment is hosted by
        // SellOutRankListActivity.
        mActivity = activity as SellOutRankListActivity
    }

    override fun initView() {
        // The retry resource is the empty_data layout, so showRetry doubles as the empty-list
        // page.
        stateView = StateView.inject(fl_p569_goods_content)
        stateView?.setRetryResource(R.layout.empty_data)

        sw_p569_goods_refresh.setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        rv_p569_goods.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        adapter = SellOutRankSellerListAdater(R.layout.sell_out_rank_seller_item_layout, mPersons)

        //加载更多监听
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // Scrolling to the end of the list triggers onLoadMore.
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)


        rv_p569_goods.adapter = adapter
    }

    override fun initDate() {
        //前两个空字符串是起始日期和结束日期
        mListResult.clear()
        // Starts with both dates empty.
        mListResult.addAll(arrayListOf("", "", "", "", "", ""))

        refreshData()
    }

    override fun initListener() {

        tv_totalsort_p569.setOnClickListener {
            // changeSequenceData handles only key 3.
            changeSequenceData(3)
        }


        iv_back_p569.setOnClickListener {
            mActivity?.finishActivity()
        }

        //删除
        iv_p569_delete.setOnClickListener {
            //清空时间段
            tv_timer_p569.text = "时间"
            tv_seller_p569.text = "业务员"
            // Clears both the seller and time filters but keeps the current sort direction.
            sellerID = ""
            mListResult.clear()
            mListResult.addAll(arrayListOf("", "", "", "", "", ""))
            refreshData()
        }


        //选择时间
        tv_timer_p569.setOnClickListener {
            val intent_sta = Intent(mContext, TimerListActivity::class.java)
            intent_sta.putExtra("FROM_INDEX", TimerListActivity.FROM_RANK_SELLER)
            // The picked range comes back in onActivityResult under REQUEST_CODE_TIMER.
            baseStartActivityForResult(intent_sta, REQUEST_CODE_TIMER)
        }

        //选择业务员
        tv_seller_p569.setOnClickListener {
            var intent = Intent(mContext, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_RANK_SELLER)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }


        //查询结果
        iv_p569_result.setOnClickListener {
            ll_p569_result.visibility = View.VISIBLE
        }
        //隐藏
        ll_p569_result.setOnClickListener {
            ll_p569_result.visibility = View.GONE
        }

        sw_p569_goods_refresh.setOnRefreshListener {
            refreshData()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            //跳转详情
            val _intent = Intent(mContext, RankSellerDetailListActivity::class.java)
            // The id is passed as a string, so a null fempid arrives as the text "null".
            _intent.putExtra("FROM_BEAN", "${bean.fempid}")    //传递数据
            baseStartActivity(mContext, _intent)
        }
    }

    override fun onLoadMore() {
        // Advances before requesting. If the request fails, failLoadMore steps back so the next
        // load-more asks for the same page again.
        mPageNum += 1
        getSellOrder()
    }

    private fun refreshData() {
        // Cancelling first means a pending page request cannot append rows after the list has
        // restarted at page 1.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result leaves the filters as they were.
        if (data == null) return

        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                val _result = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                // This only guards against an empty list, yet index 2 is read below, so the timer
                // picker must return at least three items.
                if (_result == null || _result.isEmpty()) return
                //设置时间
                tv_timer_p569.text = _result[2].substring(5, _result[2].length)

                // Only the start and end dates are kept. Item 2 is used only for the label, shown
                // from its sixth character on, so a 12-character label displays its last 7
                // characters.
                val _tempResult = arrayListOf(_result[0], _result[1], "", "", "", "")
                mListResult.clear()
                mListResult.addAll(_tempResult)

                refreshData()
            }
            REQUEST_CODE_SELLER -> {
                //业务员筛选
                val _result = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (_result == null || _result.isEmpty()) return
                // Expects the display name at index 0 and the id at index 1.
                tv_seller_p569.text = _result[0]
                sellerID = _result[1]

                refreshData()
            }
        }
    }

    private fun changeSequenceData(sort: Int) {
        //箭头标示
        val drawableDown: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // arrow would be zero-sized.
        drawableDown?.setBounds(0, 0, 20, 12)
        val drawableUp: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableUp?.setBounds(0, 0, 20, 12)

        when (sort) {
            3 -> {
                // Each tap flips the direction: starting from 1, the up arrow is shown and 2 is
                // sent. The next tap shows the down arrow and sends 1.
                if (currentSortUp == 1) {
                    tv_totalsort_p569.setCompoundDrawables(null, null, drawableUp, null)
                    currentSortUp = 2
                } else {
                    tv_totalsort_p569.setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }

            }
        }

        // Every sort change reloads from page 1.
        refreshData()
    }

    private fun getSellOrder() {
        //请求参数
        val requestJson = HashMap<String, Any>()
        requestJson["start_time"] = mListResult[0]
        requestJson["end_time"] = mListResult[1]
        requestJson["sellerid"] = sellerID
        // The page size of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        requestJson["limit"] = "10"
        requestJson["page"] = mPageNum
        requestJson["sortup"] = currentSortUp

        // Collected in lifecycleScope, so the handlers run on the main thread and collection stops
        // when the fragment's lifecycle ends.
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryRankSellerList"))
            .addAll(requestJson)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                // catch sits after onEach, so an exception thrown inside succSellOrder, such as a
                // parse failure, also ends up in erroSellOrder.
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }


    private fun succSellOrder(responses: String) {
        stopRefresh()
        val data = JSON.parseObject(responses, SellOutRankSellerBean::class.java)
        when (data.code) {
            200 -> {
                val result = data.result
                // isRefresh is set by refreshData, cleared here or on failure, so the old rows are
                // dropped when the first page succeeds, not when it is requested; on a failed
                // request the old list stays.
                if (isRefresh) {
                    //如果是刷新 先清空数据
                    mPersons.clear()
                    isRefresh = false
                }
                //判断是第一次进来 或者刷新的时候
                if (mPersons.isEmpty()) {
                    // showContent followed by showRetry means an empty first page ends on the
                    // empty layout, while a non-empty one stays on the content.
                    stateView?.showContent()
                    if (result.isNullOrEmpty()) {
                        //如果是第一次进来或者刷新 同时结果为空的时候
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }


                //过滤 如果 result 不为空 添加
                if (!result.isNullOrEmpty()) {
                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }
                //通知数据是否加载完成 加载更多完成
                if (result?.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    //此行代码执行之后 将不会再触发loadMore事件
                    adapter?.loadMoreModule?.loadMoreEnd()
                }

                // Totals are replaced on every successful page, not only the first.
                setTotalPrice(data.total, data.fAuxQty)
            }
            else -> {
                // A non-200 code is handled like a network failure, except that the refresh
                // spinner has already been stopped above.
                failLoadMore()
                isRefresh = false
                UIUtils.showToastDefault(data.message)
            }
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // A failure on page 1 keeps the page number unchanged. A failure on page 3 returns it to
        // 2, so retrying requests page 3 again.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        //停止刷新
        if (sw_p569_goods_refresh.isRefreshing) {
            sw_p569_goods_refresh.isRefreshing = false
        }
    }

    /**
     * 设置合计
     */
    private fun setTotalPrice(totalPrice: String?, totalfqty: String?) {
        tv_p569_total.text = String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice))
        tv_p569_fqty.text = "数量: ${UIUtils.getNumBigDecimal(totalfqty)}"
    }

    companion object {
        /**
         * Extra key the timer and seller pickers use for their result lists.
         */
        const val REQUEST_CODE_RETURE = "REQUEST_CODE_RETURE"

        private const val REQUEST_CODE_TIMER = 5
        private const val REQUEST_CODE_SELLER = 9
    }

    override fun attachLayoutId(): Int {
        return R.layout.fragment_sell_out_rank_seller_list_layout
    }

    override fun fetchData() {

    }
}
