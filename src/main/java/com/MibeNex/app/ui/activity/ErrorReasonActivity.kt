/*
 * Shows a list of failure reasons taken from the reason_item string array, with pull-to-refresh,
 * automatic load-more and an empty/retry view. Tapping a reason finishes the activity with
 * RESULT_OK. The caller picks, through SELL_PERSON_FROM_INDEX, whether the tapped text is attached
 * as ERROR_REASON_DATA. refreshData, onLoadMore and sellPerson share the page counter and the
 * refresh flag. sellPerson reads the same local array whatever the page, and it works
 * synchronously.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.RersonAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

/**
 * 失败的原因以及联系人
 */
class ErrorReasonActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Reset to 1 on refresh and incremented on load-more; sellPerson never reads it.
     */
    private var mPageNum = 0
    private val mPersons = ArrayList<String>()
    /**
     * Set by refreshData so that the next sellPerson clears mPersons before appending, then reset
     * once used.
     */
    private var isRefresh = false
    private var stateView: StateView? = null
    private var adapter: RersonAdapter? = null
    /**
     * Defaults to -1 when the extra is absent; it decides what the item click puts into the
     * result.
     */
    private var fromIndex = 0

    companion object {
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"

        /**
         * 添加联系人
         */
        const val ADD_CONTACT_SELL_PERSON = 3
        /**
         * 新建订单填入错误原因
         */
        const val ADD_CONTACT_SELL_PERSON_NO_START = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_reason)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry view uses the empty_data layout, and its retry click calls refreshData.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p128_root))
        stateView?.setRetryResource(R.layout.empty_data)
        //设置颜色
        findViewById<SwipeRefreshLayout>(R.id.sw_p128_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p128_reason).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = RersonAdapter(R.layout.rerson_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the end of the list is
        // reached.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p128_reason).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(SELL_PERSON_FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p128_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p128_back).setOnClickListener {
            finish()
        }
        // position indexes mPersons, the same list the adapter shows. For fromIndex 3 or 5 the
        // tapped text goes under ERROR_REASON_DATA; any other value, including -1, still returns
        // RESULT_OK but with no extra.
        adapter?.setOnItemClickListener { _, _, position ->
            val sellerInfo = mPersons[position]
            val intent = Intent()
            when (fromIndex) {
                //添加联系人 添加跟进
                ADD_CONTACT_SELL_PERSON -> intent.putExtra("ERROR_REASON_DATA", sellerInfo)
                ADD_CONTACT_SELL_PERSON_NO_START->intent.putExtra("ERROR_REASON_DATA", sellerInfo)

            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The counter is incremented before loading, so the first load-more after a refresh counts as
     * page 2.
     */
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    /**
     * 刷新
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p128_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p128_refresh).isRefreshing = false
        }
    }

    private fun sellPerson() {
        // The spinner is stopped first because the data is local and already available.
        stopRefresh()
        val stringArray = resources.getStringArray(R.array.reason_item)
        val data = stringArray.toList()
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // An empty list first shows content. It switches to the retry view only when the array is
        // also empty, giving the user a way to call refreshData again.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (data.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }

        if (data.isNotEmpty()) {
            mPersons.addAll(data)
            adapter?.notifyDataSetChanged()
        }

        // Exactly 10 reasons count as a full page and leave load-more open. Any other count, for
        // example 7, calls loadMoreEnd and stops further loading.
        if (data.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

}
