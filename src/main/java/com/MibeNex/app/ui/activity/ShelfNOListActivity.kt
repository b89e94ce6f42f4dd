/*
 * Shows a paged, searchable list of shelf location codes fetched from the JSON endpoint and, when
 * a row is tapped, returns that row's fNumber to the calling screen under an extra key chosen by
 * the caller's FROM_INDEX mode. Searching, pulling to refresh, retrying and a scanned code all go
 * through refreshData, which resets the page to 1, marks a refresh and records the keyword before
 * sellPerson sends the request. Scrolling to the end goes through onLoadMore, which advances the
 * page. The success and error handlers share mPageNum, isRefresh and mPersons: they roll the page
 * back on failure and replace or append rows on success.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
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
import com.MibeNex.app.adapter.ShelfNOListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfNOBean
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

/**
 * 货位码列表
 *@param  FROM_INDEX  来源标记，  FROM_BEAN来源 参数
 */
class ShelfNOListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * The adapter is given this list itself. Rows are cleared or appended here, followed by
     * notifyDataSetChanged.
     */
    private val mPersons: ArrayList<ShelfNOBean.ResultBean> = ArrayList()
    private var currentAction: String? = null
    private var fitemID: String? = null
    private var adapter: ShelfNOListAdapter? = null
    private var fromIndex = 0
    /**
     * Pages start at 1. The page is raised before a load-more request and lowered again if that
     * request fails, so the next load-more asks for the same page.
     */
    private var mPageNum = 0
    /**
     * Set by refreshData so the next successful response replaces the rows instead of appending to
     * them.
     */
    private var isRefresh = false
    /**
     * The keyword is recorded at refresh time, so later load-more pages use the same keyword even
     * after the text box has been edited.
     */
    private var currentSearch = ""
    /**
     * Only refreshData cancels this job. onLoadMore simply replaces the reference with the new
     * job.
     */
    private var listJob: Job? = null
    private var stateView: StateView? = null

    companion object {

        const val REQUEST_CODE_SHELF = 6
        const val RESULT_BEAN_SHELF_NO = "RESULT_BEAN_SHELF_NO"
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"

        const val FROM_SHELF_EDIT_OTHER_OUT = 5

        /**
         * 盘点
         */
        const val FROM_SHELF_PANDIAN = 7

        /**
         * 货位上下架物料类型
         */
        const val SHELF_UP_DOWN_WL = 8
        const val FROM_SHELF_FUHE = 9
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_no)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p179_root))
        stateView?.setRetryResource(R.layout.empty_data)
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_p179_refresh)
        sw.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rv = findViewById<RecyclerView>(R.id.rv_p179)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ShelfNOListAdapter(R.layout.shelf_no_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore by itself when the last row comes
        // into view.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv.adapter = adapter
        val et = findViewById<EditText>(R.id.et_search_p179)
        et.setOnEditorActionListener(this)
    }

    private fun initData() {
        // -1 matches no mode. The request then takes the else branch in sellPerson, and a tapped
        // row returns RESULT_OK with no extras.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val fromBean: ArrayList<String?>? = intent.getStringArrayListExtra(FROM_BEAN)
        // Element 0 is kept as the item id sent as wlfitemid, and element 1 as the action compared
        // with "hwlinsave".
        if (fromBean?.isNotEmpty() == true) {
            fitemID = fromBean[0]
            currentAction = fromBean[1]
        }
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_p179_refresh)
        sw.setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p179_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p179_add).setOnClickListener {}
        findViewById<TextView>(R.id.tv_query_p179).setOnClickListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p179_scan).setOnClickListener {
            val front = Intent(this, ScanCodeHMSActivity::class.java)
            front.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SHELF_NO)
            baseStartActivityForResult(front, REQUEST_CODE_SHELF)
        }
        findViewById<ImageView>(R.id.iv_delete_p179).setOnClickListener { findViewById<EditText>(R.id.et_search_p179).setText("") }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            val intent = Intent()
            // The extra key depends on the caller. FROM_SHELF_PANDIAN and SHELF_UP_DOWN_WL share
            // "CODE_REQUEST_BEAN", while FROM_SHELF_FUHE uses the FROM_BEAN key.
            when (fromIndex) {

                FROM_SHELF_EDIT_OTHER_OUT -> {
                    intent.putExtra("REQUESTCODE_SHELF_NO_BEAN", bean.fNumber)
                }

                FROM_SHELF_PANDIAN -> intent.putExtra("CODE_REQUEST_BEAN", bean.fNumber)
                SHELF_UP_DOWN_WL -> intent.putExtra("CODE_REQUEST_BEAN", bean.fNumber)
                FROM_SHELF_FUHE -> intent.putExtra(FROM_BEAN, bean.fNumber)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }


    private fun refreshData() {
        // Cancelling the running request stops a late response for the old keyword from being
        // shown after the new search starts.
        listJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p179).text.toString().trim()
        sellPerson()
    }


    /**
     * 刷新停止
     */
    private fun stopRefresh() {
        // Called by both the success and the error handler, so the pull-to-refresh spinner stops
        // whichever way the request ends.
        if (findViewById<SwipeRefreshLayout>(
                R.id.sw_p179_refresh
            ).isRefreshing
        ) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p179_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan that returns no Intent, such as a cancelled one, leaves the search unchanged.
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_SHELF) {
            val et = data.getStringExtra(RESULT_BEAN_SHELF_NO)
            if (UIUtils.isNull(et)) {
                return
            }
            // The scanned code becomes the search text, so refreshData picks it up as the keyword.
            findViewById<EditText>(R.id.et_search_p179).setText(et)
            refreshData()
        }
    }

    //协程
    private fun sellPerson() {
        val word = currentSearch
        val maps = HashMap<String, Any?>()
        // Example: fromIndex 7 sends type "hwlist", an empty wltype and hjbasic 2. fromIndex 9
        // with an action other than "hwlinsave" sends type "xjhwlist" and the wlfitemid taken from
        // FROM_BEAN.
        when (fromIndex) {
            FROM_SHELF_PANDIAN, SHELF_UP_DOWN_WL -> {
                maps["type"] = "hwlist"
                maps["wltype"] = ""
                maps["hjbasic"] = 2
            }

            else -> {
                if (currentAction == "hwlinsave") {
                    maps["type"] = "hwlist"
                    maps["wltype"] = ""
                } else {
                    maps["type"] = "xjhwlist"
                    maps["wlfitemid"] = fitemID
                }
            }
        }
        // The page size must match the size check of 10 in succSellOrder.
        maps["limit"] = 10
        maps["page"] = mPageNum
        maps["keyword"] = word
        // Only the request is built here. It is sent when the flow below is collected and await()
        // runs.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun")).addAll(maps).toParser(object :
            SimpleParser<String>() {})
        // Because the flow is launched in lifecycleScope, the request is cancelled when the
        // activity is destroyed. A thrown error skips onEach and reaches catch.
        listJob = flow {
            emit (await.await())
        }
            .onEach { succSellOrder(responses = it) }
            .catch { erroSellOrder(it) }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // Only a failed load-more page is rolled back and marked as failed. A failed refresh keeps
        // page 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()

        val shelfNOBean = JSON.parseObject(responses, ShelfNOBean::class.java)
        val code = shelfNOBean.code
        // A response that parses but has a missing code or a code other than 200 is treated like a
        // network error.
        if (code == null || code != 200) {
            // 错误
            UIUtils.showToastDefault(shelfNOBean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        } else {
            // 成功
            val result: List<ShelfNOBean.ResultBean>? = shelfNOBean.result
            // Old rows are cleared only when a successful response arrives, so they stay visible
            // during a refresh. A failed request clears the flag, so the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // On an empty list the content view is shown first. If this page also brought no rows,
            // the retry layout (empty_data) takes its place, so tapping it refreshes.
            if (mPersons.isEmpty() == true) {
                stateView?.showContent()
                if (result == null || result.isEmpty() == true) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result?.isNotEmpty() == true) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 leaves load-more open, and a shorter or null page ends it.
            // Example: 10 rows then 7 rows ends after the second page. A last page of exactly 10
            // leads to one more request, and that request ends it.
            if (result != null && result.size == 10) adapter?.loadMoreModule?.loadMoreComplete() else adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * Returning true consumes the keyboard's search action. Other actions are left for the default
     * handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
