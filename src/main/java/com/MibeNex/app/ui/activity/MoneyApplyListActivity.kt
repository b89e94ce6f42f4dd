/*
 * Shows a searchable, date-filterable list of money-apply orders that is fetched ten at a time
 * from a POST endpoint and opens detail or edit screens. The refresh, pull-down, retry, search,
 * delete and filter-result paths all go through refreshData, and the adapter's load-more goes
 * through onLoadMore. Both paths end in sellPerson, which launches one flow per request.
 * succSellOrder or erroSellOrder then updates the shared mPersons list, the page counter and the
 * StateView. mPersons is the same list the adapter renders, so it is mutated in place and followed
 * by notifyDataSetChanged.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyApplyListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class MoneyApplyListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    private var stateView: StateView? = null
    private var adapter: MoneyApplyListAdapter? = null
    /**
     * Handed to the adapter by reference, so it must be mutated in place rather than reassigned.
     */
    private val mPersons = ArrayList<MoneyApplyListBean.ResultBean.OrderBean>()

    /**
     * Tells succSellOrder to clear the old rows before appending, and tells failLoadMore not to
     * roll back the page number.
     */
    private var isRefresh = false
    /**
     * initView must run before initListener, because the listeners use stateView and adapter,
     * which initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_apply_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val flPRoot = this.findViewById<FrameLayout>(R.id.fl_p105_root)
        stateView = StateView.inject(flPRoot)
        // The empty-data layout is the retry view, so an empty result shows it and tapping it
        // reloads.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p105_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p105_worker).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = MoneyApplyListAdapter(R.layout.money_apply_list_item_layout, mPersons)
        // Auto load-more calls onLoadMore when the list scrolls near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p105_worker).adapter = adapter
        findViewById<EditText>(R.id.et_p105_search).setOnEditorActionListener(this@MoneyApplyListActivity)
    }

    private fun initData() {
        val stringExtra = intent.getStringExtra(FROM_FBILLNO)
        // Prefills the search box from the caller's extra, so the first refreshData searches with
        // that keyword.
        findViewById<EditText>(R.id.et_p105_search).setText(UIUtils.nullClear(stringExtra))
        // Stored as-is and sent unchanged as the "ismerge" parameter on every request.
        mergeParams = getQueryType("206")
        refreshData()
    }

    private var mergeParams = ""

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p105_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p105_search).setText("")
            // Only the keyword is cleared; dates in mListResult still apply.
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p105_add).setOnClickListener {
            baseStartActivity(
                Intent(
                    this@MoneyApplyListActivity, MoneyApplyEditActivity::class.java
                )
            )
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p105_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p105_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p105_filtration).setOnClickListener {
            //筛选
            val intent = Intent(
                this@MoneyApplyListActivity, PurchaseOrderFiltConditionActivity::class.java
            )
            intent.putExtra(
                "FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.MONEY_APPLY_LIST
            )
            this@MoneyApplyListActivity.baseStartActivityForResult(
                intent, REQUEST_CODE_FILT_CONDITION
            )
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            val orderBean = mPersons[position]
            val intent = Intent(this, MoneyApplyListDetailActivity::class.java)
            // Relies on OrderBean being Serializable; the receiving screen reads it back under
            // "FROM_BEAN".
            intent.putExtra("FROM_BEAN", orderBean as Serializable)
            baseStartActivity(intent)
        }

    }

    /**
     * One-based page index sent as "page".
     */
    private var mPageNum = 1
    private var currentSearch = ""
    /**
     * Holds the running request so refreshData can cancel it before starting page 1 again.
     */
    private var sellJob: Job? = null
    override fun onLoadMore() {
        // Incremented before the request; failLoadMore undoes it if the request fails.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling stops a late response for the old query from appending to the new list.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Snapshotted so later load-more pages keep using this keyword even if the box is edited
        // before the next refresh.
        currentSearch = findViewById<EditText>(R.id.et_p105_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p105_refresh).isRefreshing) findViewById<SwipeRefreshLayout>(
            R.id.sw_p105_refresh
        ).isRefreshing = false
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Rolls back only a failed load-more: for example, a failed request for page 3 resets
        // mPageNum to 2, so the next scroll asks for page 3 again.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val personBean = JSON.parseObject(
            responses,
            MoneyApplyListBean::class.java
        )
        // A non-200 code counts as a failure and leaves the existing rows untouched.
        if (null != personBean.code && personBean.code == 200) {
            val result: MoneyApplyListBean.ResultBean? = personBean.result
            val order: java.util.ArrayList<MoneyApplyListBean.ResultBean.OrderBean>? = result?.order
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // Only reached with an empty list on page 1 or after a refresh cleared the rows; an
            // empty result then shows the retry/empty view over the list.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (null == order || order.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (null != order && !order.isEmpty()) {
                mPersons.addAll(order)
                adapter?.notifyDataSetChanged()
            }

            // A full page of 10 rows means more may exist. A page of 7 ends loading, and a final
            // page of exactly 10 costs one extra request that returns nothing and then ends.
            if (null != order && order.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else {
            failLoadMore()
            UIUtils.showToastDefault(personBean.message)
        }
    }

    private fun sellPerson() {
        val keyword = currentSearch
        val map: MutableMap<String, Any?> = HashMap()
        // A non-empty filter result is read as at least two entries: start time first, then end
        // time.
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
        }

        map["keyword"] = keyword
        map["limit"] = "10"
        map["page"] = mPageNum
        map["ismerge"] = mergeParams
        map["objid"] = "71000206"

        // The request is built eagerly here, but it is only sent when the flow below is collected.
        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData71000206"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        // catch sits downstream of onEach, so it also handles exceptions thrown while parsing or
        // applying the response in succSellOrder. launchIn ties the request to the activity's
        // lifecycle.
        sellJob = flow {
            val result = await.await()
            emit(result)
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)

            erroSellOrder(it)

        }.launchIn(lifecycleScope)

    }

    /**
     * Date range from the filter screen; it persists across refreshes until a new non-empty result
     * replaces it.
     */
    private var mListResult = ArrayList<String>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == data) return
        if (requestCode == REQUEST_CODE_FILT_CONDITION && resultCode == RESULT_OK) {
            val strings =
                data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
            // A null or empty result keeps the previous filter and does not reload.
            if (null != strings && strings.isNotEmpty()) {
                mListResult.clear()
                mListResult.addAll(strings)
                //刷新数据
                refreshData()
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action; other actions fall through to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }


    /**
     * The request code pairs with the check in onActivityResult, and the string keys are the
     * extras exchanged with the filter screen and callers.
     */
    companion object {
        //筛选条件请求码
        private const val REQUEST_CODE_FILT_CONDITION = 7

        //筛选条件返回数据
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"

        //搜索关键字
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }
}
