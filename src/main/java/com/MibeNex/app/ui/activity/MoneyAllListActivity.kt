/*
 * Shows a paged list of money entries loaded from the server, with a running total,
 * pull-to-refresh, automatic load-more and a filter screen. refreshData resets to page 1 and calls
 * getSellOrder, while onLoadMore moves to the next page and calls it too. getSellOrder posts the
 * request and sends the reply to succSellOrder or the failure to erroSellOrder. These steps share
 * the page number, the isRefresh flag, the adapter's backing list and the saved filter values.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyAllListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyAllBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_money_all.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 款项明细（P21-款项明细列表）
 */
class MoneyAllListActivity : BaseActivity(), OnLoadMoreListener {

    private var stateView: StateView? = null
    /**
     * Set true by refreshData and false by onLoadMore, so succSellOrder knows whether to clear the
     * old rows before appending the new ones.
     */
    private var isRefresh = false
    /**
     * The same list instance is passed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private val mPersons = ArrayList<MoneyAllBean.ResultBean>()
    private var adapter: MoneyAllListAdater? = null

    /**
     * Page numbers start at 1. The number is raised before a load-more and lowered again when it
     * fails, so a failed page 2 drops back to 1 and the next load-more asks for page 2 again.
     */
    private var mPageNum = 1
    /**
     * Holds the latest request so that refreshData can cancel it before starting over from page 1.
     */
    private var sellJob: Job? = null
    /**
     * Filter values by position: index 0 is fname, 1 is fbbname, 2 is start_time and 3 is
     * end_time.
     */
    private var listResult = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_all)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The StateView covers the content frame and shows the empty_data layout as its retry
        // view.
        stateView = StateView.inject(fl_p21_goods_content)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p21_goods_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p21_goods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = MoneyAllListAdater(R.layout.goods_p21_item_layout, mPersons)
        // With auto load-more on, scrolling near the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this@MoneyAllListActivity)
        rv_p21_goods.adapter = adapter

    }

    /**
     * 初始化数据
     */
    private fun initData() {
        refreshData()
    }

    private fun initListener() {
        iv_p21_goods_back.setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        // Pull-to-refresh reloads from page 1 and keeps the current filters.
        sw_p21_goods_refresh.setOnRefreshListener { refreshData() }
        iv_p21_filt.setOnClickListener {
            // The filter screen's answer comes back in onActivityResult under request code 3.
            baseStartActivityForResult(
                Intent(this, MoneyAllFiltConditionActivity::class.java),
                REQUEST_P8_CODE_FILT_CONDITION
            )
        }
    }

    override fun onLoadMore() {
        isRefresh = false
        mPageNum++
        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the filter screen returns no data, the current filters stay as they are.
        if (data == null)
            return
        when (requestCode) {
            REQUEST_P8_CODE_FILT_CONDITION -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                // A null or empty list also leaves the previous filters in place.
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty())
                    return
                listResult.clear()
                listResult.addAll(stringArrayListExtra)
                refreshData()
            }
        }
    }

    companion object {
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }


    private fun getSellOrder() {

        val map = java.util.HashMap<String, Any?>()
        // Whenever any filter is set, all four indexes are read, so the returned list must hold at
        // least four entries.
        if (listResult.isNotEmpty()) {
            map["fname"] = listResult[0]
            map["fbbname"] = listResult[1]
            map["start_time"] = listResult[2]
            map["end_time"] = listResult[3]
        }

        map["keyword"] = ""
        // This limit of 100 must match the page-size check in succSellOrder.
        map["limit"] = "100"
        map["page"] = mPageNum
        // The flow runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        sellJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyAllList"))
            .addAll(map)
            .toFlow<String>()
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

    /**
     * 成功
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val base = JSON.parseObject(responses, MoneyAllBean::class.java)
        if (base.code == 200) {
            val result = base.result
            // On a refresh, the old rows are dropped and the total is reset to zero before the new
            // page is added.
            if (isRefresh) {
                mPersons.clear()
                setTotalPrice("0")
            }
            // An empty list here means the first page. The content view is shown, and if the
            // server returned no rows it switches to the empty layout.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // Paging continues only when a page returns the full requested limit of 100 rows;
            // a shorter page ends load-more.
            if (result.size == 100) {//等于100才加载下一页
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                //加载完毕,会有调用并且带有动画的notifyDataSetChanged()方法
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
            // Each successful page replaces the shown total with the server's totalPrice.
            setTotalPrice(base.totalPrice)
        } else {
            UIUtils.showToastDefault(base.message)
            setTotalPrice("0")
            // On a non-200 code, only a load-more rolls back its page number; a refresh stays on
            // page 1.
            if (!isRefresh) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
        }
    }

    /**
     * 网络请求失败
     */
    private fun erroSellOrder(error: Throwable) {
        // Stops the refresh spinner on every failure, whether it came from a refresh or a
        // load-more.
        stopRefresh()
        UIUtils.showToastDefault(error.message)
        if (!isRefresh) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }


    private fun setTotalPrice(mTotalBigDe: String) {
        // Formats the amount through UIUtils.getTotalBigDecimal and puts it after the fixed total
        // label.
        tv_p21_total.text =
            String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(mTotalBigDe))
    }


    private fun stopRefresh() {
        // Changes the state only while the spinner is still running.
        if (sw_p21_goods_refresh.isRefreshing) {
            sw_p21_goods_refresh.isRefreshing = false
        }
    }

}
