/*
 * Shows a searchable, paged list of bill numbers fetched from the server and returns the tapped
 * row's fBillNo to the calling screen as an activity result. The caller passes a source code in
 * the intent. refreshData resets paging, takes a snapshot of the search text and starts a request,
 * while onLoadMore moves to the next page and reuses that snapshot. sellPerson posts the page
 * query and sends the reply to succSellOrder or erroSellOrder. Those two update mPersons, which is
 * the adapter's own list, and set the load-more and empty states.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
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
import com.MibeNex.app.adapter.NumLXAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.NumLXBean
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
import java.util.ArrayList
import java.util.HashMap

//单号列选
class NumLXActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Source codes read from the SELL_PERSON_FROM_INDEX extra. Every listed code puts the same
     * extra on the result, and any other value returns a result intent with no extra.
     */
    companion object{
        const val  FILT_CONDITION_FROM =9;    //筛选
        const val  FILT_PAUSE_FROM =10;       //筛选退货
        const val  FILT_ADD_COMPLETE_FROM =11; //筛选完工入库
        const val  FILT_CONDITION_SECOND_FROM =12; //筛选第二个

        const val  FILT_ADD_COMPLETE_FROM_NO_START =13; //筛选免检
        const val SELL_PERSON_FROM_INDEX="SELL_PERSON_FROM_INDEX"

    }

    /**
     * Stays -1 when the caller passes no extra, which falls to the else branch on click.
     */
    private var currentFrom=-1
    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private val mPersons = ArrayList<NumLXBean.ResultBean>()
    private var mPageNum = 1
    private var sellJob: Job? = null
    /**
     * Set by refreshData and cleared by both reply paths. While true, the next successful reply
     * replaces the rows instead of appending to them.
     */
    private var isRefresh = false
    /**
     * The search text is fixed at refresh time, so typing without refreshing does not change the
     * pages loaded later.
     */
    private var currentSearch = ""
    private var adapter: NumLXAdapter? = null
    private var stateView: StateView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_num_l_x_layout)
        // initView must run first because the request started in initData reaches the adapter and
        // stateView created there when its reply arrives.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p151_root) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p151_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p151_person).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = NumLXAdapter(R.layout.num_lx_item_layout, mPersons)
        // With auto load on, reaching the end of the list calls onLoadMore.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p151_person).adapter = adapter

        findViewById<EditText>(R.id.et_search_p151).setOnEditorActionListener(this)
    }

    private fun initData() {
        intent.let {
            currentFrom=it.getIntExtra(SELL_PERSON_FROM_INDEX,-1)
        }
        //默认加载第一页数据
        refreshData()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_query_p151).setOnClickListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_delete_p151).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p151).setText("")
        }

        stateView?.onRetryClickListener = object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.sw_p151_refresh).setOnRefreshListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p151_back).setOnClickListener {
            finish()
        }

        // position indexes mPersons directly because it is the adapter's data list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val sellPerson = mPersons[position]
            val data = Intent()
            when (currentFrom) {
                FILT_CONDITION_FROM -> {
                    data.putExtra("SELL_PERSON_REQUEST_BEAN", sellPerson.fBillNo)
                }
                FILT_PAUSE_FROM -> {
                    data.putExtra("SELL_PERSON_REQUEST_BEAN", sellPerson.fBillNo)
                }
                FILT_ADD_COMPLETE_FROM -> {
                    data.putExtra("SELL_PERSON_REQUEST_BEAN", sellPerson.fBillNo)
                }
                FILT_CONDITION_SECOND_FROM -> {
                    data.putExtra("SELL_PERSON_REQUEST_BEAN", sellPerson.fBillNo)
                }
                FILT_ADD_COMPLETE_FROM_NO_START -> {
                    data.putExtra("SELL_PERSON_REQUEST_BEAN", sellPerson.fBillNo)
                }
                else -> {

                }
            }

            // The result is RESULT_OK even for an unknown source code, where data carries no
            // extra.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }


    override fun onLoadMore() {
        // The page counter moves forward before the request, so the next call asks for the
        // following page with the search text taken at refresh.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancels a request still in flight so a late page from the previous search cannot be
        // appended to the new list.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p151).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p151_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p151_refresh).isRefreshing = false
        }
    }

    private fun sellPerson() {
        val searchTxt = currentSearch
        val paramMap = HashMap<String, Any>()
        // Page size 10. succSellOrder compares the returned row count with 10 to decide whether
        // more pages exist.
        paramMap["limit"] = "10"
        paramMap["fbillno"] = searchTxt
        paramMap["page"] = mPageNum

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getIcmakeflow")).addAll(paramMap)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited reply. launchIn(lifecycleScope) ties the job to the
        // activity, so it stops when the activity is destroyed.
        sellJob = flow { emit(await.await()) }
            .onEach { response ->
                KLog.e(javaClass, "exception", response)
                succSellOrder(response)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Undoes the page step taken by onLoadMore so a retried load asks for the same page. For
        // example, page 3 fails, mPageNum goes back to 2, and the next onLoadMore asks for 3
        // again. On page 1 nothing is undone.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val sellPerson = JSON.parseObject(responses, NumLXBean::class.java)
        // A non-200 code only shows the server message. The rows and the page number are left as
        // they are.
        if (sellPerson.code != 200) {
            isRefresh = false
            UIUtils.showToastDefault(sellPerson.message)
        } else {
            val target = sellPerson.result
            // The old rows are cleared only when a refresh response succeeds, so they stay on
            // screen while the request runs. If the request fails, the flag is cleared and the old
            // rows stay.
            if (isRefresh){
                mPersons.clear()
                isRefresh =false
            }

            // When the list is still empty at this point, the content view is shown first. The
            // retry view (empty_data) replaces it if this reply brought no rows either.
            if (mPersons.isEmpty()){
                stateView?.showContent()
                if (target.isNullOrEmpty()){
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!target.isNullOrEmpty()){
                mPersons.addAll(target)
                adapter?.notifyDataSetChanged()
            }
            // Exactly 10 rows means more pages may exist. Fewer rows or a null result ends
            // load-more, for example 7 rows leads to loadMoreEnd.
            if (target?.size == 10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard Done action starts a refresh. Returning true consumes it, and other
        // actions are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            refreshData()
            return  true
        }
        return  false
    }
}
