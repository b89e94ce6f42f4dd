/*
 * Shows a paged, searchable list fetched from a server, with pull-to-refresh, load-more, a retry
 * layout and filters returned by another screen. Every request goes through sellPerson.
 * refreshData resets the page to 1, marks a refresh and captures the search text, while onLoadMore
 * only advances the page. The response ends in succSellOrder or erroSellOrder, which share
 * mPageNum and isRefresh with the request side and decide whether rows are replaced or appended.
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
import com.MibeNex.app.adapter.SellClearListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellClearListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.toParser
import rxhttp.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class SellClearBillMasterActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: SellClearListAdapter?=null
    private var isRefresh = false
    private var stateView: StateView?=null
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private val mPersons = ArrayList<SellClearListBean.ResultBean>()
    /**
     * Filter values from the condition screen; sellPerson reads indices 1 to 4, so a non-empty
     * list needs at least five entries, and index 0 is never read.
     */
    private val mListResult = ArrayList<String>()

    companion object {

        //定义一个常量，表示请求筛选条件
        private const val REQUEST_CODE_FILT_CONDITION = 7
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_clear_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p327_root))
        //设置重试布局
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p327_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p327_worker).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter = SellClearListAdapter(R.layout.sell_clear_list_item_layout,mPersons)
        // With auto load-more on, scrolling to the end calls onLoadMore.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p327_worker).adapter = adapter
        // Keyboard actions on the search box reach onEditorAction.
        findViewById<EditText>(R.id.et_p327_search).setOnEditorActionListener(this)
    }

    private fun initData() {

      KLog.e(javaClass,"exception","~~~")
        refreshData()
    }

    private fun initListener() {
        //搜索框清除
        findViewById<ImageView>(R.id.iv_p327_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p327_search).setText("")
        }
        //新增
        findViewById<ImageView>(R.id.iv_p327_add).setOnClickListener {

        }
        //重新刷新
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p327_refresh).setOnRefreshListener {
           refreshData()
        }
        //返回
        findViewById<ImageView>(R.id.iv_p327_back).setOnClickListener {
            finish()
        }
        //点击查询
        findViewById<TextView>(R.id.tv_p327_query).setOnClickListener {
            refreshData()
        }
        //点击筛选
        findViewById<ImageView>(R.id.iv_p327_filtration).setOnClickListener {
            val intent = Intent(this, MoneyAllFiltConditionActivity::class.java)
            intent.putExtra("FROM_INDEX", MoneyAllFiltConditionActivity.FROM_SELL_CLEAR_BILL)
            // The result comes back through onActivityResult under this request code.
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }

        //点击详情
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]

        }

    }

    //上拉加载
    override fun onLoadMore() {
        // currentSearch is not read again here, so later pages keep the keyword from the last
        // refresh.
        mPageNum++
        sellPerson()
    }
    //下拉刷新
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // This snapshot is used for every page until the next refresh.
        currentSearch = findViewById<EditText>(R.id.et_p327_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p327_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p327_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no result data, the previous filters stay as they are.
        if (data == null) {
            return
        }
        when (requestCode) {
            //筛选 结果
            REQUEST_CODE_FILT_CONDITION -> {
                val resultList = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                // An empty or missing list keeps the old filters, and nothing here ever clears
                // them.
                if (resultList != null && resultList.isNotEmpty()) {
                    mListResult.clear()
                    mListResult.addAll(resultList)
                    refreshData()
                }
            }
        }
    }
    /**
     * Starts at 1, rises by one on each load-more and drops back by one when a load-more fails.
     */
    private var mPageNum = 1
    private var currentSearch = ""

    private fun sellPerson() {
        val key_str =currentSearch
        val map  = HashMap<String, Any>()
        if (mListResult.isNotEmpty()) {
            // The filter values are read by position, so their order must match what the filter
            // screen returns.
            map["customid"] = mListResult[4]
            map["currency"] = mListResult[1]
            map["start_time"] = mListResult[2]
            map["end_time"] = mListResult[3]
        }
        map["keyword"] = key_str
        // The page size of 10 is the same number succSellOrder compares against to decide whether
        // more pages remain.
        map["limit"] = 10
        map["page"] = mPageNum

        // This only builds the call; it is not sent until await runs inside the flow.
        val await = RxHttp.postJson(url = UIUtils.getHttpUrl(right = "/api/app2/sellClearBillMasterDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits one response. catch sits below onEach, so it handles both a failed
        // request and an exception thrown while handling the response. launchIn ties the work to
        // the activity lifecycle.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succSellOrder(it)}
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroSellOrder(it)}
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        // The page is rolled back so the next load-more asks for the same page again. For example,
        // if page 3 fails, mPageNum goes back to 2 and the retry requests 3. A failed first page
        // skips loadMoreFail.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(it: String) {
        stopRefresh()
        val bean = JSON.parseObject(it, SellClearListBean::class.java)
        if (bean.code == 200) {
            val list = bean.result
            // A refresh replaces the rows and a load-more appends them. The flag is cleared here
            // or on a failure.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            if (mPersons.isEmpty()) {
                stateView?.showContent ()
                // An empty first page shows the retry layout and redraws the now-empty list.
                if (list.isEmpty()) stateView?.showRetry() .also { adapter?.notifyDataSetChanged() }

            }
            if (list.isNotEmpty()) {
                mPersons.addAll(list)
                adapter?.notifyDataSetChanged()
            }
            // A full page of exactly 10 rows means more may follow. For example, 7 rows ends
            // paging, while a last page of exactly 10 leads to one more request that returns none
            // and then ends.
            if (list.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                //已经加载完所有内容
                adapter?.loadMoreModule?.loadMoreEnd()
            }

        } else {
            // When the code is not 200, the rows and page number are kept, and load-more is
            // neither completed nor failed.
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action starts a search. Returning false leaves other actions to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            refreshData()
            return true
        }
        return false
    }
}
