/*
 * Shows a searchable, paged list of account entries fetched from the server and returns the tapped
 * entry to the calling screen. onCreate builds the views, reads the caller's code and calls
 * refreshData. refreshData, pull-to-refresh, retry and search edits all reset to page 1, while
 * onLoadMore asks for the next page; both then call sellPerson. sellPerson posts the search word
 * and page, then hands the reply to succSellOrder or, on any exception, to erroSellOrder. The
 * shared fields mPersons, mPageNum and isRefresh decide whether a page replaces or extends the
 * list.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SubjectAreaAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SubjectAreaBean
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

class SubjectAreaActivity : BaseActivity(),
    OnLoadMoreListener {
    /**
     * Built over mPersons itself, so changing mPersons and then calling notifyDataSetChanged
     * updates the rows.
     */
    private var adapter: SubjectAreaAdapter? = null
    /**
     * Set only by refreshData; it tells succSellOrder to clear mPersons before adding the new
     * page.
     */
    private var isRefresh = false
    private val mPersons: ArrayList<SubjectAreaBean.ResultBean> = ArrayList()
    private var stateView: StateView? = null
    /**
     * The caller's code from SELL_PERSON_FROM_INDEX, or -1 when absent, which picks the result key
     * on item click.
     */
    private var currentFrom = -1
    private var searchWord = ""
    /**
     * The 1-based page sent as "page": refreshData resets it, onLoadMore raises it and
     * failLoadMore lowers it.
     */
    private var mPageNum = 1
    /**
     * Job of the latest request; only refreshData cancels it, while onLoadMore just overwrites it.
     */
    private var loadJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_area)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The StateView overlays the list's frame, and its retry view uses the empty_data layout,
        // so "retry" is what shows an empty result.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p25_sell_person_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p25).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p25_sell_person).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
        )
        adapter =
            SubjectAreaAdapter(R.layout.subject_area_item_layout, mPersons)
        // With auto load-more on, scrolling to the end calls onLoadMore unless loadMoreEnd has
        // been signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p25_sell_person).setAdapter(adapter)
    }

    private fun initData() {
        currentFrom = intent.getIntExtra(
            SELL_PERSON_FROM_INDEX, -1
        )
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p25).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshData() })
        findViewById<ImageView>(R.id.iv_p25_sell_person_back).setOnClickListener(View.OnClickListener { finish() })
        // Clearing the text fires afterTextChanged, which empties searchWord and schedules a
        // refresh.
        findViewById<ImageView>(R.id.iv_delete_p25).setOnClickListener(View.OnClickListener { findViewById<EditText>(R.id.et_search_p25).setText("") })
        findViewById<EditText>(R.id.et_search_p25).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                val editText = s.toString().trim()
                // Each edit schedules its own refresh 500 ms later, which reads searchWord when it
                // runs and cancels the request still pending. Text that UIUtils.isNull flags
                // clears searchWord, so the full list is loaded.
                searchWord = if (UIUtils.isNull(editText)) "" else editText
                findViewById<EditText>(R.id.et_search_p25).postDelayed(
                    { refreshData() },
                    500
                )
            }
        })
        // Position indexes mPersons, the list the adapter shows. The payload is name, id and
        // number in that order, each passed through nullClear. Code 5 sends it as
        // SUPPLIER_REQUEST_BEAN, codes 3 and 13 as CLIENT_REQUEST_BEAN, and any other code,
        // including -1, still finishes with RESULT_OK and an intent that carries no extra.
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean = mPersons[position]
            val categoryModel: MutableList<String> =
                ArrayList()
            categoryModel.add(UIUtils.nullClear(resultBean.fAcctIDName))
            categoryModel.add(UIUtils.nullClear(resultBean.fAcctID.toString()))
            categoryModel.add(UIUtils.nullClear(resultBean.fAcctIDNumber.toString()))
            val intent = Intent()
            when (currentFrom) {
                FROM_SUBJECT_TYPE -> intent.putStringArrayListExtra(
                    "SUPPLIER_REQUEST_BEAN",
                    categoryModel as ArrayList<String?>
                )
                FILT_ORDER_SETTLE_EDIT -> intent.putStringArrayListExtra(
                    "CLIENT_REQUEST_BEAN",
                    categoryModel as ArrayList<String?>
                )
                FILT_CONDITION_FROM_SHOULD_PAY_FILT -> intent.putStringArrayListExtra(
                    "CLIENT_REQUEST_BEAN",
                    categoryModel as ArrayList<String?>
                )
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * For example, after page 1, this sends page 2. isRefresh stays false, so the rows are
     * appended.
     */
    override fun onLoadMore() {
        ++mPageNum
        sellPerson()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // Cancelling first keeps an earlier, slower reply from being applied after this one.
        loadJob?.cancel()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p25).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p25).isRefreshing = false
        }
    }

    private fun sellPerson() {
        // limit is sent as the string "100"; succSellOrder compares the page size with this same
        // 100.
        val params: MutableMap<String, Any> = HashMap()
        params["fname"] = searchWord
        params["page"] = mPageNum
        params["limit"] = "100"
        val stringObservable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/FAcctIDName")).addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits one string. Because catch sits after onEach, it also receives exceptions
        // thrown while succSellOrder handles the reply. Launching in lifecycleScope cancels the
        // request when the activity is destroyed.
        loadJob = flow<String> {
            emit(stringObservable.await())
        }.onEach {
            // Logs the raw reply body at error level.
            KLog.e(
                this@SubjectAreaActivity.javaClass,
                "exception",
                it
            )
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Handles network and parse failures: it stops the spinner, steps back a later page and shows
     * the message. The rows already shown are kept.
     */
    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * Only later pages step back. For example, if page 3 fails, mPageNum becomes 2, and the next
     * load-more asks for 3 again. A failed page 1 leaves mPageNum at 1.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun succSellOrder(s: String) {
        stopRefresh()
        // If fastjson rejects the body here, the exception reaches the catch in sellPerson and
        // goes to erroSellOrder.
        val stockBean = JSON.parseObject(
            s,
            SubjectAreaBean::class.java
        )
        // On a null or non-200 code, the list stays as it was, isRefresh is cleared and the message
        // is shown. A failed later page steps the page number back and marks load-more failed.
        if (stockBean.code == null) {
            UIUtils.showToastDefault(stockBean.message)
            failLoadMore()
            isRefresh = false
            return
        }
        when (stockBean.code) {
            200 -> {
            }
            else -> {
                UIUtils.showToastDefault(stockBean.message)
                failLoadMore()
                isRefresh = false
                return
            }
        }
        val result = stockBean.result
        // isRefresh is cleared after a response with code 200 and after a failure, so after a
        // failed refresh the old list stays.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When the list is empty, such as after a refresh, content is shown first. An empty or
        // null page then switches to the empty_data view.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                // Needed so that rows cleared by a refresh disappear even though nothing is added.
                adapter?.notifyDataSetChanged()
            }
        }
        if (result != null && !result.isEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // a page of exactly 100 items, the requested limit, means more may follow
        if (result != null && result.size == 100) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            // A null page or one shorter than 100 rows, say 37, ends load-more, so onLoadMore is
            // not called again.
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    companion object {
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"
        const val FROM_SUBJECT_TYPE = 5
        const val FILT_ORDER_SETTLE_EDIT = 3
        const val FILT_CONDITION_FROM_SHOULD_PAY_FILT = 13
    }
}
