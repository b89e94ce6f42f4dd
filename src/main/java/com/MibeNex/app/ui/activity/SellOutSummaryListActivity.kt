/*
 * Shows a paged, searchable and sortable list of sell-out summary rows fetched from the
 * /api/app2/selloutSummaryList endpoint. Clicks and picker results write the filter fields (time
 * range, warehouse id, brand, grouping code, sort column and direction) and then call refreshData,
 * which goes back to page one and reads the search box. getSellOrder sends all of those fields in
 * one JSON POST, and succSellOrder either replaces the rows in mPersons or appends to them.
 * Scrolling to the end raises the page number and sends the same fields again; a failed request
 * steps the page back. The time, warehouse and brand pickers report back through onActivityResult,
 * using the request codes in the companion object.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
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
import com.MibeNex.app.adapter.SellOutSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOutSummaryListBean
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

/**
 * 销出汇总数据列表界面
 */
class SellOutSummaryListActivity : BaseActivity(), OnLoadMoreListener,
    OnEditorActionListener {
    /**
     * Created in initView. Stays null until then, so the safe calls elsewhere do nothing if they
     * run earlier.
     */
    private var adapter: SellOutSummaryListAdater? = null
    /**
     * One-based page number sent as "page". onLoadMore raises it before the request, and
     * failLoadMore lowers it again when that page fails.
     */
    private var mPageNum = 1
    /**
     * Rows on screen. The list is handed to the adapter when the adapter is built; the code then
     * changes it in place and calls notifyDataSetChanged.
     */
    private val mPersons = ArrayList<SellOutSummaryListBean.ResultBean>()
    private var stateView: StateView? = null
    /**
     * Set by refreshData so that the next successful response clears mPersons before adding rows.
     * Both the success path and the failure paths set it back to false.
     */
    private var isRefresh: Boolean = false
    /**
     * Time filter. The first two entries are sent as start_time and end_time, and only when the
     * list is not empty. The timer result fills it with seven entries, and clearing the filters
     * empties it.
     */
    private var listResult = ArrayList<String>()
    /**
     * Handle of the request in flight, so that a refresh can cancel it before starting a new one.
     */
    private var sellOrderJob: Job? = null
    /**
     * Search text captured at the last refresh. Load-more pages reuse it, so typing without
     * pressing search does not change later pages.
     */
    private var currentSearch = ""
    /**
     * Sort column, 1 to 3, set by changeSequenceData and sent as "sort".
     */
    private var currentSort = 1
    /**
     * Starts at 0. Every call to changeSequenceData flips it between 1 and 2, so the first load
     * sends 1.
     */
    private var currentSortUp = 0
    private var fstockid = ""
    private var currentPinPai = ""
    /**
     * Grouping code sent as "groupby": "" means no grouping, otherwise one of
     * "1","2","3","5","6","7","8" set by setGroupBy.
     */
    private var currentGroupBy = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_summary_layout)
        // initView must come first, because initData starts a request that uses the adapter and
        // stateView, and initListener registers the item click on the adapter.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The StateView is attached to the content frame so it can swap between the list and the
        // empty view. The retry view is the empty_data layout, so an empty result shows that
        // layout and a tap on it reloads.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_content_p510))
        stateView?.setRetryResource(R.layout.empty_data)
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p510)
        refresh.setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )
        val rv = findViewById<RecyclerView>(R.id.rv_p510)
        val layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        rv.setLayoutManager(layoutManager)
        adapter =
            SellOutSummaryListAdater(R.layout.goods_p510_item_layout, mPersons)
        // 设置自动加载
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // 设置加载更多监听
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        // The adapter has auto load-more turned on, so reaching the list end calls onLoadMore on
        // this activity.
        findViewById<RecyclerView>(R.id.rv_p510).setAdapter(adapter)
        // The soft keyboard's search action is handled in onEditorAction.
        findViewById<EditText>(R.id.et_search_p510).setOnEditorActionListener(this)
    }

    private fun initData() {
        // The first load comes from selecting sort column 1. That call also sets currentSortUp to
        // 1 and ends in refreshData.
        changeSequenceData(1)
    }

    private fun initListener() {
        // Each of the three sort buttons selects its column. Pressing any of them again also
        // reverses the direction, see changeSequenceData.
        findViewById<TextView>(R.id.tv_profitsort_p510).setOnClickListener {
            changeSequenceData(1)
        }
        findViewById<TextView>(R.id.tv_fqtysort_p510).setOnClickListener {
            changeSequenceData(2)
        }
        findViewById<TextView>(R.id.tv_totalsort_p510).setOnClickListener {
            changeSequenceData(3)
        }
        // Pull-to-refresh reloads page one. stopRefresh hides the spinner when the request ends.
        findViewById<SwipeRefreshLayout>(R.id.refresh_p510).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_back_p510).setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<ImageView>(R.id.iv_filt_p510).setOnClickListener {
        }
        // The time picker is opened with a source marker, and its answer is read under
        // REQUEST_CODE_TIMER in onActivityResult.
        findViewById<TextView>(R.id.tv_timer_p510).setOnClickListener {
            val intent = Intent(this@SellOutSummaryListActivity, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_SELL_OUT_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        findViewById<ImageView>(R.id.iv_delete_p510).setOnClickListener {
            // Only empties the box. The list reloads on the next search action or refresh.
            findViewById<EditText>(R.id.et_search_p510).setText("")
        }
        // Clearing filters resets the time, brand and warehouse values and the three labels.
        // setGroupBy("") then removes grouping and performs the single reload.
        findViewById<ImageView>(R.id.iv_deletefilt_p510).setOnClickListener {
            findViewById<TextView>(R.id.tv_pinpai_p510).setText("品牌")
            findViewById<TextView>(R.id.tv_warehouse_p510).setText("仓库")
            findViewById<TextView>(R.id.tv_timer_p510).setText("时间")
            listResult.clear()
            currentPinPai = ""
            fstockid = ""
            setGroupBy("")
        }
        // The same list activity serves both brand and warehouse picking; the extra value tells it
        // which one. The result comes back under a different request code for each.
        findViewById<TextView>(R.id.tv_pinpai_p510).setOnClickListener {
            val intent = Intent(this@SellOutSummaryListActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_OUT_SUMMARY_PINPAI)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }
        findViewById<TextView>(R.id.tv_warehouse_p510).setOnClickListener {
            val intent = Intent(this@SellOutSummaryListActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_OUT_SUMMARY_STOCK)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }
        // Each grouping button passes its code to setGroupBy, which highlights the button and
        // reloads page one. There is no code "4".
        findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setOnClickListener {
            setGroupBy("1")
        }
        findViewById<TextView>(R.id.tv_warehousegroup_p510).setOnClickListener {
            setGroupBy("2")
        }
        findViewById<TextView>(R.id.tv_wlnamegroup_p510).setOnClickListener {
            setGroupBy("3")
        }
        findViewById<TextView>(R.id.tv_pinpaigroup_p510).setOnClickListener {
            setGroupBy("5")
        }
        findViewById<TextView>(R.id.tv_fnotegroup_p510).setOnClickListener {
            setGroupBy("6")
        }
        findViewById<TextView>(R.id.tv_xiliegroup_p510).setOnClickListener {
            setGroupBy("7")
        }
        findViewById<TextView>(R.id.tv_sellergroup_p510).setOnClickListener {
            setGroupBy("8")
        }

        // A row opens a detail list only while grouping is active. For codes "1" to "7" the row's
        // matching field becomes the value; code "8" matches no branch, so its value stays "".
        adapter?.setOnItemClickListener { adapter, view, position ->
            val resultBean = mPersons[position]
            if (!UIUtils.isNull(currentGroupBy)) {
                var groupByText: String? = ""
                when (currentGroupBy) {
                    "1" -> groupByText = resultBean.fItemIDNumber
                    "2" -> groupByText = resultBean.fdcStockID.toString()
                    "3" -> groupByText = resultBean.fItemIDName
                    "5" -> groupByText = resultBean.fitemidhelpcode
                    "6" -> groupByText = resultBean.fitemidnote
                    "7" -> groupByText = resultBean.fVersion
                }
                // A new local list, separate from the listResult field, so the time filter is left
                // untouched. For example, grouping "2" with fdcStockID 15 sends ["2", "15"] as
                // FROM_ARRAY.
                val listResult = arrayListOf<String?>()
                listResult.add(currentGroupBy)
                listResult.add(groupByText)
                val intent = Intent(this@SellOutSummaryListActivity, CurrentStockSecondListActivity::class.java)
                intent.putExtra("FROM_ARRAY", listResult)
                baseStartActivity(intent)
            }
        }
    }

    override fun onLoadMore() {
        // The page is raised before the request so that getSellOrder sends the next page. Without
        // isRefresh set, the result is appended to the current rows.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // The search text is read only here, so each refresh, search or filter change picks up
        // whatever is in the box at that moment.
        currentSearch = findViewById<EditText>(R.id.et_search_p510).getText().toString().trim()
        getSellOrder()
    }

    /**
     * Marks one of seven grouping buttons with the blue outline and the other six with the gray
     * outline; "" makes all seven gray. A code outside these cases leaves the outlines as they
     * were, but is still stored and loaded.
     */
    private fun setGroupBy(indexStr: String) {
        when (indexStr) {
            "1" -> {
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "5" -> {
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "6" -> {
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "7" -> {
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "8" -> {
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "" -> {
                findViewById<TextView>(R.id.tv_xiliegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_warehousegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_yuanchangliaohao_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_pinpaigroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_wlnamegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_fnotegroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_sellergroup_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        // Stored before refreshData, because getSellOrder reads currentGroupBy both for the
        // request and for adapter.fromGroupByText.
        currentGroupBy = indexStr
        refreshData()
    }

    private fun changeSequenceData(sort: Int) {
        val bottomGrayArrow: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables uses the drawable's own bounds, so the size must be set here or the
        // arrow would not show; both arrows are sized 20 by 12.
        bottomGrayArrow?.setBounds(0, 0, 20, 12)
        val topGrayArrow: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        topGrayArrow?.setBounds(0, 0, 20, 12)
        // The direction toggle is shared by all three columns. Starting at 0, the first call shows
        // the down arrow and stores 1; a click on any column then shows the up arrow and stores 2,
        // and the next click goes back to 1.
        currentSort = sort
        when (currentSort) {
            1 -> {
                findViewById<TextView>(R.id.tv_profitsort_p510).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_fqtysort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_totalsort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    // Only the selected column's arrow changes; the other two keep the drawable
                    // they last had.
                    findViewById<TextView>(R.id.tv_profitsort_p510).setCompoundDrawables(null, null, topGrayArrow, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_profitsort_p510).setCompoundDrawables(null, null, bottomGrayArrow, null)
                    currentSortUp = 1
                }
            }
            2 -> {
                findViewById<TextView>(R.id.tv_fqtysort_p510).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_totalsort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_profitsort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_fqtysort_p510).setCompoundDrawables(null, null, topGrayArrow, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_fqtysort_p510).setCompoundDrawables(null, null, bottomGrayArrow, null)
                    currentSortUp = 1
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_totalsort_p510).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_fqtysort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_profitsort_p510).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_totalsort_p510).setCompoundDrawables(null, null, topGrayArrow, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_totalsort_p510).setCompoundDrawables(null, null, bottomGrayArrow, null)
                    currentSortUp = 1
                }
            }
        }
        // Any sort value, even one with no case above, is stored and reloaded from page one.
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing result Intent ends handling for every request code, whatever the result code.
        if (data == null) return
        if (requestCode == REQUEST_p510_CODE_FILT_CONDITION) {
            if (resultCode == Activity.RESULT_OK) {
                val result =
                    data.getStringArrayListExtra(REQUEST_p510_CODE_FILT_CONDITION_RETURE)
                // A missing or empty list keeps the current time filter. Otherwise the returned
                // strings replace it, and page one is reloaded.
                if (result == null || result.isEmpty()) return
                listResult.clear()
                listResult.addAll(result)
                refreshData()
            }
        } else if (requestCode == REQUEST_CODE_WAREHOUSE_LIST) {
            // Unlike the first branch, this one does not check resultCode; it only needs the
            // extra. Entry 0 is shown on the warehouse label and entry 1 becomes fstockid, so the
            // list must hold at least two entries.
            val resultforRequest =
                data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
            if (resultforRequest == null || resultforRequest.isEmpty()) return
            findViewById<TextView>(R.id.tv_warehouse_p510).setText(resultforRequest.get(0))
            fstockid = resultforRequest.get(1)
            refreshData()
        } else if (requestCode == REQUEST_CODE_PINPAI) {
            // Brand comes back as a single string rather than a list. It is ignored when
            // UIUtils.isNull rejects it, otherwise it becomes both the filter and the label text.
            val resultforRequest = data.getStringExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
            if (UIUtils.isNull(resultforRequest)) return
            currentPinPai = resultforRequest!!
            findViewById<TextView>(R.id.tv_pinpai_p510).setText(currentPinPai)
            refreshData()
        } else if (requestCode == REQUEST_CODE_TIMER) {
            val listForStart = data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
            if (listForStart == null || listForStart.isEmpty()) return
            // Needs at least three entries. The label shows entry 2 without its first five
            // characters.
            findViewById<TextView>(R.id.tv_timer_p510).setText(listForStart.get(2).substring(5, listForStart.get(2).length))
            // Only entries 0 and 1 are kept, as start and end time. They are padded with five
            // empty strings to give the seven-entry shape stored in listResult.
            val list = arrayListOf<String>(listForStart.get(0), listForStart.get(1), "", "", "", "", "")
            listResult.clear()
            listResult.addAll(list)
            refreshData()
        }
    }

    /**
     * 获取销出汇总列表
     */
    private fun getSellOrder() {
        // The adapter is told the grouping before the request is sent, so the rows drawn next
        // match the grouping that is being requested.
        adapter?.fromGroupByText(currentGroupBy)
        val serachText = currentSearch
        val map = HashMap<String, Any?>()
        // Without a time filter the time keys are left out entirely rather than sent empty. Every
        // other key is always sent, even when it holds an empty string.
        if (listResult.isNotEmpty()) {
            map["start_time"] = listResult.get(0)
            map["end_time"] = listResult.get(1)
        }
        map["fstockid"] = fstockid
        map["pinpai"] = currentPinPai
        map["groupby"] = currentGroupBy
        map["keyword"] = serachText
        // Page size is 10, sent as a string. succSellOrder compares the row count with 10 to
        // decide whether more pages remain.
        map["limit"] = "10";
        map["page"] = mPageNum;
        map["sort"] = currentSort
        map["sortup"] = currentSortUp
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/selloutSummaryList"))
            .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow emits once. catch is placed after onEach, so it also receives exceptions thrown
        // inside succSellOrder, such as a response that fastjson cannot parse, and not only
        // network failures. launchIn(lifecycleScope) cancels the request when the activity is
        // destroyed. A refresh cancels the request still in flight.
        if (isRefresh) sellOrderJob?.cancel()
        sellOrderJob = flow {
            emit(await.await())
        }.onEach { value ->
            KLog.e(this@SellOutSummaryListActivity::class.java, "exception", value)
            // A successful response is logged through KLog.e with the tag "exception" before it is
            // parsed.
            succSellOrder(value)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        // The pull-to-refresh spinner is stopped first, on both the success and failure paths.
        stopRefresh()
        val sellOutSummaryListBean = JSON.parseObject(responses, SellOutSummaryListBean::class.java)
        // Only code 200 changes the list. In that case result is used directly as a non-null list.
        if (sellOutSummaryListBean.code == 200) {
            val result: List<SellOutSummaryListBean.ResultBean> = sellOutSummaryListBean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // mPersons is empty on the first page or after a refresh cleared it. An empty result
            // at that point switches to the empty view, and notifyDataSetChanged removes the
            // cleared rows, since the append step below is skipped.
            if (mPersons.isEmpty()) {
                stateView?.showContent();
                if (result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 keeps load-more active; fewer rows end it. For example, 10 rows
            // leaves paging open, and 7 rows shows the end of the list.
            if (result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // A non-200 code leaves the current rows as they are, shows the server message, and
            // steps back and marks failed a failed next page.
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(sellOutSummaryListBean.message)
        }
    }

    /**
     * Handles network failures and exceptions raised while handling the response. The rows already
     * shown stay, the spinner stops, the page steps back and the throwable's message is shown.
     */
    private fun erroSellOrder(t: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(t.message)
    }

    private fun failLoadMore() {
        // Page one has no earlier page to return to, so a failed refresh leaves mPageNum at 1 and
        // does not touch the load-more footer.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        // setRefreshing(false) is called only when the spinner is actually showing.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p510).isRefreshing()) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p510).setRefreshing(false);
        }
    }

    /**
     * 实现软键盘的search键
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action after reloading page one with the box's text;
        // any other action returns false and is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {
        /**
         * Request codes checked in onActivityResult: 3 with a list result checked for RESULT_OK, 6
         * for warehouse, 7 for brand and 8 for time.
         */
        private const val REQUEST_p510_CODE_FILT_CONDITION = 3
        const val REQUEST_p510_CODE_FILT_CONDITION_RETURE =
            "REQUEST_p510_CODE_FILT_CONDITION_RETURE"
        /**
         * The extra key under which the warehouse, brand and time pickers return their results.
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"
        private const val REQUEST_CODE_WAREHOUSE_LIST = 6
        private const val REQUEST_CODE_PINPAI = 7
        private const val REQUEST_CODE_TIMER = 8
    }

}
