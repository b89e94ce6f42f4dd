/*
 * Shows a paged, searchable and filterable list of orders fetched from the "/api/app2/yffk"
 * endpoint, with a running total above it. Every reload goes through refreshData, which resets
 * paging and cancels any in-flight request before getSellOrder posts the current search, sort and
 * filter values. The reply is handled by succSellOrder or, on any thrown error, by erroSellOrder.
 * Both work on the shared mPersons list, the page counter and the isRefresh flag. Filters come
 * back from a separate condition screen through onActivityResult.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShouldPayedListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldPayedBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_should_payed_all.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ShouldPayedListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * The adapter holds this same list, so rows are changed in place here and then announced with
     * notifyDataSetChanged.
     */
    private val mPersons = ArrayList<ShouldPayedBean.ResultBean.OrderBean>()
    private var stateView: StateView? = null
    private var adapter: ShouldPayedListAdater? = null
    /**
     * Filter values in the order start time, end time, supplier, salesperson; getSellOrder reads
     * them by index whenever the list is non-empty.
     */
    private var mListResult = ArrayList<String>()

    /**
     * Set by refreshData and cleared on the first reply, success or failure, so only the first
     * page of a reload replaces the rows.
     */
    private var isRefresh: Boolean = false
    /**
     * Sort direction sent as "sortup": 0 until the first changeSequenceData call, then alternating
     * between 1 and 2.
     */
    private var currentSortUp: Int = 0
    private var currentSort = 1
    private var mPageNum = 1
    private var currentSearch = ""
    /**
     * Kept so a new refresh can cancel the previous request and a stale reply cannot land after
     * it.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_payed_all)


        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p15_content)
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p15.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        rv_p15_goods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ShouldPayedListAdater(R.layout.goods_p13_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p15_goods.adapter = adapter

        et_p15_search.setOnEditorActionListener(this)

    }

    private fun initData() {
        // With currentSortUp at 0, this first call sets it to 1 with the down arrow and performs
        // the initial load.
        changeSequenceData(1)
    }

    private fun initListener() {
        iv_p15_result.setOnClickListener {
            ll_p15_result.visibility = View.VISIBLE
        }
        ll_p15_result.setOnClickListener {
            ll_p15_result.visibility = View.GONE
        }

        iv_p15_filt.setOnClickListener {
            baseStartActivityForResult(Intent(this, ShouldPayedFiltConditionActivity::class.java), REQUEST_P8_CODE_FILT_CONDITION)
        }
        refresh_p15.setOnRefreshListener {
            refreshData()
        }
        iv_p15_delete.setOnClickListener {
            et_p15_search.setText("")
            refreshData()
        }
        iv_p15_back.setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        tv_totalsort_p15.setOnClickListener {
            changeSequenceData(1)
        }
        iv_p15_filtdelete.setOnClickListener {
            mListResult.clear()
            refreshData()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            var order = mPersons[position]
            // Rows without ftrannumber are rejected with a toast instead of opening the detail
            // screen.
            if (UIUtils.isNull(order.ftrannumber)) {
                UIUtils.showToastDefault("请检查供应商编号")
                return@setOnItemClickListener
            }
            var intent = Intent(this, ShouldPayedAllDetailActivity::class.java)
            // The detail screen receives the row under "FROM_BEAN", so the order bean must stay
            // Serializable.
            intent.putExtra("FROM_BEAN", order as Serializable)
            baseStartActivity(intent)
        }

    }

    private fun changeSequenceData(i: Int) {
        var drawableDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray);
        drawableDown?.setBounds(0, 0, 20, 12)
        var drawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray);
        drawableUp?.setBounds(0, 0, 20, 12)

        currentSort = i

        // Only sort type 1 toggles direction: for example 1 becomes 2 with the up arrow, and a
        // second tap gives 1 with the down arrow again. Each call then reloads from page 1.
        if (currentSort == 1) {
            if (currentSortUp == 1) {
                currentSortUp = 2
                tv_totalsort_p15.setCompoundDrawables(null, null, drawableUp, null)
            } else {
                currentSortUp = 1
                tv_totalsort_p15.setCompoundDrawables(null, null, drawableDown, null)
            }

        }

        refreshData()
    }

    override fun onLoadMore() {
        // The page is advanced before the request; erroSellOrder and the failure branch of
        // succSellOrder step it back, so a retry asks for the same page.
        mPageNum++
        getSellOrder()
    }

    /**
     * 刷新
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // The keyword is captured once per reload, so later pages use the same search even if the
        // field is edited in between.
        currentSearch = et_p15_search.text.toString().trim()
        loadJob?.cancel()
        getSellOrder()
    }

    /**
     * 筛选
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_P8_CODE_FILT_CONDITION -> {
                //筛选
                var listReturn = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                //刷新数据
                if (null != listReturn && listReturn.isNotEmpty()) {
                    mListResult.clear()
                    mListResult.addAll(listReturn)
                    refreshData()
                }
            }
        }
    }

    private fun getSellOrder() {
        var etSearch = currentSearch
        //获取数据
        var paramsMaps = HashMap<String, Any>()
        if (!mListResult.isEmpty()) {
            paramsMaps["start_time"] = mListResult[0]//开始时间
            paramsMaps["end_time"] = mListResult[1]//结束时间
            paramsMaps["fname"] = mListResult[2]//供应商
            paramsMaps["fywyname"] = mListResult[3]//业务员
        }
        paramsMaps["sort"] = currentSort //排序
        paramsMaps["sortup"] = currentSortUp//升或降
        paramsMaps["keyword"] = etSearch //搜索内容
        // Ten rows per page; succSellOrder compares the reply size with 10 to decide whether more
        // pages exist.
        paramsMaps["limit"] = "10"//条数
        paramsMaps["page"] = mPageNum //页码
     var  call = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/yffk"))
                .addAll(paramsMaps)
                .toParser(object : SimpleParser<String>() {})

        // The request runs only when the flow is collected in lifecycleScope, so it is cancelled
        // along with the activity. Because catch sits below onEach, an exception thrown while
        // parsing or handling the reply also ends up in erroSellOrder.
        loadJob = flow { emit(call.await()) }
                .onEach {
                    KLog.e(this@ShouldPayedListActivity.javaClass,"exception", it as Any?)
                    succSellOrder(it)
                }
                .catch { e ->
                    KLog.e(this.javaClass,"exception", e.message as Any?)

                    erroSellOrder(e)
                }
                .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        var b = JSON.parseObject(responses, ShouldPayedBean::class.java)
        // The total is updated from every parsed reply, even one whose code is not 200.
        setCount(b.count)
        if (null != b.code && b.code == 200) {
            var list = b?.result?.order
            // The old rows are dropped only once the reply succeeds, so the list stays visible
            // while a refresh is in flight. A failure clears isRefresh, so the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list after the reload with no new rows shows the retry view, which displays
            // the empty_data layout set in initView.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (list == null || list.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (list?.isNotEmpty() == true) {
                this.mPersons.addAll(list)
                adapter?.notifyDataSetChanged()
            }
            // A full page of exactly 10 keeps load-more enabled; a shorter, empty or missing list
            // marks the end.
            if (null != list && list.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            UIUtils.showToastDefault(b?.message)
            // On page 1 only the toast and the isRefresh reset apply, and the old rows stay on
            // screen.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        }
    }

    private fun setCount(count: String?) {
        tv_p15_total.text = "合计：" + UIUtils.getTotalBigDecimal(count)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)

    }

    private fun stopRefresh() {
        // Also called for load-more replies, when the swipe indicator is not spinning, so the flag
        // is checked first.
        if (refresh_p15.isRefreshing) {
            refresh_p15.isRefreshing = false
        }
    }

    companion object {
        /**
         * Request code that routes the filter screen's result into onActivityResult.
         */
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3
        /**
         * Extra key under which the filter screen must return its string list of conditions.
         */
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
    }

    /**
     * 键盘搜索
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            // Only the keyboard search action is consumed; any other action returns false so the
            // default handling still runs.
            EditorInfo.IME_ACTION_SEARCH -> {
                //刷新
                refreshData()
                return true
            }
        }
        return false
    }

}
