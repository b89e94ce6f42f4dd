/*
 * Shows a paged, searchable list of purchase-apply records in a RecyclerView, with
 * pull-to-refresh, automatic load-more and a filter screen. The swipe gesture, the query button,
 * the keyboard search action, the retry view and a returned filter all call refreshData.
 * refreshData resets the page to 1 and raises isRefresh before calling getSellPerson, while
 * load-more only advances the page. succSellOrder parses a JSON response, empties mPersons only
 * when the refresh flag is up, appends the new rows, and tells the load-more module whether
 * another page may follow. mPersons is the same list instance given to the adapter, so it is
 * changed in place and then followed by notifyDataSetChanged.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseApplyAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseApplyListBean
import com.MibeNex.app.bean.PurchaseApplyListBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import com.github.nukc.stateview.StateView.OnRetryClickListener
import java.io.Serializable

class WarningListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {
    private var adapter: PurchaseApplyAdapter? = null
    private var stateView: StateView? = null
    /**
     * Set by refreshData and cleared by succSellOrder once it has emptied mPersons, so a refresh
     * replaces the list while a load-more page appends to it.
     */
    private var isRefresh = false


    //数据集合
    private val mPersons: ArrayList<ResultBean> = ArrayList()
    /**
     * Date range chosen on the filter screen, filled in by onActivityResult; both stay empty until
     * a filter comes back.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * 1-based page index: reset to 1 on every refresh and incremented by onLoadMore.
     */
    private var mPageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning_list_layout)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val injectView = findViewById<LinearLayout>(R.id.ll_root_p393)
        stateView = StateView.inject(injectView)
        // The empty_data layout doubles as the retry view, which appears when the first page has
        // no rows; tapping it calls refreshData.
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p393)!!.setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )
        //初始化recyclerview
        findViewById<RecyclerView>(R.id.rv_parent_p393)
            .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        //为循环线条添加适配器
        adapter = PurchaseApplyAdapter(R.layout.purchase_apply_item_layout,mPersons)
        //开启自动加载并添加加载更多监听
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // With auto load-more on, the adapter calls onLoadMore as the list nears its end, until
        // loadMoreEnd has been signalled.
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_parent_p393).adapter = adapter
        findViewById<EditText>(R.id.et_search_p393).setOnEditorActionListener(this)
    }

    private fun initData() {
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p393).setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //侧滑刷新
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p393).setOnRefreshListener { refreshData() }

        findViewById<TextView>(R.id.tv_query_p393).setOnClickListener { refreshData() }
        findViewById<ImageView>(R.id.iv_filt_p393).setOnClickListener {
            baseStartActivityForResult(
                Intent(this@WarningListActivity, PurchaseApplyFiltActivity::class.java),
                REQUEST_CODE_FILT
            )
        }
        findViewById<ImageView>(R.id.iv_delete_p393).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p393).setText("")
        }

        // position indexes mPersons directly, which matches the rows because the adapter was built
        // on that same list.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            val intent = Intent(this, PurchaseApplyDetailActivity::class.java)
            // The bean is passed to the detail screen as a Serializable extra under the key
            // FROM_PURCHASE_APPLY_BEAN.
            intent.putExtra("FROM_PURCHASE_APPLY_BEAN", bean as Serializable?)
            baseStartActivity(intent)
        }
    }

    override fun onLoadMore() {
        // The page is bumped before the request, so after page 1 the next call asks for page 2.
        mPageNum++
        getSellPerson()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellPerson()
    }

    private fun getSellPerson() {
    }

    private fun stopRefresh() {
        // The spinner is cleared only while it is showing, so this is also harmless after a
        // load-more or an initial load.
        if (this.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p393)!!.isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p393)!!.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == REQUEST_CODE_FILT) {
            // The filter screen returns its range as a string list, with index 0 as the start time
            // and index 1 as the end time; a missing or empty list leaves the current range
            // untouched.
            val listBeen = data.getStringArrayListExtra(REQUEST_FILT_BEAN)
            if (listBeen == null || listBeen.isEmpty()) {
                return
            }
            startTime = listBeen[0]
            endTime = listBeen[1]
            refreshData()
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        //表单数据
        val sellBillBean = JSON.parseObject(responses, PurchaseApplyListBean::class.java)
        val code = sellBillBean.code
        // The code is compared as text, so both a numeric 200 and the string "200" count as
        // success; any other value shows the server message in a toast.
        if (null != code && 200.toString() == code.toString() + "") {
            val result = sellBillBean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            //初始状态没有数据时候显示内容
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page holds 10 rows. Exactly 10 keeps load-more open, while fewer rows or null
            // calls loadMoreEnd so no further page is requested; for example, 7 rows ends paging.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            UIUtils.showToastDefault(sellBillBean.message)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a refresh and returns true to consume it;
        // every other action returns false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {
        /**
         * Request code passed to baseStartActivityForResult for the filter screen and checked
         * again in onActivityResult.
         */
        const val REQUEST_CODE_FILT = 3
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
    }
}
