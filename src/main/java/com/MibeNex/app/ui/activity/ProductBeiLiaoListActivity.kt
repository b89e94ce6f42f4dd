/*
 * Shows a server-backed list that is searchable by keyword and date range and pages in 10 rows at
 * a time, with pull-to-refresh, load-more and an empty state. refreshData resets to page 1,
 * cancels any running request, takes a snapshot of the search text and calls getSellPerson, while
 * onLoadMore only moves to the next page. getSellPerson posts the paging and filter fields and
 * sends the reply to succSellOrder, or any exception to erroSellOrder. mPageNum, isRefresh and
 * mPersons are shared by these steps. Tapping a row opens a detail screen or returns the row's
 * keys to the caller, depending on the FROM_INDEX extra.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurductBeiLiaoAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurductBeiLiaoListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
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
import rxhttp.wrapper.parse.SimpleParser

/**
 * @description 备料
 *
 */


class ProductBeiLiaoListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Sent as "page"; onLoadMore raises it before each request and erroSellOrder lowers it again
     * when a page after the first fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData and cleared by the next response, success or failure, so only a refresh's
     * first page wipes the rows already shown.
     */
    private var isRefresh = false
    private var currentSearch = ""
    /**
     * Kept so refreshData can cancel the collection of an older request before starting a new one,
     * so a late reply is not added to the new list.
     */
    private var sellPersonJob: Job? = null
    /**
     * Given to the adapter in initView and never reassigned, only cleared and appended to, with
     * notifyDataSetChanged after each change.
     */
    private var mPersons = arrayListOf<PurductBeiLiaoListBean.ResultBean>()
    /**
     * startTime and endTime stay empty until the filter screen returns a range, then go out as
     * start_time and end_time on every page.
     */
    private var startTime = ""
    private var endTime = ""

    private var adapter: PurductBeiLiaoAdapter? = null
    private var stateView: StateView? = null

    /*
        * 进入页面来源标志,默认-1
        * */
    private var fromIndex: Int=-1
    /**
     * initView must come first because the first load in initData uses the views and the adapter,
     * and initListener attaches the row click to that adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_beiliao_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry view uses the empty_data layout and is shown when the first page has no rows;
        // a tap on it reloads.
        stateView = StateView.inject(findViewById<LinearLayout>(R.id.ll_root_p339))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p339).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_parent_p339).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = PurductBeiLiaoAdapter(R.layout.purduct_beiliao_item_layout, mPersons)
        // With auto load-more on, reaching the list end calls onLoadMore until loadMoreEnd is
        // signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_parent_p339).adapter =
            adapter
        findViewById<EditText>(R.id.et_search_p339).setOnEditorActionListener(this)
    }

    private fun initData() {
        // A missing extra gives -1, which makes a row tap open the detail screen instead of
        // returning a result.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_back_p339).setOnClickListener {
            finish()
        }

        // Retry, pull-to-refresh and the query button all restart from page 1 with the current
        // search text.
        stateView?.setOnRetryClickListener(StateView.OnRetryClickListener { refreshData() })
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p339).setOnRefreshListener {
            refreshData()
        }
        findViewById<TextView>(R.id.tv_query_p339).setOnClickListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_filt_p339).setOnClickListener {
            // The request code is also sent as FROM_INDEX; onActivityResult reads the returned
            // date range under REQUEST_FILT_BEAN.
            val intent = Intent(this@ProductBeiLiaoListActivity, PurchaseApplyFiltActivity::class.java)
            intent.putExtra(FROM_INDEX, REQUEST_CODE_FILT)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }

        findViewById<ImageView>(R.id.iv_delete_p339).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p339).setText("")
        }

        findViewById<ImageView>(R.id.iv_scan_p339).setOnClickListener {
            // The scanned string comes back in onActivityResult, replaces the search text and
            // starts a refresh.
            val inTent = Intent(this, ScanCodeHMSActivity::class.java)
            inTent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_LIST)
            baseStartActivityForResult(inTent, XLH_REQUEST_CODE)
        }


        // A row without a bill number or id only shows a toast. Otherwise modes 5 and 7 return the
        // list under RESULT_CODE_BEAN and mode 8 under SELECT_ORDER_NUM, while any other value
        // except -1 still finishes with RESULT_OK and no extra.
        adapter?.setOnItemClickListener( fun (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val fBillNo =
                UIUtils.nullClear(mPersons[position].fBillNo)//当前备料的单据编号
            val fInterID =
                UIUtils.nullClear("${(mPersons[position].fInterID)}")//当前备料的单据主键id
            if (!UIUtils.isNull(fInterID) && !UIUtils.isNull(fBillNo)) {
            } else {
                UIUtils.showToastDefault("参数异常")
                return
            }
            // Element order is id, bill number, then the fixed "96".
            val splitString = ArrayList<String>()
            splitString.add(fInterID)
            splitString.add(fBillNo)
            splitString.add("96")

            val intent = Intent()
            when (fromIndex) {
                -1 -> {
                    val mIntent =
                        Intent(this@ProductBeiLiaoListActivity, PurductBeiLiaoDetailActivity::class.java)
                    mIntent.putExtra("FROM_PURCHASE_APPLY_BEAN", mPersons[position] as Serializable)
                    baseStartActivity(mIntent)
                    return
                }
                FROM_BEILIAO_SCAN_EDIT -> {
                    intent.putExtra("RESULT_CODE_BEAN", splitString as Serializable)
                }
                FROM_WULIAO_ALLOT -> {
                    intent.putExtra("RESULT_CODE_BEAN", splitString as Serializable)
                }
                FROM_ADD_WAREHOUSE_CHANGE -> {
                    intent.putExtra("SELECT_ORDER_NUM", splitString as Serializable)
                }
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }


    override fun onLoadMore() {
        // Example: page 2 is loaded, so this requests 3; if it fails, erroSellOrder sets it back
        // to 2 and the next load-more asks for 3 again.
        mPageNum++
        getSellPerson()
    }

    private fun refreshData() {
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p339).text.toString().trim()
        getSellPerson()
    }

    private fun stopRefresh() {
        // The spinner is cleared only if it is showing, so calls from load-more replies have no
        // visible effect.
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p339).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p339).setRefreshing(false)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen closed without result data changes nothing.
        if (data == null) {
            return
        }
        when (requestCode) {
            XLH_REQUEST_CODE -> {
                // The scan result comes as a single string; an empty one leaves the search
                // unchanged.
                val bean = data.getStringExtra(REQUEST_FILT_BEAN)
                if (UIUtils.isNull(bean)) {
                    return
                }
                findViewById<EditText>(R.id.et_search_p339).setText(bean)
                refreshData()
            }
            // Index 0 is taken as the start and index 1 as the end; a missing or empty list keeps
            // the previous range and skips the refresh.
            REQUEST_CODE_FILT ->
                if (data.getStringArrayListExtra(REQUEST_FILT_BEAN) != null
                    && !data.getStringArrayListExtra(
                        REQUEST_FILT_BEAN
                    )!!.isEmpty()
                ) {
                    startTime =
                        data.getStringArrayListExtra(REQUEST_FILT_BEAN)!![0]
                    endTime =
                        data.getStringArrayListExtra(REQUEST_FILT_BEAN)!![1]
                    refreshData()
                }
        }
    }

    /**
     * 获取备料列表
     */
    private fun getSellPerson() {
        // The keyword is taken at refresh, so each page uses the same one as page 1.
        val keyword = currentSearch
        val hashMap = HashMap<String, Any>()
        hashMap["keyword"] = keyword
        // This page size matches the check of 10 in succSellOrder, which decides whether more
        // pages may exist.
        hashMap["limit"] = "10"
        hashMap["page"] = mPageNum
        hashMap["start_time"] = "" + startTime
        hashMap["end_time"] = "" + endTime
        val asyncJsonString = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/app2/purductBeiLiaoList"
            )
        )
            .addAll(hashMap).toParser<String>(object : SimpleParser<String>() {})
        // The flow is collected in lifecycleScope, so it stops with the activity; launchIn returns
        // the Job kept for cancelling.
        sellPersonJob = flow {
            emit(asyncJsonString.await())
        }.onEach {   //成功返回
            KLog.e(
                this@ProductBeiLiaoListActivity::class.java,
                "exception",
                arrayOf<Any>(it)
            )
            succSellOrder(it)
        }.catch { //失败返回
            KLog.e(
                this::class.java,
                "exception",
                arrayOf<Any>(it.message.toString())
            )
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    /**
     * 异常时
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // When page 1 fails, the rows on screen are kept and only the spinner stops and the toast
        // appears.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Clearing this means a later load-more reply appends rather than wipes the list.
        isRefresh = false
        UIUtils.showToastDefault(error.message)

    }

    /**
     * 成功时
     */
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val beaseBean = JSON.parseObject(
            responses,
            PurductBeiLiaoListBean::class.java
        )
        val code = beaseBean.code
        // A missing or non-200 code shows the server message; the list stays as it was and
        // isRefresh is cleared.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(beaseBean.message)
            isRefresh = false
            return
        }
        val result: MutableList<PurductBeiLiaoListBean.ResultBean>? = beaseBean.result
        // On a refresh, old rows are dropped before the first page is added, so results from an
        // earlier search never mix with the new ones.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // Both an empty first page and an empty refresh end on the retry view, with the adapter
        // told that its cleared rows are gone.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result == null || result.isEmpty()) {
        } else {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }

        // Example: 10 rows means loadMoreComplete and another page may load; 7 rows or a null
        // result means loadMoreEnd(false) and no more onLoadMore calls.
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            //当前页数据不满一页,防止加载更多
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard Done action runs a search; returning false for other actions leaves
        // them to default handling.
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                refreshData()
                true
            }
            else -> false
        }
    }



    /**
     * Values 5, 7 and 8 are FROM_INDEX modes that pick the result extra, while 3 and 6 are request
     * codes matched in onActivityResult.
     */
    companion object {
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        const val REQUEST_CODE_FILT = 3
        const val FROM_BEILIAO_SCAN_EDIT = 5
        const val FROM_WULIAO_ALLOT = 7
        const val FROM_ADD_WAREHOUSE_CHANGE = 8
        private const val XLH_REQUEST_CODE = 6
    }
}
