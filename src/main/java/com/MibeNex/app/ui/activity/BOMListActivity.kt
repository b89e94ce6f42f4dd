/*
 * Shows a searchable, paged list of BOM records that it fetches ten at a time from the
 * queryBOMList endpoint, filtered by keyword, BOM group and status. A status change, a swipe, the
 * retry view, clearing the search box or the keyboard search action each go through refreshData,
 * which resets to page one and marks the next response as a refresh. Scrolling to the end goes
 * through onLoadMore, which only advances the page. Both paths end in getSellPerson, whose
 * coroutine passes the raw JSON to succSellOrder and any failure to erroSellOrder. Those handlers
 * share mPageNum, isRefresh and mPersons, and mPersons is also the adapter's backing list.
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
import com.MibeNex.app.adapter.BOMListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.BOMListBean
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
import rxhttp.wrapper.parse.SimpleParser

class BOMListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * 1-based page sent as "page". onLoadMore advances it, refreshData resets it and erroSellOrder
     * rolls it back.
     */
    private var mPageNum = 1

    /**
     * Set by refreshData and cleared once the response is handled. It tells succSellOrder to clear
     * the list first and tells erroSellOrder which rollback to apply.
     */
    private var isRefresh = false

    /**
     * Search text captured at refresh time, so load-more requests keep sending it even if the box
     * has since been edited.
     */
    private var currentSearch = ""

    private var stateView: StateView? = null

    private var adapter: BOMListAdapter? = null

    /**
     * The adapter is built on this same instance, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private var mPersons = ArrayList<BOMListBean.ResultBean>()

    private var currentPosition: Int = 0

    private var currentfbomnumber: String? = ""

    //搜索条件
    private var currentStatus: Int = 1;//3:全部、1:已审核、0:未审核
    /**
     * Empty until a group is picked in BOMGroupListActivity. The filter-delete icon empties it
     * again.
     */
    private var currentGroup: String = "";//BOM组

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bom_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is empty_data, so the retry view also serves as the empty-list view.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p597))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p597).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_parent_p597).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = BOMListAdapter(R.layout.bom_list_item_layout, mPersons)
        // With auto load-more on, reaching the last row calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_parent_p597).adapter = adapter
        findViewById<EditText>(R.id.et_search_p597).setOnEditorActionListener(this)
    }

    private fun initData() {
        // A BOM number from the caller pre-fills the search box before setStatus triggers the
        // first load, so initView must have run first.
        currentfbomnumber = intent.getStringExtra(FROM_FINTERID);
        if (!UIUtils.isNull(this.currentfbomnumber)) {
            findViewById<EditText>(R.id.et_search_p597).setText(this.currentfbomnumber);
            setStatus(3);
        }else{
            // Index 0 matches neither 1 nor 2, so it takes the else branch and sets status 3, the
            // same as the branch above.
            setStatus(0);
        }
    }

    private fun initListener() {
        // Resets the group label and filter, then setStatus(0) sets status 3 and reloads.
        findViewById<ImageView>(R.id.iv_deletefilt_p597).setOnClickListener {
            findViewById<TextView>(R.id.tv_grouptype_p597).text = "BOM组";
            this.currentGroup = "";
            setStatus(0);
        }
        findViewById<TextView>(R.id.tv_check_p597).setOnClickListener {
            setStatus(1);
        }
        findViewById<TextView>(R.id.tv_uncheck_p597).setOnClickListener {
            setStatus(2);
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p597).setOnRefreshListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_back_p597).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<ImageView>(R.id.iv_delete_p597).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p597).setText("")
            refreshData()
        }
        findViewById<TextView>(R.id.tv_grouptype_p597).setOnClickListener {
            val intent = Intent(this, BOMGroupListActivity::class.java)
            intent.putExtra("FROM_INDEX", REQUEST_CODE_BOM_GROUP)
            baseStartActivityForResult(intent, REQUEST_CODE_BOM_GROUP)
        }

        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val clickBean = mPersons[currentPosition]
            val intent = Intent(this, BOMDetailListActivity::class.java)
            intent.putExtra("FROM_BEAN", clickBean as Serializable)
            baseStartActivity(intent)
        }
    }

    /**
     * Maps the button index to the status sent to the server: 1 gives 1, 2 gives 0, and any other
     * value gives 3.
     */
    private fun setStatus(index: Int) {
        when (index) {
            1 -> {
                this.currentStatus = 1;
                findViewById<TextView>(R.id.tv_check_p597).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_uncheck_p597).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
            2 -> {
                this.currentStatus = 0;
                findViewById<TextView>(R.id.tv_uncheck_p597).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_check_p597).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
            else -> {
                this.currentStatus = 3;
                findViewById<TextView>(R.id.tv_check_p597).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p597).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        // Every status change reloads from page one.
        refreshData()
    }


    /**
     * The previous job is not cancelled and the search text is not reread. For example, from page
     * 2 this requests page 3 with the keyword captured at the last refresh.
     */
    override fun onLoadMore() {
        mPageNum = mPageNum.inc()
        getSellPerson(0)
    }

    private var loadJob: Job? = null
    private fun refreshData() {
        // Cancelling the in-flight request keeps a stale page from being appended after this
        // refresh clears the list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p597).text.toString().trim()
        getSellPerson(0)
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p597).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p597).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result brings no data, so the filter stays unchanged.
        if (data == null) return
        if (requestCode == REQUEST_CODE_BOM_GROUP) {
            var fbomgroup: ArrayList<String>? = data.getStringArrayListExtra("BOM_RESULT_BEAN")
            if (fbomgroup == null || fbomgroup.isEmpty()) return
            // The picker's list carries the display label at index 0 and the filter value at index
            // 1.
            findViewById<TextView>(R.id.tv_grouptype_p597).text = fbomgroup[0]
            this.currentGroup = fbomgroup[1]
            refreshData()
        }
    }

    private fun getSellPerson(index: Int) {
        var number = currentSearch
        var params = HashMap<String, Any>()
        // The page size of 10 must agree with the full-page check in succSellOrder and the page
        // arithmetic in erroSellOrder.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["keyword"] = number
        params["group"] = currentGroup
        params["fstatus"] = currentStatus
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryBOMList"))
                .addAll(params).toParser<String>(object : SimpleParser<String>() {})
        // Emits one response. Because catch comes after onEach, failures from the request and from
        // succSellOrder, such as unparsable JSON, both reach erroSellOrder. launchIn ties the job
        // to lifecycleScope.
        loadJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(it)
        }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder(it);
                }
                .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (isRefresh) {
            isRefresh = false
            // Recomputes the page from rows already held. For example, 25 rows give page 2 and 5
            // rows give page 1.
            mPageNum = maxOf(1, mPersons.size / 10)
        } else {
            // Steps back so the next load-more retries the failed page. For example, a failed page
            // 3 resets to 2.
            mPageNum = maxOf(1, mPageNum - 1)
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        var item = JSON.parseObject(responses, BOMListBean::class.java)
        var code = item.code
        // Only code 200 is treated as data. Any other code shows the server message.
        if (code != null && code == 200) {
            val result = item.result
            //判断是否是刷新状态，是清空集合
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // On an empty list the content view is shown first, then swapped for the empty view
            // when no rows came back.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && !result.isEmpty()) {
                this.mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // Exactly 10 rows means more may follow. For example, 7 rows or a null result call
            // loadMoreEnd, which stops further automatic loading.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // This branch leaves both mPageNum and the list as they were.
            isRefresh = false
            UIUtils.showToastDefault(item.message)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            // Only the keyboard search action is consumed. Other actions return false and keep
            // their default handling.
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false;
    }


    companion object {
        const val FROM_FINTERID = "FROM_FINTERID"
        /**
         * Used both as the request code and as the FROM_INDEX extra for the group picker.
         */
        const val REQUEST_CODE_BOM_GROUP: Int = 3
        /**
         * Same key as the literal read in onActivityResult.
         */
        const val BOM_RESULT_BEAN = "BOM_RESULT_BEAN"
    }

}
