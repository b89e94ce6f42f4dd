/*
 * Shows a searchable, paged grid of settlement types loaded from the server, and returns the
 * tapped entry to the caller as an activity result. Resume, pull-to-refresh, retry, the search key
 * and clearing the search all go through refreshData, which cancels any running request, resets to
 * page 1 and captures the search text. Load-more raises the page and reuses that captured text.
 * sellPerson posts the query and hands the result to succSellOrder or erroSellOrder, which use the
 * shared mPageNum and isRefresh to replace the list, append to it or roll back the page.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SettlementTypeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.DepartmentListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_settlement_type_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class SettlementTypeListActivity: BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    private var adapter: SettlementTypeListAdapter? = null
    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified;
     * reassigning it would disconnect the grid.
     */
    private val mPersons = ArrayList<DepartmentListBean.ResultBean>()
    private var mPageNum = 1
    /**
     * Set by refreshData and cleared when any response or failure arrives; it tells succSellOrder
     * to replace the list instead of appending.
     */
    private var isRefresh = false
    private var fromIndex = 0
    private var stateView: StateView? = null
    /**
     * Kept so a new refresh can cancel the request still in flight.
     */
    private var requestJob: Job? = null
    /**
     * Captured only in refreshData, so later pages use the same filter even if the search box has
     * been edited since.
     */
    private var currentSearch = ""


    companion object{
        //当前类从何处打开
        const val FROM_INDEX_WORKER = "FROM_INDEX_WORKER"

        //新增客户关系
        const val ADD_CLIENT_RELATION = 0x03

        //新增销售关系
        const val ADD_SELL_RELATION = 0x05

        //客户关系跳出的
        const val FROM_ADD_CLIENT = 0x06
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement_type_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p92_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p92_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p92_worker.layoutManager = GridLayoutManager(this, 3)
        adapter = SettlementTypeListAdapter(
            R.layout.settlement_type_list_item_layout, mPersons)
        //自动加载
        adapter?.loadMoreModule?.isAutoLoadMore = true
        //数据不满一页时不触发加载更多
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p92_worker.adapter = adapter
        et_p92_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        // Falls back to -1 when the extra is absent, which matches no branch in the item click
        // handler.
        fromIndex = intent.getIntExtra(FROM_INDEX_WORKER, -1)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 each time the screen comes back, so a type added through the add
        // button shows up on return.
        refreshData()
    }

    /**
     * 俩个逻辑 1、销售关系开立，结算方式界面只是当做一个选择器进入。选择结算方式，传给销售关系界面
     * 2、新建结算方式
     */
    private fun initListener() {
        iv_p92_delete.setOnClickListener {
            et_p92_search.setText("")
            refreshData()
        }
        iv_p92_add.setOnClickListener{
            baseStartActivity(Intent(this, AddSettlementTypeActivity::class.java))
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        sw_p92_refresh.setOnRefreshListener {
            refreshData()
        }

        iv_p92_back.setOnClickListener { finish() }
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            //这里只是传递id和name
            val list = arrayListOf(bean.fName, bean.fItemID.toString())
            val intent = Intent()
            // ADD_CLIENT_RELATION and ADD_SELL_RELATION get only the name, FROM_ADD_CLIENT gets
            // the list [name, id as text], and any other value still returns RESULT_OK with no
            // extras.
            when(fromIndex){
                ADD_CLIENT_RELATION ->{
                    intent.putExtra("SETTLEMENT_TYPE_NAME", bean.fName)
                }
                ADD_SELL_RELATION ->{
                    intent.putExtra("SETTLEMENT_TYPE_NAME", bean.fName)
                }
                FROM_ADD_CLIENT ->{
                    intent.putExtra("CLIENT_GROUP_REQUEST_BEAN", list)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onLoadMore() {
        // The page is raised before the request; failLoadMore lowers it again on failure, so the
        // next load-more asks for the same page.
        mPageNum += 1
        sellPerson()
    }

    /**
     * 下拉刷新
     */
    private fun refreshData() {
        // Cancelling first keeps a late response for the old query from being appended after the
        // list is reset.
        requestJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_p92_search.text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh(){
        if(sw_p92_refresh.isRefreshing){
            sw_p92_refresh.isRefreshing = false
        }
    }


    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore(){
        // Only a failed load-more rolls back; page 1 has nothing to undo. Example: page 3 fails,
        // mPageNum drops to 2, and the next load-more requests 3 again.
        if(mPageNum > 1){
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val baseBean = JSON.parseObject(responses, DepartmentListBean::class.java)
        val code = baseBean.code
        // A missing or non-200 code is handled like a failed request.
        if(code == null || code != 200){
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(baseBean.message)
        }else{
            val result = baseBean.result
            // The old list is cleared only once the refresh response arrives, so the previous
            // items stay visible while the request runs. A failure clears isRefresh, so the old
            // items stay.
            if(isRefresh){
                mPersons.clear()
                isRefresh = false
            }
            // With an empty list the content view is shown first; it is then switched to the empty
            // layout only if the server also sent nothing.
            if(mPersons.isEmpty()) stateView?.showContent()
            if(mPersons.isEmpty() && result.isNullOrEmpty()){
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
            if(!result.isNullOrEmpty()){
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10, matching the limit sent in sellPerson, means more may follow; 7
            // or a null result ends load-more.
            if(result?.size == 10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else{
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }


    private fun sellPerson() {
        val map : MutableMap<String, Any> = HashMap()
        map["fname"] = currentSearch
        // This must stay equal to the page size checked in succSellOrder.
        map["limit"] = "10"
        map["page"] = mPageNum

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/settle"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // catch is placed after onEach, so it also receives exceptions thrown while succSellOrder
        // parses the response. The flow runs in lifecycleScope and is cancelled with the activity.
        requestJob = flow {
            emit(await.await())
        }.onEach {
            //接收网络返回的数据
            KLog.e(this@SettlementTypeListActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            //接收网络返回的错误
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { //按搜索键后刷新
            refreshData()
            // Returning true consumes the search action so it is not handled again.
            return true
        }
        return false
    }
}
