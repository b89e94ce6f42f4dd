/*
 * Shows a paged list of purchase-in summary rows from the /api/app2/purchaseInSummaryList
 * endpoint, with filters, grouping, sorting and a keyword search. Click handlers and
 * onActivityResult write the filter state into fields, and each change goes through refreshData,
 * which resets to page 1 and calls getSellOrder. Load-more raises the page number and calls
 * getSellOrder directly. getSellOrder posts all of the state as JSON and collects the reply on
 * lifecycleScope. succSellOrder parses the reply with fastjson, then clears or appends rows in
 * mPersons, which the adapter shares, and drives the StateView, the load-more module and the
 * totals. erroSellOrder rolls the page back.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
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
import com.MibeNex.app.adapter.PurchaseInSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseInSummaryListBean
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
 * Implements OnLoadMoreListener for the adapter's load-more module and OnEditorActionListener for
 * the search box, so both callbacks are methods of this class.
 */
class PurchaseInSummaryListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * The request codes are all different, so onActivityResult can tell which picker screen
     * returned.
     */
    companion object {
        /**
         * Extra key that onActivityResult reads for the warehouse, brand, supplier, seller and
         * time results.
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"

        private const val REQUEST_CODE_WAREHOUSE_LIST = 6        //仓库列表

        private const val REQUEST_CODE_PINPAI = 7        //品牌

        private const val REQUEST_CODE_TIMER = 8        //时间

        private const val REQUEST_CODE_FSUPPLY = 9          //供应商

        private const val REQUEST_CODE_SELLER = 10          //业务员

        private const val REQUEST_p529_CODE_FILT_CONDITION = 3        //过滤模板

        /**
         * Extra key under which the filter-template result list is read. That list replaces
         * listResult.
         */
        const val REQUEST_p529_CODE_FILT_CONDITION_RETURE = "REQUEST_p529_CODE_FILT_CONDITION_RETURE"  //过滤条件模板回传
    }

    /**
     * Set in initView. It switches between the list content and the empty_data layout that the
     * retry listener is attached to.
     */
    private var stateView: StateView? = null
    /**
     * The same list instance is handed to the adapter, so clearing or adding here changes what the
     * RecyclerView shows once notifyDataSetChanged runs.
     */
    private val mPersons = ArrayList<PurchaseInSummaryListBean.ResultBean>()
    private var adapter: PurchaseInSummaryListAdater? = null

    /**
     * Page number, starting at 1 and sent as "page". onLoadMore raises it and erroSellOrder lowers
     * it again when a later page fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData so the next successful reply replaces the rows instead of appending to
     * them.
     */
    private var isRefresh = false
    /**
     * Keyword snapshot taken by refreshData. Load-more pages reuse it even if the search box has
     * been edited since.
     */
    private var currentSearch = ""
    /**
     * Job of the request in flight. refreshData cancels it before starting a new query.
     */
    private var sellOrderJob: Job? = null

    /**
     * Holds the start and end times. getSellOrder sends index 0 as start_time and index 1 as
     * end_time.
     */
    private var listResult = ArrayList<String>()

    /**
     * Grouping code: "" for none, otherwise "1", "2", "3", "5", "6", "7", "8" or "9". It is sent
     * as groupby and passed to the adapter.
     */
    private var currentGroupBy = ""
    /**
     * Filter values sent as they are. An empty string means the filter is unset, and the key is
     * still sent with that empty value.
     */
    private var fstockid = ""
    private var currentPinPai = ""
    private var currentFSupply = ""
    private var currentSeller = ""
    /**
     * 2 sorts by quantity and 3 by amount, following the comment in changeSequenceData.
     */
    private var currentSort = 1
    /**
     * 0 until the first sort call, then it alternates between 1 and 2 each time changeSequenceData
     * runs.
     */
    private var currentSortUp = 0

    /**
     * The order matters. initView creates the adapter and stateView, and initData starts the first
     * request through changeSequenceData, which uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purcahse_in_summary_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // StateView.inject wraps the content FrameLayout, so showContent and showRetry can swap
        // between the list and the empty_data layout.
        stateView = StateView.inject(findViewById<FrameLayout>(com.MibeNex.app.R.id.fl_content_p529))
        stateView?.setRetryResource(com.MibeNex.app.R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(com.MibeNex.app.R.id.refresh_p529).setColorSchemeColors(UIUtils.getColor(com.MibeNex.app.R.color.main_blue))
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.MibeNex.app.R.id.rv_p529).layoutManager = layoutManager
        // The adapter gets mPersons itself, not a copy, so later changes to mPersons reach the
        // list.
        adapter = PurchaseInSummaryListAdater(R.layout.goods_p529_item_layout, mPersons)
        // With auto load-more the module calls onLoadMore when the list is scrolled to its end,
        // until loadMoreEnd is called.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(com.MibeNex.app.R.id.rv_p529)!!.adapter = adapter
        // Search is triggered by the keyboard's search action, handled in onEditorAction.
        findViewById<EditText>(com.MibeNex.app.R.id.et_search_p529).setOnEditorActionListener(this)

    }


    private fun initData() {
        // The time label shows the month's first-day string without its first five characters.
        findViewById<TextView>(R.id.tv_timer_p529).text = (UIUtils.getMonthFirstDay().substring(5, UIUtils.getMonthFirstDay().length))
        listResult.clear()
        // The first request covers the first day of the month up to the current time.
        // changeSequenceData(3) then selects amount sorting and performs the first load.
        listResult.addAll(arrayListOf<String>(UIUtils.getMonthFirstDay(), UIUtils.getCurrentTime()))
        //获取数据
        changeSequenceData(3)
    }

    private fun initListener() {

        //数量排序
        findViewById<TextView>(R.id.tv_fqtysort_p529).setOnClickListener {
            // Each tap flips the shared direction. For example, if the amount button left
            // currentSortUp at 1, tapping quantity sets it to 2 and shows the up arrow.
            changeSequenceData(2)
        }

        //金额排序
        findViewById<TextView>(R.id.tv_totalsort_p529).setOnClickListener {
            changeSequenceData(3)
        }

        //刷新功能
        findViewById<SwipeRefreshLayout>(R.id.refresh_p529).setOnRefreshListener {
            // Pull-to-refresh reloads page 1 with the current filters and reads the search box
            // again.
            refreshData()
        }

        //返回
        findViewById<ImageView>(R.id.iv_back_p529).setOnClickListener { finish() }

        //空布局刷新按钮
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // The retry button on the empty layout runs the same page-1 reload.
                refreshData()
            }
        })

        //结果汇总
        findViewById<ImageView>(R.id.iv_p529_result).setOnClickListener {
            // Opens the totals panel. setTotal keeps its quantity and amount text current after
            // every reply.
            findViewById<LinearLayout>(R.id.ll_p529_result).visibility = View.VISIBLE
        }

        //结果汇总隐藏
        findViewById<LinearLayout>(R.id.ll_p529_result).setOnClickListener {
            // Tapping anywhere on the panel hides it again.
            findViewById<LinearLayout>(R.id.ll_p529_result).visibility = View.GONE
        }

        //过滤
        findViewById<ImageView>(R.id.iv_filt_p529).setOnClickListener {
        }

        //供应商
        findViewById<TextView>(R.id.tv_fsupply_p529).setOnClickListener {
            // Supplier picker. The result arrives under REQUEST_CODE_FSUPPLY as a list of label
            // then id.
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_PURCHASE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_FSUPPLY)
        }

        //业务员
        findViewById<TextView>(R.id.tv_seller_p529).setOnClickListener {
            // Seller picker. The result is read the same way as the supplier, as label then id.
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_PURCHASE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }


        //时间查询
        findViewById<TextView>(R.id.tv_timer_p529).setOnClickListener {
            // Time picker. The result list carries start, end and a display string at indices 0, 1
            // and 2.
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_PURCAHSE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }

        //删除搜索框文本内容
        findViewById<ImageView>(R.id.iv_delete_p529).setOnClickListener {
            // Clearing the text does not reload. currentSearch keeps the old keyword until the
            // next refreshData.
            findViewById<EditText>(R.id.et_search_p529).setText("")
        }

        //删除过滤条件重新刷新数据
        findViewById<ImageView>(R.id.iv_deletefilt_p529).setOnClickListener {
            // Puts the filter labels back to their defaults and empties the brand, warehouse,
            // supplier and seller fields. setGroupBy("") then clears the group highlight and
            // reloads page 1.
            findViewById<TextView>(R.id.tv_pinpai_p529).text = "品牌"
            findViewById<TextView>(R.id.tv_warehouse_p529).text = "仓库"
            findViewById<TextView>(R.id.tv_timer_p529).text = "时间"
            findViewById<TextView>(R.id.tv_fsupply_p529).text = "供应商"
            findViewById<TextView>(R.id.tv_seller_p529).text = "业务员"
            currentPinPai = ""
            fstockid = ""
            currentFSupply = ""
            currentSeller = ""
            setGroupBy("")
        }

        //品牌
        findViewById<TextView>(R.id.tv_pinpai_p529).setOnClickListener {
            // Brand uses the warehouse list screen with a different extra. Its result comes back
            // as a single string, not a list.
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", 21)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }

        //仓库
        findViewById<TextView>(R.id.tv_warehouse_p529).setOnClickListener {
            // Warehouse picker. The result list carries the display name at index 0 and the stock
            // id at index 1.
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PURCHASE_IN_SUMMARY_STOCK)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        //原厂料号分组
        findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setOnClickListener {
            // Group codes are "1", "2", "3", "5", "6", "7", "8" and "9". There is no "4" button.
            setGroupBy("1")
        }

        //仓库分组
        findViewById<TextView>(R.id.tv_warehousegroup_p529).setOnClickListener {
            setGroupBy("2")
        }

        //物料名称分组
        findViewById<TextView>(R.id.tv_wlnamegroup_p529).setOnClickListener {
            setGroupBy("3")
        }

        //品牌名称分组
        findViewById<TextView>(R.id.tv_pinpaigroup_p529).setOnClickListener {
            setGroupBy("5")
        }

        //备注分组
        findViewById<TextView>(R.id.tv_fnotegroup_p529).setOnClickListener {
            setGroupBy("6")
        }

        //系列分组
        findViewById<TextView>(R.id.tv_xiliegroup_p529).setOnClickListener {
            setGroupBy("7")
        }

        //销售员分组
        findViewById<TextView>(R.id.tv_sellergroup_p529).setOnClickListener {
            setGroupBy("8")
        }

        //供应商分组
        findViewById<TextView>(R.id.tv_fsupplygroup_p529).setOnClickListener {
            setGroupBy("9")
        }

        //Item点击事件
        adapter?.setOnItemClickListener { _, _, position ->

            val c = mPersons[position]
            if (!UIUtils.isNull(currentGroupBy)) {
                when (currentGroupBy) {
                    "1" -> c.fItemIDNumber  //物料代码
                    "2" -> c.fDCStockID.toString()  //仓库
                    "3" -> c.fItemIDName  //物料名称
                    "5" -> c.fitemidhelpcode    //品牌名称
                    "6" -> c.fitemidnote    //备注
                    "7" -> c.fVersion     //型号
                    else -> {

                    }
                }
            }
        }
    }

    //加载更多
    override fun onLoadMore() {
        // The page goes up before the request. This does not cancel sellOrderJob or reread the
        // search box, so every page of one query shares currentSearch.
        mPageNum++  //下一页
        getSellOrder()
    }

    //刷新，默认第一页开始，用于初始和分组点击
    private fun refreshData() {
        // Cancelling stops an earlier, slower reply from arriving after the reset, clearing the
        // list and mixing its rows with the new query's rows.
        sellOrderJob?.cancel()
        mPageNum = 1
        // The list is cleared only when the reply arrives, so the old rows stay on screen while
        // page 1 loads.
        isRefresh = true
        // Leading and trailing spaces are trimmed, so a box holding only spaces sends an empty
        // keyword.
        currentSearch = findViewById<EditText>(R.id.et_search_p529).text.toString().trim()
        getSellOrder()
    }

    //单据分组点击，切换分组按钮背景并刷新数据
    private fun setGroupBy(indexStr: String) {
        // Each branch makes the chosen button blue and all the others gray, and "" makes every
        // button gray. Any other string matches no branch but is still stored, and the list still
        // reloads.
        when (indexStr) {
            "1" -> {    //原厂料号
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {    //仓库
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }

            "3" -> {    //物料名称
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
            "5" -> {    //品牌名称
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
            "6" -> {    //备注
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
            "7" -> {    //系列
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
            "8" -> {    //销售员
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }

            "9" -> {    //供应商
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)

            }

            "" -> {
                findViewById<TextView>(R.id.tv_xiliegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fsupplygroup_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
            }
        }

        // Stored before the reload, because getSellOrder reads currentGroupBy both for the request
        // and for adapter.fromGroupByText.
        currentGroupBy = indexStr
        refreshData()
    }

    /**
     * Selects the sort field, highlights its button, flips the direction arrow and reloads page 1.
     * For example, starting from 0, the first call (3) shows the down arrow and sets 1. Tapping
     * amount then shows the up arrow and sets 2, and tapping quantity shows the down arrow and
     * sets 1.
     */
    private fun changeSequenceData(sort: Int) {
        val drawableOne: Drawable? = UIUtils.getDrawable(com.MibeNex.app.R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the bounds already set on the drawable, so without
        // setBounds the arrow would have no size. Here it is 20 by 12 pixels.
        drawableOne?.setBounds(0, 0, 20, 12)
        val drawableTwo: Drawable? = UIUtils.getDrawable(com.MibeNex.app.R.mipmap.ic_arrow_up_gray)
        drawableTwo?.setBounds(0, 0, 20, 12)

        // For a value other than 2 or 3, currentSort is still stored and the list reloaded, but no
        // button changes.
        currentSort = sort
        when(sort){ //2数量3金额
            2 ->{
                findViewById<TextView>(com.MibeNex.app.R.id.tv_fqtysort_p529).setBackgroundResource(com.MibeNex.app.R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(com.MibeNex.app.R.id.tv_totalsort_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                // The direction is a single field shared by both sort buttons, so switching
                // between quantity and amount also reverses the direction.
                if(currentSortUp == 1){
                    findViewById<TextView>(com.MibeNex.app.R.id.tv_fqtysort_p529).setCompoundDrawables(null, null, drawableTwo, null)
                    currentSortUp = 2
                }else{
                    findViewById<TextView>(com.MibeNex.app.R.id.tv_fqtysort_p529).setCompoundDrawables(null, null, drawableOne, null)
                    currentSortUp = 1

                }}
            3 ->{
                findViewById<TextView>(com.MibeNex.app.R.id.tv_totalsort_p529).setBackgroundResource(com.MibeNex.app.R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(com.MibeNex.app.R.id.tv_fqtysort_p529).setBackgroundResource(com.MibeNex.app.R.drawable.gray_rectangle_corner_bold_line)
                if(currentSortUp == 1){
                    findViewById<TextView>(com.MibeNex.app.R.id.tv_totalsort_p529).setCompoundDrawables(null, null, drawableTwo, null)
                    currentSortUp = 2
                }else{
                    findViewById<TextView>(com.MibeNex.app.R.id.tv_totalsort_p529).setCompoundDrawables(null, null, drawableOne, null)
                    currentSortUp = 1
                }}
        }
        refreshData()
    }


    //搜索
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action reloads. Returning true consumes it, and false lets any other
        // action get the default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){ //搜索事件
            refreshData()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns no Intent leaves every filter unchanged. resultCode is checked
        // only in the filter-template branch.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_WAREHOUSE_LIST -> { // 仓库
                val dataArray = data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                // A null or empty list ends the handling. Otherwise index 0 becomes the label and
                // index 1 the id that is sent.
                if (dataArray?.isEmpty() != false) return
                findViewById<TextView>(R.id.tv_warehouse_p529).text = dataArray[0]
                fstockid = dataArray[1]
                refreshData()
            }

            REQUEST_CODE_PINPAI -> {   //品牌
                // Brand comes back as one string, used both as the label and as the pinpai value.
                // The isNull check runs before the non-null assertion.
                val pinPai = data.getStringExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                if (UIUtils.isNull(pinPai)) return
                currentPinPai = pinPai!!
                findViewById<TextView>(R.id.tv_pinpai_p529).text = currentPinPai
                refreshData()
            }

            REQUEST_CODE_FSUPPLY -> {        //供应商
                val dataArray = data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                if (dataArray?.isEmpty() != false) return
                findViewById<TextView>(R.id.tv_fsupply_p529).text = dataArray[0]
                // Element 1 becomes the supplier id sent as fsupply, and the label takes element
                // 0.
                currentFSupply = dataArray[1].toString()
                refreshData()
            }

            REQUEST_CODE_SELLER -> {        //业务员
                val dataArray = data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                if (dataArray?.isEmpty() != false) return
                findViewById<TextView>(R.id.tv_seller_p529).text = dataArray[0]
                currentSeller = dataArray[1].toString()

                refreshData()
            }

            // Indices 0 and 1 replace the start and end times. Index 2 is shown on the label
            // without its first five characters, as in initData.
            REQUEST_CODE_TIMER -> { // 时间
                val dataArray = data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                if (dataArray?.isEmpty() != false) return
                findViewById<TextView>(R.id.tv_timer_p529).text =
                    dataArray[2]!!.substring(5, dataArray[2]!!.length)
                listResult.clear()
                listResult.addAll(arrayListOf<String>(dataArray[0], dataArray[1]))
                refreshData()
            }

            REQUEST_p529_CODE_FILT_CONDITION -> {   //过滤
                // Only this branch requires RESULT_OK. The whole returned list replaces
                // listResult, and getSellOrder reads just its first two entries.
                if (resultCode == Activity.RESULT_OK) {
                    val dataArray =
                        data.getStringArrayListExtra(REQUEST_p529_CODE_FILT_CONDITION_RETURE)
                    if (dataArray?.isEmpty() != false) return
                    listResult.clear()
                    listResult.addAll(dataArray)
                    refreshData()
                }
            }
        }
    }


    //获取采购入库汇总列表数据
    private fun getSellOrder() {

        // The adapter is told the grouping before each request, including load-more pages.
        adapter?.fromGroupByText(currentGroupBy)
        val keyWord = currentSearch
        val param = HashMap<String, Any>()
        // If listResult is empty, start_time and end_time are left out of the request. After
        // initData it holds two entries.
        if (listResult?.isNotEmpty() == true) {
            param["start_time"] = listResult[0]      //开始时间
            param["end_time"] = listResult[1]        //结束时间
        }
        param["seller"] = currentSeller       //销售员
        param["fsupply"] = currentFSupply   //供应商
        param["fstockid"] = fstockid  //仓库
        param["pinpai"] = currentPinPai  //品牌
        param["groupby"] = currentGroupBy               //分组类
        param["keyword"] = keyWord

        // sort, sortup and page go as numbers. limit is the string "10", which matches the
        // page-size check of 10 in succSellOrder.
        param["sort"] = currentSort
        param["sortup"] = currentSortUp
        param["limit"] = "10"
        param["page"] = mPageNum

        // postJson sends the map as a JSON body. SimpleParser<String> returns the raw body text,
        // which succSellOrder parses with fastjson. Building the request here does not send it
        // until await runs inside the flow.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseInSummaryList"))
            .addAll(param).toParser(object : SimpleParser<String>() {})
        // The flow emits one reply. Because catch comes after onEach, errors from both the network
        // call and succSellOrder reach erroSellOrder. launchIn(lifecycleScope) ties the collection
        // to the activity's lifecycle.
        sellOrderJob = flow<String> {
            emit(await.await())
        }.onEach {
            succSellOrder(it)
        }.catch {
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        // The pull-to-refresh spinner stops on every reply, whether it succeeded or not.
        stopRefresh()
        val sellOrder = JSON.parseObject(responses, PurchaseInSummaryListBean::class.java)
        // Code 200 means the rows are used. Any other code shows the server message as a toast and
        // keeps the current rows.
        if (sellOrder.code == 200) {
            val mResult = sellOrder.result
            // isRefresh is set only by refreshData, so the list is cleared just when a page-1
            // response arrives. On a failed request it is cleared, and the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }

            // An empty list here means page 1 after a clear, or nothing loaded yet. If the reply
            // is also null or empty, the empty_data layout replaces the content. For example, a
            // page-1 reply of [] calls showRetry.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (mResult?.isEmpty() != false && mPersons.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()

                }
            }

            // A null or empty result adds nothing, so a short last page leaves the existing rows
            // untouched.
            if (mResult?.isEmpty() == false) {
                mPersons.addAll(mResult)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 lets auto load-more ask for the next page. Fewer, for example 7 or
            // null, calls loadMoreEnd and stops further onLoadMore calls. A last page of exactly
            // 10 therefore costs one more request, which returns nothing.
            if (mResult?.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            UIUtils.showToastDefault(sellOrder.message)
            isRefresh = false
        }
        // Totals come from response-level fields and are written whatever the code was.
        setTotal(sellOrder.fAuxQty, sellOrder.fConsignAmount)
    }

    /**
     * The quantity and amount strings are formatted through the UIUtils big-decimal helpers into
     * the panel's two labels.
     */
    private fun setTotal(qty: String?, total: String?) {
        findViewById<TextView>(R.id.tv_p529_totalfqty).text =
            String.format("数量：%s", UIUtils.getNumBigDecimal(qty)) //数量统计
        findViewById<TextView>(R.id.tv_p529_total).text =
            String.format("金额：¥%s", UIUtils.getTotalBigDecimal(total)) //金额统计
    }


    private fun erroSellOrder(error: Throwable) {
        // Failure stops the spinner and shows the message. A failed later page is rolled back and
        // reported to the load-more module. The rows already shown stay.
        stopRefresh()
        // For example, if page 3 fails, mPageNum goes back to 2, so the next onLoadMore asks for
        // page 3 again. A failed page 1 leaves the page at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Clearing the flag means a later successful load-more appends to the rows instead of
        // wiping them.
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * isRefreshing is set to false only when the spinner is currently showing.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p529).isRefreshing) findViewById<SwipeRefreshLayout>(
            R.id.refresh_p529
        ).isRefreshing = false
    }
}
