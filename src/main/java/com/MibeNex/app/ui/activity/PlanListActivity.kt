/*
 * Shows a server-provided list that loads ten rows per page, lets the user pick a row, and hands
 * that row's name and id back to the screen that started it. onCreate builds the views, reads the
 * caller's index from the intent, then runs refreshData. refreshData and onLoadMore both go
 * through sellPerson, which posts the page number and passes the reply to succSellOrder or, on any
 * exception, to erroSellOrder. Those handlers change mPersons, the list the adapter draws, and
 * they work with mPageNum and isRefresh to keep paging consistent. A row tap sets a result intent
 * and closes the screen only when the caller supplied an index.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PlanListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PlanListBean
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

class PlanListActivity:BaseActivity(), OnLoadMoreListener {
    /**
     * This same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mPersons = ArrayList<PlanListBean.ResultBean>()
    private var adapter: PlanListAdapter? = null
    /**
     * One-based page number sent as "page". onLoadMore raises it and erroSellOrder lowers it
     * again, so a failed page is requested again.
     */
    private var mPageNum = 1
    /**
     * True from refreshData until a successful code-200 reply arrives. That reply replaces the
     * list instead of adding to it, and while the flag is set onLoadMore does not advance the
     * page.
     */
    private var isRefresh = false
    /**
     * Holds the latest request so that refreshData can cancel it before starting again from page
     * 1.
     */
    private var sellPersonJob: Job? = null
    /**
     * Stays -1 when the caller passed no index, and then row taps do nothing.
     */
    private var fromIndex: Int = -1
    private var stateView: StateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry view is set to the empty_data layout, so showRetry doubles as the empty-list
        // display.
        val mStateView: StateView? = StateView.inject(findViewById<FrameLayout>(R.id.fl_p102_root))
        this.stateView = mStateView
        if (mStateView != null) {
            mStateView.setRetryResource(R.layout.empty_data)
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p102_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_p102_worker).setLayoutManager(linearLayoutManager)

        adapter = PlanListAdapter(R.layout.plan_list_item_layout, mPersons)
        // With auto load-more on, scrolling near the end calls onLoadMore through the listener
        // registered on the next line.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p102_worker).setAdapter(adapter)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX_WORKER, -1)
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p102_refresh).setOnRefreshListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p102_back).setOnClickListener {
            finish()
        }

        // The result is a two-element list with the name first and the id second. The extra key
        // depends on fromIndex: for example 9 gives "FROM_BEAN", 8 gives "CODE_REQUEST_BEAN", and
        // 5 gives "DEPARTMENT_NAME". An index that matches no branch, such as 4, still returns
        // RESULT_OK but with no extra.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val mPersonInfo: PlanListBean.ResultBean = mPersons[position]

            if (-1 != fromIndex) {
                val intent = Intent()
                when (fromIndex) {
                    SELL_OUT_RELATION -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    PURCHASE_IN_RELATION -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    WAREHOUSE_CHANGE_RELATION -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    WAIT_CHECK_RELATION -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    SELL_OUT_MINGXI -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    FROM_PRODUCT_IN_MING -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    FROM_SHELF_EDIT_LU_BING -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                    FROM_SHELF_DETAIL -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("FROM_BEAN", list)
                    }
                    FROM_STOCK_TAKING -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("CODE_REQUEST_BEAN", list)
                    }
                    FROM_BEILIAO_SCAN_EDIT -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("RESULT_CODE_BEAN", list)
                    }
                    ADD_PRODUCT_IN -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    FROM_SELL_OUT -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("CODE_02_REQUEST_BEAN", list)
                    }

                    FROM_PRODUCT_LING_LIAO_ADD -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }

                    XLH_WAREHOUSE_IN -> {
                        val list = ArrayList<String?>()
                        list.add(mPersonInfo.fName.toString() + "")
                        list.add(mPersonInfo.fid.toString() + "")
                        intent.putExtra("DEPARTMENT_NAME", list)
                    }
                }

                // The result must be set before finish so the caller receives it.
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onLoadMore() {
        // Example: after page 2 has loaded, this requests page 3. If a refresh is still pending,
        // page 1 is requested again, and its reply clears the list.
        if (!isRefresh) mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling first keeps an older, slower reply from adding rows after the list has been
        // reset to page 1.
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p102_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p102_refresh).isRefreshing = false
        }
    }

    /**
     * Also runs for exceptions thrown inside succSellOrder, because the catch in sellPerson sits
     * after onEach. Example: page 3 fails, mPageNum returns to 2, and the next onLoadMore asks for
     * 3 again. After a failed refresh isRefresh stays true, so the page stays at 1.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (!isRefresh) mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * The reply counts as a success only when it is non-empty and its parsed code is 200. Any
     * other reply shows a toast and leaves the list and the paging state unchanged.
     */
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        if (null != responses && responses.isNotEmpty()) {
            val laderBoardBean = JSON.parseObject(
                responses,
                PlanListBean::class.java
            )
            val code = laderBoardBean.code
            if (null != code && code == 200) {
                val salesRankList = laderBoardBean.result
                if (isRefresh) {
                    // The list is cleared only here, on the first good reply after a refresh, so
                    // the old rows stay visible until new data arrives.
                    mPersons.clear()
                    isRefresh = false
                }

                // This branch runs only when nothing is shown yet, that is on the first page or
                // after a refresh. An empty or missing result then shows the empty_data view
                // instead of the list.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (null == salesRankList || salesRankList.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                // The rows are added to the shared list that the adapter draws.
                if (null != salesRankList && salesRankList.isNotEmpty()) {
                    mPersons.addAll(salesRankList)
                    adapter?.notifyDataSetChanged()
                }

                // A full page of 10 means more pages may follow
                if(null != salesRankList && salesRankList.size == 10){
                    adapter?.loadMoreModule?.loadMoreComplete()
                }else{
                    // A null result or any size other than 10 stops further load-more calls. For
                    // example, a page of 7 rows ends paging.
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }

            } else {
                // A server code other than 200 shows the server's message.
                UIUtils.showToastDefault(laderBoardBean.message)
            }
        } else {
            // A null or empty body is reported with a toast, and the list stays as it was.
            UIUtils.showToastDefault("null of responses")
        }
    }


    /**
     * "limit" is sent as the string "10", which matches the size-10 check in succSellOrder. "page"
     * comes from mPageNum, and "Fname" comes from the current user bean.
     */
    private fun sellPerson() {
        val map = HashMap<String, Any?>()
        map["limit"] = "10"
        map["page"] = mPageNum
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/getSchemeList"))
            .addAll(map)
            .toParser<String>(object : SimpleParser<String>() {})
        // The flow emits the one awaited reply and is launched in lifecycleScope, so it is
        // cancelled when the activity is destroyed. Because catch comes after onEach, an exception
        // from the request or from succSellOrder is handled by erroSellOrder.
        sellPersonJob = flow {
            emit(await.await())
        }.onEach {
            // Logs the whole reply body at error level before parsing it.
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Callers pass one of these integers under the FROM_INDEX_WORKER extra. The click handler
     * switches on the value to choose the result key, so a caller's value must equal one of these
     * to get a row back.
     */
    companion object {
        const val FROM_INDEX_WORKER: String = "FROM_INDEX_WORKER"
        const val WAREHOUSE_CHANGE_RELATION: Int = 13
        const val WAIT_CHECK_RELATION: Int = 12
        const val SELL_OUT_RELATION: Int = 5
        const val PURCHASE_IN_RELATION: Int = 3

        const val SELL_OUT_MINGXI: Int = 16
        const val FROM_PRODUCT_IN_MING: Int = 15
        const val FROM_SHELF_EDIT_LU_BING: Int = 6
        const val FROM_SHELF_DETAIL: Int = 9
        const val FROM_STOCK_TAKING: Int = 8
        const val FROM_BEILIAO_SCAN_EDIT: Int = 7
        const val ADD_PRODUCT_IN: Int = 10
        const val FROM_SELL_OUT: Int = 11
        const val FROM_PRODUCT_LING_LIAO_ADD: Int = 18
        const val XLH_WAREHOUSE_IN: Int = 17
    }
}
