/*
 * Shows a searchable, paged list of expense-application types loaded from the server, and returns
 * the tapped type's name and id to the caller when one was requested. refreshData and onLoadMore
 * both go through sellPerson, which posts the request and sends the raw response to succSellOrder,
 * or any failure to erroSellOrder. mPageNum, isRefresh and currentSearch are shared between these
 * steps. A refresh resets the page to 1 and marks that old rows must be replaced, while a failed
 * load-more steps the page back. mPersons is the list handed to the adapter, so rows are changed
 * there before notifyDataSetChanged.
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
import android.widget.TextView.OnEditorActionListener

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyTypeAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyTypeBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import com.github.nukc.stateview.StateView.OnRetryClickListener

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 费用申请单类型
 *
 */
class MoneyTypeActivity : BaseActivity(), OnLoadMoreListener,
    OnEditorActionListener {

    /**
     * Wraps the root frame so the screen can switch between the list and the empty_data layout,
     * which also serves as the retry view.
     */
    private var stateView: StateView? = null
    private var adapter: MoneyTypeAdapter? = null
    /**
     * Item clicks index into this list by position, so it must match what the adapter shows.
     */
    private val mPersons: ArrayList<MoneyApplyTypeBean.ResultBean> = ArrayList()
    /**
     * 1-based page sent as "page"; onLoadMore raises it before the request and erroSellOrder
     * lowers it again if that request fails.
     */
    private var mPageNum = 1
    /**
     * Holds the running request so refreshData can cancel it; a stale page response then cannot
     * add rows after the reset.
     */
    private var sellJob: Job? = null
    /**
     * True from refreshData until a response arrives; succSellOrder uses it to clear old rows, and
     * erroSellOrder uses it to decide whether to roll back the page.
     */
    private var isRefresh = false
    private var currentSearch = ""

    /**
     * Value of FROM_INDEX from the caller, or -1 when it is absent, in which case taps do nothing.
     */
    private var fromIndex = 0

    /**
     * initView must run before initListener because the listeners attach to the adapter and
     * stateView it creates; initData starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_type)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById(R.id.fl_p98_root) as FrameLayout)
        stateView?.setRetryResource(R.layout.empty_data)
        (findViewById(R.id.sw_p98_refresh) as SwipeRefreshLayout).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        (findViewById(R.id.rv_p98_worker) as RecyclerView).setLayoutManager(
            LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
            )
        )
        adapter = MoneyTypeAdapter(
            R.layout.money_type_item_layout, mPersons
        )
        // With auto load-more, scrolling near the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        (findViewById(R.id.rv_p98_worker) as RecyclerView).setAdapter(adapter)
        (findViewById(R.id.et_p98_search) as EditText).setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        (findViewById(R.id.iv_p98_delete) as ImageView).setOnClickListener {
            (findViewById(R.id.et_p98_search) as EditText).setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        (findViewById(R.id.sw_p98_refresh) as SwipeRefreshLayout).setOnRefreshListener {
            refreshData()
        }
        (findViewById(R.id.iv_p98_back) as ImageView).setOnClickListener {
            finish()
        }
        // Any fromIndex other than -1 returns RESULT_OK; only MONEY_APPLY_EDIT adds data, so other
        // values return an empty intent.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            if (-1 != fromIndex) {
                val intent = Intent()
                when (fromIndex) {
                    MONEY_APPLY_EDIT -> {
                        val typeBeans = ArrayList<String>()
                        typeBeans.add(UIUtils.nullClear(bean.fname))
                        typeBeans.add(bean.fInterID.toString())
                        // The list holds the name at index 0 and the id as a string at index 1,
                        // for example ["Travel", "12"].
                        intent.putExtra("MONEY_APPLY_TYPE_NAME_ID", typeBeans)
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The keyword is trimmed, so input that is only spaces searches with an empty name.
        currentSearch = (findViewById(R.id.et_p98_search) as EditText).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if ((findViewById(R.id.sw_p98_refresh) as SwipeRefreshLayout).isRefreshing) {
            (findViewById(R.id.sw_p98_refresh) as SwipeRefreshLayout).setRefreshing(false)
        }
    }

    /**
     * After a failed refresh the page is already 1, so only the flag is cleared; after a failed
     * load-more, page 3 goes back to 2 so the next scroll asks for 3 again.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (isRefresh) {
            isRefresh = false
        } else {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, MoneyApplyTypeBean::class.java)
        val code = bean.code
        if (code == null || code != 200) {
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        } else {
            val result = bean.result
            // The old rows are cleared only when a successful response arrives, not when
            // refreshData runs, so they stay on screen until new data replaces them. A non-200
            // code clears the flag, so the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // On a first or refreshed page with no rows, the empty_data view is shown instead of
            // an empty list.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null) {
                if (result.isNotEmpty()) {
                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }
            }
            // A full page means more data may follow
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun sellPerson() {
        // The search text is taken at refresh, so load-more pages use the same keyword.
        val s = currentSearch
        val map = HashMap<String, Any>()
        map["fname"] = s
        map["limit"] = "10"
        map["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fyType")).addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow is launched in lifecycleScope, so it stops when the activity is destroyed.
        // Because catch sits after onEach, an exception thrown while parsing in succSellOrder also
        // reaches erroSellOrder.
        sellJob = flow { emit(await.await()) }.onEach {
            KLog.e(this@MoneyTypeActivity.javaClass,"exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass,"exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Only the keyboard's search action triggers a new search; other actions are left to the
     * default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {
        /**
         * Value a caller puts in FROM_INDEX to receive the type name and id as
         * "MONEY_APPLY_TYPE_NAME_ID".
         */
        const val MONEY_APPLY_EDIT = 3 //请款申请单

        const val FROM_INDEX = "FROM_INDEX"
    }

}
