/*
 * Shows a searchable, paged list of workers fetched from the server. It returns either the tapped
 * worker or a multi-selection to the caller as an activity result. onCreate wires the views, reads
 * the caller's FROM_INDEX_WORKER extra and loads page one. refreshData resets paging and the
 * search text, sellPerson posts the request in a flow on lifecycleScope, and succSellOrder or
 * erroSellOrder update mPersons, the adapter's load-more state and the StateView. mPageNum,
 * isRefresh and currentSearch are shared by these steps, so a refresh must set them before
 * sellPerson runs.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WorkerListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_worker_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class WorkerListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {

    /**
     * Backing list handed to the adapter itself, so every change here must be followed by a notify
     * call; multi-select state lives in each bean's isSelect, where 2 means selected.
     */
    private val mPersons = ArrayList<WorkerInfoBean.ResultBean>()
    private var adapter: WorkerListAdapter? = null
    /**
     * Page number sent as "page", starting at 1; it is bumped before a load-more request and
     * stepped back by failLoadMore if that request fails.
     */
    private var mPageNum = 1
    private var currentSearch = ""
    private var stateView: StateView? = null
    /**
     * Set by refreshData so the next successful response clears mPersons before adding rows; reset
     * on success or failure.
     */
    private var isRefresh = false
    /**
     * Caller's FROM_INDEX_WORKER extra, or -1 when absent; it decides how item taps are answered.
     */
    private var fromIndex = 0


    /**
     * Values a caller passes as FROM_INDEX_WORKER; each one selects the extra key the picked
     * worker is returned under.
     */
    companion object {
        const val FROM_LIST_DEBUG_PROCESS = 11
        const val SECOND_START_PROCESS = 8
        const val SECOND_COMPLETE_PROCESS = 9
        const val WORKER_SUMMARY_STOCK_TAKING = 7
        const val SELECT_WORKER_FROM_MONEYAPPLYEDIT = 5
        const val ADD_CLIENT_RELATION = 3
        const val FILT_PROCESS_COMPLETE_CONDITED = 6
        const val FROM_PROCESS_COMPLETE_LIST = 10
        const val DUO_PRINT_WORKER_SELECT = 100
        const val FROM_PROCESS_START_ADD = 12
        const val FROM_INDEX_WORKER = "FROM_INDEX_WORKER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_list_layout)
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        // The StateView is laid over fl_p83_root, and its retry view is the empty_data layout,
        // which succSellOrder shows when no workers come back.
        stateView = StateView.inject(fl_p83_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p83_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p83_worker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter shares mPersons directly, and with auto load-more on it calls onLoadMore
        // when the list is scrolled to its end.
        adapter = WorkerListAdapter(R.layout.worker_list_item_layout, mPersons).apply {
            addChildClickViewIds(R.id.iv_select_p85)
            loadMoreModule?.isAutoLoadMore = true
            loadMoreModule?.setOnLoadMoreListener(this@WorkerListActivity)
        }
        rv_p83_worker.adapter = adapter
        et_p83_search.setOnEditorActionListener(this)
    }

    override fun onLoadMore() {
        // The page is advanced before the request so sellPerson sends the next page; failLoadMore
        // undoes this on failure.
        mPageNum++
        sellPerson()
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX_WORKER, -1)
        // Only DUO_PRINT_WORKER_SELECT shows the commit button and puts the adapter in select
        // mode.
        if (DUO_PRINT_WORKER_SELECT == fromIndex) {
            iv_p83_commit.visibility = View.VISIBLE
            adapter?.setSelectModel(true)
            adapter?.notifyDataSetChanged()
        }
        refreshData()  // 刷新列表
    }

    private fun initListener() {
        iv_p83_delete.setOnClickListener {
            et_p83_search.setText("")
        }
        iv_p83_add.setOnClickListener {
            baseStartActivity(Intent(this, AddWorkerActivity::class.java))
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        sw_p83_refresh.setOnRefreshListener { refreshData() }
        iv_p83_back.setOnClickListener { finish() }
        tv_p83_query.setOnClickListener {
            refreshData()
        }
        // Collects every bean marked 2 and refuses to finish, with a toast, when none are; the
        // list is put into the result only for DUO_PRINT_WORKER_SELECT.
        iv_p83_commit.setOnClickListener {

            val intent = Intent()
            val selectList = ArrayList<WorkerInfoBean.ResultBean>()
            mPersons.forEach {
                if (2 == it.isSelect) {
                    selectList.add(it)
                }
            }
            if (selectList.isEmpty()) {
                UIUtils.showToastDefault("请选择职员")
                return@setOnClickListener
            }
            if (fromIndex == DUO_PRINT_WORKER_SELECT) {
                intent.putExtra("FROM_RESULT_BEAN_WORKER", selectList)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            // Name, id as text and number, in that order, form the list that most branches below
            // return.
            val list = arrayListOf(bean.FName, "${bean.FItemID}", bean.FNumber)
            // Without a FROM_INDEX_WORKER extra, taps do nothing.
            if (-1 == fromIndex) {
                return@setOnItemClickListener
            }
            // Any index from 100 through 200 toggles the row between 2 and 1 instead of returning.
            // For example, 100 lets several rows be picked before commit.
            if (fromIndex >= DUO_PRINT_WORKER_SELECT && fromIndex < DUO_PRINT_WORKER_SELECT + 101) {
                if (2 == bean.isSelect) {
                    bean.isSelect = 1
                    adapter?.notifyItemChanged(position)
                } else {
                    bean.isSelect = 2
                    adapter?.notifyItemChanged(position)
                }
                return@setOnItemClickListener
            }
            val intent = Intent()
            // An index not listed here still finishes with RESULT_OK and an empty intent.
            when (fromIndex) {

                ADD_CLIENT_RELATION -> {
                    intent.putExtra("FEMPLOYEE_NAME", bean.FName)
                }
                SELECT_WORKER_FROM_MONEYAPPLYEDIT -> {
                    intent.putExtra("WORKER_FEMPLOYEE_NAME", list)
                }
                FILT_PROCESS_COMPLETE_CONDITED -> {
                    intent.putExtra("WORKER_FEMPLOYEE_NAME", list)
                }
                WORKER_SUMMARY_STOCK_TAKING -> {
                    intent.putExtra("FROM_INDEX_BEAN", list)
                }
                SECOND_START_PROCESS -> {
                    intent.putExtra("MACHINE_RESULT_DATA",list)
                }
                SECOND_COMPLETE_PROCESS -> {
                    intent.putExtra("UPLOAD_PHOTO_URL",list)
                }
                FROM_PROCESS_COMPLETE_LIST -> {
                    intent.putExtra("COMPLETE_FILT_CONDITION_RETURE",bean.FName)
                }
                FROM_LIST_DEBUG_PROCESS -> {
                    intent.putExtra("REQUEST_FILT_BEAN",list)
                }
                FROM_PROCESS_START_ADD -> {
                    intent.putExtra("MACHINE_RESULT_DATA",list)
                }



            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    private var loadJob: Job? = null
    private fun refreshData() {
        // The running request is cancelled so a late page cannot land after the list was reset.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The search text is captured only here, so load-more pages keep the query of the last
        // refresh even if the field is edited afterwards.
        currentSearch = et_p83_search.text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (sw_p83_refresh.isRefreshing) {
            sw_p83_refresh.isRefreshing = false
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only a load-more page is rolled back. For example, if page 3 fails, mPageNum returns to
        // 2 and the next scroll asks for 3 again; a failed first page leaves the adapter's
        // load-more state untouched.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val fromJsons = JSON.parseObject(responses, WorkerInfoBean::class.java)
        val code = fromJsons.code
        // A missing or non-200 code shows the server message and marks a failed load-more; the
        // list stays as it was.
        if (code == null || code != 200) {
            failLoadMore()
            UIUtils.showToastDefault(fromJsons.message)
        } else {
            val data = fromJsons.result

            // The old rows are cleared only once new data has arrived, so the list stays visible
            // while a refresh is loading.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }

            // While the list is still empty, a null or empty result switches the StateView to the
            // empty_data retry view; otherwise the content is shown.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (data == null || data.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (data != null && data.isNotEmpty()) {
                mPersons.addAll(data)
                adapter?.notifyDataSetChanged()
            }
            // Ten rows matches the limit sent by sellPerson. Any other count, such as 7, is
            // treated as the last page and stops load-more, while exactly 10 lets another page be
            // requested.
            if (data == null || data.size != 10) {
                adapter?.loadMoreModule?.loadMoreEnd()
                return
            } else {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        }
    }

    private fun sellPerson() {
        val keyHead = currentSearch
        val map = hashMapOf<String, String>()
        map["fname"] = keyHead
        map["limit"] = "10"
        map["page"] = "$mPageNum"
        // The body is JSON with fname, limit and page; the raw response string is kept and parsed
        // with fastjson in succSellOrder.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow is launched in lifecycleScope so it stops with the activity. A result goes
        // through onEach, and an exception from the request or from succSellOrder reaches catch
        // and erroSellOrder.
        loadJob = flow {
            val data = await.await()      // 通过await方法获取请求的结果
            emit(data)
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done IME action starts a search; returning true consumes it, and other actions
        // fall through.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            refreshData()
            return true
        }
        return false
    }

}
