/*
 * Shows a paged, searchable list of completed process records fetched from the server, with
 * filters for process, staff, time range and a not-in-house toggle. Every query goes through
 * refreshData (page 1, clears the list) or onLoadMore (next page), both ending in sellOrder, whose
 * response lands in succSellOrder. Tapping rows builds a selection in mPSelect, which feeds the
 * bulk rollback or, in second-edit mode, is returned to the caller. Rollback and warehouse entry
 * first ask the server for permission, and only a code of 200 goes on to the real request.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProcessCompleteAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PlanProductListBean
import com.MibeNex.app.bean.ProcessCompleteListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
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

class ProcessCompleteListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * Request codes tell apart results from the three filter pickers in onActivityResult;
     * FROM_SECOND_START_EDIT is compared with the FROM_INDEX extra to switch the screen into its
     * select-and-return mode.
     */
    companion object {
        const val REQUEST_CODE_TIME = 3
        const val REQUEST_CODE_WORKER = 6
        const val REQUEST_CODE_GX_NUM = 7
        const val FROM_INDEX = "FROM_INDEX"
        const val COMPLETE_FILT_CONDITION_RETURE = "COMPLETE_FILT_CONDITION_RETURE"
        const val FROM_SECOND_START_EDIT = 5

    }

    private var stateView: StateView? = null

    /**
     * Rows shown by the list, handed to the adapter when it is built; the code changes this list
     * in place and then calls notify on the adapter.
     */
    private val mPerson = ArrayList<ProcessCompleteListBean.ResultBean>()
    /**
     * Rows the user has tapped to select; emptied on every successful refresh, so a reload drops
     * any selection.
     */
    private val mPSelect = ArrayList<ProcessCompleteListBean.ResultBean>()

    private var adapter: ProcessCompleteAdater? = null
    /**
     * True while a page-1 reload is pending, so succSellOrder replaces the list instead of
     * appending to it and the failure path knows not to roll back the page number.
     */
    private var isRefresh = false
    private var currentSearch = ""
    /**
     * Only the list request is kept here so refreshData can cancel it; the permission, rollback
     * and warehouse requests are not tracked.
     */
    private var sellOrderJob: Job? = null

    /**
     * Either 0 or 3, sent as the notInHouse filter and flipped by setCurrentStatus.
     */
    private var currentNotInHouse = 0
    private var currentPosition = 0
    private var searchWLFNumber = ""
    private var searchStartTime = ""
    private var searchFHelpCode = ""
    private var searchJTNumber = ""
    private var searchEndTime = ""
    private var searchFBillNo = ""
    private var searchFGXName = ""
    private var searchFZYName = ""
    private var fromIndex = -1

    /**
     * initView must run before initData, because initData ends in refreshData, which needs the
     * adapter and the search field already set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_complete_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        // The state view's retry layout is the empty-data layout, so showRetry later is what shows
        // the empty screen.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p37_root))
        stateView?.setRetryResource(R.layout.empty_data)

        val colors = UIUtils.getColor(R.color.main_blue)
        findViewById<SwipeRefreshLayout>(R.id.sw_p37_refresh).setColorSchemeColors(colors)

        val rv = findViewById<SlideRecyclerView>(R.id.rv_p37_order)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ProcessCompleteAdater(R.layout.process_complete_item_layout, mPerson)
        adapter!!.addChildClickViewIds(R.id.tv_p38_order_photo, R.id.tv_p38_inhouse, R.id.tv_p38_fentryid)
        // Auto load-more calls onLoadMore on this activity when the list is scrolled near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv.adapter = adapter

        findViewById<EditText>(R.id.et_search_p37).setOnEditorActionListener(this)

    }

    private fun initData() {
        // The default of -1 never equals FROM_SECOND_START_EDIT, so launches without the extra get
        // the normal add/delete layout.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val fromBeanFilt = intent.getStringArrayListExtra(COMPLETE_FILT_CONDITION_RETURE)

        if (fromIndex == FROM_SECOND_START_EDIT){
            findViewById<ImageView>(R.id.iv_p37_add).visibility = View.GONE
            findViewById<TextView>(R.id.tv_p37_delete).visibility = View.GONE
            findViewById<TextView>(R.id.tv_p37_commit).visibility = View.VISIBLE
            // Filter values are read by position (bill number, start, end, process, staff, then
            // the three codes); a list with fewer than 8 entries is ignored completely and every
            // filter stays empty.
            if (!fromBeanFilt.isNullOrEmpty() && fromBeanFilt.size >= 8){
                searchFBillNo = fromBeanFilt[0]
                searchStartTime = fromBeanFilt[1]
                searchEndTime = fromBeanFilt[2]
                searchFGXName = fromBeanFilt[3]
                searchFZYName = fromBeanFilt[4]
                searchJTNumber = fromBeanFilt[5]
                searchFHelpCode = fromBeanFilt[6]
                searchWLFNumber = fromBeanFilt[7]
            }
        }else{
            findViewById<ImageView>(R.id.iv_p37_add).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_p37_delete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_p37_commit).visibility = View.GONE
        }
        refreshData()
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_p37_back).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.sw_p37_refresh).setOnRefreshListener { refreshData() }

        findViewById<ImageView>(R.id.iv_p37_add).setOnClickListener {
            // The add screen depends on a stored setting: value 1 opens
            // AddProcessCompleteActivity, any other value opens the second variant.
            if (UIUtils.getGxTypeAction() == 1) {
                baseStartActivity(Intent(this, AddProcessCompleteActivity::class.java))
            } else {
                baseStartActivity(Intent(this, AddProcessCompleteSecondActivity::class.java))
            }
        }

        findViewById<TextView>(R.id.tv_p37_delete).setOnClickListener {
            // Type 0 asks for delete permission first; only if that succeeds does
            // cancleCompleteHttp roll back the selected rows.
            deletePermissionHttp(0)
        }

        findViewById<ImageView>(R.id.iv_delete_p37).setOnClickListener {
            // The text is cleared before refreshData, which reads the field again, so the reload
            // runs with an empty keyword.
            findViewById<EditText>(R.id.et_search_p37).setText("")
            refreshData()
        }

        findViewById<TextView>(R.id.tv_gxfnumber_p37).setOnClickListener {
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FROM_PROCESS_COMPLETE_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_GX_NUM)
        }

        findViewById<TextView>(R.id.tv_fempname_p37).setOnClickListener {
            val intent = Intent(this, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.FROM_PROCESS_COMPLETE_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_WORKER)
        }

        findViewById<TextView>(R.id.tv_timer_p37).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_PROCESS_COMPLETE_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }

        findViewById<TextView>(R.id.tv_notinhouse_p37).setOnClickListener {
            setCurrentStatus()
        }

        // Clears only the process, staff and time filters. The filters passed in by the intent
        // stay. setCurrentStatus then turns the not-in-house toggle off and refreshes.
        findViewById<ImageView>(R.id.iv_delete_filt_p37).setOnClickListener {

            searchFGXName = ""
            searchFZYName = ""
            searchStartTime = ""
            searchEndTime = ""
            findViewById<TextView>(R.id.tv_gxfnumber_p37).text = "工序"
            findViewById<TextView>(R.id.tv_fempname_p37).text = "职员"
            findViewById<TextView>(R.id.tv_timer_p37).text = "时间"
            currentNotInHouse = 3
            setCurrentStatus()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<TextView>(R.id.tv_p37_commit).setOnClickListener {
            secondEditCheck()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPerson[position]
            // Toggles between 1 (not selected) and 2 (selected); on deselect every entry with the
            // same fItemID is removed, so duplicates in the selection go as well. Any other
            // isSelect value changes nothing but still redraws the row.
            when (bean.isSelect) {
                1 -> {
                    bean.isSelect = 2
                    mPSelect.add(bean)
                }
                2 -> {
                    val iterator = mPSelect.iterator()
                    while (iterator.hasNext()) {
                        if (bean.fItemID == iterator.next().fItemID) {
                            iterator.remove()
                        }
                    }
                    bean.isSelect = 1
                }
            }
            adapter?.notifyItemChanged(position)
        }

        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position
            val bean = mPerson[position]
            when (view.id) {
                R.id.tv_p38_order_photo -> {
                    // 查看图片
                    val path = bean.fphotopath
                    if (!UIUtils.isNull(path))
                        baseStartBigImageActivity(path!!)
                }
                R.id.tv_p38_inhouse -> {
                    // 入库
                    deletePermissionHttp(2)
                }
                R.id.tv_p38_fentryid -> {
                    // 分录: the completed lines of this bill (ProcessDetailActivity)
                    goBackProcess(bean)
                }
            }
            // Closes the row's swipe menu after any of the child buttons is used.
            findViewById<SlideRecyclerView>(R.id.rv_p37_order).closeMenu()
        }

    }

    private fun setCurrentStatus() {
        // Flips between 0 and 3 and switches the button drawable to match. Example: the
        // clear-filter button sets 3 first, so this call turns it into 0 and draws the gray style.
        currentNotInHouse = if (currentNotInHouse == 3) {
            findViewById<TextView>(R.id.tv_notinhouse_p37).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            0
        } else {
            findViewById<TextView>(R.id.tv_notinhouse_p37)
                .background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_line)
            3
        }
        refreshData()
    }

    private fun jumpProductInWareHouse() {

        // Reads the row by the index saved in the child-click handler, not by a parameter.
        val bean = mPerson[currentPosition]

        val postString = HashMap<String, Any?>()
        postString["finterid"] = bean.fInterID
        postString["loginname"] = UIUtils.getUserBean().strUser

        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryProductPlanDetail"))
            .addAll(postString)
            .toParser(object : SimpleParser<String>() {})

        // A single-value flow that runs on the lifecycle scope; a network or parse failure goes to
        // erroSellOrder, which hides the refresh spinner and shows a toast.
        flow { emit(request.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succProductPlan(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succProductPlan(responses: String) {

        // A non-200 code or an empty result stops here with a toast; otherwise only the first
        // result row is used.
        val bean = JSON.parseObject(responses, PlanProductListBean::class.java)

        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            return
        }
        val result = bean.result
        if (result.isNullOrEmpty()) {
            UIUtils.showToastDefault("单据异常")
            return

        } else {
            val resultBean = result[0]

            // Positional list read by AddProductInWuLiaoActivity: bill number, inter ID, type
            // name, type and note, in that order.
            val listData = ArrayList<String?>()

            listData.add(UIUtils.nullClear(resultBean.fbillno))
            listData.add(UIUtils.nullClear("" + resultBean.finterid))
            listData.add(UIUtils.nullClear("" + resultBean.fSCTypeName))
            listData.add(UIUtils.nullClear("" + resultBean.fSCType))
            listData.add(UIUtils.nullClear("" + resultBean.fnote))

            val intent = Intent(this@ProcessCompleteListActivity, AddProductInWuLiaoActivity::class.java)
            intent.putExtra("FROM_BEAN_PLAN_FINTERID", listData)
            startActivity(intent)

        }
    }

    private fun secondEditCheck() {

        // Only reachable from the commit button, which initData shows only in second-edit mode.
        if (mPSelect.isNullOrEmpty()) {
            UIUtils.showToastDefault("请选择条目")
            return
        }
        val intent = Intent()
        // Outside second-edit mode the result is RESULT_OK with no selection attached.
        if (fromIndex == FROM_SECOND_START_EDIT) {
            intent.putExtra("RESULT_DATA_BEAN", mPSelect)
        }

        setResult(RESULT_OK, intent)
        finish()
    }

    private fun refreshData() {
        // Cancelling the running list request stops a stale page from being appended after the
        // list has been cleared for the new query.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The keyword is taken once here, so later load-more pages keep using it even if the field
        // is edited.
        currentSearch = findViewById<EditText>(R.id.et_search_p37).text.toString().trim()
        sellOrder()
    }

    private var mPageNum = 1
    /**
     * Advances the page before the request; sellOrder's failure path undoes this so the next
     * load-more asks for the same page again.
     */
    override fun onLoadMore() {
        mPageNum++
        sellOrder()
    }

    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p37_refresh)
        // The spinner is only shown by a pull-to-refresh, so other reloads find it already off.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returns on any null data whatever the resultCode, so a cancelled picker leaves the
        // filters as they were.
        if (data == null) return

        when (requestCode) {

            REQUEST_CODE_TIME -> {
                val stringArrayListExtra = data.getStringArrayListExtra(COMPLETE_FILT_CONDITION_RETURE)
                if (stringArrayListExtra.isNullOrEmpty()) {
                    return
                }
                // The picker returns start, end and a label; the label is shown from its sixth
                // character on, while the first two entries become the query range.
                findViewById<TextView>(R.id.tv_timer_p37).text =
                    stringArrayListExtra[2].substring(5, stringArrayListExtra[2].length)
                searchStartTime = stringArrayListExtra[0]
                searchEndTime = stringArrayListExtra[1]
                refreshData()
            }
            REQUEST_CODE_WORKER -> {
                val stringExtra = data.getStringExtra(COMPLETE_FILT_CONDITION_RETURE)
                if (UIUtils.isNull(stringExtra)) return
                findViewById<TextView>(R.id.tv_fempname_p37).text = stringExtra
                // The returned staff name is both shown and sent as the fzyname filter.
                searchFZYName = stringExtra!!
                refreshData()
            }
            REQUEST_CODE_GX_NUM -> {
                val stringArrayListExtra = data.getStringArrayListExtra(COMPLETE_FILT_CONDITION_RETURE)
                if (stringArrayListExtra.isNullOrEmpty()) return
                findViewById<TextView>(R.id.tv_gxfnumber_p37).text = stringArrayListExtra[1]
                searchFGXName = stringArrayListExtra[0] // 取得是number 用number 去查询 name就是上面显示的值
                refreshData()
            }
        }
    }

    private fun sellOrder() {
        val keyword = currentSearch

        val postString = HashMap<String, Any?>()

        // actiontype 5 is added only in second-edit mode; in the normal mode the key is not sent
        // at all.
        if (fromIndex == FROM_SECOND_START_EDIT) {
            postString["actiontype"] = 5
        }
        postString["notInHouse"] = currentNotInHouse
        // Prefixing with an empty string makes each filter a String in the JSON body.
        postString["fbillno"] = "" + searchFBillNo
        postString["start_time"] = "" + searchStartTime
        postString["end_time"] = "" + searchEndTime
        postString["fgxname"] = "" + searchFGXName
        postString["fzyname"] = "" + searchFZYName
        postString["jtnumber"] = "" + searchJTNumber
        postString["fhelpcode"] = "" + searchFHelpCode
        postString["wlfnumber"] = "" + searchWLFNumber
        // Page size 10 must match the check in succSellOrder, which treats a full page of 10 as
        // the sign that more may follow.
        postString["limit"] = "10"
        postString["page"] = mPageNum
        postString["keyword"] = keyword
        postString["Fname"] = UIUtils.getUserBean().strUser
        postString["fgroupname"] = UIUtils.getUserBean().fempgroup

        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/works"))
            .addAll(postString)
            .toParser(object : SimpleParser<String>() {})

        sellOrderJob = flow { emit(request.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                // A failed load-more rolls back the page counter and tells the adapter so it can
                // offer a retry; a failed refresh only clears isRefresh.
                if (!isRefresh) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(response: String) {
        // The spinner stops before the code check, so it also stops on an error reply.
        stopRefresh()

        val bean = JSON.parseObject(response, ProcessCompleteListBean::class.java)

        // On a non-200 code the list and selection stay as they were.
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            isRefresh = false
            return
        }

        val result = bean.result
        // A refresh clears both rows and selection before the new page is added.
        if (isRefresh) {
            mPerson.clear()
            mPSelect.clear()
            isRefresh = false
        }
        // Empty list after the clear: the content is shown first, then replaced by the empty
        // layout if the server also returned no rows.
        if (mPerson.isNullOrEmpty()) {
            stateView?.showContent()
            if (result.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (!result.isNullOrEmpty()) {
            mPerson.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // Exactly 10 rows means more may follow. Example: 23 rows arrive as 10, 10, 3; the third
        // page ends loading. With exactly 20 rows a third request returns 0 rows and ends it.
        if (result?.size ?: 0 == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * Also used by jumpProductInWareHouse, so that failure stops the spinner as well.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()

        UIUtils.showToastDefault(error.message)
    }

    // 消单
    private fun cancleCompleteHttp() {
        // Joins the selected fid values with commas and no trailing comma. Example: fids 4, 7 and
        // 9 give "4,7,9".
        val fids = StringBuilder()
        for (i in 0 until mPSelect.size) {
            if (i == mPSelect.size - 1) {
                fids.append(mPSelect[i].fid)
            } else
                fids.append(mPSelect[i].fid.toString() + ",")
        }

        val postString = HashMap<String, Any?>()
        postString["FID"] = fids.toString()
        postString["Fname"] = UIUtils.getUserBean().strUser

        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/rollbackComplete"))
            .addAll(postString)
            .toParser(object : SimpleParser<String>() {})

        flow { emit(request.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSuccCancleOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSuccCancleOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSuccCancleOrder(response: String) {

        val obj = JSON.parseObject(response)

        // A code that is not an Int throws, and the flow's catch turns that into a toast with no
        // refresh. Only code 200 refreshes; any other code shows the server's message.
        if (obj["code"] as Int != 200) {
            UIUtils.showToastDefault(obj["message"] as String?)
            return
        }
        // A successful rollback reloads page 1, which also empties the selection.
        refreshData()

    }

    private fun erroSuccCancleOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun deletePermissionHttp(type: Int) {

        val postString = HashMap<String, Any?>()
        // The permission query names the app, a form and a function; type 0 asks for form 99
        // Delete and type 2 for form 2 New.
        postString["fapp"] = "SYERP"

        when (type) {
            0 -> {
                postString["ffrm"] = "99"
                postString["ffunc"] = "Delete"
            }
            2 -> {
                postString["ffrm"] = "2"
                postString["ffunc"] = "New"
            }
        }

        postString["FSrcMac"] = "1"
        // The device model name is sent as the station.
        postString["Fstation"] = Build.MODEL
        postString["fname"] = UIUtils.getUserBean().strUser

        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(postString)
            .toParser(object : SimpleParser<String>() {})

        flow { emit(request.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermissionOrder(type, it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermissionOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermissionOrder(type: Int, responses: String) {

        val obj = JSON.parseObject(responses)

        // A code that is not an Int throws inside onEach, and the flow's catch shows it as a toast
        // through erroPermissionOrder.
        when (obj["code"] as Int) {

            200 -> {
                // The type passed to deletePermissionHttp comes back here and chooses the
                // follow-up request.
                when (type) {
                    0 -> {
                        // 消单
                        cancleCompleteHttp()
                    }
                    2 -> {
                        // 入库
                        jumpProductInWareHouse()
                    }
                }
            }

            else -> {
                UIUtils.showToastDefault(obj["message"] as String?)
            }
        }

    }

    private fun goBackProcess(bean: ProcessCompleteListBean.ResultBean){

        val fbillno = bean.fbillno
        val fInterID = bean.fInterID
        val fNumber = bean.fNumber

        // Bill number and item number are required; the inter ID is not checked and goes through
        // as text.
        if (UIUtils.isNull(fbillno) || UIUtils.isNull(fNumber)){
            UIUtils.showToastDefault("参数有误")
            return
        }

        // Positional list read by ProcessDetailActivity: bill number, inter ID, item number.
        val listData = ArrayList<String?>()
        listData.add(UIUtils.nullClear(fbillno))
        listData.add(UIUtils.nullClear("" + fInterID))
        listData.add(UIUtils.nullClear(fNumber))

        val intent = Intent(this, ProcessDetailActivity::class.java)
        intent.putExtra("FROM_BEAN", listData)
        baseStartActivity(intent)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Only the keyboard's search action is handled and reported as consumed; other actions
        // return false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 当点击了搜索按钮时
            refreshData()
            return true
        }
        return false
    }
}
