/*
 * Shows a paged, sortable ranking of client sales inside SellOutRankListActivity, fetched ten rows
 * at a time from the queryRankClientList endpoint. The filters live in shared fields: mListResult
 * holds the start and end time at indexes 0 and 1, clientID holds the picked client and
 * currentSortUp holds the sort direction. Every filter change, pull-to-refresh or retry goes
 * through refreshData, which cancels the running request, returns to page one and marks the next
 * reply as a replacement, while onLoadMore only advances the page. getSellOrder posts the filters
 * and routes the reply to succSellOrder or erroSellOrder, which update the rows, the paging state
 * and the totals.
 */
package com.MibeNex.app.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOutRankClientListAdater
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.SellOutRankClientBean
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.RankClientDetailListActivity
import com.MibeNex.app.ui.activity.SellOutRankListActivity
import com.MibeNex.app.ui.activity.TimerListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.fragment_sell_out_rank_client_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

class SellOutRankClientListFragment : LazyLoadFragment(), OnLoadMoreListener {
    private var stateView: StateView? = null
    /**
     * Backing list shared with the adapter; it is cleared only when a refresh reply arrives, so
     * old rows stay visible while reloading.
     */
    private val mPersons = ArrayList<SellOutRankClientBean.ResultBean>()
    /**
     * Set by refreshData and consumed by the next successful reply to clear the list before
     * appending; any failure also resets it.
     */
    private var isRefresh: Boolean = false
    /**
     * Kept so refreshData can cancel a request still in flight; onLoadMore does not cancel it.
     */
    private var loadJob: Job? = null
    private var mActivity: SellOutRankListActivity? = null
    private var mContext: Context? = null
    private var adapter: SellOutRankClientListAdater? = null
    /**
     * Six slots, of which getSellOrder reads only indexes 0 and 1.
     */
    private var mListResult: ArrayList<String> = ArrayList()
    /**
     * Either 1 or 2, toggled by changeSequenceData and sent as sortup.
     */
    private var currentSortUp = 1
    private var clientID = ""
    /**
     * One-based page number; failLoadMore steps it back when a later page fails.
     */
    private var mPageNum = 1
    override fun injectPresenter() {
        mContext = context
        // The cast requires a SellOutRankListActivity host; any other host throws
        // ClassCastException.
        mActivity = activity as SellOutRankListActivity
    }

    override fun initView() {
        stateView = StateView.inject(fl_p567_goods_content)
        // The retry layout is the empty-data layout, so the same view serves as the empty state,
        // and clicking it calls refreshData.
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p567_goods_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p567_goods.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        adapter = SellOutRankClientListAdater(R.layout.sell_out_rank_client_item_layout, mPersons)
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p567_goods.adapter = adapter
    }

