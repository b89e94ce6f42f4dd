/*
 * Shows a paged, filterable list of machine-debug process records fetched from the server, and
 * lets the user open an editor for a new or existing record. Every filter change goes through
 * refreshData, which resets to page 1, cancels any running request and calls getSellPerson; a
 * successful reply then replaces the list, while load-more replies are added to its end. Filter
 * values come from three picker screens via onActivityResult, from a popup for the machine text,
 * from the search box and from the complete/not-complete toggle. Adding a record first asks the
 * server for access and only opens the editor on a 200 code.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProcessDebugMachineListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessDebugMachineListBean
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

/**
 * Acts as the adapter's load-more listener and as the search box's editor-action listener, so both
 * paging and keyboard search enter through this class.
 */
class ProcessDebugMachineListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * One-based page index sent as "page"; it goes back to 1 on every refresh and goes back down
     * by one when a load-more request fails.
     */
    private var mPageNum = 1
    /**
     * Page size sent as "limit"; a reply with exactly this many rows means more may follow, so 25
     * records arrive as pages of 10, 10 and 5, and the third page ends loading.
     */
    private var pageCount = 10
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by adapter
     * notify calls, never reassigned.
     */
    private var mPersons: ArrayList<ProcessDebugMachineListBean.ResultBean> = arrayListOf()
    private var adapter: ProcessDebugMachineListAdapter? = null
    /**
     * Row index of the last child-view tap, reused when the server answers with code 521.
     */
    private var currentPosition: Int = 0
    /**
     * True from refreshData until the first successful reply, which clears the old rows before
     * adding new ones.
     */
    private var isRefresh: Boolean = false
    /**
     * Search text captured at refresh time; typing without refreshing does not change the requests
     * that follow.
     */
    private var currentSearch = ""
    /**
     * Handle of the list request in flight, kept so that a new refresh can cancel a reply that has
     * gone stale.
     */
    private var sellPersonJob: Job? = null
    /**
     * Wraps the list container to switch between the content and the empty/retry layout.
     */
    private var stateView: StateView? = null

    private var searchFEmpName = "" // 员工名字
    private var searchFMachine = "" // 机台名字
    private var searchGXCode = "" // 工序
    /**
     * Flipped between 2 and 3 only by setNotComplete, which also sets the toggle's background.
     */
    private var searchNotComplete = 2 //2.未完成 3.全部

    /**
     * Created lazily on the first showPop and reused afterwards, always holding inflateView.
     */
    private var popTop: PopupWindow? = null
    private var inflateView: View? = null
    private var llPopRoot: FrameLayout? = null
    private var etPopMachine: EditText? = null
    private var tvPopSure: TextView? = null

    /**
     * Start and end values from the time picker, sent unchanged; both are empty after the filter
     * reset.
     */
    private var startTime: String = ""
    private var endTime: String = ""



    /**
     * The order matters: initView creates the adapter and the state view that initData's first
     * request and initListener's handlers use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_debug_machine_list_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * The popup layout is inflated here but not shown; showPop later wraps the same view in a
     * PopupWindow.
     */
    private fun initView() {
        inflateView = View.inflate(this, R.layout.pop_debug_machine_layout, null)
        llPopRoot = inflateView?.findViewById(R.id.ll_top_root_p622)
        etPopMachine = inflateView?.findViewById(R.id.et_num_action_p622)
        tvPopSure = inflateView?.findViewById(R.id.tv_sure_p622)

        val llRootView = findViewById<FrameLayout>(R.id.ll_root_p621)
        stateView = StateView.inject(llRootView)
        // The retry layout is the empty-data view, so showRetry doubles as the empty-list state,
        // and tapping it refreshes.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p621).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<SlideRecyclerView>(R.id.rv_parent_p621).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        // The adapter is given mPersons itself, so adding to or clearing that list changes what
        // the adapter shows.
        adapter = ProcessDebugMachineListAdapter(R.layout.process_debug_machine_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_complete_p623,R.id.tv_delete_p623,R.id.tv_state_p623)
        // With auto load-more, scrolling to the end calls onLoadMore with no user tap.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_parent_p621).adapter = adapter
        findViewById<EditText>(R.id.et_search_p621).setOnEditorActionListener(this)
    }

    private fun initData() {
        refreshData()
    }

    /**
     * Each filter either opens a picker screen whose result comes back through onActivityResult,
     * or sets its field and refreshes directly.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p621).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p621).setOnRefreshListener { refreshData() }
        findViewById<TextView>(R.id.tv_fempname_p621).setOnClickListener {
            val intent = Intent(this, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.FROM_LIST_DEBUG_PROCESS)
            baseStartActivityForResult(intent, REQUEST_CODE_WORKER)
        }
        findViewById<TextView>(R.id.tv_time_p621).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_PROCESS_DEBUG_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
        findViewById<TextView>(R.id.tv_gxcode_p621).setOnClickListener {
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FROM_LIST_DEBUG_PROCESS)
            baseStartActivityForResult(intent, REQUEST_CODE_GXCODE)
        }
        // Clears every filter and restores the default captions, then sets searchNotComplete to 3
        // so that setNotComplete flips it to 2 and refreshes; the reset therefore ends on the
        // not-complete filter with one request.
        findViewById<ImageView>(R.id.iv_deletefilt_p621).setOnClickListener {
            findViewById<TextView>(R.id.tv_fempname_p621).text = "职员"
            findViewById<TextView>(R.id.tv_machine_p621).text = "机台"
            findViewById<TextView>(R.id.tv_gxcode_p621).text = "工序"
            findViewById<TextView>(R.id.tv_time_p621).text = "时间"
            endTime = ""
            startTime = ""
            searchFEmpName = ""
            searchFMachine = ""
            searchGXCode = ""
            searchNotComplete = 3
            setNotComplete()
        }
        findViewById<TextView>(R.id.tv_machine_p621).setOnClickListener { showPop() }
        llPopRoot?.setOnClickListener { dismissPop() }
        // The popup closes whether or not text was entered, and a blank entry leaves the machine
        // filter and the list as they were.
        tvPopSure?.setOnClickListener {
            val machine = etPopMachine?.text.toString().trim()
            dismissPop()
            if (!UIUtils.isNull(machine)) {
                findViewById<TextView>(R.id.tv_machine_p621).text = machine
                searchFMachine = machine
                refreshData()
            }
        }
        stateView?.setOnRetryClickListener(object:StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<TextView>(R.id.tv_nocomplete_p621).setOnClickListener { setNotComplete() }
        findViewById<ImageView>(R.id.iv_add_p621).setOnClickListener { permissionHttp() }
        findViewById<ImageView>(R.id.iv_delete_p621).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p621).setText("")
            refreshData()
        }
        // Taps on the three registered child views all record the position, only the state view
        // acts, and the slide menu is closed after every tap.
        adapter?.setOnItemChildClickListener { _, view, position ->
            run {
                currentPosition = position
                val itemBean = mPersons[position]
                when (view.id) {
                    R.id.tv_state_p623 ->{
                        // The editor is opened with the row bean only when fAction equals 1; any
                        // other value, or null, does nothing.
                        if(null != itemBean.fAction && 1 == itemBean.fAction){
                            val intent = Intent(this, AddProcessDebugMachineActivity::class.java)
                            intent.putExtra("GX_NUM_BEAN",itemBean)
                            baseStartActivity(intent)
                        }

                    }
                }
            }
            findViewById<SlideRecyclerView>(R.id.rv_parent_p621).closeMenu()
        }
    }

    /**
     * Works as a toggle: 3 becomes 2 with the bold gray background, any other value becomes 3 with
     * the blue background, and each press reloads from page 1.
     */
    private fun setNotComplete() {
        if (searchNotComplete == 3) {
            findViewById<TextView>(R.id.tv_nocomplete_p621).background =
                UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            searchNotComplete = 2
        } else {
            findViewById<TextView>(R.id.tv_nocomplete_p621).background =
                UIUtils.getDrawable(R.drawable.blue_rectangle_corner_line)
            searchNotComplete = 3
        }
        refreshData()
    }

    override fun onLoadMore() {
        // The page is advanced before the request, and isRefresh stays false, so the reply is
        // appended. After a failed refresh the first page is requested again instead.
        if (!isRefresh) mPageNum++
        getSellPerson()
    }

    /**
     * Cancelling first means a late reply from an older filter cannot clear or add to the list
     * after the new request starts.
     */
    private fun refreshData() {
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p621).text.toString().trim()
        getSellPerson()
    }

    /**
     * Hides the swipe spinner whichever way the request ends; the check skips the setter when
     * nothing is spinning.
     */
    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p621)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }


    /**
     * All three pickers return a string list under REQUEST_FILT_BEAN; a null intent or an empty
     * list leaves the filters unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                REQUEST_CODE_TIME -> {
                    // 得到返回的时间戳
                    val timeList =
                        data.getStringArrayListExtra(ProcessDebugMachineListActivity.Companion.REQUEST_FILT_BEAN)
                    if (timeList.isNullOrEmpty()) return
                    findViewById<TextView>(R.id.tv_time_p621).text =
                        timeList[2].substring(5, timeList[2].length)
                    startTime = timeList[0]
                    endTime = timeList[1]
                    refreshData()
                }
                REQUEST_CODE_GXCODE -> {
                    // 得到返回的工序
                    val gxCodeList =
                        data.getStringArrayListExtra(ProcessDebugMachineListActivity.Companion.REQUEST_FILT_BEAN)
                    // Index 0 is the process code sent to the server, and index 1 is the text
                    // shown on the filter.
                    if (gxCodeList.isNullOrEmpty()) return
                    findViewById<TextView>(R.id.tv_gxcode_p621).text = gxCodeList[1]
                    searchGXCode = gxCodeList[0]
                    refreshData()
                }
                REQUEST_CODE_WORKER -> {
                    // 得到员工名字
                    val workerNameList =
                        data.getStringArrayListExtra(ProcessDebugMachineListActivity.Companion.REQUEST_FILT_BEAN)
                    // The first entry serves both as the caption and as the fname value.
                    if (workerNameList.isNullOrEmpty()) return
                    findViewById<TextView>(R.id.tv_fempname_p621).text = workerNameList[0]
                    searchFEmpName = workerNameList[0]
                    refreshData()
                }
            }
        }
    }

    /**
     * Asks the server whether the current user may add records, sending the device model and the
     * stored user name with fixed function fields.
     */
    private fun permissionHttp() {
        val map: MutableMap<String, Any?> = HashMap()
        map["ffunc"] = "225"
        map["ffrm"] = "frmMainFlow"
        map["fapp"] = "SYERP"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val url = UIUtils.getHttpUrl("/api/app2/isCheckAccess")
        val await = RxHttp.postJson(url)
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Launched in lifecycleScope and not stored, so it is not cancelled by refreshData and
        // stops only with the activity's lifecycle.
        flow {
            emit(await.await())
        }.onEach {
            succPermissionOrder(it)
        }.catch {
            erroPermissionOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A code of 200 opens the editor with no bean, which is the add case as opposed to the row tap
     * that passes GX_NUM_BEAN; any other code shows the server message.
     */
    private fun succPermissionOrder(it: String) {
        val jsonObject = JSON.parseObject(it)
        val code = jsonObject["code"]
        if ((code as Int) == 200) {
            baseStartActivity(Intent(this, AddProcessDebugMachineActivity::class.java))
        } else {
            val message = jsonObject["message"] as String?
            UIUtils.showToastDefault(message)
        }
    }


    // 获取数据
    private fun getSellPerson() {
        // The keyword is taken at refresh, so a load-more page uses the same text as page 1.
        val searchKey = currentSearch
        // Every filter is sent on each page, including empty strings, so the server receives the
        // same filter for page 1 and for the pages after it.
        val map: MutableMap<String, Any> = HashMap()
        map["limit"] = pageCount.toString()
        map["page"] = mPageNum
        map["keyword"] = searchKey // 筛选关键字
        map["end_time"] = endTime // 结束时间
        map["start_time"] = startTime // 开始时间
        map["fname"] = searchFEmpName // 员工名字
        map["machine"] = searchFMachine // 机台名字
        map["gxcode"] = searchGXCode // 工序
        map["notcomplete"] = searchNotComplete //2.未完成 3.全部
        val url = UIUtils.getHttpUrl("/api/Twenty/machineDebugGXList")
        val await = RxHttp.postJson(url)
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The job is stored so that refreshData can cancel it; the reply is parsed as a raw string
        // and decoded in succSellOrder.
        sellPersonJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e<Any>(
                javaClass,
                "exception",
                it
            )
            succSellOrder(it)
        }.catch {
            KLog.e<String>(
                javaClass,
                "exception",
                it.message
            )
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }

    /**
     * A failed load-more steps the page back, so the next onLoadMore asks for the same page again,
     * and the adapter shows its load-failed footer.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        if (adapter?.loadMoreModule?.isLoading == true) {
            if (!isRefresh) mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Reads code and result from the reply; codes other than 200 never touch the paging state or
     * the load-more footer.
     */
    private fun succSellOrder(it: String) {
        stopRefresh();
        val beans = JSON.parseObject(it, ProcessDebugMachineListBean::class.java)
        val beanCode = beans.code
        if (beanCode == null || beanCode != 200) {
            // Code 521 removes the row at currentPosition and renotifies the rows after it so
            // their positions stay right; for example, with 8 rows and position 3, rows 3 to 6 are
            // rebound.
            if (beanCode != null && beanCode == 521) {
                mPersons.removeAt(currentPosition)
                adapter?.notifyItemRemoved(currentPosition)
                adapter?.notifyItemRangeChanged(
                    currentPosition,
                    mPersons.size - currentPosition
                )
                UIUtils.showToastDefault(beans.message)
            } else {
                UIUtils.showToastDefault(beans.message)
            }
        } else {
            val result = beans.result
            // Clearing happens only on the first successful reply after a refresh, so the old rows
            // stay visible until new data arrives.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // When the list is empty at this point, a reply with rows shows content, and an empty
            // reply switches to the empty/retry view.
            if (mPersons.isNullOrEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }

            // A full page keeps load-more open, while a short or null result marks the end, so a
            // later scroll does not request a page past the last one.
            if (result != null && result.size == pageCount) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * The popup fills the screen over the back button's window; being focusable with
     * INPUT_METHOD_NEEDED lets its machine field take keyboard input, and adjust-resize keeps that
     * field in view.
     */
    private fun showPop() {
        if (null == popTop) {
            popTop = PopupWindow(
                inflateView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        if (null != popTop && !popTop!!.isShowing) {
            popTop!!.isFocusable = true
            popTop!!.setBackgroundDrawable(
                ColorDrawable()
            )
            popTop!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popTop!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            popTop!!.showAtLocation(findViewById<ImageView>(R.id.iv_back_p621), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * The keyboard is hidden through the back button's window token before dismissing, and a call
     * while the popup is closed does nothing.
     */
    private fun dismissPop() {
        if (null != popTop && popTop!!.isShowing) {
            val ivBack = findViewById<ImageView>(R.id.iv_back_p621)
            UIUtils.hideInput(ivBack)
            popTop!!.dismiss()
        }
    }

    /**
     * Only the keyboard's search action is consumed; it reloads, and refreshData reads the box
     * text again into currentSearch.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    /**
     * The request codes tell the three picker results apart in onActivityResult, and the pickers
     * return their lists under REQUEST_FILT_BEAN.
     */
    companion object {
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
        const val REQUEST_CODE_TIME = 3
        const val REQUEST_CODE_GXCODE = 5
        const val REQUEST_CODE_WORKER = 6
    }
}
