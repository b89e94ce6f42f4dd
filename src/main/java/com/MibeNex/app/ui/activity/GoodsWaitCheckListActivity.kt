/*
 * Shows a paged, searchable list of orders fetched from the server. Tapping a row either opens a
 * detail screen or returns the row to the caller as a result, depending on an intent extra. Every
 * reload goes through refreshData, which cancels the pending list request, resets the page to 1
 * and captures the search text; sellPerson then posts the query and passes the JSON to
 * succSellOrder or erroSellOrder. Load-more raises the page and reuses the captured text, so
 * paging continues the last search even if the field was edited since. The add button asks the
 * server for permission before opening the add screen.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WaitCheckListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WaitCheckListBean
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

/**
 * 代检查货单
 */
class GoodsWaitCheckListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Overlays the root frame so the screen can switch between the list and the empty/retry
     * layout.
     */
    private var stateView: StateView? = null
    /**
     * The adapter holds this same list, so rows change only through in-place edits followed by
     * notifyDataSetChanged.
     */
    private val mPersons = mutableListOf<WaitCheckListBean.ResultBean.OrderBean>()
    /**
     * Filter values read by position in sellPerson and filled only from onActivityResult; while
     * empty, no filter fields are sent.
     */
    private val mListResult = mutableListOf<String>()
    private var adapter: WaitCheckListAdapter? = null
    /**
     * Page number, starting at 1 and sent as "page"; raised before each load-more and lowered
     * again if that load fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData so the next successful response clears the old rows first; cleared on
     * success, server error or failure.
     */
    private var isRefresh = false
    /**
     * Search text captured at the last refresh and used for that refresh and every later page.
     */
    private var currentSearch = ""
    /**
     * Handle to the latest list request so refreshData can cancel it before starting a new search.
     */
    private var sellJob: Job? = null

    /**
     * 0：查看代检查货单详情
     * 3：进入质检界面，选择代检查货单
     */
    private var fromIndex = 0

    /**
     * 是否合并单据（ismerge 参数）
     */
    private var mergeParams = ""

    /**
     * Views and the adapter must exist before initData fires the first request, because its
     * callbacks use stateView and adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_wait_check_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val flRoot = findViewById<FrameLayout>(R.id.fl_p109_root)
        this.stateView = StateView.inject(flRoot)
        this.stateView?.setRetryResource(R.layout.empty_data)
        val swRefresh = findViewById<SwipeRefreshLayout>(R.id.sw_p109_refresh)
        swRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val rvWorker = findViewById<RecyclerView>(R.id.rv_p109_worker)
        rvWorker.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = WaitCheckListAdapter(R.layout.wait_check_list_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the user scrolls near the end
        // and more pages are still allowed.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvWorker.adapter = adapter

        val etSearch = findViewById<EditText>(R.id.et_p109_search)
        etSearch.setOnEditorActionListener(this)
    }

    private fun initData() {
        // Falls back to 0, the detail mode, when the caller passes no extra.
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        // Computed once here and sent as "ismerge" with every list request.
        mergeParams = getQueryType("56")
        refreshData()
    }

    private fun initListener() {
        // Clears the field before refreshing so the captured search becomes empty.
        findViewById<ImageView>(R.id.iv_p109_delete)?.setOnClickListener {
            findViewById<EditText>(R.id.et_p109_search).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p109_add)?.setOnClickListener {
            //新增代检查货单
            requestPermissionHttp()
        }

        this.stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p109_refresh)?.apply {
            setOnRefreshListener {
                refreshData()
            }
        }

        findViewById<ImageView>(R.id.iv_p109_back)?.setOnClickListener {
            finish()
        }
        // A fromIndex of 0 opens the detail screen; any other value returns the row and closes
        // this screen.
        this.adapter?.setOnItemClickListener { _, _, position ->
            if (fromIndex == 0) {
                val bean = mPersons[position]
                val intent = Intent(this@GoodsWaitCheckListActivity, GoodsWaitCheckListDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            } else {
                setDataResult(position)
            }
        }
    }

    /**
     * Only FROM_WULIAO_SCAN (3) attaches the bean; any other non-zero mode returns RESULT_OK with
     * an empty intent.
     */
    private fun setDataResult(position: Int) {
        val bean = mPersons[position]
        val intent = Intent()
        if (fromIndex == FROM_WULIAO_SCAN) {
            intent.putExtra("RESULT_CODE_BEAN", bean)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * E.g. after the first page, mPageNum becomes 2 and the request asks for page 2.
     */
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling stops a stale response from an earlier search from landing in the list after
        // it is cleared.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Trimmed, so " abc " is sent as "abc".
        currentSearch = findViewById<EditText>(R.id.et_p109_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.sw_p109_refresh)?.apply {
            if (isRefreshing)
                isRefreshing = false
        }
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // Only a failed load-more is rolled back: if page 3 fails, mPageNum returns to 2, so the
        // next load-more asks for page 3 again. A failed first page only shows the toast.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val orderInfo = JSON.parseObject(responses, WaitCheckListBean::class.java)
        if (orderInfo.code == 200) {
            val dataBeans = orderInfo.result.order
            // Old rows are cleared only once new data arrives, so they stay visible while the
            // refresh runs.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // When the list is empty the content is shown, unless the response is empty too, in
            // which case the empty/retry layout is shown.
            if (mPersons.isNullOrEmpty()) {
                this.stateView?.showContent()
                if (dataBeans.isNullOrEmpty()) {
                    this.stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (dataBeans.isNotEmpty()) {
                mPersons.addAll(dataBeans)
                adapter?.notifyDataSetChanged()
            }

            // Exactly 10 rows matches the "limit" sent, so more may follow; fewer ends paging.
            // With 23 rows, pages return 10, 10 and 3, and paging ends after the third.
            if (dataBeans.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else {
            isRefresh = false
            UIUtils.showToastDefault(orderInfo.message)
        }
    }

    /**
     * /api/Twenty/commonData70000056（单据类型）
    {
    "start_time":"",（开始日期）
    "end_time":"",（结束日期）
    "fstatus":"",（单据状态）
    "fresult":"",（单据结果）
    "fsupplyidname":"",（供应商）
    "limit":"10",（每页条数）
    "page":"1",（页码）
    "keyword":""（关键字）
    }
     */
    private fun sellPerson() {
        // Uses the captured text, not the field's current contents.
        val etSearch = currentSearch

        val paramsMap = HashMap<String, Any>()
        // Reads positions 0, 1, 2, 4 and 10, so a filter list must hold at least 11 entries; other
        // positions are not sent.
        if (mListResult.isNotEmpty()) {
            paramsMap["start_time"] = mListResult[0]
            paramsMap["end_time"] = mListResult[1]
            paramsMap["fstatus"] = mListResult[4]
            //单据结果
            paramsMap["fresult"] = mListResult[10]
            //供应商编码
            paramsMap["fsupplyidname"] = mListResult[2]
        }
        paramsMap["keyword"] = etSearch
        paramsMap["limit"] = "10"
        paramsMap["page"] = mPageNum
        paramsMap["objid"] = "70000056"
        paramsMap["ismerge"] = mergeParams//是否合并单据
        // Only builds the request; it runs when the flow below is collected, and await suspends
        // until the reply arrives.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000056"))
            .addAll(paramsMap)
            .toParser<String>()
        // The flow emits a single response. Because catch sits after onEach, an exception thrown
        // while handling the reply in succSellOrder also ends in erroSellOrder. The job ends when
        // cancelled through sellJob or when the activity's lifecycle scope closes.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }


    /**
     * 判断是否有新增代检查货单权限
     * /api/app2/isCheckAccess
     *{"fapp":"SYERP","ffunc":"New","ffrm":"56","FSrcMac":"1","Fstation":"手机型号","fname":"用户名"}
     */
    private fun requestPermissionHttp() {
        // The body names the app, function, form, device model and current user whose access is
        // checked.
        val paramsMap = HashMap<String, Any>()
        paramsMap["fapp"] = "SYERP"
        paramsMap["ffunc"] = "New"
        paramsMap["ffrm"] = "56"
        paramsMap["FSrcMac"] = "1"
        paramsMap["Fstation"] = Build.MODEL//手机型号
        paramsMap["fname"] = UIUtils.getUserBean().strUser//用户名

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(paramsMap)
                .toParser<String>()
        // Each tap launches its own request tied to the activity's lifecycle; no handle is kept.
        flow { emit(await.await()) }
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succPermissionOrder(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroPermissionOrder(it)
                }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    private fun succPermissionOrder(it: String?) {
        val jsonObject = JSON.parseObject(it)
        // A code of 200 opens the add screen; any other code shows the server's message.
        val code = jsonObject["code"] as Int
        val message = jsonObject["message"] as String?
        if (code == 200) {
            baseStartActivity(Intent(this, AddGoodsWaitCheckActivity::class.java))
        } else {
            UIUtils.showToastDefault(message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no data intent, such as when the user backs out, is ignored.
        data ?: return
        if (requestCode == REQUEST_CODE_FILT_CONDITION) {
            //代检查货单条件过滤
            val listExtra = data.getStringArrayListExtra(Companion.REQUEST_CODE_FILT_CONDITION_RETURE)
            // An empty or missing list keeps the current filter and skips the reload.
            if (!listExtra.isNullOrEmpty()) {
                mListResult.clear()
                mListResult.addAll(listExtra)
                refreshData()
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action; any other action returns false so normal
        // handling goes on.
        if (actionId == 3) {//EditorInfo.IME_ACTION_SEARCH
            refreshData()
            return true
        }
        return false
    }

    companion object {

        /**
         * A caller passes this value in FROM_INDEX to get the tapped row back under
         * "RESULT_CODE_BEAN".
         */
        const val FROM_WULIAO_SCAN = 3

        /**
         * Request code that onActivityResult matches to accept filter results.
         */
        private const val REQUEST_CODE_FILT_CONDITION = 7

        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Extra key under which the filter result's string list is read.
         */
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
    }
}
