/*
 * Shows a vertical list of entries in a RecyclerView, with pull-to-refresh, a retry view and
 * load-more paging. Refresh, retry and load-more all go through sellPerson to succSellOrder.
 * succSellOrder reads the R.array.model_item string array, appends it to mPersons and then marks
 * load-more as ended. The isRefresh flag, set only by refreshData, makes the next load clear the
 * list first, so a refresh replaces the contents rather than adding to them.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ModelListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_model_list.*

/**
 * des：模型列表
 */

class ModelListActivity : BaseActivity(), OnLoadMoreListener {

    // Backing list handed to the adapter in initView; succSellOrder changes it in place and then
    // calls notifyDataSetChanged.
    private val mPersons = mutableListOf<String>()
    private var adapter: ModelListAdapter? = null
    private var stateView: StateView? = null
    private var mPageNum = 1
    // One-shot flag: refreshData sets it and succSellOrder clears it after emptying mPersons.
    private var isRefresh = false
    private var fromIndex = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_model_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p103_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p103_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p103_worker.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ModelListAdapter(R.layout.model_list_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore on this activity as the list nears
        // its end.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p103_worker.adapter = adapter
    }

    private fun initData() {
        // Falls back to -1 when the launching Intent carries no FROM_INDEX_WORKER extra.
        fromIndex = intent.getIntExtra(FROM_INDEX_WORKER, -1)

        sellPerson()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        sw_p103_refresh.setOnRefreshListener {
            refreshData()
        }

        iv_p103_back.setOnClickListener {
            finish()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            when (fromIndex) {

            }
        }

    }

    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    /**
     * 刷新
     */
    private fun refreshData() {
        // Resets to page 1 and flags the coming load to replace the list instead of appending.
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        // Only switches the spinner off when it is showing, so loads not started by a swipe leave
        // it alone.
        if (sw_p103_refresh.isRefreshing) {
            sw_p103_refresh.isRefreshing = false
        }
    }

    private fun sellPerson() {
        succSellOrder("")
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()

        val stringArray = UIUtils.getResource().getStringArray(R.array.model_item)
        val datas = stringArray.toMutableList()

        // Example: the first load appends the N array entries. A refresh clears the list and
        // appends them again, so it holds N rather than 2N.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        mPersons.addAll(datas)
        adapter?.notifyDataSetChanged()
        // Tells the load-more module there is nothing further, so auto load-more stops calling
        // onLoadMore.
        adapter?.loadMoreModule?.loadMoreEnd()

    }

    companion object {
        const val FROM_INDEX_WORKER = "FROM_INDEX_WORKER"
    }

}
