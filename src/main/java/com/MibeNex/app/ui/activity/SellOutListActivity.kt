/*
 * Shows a paged, filterable list of sell-out orders fetched from a JSON POST endpoint, with
 * swipe-to-refresh, automatic load-more and a search box. Filter state lives in fields (client,
 * seller, pinpai, commit, warning) and in the seven-slot mListResult list. Every filter change
 * ends in refreshData, which resets to page 1 and calls sellPerson, while onLoadMore calls
 * sellPerson for the next page. Responses go to succSellOrder or erroSellOrder, which use mPageNum
 * and isRefresh to decide whether to replace or append rows and how to step back a failed page.
 * When started with a fromIndex other than -1, tapping an order returns it to the caller instead
 * of opening its detail.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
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
import com.MibeNex.app.adapter.SellOutListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.io.Serializable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * Acts as its own load-more listener for the adapter and its own editor-action listener for the
 * search box, so onLoadMore and onEditorAction are the entry points for paging and keyboard
 * search.
 */
class SellOutListActivity : BaseActivity(),OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: SellOutListAdapter? = null
    private var popClientView: PopupWindow? = null
    private var inflateClientView: View? = null
    private var tvPopWuLiao: TextView?=null
    private var tvPopXLH: TextView?=null
    private var tvPopMing: TextView?=null
    private var flPopRoot:FrameLayout?=null
    /**
     * Backing list handed to the adapter: succSellOrder clears it on refresh and appends each
     * page, each change followed by notifyDataSetChanged.
     */
    private val mPersons = ArrayList<SellOutListBean.ResultBean.OrderBean>()
    /**
     * Seven filter slots read by position in sellPerson: 0 start time, 1 end time, 4 fstatus, 5
     * fauxqtynum, 6 keyword, while 2 and 3 are not sent. sellPerson reads index 6 whenever the
     * list is non-empty, so a non-empty list must hold at least seven entries.
     */
    private val mListResult = ArrayList<String>()//筛选条件
    private var stateView: StateView?=null
    private var currentClientID=""
    private var currentSellerID=""
    /**
     * Sent as the warning parameter and toggled between 1 and 2 by setWarning; the first toggle
     * turns it from 1 to 2.
     */
    private var currentWarning=1
    /**
     * Empty when no commit filter is chosen, "1" or "2" after setCommit; sent as commit.
     */
    private var currentCommit=""
    private var currentPinPai=""
    private var mergeParams=""
    /**
     * Set by refreshData and cleared by the next response, success or failure; while set, a
     * successful response replaces the rows instead of appending.
     */
    private var isRefresh=false
    /**
     * -1 for normal browsing, otherwise the FROM_INDEX extra from the starter. Any value other
     * than -1 turns an item tap into returning that order.
     */
    private var fromIndex=-1
    /**
     * One-based page sent to the server; raised by onLoadMore and lowered again by failLoadMore
     * when a later page fails.
     */
    private var mPageNum=1
    /**
     * Holds the latest list request so refreshData can cancel one still running before starting a
     * new one.
     */
    private var sellJob: Job?=null
    /**
     * Search text taken at refresh time; load-more pages reuse it, so text typed afterwards
     * applies only after the next refresh.
     */
    private var currentSearch=""
    /**
     * initView creates the adapter and state view before initData can start the first request
     * whose callbacks use them; initListener then wires all handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_list_layout)
        initView()
        initData()
        initListener()
    }
    private fun initView(){
        // The popup's content is inflated once here so its click handlers can be set in
        // initListener, while the PopupWindow itself is built later in showTypePop.
        inflateClientView= View.inflate(this, R.layout.pop_type_layout, null)
        flPopRoot=inflateClientView?.findViewById(R.id.fl_root_p589)
        tvPopMing=inflateClientView?.findViewById(R.id.tv_mingxi_p589)
        tvPopXLH=inflateClientView?.findViewById(R.id.tv_xlh_p589)
        tvPopWuLiao=inflateClientView?.findViewById(R.id.tv_wuliao_p589)
        stateView= StateView.inject(findViewById<FrameLayout>(R.id.fl_p116_root))
        // The retry layout is the empty-data view: succSellOrder shows it when the first page has
        // no rows, and tapping it calls refreshData.
        stateView?.setRetryResource(R.layout.empty_data)
        val swRefresh:SwipeRefreshLayout=findViewById(R.id.sw_p116_refresh)
        swRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvPerson:SlideRecyclerView=findViewById(R.id.rv_p116_worker)
        rvPerson.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SellOutListAdapter(R.layout.sell_out_list_item_layout, mPersons)
        // Only these three child views reach the child-click handler set in initListener.
        adapter?.addChildClickViewIds(R.id.tv_p117_kuaidi, R.id.tv_p117_shelf, R.id.tv_p117_recheck)
        // With auto load-more on, the adapter calls onLoadMore when the list nears its end, until
        // loadMoreEnd is called.
        adapter?.loadMoreModule?.isAutoLoadMore=true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvPerson.adapter = adapter
        val if_search:EditText=findViewById(R.id.et_p116_search)
        if_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        // A missing extra gives -1, the normal browsing mode.
        fromIndex=intent.getIntExtra(FROM_INDEX,-1)
        // Computed once and sent as ismerge on every list request.
        mergeParams=getQueryType("21")
      var matchCode=intent.getStringExtra(FROM_FBILLNO)
        // Filling the search box before the first refresh lets refreshData take the bill number as
        // currentSearch, so the first page is already filtered by it.
        if (!UIUtils.isNull(matchCode)) findViewById<EditText>(R.id.et_p116_search).setText(matchCode)
        // Starts with seven empty slots so sellPerson can read every index it needs.
        mListResult.apply {
            clear()
            addAll(arrayListOf("", "", "", "","","",""))
        }
        // For the warning entry point, setWarning flips currentWarning from 1 to 2, marks the
        // button and refreshes, so the first request already carries warning=2; any other start
        // runs a plain refresh.
        if (FROM_WARNING_SELLOUT==fromIndex){
            setWarning()
        }else{
            refreshData()
        }
    }
    private fun initListener() {
        // The commit and state buttons each select one of two values and refresh at once; pressing
        // the selected one again keeps it selected.
        findViewById<TextView>(R.id.tv_commit_p116).setOnClickListener {
            setCommit(1,true)
        }
        findViewById<TextView>(R.id.tv_warning_p116).setOnClickListener {
            setWarning()
        }
        findViewById<TextView>(R.id.tv_uncommit_p116).setOnClickListener {
            setCommit(2,true)
        }
        findViewById<TextView>(R.id.tv_state_p116).setOnClickListener {
            setState(1,true)
        }
        findViewById<TextView>(R.id.tv_unstate_p116).setOnClickListener {
            setState(2,true)
        }
        findViewById<ImageView>(R.id.iv_p116_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p116_result).visibility=View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p116_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p116_result).visibility=View.GONE
        }
        findViewById<ImageView>(R.id.iv_p116_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p116_search).setText("")
        }
        // Adding is gated by a server access check; the type popup opens only when the server
        // answers code 200.
        findViewById<ImageView>(R.id.iv_p116_add).setOnClickListener {
            addCheckPermission(0)
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // 重试点击事件
                refreshData()
            }
        })
        // The popup fills the screen, so a tap on its root outside the options closes it.
        flPopRoot?.setOnClickListener {
            dismissTypePop()
        }
        tvPopMing?.setOnClickListener {
            baseStartActivity(Intent(this, AddSellOutMingXiActivity::class.java))
            dismissTypePop()
        }
        tvPopXLH?.setOnClickListener {
            baseStartActivity(Intent(this, AddSellOutXLHActivity::class.java))
            dismissTypePop()
        }
        tvPopWuLiao?.setOnClickListener {
            // This option only shows a toast and closes the popup.
            UIUtils.showToastDefault("loading...")
            dismissTypePop()
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p116_refresh).setOnRefreshListener {  // 顶部刷新监听
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p116_back).setOnClickListener { finish() }
        // Resets the client, pinpai, seller and time filters and the commit and state buttons with
        // refresh=false, then runs one refreshData so only a single request is made. The warning
        // toggle and the search text are kept.
        findViewById<ImageView>(R.id.iv_p116_delete_filt).setOnClickListener {
            findViewById<TextView>(R.id.tv_client_p116).text="客户"
            findViewById<TextView>(R.id.tv_pinpai_p116).text="品牌"
            findViewById<TextView>(R.id.tv_seller_p116).text="业务员"
            findViewById<TextView>(R.id.tv_timer_p116).text="时间"
            currentClientID=""
            currentPinPai=""
            currentSellerID=""
            mListResult.clear()
            mListResult.addAll(arrayListOf("","","","","","",""))
            setCommit(3,false)
            setState(3,false)
            refreshData()
        }
        // Each picker below is started for a result; onActivityResult tells them apart by request
        // code and reads the same return key from all of them.
        findViewById<TextView>(R.id.tv_client_p116).setOnClickListener {
            val intent=Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SELL_OUT_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }
        findViewById<TextView>(R.id.tv_seller_p116).setOnClickListener {
            val intent=Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_SELL_OUT_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }
        findViewById<TextView>(R.id.tv_pinpai_p116).setOnClickListener {
            val intent=Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELL_OUT_PINPAI)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }
        findViewById<TextView>(R.id.tv_timer_p116).setOnClickListener {
            val intent=Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_SELL_OUT_TIMER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        findViewById<ImageView>(R.id.iv_p116_filt).setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.SELL_OUT_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }
        // The three actions pass different string lists: the shelf screen gets fBillNo, fInterID
        // and order type 21, the recheck screen gets fInterID first, then fBillNo and 21, and
        // KuaiDiActivity gets fBillNo and fInterID. Each value goes through nullClear, and the
        // order of each list must stay as it is.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean=mPersons[position]
            when(view.id){
                R.id.tv_p117_shelf->{
                    val list = ArrayList<String>()
                    list.add(UIUtils.nullClear(bean.fBillNo)) //编号，显示文本
                    list.add(UIUtils.nullClear("${bean.fInterID}"))  //FInteID
                    list.add("21")  //单号类型
                    val intent = Intent(this, ShelfOrderDetailActivity::class.java)
                    intent.putExtra("FROM_BEAN", list as Serializable)
                    baseStartActivity(intent)
                }
                R.id.tv_p117_recheck->{
                    val list = ArrayList<String>()
                    list.add(UIUtils.nullClear("${bean.fInterID}"))  //FInteID
                    list.add(UIUtils.nullClear(bean.fBillNo)) //编号，显示文本
                    list.add("21")  //单号类型
                    val intent = Intent(this, WuLiaoReCheckActivity::class.java)
                    intent.putExtra("FROM_BEAN_ARRAY", list as Serializable)
                    baseStartActivity(intent)
                }
                R.id.tv_p117_kuaidi->{
                    val list = ArrayList<String>()
                    list.add(UIUtils.nullClear(bean.fBillNo)) //编号，显示文本
                    list.add(UIUtils.nullClear("${bean.fInterID}"))  //FInteID
                    val intent = Intent(this, KuaiDiActivity::class.java)
                    intent.putExtra("FROM_BEAN", list as Serializable)
                    baseStartActivity(intent)

                }
            }
            // closeMenu is called on the list after any of the three actions.
            findViewById<SlideRecyclerView>(R.id.rv_p116_worker).closeMenu()
        }
        // With fromIndex -1 the order opens in the detail screen; for any other value
        // setShelfResult hands it back and closes this screen.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean=mPersons[position]
            if (fromIndex==-1){
            val intent = Intent(this, SellOutListDetailActivity::class.java)
            intent.putExtra(FROM_INDEX, SellOutListDetailActivity.FROM_SELL_OUT_LIST)
            intent.putExtra("FROM_BEAN", bean as Serializable)
            baseStartActivity(intent)
                }else{
                setShelfResult(bean)
                }
        }
    }

    /**
     * Flips between 1 and 2: from 1 the button turns blue and 2 is sent, from 2 it turns gray and
     * 1 is sent. It always refreshes.
     */
    private fun setWarning() {
        if (currentWarning == 1) {
            findViewById<TextView>(R.id.tv_warning_p116).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
            currentWarning=2
        } else {
            findViewById<TextView>(R.id.tv_warning_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            currentWarning=1
        }
        refreshData()
    }

    /**
     * Type 1 puts "1" in filter slot 4 (fstatus) and type 2 puts "0", each highlighting its own
     * button; type 3 greys both. When the list is empty, a full seven-slot list is added instead,
     * so index 4 exists. With refresh false no request is made, letting the reset handler group
     * its changes.
     */
    private fun setState(type:Int, refresh:Boolean) {
       when(type) {
           1->{
               findViewById<TextView>(R.id.tv_state_p116).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
               findViewById<TextView>(R.id.tv_unstate_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
               if (!mListResult.isEmpty()){
                   mListResult[4]="1"
               }else{
                   mListResult.addAll(arrayListOf("", "", "", "","1","",""))
               }
           }
           2->{
               findViewById<TextView>(R.id.tv_unstate_p116).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
               findViewById<TextView>(R.id.tv_state_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (!mListResult.isEmpty()){
                    mListResult[4]="0"
                }else{
                    mListResult.addAll(arrayListOf("", "", "", "","0","",""))
                }
           }
           3->{
               mListResult.addAll(arrayListOf("", "", "", "","0","",""))
               findViewById<TextView>(R.id.tv_state_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
               findViewById<TextView>(R.id.tv_unstate_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
           }
       }
       if (refresh)refreshData()
    }

    /**
     * Same scheme as setState but kept in currentCommit: type 1 gives "1", type 2 gives "2", and
     * type 3 clears it and greys both buttons.
     */
    private fun setCommit(type:Int,refresh:Boolean) {
        when(type) {
            1->{
                findViewById<TextView>(R.id.tv_commit_p116).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_uncommit_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentCommit="1"
            }
            2->{
                findViewById<TextView>(R.id.tv_uncommit_p116).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_commit_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentCommit="2"
            }
            3->{
                currentCommit=""
                findViewById<TextView>(R.id.tv_commit_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncommit_p116).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        if (refresh)refreshData()
    }

    /**
     * Only FROM_SHELF_EDIT and FROM_WULIAO_SCAN put the order in the result, each under its own
     * key; RESULT_OK is set for every fromIndex.
     */
    private fun setShelfResult(it:SellOutListBean.ResultBean.OrderBean) {
        var intent = Intent()
        when (fromIndex) {
            FROM_SHELF_EDIT -> {
                intent.putExtra("CODE_REQUEST_BEAN", it as Serializable)
            }
            FROM_WULIAO_SCAN->{
                intent.putExtra("RESULT_CODE_BEAN", it as Serializable)
            }
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Moves to the next page without cancelling sellJob or re-reading the search box, so the page
     * keeps currentSearch from the last refresh.
     */
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    /**
     * Every filter change ends here. Cancelling the previous job keeps a late response from
     * landing after this page-1 request, and isRefresh makes the next success replace the rows.
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh=true
        currentSearch=findViewById<EditText>(R.id.et_p116_search).text.toString().trim()
        sellJob?.cancel()
        sellPerson()
    }

    private fun stopRefresh(){
        // The spinner is turned off only if it is showing.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p116_refresh).isRefreshing)findViewById<SwipeRefreshLayout>(R.id.sw_p116_refresh).isRefreshing=false
    }

    /**
     * Builds the request from the filter slots and the current fields. The page size is fixed at
     * 10, and succSellOrder compares the row count with it to decide whether more pages exist.
     */
    private fun sellPerson() {
        var map= HashMap<String, Any>()
        // An empty filter list sends none of these five keys.
        if (!mListResult.isEmpty()){
            map["start_time"]=mListResult[0]
            map["end_time"]=mListResult[1]
            map["fstatus"]=mListResult[4]
            map["fauxqtynum"]=mListResult[5]
            map["keyword"]=mListResult[6]
        }
        map["warning"]=currentWarning
        map["client"]=currentClientID
        map["pinpai"]=currentPinPai
        map["seller"]=currentSellerID
        map["commit"]=currentCommit
        // This overwrites the keyword taken from filter slot 6, because it is put later. The
        // search box text taken at refresh always wins, even when it is empty.
        map["keyword"]=currentSearch
        map["limit"]="10"
        map["page"]=mPageNum
        map["objid"]="70000021"
        map["ismerge"]=mergeParams
        map["Fname"]=UIUtils.getUserBean().fname
        // The request is only prepared here; it runs when launchIn collects the flow.
        var asyncHttpData = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000021"))
            .addAll(map)
            .toParser<String>()
        // Launched in lifecycleScope, so the request is cancelled when the activity is destroyed.
        // An exception from the request or from succSellOrder is caught and passed to
        // erroSellOrder.
        sellJob = flow { emit(asyncHttpData.await()) }
            .onEach {
                KLog.e(javaClass,"exception",arrayOf(it))
                succSellOrder(it)}
            .catch {
                KLog.e(javaClass,"exception",arrayOf(it.message))
                erroSellOrder(it)}
            .launchIn(lifecycleScope)
    }

    /**
     * The shown rows stay; it stops the spinner, steps back a failed later page and clears
     * isRefresh.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh=false
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Page 1 is never stepped back. For a later page, lowering mPageNum lets the next load-more
     * ask for the same page again: a failure on page 3 sets it to 2, and onLoadMore raises it back
     * to 3.
     */
    private fun failLoadMore() {
        if (mPageNum>1){
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun succSellOrder(it: String) {
        stopRefresh()
        val sellOrderBean:SellOutListBean = JSON.parseObject(it, SellOutListBean::class.java)
        // A null or non-200 code shows the message, and a failed next page is stepped back and
        // marked failed. The list and the retry view stay as they were.
        if (sellOrderBean.code==null||sellOrderBean.code!!.toInt()!=200){
            failLoadMore()
            isRefresh=false
            UIUtils.showToastDefault(sellOrderBean.message)
        }else{
            val arrayList:List<SellOutListBean.ResultBean.OrderBean>?=sellOrderBean.result?.order
            // The first success after refreshData replaces the old rows.
            if (isRefresh){
                mPersons.clear()
                isRefresh=false
            }
            // When nothing is shown yet, the content view is restored, and if this page also has
            // no rows the empty retry view is shown instead.
            if (mPersons.isEmpty()){
                stateView?.showContent()
                if (null==arrayList||arrayList.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (arrayList!=null&&!arrayList.isEmpty()) {
                mPersons.addAll(arrayList)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow: 10 rows completes this load, while 7 rows
            // or a missing list ends paging.
            if (arrayList!=null&&arrayList.size==10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else{
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            // shwoResult updates the totals only while mPageNum is 1, so load-more pages leave the
            // page-1 quantity and amount as they are.
            shwoResult(sellOrderBean)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without data changes nothing.
        if (data==null) return
        when (requestCode) {
            REQUEST_CODE_FILT_CONDITION -> {
                // The filter screen's list replaces all slots at once, including the times set by
                // the time picker, and must hold at least seven entries.
                val returnArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (null == returnArrayListExtra || returnArrayListExtra.isEmpty()) return
                mListResult.clear()
                mListResult.addAll(returnArrayListExtra)
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val returnArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (null == returnArrayListExtra || returnArrayListExtra.isEmpty()) return
                    // Client and seller pickers return the display name at index 0 and the id sent
                    // to the server at index 1.
                    findViewById<TextView>(R.id.tv_client_p116).text = returnArrayListExtra[0]
                    currentClientID=returnArrayListExtra[1]
                    refreshData()
            }
            REQUEST_CODE_SELLER -> {
                val returnArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (null == returnArrayListExtra || returnArrayListExtra.isEmpty()) return
                findViewById<TextView>(R.id.tv_seller_p116).text = returnArrayListExtra[0]
                currentSellerID=returnArrayListExtra[1]
                refreshData()
            }
            REQUEST_CODE_PINPAI -> {
                // The pinpai picker returns a single string under the same key, used both as the
                // label and as the sent value.
                val pinpai = data.getStringExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (UIUtils.isNull(pinpai)) return
                findViewById<TextView>(R.id.tv_pinpai_p116).text = pinpai
                currentPinPai=pinpai!!
                refreshData()
            }
            REQUEST_CODE_TIMER -> {
                val returnArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)

                if (null == returnArrayListExtra || returnArrayListExtra.isEmpty()) return
                // Index 2 is the label, shown from its sixth character on, so it must be at least
                // five characters long: a 12-character label shows its last 7 characters. Indices
                // 0 and 1 fill the start and end time slots.
                findViewById<TextView>(R.id.tv_timer_p116).text = returnArrayListExtra[2].substring(5,returnArrayListExtra[2].length)
                mListResult[0] = returnArrayListExtra[0]
                mListResult[1] = returnArrayListExtra[1]

                refreshData()
            }
        }
    }

    /**
     * Asks the server whether the user may run New on order type 21 from this device model; type
     * is passed on to succPermission.
     */
    private fun addCheckPermission(type: Int) {
        var map = HashMap<String, Any>()
        map["ffunc"] = "New"
        map["fapp"] = "SYERP"
        map["ffrm"] = "21"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val asyncHttpData = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser<String>()
        flow { emit(asyncHttpData.await()) }
            .onEach {
                KLog.e(javaClass,"exception",arrayOf(it))
            succPermission(it,type)}
            .catch {
                KLog.e(javaClass,"exception",arrayOf(it.message))
                erroPermission(it)}
            .launchIn(lifecycleScope)
    }

    private fun succPermission(it: String, type: Int) {
        // The popup opens only when code holds the integer 200; any other code shows the server's
        // message.
        var map:Map<String ,Any> =JSON.parseObject(it)
        if (map["code"] as Int==200){
            showTypePop()
        }else{
            UIUtils.showToastDefault("${map["message"]}")
        }
    }
    private fun erroPermission(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * The private request codes tell picker results apart in onActivityResult; the public keys and
     * FROM_ values are shared with the screens that start this one and with its pickers.
     */
    companion object{
        private const val REQUEST_CODE_FILT_CONDITION=7
        private const val REQUEST_CODE_CLIENT=10
        private const val REQUEST_CODE_SELLER=11
        private const val REQUEST_CODE_PINPAI=12
        private const val REQUEST_CODE_TIMER=13
        const val REQUEST_CODE_FILT_CONDITION_RETURE="REQUEST_CODE_FILT_CONDITION_RETURE"
        const val FROM_SHELF_EDIT=8
        const val FROM_WULIAO_SCAN=9
        const val FROM_INDEX="FROM_INDEX"
        const val FROM_FBILLNO="FROM_FBILLNO"
        const val FROM_WARNING_SELLOUT=15
    }
    /**
     * Quantity and amount come from the top level of the response and are formatted by UIUtils
     * helpers.
     */
    private fun shwoResult(sellOrderBean: SellOutListBean){
        if (1==mPageNum) {
            findViewById<TextView>(R.id.tv_p116_num).text =String.format("数量：%s",
                UIUtils.getNumBigDecimal(sellOrderBean.qty))
            findViewById<TextView>(R.id.tv_p116_total).text =String.format("金额：%s",
                UIUtils.getTotalBigDecimal(sellOrderBean.total))
        }
    }

    private fun showTypePop(){
        // The popup is built on first show and reused after that; it is centered over the whole
        // window, with the back icon used only as the anchor view.
        if (popClientView==null)  popClientView = PopupWindow(inflateClientView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (popClientView!=null&&!popClientView!!.isShowing)  popClientView?.showAtLocation(findViewById<ImageView>(R.id.iv_p116_back), Gravity.CENTER, 0, 0)
    }
    private fun dismissTypePop(){
        if (popClientView!=null&&popClientView!!.isShowing)popClientView?.dismiss()
    }

    /**
     * Dismissing first keeps a showing popup from outliving the window it is attached to.
     */
    override fun onDestroy() {
        dismissTypePop()
        super.onDestroy()
    }

    /**
     * Only the keyboard search action refreshes and is consumed; other actions return false for
     * default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when(actionId){
            EditorInfo.IME_ACTION_SEARCH->{
                refreshData()
                true
            }
            else->{ false }
        }
    }
}
