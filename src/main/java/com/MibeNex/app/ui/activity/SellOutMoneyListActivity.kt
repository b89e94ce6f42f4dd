/*
 * Shows a paged, sortable and groupable list of sales records loaded from the /api/app2/saleCk
 * endpoint, together with a totals row, a keyword box and filters picked in other activities. Each
 * sort, group, search or filter change first stores its value in a field, then calls refreshData.
 * refreshData cancels the running request, goes back to page 1 and calls getSellOrder, while the
 * adapter's load-more module calls getSellOrder for later pages. Responses go through
 * succSellOrder or erroSellOrder, which change mPersons (the list the adapter displays) and the
 * totals. A one-off warning request at start-up can open a full-screen popup. mListResult must
 * always hold at least six entries, because every request reads indexes 0 to 5.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOutMoneyAdater
import com.MibeNex.app.adapter.WarningSellOutAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GrossMarginSellBean
import com.MibeNex.app.bean.WarningSellOutBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

// 销售收入列表

class SellOutMoneyListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * Row adapter for the main list; it is built over mPersons, so changing that list and then
     * calling notifyDataSetChanged is how rows get updated.
     */
    private var adapter: SellOutMoneyAdater? = null
    /**
     * Adapter for the warning popup, built over mWarningArray.
     */
    private var adapterWarning: WarningSellOutAdapter? = null
    /**
     * Rows currently shown, shared with adapter; refreshes clear it, and each page appends to it.
     */
    private val mPersons: ArrayList<GrossMarginSellBean.ResultBean.OrderBean> = ArrayList()
    /**
     * Items returned by the warning request; succWarning replaces its contents before the popup is
     * shown.
     */
    private var mWarningArray: ArrayList<WarningSellOutBean.ResultBean> = ArrayList()
    /**
     * Filter values read by getSellOrder by position: 0 start_time, 1 end_time, 2 fname, 3
     * fywyname, 4 fbillno, 5 fwlxx.
     */
    private var mListResult: ArrayList<String> = ArrayList()
    /**
     * Wraps the list's frame so the screen can switch between the content and the empty_data
     * layout.
     */
    private var stateView: StateView? = null
    /**
     * Set once in initView from UIUtils.isNingXinT(); only decides whether the tv_lrlsort_p17 sort
     * button is visible.
     */
    private var ningXin: Boolean = false

    private var currentGroupBy: String = "" //分组查询
    private var currentPinPai: String = "" //品牌查询
    /**
     * Selected sort column sent as "sort": 1 tv_profitsort_p17, 2 tv_fqtysort_p17, 3
     * tv_totalsort_p17, 4 tv_lrlsort_p17.
     */
    private var currentSort: Int = 1
    /**
     * Sort direction sent as "sortup": it starts at 0, and after the first changeSequenceData call
     * it alternates, with 1 for the down arrow and 2 for the up arrow.
     */
    private var currentSortUp:Int = 0

    /**
     * Popup content, inflated once in initView and reused each time showPop runs.
     */
    private var warningView: View? = null
    private var llWarning: LinearLayout? = null
    private var rvWarning: RecyclerView? = null
    /**
     * Created lazily by showPop and kept so later calls reuse the same window.
     */
    private var warningPop: PopupWindow? = null

    //条件筛选 仓库 业务员 客户
    private var fstockid = ""
    private var clientID = ""
    private var sellerID = ""

    /**
     * initView must run before initData, because initData starts the first request, and that
     * request touches the adapter and views that initView sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_money_list_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * Builds the popup view, the state view and the main list with its load-more module, and wires
     * the search box to onEditorAction.
     */
    private fun initView() {
        // Inflated with no parent, because it is only ever placed inside the PopupWindow.
        warningView = View.inflate(this, R.layout.pop_invoice_warning_layout, null)
        llWarning = warningView?.findViewById(R.id.ll_invoice_p578)
        rvWarning = warningView?.findViewById(R.id.rv_invoice_p578)
        rvWarning?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterWarning = WarningSellOutAdapter(R.layout.pop_warning_item_layout, mWarningArray)
        rvWarning?.adapter = adapterWarning

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p17_goods_content))
        // The retry layout is empty_data, so the retry state doubles as the empty-list screen, and
        // tapping it triggers a refresh.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p17_goods_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p17_goods).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellOutMoneyAdater(R.layout.sell_out_money_item_layout, mPersons)
        // With auto load-more on, scrolling to the end calls onLoadMore without a tap.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p17_goods).adapter = adapter
        findViewById<EditText>(R.id.et_p17_goods_search).setOnEditorActionListener(this)

        // The profit-rate sort button is only visible when this flag is true.
        ningXin = UIUtils.isNingXinT()
        findViewById<TextView>(R.id.tv_lrlsort_p17).visibility = if (ningXin) View.VISIBLE else View.GONE
    }

    /**
     * Sets the default filters, then starts the two requests: the warning list and the first page
     * with sort 1.
     */
    private fun initData() {
        mListResult.clear()
        // Six entries are needed to satisfy getSellOrder's indexes: two copies of
        // UIUtils.getCurrentTime() for the start and end, and four blank text filters.
        mListResult.addAll(
            arrayListOf(
                UIUtils.getCurrentTime(),
                UIUtils.getCurrentTime(),
                "",
                "",
                "",
                ""
            )
        )
        warningHttp()
        // currentSortUp is still 0 here, so this first call shows the down arrow, sets the
        // direction to 1 and loads page 1.
        changeSequenceData(1)
    }

    /**
     * Connects every control to the shared state fields; almost every handler ends in refreshData,
     * directly or through changeSequenceData or setGroupBy.
     */
    private fun initListener() {
        // Tapping the popup's outer layout closes the warning popup.
        llWarning?.setOnClickListener { dismissPop() }
        // Tapping a sort button calls changeSequenceData even when that column is already
        // selected, and each call flips the direction.
        findViewById<TextView>(R.id.tv_profitsort_p17).setOnClickListener {//利润额排序
            changeSequenceData(1)
        }

        findViewById<TextView>(R.id.tv_fqtysort_p17).setOnClickListener {//数量排序
            changeSequenceData(2)
        }

        findViewById<TextView>(R.id.tv_totalsort_p17).setOnClickListener {//金额排序
            changeSequenceData(3)
        }

        findViewById<TextView>(R.id.tv_lrlsort_p17).setOnClickListener {//利润率排序
            changeSequenceData(4)
        }

        // Clears the brand, warehouse, time, client and seller filters and their labels, and
        // restores the default six-entry mListResult. The keyword, sort and direction are left as
        // they are.
        findViewById<ImageView>(R.id.iv_p17_delete).setOnClickListener {//删除筛选条件
            findViewById<TextView>(R.id.tv_pinpai_p17).text = "品牌"
            findViewById<TextView>(R.id.tv_warehouse_p17).text = "仓库"
            findViewById<TextView>(R.id.tv_timer_p17).text = "时间"
            findViewById<TextView>(R.id.tv_client_p17).text = "客户"
            findViewById<TextView>(R.id.tv_seller_p17).text = "业务员"
            currentPinPai = ""
            fstockid = ""
            clientID = ""
            sellerID = ""
            mListResult.clear()
            mListResult.addAll(
                arrayListOf(
                    UIUtils.getCurrentTime(),
                    UIUtils.getCurrentTime(),
                    "",
                    "",
                    "",
                    ""
                )
            )
            // Clears the grouping and highlight, and is the single refresh for everything reset
            // above.
            setGroupBy("")
        }

        // The group buttons pass the codes "1", "2", "3", "5", "6", "7", "8" and "9", which
        // setGroupBy highlights and stores.
        findViewById<TextView>(R.id.tv_yclhgroup_p17).setOnClickListener {
            setGroupBy("1")
        }

        findViewById<TextView>(R.id.tv_warehousegroup_p17).setOnClickListener {
            setGroupBy("2")
        }

        findViewById<TextView>(R.id.tv_wlnamegroup_p17).setOnClickListener {
            setGroupBy("3")
        }

        findViewById<TextView>(R.id.tv_pinpaigroup_p17).setOnClickListener {
            setGroupBy("5")
        }

        findViewById<TextView>(R.id.tv_fnotegroup_p17).setOnClickListener {
            setGroupBy("6")
        }

        findViewById<TextView>(R.id.tv_xiliegroup_p17).setOnClickListener {
            setGroupBy("7")
        }

        findViewById<TextView>(R.id.tv_clientgroup_p17).setOnClickListener {
            setGroupBy("8")
        }

        findViewById<TextView>(R.id.tv_sellergroup_p17).setOnClickListener {
            setGroupBy("9")
        }

        // Each picker is started for a result with a from-extra, and its answer is matched by
        // request code in onActivityResult.
        findViewById<TextView>(R.id.tv_timer_p17).setOnClickListener {//筛选时间
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_SELL_OUT_MONEY)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }

        findViewById<TextView>(R.id.tv_pinpai_p17).setOnClickListener {//筛选品牌
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_OUT_MONEY_PINPAI)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }

        findViewById<TextView>(R.id.tv_warehouse_p17).setOnClickListener {//筛选仓库
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_OUT_MONEY_STOCK)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        findViewById<TextView>(R.id.tv_client_p17).setOnClickListener {//筛选客户
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SELL_OUT_MONEY)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }

        findViewById<TextView>(R.id.tv_seller_p17).setOnClickListener {//筛选业务员
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_SELL_OUT_MONEY)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }

        // The condition panel is shown by the result icon and hidden by tapping the panel itself.
        findViewById<ImageView>(R.id.iv_p17_result).setOnClickListener {//显示搜索筛选的条件
            findViewById<LinearLayout>(R.id.ll_p17_result).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_p17_result).setOnClickListener {//隐藏搜索筛选的条件
            findViewById<LinearLayout>(R.id.ll_p17_result).visibility = View.GONE
        }

        // The result of this advanced filter replaces mListResult as a whole, in the
        // REQUEST_P8_CODE_FILT_CONDITION branch.
        findViewById<ImageView>(R.id.iv_p17_filtration).setOnClickListener {//复杂过滤
            baseStartActivityForResult(
                Intent(
                    this,
                    GrossMarginSellFiltConditionActivity::class.java
                ), REQUEST_P8_CODE_FILT_CONDITION
            )
        }

        // A swipe re-reads the search box, because refreshData copies its text into currentSearch.
        findViewById<SwipeRefreshLayout>(R.id.sw_p17_goods_refresh).setOnRefreshListener {
            refreshData()
        }

        // Emptying the box before refreshData leaves currentSearch empty, so the keyword filter is
        // dropped.
        findViewById<ImageView>(R.id.iv_p17_goods_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p17_goods_search).setText("")
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p17_goods_back).setOnClickListener {
            finish()
        }

        // Called when the empty_data view is tapped; it reloads page 1 with the current filters.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        // The item position is ignored, so every warning row opens the same SellOutListActivity
        // screen.
        adapterWarning?.setOnItemClickListener { _, _, _ ->
            val intent = Intent(this, SellOutListActivity::class.java)
            intent.putExtra("FROM_INDEX", SellOutListActivity.FROM_WARNING_SELLOUT)
            baseStartActivity(intent)
        }

        // Drill-down only works while a grouping is active; without one, tapping a row does
        // nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            if (UIUtils.isNull(currentGroupBy)) return@setOnItemClickListener
            // The adapter's position indexes mPersons directly, because the two hold the same
            // items.
            val order = mPersons[position]
            var timer1: String = ""
            var timer2: String = ""
            if (mListResult.isNotEmpty()) {
                timer1 = mListResult[0]
                timer2 = mListResult[1]
            }
            // Eight entries, in order: two times, the keyword as it stands in the box at tap time,
            // seller id, client id, stock id, brand and group code.
            val array = arrayListOf(
                timer1,
                timer2,
                findViewById<EditText>(R.id.et_p17_goods_search).text.toString().trim(),
                sellerID,
                clientID,
                fstockid,
                currentPinPai,
                currentGroupBy
            )
            val intent = Intent(this, SellOutMoneySecondListActivity::class.java)
            intent.putExtra("FROM_ARRAY", array)
            // The tapped row object itself goes as an extra, so OrderBean must be a type an Intent
            // can carry.
            intent.putExtra("FROM_BEAN", order)
            baseStartActivity(intent)
        }
    }

    /**
     * 切换排序方式
     */
    private fun changeSequenceData(sort: Int) {

        // setCompoundDrawables draws with the bounds the drawable already has, so both arrows get
        // explicit 20×12 bounds here.
        val drawableDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        drawableDown?.setBounds(0, 0, 20, 12)

        val drawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableUp?.setBounds(0, 0, 20, 12)

        // Stored before the when, so a value other than 1 to 4 still changes the request's sort,
        // even though no button changes.
        currentSort = sort

        when (sort) {
            1 -> {
                findViewById<TextView>(R.id.tv_profitsort_p17).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_fqtysort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_totalsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_lrlsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                // The direction toggles on every call, whichever column was tapped. For example,
                // from 1 a tap shows the up arrow and stores 2; the next tap shows the down arrow
                // and stores 1.
                if (currentSortUp == 1){
                    findViewById<TextView>(R.id.tv_profitsort_p17).setCompoundDrawables(null,null,drawableUp,null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_profitsort_p17).setCompoundDrawables(null,null,drawableDown,null)
                    currentSortUp = 1
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p17).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_totalsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_profitsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_lrlsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1){
                    findViewById<TextView>(R.id.tv_fqtysort_p17).setCompoundDrawables(null,null,drawableUp,null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_fqtysort_p17).setCompoundDrawables(null,null,drawableDown,null)
                    currentSortUp = 1
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_totalsort_p17).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_fqtysort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_profitsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_lrlsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1){
                    findViewById<TextView>(R.id.tv_totalsort_p17).setCompoundDrawables(null,null,drawableUp,null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_totalsort_p17).setCompoundDrawables(null,null,drawableDown,null)
                    currentSortUp = 1
                }
            }

            4 -> {
                findViewById<TextView>(R.id.tv_lrlsort_p17).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_totalsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fqtysort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_profitsort_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1){
                    findViewById<TextView>(R.id.tv_lrlsort_p17).setCompoundDrawables(null,null,drawableUp,null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_lrlsort_p17).setCompoundDrawables(null,null,drawableDown,null)
                    currentSortUp = 1
                }
            }
        }
        refreshData()
    }

    /**
     * Highlights the matching group button in blue and turns the other seven gray, stores the code
     * and reloads page 1. The empty string clears every highlight.
     */
    private fun setGroupBy(indexStr: String) {
        when (indexStr) {
            "" -> {
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "3" -> {
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "5" -> {
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "1" -> {
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "2" -> {
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "6" -> {
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "7" -> {
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "8" -> {
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }

            "9" -> {
                findViewById<TextView>(R.id.tv_sellergroup_p17).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_clientgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yclhgroup_p17).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        // Set whether or not the code matched a case, so an unlisted code still goes to the server
        // as "groupby".
        currentGroupBy = indexStr
        refreshData()
    }

    /**
     * The load-more module calls this when the list scrolls to its end; currentSearch is not
     * re-read, so later pages keep page 1's keyword.
     */
    override fun onLoadMore() {
        // The page number is raised before the request is sent and lowered again if that request
        // fails; refreshData sets it back to 1.
        mPageNum++
        getSellOrder()
    }

    /**
     * The page requested next; getSellOrder sends it as "page".
     */
    private var mPageNum = 1
    /**
     * Tells succSellOrder to clear mPersons before adding the new rows.
     */
    private var isRefresh = false
    /**
     * Handle to the running list request, kept so refreshData can cancel it.
     */
    private var sellOrderJob: Job? = null
    /**
     * Keyword captured at refresh time and reused by load-more pages.
     */
    private var currentSearch = ""
    private fun refreshData() {
        // Cancelling stops a slower response to the old filters from arriving after the new
        // request and mixing old rows into the list.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p17_goods_search).text.toString().trim()
        getSellOrder()
     }

    /**
     * Each branch reads its payload under REQUEST_P8_CODE_FILT_CONDITION_RETURE, updates a filter
     * field and its label, then refreshes. Only the advanced-filter branch checks resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns with no change when no result intent came back, for instance when the picker was
        // left without choosing.
        data ?: return
        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                // The time picker returns at least three strings: start, end and a label text.
                val array = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                array ?: return
                if (array.isEmpty()) return
                // The label drops the first five characters of the third string; a 15-character
                // string shows its last 10.
                findViewById<TextView>(R.id.tv_timer_p17).text =
                    array[2].substring(5, array[2].length)
                // Only the dates are kept; entries 2 to 5 become blank, so any text filters from
                // the advanced filter are cleared.
                val timer = arrayListOf(
                    array[0],
                    array[1],
                    "",
                    "",
                    "",
                    ""
                )
                mListResult.clear()
                mListResult.addAll(timer)
                refreshData()
            }
            REQUEST_CODE_PINPAI -> {
                val result = data.getStringExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                result ?: return
                // A blank brand is ignored, so the previous brand stays in force.
                if (UIUtils.isNull(result)) return
                currentPinPai = result
                findViewById<TextView>(R.id.tv_pinpai_p17).text = currentPinPai
                refreshData()
            }
            REQUEST_CODE_WAREHOUSE_LIST -> {
                val array = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                array ?: return
                if (array.isEmpty()) return
                // Entry 0 is the label and entry 1 the id, so the array needs at least two items.
                // The client and seller branches below use the same layout.
                findViewById<TextView>(R.id.tv_warehouse_p17).text = array[0]
                fstockid = array[1]
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val array = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                array ?: return
                if (array.isEmpty()) return
                findViewById<TextView>(R.id.tv_client_p17).text = array[0]
                clientID = array[1]
                refreshData()
            }
            REQUEST_CODE_SELLER -> {
                val array = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                array ?: return
                if (array.isEmpty()) return
                findViewById<TextView>(R.id.tv_seller_p17).text = array[0]
                sellerID = array[1]
                refreshData()
            }
            REQUEST_P8_CODE_FILT_CONDITION -> {
                // Unlike the branches above, this one applies only when the filter screen returned
                // RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    val array = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                    if (array.isNullOrEmpty()) return
                    mListResult.clear()
                    // The returned list replaces the filters as a whole, so it needs at least six
                    // entries for getSellOrder's indexes.
                    mListResult.addAll(array)
                    refreshData()
                }
            }
        }
    }

    /**
     * Sends one page request built from the current filters, sort and page. The response goes to
     * succSellOrder, and any exception goes to erroSellOrder.
     */
    private fun getSellOrder() {
        // Before each request, the adapter is passed the current group code.
        adapter?.fromGroupByText(currentGroupBy)
        val keyword = currentSearch
        val params = HashMap<String, Any>()
        // The positions in mListResult fix the parameter names; changing that list's order changes
        // what the server receives.
        params["fwlxx"] = mListResult[5]
        params["fbillno"] = mListResult[4]
        params["fywyname"] = mListResult[3]
        params["fname"] = mListResult[2]
        params["start_time"] = mListResult[0]
        params["end_time"] = mListResult[1]
        params["sellerid"] = sellerID
        params["clientid"] = clientID
        params["fstockid"] = fstockid
        params["pinpai"] = currentPinPai
        params["groupby"] = currentGroupBy
        params["keyword"] = keyword
        // The page size of 10 must match the size check in succSellOrder, which decides whether
        // more pages can be loaded.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp

        // The job is bound to lifecycleScope, so it ends with the activity. Because catch comes
        // after onEach, an exception thrown while handling the response also ends up in
        // erroSellOrder.
        sellOrderJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleCk"))
            .addAll(params)
            .toFlow<String>()
            .onEach {
                // Logs the raw response body at error level under the tag "exception".
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Stops the swipe spinner, rejects codes other than 200, replaces or extends mPersons, updates
     * the load-more state and rewrites the totals.
     */
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // A parse failure here is thrown inside onEach and reaches erroSellOrder through the
        // catch.
        val data: GrossMarginSellBean = JSON.parseObject(responses, GrossMarginSellBean::class.java)
        // On a non-200 code the page number rolls back, the refresh flag clears and the server
        // message is shown, so the rows already on screen stay.
        if (data.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(data.message)
            return
        }
        // May be null, either when result is missing or when it has no order list.
        val orders: MutableList<GrossMarginSellBean.ResultBean.OrderBean>? = data.result?.order
        // isRefresh is cleared once a response with code 200 arrives, or on a failure. After a
        // failed refresh, the old rows stay.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // The list is empty after a refresh clear or on a first load. Example: a refresh that
        // returns 0 rows leaves mPersons empty, shows the empty_data view and notifies the adapter
        // so the old rows disappear.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (orders.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        // A later page with rows adds to the end of the list; an empty later page changes no rows.
        if (!orders.isNullOrEmpty()) {
            mPersons.addAll(orders)
            adapter?.notifyDataSetChanged()
        }
        // 一页满 10 条时还可以继续加载
        if (orders == null || orders.size != 10) {
            // Example: 10 rows leave load-more open for the next page, while 7 rows or a null list
            // mark the end.
            adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
        // The totals come from every response, so a later page rewrites them too.
        setTotalPrice(
            data.totalPrice,
            data.totalProfit,
            data.totalfmlv,
            data.totalChunProfit,
            data.totalfclv,
            data.totalfqty
        )
    }

    /**
     * Exception path: same cleanup as a non-200 code, with the toast showing the exception's
     * message.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only a failed later page is rolled back. If page 3 fails, mPageNum goes back to 2, and the
     * next load-more asks for page 3 again. A failure on page 1 leaves the page number alone.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        val sw: SwipeRefreshLayout = findViewById(R.id.sw_p17_goods_refresh)
        if (sw.isRefreshing) {
            sw.isRefreshing = false
        }
    }

    /**
     * One request at start-up with no parameters. Errors are only logged, and no handle is kept,
     * so nothing cancels it apart from the lifecycle scope.
     */
    private fun warningHttp() {
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryWarningSellOutList"))
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succWarning(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Shows the popup only when the code is 200 and the result list has items; a non-200 code only
     * shows a toast.
     */
    private fun succWarning(responses: String?) {
        val data: WarningSellOutBean = JSON.parseObject(responses, WarningSellOutBean::class.java)
        if (data.code != 200) {
            UIUtils.showToastDefault(data.message)
            return
        }
        val result = data.result
        // An empty or missing result leaves the popup closed and the old warning list unchanged.
        if (result.isNullOrEmpty()) return
        mWarningArray.clear()
        mWarningArray.addAll(result)
        showPop()
    }

    /**
     * Writes the six totals into the summary row; the two rates also pass 2 to getTotalBigDecimal
     * and get "%" appended, and the quantity goes through getNumBigDecimal.
     */
    private fun setTotalPrice(
        totalPrice: String?,
        totalProfit: String?,
        totalfmlv: String?,
        totalChunProfit: String?,
        totalfclv: String?,
        totalfqty: String?
    ) {
        findViewById<TextView>(R.id.tv_p17_total).text =
            String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice))
        findViewById<TextView>(R.id.tv_p17_total_profit).text =
            String.format("利润1: ¥%s", UIUtils.getTotalBigDecimal(totalProfit))
        findViewById<TextView>(R.id.tv_p17_totalfmlv).text =
            "利率1: " + UIUtils.getTotalBigDecimal(totalfmlv, 2) + "%"
        findViewById<TextView>(R.id.tv_p17_total_chunprofit).text =
            String.format("利润2: ¥%s", UIUtils.getTotalBigDecimal(totalChunProfit))
        findViewById<TextView>(R.id.tv_p17_totalchunfmlv).text =
            "利率2: " + UIUtils.getTotalBigDecimal(totalfclv, 2) + "%"
        findViewById<TextView>(R.id.tv_p17_totalfqty).text =
            "数量: " + UIUtils.getNumBigDecimal(totalfqty)
    }

    /**
     * Only the keyboard's search action triggers a refresh, and returning true consumes it. Any
     * other action returns false, so the default handling runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH-> {
                refreshData()
                return true
            }
        }
        return false
    }

    /**
     * The popup fills the screen; the back button is only the anchor view for showAtLocation, and
     * the window is centred with no offset.
     */
    private fun showPop() {
        // Built on first use and then reused, so later calls only show it again.
        if (warningPop == null) {
            warningPop = PopupWindow(warningView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        warningPop?.showAtLocation(findViewById<ImageView>(R.id.iv_p17_goods_back), Gravity.CENTER, 0, 0)
    }

    /**
     * Closes the warning popup only if one was created and is showing.
     */
    private fun dismissPop() {
        if (warningPop != null && warningPop!!.isShowing) {
            warningPop?.dismiss()
        }
    }

    /**
     * The popup is dismissed before super.onDestroy, so it does not stay attached to a window that
     * is going away.
     */
    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }

    companion object {
        /**
         * A public key; every branch of onActivityResult reads its returned data under it.
         */
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
        /**
         * Request codes 3 and 5 to 9 are all distinct, so onActivityResult can tell the returning
         * screens apart.
         */
        private const val REQUEST_CODE_TIMER = 5
        private const val REQUEST_CODE_PINPAI = 6
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3
        private const val REQUEST_CODE_WAREHOUSE_LIST = 7
        private const val REQUEST_CODE_CLIENT = 8
        private const val REQUEST_CODE_SELLER = 9
    }
}
