/*
 * Shows a searchable list that the server returns ten rows at a time. Tapping a row ends the
 * screen with an OK result. A request starts from onCreate, search, retry, pull-to-refresh or
 * load-more, and each one goes through workPersonList with the shared mPageNum and searchText.
 * Responses land in succSellOrder2 or erroSellOrder2. Those use isRefresh to decide between
 * replacing process01 and appending to it, and set the load-more state.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WorkerChangeAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ChangeWorkerBean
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

class WorkerChangeActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    /**
     * Set by refreshData so that the next successful response replaces process01 instead of
     * appending to it.
     */
    private var isRefresh = false
    /**
     * The adapter holds this same list, and the item click reads it by adapter position.
     */
    private val process01: MutableList<ChangeWorkerBean.ResultBean> = ArrayList()
    private var adapter: WorkerChangeAdapter?=null
    /**
     * Request code from the caller; with the default of -1 the result intent carries no data.
     */
    private var currentIndex = -1
    /**
     * Sent as qtfname; clearing it with the delete icon does not refetch.
     */
    private var searchText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_change)
        initView()
        initData()
        initListener()
    }
    private fun initView(){
        // The empty_data layout is used as the retry view, so an empty first page and a
        // tap-to-retry share one screen.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p80_root))
        stateView?.setRetryResource(R.layout.empty_data)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p80_refresh)
        swipeRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val recyclerView = findViewById<RecyclerView>(R.id.rv_p80)
        recyclerView.layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        adapter = WorkerChangeAdapter(R.layout.worker_item_no_select_layout, process01)
        // Scrolling near the end calls onLoadMore automatically.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        recyclerView.adapter = adapter
    }

    private fun initData(){
        currentIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }
    private fun initListener(){
        findViewById<ImageView>(R.id.iv_p80_delete).setOnClickListener { v: View? ->
            findViewById<EditText>(R.id.et_p80_search).setText("")
            searchText = ""
        }
        val tvQuery = findViewById<TextView>(R.id.tv_p80_query)
        tvQuery.setOnClickListener { view: View? ->
            searchText = findViewById<EditText>(R.id.et_p80_search).text.toString().trim()
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p80_refresh)
        refreshLayout.setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p80_back).setOnClickListener { v: View? -> finish() }
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = process01[position]
            val intent = Intent()
            // Only a caller that passed 7 gets the name and id back; any other caller gets
            // RESULT_OK with an empty intent.
            if (currentIndex == ADD_COMPLETE_CHANGE_WORKER) {
                intent.putExtra(
                    "WORKER_RESULT_DATA_01",
                    arrayListOf<String?>(bean.fName, bean.fUserID.toString())
                )
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    private fun workPersonList(){
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap["qtfname"] = searchText
        paramMap["fname"] = UIUtils.userBean.strUser
        paramMap["page"] = mPageNum.toString()
        // This must match the full-page check of 10 in succSellOrder2, which decides whether more
        // pages may follow.
        paramMap["limit"] = "10"
        val builder = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/hbyg"))
            .addAll(paramMap).toParser(object : SimpleParser<String>() {})
        // The job is kept so that refreshData can cancel a pending page. Running in lifecycleScope
        // also ends it when the activity is destroyed.
        loadJob = flow {
            val responses = builder.await()
            emit(responses)
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succSellOrder2(it)
        }.catch {
            KLog.e(this::class.java,"exception",it.message)
            erroSellOrder2(it)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder2(responses: String){
        stopRefresh()
        val bean: ChangeWorkerBean = JSON.parseObject(responses, ChangeWorkerBean::class.java)
        // A non-200 code is handled like a failed request: the page number is rolled back and the
        // message is toasted.
        if (bean.code != 200) {
            failLoadMore()
            UIUtils.showToastDefault(bean.message)
        } else {
            val result = bean.result
            // isRefresh is cleared here and on a failure, so after a failed refresh the next page
            // is appended.
            if (isRefresh) {
                process01.clear()
                isRefresh = false
            }
            // This holds on the first page or after a clear. showContent runs first, then
            // showRetry replaces it when the result is empty.
            if (process01.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                process01.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page (10 items) means more data may follow
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun erroSellOrder2(error: Throwable){
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Rolls the page back so that retrying load-more asks for the same page. For example,
        // onLoadMore raises mPageNum to 3, the request fails, and mPageNum returns to 2. On page 1
        // the load-more state is left alone.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private var mPageNum = 1

    override fun onLoadMore() {
        // The page is raised before the request, and failLoadMore undoes it on failure.
        mPageNum += 1
        workPersonList()
    }
    private var loadJob: Job? = null
    private fun refreshData() {
        // Cancelling first stops a late response for an older page from being appended after the
        // reset to page 1.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        workPersonList()
    }
    private fun stopRefresh() {
        // Runs on every response, success or failure, so the pull-to-refresh spinner never stays
        // on.
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p80_refresh)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val ADD_COMPLETE_CHANGE_WORKER = 7
    }
}
