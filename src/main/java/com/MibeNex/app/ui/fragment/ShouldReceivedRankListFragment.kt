/*
 * Shows a paged ranking of amounts receivable per client, loaded by a JSON POST and shown through
 * StateView, a swipe-refresh layout and an adapter with a load-more module. The time filter is
 * picked in TimerListActivity and the client filter in ClientListActivity, and both results come
 * back through onActivityResult. Every filter change, sort toggle, swipe, retry or clear goes
 * through refreshData, which cancels the running request, resets to page 1 and sets isRefresh so
 * that the next successful response replaces the list rather than appending to it. Load-more bumps
 * mPageNum first, and failLoadMore undoes that bump when a page fails. The request always reads
 * the current mListResult, clientID and currentSortUp, so those fields must be updated before
 * refreshData is called.
 */
package com.MibeNex.app.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import com.MibeNex.app.adapter.ShouldReceivedRankListAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.SellOutRankSellerBean
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.RankSellerDetailListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 *  排行榜-应收排行
 */
class ShouldReceivedRankListFragment : LazyLoadFragment(),OnLoadMoreListener {

    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called, so item positions index straight into it.
     */
    private val mPersons = ArrayList<SellOutRankSellerBean.ResultBean>()

    private var mContext: Context? = null

    /**
     * The cast in injectPresenter needs the host to be a SellOutRankListActivity.
     */
    private var mActivity: SellOutRankListActivity? = null

    private var stateView: StateView? = null
    /**
     * Set by refreshData and cleared by the first successful response, which empties mPersons
     * before adding the new rows.
     */
    private var isRefresh = false
    /**
     * Holds only the latest request, so refreshData can cancel an older one before its response
     * appends stale rows.
     */
    private var loadJob: Job? = null
    private var adapter: ShouldReceivedRankListAdapter? = null

    /**
     * Six slots, of which only index 0 (start_time) and index 1 (end_time) are read; every reset
     * refills all six so those indexes always exist.
     */
    private var mListResult = ArrayList<String>()

    /**
     * Sent as "sortup" and changed only by changeSequenceData.
     */
    private var currentSortUp = 1 // 1降序 2升序
    /**
     * Sent as "clientid"; empty until a client is picked, and emptied again by the clear button.
     */
    private var clientID = ""

    companion object {
        /**
         * These request codes let onActivityResult tell the time picker's result from the client
         * picker's.
         */
        private const val REQUEST_CODE_TIMER = 5
        private const val REQUEST_CODE_CLIENT = 9
        /**
         * Extra key under which both pickers return their string list.
         */
        const val REQUEST_CODE_RETURE = "REQUEST_CODE_RETURE"
    }

    override fun injectPresenter() {
        mContext = context
        mActivity = activity as SellOutRankListActivity
    }

    override fun attachLayoutId(): Int {
        return R.layout.fragment_should_received_rank_list_layout
    }

