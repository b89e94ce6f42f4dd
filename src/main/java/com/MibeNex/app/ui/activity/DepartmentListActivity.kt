/*
 * Shows a paged, searchable list of departments loaded from the server. When it was opened with a
 * caller code under FROM_INDEX_WORKER, tapping a row returns that department to the caller.
 * refreshData resets the page and snapshots the search text before sellPerson posts the query;
 * onLoadMore only advances the page and then calls sellPerson. Each response goes to succSellOrder
 * and each failure to erroSellOrder. These share mPageNum, isRefresh and mPersons with the
 * callers, and isRefresh tells the success path to replace the list rather than append to it.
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
import com.MibeNex.app.adapter.DepartmentListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.DepartmentListBean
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
import rxhttp.wrapper.parse.SimpleParser

class DepartmentListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    companion object {
        /**
         * Caller codes compared against fromIndex in the item click handler; each code picks the
         * extra key and value shape of the returned result.
         */
        const val SELECT_DEPARTMENT_FROM_MONEYAPPLYEDIT = 5

        /**
         * Intent extra key holding the caller code; if it is absent, fromIndex becomes -1 and
         * tapping a row does nothing.
         */
        const val FROM_INDEX_WORKER = "FROM_INDEX_WORKER"

        const val ADD_CLIENT_RELATION = 3

        const val ADD_PICK_GOODS = 6

        const val ADD_PLAN = 7

        const val ADD_PRODUCT_IN = 8

        const val FROM_PURCHASE_APPLY = 9

        const val FROM_PRODUCT_IN_WULIAO = 10

    }
    private var stateView: StateView? = null
    private var adapter: DepartmentListAdapter? = null
    private var fromIndex = 0

    /**
     * Set by refreshData and cleared by the first response or error, so only the first page after
     * a refresh clears mPersons.
     */
    private var isRefresh = false
    /**
     * Search text captured at refresh time, so load-more pages keep the same filter even if the
     * box is edited afterwards.
     */
    private var currentSearch = ""
    /**
     * Backing list shared with the adapter; it is changed in place and then the adapter is
     * notified.
     */
    private val mPersons = arrayListOf<DepartmentListBean.ResultBean>()
    /**
     * One-based page number sent as "page".
     */
    private var mPageNum = 1
    /**
     * Only the latest request is kept, so refreshData can cancel it.
     */
    private var loadJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_department_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p86_root));
        stateView?.retryResource = R.layout.empty_data;
        findViewById<SwipeRefreshLayout>(R.id.sw_p86_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue));
        findViewById<RecyclerView>(R.id.rv_p86_worker).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = DepartmentListAdapter(R.layout.department_list_item_layout, mPersons);
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p86_worker).adapter = adapter;
        findViewById<EditText>(R.id.et_p86_search).setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX_WORKER, -1)
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p86_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p86_search).setText("");
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p86_add).setOnClickListener {
            UIUtils.showToastDefault("部门增加")
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p86_refresh).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p86_back).setOnClickListener { finish() };
        adapter?.setOnItemClickListener { adapter, view, position ->
            val departmentListBean = mPersons[position]
            // -1 means no caller code, so the list is browse-only.
            if (-1 != fromIndex) {
                val intent = Intent()
                // Holds the name and the id as text, e.g. ["Sales", "12"]; nullClear is applied to
                // the name.
                val list = arrayListOf<String>(UIUtils.nullClear(departmentListBean.fName), "" + departmentListBean.fItemID)

                // ADD_CLIENT_RELATION returns only the name under DEPARTMENT_NAME; the money-apply
                // code returns the two-item list under the same key; the rest use
                // SUPPLIER_REQUEST_BEAN. An unmatched code still returns RESULT_OK, but with no
                // extras.
                when (fromIndex) {
                    ADD_CLIENT_RELATION -> {
                        intent.putExtra("DEPARTMENT_NAME", departmentListBean.fName)
                    }

                    SELECT_DEPARTMENT_FROM_MONEYAPPLYEDIT -> {
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    ADD_PICK_GOODS -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    ADD_PLAN -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    ADD_PRODUCT_IN -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    FROM_PURCHASE_APPLY -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    FROM_PRODUCT_IN_WULIAO -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onLoadMore() {
        // The page is raised before the request; erroSellOrder lowers it again on failure.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling stops a slower earlier response from landing in the list that is about to be
        // reset.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p86_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p86_refresh).isRefreshing) findViewById<SwipeRefreshLayout>(
            R.id.sw_p86_refresh
        ).isRefreshing = false;
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh();
        // Only load-more failures roll back; e.g. if page 3 fails, mPageNum returns to 2, so the
        // next load-more asks for page 3 again.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh();
        var departmentListBean = JSON.parseObject(responses, DepartmentListBean::class.java);
        val code = departmentListBean.code
        // A non-200 code leaves the list and the paging untouched and only shows the server
        // message.
        if (code != 200) {
            isRefresh = false
            UIUtils.showToastDefault(departmentListBean.message)
        } else {
            var datas = departmentListBean.result;
            if (isRefresh) {
                mPersons.clear();
                isRefresh = false;
            }
            // On an empty list, the retry layout (empty_data) replaces the content when this page
            // brought no rows.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (datas == null || datas.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (datas != null && datas.isNotEmpty()) {
                mPersons.addAll(datas)
                adapter?.notifyDataSetChanged()
            }
            // a full page of 10 means more may follow
            if (datas != null && datas.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                // Fewer than 10 rows, or none, ends paging; e.g. 7 rows on page 2 stops further
                // onLoadMore calls.
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun sellPerson() {
        val workerName = currentSearch
        val map = HashMap<String, Any>();
        map["fname"] = workerName;
        // Must match the page-size check of 10 in succSellOrder, or paging would end early or
        // never end.
        map["limit"] = "10"
        map["page"] = mPageNum;
        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/deplist")).addAll(map)
                .toParser<String>(object : SimpleParser<String>() {});
        // catch sits after onEach, so exceptions thrown inside succSellOrder, such as JSON parse
        // errors, also reach erroSellOrder; launchIn(lifecycleScope) cancels the job when the
        // activity is destroyed.
        loadJob = flow {
            emit(await.await())
        }.onEach {
            succSellOrder(it)
        }
            .catch {
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action reloads; returning false leaves other actions to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData();
            return true;
        }
        return false;
    }
}
