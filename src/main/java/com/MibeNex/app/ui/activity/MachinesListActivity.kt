/*
 * Shows a paged, searchable list of machines fetched by POSTing JSON to a machinesList endpoint,
 * and returns the tapped machine's fName to the caller as an activity result. Swipe, the query
 * button, the keyboard Done action and the retry view all go through refreshData, which cancels
 * any running request, resets to page 1, captures the search text and calls sellPerson. onLoadMore
 * advances the page and calls sellPerson directly. sellPerson runs the request as a flow in
 * lifecycleScope and hands the raw string to succSellOrder, or any exception to erroSellOrder.
 * mPageNum, isRefresh and currentSearch are shared by these steps, and isRefresh decides whether a
 * response replaces or extends the list.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MachinesListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MachinesListBean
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

/**
 * 描述：设备列表
 */
class MachinesListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener
{
    companion object
    {
        const val FROM_INDEX = "FROM_INDEX"

        // Compared with fromIndex to choose which extra key carries the chosen machine's fName in
        // the result intent.
        const val PROCESS_SECOND_START = 3

        const val PROCESS_SECOND_COMPLETE = 5
    }

    // Becomes -1 when the launching intent has no FROM_INDEX, and then neither branch of the item
    // click adds an extra.
    private var fromIndex: Int = 0
    private var adapter: MachinesListAdapter? = null
    private var stateView: StateView? = null
    // The adapter is built over this list, which is changed in place and followed by
    // notifyDataSetChanged.
    private val mPersons = ArrayList<MachinesListBean.ResultBean>()
    // Stays true from refreshData until a code-200 response or failLoadMore. It decides between
    // clear and append, and whether a failure rolls back the page.
    private var isRefresh = false
    private var mPageNum = 1
    // Captured only at refresh, so later pages keep the same keyword even if the field is edited
    // in between.
    private var currentSearch = ""
    private var sellJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_machines_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView()
    {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p368_root))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p368_refresh)
            .setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        findViewById<RecyclerView>(R.id.rv_p368_worker).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = MachinesListAdapter(R.layout.machines_list_item_layout, mPersons)
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter!!.loadMoreModule?.setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_p368_worker).adapter = adapter
        findViewById<EditText>(R.id.et_p368_search).setOnEditorActionListener(this)
    }

    private fun initData()
    {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener()
    {
        findViewById<ImageView>(R.id.iv_p368_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p368_search).setText("")
        }

        findViewById<ImageView>(R.id.iv_p368_add).setOnClickListener {
            baseStartActivity(Intent(this, AddWorkerActivity::class.java))
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener
        {
            override fun onRetryClick()
            {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p368_refresh).setOnRefreshListener {

            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p368_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_p368_query).setOnClickListener {
            refreshData()
        }


        // The position indexes mPersons because the adapter was built over that same list.
        adapter?.setOnItemClickListener { baseQuickAdapter, view, position ->

            val result = mPersons[position]

            val data = Intent().apply {
                // Any other value, including -1, still returns RESULT_OK but with an empty intent.
                when (fromIndex)
                {
                    PROCESS_SECOND_START ->
                    {

                        putExtra("MACHINE_RESULT_DATA", result.fName)
                    }
                    PROCESS_SECOND_COMPLETE ->
                    {

                        putExtra("UPLOAD_PHOTO_URL", result.fName)
                    }
                }
            }

            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onLoadMore()
    {
        // The page is advanced before the request, and failLoadMore undoes this on failure. For
        // example, with page 2 shown, a failed page 3 sets mPageNum back to 2.
        mPageNum++
        sellPerson()
    }

    private fun refreshData()
    {
        // Cancelling the previous flow keeps an older page's response from being appended after
        // the reset.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p368_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh()
    {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p368_refresh).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.sw_p368_refresh).isRefreshing =
                false
    }

    private fun sellPerson()
    {
        val queryStr = currentSearch

        // The request is built here, and await() inside the flow performs it. The limit of 10
        // matches the full-page check in succSellOrder.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/machinesList"))
            .add("keyword", queryStr)
            .add("limit", "10")
            .add("page", mPageNum)
            .toParser(object : SimpleParser<String>() {})

        // catch sits downstream of onEach, so exceptions thrown inside succSellOrder, such as a
        // JSON parse failure, also reach erroSellOrder.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable)
    {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    // Rolls back the page advanced by onLoadMore and lets the load-more row be retried.
    private fun failLoadMore()
    {
        // Only a failed load-more page is rolled back. A failed refresh keeps page 1 and just
        // clears the flag.
        if (!isRefresh && mPageNum > 1)
        {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String?)
    {
        stopRefresh()
        if (!responses.isNullOrEmpty())
        {
            val bean = JSON.parseObject(responses, MachinesListBean::class.java)
            if (bean.code == 200)
            {
                val result = bean.result

                if (isRefresh)
                {
                    // Old rows are dropped only once a code-200 response arrives, so a failed
                    // refresh leaves the previous list on screen.
                    mPersons.clear()
                    isRefresh = false
                }

                // An empty list here means this is the first page. The content view is shown first
                // and then swapped for the retry layout if the page has no rows.
                if (mPersons.isEmpty())
                {
                    stateView?.showContent()
                    if (result.isNullOrEmpty())
                    {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (!result.isNullOrEmpty())
                {

                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }

                // A full page means more data may follow
                if (result != null && result.size == 10)
                {
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
                else
                {
                    // A short page, for example 7 rows, or a null result ends paging, so
                    // onLoadMore is not triggered again.
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
            else
            {
                // A non-200 code is handled like a network error: the page is rolled back and the
                // server's message is shown.
                failLoadMore()
                UIUtils.showToastDefault(bean.message)
            }
        }
        else
        {
            failLoadMore()
            UIUtils.showToastDefault("null of responses")
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean
    {

        // Only the Done action starts a search. Returning false for other actions leaves them to
        // the default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            refreshData()

            true
        }
        else
        {

            false
        }
    }
}