    override fun initView() {
        // The retry layout is the empty-data view, shown when a refresh returns no rows.
        stateView = StateView.inject(requireView().findViewById<FrameLayout>(R.id.fl_p605_goods_content))
        stateView?.setRetryResource(R.layout.empty_data)
        requireView().findViewById<SwipeRefreshLayout>(R.id.sw_p605_goods_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        requireView().findViewById<RecyclerView>(R.id.rv_p605_goods).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        adapter = ShouldReceivedRankListAdapter(R.layout.should_received_rank_list_item_layout, mPersons)
        // With auto load-more on, scrolling near the end calls onLoadMore.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_p605_goods).adapter = adapter
    }

    override fun initDate() {
        mListResult.clear()
        val listResult = arrayListOf("", "", "", "", "", "")
        mListResult.addAll(listResult)
        refreshData()
    }

    override fun initListener() {
        // Only the total column sorts; code 3 is the one case changeSequenceData handles.
        requireView().findViewById<TextView>(R.id.tv_totalsort_p605).setOnClickListener { changeSequenceData(3) }

        requireView().findViewById<ImageView>(R.id.iv_back_p605).setOnClickListener {
            mActivity?.finishActivity()
        }

        // Clears the time and client filters and their labels, then reloads.
        requireView().findViewById<ImageView>(R.id.iv_p605_delete).setOnClickListener {
            // Clears both filters together, the labels as well as the values sent.
            requireView().findViewById<TextView>(R.id.tv_timer_p605).text = "时间"
            requireView().findViewById<TextView>(R.id.tv_client_p605).text = "客户"
            clientID = ""
            mListResult.clear()
            val listResult = arrayListOf("", "", "", "", "", "")
            mListResult.addAll(listResult)
            refreshData()
        }

        requireView().findViewById<TextView>(R.id.tv_timer_p605).setOnClickListener {
            val timerIntent = Intent(mContext, TimerListActivity::class.java)
            // FROM_INDEX tells the picker which screen called it; its result arrives under
            // REQUEST_CODE_TIMER.
            timerIntent.putExtra("FROM_INDEX", TimerListActivity.FROM_RANK_SHOULD_RECEIVED)
            baseStartActivityForResult(timerIntent, REQUEST_CODE_TIMER)
        }

        requireView().findViewById<TextView>(R.id.tv_client_p605).setOnClickListener {
            val clientIntent = Intent(mContext, ClientListActivity::class.java)
            clientIntent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_RANK_SHOULD_RECEIVED)
            baseStartActivityForResult(clientIntent, REQUEST_CODE_CLIENT)
        }

        requireView().findViewById<ImageView>(R.id.iv_p605_result).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ll_p605_result).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.ll_p605_result).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ll_p605_result).visibility = View.GONE
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.sw_p605_goods_refresh).setOnRefreshListener { refreshData() }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        // The position can index mPersons directly because the adapter is built on that same list.
        adapter?.setOnItemClickListener { _, _, position ->
            mPersons[position].let {
                val intent = Intent(mContext, RankSellerDetailListActivity::class.java)
                intent.putExtra("FROM_BEAN", "" + it.fempid)
                baseStartActivity(mContext, intent)
            }
        }


    }

    override fun onLoadMore() {
        // The page is raised before the request; if it fails, failLoadMore lowers it again so the
        // next attempt asks for the same page.
        mPageNum += 1
        getSellOrder()
    }

    private fun refreshData() {
        // Cancelling first means a slow earlier response cannot append to the freshly reset list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun fetchData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a missing Intent stops handling here; resultCode is not checked.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                // 返回的日期
                val mListDataTimer = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (mListDataTimer.isNullOrEmpty()) return
                // The label shows element 2 from its sixth character on, so an entry of 15
                // characters shows its last 10.
                requireView().findViewById<TextView>(R.id.tv_timer_p605).text = mListDataTimer[2].substring(5, mListDataTimer[2].length)
                // Only the start and end times change, and clientID is kept, so the time and
                // client filters combine.
                val listResult = arrayListOf(mListDataTimer[0], mListDataTimer[1], "", "", "", "")
                mListResult.clear()
                mListResult.addAll(listResult)
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val mListDataClient = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (mListDataClient.isNullOrEmpty()) return
                requireView().findViewById<TextView>(R.id.tv_client_p605).text = mListDataClient[0]
                // Index 0 is the name to display and index 1 is the id, which is sent as
                // "clientid".
                clientID = mListDataClient[1]
                refreshData()
            }
        }
    }

    private fun changeSequenceData(sort: Int) {
        val dnone = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the drawable's bounds, so each arrow is given 20 by 12
        // pixels first.
        dnone?.setBounds(0, 0, 20, 12)
        val upD = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        upD?.setBounds(0, 0, 20, 12)
        if (sort == 3) {
            // Toggles 1 (descending, down arrow) to 2 (ascending, up arrow) and back.
            if (currentSortUp == 1) {
                currentSortUp = 2
                requireView().findViewById<TextView>(R.id.tv_totalsort_p605).setCompoundDrawables(null, null, upD, null)
            } else {
                currentSortUp = 1
                requireView().findViewById<TextView>(R.id.tv_totalsort_p605).setCompoundDrawables(null, null, dnone, null)
            }
        }
        // Runs even for a sort code other than 3, which just reloads with the current order.
        refreshData()

    }

    /**
     * One-based page number, read by getSellOrder and changed by refreshData, onLoadMore and
     * failLoadMore.
     */
    private var mPageNum = 1

    /**
     * 获取排行榜-应收列表
     */
    private fun getSellOrder() {
        val params = HashMap<String, Any?>()
        params["start_time"] = mListResult[0]
        params["end_time"] = mListResult[1]
        params["clientid"] = clientID
        // The page size of 10 must match the size check in succSellOrder, or load-more will end
        // early or ask for extra pages.
        params["limit"] = "" + 10
        params["page"] = mPageNum
        params["sortup"] = currentSortUp
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryRankShouldReceivedClientList"))
            .addAll(params)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                // onEach sits upstream of catch, so an exception thrown while parsing in
                // succSellOrder also ends up in erroSellOrder.
                succSellOrder(it)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }


    @SuppressLint("SetTextI18n")
    private fun succSellOrder(responses: String) {
        // The spinner stops whatever response code comes back.
        stopRefresh()

        val mReceivedRankListBean = JSON.parseObject(responses, SellOutRankSellerBean::class.java)
        if (mReceivedRankListBean.code == 200) {
            val mList = mReceivedRankListBean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // After a refresh the list is empty, so an empty first page switches StateView to the
            // empty-data view, while later empty pages leave the shown rows alone.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (mList.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!mList.isNullOrEmpty()) {
                mPersons.addAll(mList)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more rows may exist; 7 rows ends paging. A last page of
            // exactly 10 costs one more request, which returns nothing and then ends.
            if (mList != null && mList.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            // 显示合计
            setTotalPrice(mReceivedRankListBean.total, mReceivedRankListBean.fAuxQty)
        } else {
            // A non-200 code is handled like a network error for paging, and the server message is
            // shown.
            failLoadMore()
            UIUtils.showToastDefault(mReceivedRankListBean.message)
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Page 1 is never lowered; a failed refresh keeps isRefresh set, so the next success still
        // clears the list.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.sw_p605_goods_refresh).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.sw_p605_goods_refresh).isRefreshing = false
        }
    }

    private fun setTotalPrice(totalPrice: String?, totalfqty: String?) {
        // Both totals go through UIUtils formatting before display, so the raw strings are never
        // shown as they are.
        val finalTotalPrice = String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice))
        requireView().findViewById<TextView>(R.id.tv_p605_total).text = finalTotalPrice
        // 设置数量
        val finalNum = "数量: " + UIUtils.getNumBigDecimal(totalfqty)
        requireView().findViewById<TextView>(R.id.tv_p605_fqty).text = finalNum
    }

}
