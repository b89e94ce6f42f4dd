/*
 * Shows a sales-order summary as a paged list, grouped and sorted by choices made on this screen
 * and narrowed by date, brand, client, warehouse, seller and keyword filters picked in other
 * screens. Each filter change, sort tap, group tap, search, pull-to-refresh or retry goes through
 * refreshData, which resets to page 1 and calls getSellOrder. getSellOrder posts all the current
 * filter state as JSON and hands the response string to succSellOrder or erroSellOrder. The
 * load-more module asks for the next page through onLoadMore. Rows are kept in mPersons, the same
 * list the adapter displays, so every change to it is followed by notifyDataSetChanged.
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
import com.MibeNex.app.adapter.SellOrderSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOrderSummaryListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * The activity is the load-more listener for the adapter and the editor-action listener for the
 * search box, so both callbacks come back to the overrides in this class.
 */
class SellOrderSummaryListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * Request codes passed to baseStartActivityForResult. Each is a distinct number so
     * onActivityResult can tell which picker returned. Every picker returns its data under the key
     * REQUEST_P8_CODE_FILT_CONDITION_RETURE.
     */
    companion object {
        /** P8 筛选日期回传条件 */
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3

        /** P8 时间筛选 */
        private const val REQUEST_CODE_TIMER = 5

        /** P8 品牌筛选 */
        private const val REQUEST_CODE_PINPAI = 6

        /** P8 筛选条件 回传条件 */
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"

        /** P8 客户 */
        private const val REQUEST_CODE_CLIENT = 8

        /** P8 业务员 */
        private const val REQUEST_CODE_SELLER = 10

        /** P8 仓库 */
        private const val REQUEST_CODE_WAREHOUSE = 9
    }


    /**
     * Created in initView and read by the request callbacks, so initView must run before the first
     * request.
     */
    private var adapter: SellOrderSummaryListAdater? = null

    /**
     * Wraps the content frame so it can switch between the list and the empty_data layout.
     */
    private var stateView: StateView? = null

    // 是否是刷新数据
    private var isRefresh = false
    /**
     * Holds every page loaded so far. The adapter is built on this instance, so it must be changed
     * in place and never reassigned.
     */
    private val mPersons: ArrayList<SellOrderSummaryListBean.ResultBean.OrderBean> = ArrayList()

    // 筛选条件集合
    private var mListResult = ArrayList<String>()

    // 当前分组条件
    private var currentGroupBy = ""

    //当前仓库
    private var currentWareHouse = ""

    // 当前品牌
    private var currentPinPai = ""

    // 当前排序
    private var currentSort = 1

    // 当前客户
    private var clienterID = ""

    // 排序方向, 1 与 2 交替
    private var currentSortUp = 0
    /**
     * The order matters. initView creates the adapter and stateView. initData then fires the first
     * request through changeSequenceData. initListener only attaches handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_order_summary_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is set to empty_data, so showRetry is what shows an empty result, and
        // tapping it triggers the retry listener set in initListener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p515_goods_content))
        stateView?.setRetryResource(R.layout.empty_data)

        // Colours the pull-to-refresh spinner. stopRefresh turns the spinner off when a response
        // or error arrives.
        findViewById<SwipeRefreshLayout>(R.id.sw_p515_goods_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        // Rows are stacked vertically and not reversed.
        findViewById<RecyclerView>(R.id.rv_p515_goods).layoutManager = LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false)
        // The adapter receives mPersons itself, not a copy made here, so rows added in
        // succSellOrder appear after notifyDataSetChanged.
        adapter = SellOrderSummaryListAdater(R.layout.sell_order_summary_item_layout, mPersons)
        // With auto load more on, onLoadMore is called when the user scrolls to the end. Because
        // the not-full-page flag is off, a first page too short to fill the screen does not
        // trigger a load.
        adapter?.loadMoreModule?.isAutoLoadMore = true;
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false;
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        // Attaches the adapter after its load-more settings are configured.
        findViewById<RecyclerView>(R.id.rv_p515_goods).adapter = adapter
        // Routes the keyboard's search key to onEditorAction.
        findViewById<EditText>(R.id.et_p515_goods_search).setOnEditorActionListener(this)
    }

    /**
     * Fills the filter list first, because getSellOrder reads up to index 5 of it. It then sets
     * the group without a request, and finally lets changeSequenceData(3) send the only initial
     * request.
     */
    private fun initData() {
//        初始化筛选条件集合
        mListResult.clear()
        // Seven slots. Index 0 is sent as start_time, 1 as end_time, 2 as fname, 3 as seller, 4 as
        // fbillno and 5 as fwlxx. getSellOrder does not read index 6.
        mListResult.addAll(arrayListOf("", "", "", "", "", "", ""))
        //    设置默认分组条件
        setGroupBy("1", false)

//    设置排序为 总额
        changeSequenceData(3)
    }

    /**
     * Every handler that changes a filter, the grouping or the sort ends in refreshData, either
     * directly or through setGroupBy or changeSequenceData.
     */
    private fun initListener() {
        //   筛选数量
        findViewById<TextView>(R.id.tv_fqtysort_p515).setOnClickListener { changeSequenceData(2) }
//    筛选总额
        findViewById<TextView>(R.id.tv_totalsort_p515).setOnClickListener { changeSequenceData(3) }

//    筛选未提数量
        findViewById<TextView>(R.id.tv_uncommitsort_p515).setOnClickListener { changeSequenceData(5) }
//    筛选未提金额
        findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setOnClickListener { changeSequenceData(6) }

//        清空所有的筛选条件
        findViewById<ImageView>(R.id.iv_p515_delete).setOnClickListener {
            // Restores the placeholder texts on the five filter buttons that the picker results
            // overwrite.
            findViewById<TextView>(R.id.tv_pinpai_p515).text = "品牌"
            findViewById<TextView>(R.id.tv_timer_p515).text = "时间"
            findViewById<TextView>(R.id.tv_client_p515).text = "客户"
            findViewById<TextView>(R.id.tv_warehouse_p515).text = "仓库"
            findViewById<TextView>(R.id.tv_seller_p515).text = "业务员"
            // 请求参数全部置空
            currentPinPai = ""
            // Clears the request fields that are not stored in mListResult. The search text and
            // the current sort are left as they are.
            currentWareHouse = ""
            clienterID = ""
            // Rebuilds the seven empty slots so the indexed reads in getSellOrder and the item
            // click still find entries.
            mListResult.clear()
            mListResult.addAll(arrayListOf("", "", "", "", "", "", ""))
            // An empty group code turns every group tab gray, sends an empty groupby, and issues
            // the refresh.
            setGroupBy("", true)

        }
//    设置分组条件为在途量物料汇总
        findViewById<TextView>(R.id.tv_yclhgroup_p515).setOnClickListener { setGroupBy("1", true) }
//    设置分组条件为 业务员
        findViewById<TextView>(R.id.tv_sellergroup_p515).setOnClickListener {
            // Group codes sent to the server are "1", "2", "3", "5", "6", "7", "8" and "9". No tab
            // sends "4".
            setGroupBy("2",
                true)
        }
//    设置分组条件为品名
        findViewById<TextView>(R.id.tv_wlnamegroup_p515).setOnClickListener {
            setGroupBy("3",
                true)
        }
//    设置分组条件为品牌
        findViewById<TextView>(R.id.tv_pinpaigroup_p515).setOnClickListener {
            setGroupBy("5",
                true)
        }
//    设置分组条件为制单人
        findViewById<TextView>(R.id.tv_fnotegroup_p515).setOnClickListener {
            setGroupBy("6",
                true)
        }
//    设置分组条件为系列
        findViewById<TextView>(R.id.tv_xiliegroup_p515).setOnClickListener {
            setGroupBy("7",
                true)
        }

//    设置分组条件为客户
        findViewById<TextView>(R.id.tv_clientgroup_p515).setOnClickListener {
            setGroupBy("8",
                true)
        }
//    设置分组条件为 仓库
        findViewById<TextView>(R.id.tv_warehousegroup_p515).setOnClickListener {
            setGroupBy("9",
                true)
        }

//    跳转到时间筛选界面
        findViewById<TextView>(R.id.tv_timer_p515).setOnClickListener {
            // The chosen range comes back under REQUEST_CODE_TIMER as a list whose first two
            // entries become the start and end times.
            val intent = Intent(this,
                TimerListActivity::class.java)
            // FROM_INDEX is passed to TimerListActivity as the fixed value 6.
            intent.putExtra("FROM_INDEX", 6)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }

//    跳转到仓库筛选界面
        findViewById<TextView>(R.id.tv_warehouse_p515).setOnClickListener {
            // The picked warehouse comes back as a list of display text followed by the id that is
            // sent as stockid.
            val intent = Intent(this,
                WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_ORDER_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE)
        }

//    跳转到品牌筛选界面
        findViewById<TextView>(R.id.tv_pinpai_p515).setOnClickListener {
            // The brand picker reuses WareHouseListActivity with a different
            // FROM_STOCK_FILT_CINDITION value. Its result is read as a single string, not a list.
            val intent = Intent(this,
                WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", 23)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }

        //    跳转到业务员界面
        findViewById<TextView>(R.id.tv_seller_p515).setOnClickListener {
            // The seller result is a list of display text and an id. The id is stored in slot 3 of
            // mListResult, not in a field of its own.
            val intent = Intent(this,
                SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_SELL_ORDER_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }

        //  客户
        findViewById<TextView>(R.id.tv_client_p515).setOnClickListener {
            // The client result is a list of display text and the id that is sent as clienterid.
            val intent = Intent(this,
                ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SELL_ORDER_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }

        //    详情按钮点击显示详情框
        findViewById<ImageView>(R.id.iv_p515_result).setOnClickListener {
            // The detail panel is shown from the icon and hidden by tapping the panel itself.
            findViewById<LinearLayout>(R.id.ll_p515_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p515_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p515_result).visibility = View.GONE
        }

        //跳转到筛选条件界面
        findViewById<ImageView>(R.id.iv_p515_filtration).setOnClickListener {
            // A non-empty list returned here replaces mListResult as a whole.
            baseStartActivityForResult(
                Intent(this, GrossMarginSellFiltConditionActivity::class.java),
                REQUEST_P8_CODE_FILT_CONDITION)
        }
//        下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p515_goods_refresh).setOnRefreshListener { refreshData() }
//    清空搜索框并刷新数据
        findViewById<ImageView>(R.id.iv_p515_goods_delete).setOnClickListener {
            // Empties the box before refreshing, so refreshData captures an empty keyword.
            findViewById<EditText>(R.id.et_p515_goods_search).setText("")
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p515_goods_back).setOnClickListener { finish() }

        // Tapping the empty-data view reloads from page 1.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //    条目的点击事件
        adapter?.setOnItemClickListener { _, _, position ->
            //            分组的内容
            val orderBean = mPersons[position]
//            起止时间, 没有筛选条件时为空
            var listResult = mListResult
            // The start and end times come from slots 0 and 1 of the filter list, and fall back to
            // empty strings when the list is empty.
            val startTime = if (listResult.isNotEmpty()) listResult[0] else ""
            val endTime = if (listResult.isNotEmpty()) listResult[1] else ""

//         获取当前的条件参数
            val listFrom = arrayListOf(startTime, endTime,
                findViewById<EditText>(R.id.et_p515_goods_search).text.toString().trim(), clienterID, currentWareHouse, currentPinPai, currentGroupBy)

            // Opens the second-level list with the tapped row and seven parameters in a fixed
            // order: start, end, keyword, client id, warehouse, brand, group. The keyword is read
            // from the box at tap time, not from currentSearch, so it can differ from the text the
            // list was loaded with.
            val intent = Intent(this, SellOrderSummarySecondListActivity::class.java)
            // Both values travel through the Intent as Serializable extras. ArrayList is
            // Serializable, and the row bean is cast.
            intent.putExtra("FROM_BEAN", orderBean as Serializable)
            intent.putExtra("FROM_ARRAY", listFrom as Serializable)
            baseStartActivity(intent)
        }

    }

    /**
     * 数量金额排序
     */
    private fun changeSequenceData(sequence: Int) {
        //      设置上下箭头的大小
        val leftDrawableDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the bounds already set on the drawable, so both arrows
        // are sized here to 20 by 12 pixels.
        leftDrawableDown?.setBounds(0, 0, 20, 12)

        val leftDrawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        leftDrawableUp?.setBounds(0, 0, 20, 12)


        // Sent as "sort". Any value other than 2, 3, 5 or 6 is stored and refreshed but changes no
        // tab styling.
        currentSort = sequence

        // currentSortUp flips on each call to one of these four columns, whichever column it is.
        // Trace: it starts at 0, so the call from initData shows a down arrow and stores 1; the
        // next tap shows an up arrow and stores 2; the tap after that stores 1 again. The arrow
        // always matches the value stored: down for 1, up for 2.
        if (sequence == 2) {
            findViewById<TextView>(R.id.tv_fqtysort_p515).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_totalsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_uncommitsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_fqtysort_p515).setCompoundDrawables(null, null, leftDrawableUp, null)
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_fqtysort_p515).setCompoundDrawables(null, null, leftDrawableDown, null)
                currentSortUp = 1
            }
        } else if (sequence == 3) {
            findViewById<TextView>(R.id.tv_totalsort_p515).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_fqtysort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_uncommitsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_totalsort_p515).setCompoundDrawables(null, null, leftDrawableUp, null)
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_totalsort_p515).setCompoundDrawables(null, null, leftDrawableDown, null)
                currentSortUp = 1
            }

        } else if (sequence == 5) {
            findViewById<TextView>(R.id.tv_uncommitsort_p515).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_totalsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fqtysort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_uncommitsort_p515).setCompoundDrawables(null, null, leftDrawableUp, null)
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_uncommitsort_p515).setCompoundDrawables(null, null, leftDrawableDown, null)
                currentSortUp = 1
            }
        } else if (sequence == 6) {
            findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_uncommitsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_totalsort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fqtysort_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setCompoundDrawables(null, null, leftDrawableUp, null)
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_uncommitfamountsort_p515).setCompoundDrawables(null, null, leftDrawableDown, null)
                currentSortUp = 1
            }
        }

        // Each sort tap reloads from page 1 with the new sort and direction.
        refreshData()
    }


    /**
     * 设置分组条件
     */
    private fun setGroupBy(indexStr: String, isRefreshData: Boolean) {
        // Exactly one tab turns blue and the other seven turn gray. An empty code grays them all.
        // Any other code leaves the styling unchanged but is still stored and, when asked,
        // refreshed.
        if (indexStr == "1") { //        设置在途量物料汇总为蓝色
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "2") { // 设置业务员为蓝色
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "3") { // 设置物料名称为蓝色
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "5") { // 品牌
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "6") { // 制单人
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "7") { // 系列
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "8") {
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "9") {
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        } else if (indexStr == "") {
            findViewById<TextView>(R.id.tv_xiliegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_warehousegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_yclhgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_pinpaigroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_wlnamegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fnotegroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_clientgroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_sellergroup_p515).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
        }
        // Read by getSellOrder for the request and the adapter, and by the item click for the
        // second-level list.
        currentGroupBy = indexStr
        // initData passes false because changeSequenceData runs right after and sends the request
        // itself, which avoids a duplicate first request.
        if (isRefreshData) { //        刷新数据
            refreshData()
        }
    }


    /**
     * The page number is advanced before the request. failLoadMore steps it back if the page
     * fails. Unlike refreshData, this does not cancel the job in flight.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    /**
     * The page number is 1-based. refreshData resets it to 1 and each load-more adds one.
     */
    private var mPageNum = 1
    /**
     * Holds the latest request so refreshData can cancel it. A load-more overwrites it with the
     * new job.
     */
    private var sellOrderJob: Job? = null
    /**
     * Captured only in refreshData, so later load-more pages use the same keyword even if the box
     * has been edited since.
     */
    private var currentSearch = ""

    /**
     * isRefresh tells succSellOrder to clear mPersons before appending. It is reset by a
     * response with code 200 or by a failure, so after a failed refresh the old rows stay.
     */
    private fun refreshData() {
        // Cancelling first stops an older response from landing after the reset below and mixing
        // rows from different filters.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Trimmed, so surrounding spaces do not change the query.
        currentSearch = findViewById<EditText>(R.id.et_p515_goods_search).text.toString().trim()
        getSellOrder()
    }

    /**
     * resultCode is not checked. Any return that carries an Intent is processed, and a return
     * without data changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }

        if (requestCode == REQUEST_P8_CODE_FILT_CONDITION) { //        回传的筛选条件集合
            // A missing extra or an empty list leaves the filters unchanged and sends no request.
            val resultList =
                data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE) ?: return
            if (resultList.isEmpty()) {
                return
            }
            mListResult.clear()
            mListResult.addAll(resultList)
            refreshData()
        } else if (requestCode == REQUEST_CODE_TIMER) {
            val arrayTimer =
                data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE) ?: return
            if (arrayTimer.isEmpty()) {
                return
            }
            // The label shows the third entry of the returned list with its first five characters
            // dropped.
            findViewById<TextView>(R.id.tv_timer_p515).text = arrayTimer[2].substring(5, arrayTimer[2].length)

            // Only the start and end times are kept. Slots 2 to 6, including any seller id stored
            // in slot 3, are emptied.
            val list = arrayListOf(arrayTimer[0], arrayTimer[1], "", "", "", "", "")
            mListResult.clear()
            mListResult.addAll(list)
            refreshData()
        } else if (requestCode == REQUEST_CODE_PINPAI) { // 品牌
            val pinpai =
                data.getStringExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
            // When UIUtils.isNull reports the string, the brand and its label stay as they were.
            if (UIUtils.isNull(pinpai)) {
                return
            }
            // The brand text is both shown on the button and sent as pinpai.
            currentPinPai = pinpai!!
            findViewById<TextView>(R.id.tv_pinpai_p515).text = currentPinPai
            refreshData()
        } else if (requestCode == REQUEST_CODE_CLIENT) { // 客户
            val arrayClient =
                data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE) ?: return
            if (arrayClient.isEmpty()) {
                return
            }
            // Entry 0 is shown on the button. Entry 1 is the id sent as clienterid.
            findViewById<TextView>(R.id.tv_client_p515).text = arrayClient[0]
            clienterID = arrayClient[1]
            refreshData()
        } else if (requestCode == REQUEST_CODE_WAREHOUSE) { // 仓库
            val arrayWarehouse =
                data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE) ?: return
            if (arrayWarehouse.isEmpty()) {
                return
            }
            // Entry 1 is the id sent as stockid. Entry 0 is the label text.
            currentWareHouse = arrayWarehouse[1]
            findViewById<TextView>(R.id.tv_warehouse_p515).text = arrayWarehouse[0]
            refreshData()
        } else if (requestCode == REQUEST_CODE_SELLER) { //列表中的业务员

            val arraySeller =
                data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE) ?: return
            if (arraySeller.isEmpty()) {
                return
            }
            // Stored in slot 3, so a later filter-condition or time result replaces it along with
            // the rest of the list.
            mListResult[3] = arraySeller[1]
            findViewById<TextView>(R.id.tv_seller_p515).text = arraySeller[0]
            refreshData()

        }

    }

    /**
     * Builds the request from the current state each time it is called, so refresh and load-more
     * differ only in page number and in whether isRefresh is set.
     */
    private fun getSellOrder() {
        // The adapter is given the current group code before each request.
        adapter?.fromGroupByText(currentGroupBy)

        // Every value goes into one JSON body. The filter-list slots map by index to the server
        // field names below.
        var await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/sellOrderSummaryList"))
                .addAll(HashMap<String, Any>().apply {
                    put("fwlxx", mListResult[5])
                    put("fbillno", mListResult[4])
                    put("seller", mListResult[3])
                    put("fname", mListResult[2])
                    put("start_time", mListResult[0])
                    put("end_time", mListResult[1])
                    put("stockid", currentWareHouse)
                    put("clienterid", clienterID)
                    put("pinpai", currentPinPai)
                    put("groupby", currentGroupBy) //按什么条件分组
                    put("keyword", currentSearch) //关键字
                    // The page size of 10 is the same number succSellOrder compares against to
                    // decide whether more pages exist.
                    put("limit", "10") //每页几行
                    // Sent as a number, while limit is sent as a string.
                    put("page", mPageNum) // 当前多少页
                    put("sort", currentSort) //排序字段
                    put("sortup", currentSortUp) //排序方式,
                }).toParser(object : SimpleParser<String>() {})

        // The flow is launched in lifecycleScope, so it is cancelled when the activity is
        // destroyed. A refresh cancels the request still in flight.
        sellOrderJob = flow {
            // Suspends until the response body arrives as a raw string. Parsing is left to
            // succSellOrder.
            emit(await.await())
        }.onEach {
            // Logs the raw response body before it is parsed.
            KLog.e(this@SellOrderSummaryListActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            // catch sits downstream of onEach, so an exception thrown inside succSellOrder, such
            // as a JSON parse failure, also ends up in erroSellOrder. Cancellation by refreshData
            // is not caught, so it shows no error toast.
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }

    /**
     * On a non-200 code a toast is shown and a failed next page is stepped back and marked failed;
     * the list and totals stay as they were.
     */
    private fun succSellOrder(responses: String) {
        // The spinner is stopped before either branch, so a failed response also ends the
        // pull-to-refresh.
        stopRefresh()
        val sellOrderSummaryListBean =
            JSON.parseObject(responses, SellOrderSummaryListBean::class.java)
        if (sellOrderSummaryListBean.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(sellOrderSummaryListBean.message)

        } else {
            // May be null when the result or its order list is missing. Null is treated the same
            // as an empty list below.
            val personsBean = sellOrderSummaryListBean.result?.order
            // Clearing here, not in refreshData, keeps the old rows on screen until the new page-1
            // data has arrived.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
//    列表为空时先显示内容
            if (mPersons.isEmpty()) {
                // Runs only when nothing is listed yet. Example: a refresh that returns an empty
                // order list clears mPersons, shows content, and then switches to the empty_data
                // view. An empty load-more page on a non-empty list skips this block and only ends
                // loading.
                stateView?.showContent()
//    没有返回数据时显示空页面
                if (personsBean == null || personsBean.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

//    返回数据不为空时加入列表
            if (personsBean != null && personsBean.isNotEmpty()) {
                // Appends to the adapter's own list. A refresh starts from the cleared list, while
                // load-more adds after the earlier pages.
                mPersons.addAll(personsBean)
                adapter?.notifyDataSetChanged()
            }
//    判断还有没有数据
            if (personsBean?.size != 10) {
                // Any count other than the page size, including null, ends loading. Example: 10
                // rows allow another onLoadMore; 7 rows or none show the end footer.
                adapter?.loadMoreModule?.loadMoreEnd()
            } else {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
            // The totals are replaced on every successful response, including load-more pages, so
            // they show the latest values the server sent.
            setTotalPrice(sellOrderSummaryListBean.totalFAmount,
                sellOrderSummaryListBean.totalFQty,
                sellOrderSummaryListBean.fcommitqtyun,
                sellOrderSummaryListBean.fcommitqty,
                sellOrderSummaryListBean.fAmountUnCommit,
                sellOrderSummaryListBean.fAmountCommit)
        }
    }

    /**
     * The spinner is stopped and the error message is shown. The list is left as it was; a failed
     * next page is stepped back and marked failed.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        // Without this reset, a later successful load-more after a failed refresh would clear the
        // rows that were kept.
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only a load-more request (page above 1) is stepped back, so the next onLoadMore asks for the
     * same page again. Example: page 3 fails, mPageNum returns to 2, and the retry requests page
     * 3. A failed page-1 request changes nothing here.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        // Only touches the spinner if it is running, since requests from taps and load-more never
        // start it.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p515_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p515_goods_refresh).isRefreshing = false
        }
    }

    /**
     * Four labels are filled. Uncommitted and committed amounts are shown with a ¥ prefix, and
     * uncommitted and committed quantities are shown plain, each formatted by the UIUtils helpers.
     */
    private fun setTotalPrice(totalFAmount: String?,
        totalFQty: String?,
        fcommitqtyun: String?,
        fcommitqty: String?,
        fAmountUnCommit: String?,
        fAmountCommit: String?) {
        findViewById<TextView>(R.id.tv_p515_total).text =
            String.format("未交 : ¥%s", UIUtils.getTotalBigDecimal(fAmountUnCommit))
        findViewById<TextView>(R.id.tv_p515_totalfqty).text =
            String.format("已交 : ¥%s", UIUtils.getTotalBigDecimal(fAmountCommit))
        findViewById<TextView>(R.id.tv_p515_fcommitqtyun).text =
            String.format("未交 : %s", UIUtils.getNumBigDecimal(fcommitqtyun))
        findViewById<TextView>(R.id.tv_p515_fcommitqty).text =
            String.format("已交 : %s", UIUtils.getNumBigDecimal(fcommitqty))
    }

    /**
     * Returning true consumes the search key. Every other action returns false so the default
     * keyboard handling applies.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索
            refreshData()
            return true
        }
        return false
    }

}
