/*
 * Shows a two-column, searchable, paged list of items from one category and hands the tapped item
 * back to the caller. The caller's FROM_INDEX extra picks a category id, and that id is posted as
 * JSON together with the trimmed search text, the page number and a page size of 10. The response
 * string is parsed and added to mPersons, the list the adapter also holds. Pull-to-refresh, the
 * retry view, clearing the search and the keyboard search action all start again at page 1 and
 * cancel any request still running, while the adapter's load-more callback asks for the next page.
 * On a tap, the item's name and id go back as a two-string list, under an extra key chosen by the
 * same FROM_INDEX value.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.OtherInformationListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInformationBean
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

class OtherInformationListActivity:BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    private var adapter : OtherInformationListAdater?=null
    private var stateView:StateView?=null
    /**
     * Holds the page to request next. It starts at 1, goes up before each load-more and goes back
     * down when that page fails, so a retry asks for the same page.
     */
    private var mPageNum = 1
    private val mPersons: MutableList<OtherInformationBean.ResultBean> = ArrayList()
    /**
     * Set by refreshData so that the next successful response clears mPersons before adding to it.
     * It is reset on both success and failure.
     */
    private var isRefresh = false
    /**
     * A copy of the search box taken at refresh, so that later pages keep the query the list was
     * built from even if the box has been edited since.
     */
    private var currentSearch = ""
    /**
     * Stays empty when FROM_INDEX is missing or not one of the handled values.
     */
    private var currentTypeID = ""
    private var currentFrom = -1 //跳转过来的类型
    /**
     * Kept so that a refresh can cancel the running request before its stale page reaches the
     * list.
     */
    private var requestJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_information_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView(){
        stateView= StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p522))
        stateView?.setRetryResource(R.layout.empty_data)

        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p522)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        findViewById<RecyclerView>(R.id.rv_p522).layoutManager = GridLayoutManager(this, 2)
        adapter = OtherInformationListAdater(R.layout.other_information_item_layout, mPersons
        ).apply {
            // With auto load-more on, the adapter calls onLoadMore when scrolling nears the end of
            // the list.
            loadMoreModule?.isAutoLoadMore =true
            loadMoreModule?.setOnLoadMoreListener(this@OtherInformationListActivity)
        }
        findViewById<RecyclerView>(R.id.rv_p522).adapter = adapter


        val et_search = findViewById<EditText>(R.id.et_search_p522)
        et_search.setOnEditorActionListener(this)
    }

    private fun initData(){
        // Several FROM values share an id; for example, 5 and 6 both load category "26" and differ
        // only in the extra key used for the result.
        currentFrom = intent.getIntExtra(FROM_INDEX, -1)
        currentTypeID = when (currentFrom) {
            FROM_CLIENT_TYPE -> {
                "501" //客户分类
            }
            FROM_CLIENT_AREA, FROM_ADD_CLIENT_AREA -> {
                "26"//地区分类
            }
            FROM_ADD_CLIENT_TYPE -> {
                "501" //客户分类
            }
            FROM_WAIT_CHECK_ADD ->{
                "37"//调拨单4
            }
            else -> ""
        }
        refreshData()
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.iv_back_p522).setOnClickListener {
            finish()
        }

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.refresh_p522).setOnRefreshListener {
            refreshData()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<ImageView>(R.id.iv_delete_p522).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p522).setText("")
            refreshData()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val selectItem = mPersons[position]
            // The result is [fName, fInterID]; the string template turns the id into text.
            val item = arrayListOf(selectItem.fName,"${selectItem.fInterID}")

            val intent = Intent()
            // Any other FROM value still finishes with RESULT_OK, but the intent carries no extra.
            when (currentFrom) {
                FROM_CLIENT_TYPE, FROM_CLIENT_AREA ->{
                    intent.putExtra("DETAIL_BEAN",item)
                }
                FROM_ADD_CLIENT_TYPE, FROM_ADD_CLIENT_AREA -> {
                    intent.putExtra("CLIENT_GROUP_REQUEST_BEAN",item)
                }
                FROM_WAIT_CHECK_ADD ->{
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN",item)
                }
            }
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    //刷新数据
    private fun refreshData() {
        mPageNum=1
        isRefresh=true
        currentSearch = findViewById<EditText>(R.id.et_search_p522).text.toString().trim()
        // Cancelling before the new request stops an older page from landing after the list has
        // been cleared.
        requestJob?.cancel()
        getContactHttp()
    }

    override fun onLoadMore() {
        mPageNum++
        getContactHttp()
    }


    private fun getContactHttp() {
        // With no category id nothing is sent, so a pull-to-refresh spinner started for this call
        // is not stopped here.
        if (UIUtils.isNull(currentTypeID)) return

        //搜索内容
        val search = currentSearch

        val param = HashMap<String, Any>().apply {
            put("fname",search)
            put("ftypeid",currentTypeID)
            put("page",mPageNum)
            // The limit is sent as the string "10", and succSellOrder compares the returned row
            // count against 10 to decide whether more pages may exist.
            put("limit","10")
        }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/otherInformationList"))
            .addAll(param)
            .toParser(object : SimpleParser<String>() {})

        // The flow runs in lifecycleScope. catch sits after onEach, so an exception thrown while
        // parsing or applying the response goes to erroSellOrder, just like a failed request does.
        requestJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(this@OtherInformationListActivity.javaClass,"exception",it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass,"exception",it.message)
            erroSellOrder(it)
        }.launchIn(this.lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only a failed load-more rolls back the page and marks load-more as failed; a failed
        // first page leaves the current rows as they are.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(response: String) {
        stopRefresh()

        val data = JSON.parseObject(response, OtherInformationBean::class.java)
        if (data.code == 200) {
            val result = data.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // After the clear on refresh, an empty list first shows content, then switches to the
            // empty/retry view when this page brought no rows.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }

            // A full page of 10 allows more pages, while 7 rows ends loading. If the last page
            // holds exactly 10, one more request is made, and its empty result ends loading.
            if(null!=result&& result.size==10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else{
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // A response parsed without error but with a non-200 code is handled like a failed
            // request, with the server message shown.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            UIUtils.showToastDefault(data.message)
        }
    }

    private fun stopRefresh(){
        if(findViewById<SwipeRefreshLayout>(R.id.refresh_p522).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.refresh_p522).isRefreshing=false
    }


    //键盘搜索
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a refresh; other actions are left to the
        // default handling.
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH->{
                refreshData()
                true
            }else -> {
            false
            }
        }
    }

    companion object{
        const val FROM_INDEX = "FROM_INDEX"

        //消费对象 客户回访使用
        const val FROM_CLIENT_TYPE = 3

        //地区分类
        const val FROM_CLIENT_AREA = 5

        //客户地区
        const val FROM_ADD_CLIENT_AREA = 6

        //客户分类
        const val FROM_ADD_CLIENT_TYPE = 7

        //仓库
        const val FROM_WAIT_CHECK_ADD = 8
    }
}
