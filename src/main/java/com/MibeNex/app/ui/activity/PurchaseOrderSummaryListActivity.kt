/*
 * Shows a purchase summary list that is fetched page by page from
 * /api/app2/purchaseOrderSummaryList, and lets the user group, sort, filter and search it. The
 * filter, group and sort choices live in fields. Any change to them goes through refreshData,
 * which cancels the running request, resets to page 1, takes a snapshot of the search text and
 * calls getSellOrder. getSellOrder posts every current field as JSON inside lifecycleScope.
 * succSellOrder parses the reply with fastjson and either replaces or appends rows in mPersons,
 * the list the adapter also holds. Scrolling to the end calls onLoadMore for the next page. Picker
 * screens report back through onActivityResult, and each result ends in refreshData.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseOrderSummaryListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseOrderSummaryListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_purchase_order_summary_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

//采购汇总界面

class PurchaseOrderSummaryListActivity : BaseActivity(), OnLoadMoreListener ,TextView.OnEditorActionListener{
    
    /**
     * REQUEST_P8_CODE_FILT_CONDITION_RETURE is the one extra key that every picker screen uses to
     * return its result. The private request codes only tell onActivityResult which picker
     * answered.
     */
    companion object{
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3   // 进货筛选
        private const val REQUEST_CODE_TIMER = 5
        private const val REQUEST_CODE_PINPAI = 6
        private const val REQUEST_CODE_SELLER = 7
        private const val REQUEST_CODE_SUPPLIER = 8
        private const val REQUEST_CODE_WAREHOUSE = 9
    }
    
    /**
     * The adapter is created in initView. Later calls go through ?. so they do nothing if it is
     * absent.
     */
    private var adapter : PurchaseOrderSummaryListAdater? = null
    private var stateView: StateView? = null
    /**
     * The adapter is built on this same list instance, so rows are changed here and then shown
     * with notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val mPersons = ArrayList<PurchaseOrderSummaryListBean.ResultBean.OrderBean>()

    /**
     * Holds seven string slots. getSellOrder reads slots 0 to 5 (start time, end time, then fname,
     * fywyname, fbillno, fwlxx), and the item click passes on slots 0 and 1. The list is refilled
     * to seven slots on init and on reset, and rebuilt by the timer picker. The filter screen
     * replaces it with whatever list it returns.
     */
    private var mListResult = ArrayList<String>()
    /**
     * The value is one of the codes "1", "2", "3", "5", "6", "7", "8" or "9", or "" when no group
     * button is highlighted. It is sent as groupby, given to the adapter, and passed to the detail
     * screen.
     */
    private var currentGroupBy : String = ""//当前的查找类型(汇总类型)

    private var currentWareHouse : String = ""   //当前仓库
    private var currentPinPai : String = ""      //当前品牌
    private var currentSeller : String = ""      //当前业务员

    /**
     * Set only by changeSequenceData to 2, 3, 5 or 6, one per sort button. The starting 1 is
     * overwritten at once because initData calls changeSequenceData(3).
     */
    private var currentSort : Int = 1           //当前排序方式
    /**
     * Starts at 0 and then toggles between 1 (down arrow) and 2 (up arrow) on every sort tap. The
     * toggle is shared by all four sort buttons, so switching buttons also flips the direction.
     */
    private var currentSortUp : Int = 0         //当前排序升降序

    /**
     * Set from slot 1 of the supplier picker result. It is cleared by the reset button and sent as
     * supplierid.
     */
    private var supplierID: String = ""          //当前供应商(ID)

    /**
     * initView has to run before initData, because initData already starts the first request,
     * which uses the adapter and the stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_summary_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView(){
        // StateView covers the list container, so it can swap between the list and the empty_data
        // layout. Tapping that layout triggers the retry listener set in initListener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p513_goods_content))
        stateView?.setRetryResource(R.layout.empty_data)
        // 设置Srl变色
        sw_p513_goods_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        // 设置RvGoods布局管理器
        rv_p513_goods.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // With isAutoLoadMore on, the adapter's load-more module calls onLoadMore when the list is
        // scrolled to its end.
        adapter = PurchaseOrderSummaryListAdater(
            R.layout.purchase_order_summary_item_layout, mPersons
        )
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p513_goods.adapter = adapter
        // The keyboard's search key ends up in onEditorAction, which refreshes the list.
        et_p513_goods_search.setOnEditorActionListener(this)
    }
    
    /**
     * Fills the seven empty filter slots before the first request reads them.
     */
    private fun initData(){
        mListResult.clear()
        mListResult.addAll(arrayListOf("","","","","","",""))
        // false skips the refresh here, so only the changeSequenceData call below sends the first
        // request, sorted by code 3.
        setGroupBy("1", false)   //  判断当前的分组类型
        changeSequenceData(3)
    }

    private fun initListener(){
        // Each sort button passes its sort code. A repeat tap on the same button only flips the
        // direction.
        tv_fqtysort_p513.setOnClickListener {
            changeSequenceData(2)
        }
        tv_totalsort_p513.setOnClickListener {
            changeSequenceData(3)
        }
        tv_uncommitsort_p513.setOnClickListener {
            changeSequenceData(5)
        }
        tv_uncommitfamountsort_p513.setOnClickListener {
            changeSequenceData(6)
        }
        // Clears the brand, seller, warehouse and supplier filters, puts their labels back,
        // empties the seven slots and removes the grouping. It does not touch the sort or the
        // search text.
        iv_p513_delete.setOnClickListener {
            tv_pinpai_p513.text = "品牌"
            tv_timer_p513.text = "时间"
            tv_supplier_p513.text = "供应商"
            tv_warehouse_p513.text = "仓库"
            tv_seller_p513.text = "业务员"
            currentPinPai = ""
            currentSeller = ""
            currentWareHouse = ""
            supplierID = ""

            mListResult.clear()
            mListResult.addAll(arrayListOf("","","","","","",""))
            // "" highlights no group button, sends an empty groupby, and refreshes once for the
            // whole reset.
            setGroupBy("", true)
        }
        // Each group button passes its own code to setGroupBy, which highlights it and reloads
        // page 1.
        tv_yclhgroup_p513.setOnClickListener {
            setGroupBy("1", true)
        }
        tv_sellergroup_p513.setOnClickListener {
            setGroupBy("2", true)
        }
        tv_wlnamegroup_p513.setOnClickListener {
            setGroupBy("3", true)
        }
        tv_pinpaigroup_p513.setOnClickListener {
            setGroupBy("5", true)
        }
        tv_fnotegroup_p513.setOnClickListener {
            setGroupBy("6", true)
        }
        tv_xiliegroup_p513.setOnClickListener {
            setGroupBy("7", true)
        }
        tv_clientgroup_p513.setOnClickListener {
            setGroupBy("8", true)
        }
        tv_warehousegroup_p513.setOnClickListener {
            setGroupBy("9", true)
        }

        // Each picker screen is started for a result. Its request code selects the matching branch
        // in onActivityResult.
        tv_timer_p513.setOnClickListener {
            val mIntent = Intent(this, TimerListActivity::class.java)
            mIntent.putExtra("FROM_INDEX", 6)
            baseStartActivityForResult(mIntent, REQUEST_CODE_TIMER)
        }
        tv_warehouse_p513.setOnClickListener {
            val mIntent = Intent(this, WareHouseListActivity::class.java)
            mIntent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PURCHASE_ORDER_SUMMARY)
            baseStartActivityForResult(mIntent, REQUEST_CODE_WAREHOUSE)
        }
        // The brand picker reuses WareHouseListActivity with a different FROM_STOCK_FILT_CINDITION
        // value. It returns a single string instead of a list.
        tv_pinpai_p513.setOnClickListener {
            val mIntent = Intent(this, WareHouseListActivity::class.java)
            mIntent.putExtra("FROM_STOCK_FILT_CINDITION", 23)
            baseStartActivityForResult(mIntent, REQUEST_CODE_PINPAI)
        }
        tv_seller_p513.setOnClickListener {
            val mIntent = Intent(this, SellerListActivity::class.java)
            mIntent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_PURCHASE_ORDER_SUMMARY)
            baseStartActivityForResult(mIntent, REQUEST_CODE_SELLER)
        }
        tv_supplier_p513.setOnClickListener {
            val mIntent = Intent(this, SupplierListActivity::class.java)
            mIntent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PURCHASE_ORDER_SUMMARY)
            baseStartActivityForResult(mIntent, REQUEST_CODE_SUPPLIER)
        }

        // The result panel is shown by the icon and hidden by a tap on the panel itself.
        iv_p513_result.setOnClickListener {
            ll_p513_result.visibility = View.VISIBLE
        }
        ll_p513_result.setOnClickListener {
            ll_p513_result.visibility = View.GONE
        }

        // This filter screen returns a whole list that replaces the seven slots, and it is applied
        // only when it comes back with RESULT_OK.
        iv_p513_filtration.setOnClickListener {
            val intent = Intent(this, GrossMarginSellFiltConditionActivity::class.java)
            baseStartActivityForResult(intent, REQUEST_P8_CODE_FILT_CONDITION)
        }

        // A pull-to-refresh drops the list back to page 1. stopRefresh hides the spinner once a
        // reply or an error arrives.
        sw_p513_goods_refresh.setOnRefreshListener {
            refreshData()
        }
        // Clears the search box before refreshing, so refreshData takes an empty keyword.
        iv_p513_goods_delete.setOnClickListener {
            et_p513_goods_search.setText("")
            refreshData()
        }
        iv_p513_goods_back.setOnClickListener {
            finish()
        }
        // Called from the empty_data layout that succSellOrder shows when page 1 has no rows.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })

        // Opens the second-level list for the tapped row and passes along the current filters. The
        // search text is read from the box at click time, not taken from currentSearch.
        adapter?.setOnItemClickListener{ _, _, position ->
            val fromGroupBean = mPersons[position]
            var startTime = ""
            var endTime = ""
            // The check guards the index reads. Every path in this file leaves the slots filled,
            // so normally both times are read.
            if (!mListResult.isEmpty()) {
                startTime = mListResult[0]
                endTime = mListResult[1]
            }
            // Seven strings in a fixed order: start, end, keyword, supplier id, warehouse, brand,
            // group code. The receiving screen reads them by position. currentSeller is not among
            // them.
            val fromArray = arrayListOf(startTime, endTime, et_p513_goods_search.text.toString().trim(),
                supplierID, currentWareHouse, currentPinPai, currentGroupBy)
            val mIntent = Intent(this, PurchaseOrderSummarySecondListActivity::class.java)
            // The row bean and the array travel as Serializable extras, so both have to be
            // serializable.
            mIntent.putExtra("FROM_BEAN", fromGroupBean as Serializable)
            mIntent.putExtra("FROM_ARRAY", fromArray as Serializable)
            baseStartActivity(mIntent)
        }
    }

    /**
     * Highlights the chosen sort button, greys out the other three, sets the arrow on the chosen
     * button and toggles currentSortUp. Then it reloads page 1. Example: from currentSortUp 0,
     * changeSequenceData(3) gives a down arrow and 1. Tapping the total button again gives an up
     * arrow and 2.
     */
    private fun changeSequenceData(sort : Int){
        val downArrow = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws a drawable with the bounds it already has, so each arrow
        // needs bounds of 20 by 12 set first, or it would not show.
        downArrow?.setBounds(0,0,20,12)
        val upArrow = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        upArrow?.setBounds(0,0,20,12)
        // A code outside 2, 3, 5 and 6 matches no branch, so no view changes and currentSortUp
        // stays the same. The request is still sent with that code.
        currentSort = sort
        var sortUp: Int
        when(currentSort){
            2->{
                tv_fqtysort_p513.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitfamountsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                // Only a current value of 1 gives the up arrow. Any other value, including the
                // starting 0, gives the down arrow and becomes 1.
                when(currentSortUp){
                    1 ->{
                        tv_fqtysort_p513.setCompoundDrawables(null,null, upArrow,null)
                        sortUp = 2
                    }
                    else ->{
                        tv_fqtysort_p513.setCompoundDrawables(null,null, downArrow,null)
                        sortUp = 1
                    }
                }
                currentSortUp = sortUp
            }
            3 ->{
                tv_totalsort_p513.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_fqtysort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitfamountsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                when(currentSortUp){
                    1 ->{
                        tv_totalsort_p513.setCompoundDrawables(null,null, upArrow,null)
                        sortUp = 2
                    }
                    else ->{
                        tv_totalsort_p513.setCompoundDrawables(null,null, downArrow,null)
                        sortUp = 1
                    }
                }
                currentSortUp = sortUp
            }
            5 ->{
                tv_uncommitsort_p513.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fqtysort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommitfamountsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                when(currentSortUp){
                    1 ->{
                        tv_uncommitsort_p513.setCompoundDrawables(null,null, upArrow,null)
                        sortUp = 2
                    }
                    else ->{
                        tv_uncommitsort_p513.setCompoundDrawables(null,null, downArrow,null)
                        sortUp = 1
                    }
                }
                currentSortUp = sortUp
            }
            6 ->{
                tv_uncommitfamountsort_p513.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_uncommitsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_totalsort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fqtysort_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                when(currentSortUp){
                    1 ->{
                        tv_uncommitfamountsort_p513.setCompoundDrawables(null,null, upArrow,null)
                        sortUp = 2
                    }
                    else ->{
                        tv_uncommitfamountsort_p513.setCompoundDrawables(null,null, downArrow,null)
                        sortUp = 1
                    }
                }
                currentSortUp = sortUp
            }
        }
        // A sort change always restarts at page 1. Appending reordered rows to the old pages would
        // mix two orderings.
        refreshData()
    }

    //分组类型
    private fun setGroupBy(indexStr: String, isRefresh: Boolean) {
        // Highlights the group button for indexStr blue and greys out the other seven. An unknown
        // code matches no branch, leaves the highlights as they are, and is still stored.
        when (indexStr) {
            "1" -> {
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {
                tv_sellergroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "3" -> {
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "5" -> {
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "6" -> {
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "7" -> {
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "8" -> {
                tv_clientgroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "9" -> {
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "" -> {
                // Greys out all eight buttons. This is the state the reset button asks for.
                tv_warehousegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yclhgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_clientgroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_sellergroup_p513.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        // The code is stored even when isRefresh is false. The next request that is sent carries
        // it.
        currentGroupBy = indexStr
        if (isRefresh) {
            refreshData()
        }
    }

    /**
     * Page number sent to the server. It is set to 1 by refreshData, raised by onLoadMore and
     * lowered again by failLoadMore when a later page fails.
     */
    private var mPageNum = 1   //当前加载更多的
    private var isRefresh : Boolean = false
    /**
     * Holds the running request so refreshData can cancel it before starting another.
     */
    private var sellOrderJob: Job? = null
    /**
     * Keyword from the last refresh. Later pages reuse it even if the box has been edited since.
     */
    private var currentSearch = ""
    /**
     * The page number is raised before the request. A failed page lowers it in failLoadMore, so
     * the same page is asked for again on retry.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    /**
     * Cancelling first stops a reply to the old filters from being applied after the new ones.
     * Because the flow's catch does not catch cancellation, the cancelled job does not reach
     * erroSellOrder.
     */
    private fun refreshData(){
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true   //---刷新数据
        // The keyword is taken here, so only a refresh changes it. Load-more pages keep it.
        currentSearch = et_p513_goods_search.text.toString().trim()
        getSellOrder()
    }


    /**
     * Every branch that accepts a result ends in refreshData, so each picker change reloads from
     * page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen that closes without an Intent leaves every filter unchanged.
        if(data == null) return

        when (requestCode) {
            // Only this branch checks resultCode. The other branches act on any result that
            // carries the extra.
            REQUEST_P8_CODE_FILT_CONDITION -> {
                if(resultCode == Activity.RESULT_OK){
                    val resultList =
                        data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                    // A missing or empty list keeps the previous slots.
                    if (resultList == null || resultList.isEmpty()) return
                    mListResult.clear()
                    mListResult.addAll(resultList)
                    refreshData()
                }
            }
            // Slots 0 and 1 of the result are start and end time, and slot 2 is the label. The
            // label is shown without its first five characters.
            REQUEST_CODE_TIMER ->{
                val resultList = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (resultList == null || resultList.isEmpty()) return

                tv_timer_p513.text = resultList[2].substring(5, resultList[2].length)
                // A fresh list of seven slots keeps only the two times. Choosing a time therefore
                // clears slots 2 to 5 that the filter screen may have set.
                val mTempList = arrayListOf("", "", "", "", "", "", "")
                mTempList[0] = resultList[0]
                mTempList[1] = resultList[1]
                mListResult.clear()
                mListResult.addAll(mTempList)
                refreshData()

            }
            REQUEST_CODE_PINPAI ->{
                val pinpai = data.getStringExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                // UIUtils.isNull screens the value first, and the !! below relies on that check.
                if (UIUtils.isNull(pinpai)) return
                currentPinPai = pinpai!!
                tv_pinpai_p513.text = currentPinPai
                refreshData()
            }
            // Slot 0 is the name shown on the button and slot 1 is the value sent as seller.
            REQUEST_CODE_SELLER -> {
                val resultList =
                    data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (resultList == null || resultList.isEmpty()) return
                currentSeller = resultList[1]
                tv_seller_p513.text = resultList[0]
                refreshData()
            }
            // Same layout as the seller result: slot 0 is the label and slot 1 is the id sent as
            // supplierid.
            REQUEST_CODE_SUPPLIER -> {
                val resultList =
                    data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (resultList == null || resultList.isEmpty()) return
                tv_supplier_p513.text = resultList[0]
                supplierID = resultList[1]
                refreshData()
            }
            // Slot 0 is the label and slot 1 is the value sent as stockid.
            REQUEST_CODE_WAREHOUSE -> {
                val resultList =
                    data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (resultList == null || resultList.isEmpty()) return
                currentWareHouse = resultList[1]
                tv_warehouse_p513.text = resultList[0]
                refreshData()
            }
        }
    }

    /**
     * Builds the request from the current fields and sends it. The reply goes to succSellOrder and
     * any thrown error to erroSellOrder, both on the lifecycle scope's dispatcher.
     */
    private fun getSellOrder() {
        // The adapter is given the group code before the rows arrive, so the new rows bind for
        // this grouping.
        adapter?.fromGroupByText(currentGroupBy)
        // The search box is read by refreshData, so load-more pages keep the refreshed keyword.
        val searchKey = currentSearch
        val mParamMap: HashMap<String, Any> = HashMap()
        // Slots 2 to 5 go into the request in reverse order (5, 4, 3, 2). The filter screen's list
        // has to follow that same slot layout.
        mParamMap["fwlxx"] = mListResult[5]
        mParamMap["fbillno"] = mListResult[4]
        mParamMap["fywyname"] = mListResult[3]
        mParamMap["fname"] = mListResult[2]
        mParamMap["start_time"] = mListResult[0]
        mParamMap["end_time"] = mListResult[1]
        mParamMap["seller"] = currentSeller
        mParamMap["stockid"] = currentWareHouse
        mParamMap["supplierid"] = supplierID
        mParamMap["pinpai"] = currentPinPai

        mParamMap["groupby"] = currentGroupBy   //分组类型

        mParamMap["keyword"] = searchKey
        // The page size of 10 here must match the size == 10 check in succSellOrder. That check
        // decides whether more pages are offered.
        mParamMap["limit"] = "10"
        mParamMap["page"] = mPageNum
        mParamMap["sort"] = currentSort
        mParamMap["sortup"] = currentSortUp

        // toParser only builds the call. The request runs when await() is called inside the flow
        // below.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseOrderSummaryList"))
            .addAll(mParamMap)
            .toParser(object : SimpleParser<String>() {})
        // launchIn(lifecycleScope) ties the job to the activity, so it is cancelled when the
        // activity is destroyed. The returned Job is stored so refreshData can cancel it earlier.
        sellOrderJob = flow { emit(await.await()) }.onEach {
            // 成功
            KLog.e(this@PurchaseOrderSummaryListActivity.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            // 失败
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Handles a reply that parsed. Code 200 adds or replaces rows and updates the totals. Any
     * other code is handled like a failure, with the server message shown.
     */
    private fun succSellOrder(responses: String) {
        // The spinner is stopped before parsing, so it is cleared on both the 200 path and the
        // error path.
        stopRefresh()
        val bean: PurchaseOrderSummaryListBean =
            JSON.parseObject(responses, PurchaseOrderSummaryListBean::class.java)
        when (bean.code) {
            200 -> {
                val list: ArrayList<PurchaseOrderSummaryListBean.ResultBean.OrderBean>? = bean.result?.order
                // isRefresh is set only by refreshData and cleared here. That way the old
                // rows are dropped just before the first page arrives, not when the request
                // starts. A failed refresh clears it, so the old rows stay.
                if(isRefresh){
                    mPersons.clear()
                    isRefresh = false
                }
                // An empty list at this point means page 1 of a refresh, or a list that was
                // already empty. An empty page then shows the empty_data layout instead of the
                // list.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (list == null || list.isEmpty()) {
                        //展示重试
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (list != null && !list.isEmpty()) {
                    mPersons.addAll(list)   //刷新数据+加载更多时加载的数据
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 10 keeps load-more on, and anything shorter ends it. Example: 23
                // rows arrive as 10, 10 and 3, and the third page calls loadMoreEnd. With exactly
                // 20 rows, page 3 comes back empty and ends it.
                if (list != null && list.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    //完成目标加载
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
                // The totals are replaced on every successful page, including load-more pages.
                setTotalPrice(bean.totalFAmount,bean.totalFQty,bean.fcommitqtyun,bean.fcommitqty,
                    bean.fAmountUnCommit,bean.fAmountCommit)
            }
            else -> {
                // On a non-200 reply the rows stay as they were. A failed load-more page also
                // gives back its page number.
                failLoadMore()
                isRefresh = false
                UIUtils.showToastDefault(bean.message)
            }
        }
    }
    /**
     * Handles exceptions from the request or from the success handler: stops the spinner, rolls
     * back a load-more page, clears the refresh flag and shows the message.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only pages after the first are rolled back. A failed first page keeps mPageNum at 1 and
     * leaves the load-more module as it was.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * The spinner is only reset if it is showing. This runs on every reply and every error.
     */
    private fun stopRefresh(){
        if (sw_p513_goods_refresh.isRefreshing) {
            sw_p513_goods_refresh.isRefreshing = false
        }
    }

    /**
     * Fills the four summary labels. The amounts are formatted by UIUtils.getTotalBigDecimal with
     * a ¥ sign, and the quantities by UIUtils.getNumBigDecimal.
     */
    private fun setTotalPrice(totalFAmount: String?, totalFQty: String?, fcommitqtyun: String?,
                              fcommitqty: String?,fAmountUnCommit : String?,fAmountCommit : String?){
        tv_p513_total.text = String.format("未交 : ¥%s", UIUtils.getTotalBigDecimal(fAmountUnCommit))
        tv_p513_totalfqty.text = String.format("已交 : ¥%s", UIUtils.getTotalBigDecimal(fAmountCommit))
        tv_p513_fcommitqtyun.text = String.format("未交 : %s", UIUtils.getNumBigDecimal(fcommitqtyun))
        tv_p513_fcommitqty.text = String.format("已交 : %s", UIUtils.getNumBigDecimal(fcommitqty))
    }

    //软键盘搜索事件
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action is handled and consumed with true. Any other action returns
        // false, so the text field keeps its default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }


}