    override fun initDate() {
        mListResult.clear()
        // Fills the slots so indexes 0 and 1 exist before any time is picked; the first request
        // sends empty start and end times.
        mListResult.addAll(arrayListOf("", "", "", "", "", ""))
        refreshData()
    }
    override fun initListener() {
        tv_totalsort_p567.setOnClickListener { changeSequenceData(3) }
        iv_back_p567.setOnClickListener { mActivity?.finishActivity() }
        // Clears both the time and client filters and reloads; the sort direction is kept.
        iv_p567_delete.setOnClickListener {
            tv_timer_p567.text = "时间"
            tv_client_p567.text = "客户"
            clientID = ""
            mListResult.clear()
            mListResult.addAll(arrayListOf("", "", "", "", "", ""))
            refreshData()
        }
        tv_unsettled_twomonth_p567.setOnClickListener {
            val intent = Intent(mContext, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", 11)
            intent.putExtra("SELECT_CONTACT_FROM_PARAMS", 10)
            baseStartActivity(mContext, intent)
        }
        tv_timer_p567.setOnClickListener {
            val intent = Intent(mContext, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_RANK_CLIENT)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        tv_client_p567.setOnClickListener {
            val intent = Intent(mContext, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_RANK_CLIENT)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }
        iv_p567_result.setOnClickListener { ll_p567_result.visibility = View.VISIBLE }
        ll_p567_result.setOnClickListener { ll_p567_result.visibility = View.GONE }
        sw_p567_goods_refresh.setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // The id is passed through a string template, so a null fsupplyid arrives as the text
        // "null".
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            val intent = Intent(mContext, RankClientDetailListActivity::class.java)
            intent.putExtra("FROM_BEAN", "${bean.fsupplyid}")
            baseStartActivity(mContext, intent)
        }

    }
    private fun refreshData() {
        // Cancelling stops an older, slower reply from landing after this one and being merged
        // into the new list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        // The page is advanced before the request; failLoadMore undoes this if it fails.
        mPageNum++
        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result delivers null data, which is ignored.
        data ?: return
        when (requestCode) {
            REQUEST_CODE_TIMER -> //  接收点击时间的返回值，并且保存状态
            {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (stringArrayListExtra.isNullOrEmpty()) return
                // The label drops the first five characters of the third entry, e.g. "abcdefg"
                // shows "fg"; this index needs at least three entries, while the empty check only
                // ensures one.
                tv_timer_p567.text = stringArrayListExtra[2].substring(5, stringArrayListExtra[2].length)
                // Keeps only the picked start and end times and blanks the other slots.
                val list = arrayListOf(stringArrayListExtra[0], stringArrayListExtra[1], "", "", "", "")
                mListResult.clear()
                mListResult.addAll(list)
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (stringArrayListExtra.isNullOrEmpty()) return
                // The client picker returns the name at index 0 and the id at index 1; the time
                // filter is kept.
                tv_client_p567.text = stringArrayListExtra[0]
                clientID = stringArrayListExtra[1]
                refreshData()
            }
        }
    }

    /**
     * 改变排序规则
     */
    @SuppressLint("CheckResult")
    private fun changeSequenceData(sort: Int) {
        val drawable = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        drawable?.setBounds(0, 0, 20, 12)
        val drawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableUp?.setBounds(0, 0, 20, 12)
        // Only sort value 3 toggles direction; any other value just reloads.
        if (sort == 3) {
            // 1 becomes 2 with an up arrow; 2 becomes 1 with a down arrow.
            if (currentSortUp == 1) {
                tv_totalsort_p567.setCompoundDrawables(null, null, drawableUp, null)
                currentSortUp = 2
            } else {
                tv_totalsort_p567.setCompoundDrawables(null, null, drawable, null)
                currentSortUp = 1
            }
        }
        refreshData()
    }

    /**
     * 获取客户销售排行列表
     */
    private fun getSellOrder() {
        val map = HashMap<String, Any>()
        map["start_time"] = mListResult[0]
        map["end_time"] = mListResult[1]
        map["clientid"] = clientID
        // The page size of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sortup"] = currentSortUp
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryRankClientList"))
                .addAll(map)
                .toParser<String>()
        // The request is awaited inside the flow, and launching it in lifecycleScope cancels it
        // when the fragment's lifecycle is destroyed.
        loadJob = flow {
            emit(await.await())
        }
                .onEach {
                    // Logs the raw reply body at error level before it is parsed.
                    KLog.e(this@SellOutRankClientListFragment.javaClass, "exception", it)
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, SellOutRankClientBean::class.java)
        if (bean.code == 200) {
            val result = bean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list at this point means the first page: content is shown unless the result
            // is empty, in which case the empty retry layout replaces it.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may exist, while 7 rows ends loading; a last page of
            // exactly 10 costs one more request that returns fewer.
            if (result?.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            setTotalPrice(bean.total, bean.fAuxQty)
        } else {
            // A non-200 code is treated like a network failure, but the server message is shown.
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Page 1 is never decremented; if page 3 fails, the page returns to 2, so the next
        // onLoadMore requests page 3 again.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        if (sw_p567_goods_refresh.isRefreshing) sw_p567_goods_refresh.isRefreshing = false
    }

    /**
     * 设置合计金额
     */
    @SuppressLint("SetTextI18n")
    private fun setTotalPrice(totalPrice: String?, totalfqty: String?) {
        // The amount and quantity are formatted by UIUtils helpers, which receive the raw strings
        // and may receive null.
        tv_p567_total.text = String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice))
        tv_p567_fqty.text = "数量: ${UIUtils.getNumBigDecimal(totalfqty)}"
    }

    override fun attachLayoutId(): Int {
        return R.layout.fragment_sell_out_rank_client_list_layout
    }

    /**
     * Left empty because loading starts from initDate.
     */
    override fun fetchData() {
    }

    companion object {
        /**
         * Request codes that tell the two picker results apart in onActivityResult.
         */
        private const val REQUEST_CODE_TIMER: Int = 5
        private const val  REQUEST_CODE_CLIENT: Int = 8
        /**
         * The extra key under which both pickers return their string list.
         */
        const val REQUEST_CODE_RETURE: String = "REQUEST_CODE_RETURE"
    }
}
