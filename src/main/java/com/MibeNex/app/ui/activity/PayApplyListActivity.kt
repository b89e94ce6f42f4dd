/*
 * Shows a paged, searchable list of payment applications loaded from the server, with
 * pull-to-refresh, load-more, a filter screen and navigation to item details. refreshData resets
 * the page, snapshots the search text and calls getSellOrder. getSellOrder posts the filters,
 * keyword, page and page size of 10, then collects the reply in lifecycleScope. A successful reply
 * goes to succSellOrder, which replaces or extends mPerson and sets the load-more state; a failure
 * goes to erroSellOrder. mPageNum, isRefresh, currentSearch and strList are shared by these steps
 * and must stay consistent across them.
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
import com.MibeNex.app.adapter.PayApplyListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PayApplyListBean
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

class PayApplyListActivity : BaseActivity() , OnLoadMoreListener,
    TextView.OnEditorActionListener {

    companion object{
        //筛选
        const val REQUEST_CODE_FILT = 3
        /**
         * Extra key under which the filter screen returns its string list.
         */
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"

        /**
         * Extra key whose string is put into the search box on start, so the first request already
         * searches for it.
         */
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }

    private var stateView: StateView? = null
    private var mPageNum = 1    //当前页
    /**
     * True from refreshData until a successful reply clears the list. While it is set, load-more
     * does not advance the page and an error does not step it back.
     */
    private var isRefresh = false
    /**
     * Snapshot of the search box taken at refresh, so later pages keep the same keyword even if
     * the box is edited.
     */
    private var currentSearch = ""
    /**
     * Only the latest request is kept; refreshData cancels it, but onLoadMore does not.
     */
    private var sellOrderJob: Job? = null
    private var adapter: PayApplyListAdapter? = null
    /**
     * The adapter is built on this same list, so changes to it followed by notifyDataSetChanged
     * are what update the screen.
     */
    private val mPerson = arrayListOf<PayApplyListBean.ResultBean>()

    //开始时间,结束时间,姓名
    private val strList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_apply_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p222))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p222).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_order_p222).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = PayApplyListAdapter(R.layout.pay_apply_item_layout, mPerson)
        // Auto load-more calls onLoadMore when the list is scrolled near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p222).adapter = adapter
        findViewById<EditText>(R.id.et_search_p222).setOnEditorActionListener(this)
    }

    private fun initData() {
        val fbillNumber = intent.getStringExtra(FROM_FBILLNO)
        findViewById<EditText>(R.id.et_search_p222).setText(UIUtils.nullClear(fbillNumber))
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p222).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_delete_p222).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p222).setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p222).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_filt_p222).setOnClickListener {
            baseStartActivityForResult(Intent(this, PayApplyFiltActivity::class.java), REQUEST_CODE_FILT)
        }
        findViewById<ImageView>(R.id.iv_add_p222).setOnClickListener {
            baseStartActivity(Intent(this, PayApplyEditActivity::class.java))
        }
        // Position indexes mPerson directly, because the adapter shows that same list.
        adapter?.setOnItemClickListener { adapter,view, position ->
            val item = mPerson[position]
            val intent = Intent(this, PayApplyListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN",item)
            baseStartActivity(intent)
        }
    }

    override fun onLoadMore() {
        // After a failed refresh the first page is asked for again, so it still replaces the list.
        if (!isRefresh) mPageNum++
        getSellOrder()
    }

    fun refreshData(){
        // Cancelling stops a reply from an earlier search or page from arriving after the reset
        // and mixing into the new results.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p222).text.toString().trim()
        getSellOrder()
    }

    private fun stopRefresh(){
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p222).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refresh_p222).isRefreshing = false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data is null when no result was returned, and nothing is then done.
        data?:return
        when(requestCode){
            REQUEST_CODE_FILT -> {
                data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)?.let {
                    // An empty list keeps the previous filters and triggers no reload.
                    if (it.isNotEmpty()) {
                        strList.clear()
                        strList.addAll(it)
                        refreshData()
                    }
                }
            }
        }
    }

    /**
     * 付款申请列表
     */
    private fun getSellOrder(){
        val jsonObject = HashMap<String, Any>()
        // Reads three fixed positions in this order: start time, end time, then name.
        if (strList.isNotEmpty()) {
            jsonObject["start_time"] =strList[0]
            jsonObject["end_time"] =strList[1]
            jsonObject["fname"] =strList[2]
        }
        jsonObject["keyword"] = currentSearch
        jsonObject["page"] = mPageNum
        jsonObject["limit"] = 10
        // This only builds the request; it is sent when the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fksq"))
            .addAll(jsonObject)
            .toParser(object : SimpleParser<String>() {})
        // Because it is launched in lifecycleScope, the request is cancelled when the activity is
        // destroyed.
        sellOrderJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(this::class.java, "exception", it)
                succSellOrder(it)
            }  //请求成功
            .catch {
                KLog.e(this::class.java, "exception", it.message)
                erroSellOrder(it)
            } //异常捕获
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        if (responses.isNullOrEmpty()) {
            UIUtils.showToastDefault("response of null")
            return
        }
        val info = JSON.parseObject(responses, PayApplyListBean::class.java)
        // On a non-200 code, only the message is shown; the list and the load-more state stay as
        // they were.
        if (info.code == null || info.code != 200) {
            UIUtils.showToastDefault(info.message)
        } else {
            val result = info.result
            // The list is cleared only here, when new data arrives, so old rows stay visible while
            // a refresh is in flight.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // If the list is still empty and no rows came back, the retry view built from
            // empty_data is shown, and tapping it refreshes.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 rows means more may follow. For example, 7 rows ends paging with
            // loadMoreEnd.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Undoes the increment from onLoadMore, so the next attempt requests the same page. During
        // a refresh the page stays at 1.
        if (!isRefresh) mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
        UIUtils.showToastDefault(error.message)
    }

    //搜索框监听
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a reload. Returning false for other actions
        // leaves them to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
