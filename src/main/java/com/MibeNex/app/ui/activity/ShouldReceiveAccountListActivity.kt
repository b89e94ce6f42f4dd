/*
 * Shows a paged list of receivable-account orders from the shouldReceiveAccountList endpoint. The
 * user can sort it, group it by client or salesperson, narrow it by client, salesperson, date, a
 * six-value filter or a keyword, and open a row's detail screen. Each condition lives in a field,
 * and every change to one ends in refreshData, which resets paging and calls getSellOrder;
 * onLoadMore calls getSellOrder with the next page instead. getSellOrder builds the request from
 * those fields, and its flow hands the body to succSellOrder or any thrown error to erroSellOrder.
 * succSellOrder replaces or appends rows in mPersons, the list given to the adapter, then sets the
 * load-more state and writes the three totals.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShouldReceiveAccountListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldReceiveAccountListBean
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * Serves as both the adapter's load-more listener and the search box's editor-action listener, so
 * scrolling and the keyboard both lead back into this class.
 */
class ShouldReceiveAccountListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * Row store passed to the adapter in initView; it is changed only in succSellOrder, and each
     * change there is followed by notifyDataSetChanged.
     */
    private val mPersons = ArrayList<ShouldReceiveAccountListBean.ResultBean.OrderBean>()
    private var adapter: ShouldReceiveAccountListAdater? = null
    /**
     * 1-based page sent as page: refreshData resets it to 1 and onLoadMore raises it. A failed
     * load-more lowers it again, so the same page is requested next time.
     */
    private var mPageNum = 1
    /**
     * Keyword snapshot taken only by refreshData. Load-more requests reuse it, so text typed since
     * the last refresh is not sent until a search, a pull-to-refresh or another condition change.
     */
    private var currentSearch = ""
    /**
     * Latest request; refreshData cancels it so a response for the old conditions cannot be merged
     * into the reset list.
     */
    private var loadJob: Job? = null
    /**
     * Sort field code sent as sort; changeSequenceData sets it to 1, 2, 3 or 5.
     */
    private var currentSort = 1
    /**
     * Sort direction sent as sortup. It is 0 until the first changeSequenceData call, then flips
     * between 1 and 2 on every call.
     */
    private var currentSortUp = 0
    private var currentGroupBy = ""//分组方式 空:不分组 1:按客户分组 2:按业务员分组
    private var currentClient = ""//客户
    private var currentSeller = ""//业务员
    private var currentTimer = ""//时间选择
    private var isRefresh = false//是否为刷新
    private var stateView: StateView? = null
    /**
     * When filled, holds six values read by index in getSellOrder: 0 start date, 1 end date, 2
     * client name, 3 salesperson, 4 sent as fbillno, 5 sent as fwlxx.
     */
    private var mListResult = ArrayList<String>()//筛选条件

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_receive_account_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Wraps the list container so StateView can swap between the list and the empty_data
        // layout, which is set below as its retry view; succSellOrder shows it through showRetry.
        val params = StateView.inject(findViewById<FrameLayout>(R.id.fl_p511_goods_content))
        this.stateView = params
        stateView?.setRetryResource(R.layout.empty_data)

        //刷新组件
        val materialRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p511_goods_refresh)

        materialRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val multipleStatusView = findViewById<RecyclerView>(R.id.rv_p511_goods)
        multipleStatusView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = ShouldReceiveAccountListAdater(R.layout.should_receive_account_item_layout, mPersons)
        // Lets the adapter call onLoadMore by itself as the list is scrolled to its end.
        // loadMoreComplete, loadMoreEnd and loadMoreFail in the response handlers decide whether
        // it may ask again.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        multipleStatusView.adapter = adapter

        // Only the keyboard's search action sends a request; see onEditorAction.
        findViewById<EditText>(R.id.et_p511_goods_search).setOnEditorActionListener(this)
    }


    private fun initData() {
        // Starts on sort field 5. currentSortUp is still 0 here, so this first call shows the down
        // arrow, sets the direction to 1 and sends the first request.
        changeSequenceData(5)
    }

    private fun initListener() {
        // The result panel opens from this icon and closes when the panel itself is tapped.
        findViewById<ImageView>(R.id.iv_p511_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p511_result).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_p511_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p511_result).visibility = View.GONE
        }

        //排序
        findViewById<TextView>(R.id.tv_gqdatasort_p511).setOnClickListener {
            // Each sort header passes its own field code; changeSequenceData marks it and flips
            // the direction.
            changeSequenceData(1)
        }

        //排序
        findViewById<TextView>(R.id.tv_qktotalsort_p511).setOnClickListener {
            changeSequenceData(2)
        }

        //排序
        findViewById<TextView>(R.id.tv_qkdatasort_p511).setOnClickListener {
            changeSequenceData(3)
        }

        //排序-拖款合计
        findViewById<TextView>(R.id.tv_tkfamountsort_p511).setOnClickListener {
            changeSequenceData(5)
        }

        //状态一键还原
        findViewById<ImageView>(R.id.iv_p511_delete).setOnClickListener {
            // Reset restores the three picker labels and clears their values and the filter list,
            // but leaves the keyword. The request is sent by setGroupBy, so no separate
            // refreshData call is needed here.
            findViewById<TextView>(R.id.tv_client_p511).text = "客户"
            findViewById<TextView>(R.id.tv_timer_p511).text = "日期"
            findViewById<TextView>(R.id.tv_seller_p511).text = "业务员"

            currentClient = ""
            currentSeller = ""
            currentTimer = ""

            mListResult.clear()
            setGroupBy("")
        }

        //按客户分组
        findViewById<TextView>(R.id.tv_clientgroup_p511).setOnClickListener {
            setGroupBy("1")
        }

        //按业务员分组
        findViewById<TextView>(R.id.tv_sellergroup_p511).setOnClickListener {
            setGroupBy("2")
        }

        findViewById<TextView>(R.id.tv_timer_p511).setOnClickListener {
            val intent = Intent(this, TimeSelectActivity::class.java)
            // The date picker gets this request code as FROM_INDEX, and its result returns to
            // onActivityResult under the same code.
            intent.putExtra("FROM_INDEX", REQUEST_CODE_TIMER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }

        findViewById<TextView>(R.id.tv_client_p511).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SHOULD_RECEIVE_ACCOUNT)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }

        findViewById<TextView>(R.id.tv_seller_p511).setOnClickListener {
            val sellerIntent = Intent(this, SellerListActivity::class.java)
            sellerIntent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_SHOULD_RECEIVE_ACCOUNT)
            baseStartActivityForResult(sellerIntent, REQUEST_CODE_SELLER)
        }

        //筛选条件
        findViewById<ImageView>(R.id.iv_p511_filtration).setOnClickListener {
            // The filter screen's result replaces mListResult in onActivityResult.
            baseStartActivityForResult(Intent(this, GrossMarginSellFiltConditionActivity::class.java), REQUEST_P8_CODE_FILT_CONDITION)
        }

        //下拉刷新
        val materialRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p511_goods_refresh)
        materialRefreshLayout.setOnRefreshListener {
            refreshData()
        }

        //搜索内容清除
        findViewById<ImageView>(R.id.iv_p511_goods_delete).setOnClickListener {
            // Clearing the text is followed by refreshData, so currentSearch is re-read as empty.
            findViewById<EditText>(R.id.et_p511_goods_search).setText("")
            refreshData()
        }

        //返回
        findViewById<ImageView>(R.id.iv_p511_goods_back).setOnClickListener {
            finish()
        }

        // Retry on the empty_data view reloads page 1 with the current conditions.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //点击事件
        adapter?.setOnItemClickListener { _, _, position ->
            val listRemap = mPersons[position]

            val tranNumber = UIUtils.nullClear(listRemap.fTranNumber)
            // The detail screen takes [client number, salesperson]: this row's transaction number,
            // or, when grouped by salesperson, only the row's salesperson ("" if null).
            val listArray: ArrayList<String> = if (currentGroupBy == "2") arrayListOf("", UIUtils.nullClear(listRemap.fempname)) else arrayListOf(tranNumber)
            val intent = Intent(this, ShouldReceiveAccountListSecondActivity::class.java)
            intent.putExtra("FROM_ARRAY", listArray)
            baseStartActivity(intent)
        }
    }

    //切换排序字段，同一字段再次点击时切换升降序
    private fun changeSequenceData(sequenceType: Int) {

        // setCompoundDrawables draws with the drawable's own bounds, so each arrow is given a 20
        // by 12 box before use.
        val queryBD = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        queryBD?.setBounds(0, 0, 20, 12)

        val queryBU = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        queryBU?.setBounds(0, 0, 20, 12)

        // Only the tapped header gets the yellow border and the arrow. currentSortUp is one flag
        // for all fields, so each call flips it whichever header was tapped: from 1 the header
        // shows the up arrow and the flag becomes 2, otherwise it shows the down arrow and becomes
        // 1. For example, field 5 at start goes from 0 to down and 1; tapping field 2 next then
        // gives up and 2.
        currentSort = sequenceType
        when (sequenceType) {
            1 -> {
                findViewById<TextView>(R.id.tv_gqdatasort_p511).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_qktotalsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_qkdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_tkfamountsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_gqdatasort_p511).setCompoundDrawables(null, null, queryBU, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_gqdatasort_p511).setCompoundDrawables(null, null, queryBD, null)
                    currentSortUp = 1
                }

            }
            2 -> {
                findViewById<TextView>(R.id.tv_qktotalsort_p511).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_gqdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_qkdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_tkfamountsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_qktotalsort_p511).setCompoundDrawables(null, null, queryBU, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_qktotalsort_p511).setCompoundDrawables(null, null, queryBD, null)
                    currentSortUp = 1
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_qkdatasort_p511).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_qktotalsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_gqdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_tkfamountsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_qkdatasort_p511).setCompoundDrawables(null, null, queryBU, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_qkdatasort_p511).setCompoundDrawables(null, null, queryBD, null)
                    currentSortUp = 1
                }
            }
            5 -> {
                findViewById<TextView>(R.id.tv_tkfamountsort_p511).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_qkdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_qktotalsort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_gqdatasort_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_tkfamountsort_p511).setCompoundDrawables(null, null, queryBU, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_tkfamountsort_p511).setCompoundDrawables(null, null, queryBD, null)
                    currentSortUp = 1
                }
            }
        }

        // Any sort change reloads from page 1.
        refreshData()
    }

    //clientOrSeller为空 不按业务员或客户分组   1:按客户分组   2:按业务员分组
    private fun setGroupBy(clientOrSeller: String) {
        // A value other than "", "1" or "2" leaves both group buttons as they are, but it is still
        // stored and sent.
        when (clientOrSeller) {
            "" -> {
                //无选择
                findViewById<TextView>(R.id.tv_sellergroup_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "1" -> {
                //按客户分组
                findViewById<TextView>(R.id.tv_clientgroup_p511).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_sellergroup_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {
                //按业务员分组
                findViewById<TextView>(R.id.tv_sellergroup_p511).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_clientgroup_p511).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }

        // Stored before refreshData so getSellOrder both sends the new grouping and passes it to
        // the adapter.
        currentGroupBy = clientOrSeller
        refreshData()
    }

    //上拉加载更多
    override fun onLoadMore() {
        // isRefresh stays false here, so succSellOrder appends this page to the rows already
        // shown.
        mPageNum++
        getSellOrder()
    }

    //刷新
    private fun refreshData() {
        mPageNum = 1
        // succSellOrder clears the list only while this flag is set. A failed or non-200 response
        // clears it, so the old rows stay and a later page is appended to them.
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p511_goods_search).text.toString().trim()
        // Cancelling first stops an earlier in-flight page from landing after this reset.
        loadJob?.cancel()

        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so any returned Intent is handled; a missing one ends
        // handling here.
        if (data == null) {
            return
        }

        when (requestCode) {
            //回传搜索条件参数
            REQUEST_P8_CODE_FILT_CONDITION -> {
                val arrayList = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                // A missing or empty list leaves the previous filter in place and sends no
                // request.
                if (arrayList.isNullOrEmpty()) return

                mListResult.clear()
                mListResult.addAll(arrayList)
                refreshData()
            }

            //客户选择
            REQUEST_CODE_CLIENT -> {
                val arrayList = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (arrayList.isNullOrEmpty()) return
                // The client picker's list must hold at least six items: item 5 is sent as client
                // and item 0 becomes the label.
                currentClient = arrayList[5]
                findViewById<TextView>(R.id.tv_client_p511).text = arrayList[0]

                refreshData()
            }

            //业务员选择
            REQUEST_CODE_SELLER -> {
                val arrayList = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (arrayList.isNullOrEmpty()) return

                // Item 0 is both the value sent as seller and the label shown.
                currentSeller = arrayList[0]
                findViewById<TextView>(R.id.tv_seller_p511).text = arrayList[0]

                refreshData()
            }

            //时间选择
            REQUEST_CODE_TIMER -> {
                val timerReq = data.getStringExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (UIUtils.isNull(timerReq)) return

                // The date arrives as one string under the same key and is sent as timer
                // unchanged.
                currentTimer = timerReq!!
                findViewById<TextView>(R.id.tv_timer_p511).text = timerReq
                refreshData()
            }
        }
    }

    private fun getSellOrder() {

        // Passes the grouping mode to the adapter before every page, load-more pages included.
        adapter?.fromGroupByText(currentGroupBy)

        // 搜索内容
        val searchContent = currentSearch
        val map = HashMap<String, Any>()

        // A non-empty filter list must hold at least six entries, because they are read by fixed
        // index.
        if (mListResult.isNotEmpty()) {
            map["fwlxx"] = mListResult[5]
            map["fbillno"] = mListResult[4]
            map["fywyname"] = mListResult[3]    //业务员
            map["fname"] = mListResult[2]       //客户名称
            map["start_time"] = mListResult[0]  //开始日期
            map["end_time"] = mListResult[1]    //结束日期
        }

        // These three keys are always sent, as empty strings when no client, salesperson or date
        // is chosen.
        map["seller"] = currentSeller
        map["timer"] = currentTimer
        map["client"] = currentClient

        map["groupby"] = currentGroupBy
        map["keyword"] = searchContent
        // Asks for 10 rows per page; succSellOrder compares the page size with 10 to decide
        // whether more may exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp

        // onEach runs upstream of catch, so an exception thrown inside succSellOrder, such as a
        // parse failure, reaches erroSellOrder as well as request errors. The job runs in
        // lifecycleScope and ends with the activity.
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/shouldReceiveAccountList"))
                .addAll(map)
                .toFlow<String>()
                .onEach { succSellOrder(it) }
                .catch { erroSellOrder(it) }
                .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {

        // Stopping the pull-to-refresh spinner comes first, so it ends on every outcome below.
        stopRefresh()

        //解析数据
        val returnInfo = JSON.parseObject(responses, ShouldReceiveAccountListBean::class.java)

        // Returns before the list is touched, so the old rows stay on screen; isRefresh is
        // cleared.
        if (returnInfo.code == null || returnInfo.code != 200) {
            UIUtils.showToastDefault(returnInfo.message)
            // Only a failed load-more steps the page back and marks the footer failed; a failed
            // page-1 request leaves the page at 1.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }

        val result = returnInfo.result
        //获得结果
        val list = result?.order

        //判断是否为刷新操作
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }

        //第一页无数据显示重试页面
        if (mPersons.isEmpty()) {
            // mPersons is empty right after a refresh clear, or when nothing is shown yet. A
            // refresh that returns 0 rows clears the old rows, shows the empty_data view and
            // notifies the adapter so the old rows vanish. A refresh that returns 4 rows shows the
            // list, and the rows are added below.
            stateView?.showContent()
            if (list == null || list.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }

        if (!list.isNullOrEmpty()) {
            mPersons.addAll(list)
            adapter?.notifyDataSetChanged()
        }

        // 数据等于10，可能还有数据能加载
        if (list != null && list.size == 10) {
            // Exactly 10 rows, equal to the limit, means another page may exist, so load-more
            // stays open; a null list or fewer rows end it. With 23 rows in all, the pages give
            // 10, 10 and 3, and the third ends it. With 20 rows, a third request returns 0 rows
            // and ends it. The totals below are overwritten by every successful page.
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }

        //设置合计金额
        setTotalPrice(returnInfo.fbillsumamount, returnInfo.fwjsamount, returnInfo.tkfamount)
    }

    private fun erroSellOrder(error: Throwable) {
        // Mirrors the non-200 branch of succSellOrder: the spinner stops, a failed load-more goes
        // back one page, and isRefresh is cleared.
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    //停止刷新
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p511_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p511_goods_refresh).isRefreshing = false
        }
    }

    //设置合计金额
    private fun setTotalPrice(fbillsumamount: String?, fwjsamount: String?, tkfamount: String?) {
        //总金额
        findViewById<TextView>(R.id.tv_p511_totalm).text = String.format("合计 : %s", UIUtils.getTotalBigDecimal(fbillsumamount))
        //未结算金额
        findViewById<TextView>(R.id.tv_p511_num).text = String.format("未结算 : %s", UIUtils.getTotalBigDecimal(fwjsamount))
        //拖款金额
        findViewById<TextView>(R.id.tv_p511_tkfamount).text = String.format("拖款 : %s", UIUtils.getTotalBigDecimal(tkfamount))
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action is consumed and returns true; any other action returns
        // false and is left to default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * All four result branches in onActivityResult read their extras under this single key;
         * the request codes below tell them apart.
         */
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"                        //搜索条件回传(全部)
        /**
         * The request codes 3, 5, 6 and 7 are distinct, so onActivityResult can route each result
         * by its code.
         */
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3

        //时间选择回传
        private const val REQUEST_CODE_TIMER = 5

        //客户选择回传
        private const val REQUEST_CODE_CLIENT = 6

        //业务员选择回传
        private const val REQUEST_CODE_SELLER = 7
    }
}
