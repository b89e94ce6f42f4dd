/*
 * Shows a paged, searchable list of expense records loaded from a JSON POST endpoint, with
 * pull-to-refresh, automatic load-more, a filter screen and a detail screen. refreshData resets to
 * page 1, cancels the pending request, captures the search text and calls sellPerson, while
 * onLoadMore only advances the page before calling it. sellPerson builds the request from the
 * captured keyword, the filter values and the page, then hands the reply to succSellOrder or
 * erroSellOrder. Both handlers share isRefresh and mPageNum: a refresh reply replaces the list, a
 * load-more reply appends, and a failed load-more rolls the page back.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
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
import com.MibeNex.app.adapter.ExpensesListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ExpensesListBean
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

class ExpensesListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: ExpensesListAdapter? = null
    private var stateView: StateView? = null
    /**
     * One-based page number sent as "page"; it is reset to 1 on every refresh.
     */
    private var mPageNum = 1
    /**
     * True while the pending request should replace the list rather than append to it; both result
     * handlers clear it.
     */
    private var isRefresh = false
    /**
     * Captured only in refreshData, so later load-more pages keep the same keyword even if the
     * search box is edited meanwhile.
     */
    private var currentSearch = ""
    /**
     * Last launched request, kept so refreshData can cancel it before starting over.
     */
    private var sellJob: Job? = null
    /**
     * Filter values from the filter screen, read by position as subject, currency, start time and
     * end time; sellPerson reads indices 0 to 3 whenever the list is non-empty.
     */
    private val mListResult: MutableList<String> = ArrayList()
    /**
     * Backing list handed to the adapter, so changes here show once the adapter is notified.
     */
    private val mPersons: MutableList<ExpensesListBean.ResultBean> = ArrayList<ExpensesListBean.ResultBean>()

    companion object {
        const val FROM_FBILLNO = "FROM_FBILLNO"

        /**
         * 过滤条件
         */
        private const val REQUEST_CODE_FILT_CONDITION = 7

        /**
         * 过滤条件返回
         */
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses_list_layout)
        initView()
        initData()
        initListener()
    }

    //初始化界面
    private fun initView() {
        val root = findViewById<FrameLayout>(R.id.fl_p325_root)
        //将layout替换成stateView
        stateView = StateView.inject(root)
        // The retry view is the empty_data layout, so showRetry doubles as the empty state, and
        // tapping it reloads through refreshData.
        stateView?.setRetryResource(R.layout.empty_data)

        //  刷新颜色
        val refresh = findViewById<SwipeRefreshLayout>(R.id.sw_p325_refresh)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val recyclerView = findViewById<RecyclerView?>(R.id.rv_p325_worker)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The adapter displays mPersons itself, so the handlers mutate this list and then call
        // notifyDataSetChanged.
        adapter = ExpensesListAdapter(R.layout.expenses_list_item_layout, mPersons)


        //自动加载
        adapter?.loadMoreModule?.isAutoLoadMore = true

        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        //设置adapter
        recyclerView?.adapter = adapter


        // 搜索框的键盘搜索键点击回调
        findViewById<EditText>(R.id.et_p325_search).setOnEditorActionListener(this)

    }

    // 初始化数据
    private fun initData() {
        val fromFbillno = intent.getStringExtra(FROM_FBILLNO)
        // The search box is filled before refreshData so the first query already uses the passed
        // bill number.
        findViewById<EditText>(R.id.et_p325_search).setText(UIUtils.nullClear(fromFbillno))

        refreshData()
    }

    // 初始化监听
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p325_delete).setOnClickListener {
            // Only the keyword is cleared; filter values in mListResult stay in effect for the
            // reload.
            findViewById<EditText>(R.id.et_p325_search).setText("")
            refreshData()

        }

        findViewById<ImageView>(R.id.iv_p325_add).setOnClickListener {
            val intent = Intent(this, AddProductLingLiao02Activity::class.java)
            baseStartActivity(intent)
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // 刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p325_refresh)
            .setOnRefreshListener {
                refreshData()
            }


        // 退出
        findViewById<ImageView>(R.id.iv_p325_back).setOnClickListener {
            finish()
        }
        // 筛选
        findViewById<ImageView>(R.id.iv_p325_filtration).setOnClickListener {
            val intent = Intent(this, MoneyAllFiltConditionActivity::class.java)
            intent.putExtra("FROM_INDEX", MoneyAllFiltConditionActivity.FROM_EXPENSES_LIST)
            // The chosen filters come back through onActivityResult under
            // REQUEST_CODE_FILT_CONDITION.
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)


        }

        // position indexes mPersons, the same list the adapter shows.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]

            val intent = Intent(this, ExpensesListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", bean as Serializable)
            baseStartActivity(intent)
        }


    }


    // 加载更多方法回调
    @SuppressLint("NotifyDataSetChanged")
    override fun onLoadMore() {

        // The page advances before the request; a failure reverts it, e.g. a failed page 3 goes
        // back to 2, so the next load-more asks for 3 again.
        mPageNum += 1
        sellPerson()
    }

    // 刷新数据
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshData() {
        // Cancelling first keeps a reply for an older search or page from landing after the list
        // has been reset.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Trimmed, so " abc " is sent as "abc".
        currentSearch = findViewById<EditText>(R.id.et_p325_search).text.toString().trim()

        sellPerson()

    }

    // 停止刷新
    private fun stopRefresh() {
        val sw_p325_refresh = findViewById<SwipeRefreshLayout>(R.id.sw_p325_refresh)
        if (sw_p325_refresh.isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p325_refresh)
                .isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that carries no data intent is ignored.
        if (data == null) {
            return
        }

        //  过滤条件设置
        if (requestCode == REQUEST_CODE_FILT_CONDITION) {
            val stringArrayListExtra: ArrayList<String>? =
                data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)

            // A missing or empty list keeps the previous filters and skips the reload.
            if (stringArrayListExtra.isNullOrEmpty()) return

            mListResult.clear()
            mListResult.addAll(stringArrayListExtra)

            refreshData()
        }
    }


    /**
     * 查询费用列表
     */
    private fun sellPerson() {

        val kwText = currentSearch

        val params = HashMap<String, Any>()

        // Filter keys are sent only once filters were chosen; otherwise the body holds only
        // keyword, limit and page.
        if (mListResult.isNotEmpty()) {
            params["subject"] = mListResult[0]
            params["currency"] = mListResult[1]
            params["start_time"] = mListResult[2]
            params["end_time"] = mListResult[3]
        }
        params["keyword"] = kwText
        // The page size of 10 must match the full-page check in succSellOrder.
        params["limit"] = "10"
        params["page"] = mPageNum

        val mAwit = "/api/app2/queryExpensesList"
        val mUrl: String = UIUtils.getHttpUrl(mAwit)

        // Nothing is sent yet; the request runs when await() is called inside the flow.
        val await = RxHttp.postJson(mUrl)
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})


        // Collected in lifecycleScope, so it stops with the activity; exceptions from the network
        // call or from parsing in succSellOrder both reach catch.
        sellJob = flow {
            emit(await.await())
        }.onEach { responses ->

            KLog.e(
                this::class.java,
                "exception", responses
            )
            succSellOrder(responses)
            //请求成功，更新UI
        }.catch { e ->
            KLog.e(this::class.java, "exception", e.message)

            //请求失败，一些″加载失败″、toast提示什么的就放在这里
            erroSellOrder(e)
        }.launchIn(lifecycleScope)

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // A failed refresh keeps page 1 and the current list; a failed load-more undoes the page
        // increment and marks load-more as failed so it can be retried.
        if (!isRefresh) {
            mPageNum -= 1
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false

        UIUtils.showToastDefault(error.message)


    }

    @SuppressLint("NotifyDataSetChanged")
    private fun succSellOrder(responses: String) {
        stopRefresh()
        // responses 数据解析
        val bean: ExpensesListBean = JSON.parseObject(responses, ExpensesListBean::class.java)

        val code: Int? = bean.code
        // A missing or non-200 code is handled like a failed request, using the server's message.
        if (code == null || code != 200) {
            // 请求失败
            UIUtils.showToastDefault(bean.message)
            if (!isRefresh) {
                mPageNum -= 1
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false

            return
        }

        val result: MutableList<ExpensesListBean.ResultBean>? = bean.result

        // isRefresh is cleared by this response or by a failure, so after a failed refresh the
        // old list stays.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }

        // Only when the list is empty: after showContent, an empty or null result switches to the
        // empty_data view, e.g. a first page returning [] shows it.
        if (mPersons.isEmpty()) {
            // 没有数据显示为空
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


        // 满一页时还有更多数据
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }


    /**
     * Only the keyboard search action is consumed and triggers a reload; other actions return
     * false so default handling continues.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // 搜索框的键盘搜索键点击回调
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            refreshData()

            return true
        }
        return false
    }


}
