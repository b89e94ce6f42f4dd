/*
 * Shows a paged, searchable list of client relationships from the server, filtered by a typed name
 * and a chosen relationship type. Every reload path (start, swipe, search, clear, retry and type
 * pick) goes through refreshData. refreshData cancels any pending request, resets to page 1 and
 * flags the next reply to replace the list; onLoadMore only advances the page. sellPerson posts
 * the page, name and type as JSON and sends the reply through a flow to succSellOrder or
 * erroSellOrder. Those two stop the spinner and update mPersons, the list shared with the adapter,
 * along with the load-more and empty states.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ClientRelationshipAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClinetRelationshipBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import android.content.Intent
import kotlinx.android.synthetic.main.activity_client_relationship.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Acts as its own load-more listener for the adapter and its own editor-action listener for the
 * search field.
 */
class ClientRelationListActivity : BaseActivity(), OnLoadMoreListener,
    OnEditorActionListener {
    /**
     * The same list instance is handed to the adapter, so changing it here and calling
     * notifyDataSetChanged is how the rows update.
     */
    private var mPersons: MutableList<ClinetRelationshipBean.ResultBean> = ArrayList()
    /**
     * Set by refreshData and cleared by the first reply handled, telling succSellOrder to empty
     * mPersons before adding rows.
     */
    private var isRefresh = false
    private var stateView: StateView? = null
    private var adapter: ClientRelationshipAdapter? = null
    /**
     * Name filter sent as fname; changed only by the query button, the IME done action or the
     * clear button.
     */
    private var searchText:String = ""
    private var mPageNum: Int = 1

    /**
     * Relationship type sent as typeID; it stays "0" until a type is picked in
     * ClientRelationShipListActivity.
     */
    private var typeID: String = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_relationship)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p88_root)
        stateView?.setRetryResource(R.layout.empty_data)//设置重试布局文件
        sw_p88_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p88_worker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ClientRelationshipAdapter(R.layout.client_relationship_item_layout, mPersons)
        // With auto load-more on, scrolling near the end calls onLoadMore without a tap.
        adapter?.loadMoreModule?.run {
            isAutoLoadMore = true
        }
        adapter?.loadMoreModule?.run {
            setOnLoadMoreListener(
                this@ClientRelationListActivity
            )
        }
        rv_p88_worker.adapter = adapter
        et_p88_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        refreshData()
    }

    private fun initListener() {

        iv_p88_delete.setOnClickListener {
            // Clearing the field resets the search term and reloads the list from the first page.
            et_p88_search.setText("")
            searchText=""
            refreshData()
        }
        iv_p88_add.setOnClickListener {
            val clientRelationship: String
            val type = tv_p88_type.text.toString().trim()
            if (!UIUtils.isNull(type)) {
                // For example, typeID "12" and label "AB" give "12#AB"; with no label shown, an
                // empty string is passed instead.
                clientRelationship = typeID + "#" + type
            } else {
                clientRelationship = ""
            }
            val intent = Intent(this@ClientRelationListActivity, AddClientRelationActivity::class.java)
            intent.putExtra("CLIENT_RELATIONSHIP_TYPE", clientRelationship)
            baseStartActivity(intent)
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        sw_p88_refresh.setOnRefreshListener {
            refreshData()
        }
        iv_p88_back.setOnClickListener { finish() }
        tv_p88_type.setOnClickListener {
            val intent = Intent(this@ClientRelationListActivity, ClientRelationShipListActivity::class.java).run {
                putExtra("FROM_INDEX", REQUEST_CODE_RELATION_TYPE)
                baseStartActivityForResult(this, REQUEST_CODE_RELATION_TYPE)
            }
        }
        tv_p88_query.setOnClickListener {
            searchText = et_p88_search.text.toString().trim()
            refreshData()
        }

        // Reads mPersons rather than the adapter's data, which works because both refer to the
        // same list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            Intent(this, ClientRelationDetailActivity::class.java).run {
                putExtra("FROM_BEAN", bean)
                baseStartActivity(this)
            }
        }
    }

    /**
     * Only the page advances; isRefresh stays false, so the new rows are appended.
     */
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    /**
     * Holds the running request flow so a refresh can cancel a reply still in flight before asking
     * for page 1.
     */
    private var loadJob: Job? = null
    private fun refreshData(){
        // Without this cancel, a slow earlier reply could land after the refresh and be mixed into
        // the new list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    private fun stopRefresh() {
        if (sw_p88_refresh.isRefreshing) {
            sw_p88_refresh.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A picker closed without a choice returns no data here, so nothing changes.
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_RELATION_TYPE) {
            val selectTreeResults = data.getStringArrayListExtra(RESULT_RELATION_TYPE)
            if (!selectTreeResults.isNullOrEmpty()) {
                // The returned list is read as id, then two name parts shown together as the
                // label; for example ["5","A","B"] shows "AB" and filters by typeID "5".
                val type = selectTreeResults[0]
                typeID = type
                val secondName = selectTreeResults[1]
                val thirdName = selectTreeResults[2]
                tv_p88_type.text = "$secondName$thirdName"


                refreshData()
            }
        }
    }
    private fun sellPerson() {
        // The limit must stay in step with the size check in succSellOrder, which treats a full
        // page of 10 as a sign that more may follow.
        val params:MutableMap<String, Any>  = HashMap()
        params.put("limit", "10")
        params.put("page", mPageNum)
        params.put("fname", searchText)
        params.put("typeID", typeID)
        // Anonymous subclass so the parser keeps String as its type argument and yields the raw
        // response body.
        val userInfoParser: SimpleParser<String> = object :SimpleParser<String>(){}

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/custContact"))
            .addAll(params)
            .toParser(userInfoParser)

        // The request runs only when launchIn collects the flow in lifecycleScope, which also
        // cancels it when the activity is destroyed.
        loadJob = flow {
            val userInfo = await.await()
            emit(userInfo)
        }.onEach { userInfo ->
            KLog.e(javaClass,"exception",userInfo)
            // Exceptions thrown here, such as a JSON parse failure, are caught by the catch below
            // and routed to erroSellOrder.
            succSellOrder(userInfo)
        }.catch { e ->
            KLog.e(javaClass,"exception",e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope) // 注意我们需要在Android中给flow绑定下协程作用域

    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // The failed page is stepped back, so the next load-more asks for it again; after a
        // failed refresh that is page 1, which replaces the list as isRefresh is still set.
        mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(result: String?) {
        stopRefresh()
        // An empty body only shows a toast; isRefresh stays set and the list is left unchanged.
        if (result.isNullOrEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return;
        }
        val responses = JSON.parseObject(result, ClinetRelationshipBean::class.java)
        when (responses.code) {
            200 -> {
                val resultClientList = responses.result
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // When the list is empty after a refresh, the content view is restored. If the
                // page also brought nothing, the retry layout replaces it, and clicking that
                // layout calls refreshData.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (resultClientList.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!resultClientList.isNullOrEmpty()) {
                    mPersons.addAll(resultClientList)
                    adapter?.notifyDataSetChanged()
                }
                // For example, 10 rows let the adapter ask for the next page; 7 rows, an empty
                // page or a null result mark the end.
                if (resultClientList?.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                // The list keeps its old rows, and clearing isRefresh means the next successful
                // page is appended instead of replacing them.
                isRefresh = false
                UIUtils.showToastDefault(responses.message)
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        when (actionId) {
            // Only the done action runs a search; returning false for other actions leaves them to
            // the system.
            EditorInfo.IME_ACTION_DONE -> {
                searchText = et_p88_search.text.toString().trim()
                refreshData()
                return true
            }
            else -> {
                return false
            }

        }
    }

    companion object {
        /**
         * Request code for the type picker, which returns its choice as a string list under
         * RESULT_RELATION_TYPE.
         */
        const val REQUEST_CODE_RELATION_TYPE = 3
        const val RESULT_RELATION_TYPE = "RESULT_RELATION_TYPE"
    }
}
