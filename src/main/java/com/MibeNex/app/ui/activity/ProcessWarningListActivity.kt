/*
 * Shows a paged, searchable list of unfinished process records. The entry index passed in the
 * launching intent and a state filter picked from a full-screen popup narrow the list. refreshData
 * resets paging and selection and calls sellOrder, which posts the query; succSellOrder then
 * replaces or appends rows in mPerson, which the adapter renders directly. Tapping a row toggles
 * its isSelect flag and keeps mPersonSelect in step, and the four bottom buttons post the selected
 * FIDs to one batch endpoint with a numeric type. Each success calls refreshData, and onCreate
 * must build views and adapter in initView before initData triggers the first load.
 */
package com.MibeNex.app.ui.activity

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
import com.MibeNex.app.adapter.ProcessWarningAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessWarningBean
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

/**
 * 功能描述：未完工列表
 */
class ProcessWarningListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * True from refreshData until the next list response or failure; it tells succSellOrder to
     * clear mPerson before adding the new page.
     */
    private var isRefresh = false
    /**
     * Trimmed search text captured at refresh time, so later load-more pages keep the same keyword
     * even if the box is edited in between.
     */
    private var currentSearch = ""
    /**
     * Handle of the latest list request only; refreshData cancels it so a page from an older query
     * cannot land after the reset. Batch and receive requests are not stored here.
     */
    private var sellOrderJob: Job? = null
    /**
     * Entry index from the intent, -1 when the extra is absent. It picks the title and bottom
     * buttons, and sellOrder sends a "type" only for values 6 to 9.
     */
    private var indexFrom=-1

    /**
     * Created lazily on the first showStatePop and reused afterwards.
     */
    private var pop: PopupWindow? = null
    /**
     * Popup content, inflated once in initView so initListener can attach its option listeners
     * before the popup exists.
     */
    private var inflate:View?=null
    /**
     * One of STATE_ALL, STATE_START or STATE_PAUSE; sellOrder maps it to typeid "0", "1" or "2",
     * and hintStatePop maps it to the label.
     */
    private var currentState=STATE_ALL
    private var adapter: ProcessWarningAdater? = null
    /**
     * Backing list handed to the adapter by reference, so mutating it and calling
     * notifyDataSetChanged updates the screen.
     */
    private val mPerson: ArrayList<ProcessWarningBean.ResultBean> = ArrayList()
    /**
     * Rows whose isSelect is 2, in tap order; its FIDs feed the batch requests, and refreshData
     * empties it.
     */
    private val mPersonSelect:ArrayList<ProcessWarningBean.ResultBean> = ArrayList()

    /**
     * Set only for the three group indices; sellOrder sends it as fgroupname only when
     * UIUtils.isYiXinYing() is true.
     */
    private var mFempgroup = ""
    /**
     * One-based page number: refreshData sets 1 and onLoadMore increments it before each request.
     */
    private var mPageNum = 1
    /**
     * Row of the most recent child-view click.
     */
    private var beanChild: ProcessWarningBean.ResultBean? = null
    /**
     * Wraps fl_p52_root and switches between the list and the empty_data retry layout.
     */
    private var stateView: StateView? =null
    /**
     * Cached UIUtils.isJuZhongYeJin() result; when true, initData hides the pause and un-pause
     * buttons after the index branch has set them.
     */
    private var juZhongYeJin=false
    private var flPopUnRoot: FrameLayout? = null
    private var tvPopUnAll: TextView? = null
    private var tvPopUnStart: TextView? = null
    private var tvPopUnPause: TextView? = null
    /**
     * initView must run first, because initData and initListener use the adapter, popup views and
     * state view it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_warning_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate=View.inflate(this,R.layout.pop_un_complete_state_layout,null)
        flPopUnRoot = inflate?.findViewById<View>(R.id.fl_un_root) as FrameLayout
        tvPopUnAll = inflate?.findViewById<View>(R.id.tv_un_all) as TextView
        tvPopUnStart = inflate?.findViewById<View>(R.id.tv_un_start) as TextView
        tvPopUnPause = inflate?.findViewById<View>(R.id.tv_un_pause) as TextView
        // The state view replaces the list container's content when showRetry is called and
        // restores it on showContent.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p52_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p52_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        findViewById<RecyclerView>(R.id.rv_p52_order).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // mPerson is passed by reference, so the adapter and this activity share one list.
        adapter = ProcessWarningAdater(R.layout.process_un_complete_item_layout, mPerson)
        //添加局部点击事件
        adapter?.addChildClickViewIds(
            R.id.tv_p52_add_complete,
            R.id.tv_p55_order_photo,
            R.id.tv_p52_add_receiver_start
        )
        // With auto load enabled, scrolling near the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p52_order).adapter = adapter

        // The keyboard search action is handled in onEditorAction.
        findViewById<EditText>(R.id.et_search_p52).setOnEditorActionListener(this)
    }

    private fun initData() {
        juZhongYeJin=UIUtils.isJuZhongYeJin()
        // Falls back to -1, which lands in the else branch below, as INDEX_WARNING does.
        indexFrom=intent.getIntExtra(FROM_INDEX,-1)
        // Each branch sets the title and bottom-bar visibility; group branches also set mFempgroup
        // before the first request.
        when (indexFrom) {
            INDEX_EMERGENCY -> {
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_title).text = "紧急列表"
                xingYiTengAndFuZeRen()
            }
            // Bottom-bar visibility here is left to xingYiTengAndNotFuZeRen, which may hide the
            // bar entirely.
            INDEX_MIME_NO_COMPLETE -> {
                findViewById<TextView>(R.id.tv_p52_title).text = "我的未完工"
                xingYiTengAndNotFuZeRen()
            }
            // Receive mode hides the batch bar, and the item listener ignores selection in this
            // mode.
            INDEX_MIME_RECEIVER -> {
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.GONE
                findViewById<TextView>(R.id.tv_p52_title).text = "我的接收"
            }
            INDEX_GRAUP_HANDWORK -> {
                mFempgroup="手工组"
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                xingYiTengAndFuZeRen()
                findViewById<TextView>(R.id.tv_p52_title).text = "手工组"
            }
            INDEX_GRAUP_CHECK -> {
                mFempgroup="检验组"
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                xingYiTengAndFuZeRen()
                findViewById<TextView>(R.id.tv_p52_title).text ="检验组"
            }
            INDEX_GRAUP_MACHINE -> {
                mFempgroup="机器组"
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                xingYiTengAndFuZeRen()
                findViewById<TextView>(R.id.tv_p52_title).text = "机器组"
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                xingYiTengAndFuZeRen()
                findViewById<TextView>(R.id.tv_p52_title).text = "未完工列表"
            }
        }
        // Passes the entry index to the adapter before any rows are loaded.
        adapter?.receiverStart(indexFrom)
        // Runs after the branch above, so in this mode pause and un-pause stay invisible whatever
        // the branch chose.
        if (juZhongYeJin){
            findViewById<TextView>(R.id.tv_p52_pause).visibility=View.INVISIBLE
            findViewById<TextView>(R.id.tv_p52_un_pause).visibility=View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.tv_p52_pause).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_un_pause).visibility=View.VISIBLE
        }
        // First load, made only after indexFrom and mFempgroup are set, since sellOrder reads
        // both.
        refreshData()
    }

    private fun initListener() {

        // Toggles selection except in receive mode, updating the row's checkbox image in place
        // rather than rebinding the row.
        adapter?.setOnItemClickListener { _, view, position ->
            val ivSelect = view.findViewById<View>(R.id.iv_p55_select) as ImageView
            val bean = mPerson[position]
            if (indexFrom!=INDEX_MIME_RECEIVER){
                // isSelect 1 means unselected and 2 selected; any other value leaves the row
                // unchanged. For example, tapping a row with isSelect 1 and FID 9 sets it to 2 and
                // appends it to mPersonSelect.
                when (bean.isSelect) {
                    1 -> {
                        bean.isSelect = 2
                        mPersonSelect.add(bean)
                        ivSelect.setImageResource(R.mipmap.blue_checkbox_press)
                    }
                    2 -> {
                        // Matches by FID rather than by instance and removes only the first match.
                        for (i in 0 until mPersonSelect.size) {
                            if (bean.FID == mPersonSelect[i].FID) {
                                mPersonSelect.removeAt(i)
                                break
                            }
                        }
                        bean.isSelect = 1
                        ivSelect.setImageResource(R.mipmap.blue_checkbox_normal)
                    }
                }
            }
        }
        // Records the tapped row in beanChild before acting on the clicked view's id.
        adapter?.setOnItemChildClickListener { _, view, position ->
            beanChild=mPerson[position]
            when (view.id) {
                R.id.tv_p52_add_complete -> {
                    // Opens the add-complete screen only when getGxTypeAction() returns 1;
                    // otherwise the tap does nothing.
                    if (UIUtils.getGxTypeAction()==1){
                        // Seven strings are added in a fixed order, each passed through nullClear.
                        val arrayList:ArrayList<String> = ArrayList()
                        arrayList.add(UIUtils.nullClear(beanChild?.FBillNo))
                        arrayList.add(UIUtils.nullClear(beanChild?.FGXCode))
                        arrayList.add(UIUtils.nullClear(beanChild?.fempname))
                        arrayList.add(UIUtils.nullClear(beanChild?.FEmpCode))
                        arrayList.add(UIUtils.nullClear(beanChild?.FName))
                        arrayList.add(UIUtils.nullClear(beanChild?.FSeqNo))
                        arrayList.add(UIUtils.nullClear(beanChild?.FSCEmpcode))
                        val intent = Intent(this, AddProcessCompleteActivity::class.java);
                        intent.putStringArrayListExtra("JUMP_ADD_COMPLETE_BEAN",arrayList)
                        baseStartActivity(intent)
                    }
                }
                R.id.tv_p55_order_photo -> {
                    val url = beanChild?.FPhotoPath
                    // The !! relies on the isNull check just before it.
                    if (!UIUtils.isNull(url))baseStartBigImageActivity(url!!)
                }
                R.id.tv_p52_add_receiver_start -> {
                    receiverStartHttp(beanChild)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_p52_back).setOnClickListener {
            finish()
        }
        // Clears the box first, because refreshData reads the search text when it runs.
        findViewById<ImageView>(R.id.iv_delete_p52).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p52).setText("")
            refreshData()
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p52_refresh).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<TextView>(R.id.tv_p52_state).setOnClickListener {
            showStatePop()
        }
        // Each bottom button needs at least one selected row. Start posts batch type 1, pause type
        // 2, un-pause goes through addCompleteHttp with type 3, and un-start goes through
        // cancleStartHttp with type 4.
        findViewById<TextView>(R.id.tv_p52_start).setOnClickListener {
            if (mPersonSelect.isNullOrEmpty()){
                UIUtils.showToastDefault("当前没有选中项")
                return@setOnClickListener
            }
            startHttp()
        }
        findViewById<TextView>(R.id.tv_p52_pause).setOnClickListener {
            if (mPersonSelect.isNullOrEmpty()){
                UIUtils.showToastDefault("当前没有选中项")
                return@setOnClickListener
            }
            pauseHttp()
        }
        findViewById<TextView>(R.id.tv_p52_un_pause).setOnClickListener {
            if (mPersonSelect.isNullOrEmpty()){
                UIUtils.showToastDefault("当前没有选中项")
                return@setOnClickListener
            }
            addCompleteHttp()
        }
        findViewById<TextView>(R.id.tv_p52_un_start).setOnClickListener {
            if (mPersonSelect.isNullOrEmpty()){
                UIUtils.showToastDefault("当前没有选中项")
                return@setOnClickListener
            }
            cancleStartHttp()
        }
        // Tapping the popup's full-screen root dismisses it without changing the filter or
        // reloading.
        flPopUnRoot?.setOnClickListener{
            hintStatePop()
        }
        // Sets the state before hintStatePop so the label shows the new filter, then reloads from
        // page one.
        tvPopUnAll?.setOnClickListener{
            currentState=STATE_ALL
            hintStatePop()
            refreshData()
        }
        tvPopUnPause?.setOnClickListener{
            currentState= STATE_PAUSE
            hintStatePop()
            refreshData()
        }
        tvPopUnStart?.setOnClickListener{
            currentState= STATE_START
            hintStatePop()
            refreshData()
        }
        // Opens the scan screen; its text comes back through onActivityResult under
        // REQUEST_CODE_SEARCH.
        findViewById<ImageView>(R.id.iv_p52_search).setOnClickListener{
            val intent = Intent(this, ScanCodeHMSActivity::class.java);
            intent.putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_WARNING)
            baseStartActivityForResult(intent, REQUEST_CODE_SEARCH)
        }
    }


    /**
     * 刷新
     */
    private fun refreshData() {
        // Cancels any in-flight list request so a stale page cannot be merged after the reset
        // below.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p52).text.toString().trim()
        // Clears only the selection list; rows are cleared later in succSellOrder, and only if the
        // request succeeds.
        mPersonSelect.clear()
        sellOrder()
    }

    /**
     * 加载
     */

    override fun onLoadMore() {
        // Appends the next page: isRefresh stays false, so succSellOrder adds rows after the
        // existing ones, using the keyword captured at the last refresh.
        mPageNum += 1
        sellOrder()
    }

    private fun stopRefresh() {
        // Stops the swipe spinner when it is showing; both response handlers call this.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p52_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p52_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a cancelled scan, leaves the list untouched.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_SEARCH -> {
                // A non-empty scanned string is placed in the search box and triggers a fresh
                // search.
                val stringExtra = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(stringExtra)){
                    return
                }
                findViewById<EditText>(R.id.et_search_p52).setText(stringExtra)
                refreshData()
            }
        }


    }

    //获取订单
    private fun sellOrder() {
        // Uses the captured currentSearch, not the live box text, so pages of one query stay
        // consistent.
        val searchContent: String = currentSearch

        val map = HashMap<String, Any>()
        // typeid selects the state filter: for example, STATE_PAUSE (5) becomes "2".
        when (currentState) {
            STATE_ALL -> map["typeid"] = "0"
            STATE_START -> map["typeid"] = "1"
            STATE_PAUSE -> map["typeid"] = "2"
        }
        // Indices 6 to 9 map to type 0 to 3; group indices and -1 send no type field.
        when (indexFrom){
            INDEX_WARNING -> map["type"] = 0
            INDEX_EMERGENCY -> map["type"] = 1
            INDEX_MIME_NO_COMPLETE -> map["type"] = 2
            INDEX_MIME_RECEIVER -> map["type"] = 3
        }
        // Group name rule: isYiXinYing sends the group picked by the entry index, isZhongTu or
        // isShengBaiChuan send an empty string, and all others send the user's fempgroup or an
        // empty string.
        if (UIUtils.isYiXinYing()) {
            map["fgroupname"] = mFempgroup
        } else if (UIUtils.isZhongTu() || UIUtils.isShengBaiChuan()) {
            map["fgroupname"] = ""
        } else {
            map["fgroupname"] = if (!UIUtils.isNull(UIUtils.getUserBean().fempgroup)) UIUtils.getUserBean().fempgroup else ""
        }
        // The page size of 10 matches the end-of-list check in succSellOrder.
        map["everycount"] = "10"
        map["keyword"] = searchContent
        map["pageNo"] = mPageNum
        map["Fname"] = UIUtils.getUserBean().strUser
        // Launched in lifecycleScope, so it is cancelled with the activity. Because catch sits
        // downstream of onEach, an exception thrown while succSellOrder handles the body is also
        // routed to erroSellOrder.
        sellOrderJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/nosucceed"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succSellOrder(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroSellOrder(it) }
            .launchIn(lifecycleScope);
    }

    /**
     * Stops the spinner first, then handles the page only when the response code is 200.
     */
    private fun succSellOrder(response: String) {
        stopRefresh()
        val bean =
            JSON.parseObject<ProcessWarningBean>(response, ProcessWarningBean::class.java)
        if (bean.code == 200) {
            val beanArray = bean.result
            // A refresh replaces the list: rows are cleared only now, on success, so a failed
            // refresh keeps the old rows.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // An empty list here means a first page. It shows the list, and switches to the retry
            // layout if the server returned no rows; for example, a refresh with zero results ends
            // on the empty view.
            if (mPerson.isNullOrEmpty()) {
                stateView?.showContent()
                if (beanArray.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (beanArray.isNotEmpty()) {
                mPerson.addAll(beanArray)
                adapter?.notifyDataSetChanged()
            }
            // A page shorter than the requested ten rows ends load-more; a full page allows the next one.
            if (beanArray.size < 10) {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        } else {
            // Non-200 codes show the server message and clear isRefresh without touching the rows.
            UIUtils.showToastDefault(bean.message)
            isRefresh = false
        }
    }

    /**
     * Transport or parse failure: stops the spinner, drops the refresh flag and shows the error
     * text.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Batch type 1 for the selected rows; the reply is handled by succStartCheck.
     */
    private fun startHttp() {
        val strBuffer=StringBuilder()
        // Joins FIDs with commas and no trailing comma: FIDs 5 and 9 give "5,9".
        for (i in mPersonSelect.indices) {
            if (i==mPersonSelect.size-1) {
                strBuffer.append(mPersonSelect[i].FID)
            }else{
                strBuffer.append(mPersonSelect[i].FID).append(",")
            }
        }
        val map=HashMap<String,Any>()
        map["fids"]=strBuffer.toString()
        map["type"]=1
        map["Fname"]=UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succStartCheck(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroStartCheck(it) }
            .launchIn(lifecycleScope)

    }


    /**
     * Same request as startHttp with batch type 2; the reply is handled by succPause.
     */
    private fun pauseHttp() {
        val strBuffer=StringBuilder()
        for (i in mPersonSelect.indices) {
            if (i==mPersonSelect.size-1) {
                strBuffer.append(mPersonSelect[i].FID)
            }else{
                strBuffer.append(mPersonSelect[i].FID).append(",")
            }
        }
        val map=HashMap<String,Any>()
        map["fids"]=strBuffer.toString()
        map["type"]=2
        map["Fname"]=UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succPause(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroPause(it) }
            .launchIn(lifecycleScope)

    }

    /**
     * Same batch request with type 3, sent by the un-pause button; the reply is handled by
     * succComplete.
     */
    private fun addCompleteHttp() {
        val strBuffer=StringBuilder()
        for (i in mPersonSelect.indices) {
            if (i==mPersonSelect.size-1) {
                strBuffer.append(mPersonSelect[i].FID)
            }else{
                strBuffer.append(mPersonSelect[i].FID).append(",")
            }
        }
        val map=HashMap<String,Any>()
        map["fids"]=strBuffer.toString()
        map["type"]=3
        map["Fname"]=UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succComplete(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroComplete(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Same batch request with type 4, sent by the un-start button; the reply is handled by
     * succSuccCancleOrder.
     */
    private fun cancleStartHttp() {
        val strBuffer=StringBuilder()
        for (i in mPersonSelect.indices) {
            if (i==mPersonSelect.size-1) {
                strBuffer.append(mPersonSelect[i].FID)
            }else{
                strBuffer.append(mPersonSelect[i].FID).append(",")
            }
        }
        val map=HashMap<String,Any>()
        map["fids"]=strBuffer.toString()
        map["type"]=4
        map["Fname"]=UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succSuccCancleOrder(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroSuccCancleOrder(it) }
            .launchIn(lifecycleScope)

    }

    /**
     * Parses the body as a generic map; code 200 reloads the list, which also clears the
     * selection. Any non-empty message is shown whatever the code, and a body that fails to parse
     * or cast is routed to erroSuccCancleOrder by the flow's catch.
     */
    private fun succSuccCancleOrder(respones:String) {
        val map:Map<String,Any> =JSON.parseObject(respones);
        val code=map["code"] as Int
        if (code==200){
            refreshData()
        }
        val strMessage=map["message"] as String?
        if (!UIUtils.isNull(strMessage)){
            UIUtils.showToastDefault(strMessage)
        }

    }

    /**
     * Shows the failure text of a type 3 batch request.
     */
    private fun erroComplete(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Same handling as succSuccCancleOrder, for the type 3 batch reply.
     */
    private fun succComplete(respones:String) {
        val map:Map<String,Any> =JSON.parseObject(respones);
        val code=map["code"] as Int
        if (code==200){
            refreshData()
        }

        val strMessage=map["message"] as String?
        if (!UIUtils.isNull(strMessage)){
            UIUtils.showToastDefault(strMessage)
        }

    }

    /**
     * Shows the failure text of a type 4 batch request.
     */
    private fun erroSuccCancleOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    /**
     * Same handling as succSuccCancleOrder, for the type 2 pause reply.
     */
    private fun succPause(respones:String) {
        val map:Map<String,Any> =JSON.parseObject(respones);
        val code=map["code"] as Int
        if (code==200){
            refreshData()
        }
        val strMessage=map["message"] as String?
        if (!UIUtils.isNull(strMessage)){
            UIUtils.showToastDefault(strMessage)
        }

    }

    /**
     * Shows the failure text of a pause request.
     */
    private fun erroPause(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    /**
     * Same handling as succSuccCancleOrder, for the type 1 start reply.
     */
    private fun succStartCheck(respones:String)  {
        val map:Map<String,Any> =JSON.parseObject(respones);
        val code=map["code"] as Int
        if (code==200){
            refreshData()
        }
        val strMessage=map["message"] as String?
        if (!UIUtils.isNull(strMessage)){
            UIUtils.showToastDefault(strMessage)
        }

    }

    /**
     * Shows the failure text of a start request.
     */
    private fun erroStartCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    /**
     * Builds the full-screen popup once from inflate; the back icon is only the anchor view, and
     * the popup is centred on the window.
     */
    private fun showStatePop() {
        if (pop == null) {
            pop = PopupWindow(
                inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        pop?.let {
            if (!it.isShowing) {
                it.showAtLocation(findViewById<ImageView>(R.id.iv_p52_back), Gravity.CENTER, 0, 0)
            }
        }
    }
    /**
     * Acts only when the popup is showing: it dismisses it and sets the state label from
     * currentState. The label is therefore refreshed only when a popup option or the root closes
     * it.
     */
    private fun hintStatePop() {
        pop?.let {
            if (it.isShowing) {
                it.dismiss()
                when (currentState) {
                    STATE_ALL -> findViewById<TextView>(R.id.tv_p52_state).text = "当前状态：全部"

                    STATE_START -> findViewById<TextView>(R.id.tv_p52_state).text = "当前状态：启动"
                    STATE_PAUSE -> findViewById<TextView>(R.id.tv_p52_state).text = "当前状态：暂停"
                }
            }
        }
    }
    /**
     * Posts eight fields of one row, each passed through nullClear, to the receive-to-start
     * endpoint.
     */
    private fun receiverStartHttp(bean: ProcessWarningBean.ResultBean?) {
        /*fbillno,fjsgxcode,fjtnumber,fjjr
        fphotopath,ftoolnum,fpauseyy,fseqno*/
        val map = HashMap<String, Any>()
        map["fbillno"]=UIUtils.nullClear(bean?.FBillNo)
        map["fjsgxcode"]=UIUtils.nullClear(bean?.FGXCode)
        map["fjtnumber"]=UIUtils.nullClear(bean?.FJTNumber)
        map["fjjr"]=UIUtils.nullClear(bean?.FJJR)
        map["fphotopath"]=UIUtils.nullClear(bean?.FPhotoPath)
        map["ftoolnum"]=UIUtils.nullClear(bean?.FToolNum)
        map["fpauseyy"]=UIUtils.nullClear(bean?.FPauseyy)
        map["fseqno"]=UIUtils.nullClear(bean?.FSeqNo)
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/recToStart"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProcessWarningListActivity.javaClass, "exception",it)
                succReceiverStart(it) }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroReceiverStart(it) }
            .launchIn(lifecycleScope);


    }

    /**
     * On code 200 the list reloads; the message is shown whatever the code, even when it is
     * absent.
     */
    private fun succReceiverStart(responses:String) {
        val map:Map<String,Any> =JSON.parseObject(responses);
        val code=map["code"] as Int
        if (code==200){
            refreshData()
        }
        UIUtils.showToastDefault(map["message"] as String?)
    }

    /**
     * Shows the failure text of a receive-to-start request.
     */
    private fun erroReceiverStart(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * For isXingYiTeng users who are also isFuZeRen, only un-start shows and the rest become
     * INVISIBLE, keeping their space. All other users see all four buttons, unless the
     * juZhongYeJin step in initData hides two afterwards.
     */
    private fun xingYiTengAndFuZeRen(){
        if (UIUtils.isXingYiTeng()){
            if (UIUtils.isFuZeRen()) {
                findViewById<TextView>(R.id.tv_p52_un_start).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_start).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_p52_pause).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_p52_un_pause).visibility = View.INVISIBLE
            }else{
                findViewById<TextView>(R.id.tv_p52_un_start).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_start).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_pause).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_un_pause).visibility=View.VISIBLE
            }
        }else{
            findViewById<TextView>(R.id.tv_p52_un_start).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_start).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_pause).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_un_pause).visibility=View.VISIBLE
        }
    }
    /**
     * Like xingYiTengAndFuZeRen, but also sets the bar's visibility: an isXingYiTeng user who is
     * not isFuZeRen loses the whole bar.
     */
    private fun xingYiTengAndNotFuZeRen(){
        if (UIUtils.isXingYiTeng()) {
            if (UIUtils.isFuZeRen()) {
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_un_start).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_p52_start).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_p52_pause).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_p52_un_pause).visibility = View.INVISIBLE
            }else{
                findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.GONE
            }
        }else{
            findViewById<LinearLayout>(R.id.ll_p52_bottom).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_un_start).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_start).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_pause).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p52_un_pause).visibility=View.VISIBLE
        }
    }

    /**
     * Launchers put one of the INDEX_ values under FROM_INDEX; the STATE_ values stay inside this
     * activity and reach the server only through sellOrder's typeid mapping.
     */
    companion object {
        const val FROM_INDEX="FROM_INDEX"
        const val INDEX_WARNING = 6
        const val INDEX_EMERGENCY = 7
        const val INDEX_MIME_NO_COMPLETE = 8
        const val INDEX_MIME_RECEIVER = 9
        const val INDEX_GRAUP_HANDWORK = 10
        const val INDEX_GRAUP_CHECK = 11
        const val INDEX_GRAUP_MACHINE = 12
        private const val REQUEST_CODE_SEARCH=6
        const val RESULT_CODE_BEAN="RESULT_CODE_BEAN"
        private const val STATE_ALL=2
        private const val STATE_START=3
        private const val STATE_PAUSE=5
    }

    /**
     * Only the keyboard search action is consumed and triggers a refresh; any other action returns
     * false and keeps its default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true;
        }
        return false
    }

    /**
     * Dismisses the popup, if showing, before the window goes away.
     */
    override fun onDestroy() {
        hintStatePop()
        super.onDestroy()
    }
}
