/*
 * Shows a searchable list of BOM groups, loaded ten at a time from the queryBOMGroupList endpoint,
 * and can hand the tapped group back to the screen that started it. Search, pull-to-refresh, the
 * clear button and the retry view all go through refreshData. It cancels any running request, goes
 * back to page one and stores the keyword, while load-more only moves to the next page. sellPerson
 * posts the request and passes the reply to succSellOrder or erroSellOrder. Both share mPageNum
 * and isRefresh to decide whether rows are replaced or appended and how paging is rolled back.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyTypeAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyTypeBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_bom_group_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * UseDes:BOM单分组列表
 */
class BOMGroupListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Backing list handed to the adapter; it is changed in place and the adapter notified, so it
     * must not be reassigned.
     */
    private val mPersons = ArrayList<MoneyApplyTypeBean.ResultBean>()
    private var mPageNum = 1
    private var adapter: MoneyTypeAdapter? = null

    /**
     * Request code from the launching intent; -1 means no caller is waiting for a result, so taps
     * do nothing.
     */
    private var fromIndex = 0
    /**
     * Set by refreshData and cleared by whichever handler sees the reply, so the next successful
     * page replaces the rows instead of appending to them.
     */
    private var isRefresh = false
    private var currentSearch = ""
    private var stateView: StateView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bom_group_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p598_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p598_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p598_worker.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        adapter = MoneyTypeAdapter(R.layout.money_type_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p598_worker.adapter = adapter
        et_p598_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        iv_p598_delete.setOnClickListener {
            et_p598_search.setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }

        })
        sw_p598_refresh.setOnRefreshListener { refreshData() }
        iv_p598_back.setOnClickListener { finish() }
        // Builds a two-element list of the name and the interID as text. Only CODE_BOM_LIST
        // attaches it; any other code except -1 still finishes with RESULT_OK and no extra.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            val resultBean: MutableList<Any> = ArrayList()
            resultBean.add(UIUtils.nullClear(bean.fname))
            resultBean.add(bean.fInterID.toString())
            if (-1 != fromIndex) {
                val intent = Intent()
                if (fromIndex == CODE_BOM_LIST) {
                    intent.putExtra("BOM_RESULT_BEAN", resultBean as Serializable)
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

    private var loadJob: Job? = null
  private  fun refreshData() {
        // Cancelling the previous flow keeps a late page for an old keyword from being appended
        // after the list is cleared.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_p598_search.text.toString().trim()
        sellPerson()
    }



    private   fun stopRefresh() {
        if (sw_p598_refresh.isRefreshing) sw_p598_refresh.isRefreshing = false
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (isRefresh) {
            // The old rows stay, so the page count goes back to what they hold.
            isRefresh = false
            // Example: with 25 rows kept this gives page 2, so the next load-more asks for page 3.
            mPageNum = mPersons.size / 10
        } else {
            // Undoes the increment from onLoadMore, so the same page is requested again.
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, MoneyApplyTypeBean::class.java)
        if (bean.code != null && bean.code == 200) {
            val result = bean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // After a refresh the list is empty here, so the content view is shown and then
            // swapped for the empty_data retry layout if the page brought no rows.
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
            // Exactly ten rows, the requested limit, means more may follow; fewer rows or a null
            // result end paging.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }
    }

    private  fun sellPerson() {

        // The search text is taken at refresh, so load-more pages keep the same keyword.
        val searchKey = currentSearch
        val params = HashMap<String, Any>()
        params["fname"] = searchKey
        params["limit"] = "10"
        params["page"] = mPageNum


        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryBOMGroupList"))
            .addAll(params).toParser(object : SimpleParser<String>() {})
        // Because catch sits below onEach, an exception thrown while parsing or applying the reply
        // in succSellOrder also ends up in erroSellOrder.
        loadJob = flow { emit(await.await()) }
            .onEach { KLog.e(javaClass, "exception", it); succSellOrder(it) }
            .catch {
                KLog.e(javaClass, "exception", it.message);erroSellOrder(
                it
            )
            }
            .launchIn(lifecycleScope)

    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is consumed; other actions return false and get the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {

        const val FROM_INDEX = "FROM_INDEX"

        /**
         * The one FROM_INDEX value for which a tap puts the selection into the result.
         */
        const val CODE_BOM_LIST = 3


    }
}
