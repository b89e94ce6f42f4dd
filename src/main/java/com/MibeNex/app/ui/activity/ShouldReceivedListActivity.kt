/*
 * Shows a paged list of receivable orders loaded by a JSON POST, with pull-to-refresh, automatic
 * load-more, keyword search, a sort toggle and filter conditions returned from another screen.
 * Every full reload goes through refreshData, which resets the page to 1, sets isRefresh, captures
 * the search text, cancels the running load and calls getSellOrder. Load-more only advances
 * mPageNum. getSellOrder builds the request from the shared fields mPageNum, currentSort,
 * currentSortUp, currentSearch and mListResult. Its response goes to succSellOrder or
 * erroSellOrder, which update mPersons, the adapter, the state view and the load-more state.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShouldReceivedListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldReceivedBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_should_received_all.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

class ShouldReceivedListActivity :BaseActivity(),OnLoadMoreListener,TextView.OnEditorActionListener {

    /**
     * The adapter receives this same list at construction, so it must be changed in place and
     * followed by a notify call rather than reassigned.
     */
    private val mPersons: ArrayList<ShouldReceivedBean.ResultBean.OrderBean> =  arrayListOf()
    private var stateView: StateView? = null
    /**
     * Set by refreshData and cleared by the next response, so only the first page after a reset
     * clears the list before appending.
     */
    private var isRefresh = false
    private var adapter: ShouldReceivedListAdater? = null
    /**
     * Filter values returned by the filter screen. When non-empty, getSellOrder reads indexes 0 to
     * 3 as start time, end time, fname and fywyname.
     */
    private var mListResult: ArrayList<String> = arrayListOf()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_received_all)
        initView()
        // initView must run first, because the first request made here uses the adapter and
        // stateView.
        initData()
        initListener()
    }


    /**
     * 加载布局
     */
    private fun initView() {
        // The retry layout is the empty_data view. It is shown both when there are no rows and
        // when the server returns a non-200 code.
        stateView = StateView.inject(this.fl_p12_goods_content)
        stateView?.setRetryResource(R.layout.empty_data)
        this.sw_p12_goods_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        this.rv_p12_goods.layoutManager = LinearLayoutManager(this)
        adapter =  ShouldReceivedListAdater(R.layout.goods_p12_item_layout, mPersons)
        // With auto load-more, onLoadMore fires near the list end until succSellOrder calls
        // loadMoreEnd.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        this.rv_p12_goods.adapter = adapter
        this.et_p12_goods_search.setOnEditorActionListener(this)
    }



    /**
     * 加载数据
     */
    private fun initData() {
        // 请求数据
        changeSequenceData(1)
    }

    private fun initListener() {

        iv_p12_result.setOnClickListener {
            ll_p12_result.visibility = View.VISIBLE
        }
        ll_p12_result.setOnClickListener {
            ll_p12_result.visibility = View.GONE
        }

        iv_p12_filtration.setOnClickListener {
            // The chosen conditions come back through onActivityResult.
            baseStartActivityForResult(Intent(this,ShouldReceivedFiltConditionActivity::class.java), REQUEST_FILT_CONDITION)
        }

        sw_p12_goods_refresh.setOnRefreshListener { refreshData() }
        iv_p12_goods_delete.setOnClickListener {
            // The text is cleared first because refreshData reads the search box into
            // currentSearch.
            et_p12_goods_search.setText("")
            refreshData()
        }
        iv_p12_goods_back.setOnClickListener { finish() }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        tv_totalsort_p12.setOnClickListener {
            // Tapping the header again flips currentSortUp between 1 and 2 and reloads from page
            // 1.
            changeSequenceData(1)
        }
        iv_p12_filtdelete.setOnClickListener {
            // With the list empty, getSellOrder leaves out the time and name keys.
            mListResult.clear()
            refreshData()
        }

        //Item 点击


        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            // Rows without ftrannumber do not open the detail screen.
            if(UIUtils.isNull(bean.ftrannumber)){
                UIUtils.showToastDefault("请检查客户编号")
                return@setOnItemClickListener
            }
            val intent = Intent(this, ShouldReceivedAllDetailActivity::class.java)
            // The whole bean is passed as an extra, so its type must be Serializable or Parcelable
            // for putExtra to accept it.
            intent.putExtra("FROM_BEAN", bean)
            baseStartActivity(intent)
        }


    }
    private var currentSort = 1 //当前排序方式
    /**
     * Stays 0 only until the first changeSequenceData(1), which sets it to 1, so the first request
     * already sends sortup 1.
     */
    private var currentSortUp = 0 //当前升降序


    /**
     *    sort = 1 时 sortup= 1时 综合升序（最后更新时间）
     *    sort = 1 时 sortup= 2时 综合降序（最后更新时间）
     */
    private fun  changeSequenceData(sort:  Int) {
        //判断需要转换为什么？
        // 升序还是降序
        val down = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // arrow would not appear.
        down?.setBounds(0, 0, 20, 12) //必须设置图片大小，否则不显示
        val up = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        up?.setBounds(0, 0, 20, 12)
        currentSort = sort
        when (sort) {
            1 -> {  //综合@
                // Trace: 0 becomes 1 with the down arrow, a tap makes it 2 with the up arrow, and
                // the next tap makes it 1 again.
                if (currentSortUp == 1) {
                    currentSortUp = 2
                    tv_totalsort_p12.setCompoundDrawables(null, null, up, null)
                } else {
                    currentSortUp = 1
                    tv_totalsort_p12.setCompoundDrawables(null, null, down, null)
                }
            }
            else -> {

            }
        }

        refreshData()
    }
    /*上拉加载更多Listener*/
    override fun onLoadMore() {
        // isRefresh is not set here, so the new page is appended to mPersons.
        mPageNum++
        getSellOrder()
    }

    /*下拉刷新*/
    private fun refreshData() {
        mPageNum=1
        isRefresh = true
        // The search text is read only here, so typing without submitting does not change the
        // keyword sent by later load-more pages.
        currentSearch = et_p12_goods_search.text.toString().trim()
        // Cancelling stops a stale response from an earlier page being appended after the reset.
        loadJob?.cancel()
        getSellOrder()

    }



    /**
     * 解析筛选结果
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent ends handling for every request code.
        if (data == null) {
            return
        }
        // 获取筛选回调对象赋值
        if (requestCode == REQUEST_FILT_CONDITION && resultCode == RESULT_OK) {
            val fltresult = data.getStringArrayListExtra(REQUEST_FILT_RETURE)
            // A missing or empty result keeps the current filter untouched.
            if (fltresult == null || fltresult.isEmpty()) {
                return
            }
            mListResult.clear()
            mListResult.addAll(fltresult)
            refreshData()
        }
    }



    private var mPageNum = 1
    private var currentSearch = ""
    private var loadJob: Job? = null
    /**
     * aPP销售订单
     */
    private fun getSellOrder() {
        val keyWord=currentSearch
        val map = HashMap<String, Any>()
        // 筛选
        if (!mListResult.isNullOrEmpty()) {
            // A non-empty filter is assumed to hold at least four entries.
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
            map["fname"] = mListResult[2]
            map["fywyname"] = mListResult[3]
        }
        map["page"] =mPageNum  //页数
        map["sort"] = currentSort
        map["sortup"] = currentSortUp
        map["keyword"] = keyWord
        // A limit of 10 matches the full-page check in succSellOrder.
        map["limit"] = "10"

        // Only the latest job is kept, so a load-more overwrites it and refreshData can cancel
        // only the most recent request.
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ysfk"))
            .addAll(map)
            .toFlow<String>()
            .onEach { responses ->
                // 网络请求 + 解析
                KLog.e(this::class.java,"exception",responses)
                // Collection runs in lifecycleScope, so it is cancelled when the activity is
                // destroyed.
                succSellOrder(responses)
            }
            .catch { e ->
                KLog.e(this::class.java,"exception",e.message)
                // catch sits after onEach, so it also handles exceptions thrown inside
                // succSellOrder, such as JSON parse failures.
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope) // 绑定生命周期
    }

    /**
     * 处理成功的结果
     */
    private fun succSellOrder(result: String?) {
        stopRefresh()

        // The total is set before the code is checked, so it is updated even for non-200
        // responses.
        val data = JSON.parseObject(result, ShouldReceivedBean::class.java)
        setTotal(data.fbalamount)
        when (data.code) {
            200 -> {
                val array = data.result?.order
                //Full Data
                if(isRefresh) {
                    mPersons.clear()
                    isRefresh=false
                }

                // An empty list means the first page. The content view is shown first, and if
                // there are also no rows it switches to the empty/retry view.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (array.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!array.isNullOrEmpty()) {
                    mPersons.addAll(array)
                    adapter?.notifyDataSetChanged()
                }
                //每页显示10条
                if (array != null && array.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                UIUtils.showToastDefault(data.message)
                // Stepping the page back makes the next load-more ask for the same page again.
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
                stateView?.showRetry()
            }
        }
    }

    // 综合的合计信息设置
    private fun setTotal(fbalamount: String?) {
        // The text is a fixed label followed by the amount formatted by getTotalBigDecimal.
        this.tv_p12_total.text = "合计：" +UIUtils.getTotalBigDecimal(fbalamount)
    }

    /**
     * 处理失败的结果
     */
    private fun erroSellOrder(e: Throwable) {
        // Unlike the non-200 case, a thrown error leaves the state view as it was.
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(e.message)
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        // The guard avoids resetting the indicator when no pull-to-refresh is active.
        if (sw_p12_goods_refresh.isRefreshing) {
            sw_p12_goods_refresh.isRefreshing = false
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a reload. Other actions return false so the
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {
        /**
         * REQUEST_FILT_RETURE is the extra key the filter screen uses to return its string list.
         */
        private const val REQUEST_FILT_CONDITION = 3
        const val REQUEST_FILT_RETURE = "REQUEST_FILT_RETURE"
    }
}
