/*
 * Records a pause or start for one process step. The user fills in a flow bill number, process
 * code and name, serial number, workers, tool, machine number, pause reason and photos. Values
 * come from typing, from scan or picker activities read back in onActivityResult, or from three
 * full-screen PopupWindows built from layouts inflated in initView: a paged worker picker, a
 * current-info list and a pause-reason list. Text watchers and scan results start lookups that
 * fill other fields, so one scan can chain several requests. process01Select collects the chosen
 * workers and mPhotoUrl the uploaded photos, and both are read when startTypeHttp posts the form.
 * initView has to run before initListener, because the listeners attach to views and adapters
 * created there.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.adapter.PauseAdapter
import com.MibeNex.app.adapter.WorkerAdapter
import com.MibeNex.app.adapter.WorkerSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.PauseReasonBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.WorkerGXBean
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * Implements OnLoadMoreListener so the worker picker's adapter can ask for the next page through
 * onLoadMore.
 */
class ProcessPauseActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Request codes passed to baseStartActivityForResult, and the extra keys onActivityResult
     * reads the returned values from.
     */
    companion object{
        private const val PROCESS_NUM_REQUEST_CODE = 9
        private const val PROCESS_NUM_REQUEST_CODE_02 = 10
        private const val PROCESS_NUM_REQUEST_CODE_03 = 11
        private const val PROCESS_NUM_REQUEST_CODE_15 = 15
        private const val LX_NUM_REQUEST_CODE = 18
        private const val GX_NUM_REQUEST_CODE = 19
        private const val PROCESS_TOOL_REQUEST_CODE = 17
        /**
         * Each request code selects one branch of onActivityResult, so every code must be
         * distinct.
         */
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16

        /**
         * Public keys under which the returned string, or the photo URL list, is read back in
         * onActivityResult.
         */
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
        const val GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15"
        const val GX_NUM_BEAN = "GX_NUM_BEAN"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA"

    }
    /**
     * Shows process01Select, the workers that will be submitted.
     */
    private var adapterSelect: WorkerSelectAdapter? = null
    private var etScaner: EditText? = null
    /**
     * The last flow bill number that was typed or scanned; workProcess01 sends this value, not the
     * field's text.
     */
    private var processNum: String? = null
    /**
     * The last process code that was typed or scanned, passed to getGXNameHttp.
     */
    private var processGXNum: String? = null
    /**
     * The three popups are created on first show and reused afterwards; their content views are
     * inflated once in initView.
     */
    private var pop:PopupWindow?=null
    private var popCurrent:PopupWindow?=null
    private var popPause:PopupWindow?=null
    private var inflate: View?=null
    private var currentInflate:View?=null
    private var pauseInflate:View?=null
    private var flP33Root:FrameLayout?=null
    private var rvP33Root:RecyclerView?=null
    private var refreshLayout:SwipeRefreshLayout?=null
    private var stateView:StateView?=null
    private var adapter:WorkerAdapter?=null
    /**
     * State of the select-all toggle: 0 means the next tap selects every loaded row, 1 means the
     * next tap clears the selection.
     */
    private var isAll = 0
    /**
     * Result of the getSorderMsg lookup; setStartText only reads its first element.
     */
    private var process03:List<ProcessSellOrderBean.ResultBean>?=null
    private var tvP33Cancle:TextView?=null
    private var tvP33Ok:TextView?=null
    private var tvP33All:TextView?=null
    /**
     * Set by refreshData so that the next successful page replaces process01 instead of being
     * appended; it is reset on every response.
     */
    private var isRefresh=false
    /**
     * Kept so refreshData can cancel a page request still in flight before it asks for page 1
     * again.
     */
    private var workPersonJob:Job?=null
    /**
     * When false, deleting, adding or scanning workers is refused with a toast, so the list keeps
     * the logged-in user that initView seeded.
     */
    private var isChange=false                        //是否允许修改员工
    /**
     * Set by succFlow for certain process codes; once true, checkGXNumExit refuses to start, stop
     * or take photos.
     */
    private var jumpGXStart=false
    /**
     * Rows loaded into the worker picker, page after page. isSelect is 1 for unticked and 2 for
     * ticked.
     */
    private val process01: MutableList<WorkerInfoBean.ResultBean> = mutableListOf()
    /**
     * Workers sent as userlists on submit. Rows ticked in the picker are added as the same objects
     * held in process01.
     */
    private val process01Select: MutableList<WorkerInfoBean.ResultBean> = mutableListOf()
    /**
     * Title strings from FAppMrpInfoTitle, each expected in the form "label/key"; succCurrent02
     * pairs them with values.
     */
    private val current01Result:MutableList<String> = mutableListOf()
    private val reasonPause:MutableList<PauseReasonBean.ResultBean> = mutableListOf()
    private var currentAdapter:CurrentAdapter?=null
    private var rvP73Current:RecyclerView?=null
    private var flP73Root:FrameLayout?=null
    private var flPauseRoot:FrameLayout?=null
    private var rvPause:RecyclerView?=null
    private var pauseAdapter:PauseAdapter?=null
    /**
     * The page number sent to zhiyuan. It starts at 1 and is reset to 1 on refresh or when the
     * picker closes.
     */
    private var mPageNum= 1

    /**
     * The view setup, the empty initData hook and then the listener wiring run in this order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_pause_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * These customer flags are read once in initView and decide the layout, the rule for changing
     * workers and the photo requirement.
     */
    private var flContent:FrameLayout?=null
    private var beiXiang=false
    private var yiXinYing=false
    private var xingYiTeng=false
    private var zhongTu=false
    /**
     * Inflates the three popup layouts without attaching them and finds their views. It then
     * applies the flags and seeds the worker list with the logged-in user.
     */
    private fun initView() {
        pauseInflate=View.inflate(this, R.layout.pause_pop_layout,null)
        flPauseRoot=pauseInflate?.findViewById<View>(R.id.fl_p73_pause_root) as FrameLayout
        rvPause=pauseInflate?.findViewById<View>(R.id.rv_p73_pause_current) as RecyclerView
        currentInflate=View.inflate(this, R.layout.current_pop_layout,null)
        flP73Root=currentInflate?.findViewById<View>(R.id.fl_p73_root) as FrameLayout
        rvP73Current=currentInflate?.findViewById<View>(R.id.rv_p73_current) as RecyclerView
        inflate=View.inflate(this, R.layout.select_person_layout,null)
        flContent=inflate?.findViewById<View>(R.id.fl_p33_sw_root) as FrameLayout
        refreshLayout=inflate?.findViewById<View>(R.id.sw_p33_sw_refresh) as SwipeRefreshLayout
        flP33Root= inflate?.findViewById<View>(R.id.fl_p33_root) as FrameLayout
        rvP33Root=inflate?.findViewById<View>(R.id.rv_p33_root) as RecyclerView
        tvP33Cancle= inflate?.findViewById<View>(R.id.rv_p33_cancle) as TextView
        tvP33Ok=inflate?.findViewById<View>(R.id.rv_p33_ok) as TextView
        tvP33All=inflate?.findViewById<View>(R.id.tv_p33_all) as TextView

        val bean = UIUtils.getUserBean()
        beiXiang=UIUtils.isBeiXiang()
        yiXinYing=UIUtils.isYiXinYing()
        xingYiTeng=UIUtils.isXingYiTeng()
        zhongTu=UIUtils.isZhongTu()
        // A user without an employee code or name may edit the list. Otherwise editing is locked
        // and, unless yiXinYing is set, the user is added as the first worker.
        if (UIUtils.isNull(bean.fempcode) || UIUtils.isNull(bean.fempname)) {
            isChange=true
        }else{
            isChange=false
            if(!yiXinYing){
                // The name and code go in the same constructor slots that succWorker fills from
                // fName and fNumber, so duplicate checks by fNumber also match this entry.
                process01Select.add(WorkerInfoBean.ResultBean(0,"",0,bean.fempname,bean.fempcode,"","",""))
            }
        }
        // The gx_num watcher is attached later, in initListener, so this prefill does not start a
        // process-name lookup.
        if(!zhongTu){
            findViewById<EditText>(R.id.et_p32_gx_num).setText(bean.fgxcode)
            findViewById<EditText>(R.id.et_p32_gx_name).setText(bean.fgxname)
        }
        // StateView wraps the picker's list area; showRetry displays the empty_data layout, and a
        // tap on it calls refreshData.
        stateView = StateView.inject(flContent!!)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshLayout?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rvP33Root?.layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        // The adapter holds the process01 instance itself, so every change to that list must be
        // followed by a notify call.
        adapter= WorkerAdapter(R.layout.worker_item_layout,process01)
        adapter?.addChildClickViewIds(R.id.iv_p35_select)
        // With auto load-more, scrolling to the end calls onLoadMore until loadMoreEnd is
        // reported.
        adapter?.loadMoreModule?.isAutoLoadMore=true
        adapter?.loadMoreModule?.setOnLoadMoreListener (this)
        rvP33Root?.adapter=adapter
        val rvQueryPerson = findViewById<RecyclerView>(R.id.rv_p32_query_worker)
        rvQueryPerson.layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        adapterSelect= WorkerSelectAdapter(R.layout.select_worker_item_layout,process01Select)
        adapterSelect?.addChildClickViewIds(R.id.iv_p36_delect)
        rvQueryPerson.adapter=adapterSelect
        rvP73Current?.layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // current03Result is declared further down the class, but property initializers run at
        // construction, before onCreate, so it exists here.
        currentAdapter=CurrentAdapter(R.layout.current_item_layout,current03Result)
        rvP73Current?.adapter=currentAdapter

        rvPause?.layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        pauseAdapter=PauseAdapter(R.layout.wuliao_type_item_layout,reasonPause)
        rvPause?.adapter=pauseAdapter

        // With xingYiTeng, the machine number row and the current-info button are shown, one row
        // is hidden and the worker button label changes.
        if(xingYiTeng){
            findViewById<TextView>(R.id.tv_p32_query_worker).text="员工信息"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_machine_num).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_xingyiteng).visibility=View.VISIBLE
            findViewById<View>(R.id.v_xingyiteng).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_p32_current_info).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_p32_query_worker).text="添加员工"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_machine_num).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_xingyiteng).visibility=View.GONE
            findViewById<View>(R.id.v_xingyiteng).visibility=View.GONE
            findViewById<TextView>(R.id.tv_p32_current_info).visibility=View.GONE
        }

        // This runs after the user check above, so for beiXiang or yiXinYing the list stays
        // editable even when the user has an employee code.
        if(beiXiang || yiXinYing){
            isChange=true
        }
    }

    private fun initData() {
    }

    /**
     * The flow bill number read when the photo row is tapped, forwarded to SelectedPhotoActivity
     * by checkGXNumExit.
     */
    private var numLC=""

    private fun initListener() {
        // Opens the flow bill picker; its result returns under LX_NUM_REQUEST_CODE.
        findViewById<TextView>(R.id.tv_p32_lx_num).setOnClickListener {
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, NumLXActivity::class.java).apply {
                putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_PAUSE_FROM)
            },LX_NUM_REQUEST_CODE)
        }
        // The process code picker needs a flow bill number, which it receives as FROM_BEAN.
        findViewById<TextView>(R.id.tv_p32_gx_num).setOnClickListener {
            val numLX = findViewById<EditText>(R.id.et_p32_lx_num).text.toString().trim()
            if(UIUtils.isNull(numLX)){
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(this@ProcessPauseActivity, NumGXActivity::class.java)
            intent.apply {
                putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_PAUSE_FROM)
                putExtra("FROM_BEAN", numLX)
            }
            baseStartActivityForResult(intent,GX_NUM_REQUEST_CODE)
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // Pull-to-refresh in the worker picker starts again from page 1.
        refreshLayout?.setOnRefreshListener {
            refreshData()
        }
        // Type 1 posts to the start endpoint and type 2 to workstop; both first pass the checks in
        // checkGXNumExit.
        findViewById<TextView>(R.id.tv_p32_start_default).setOnClickListener {
            checkGXNumExit(1)
        }
        findViewById<TextView>(R.id.tv_p32_start_work).setOnClickListener {
            checkGXNumExit(2)
        }
        findViewById<ImageView>(R.id.iv_p32_back).setOnClickListener {
            finish()
        }

        // Scans a flow bill number; onActivityResult fills the field and looks up the order.
        findViewById<ImageView>(R.id.iv_p32_camera).setOnClickListener {
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, ScanCodeHMSActivity::class.java).apply {
                putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_PSUAE_START_CODE)
            },PROCESS_NUM_REQUEST_CODE)
        }
        // Scans a process code; onActivityResult fills the field and looks up the process name.
        findViewById<ImageView>(R.id.iv_p32_camera_02).setOnClickListener {
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, ScanCodeHMSActivity::class.java).apply {
                putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_PSUAE_START_02_CODE)
            },PROCESS_NUM_REQUEST_CODE_02)
        }
        // Toggles one picker row. Going from 1 to 2 adds the row to process01Select; going from 2
        // to 1 removes the first chosen worker with the same fNumber. Any other isSelect value
        // does nothing.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view?.id){
                R.id.iv_p35_select->{
                    val resultBean = process01[position]
                    when(resultBean.isSelect){
                        1->{
                            (view as ImageView).setImageResource(R.mipmap.blue_checkbox_press)
                            resultBean.isSelect=2
                            process01Select.add(resultBean)
                        }
                        2->{
                            // The labelled run block lets the loop stop right after removeAt, so
                            // iteration does not continue over a list that has just shrunk.
                            kotlin.run breaking@ {
                                process01Select.forEachIndexed { index, resultBean02 ->
                                    if(resultBean02.fNumber==resultBean.fNumber){
                                        process01Select.removeAt(index)
                                        return@breaking
                                    }
                                }
                            }
                            resultBean.isSelect=1
                            (view as ImageView).setImageResource(R.mipmap.blue_checkbox_normal)
                        }
                    }
                }
            }
        }

        // Scans a tool code into the tool field.
        findViewById<TextView>(R.id.tv_p32_tools).setOnClickListener {      //设置工装
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, ScanCodeHMSActivity::class.java).apply {
                putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_PAUSE_TOOL_CODE)
            },PROCESS_TOOL_REQUEST_CODE)
        }
        // Scans a serial number, which getFlowOrderInfo turns into flow bill, process code and
        // name.
        findViewById<ImageView>(R.id.iv_p32_cameras_03).setOnClickListener {
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, ScanCodeHMSActivity::class.java).apply {
                putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_START_05_CODE)
            },PROCESS_NUM_REQUEST_CODE_03)
        }
        // Removes a chosen worker when editing is allowed.
        adapterSelect?.setOnItemChildClickListener { adapter, view, position ->
            if(view?.id==R.id.iv_p36_delect){
                if(!isChange){
                    UIUtils.showToastDefault("当前不可切换")
                    return@setOnItemChildClickListener
                }
                process01Select.removeAt(position)
                adapterSelect?.notifyItemRemoved(position)
                // The rows after the removed one move up and are rebound. Example: 4 workers,
                // remove position 1, size becomes 3, range (1, 2).
                adapterSelect?.notifyItemRangeChanged(position,process01Select.size-position)
            }
        }
        // Cancel and the backdrop only close the picker; ticks made while it was open are already
        // in process01Select and stay there.
        tvP33Cancle?.setOnClickListener {
            hintSelectPersonPop()
        }
        flP33Root?.setOnClickListener {
            hintSelectPersonPop()
        }
        // OK also closes the picker and refreshes the chosen-worker list, which ticks in the
        // picker do not update.
        tvP33Ok?.setOnClickListener {
            hintSelectPersonPop()
            adapterSelect?.notifyDataSetChanged()
        }
        // Opens the paged picker by requesting the current page; the popup is shown when the
        // response arrives.
        findViewById<TextView>(R.id.tv_p32_query_worker).setOnClickListener {
            if(!isChange){
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            workPersonList()
        }

        // Select-all replaces the chosen workers with exactly the rows loaded so far, so workers
        // added by scan or seeded at start are dropped. Clear empties the list completely.
        tvP33All?.setOnClickListener {
            if(isAll==0){
                isAll=1
                tvP33All?.text="清空"
                process01Select.clear()
                process01Select.addAll(process01)
                process01.forEach {
                    it.isSelect=2
                }
                adapter?.notifyDataSetChanged()
            }else if(isAll==1){
                process01Select.clear()
                process01.forEach {
                    it.isSelect=1
                }
                adapter?.notifyDataSetChanged()
                isAll=0
                tvP33All?.text="全选"
            }
        }
        // A flow bill number is required before a photo, and checkGXNumExit(3) also requires a
        // process code.
        findViewById<LinearLayout>(R.id.ll_p32_photo).setOnClickListener { //拍照
            numLC=findViewById<EditText>(R.id.et_p32_lx_num).text.toString().trim()
            if(UIUtils.isNull(numLC)){
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }

        etScaner?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if(!UIUtils.isNull(text)){
                    KLog.e(javaClass, "exception", text)
                    if(!isChange){
                        UIUtils.showToastDefault("当前不可切换")
                        return
                    }
                    // The lookup runs 500 ms later only if the field still holds the same text.
                    etScaner?.postDelayed({
                        if(etScaner?.text.toString()==text) addWorkerHttp(text)
                    },500)

                }
            }

        })
        // Scans an employee code; onActivityResult passes it to addWorkerHttp.
        findViewById<TextView>(R.id.tv_p32_scaner_worker).setOnClickListener { //员工扫描
            if(!isChange){
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            baseStartActivityForResult(Intent(this@ProcessPauseActivity, ScanCodeHMSActivity::class.java).apply {
                putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_PROCESS_PAUSE_15_CODE)
            },PROCESS_NUM_REQUEST_CODE_15)
        }
        // Validates the serial number, flow bill and process name, then runs two requests in
        // sequence: titles, then values. Clearing current03Result first stops rows from an earlier
        // lookup from piling up.
        findViewById<TextView>(R.id.tv_p32_current_info).setOnClickListener {       //查看即时信息
            current03Result.clear()
            val nameGX = findViewById<EditText>(R.id.et_p32_gx_name).text.toString().trim()
            val numLX = findViewById<EditText>(R.id.et_p32_lx_num).text.toString().trim()
            val numLS = findViewById<EditText>(R.id.et_p32_ls_num).text.toString().trim()
            if(UIUtils.isNull(numLS)){
                UIUtils.showToastDefault("请先设置流水号")
                return@setOnClickListener
            }
            if(UIUtils.isNull(numLX)){
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if(UIUtils.isNull(nameGX)){
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The loading popup opened here is closed by dismissHttpPop at whichever point the
            // title and value chain stops.
            showHttpPop()
            getCurrentInfo01(nameGX)

        }
        flP73Root?.setOnClickListener {
            hintCurrentPop()
        }
        // The keyboard is hidden first, so it does not sit over the reason popup. Reasons are
        // looked up for the current process code.
        findViewById<TextView>(R.id.tv_p32_pause_reason).setOnClickListener {           //暂停原因
            UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p32_back))
            val numGX = findViewById<EditText>(R.id.et_p32_gx_num).text.toString().trim()
            if(UIUtils.isNull(numGX)){
                UIUtils.showToastDefault("请设置工序代码")
                return@setOnClickListener
            }
            getPauseReason(numGX)
        }
        flPauseRoot?.setOnClickListener {
            hintPauseReasonPop()
        }
        // A tapped reason is copied into the reason field and the popup closes.
        pauseAdapter?.setOnItemClickListener { adapter, view, position ->
            val fName = reasonPause[position].FName
            findViewById<EditText>(R.id.et_p32_pause_reason).setText(fName)
            hintPauseReasonPop()
        }
        // Each non-empty edit schedules workProcess01 500 ms later without a same-text check, so
        // typing "AB" sends two requests, both with "AB". setText from scans and lookups also
        // passes through here.
        findViewById<EditText>(R.id.et_p32_lx_num).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val result = s.toString()
                if (!UIUtils.isNull(result)) {
                    processNum = result
                    KLog.e(javaClass, "exception", processNum)
                    findViewById<EditText>(R.id.et_p32_lx_num).postDelayed({
                        workProcess01()
                    },500)
                }
            }
        })
        // Works like the flow bill watcher: each non-empty edit looks up the process name 500 ms
        // later, using the newest processGXNum.
        findViewById<EditText>(R.id.et_p32_gx_num).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val result = s.toString()
                if (!UIUtils.isNull(result)) {
                    processGXNum = result
                    KLog.e(javaClass, "exception", processGXNum)
                    findViewById<EditText>(R.id.et_p32_gx_num).postDelayed({
                        getGXNameHttp(processGXNum)
                    },500)
                }
            }
        })
    }

    /**
     * Rows shown in the current-info popup, built by succCurrent02 from titles and values.
     */
    private val current03Result:MutableList<Current03Bean> = mutableListOf()

    /**
     * Common gate for start, stop and photo. jumpGXStart blocks all three, a process code is
     * required, and type 3 opens the photo picker instead of posting.
     */
    private fun checkGXNumExit(type:Int){
        if(jumpGXStart){
            UIUtils.showToastLong("当前工序请直接完工")
            return
        }
        val numGX = findViewById<EditText>(R.id.et_p32_gx_num).text.toString().trim()
        if(UIUtils.isNull(numGX)){
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if(type==3){
            val intent = Intent(this@ProcessPauseActivity, SelectedPhotoActivity::class.java)
            intent.apply {
                putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_PAUSE)
                putExtra("FROM_PARAM_NUM_LC",numLC)
                putExtra("FROM_PARAM_NUM_GX",numGX)
            }
            baseStartActivityForResult(intent,PHOTO_IMG_SELECT_REQUEST_CODE)
        }else{
            startTypeHttp(type)
        }
    }
    /**
     * Chooses the endpoint from type; only 1 and 2 arrive here, because checkGXNumExit sends type
     * 3 elsewhere.
     */
    private fun startTypeHttp(type:Int){
        val url = when(type){
            1->{
               UIUtils.getHttpUrl("/api/inside/process/start")
            }
            2->{
                UIUtils.getHttpUrl("/api/inside/process/workstop")
            }
            else ->{
                ""
            }
        }

        // The whole form is read from the fields at submit time, so it includes whatever lookups
        // filled in.
        val numLX = findViewById<EditText>(R.id.et_p32_lx_num).text.toString().trim()
        val numGX = findViewById<EditText>(R.id.et_p32_gx_num).text.toString().trim()
        var errorTime = findViewById<EditText>(R.id.et_p32_error_time).text.toString().trim()
        val numTools = findViewById<EditText>(R.id.et_p32_tools_num).text.toString().trim()
        val numMachine = findViewById<EditText>(R.id.et_p32_machine_num).text.toString().trim()
        val reason = findViewById<EditText>(R.id.et_p32_pause_reason).text.toString().trim()
        // Checks run in order: flow bill, then at least one worker, then process code; the first
        // failure shows a toast and stops.
        if(UIUtils.isNull(numLX)){
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if(process01Select.isEmpty()){
            UIUtils.showToastDefault("请设置员工")
            return
        }
        if(UIUtils.isNull(numGX)){
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        // An empty error-time field is sent as "0".
        if(UIUtils.isNull(errorTime)){
            errorTime="0"
        }
        // Joins the photo URLs with commas and no trailing comma, for example [a, b, c] gives
        // "a,b,c".
        val sb = StringBuilder()
        if(mPhotoUrl.isNotEmpty()){
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {               //说明是最后一个
                    sb.append(mPhotoUrl[i])
                } else {
                    sb.append(mPhotoUrl[i])
                    sb.append(",")
                }
            }
        }
        // Only for xingYiTeng is at least one photo required.
        if(sb.isEmpty() && xingYiTeng){
            UIUtils.showToastDefault("请添加图片")
            return
        }
        // Each chosen worker is sent as a number and name pair.
        val workers:MutableList<WorkerGXBean> = mutableListOf()
        workers.clear()
        process01Select.forEach {
            workers.add(WorkerGXBean(it.fNumber,it.fName))
        }
        // Converting through a JSON string and back turns the list into a JSONArray, so the body
        // holds a nested array of objects.
        val userLists = JSONArray.parseArray(JSON.toJSONString(workers))
        val hashMap=HashMap<String,Any?>()
        hashMap["Fname"]=UIUtils.getUserBean().strUser
        hashMap["fbillno"]=numLX                        //流程单号
        hashMap["fphotopath"]=sb.toString()
        hashMap["code"]=numGX                           //工序编码
        hashMap["ftoolnum"]=numTools
        hashMap["time"]=errorTime
        hashMap["fpauseyy"]=reason                      //暂停原因
        hashMap["fentrytext1"]=numMachine               //机器编号
        // type is sent as 2 for both start and workstop; only the URL tells them apart.
        hashMap["type"]=2
        hashMap["userlists"]=userLists
        // The flow is collected in lifecycleScope, so the request is cancelled when the activity
        // is destroyed.
        RxHttp.postJson(url)
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succStartCheck(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroStartCheck(it)
                }
                .launchIn(lifecycleScope)

    }
    private fun erroStartCheck(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A code of 200 finishes the activity; the server message is shown as a toast in either case.
     */
    private fun succStartCheck(it: String) {
            val json = JSON.parseObject(it)
            val code = json["code"] as Int
            if(code==200){
                finish()
            }
            UIUtils.showToastDefault(json["message"] as String?)
    }

    /**
     * Requests one page of 10 workers with an empty name filter. The job is kept so refreshData
     * can cancel it.
     */
    private fun workPersonList() {
        val hashMap=HashMap<String,Any?>()
        hashMap["fname"]=""
        hashMap["limit"]="10"                        //每页条数
        hashMap["page"]=mPageNum
        workPersonJob=RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succSellOrder2(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder2(it)
                }
                .launchIn(lifecycleScope)
    }

    /**
     * Handles a picker page. On refresh the old rows are dropped. The empty state is chosen only
     * when nothing was loaded before. Paging ends early when fewer than 10 rows arrive, and the
     * popup is shown at the end.
     */
    private fun succSellOrder2(it: String) {
            stopRefresh()
            val info = JSON.parseObject(it, WorkerInfoBean::class.java)
            if(info.code==null || info.code!= 200){
                UIUtils.showToastDefault(info.message)
                isRefresh=false
            }else{
                val result = info.result
                if(isRefresh){
                    process01.clear()
                    isRefresh=false
                }
                // showContent comes first so an earlier retry view is cleared; an empty first page
                // then switches to the retry view.
                if(process01.isEmpty()){
                    stateView?.showContent()
                    if(result==null || result.isEmpty()){
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if(!result.isNullOrEmpty()){
                    process01.addAll(result)
                    adapter?.notifyDataSetChanged()
                }

                // A full page of 10 allows another load. Example: 10 rows means more may follow; 7
                // rows or none ends paging.
                if(result!=null && result.size==10){
                    adapter?.loadMoreModule?.loadMoreComplete()
                }else{
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
                showSelectPersonPop()
            }
    }

    /**
     * A failed page also clears isRefresh, so a later page is not treated as a refresh.
     */
    private fun erroSellOrder2(e: Throwable) {
        stopRefresh()
        isRefresh=false
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Looks up the order for processNum; on success setStartText fills the error time.
     */
    private fun workProcess01() {
        val hashMap=HashMap<String,Any?>()
        hashMap["GXFBillNo"]=processNum            //流程单号
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succSellOrder3(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder3(it)
                }
                .launchIn(lifecycleScope)
    }

    /**
     * An empty body or a code other than 200 is ignored without a toast.
     */
    private fun succSellOrder3(it: String) {
        if(UIUtils.isNull(it)) return
            val info = JSON.parseObject(it, ProcessSellOrderBean::class.java)
            if(info.code== 200){
                process03=info.result
                setStartText()
            }
    }

    private fun erroSellOrder3(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Takes FHourYC from the first result, formats it with getNumBigDecimal and writes it to the
     * error-time field; nullClear handles a missing value.
     */
    private fun setStartText() {
        process03?.let {
            if(it.isNotEmpty()){
                val resultBean = it[0]
                findViewById<EditText>(R.id.et_p32_error_time).setText(UIUtils.nullClear(UIUtils.getNumBigDecimal(resultBean.FHourYC.toString())))
            }
        }
    }

    /**
     * Returns with no data Intent, such as a cancel, are ignored. Each branch writes the value
     * into its field and, where there is one, starts the matching lookup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        when (requestCode) {
            PROCESS_NUM_REQUEST_CODE->{             //流程单号
                // setText also fires the watcher, so this scan leads to a direct workProcess01
                // call and a delayed one.
                processNum= data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (!processNum.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_p32_lx_num).setText(processNum)
                    workProcess01()
                }
            }
            PROCESS_NUM_REQUEST_CODE_02->{          //工序代码
                processGXNum= data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (!processGXNum.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_p32_gx_num).setText(processGXNum)
                    getGXNameHttp(processGXNum)
                }
            }
            PROCESS_NUM_REQUEST_CODE_03->{
                // A scanned serial number fills its field, and getFlowOrderInfo fills the related
                // fields.
                val flowNum= data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                if (!flowNum.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_p32_ls_num).setText(flowNum)
                    getFlowOrderInfo(flowNum)
                }
            }
            PROCESS_NUM_REQUEST_CODE_15->{          //员工查询
                val employeeNum= data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                if (!UIUtils.isNull(employeeNum)) {
                    // isNull returned false, so the value is not null and the !! holds.
                    addWorkerHttp(employeeNum!!)
                }
            }
            PROCESS_TOOL_REQUEST_CODE->{            //工具
                val resultData= data.getStringExtra(TOOL_SCANER_RESULT_DATA)
                if(UIUtils.isNull(resultData)) return
                findViewById<EditText>(R.id.et_p32_tools_num).setText(resultData)
            }
            // The flow bill chosen in NumLXActivity; the field's watcher updates processNum before
            // the lookup runs.
            LX_NUM_REQUEST_CODE->{                  //流程单号
                val billNum = data.getStringExtra(SELL_PERSON_REQUEST_BEAN)
                if(UIUtils.isNull(billNum)) return
                findViewById<EditText>(R.id.et_p32_lx_num).setText(billNum)
                workProcess01()
            }
            GX_NUM_REQUEST_CODE->{
                val numGX = data.getStringExtra(GX_NUM_BEAN)
                if(UIUtils.isNull(numGX)) return
                findViewById<EditText>(R.id.et_p32_gx_num).setText(numGX)
                getGXNameHttp(numGX)
            }
            // The returned list replaces earlier photos instead of adding to them. Example: 3 URLs
            // gives a label count of 3.
            PHOTO_IMG_SELECT_REQUEST_CODE->{
                mPhotoUrl.clear()
                val urls = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!urls.isNullOrEmpty()) {
                    mPhotoUrl.addAll(urls)
                }
                findViewById<TextView>(R.id.tv_p32_photo).text="共上传 %s 张图".format(mPhotoUrl.size)
            }
        }
    }


    /**
     * Creates the picker on first use. Before showing, it ticks every loaded row whose fNumber
     * matches a chosen worker, so scanned workers appear ticked, and resets select-all to its
     * first state.
     */
    private fun showSelectPersonPop(){
        if(pop==null){
            pop=PopupWindow(inflate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if(pop?.isShowing==false){
            if(process01Select.isNotEmpty()){
                process01Select.forEach { resultBean ->
                    process01.forEach { resultBean02 ->
                        if(resultBean.fNumber ==resultBean02.fNumber){
                            resultBean02.isSelect=2
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
            isAll = 0
            tvP33All?.text="全选"
            // The back button is only an anchor view; with Gravity.CENTER and a MATCH_PARENT size,
            // the popup covers the screen.
            pop?.showAtLocation(findViewById<ImageView>(R.id.iv_p32_back), Gravity.CENTER,0,0)
        }
    }

    /**
     * Closing clears the loaded rows and resets the page to 1, so the next open loads page 1
     * fresh; the chosen workers are kept.
     */
    private fun hintSelectPersonPop(){
        if(pop!=null){
            if(pop?.isShowing==true){
                pop?.dismiss()
                process01.clear()
                mPageNum=1
            }

        }
    }
    /**
     * Cancels a pending page, then asks for page 1 with isRefresh set so the response replaces the
     * list.
     */
    private fun refreshData(){
        workPersonJob?.cancel()
        mPageNum=1
        isRefresh=true
        workPersonList()
    }

    /**
     * Called by the adapter's load-more module; the page number moves forward before the request.
     */
    override fun onLoadMore() {
        mPageNum++
        workPersonList()
    }

    private fun stopRefresh(){
        if(refreshLayout!=null && refreshLayout?.isRefreshing==true){
            refreshLayout?.isRefreshing=false
        }
    }
    /**
     * Looks up a serial number; succFlow fills the form from the result.
     */
    private fun getFlowOrderInfo(flowNum:String?){
        val hashMap=HashMap<String,Any?>()
        hashMap["orderno"] = flowNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succFlow(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroFlow(it)
                }
                .launchIn(lifecycleScope)
    }
    private fun erroFlow(e: Throwable) {
       UIUtils.showToastDefault(e.message)
    }

    /**
     * Fills flow bill, process code and name from the serial lookup. The first two setText calls
     * also fire their watchers, which start the order and process-name lookups.
     */
    private fun succFlow(it: String) {
        if(UIUtils.isNull(it)){
            UIUtils.showToastDefault("查询结果为空")
            return
        }
            val flowNumBean = JSON.parseObject(it, FlowNumBean::class.java)
            if(flowNumBean.code ==null || flowNumBean.code != 200){
                UIUtils.showToastDefault(flowNumBean.message)
            }else{
                val resultBean = flowNumBean.result
                if(resultBean==null){
                    UIUtils.showToastDefault("②流水号查询结果为空")
                    return
                }
                findViewById<EditText>(R.id.et_p32_lx_num).setText(UIUtils.nullClear(resultBean.fBillNo))           //流程单号
                findViewById<EditText>(R.id.et_p32_gx_num).setText(UIUtils.nullClear(resultBean.fItemIDNumber))       //工序代码
                findViewById<EditText>(R.id.et_p32_gx_name).setText(UIUtils.nullClear(resultBean.fItemIDName))        //工序名称
                // An empty fText1 hides the status label but keeps its space (INVISIBLE);
                // otherwise the label shows that text.
                if(UIUtils.isNull(resultBean.fText1)){
                    findViewById<TextView>(R.id.tv_p32_gx_status).visibility= View.INVISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_p32_gx_status).visibility= View.VISIBLE
                    findViewById<TextView>(R.id.tv_p32_gx_status).text=resultBean.fText1
                }
                // For xingYiTeng with either listed process code, AddProcessCompleteActivity is
                // opened and jumpGXStart is set, so this screen no longer submits.
                if(UIUtils.isXingYiTeng() && ("GX.0003"==resultBean.fItemIDNumber || "GX.0004"==resultBean.fItemIDNumber)) {
                    baseStartActivity(Intent(this, AddProcessCompleteActivity::class.java))
                    UIUtils.showToastDefault("当前工序请直接完工")
                    jumpGXStart=true
                    return
                }
            }
    }

    /**
     * Looks up the process name for a code; succGXName writes it into the name field.
     */
    private fun getGXNameHttp(gxcode:String?){
        val hashMap=HashMap<String,Any?>()
        hashMap["gxcode"] = gxcode
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succGXName(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroGXName(it)
                }
                .launchIn(lifecycleScope)
    }
    private fun erroGXName(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Only the first result's fName is used; an empty name leaves the current field text as it is.
     */
    private fun succGXName(it: String) {
        if(UIUtils.isNull(it)){
            UIUtils.showToastDefault("查询结果为空")
            return
        }
            val nameBean = JSON.parseObject(it, GXNameQueryBean::class.java)
            if(nameBean.code==null || nameBean.code!=200){
                UIUtils.showToastDefault(nameBean.message)
            }else{
                val result = nameBean.result
                if(result!=null && result.isNotEmpty()){
                    val name = result[0].fName                          //结果取索引为0的数据
                    if(!UIUtils.isNull(name)){
                        findViewById<EditText>(R.id.et_p32_gx_name).setText(name)
                    }
                }
            }
    }

    /**
     * Second step of the current-info chain: sends the flow bill and process name. The loading
     * popup is closed on success or failure before the result is handled.
     */
    private fun currentInfo02() {
        val numLX = findViewById<EditText>(R.id.et_p32_lx_num).text.toString().trim()
        val nameGX = findViewById<EditText>(R.id.et_p32_gx_name).text.toString().trim()
        if(UIUtils.isNull(numLX)){
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if(UIUtils.isNull(nameGX)){
            UIUtils.showToastDefault("请设置工序代码或工序名称")
            return
        }
        val hashMap=HashMap<String,Any?>()
        hashMap["fbillno"] = numLX
        hashMap["gxfname"] = nameGX
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    dismissHttpPop()
                    succCurrent02(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    dismissHttpPop()
                    erroCurrent02(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroCurrent02(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * First step of the current-info chain: fetches the title list for the process name.
     */
    private fun getCurrentInfo01(nameGX:String) {
        val hashMap=HashMap<String,Any?>()
        hashMap["gxfname"] = nameGX
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succCurrent01(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroCurrent01(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroCurrent01(e: Throwable) {
        dismissHttpPop()
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Non-empty titles are stored and the value request follows. An empty list closes the loading
     * popup without a message; a non-200 code shows the server message.
     */
    private fun succCurrent01(it: String) {
        if(UIUtils.isNull(it)){
            dismissHttpPop()
            UIUtils.showToastDefault("返回数据异常")
            return
        }
            val currentBean = JSON.parseObject(it, CurrentBean::class.java)
            if(currentBean.code == 200){
                val result: MutableList<String>? = currentBean.result
                if(!result.isNullOrEmpty()){
                    current01Result.clear()
                    current01Result.addAll(result)
                    currentInfo02()
                }else{
                    dismissHttpPop()
                }
            }else{
                dismissHttpPop()
                UIUtils.showToastDefault(currentBean.message)
            }
    }

    /**
     * Parses value into a key-to-value map. For example, "a#1@b#2" gives {a=1, b=2}, and parts
     * without "#" are skipped. Each title "label/key" then becomes a row of label, the value for
     * key and 11.
     */
    private fun succCurrent02(it: String) {
        val toneMap = LinkedHashMap<String,String>()
        val json = JSON.parseObject(it)
        val value = json["value"] as String?
        if(!UIUtils.isNull(value)){
            val split = value!!.split("@")
            if(split.isNotEmpty()){
                split.forEach {
                    if(!UIUtils.isNull(it)){
                        // Only the first two "#" pieces are used, so "a#1#x" maps a to 1.
                        if(it.split("#").size>1){
                            toneMap.put(it.split("#")[0],it.split("#")[1])
                        }
                    }
                }
            }
        }
        // If no pair was parsed, the server message is shown. current03Result then stays empty, so
        // the "异常" toast below follows as well.
        if(toneMap.isEmpty()){
            UIUtils.showToastDefault(json["message"] as String)
        }else{
            if(current01Result.isNotEmpty()){
                for(key in current01Result){
                    if(!UIUtils.isNull(key)){
                        // Titles without "/" or with an empty part are skipped. A key missing from
                        // the map still adds a row with a null value; for example "Qty/b" with
                        // {b=2} gives ("Qty", "2", 11).
                        val split02 = key.split("/")
                        if(!UIUtils.isNull(split02[0])){
                            if(split02.size>1 && !UIUtils.isNull(split02[1])){
                                val numCurrent = toneMap[split02[1]]
                                current03Result.add(Current03Bean(split02[0],numCurrent,11))
                            }
                        }
                    }
                }
            }

        }
        if(current03Result.isNotEmpty()){
            currentAdapter?.notifyDataSetChanged()
            showCurrentPop()
        }else{
            UIUtils.showToastDefault("异常")
        }
    }

    /**
     * A scan with one part is used as it is. Otherwise the second whitespace-separated part is the
     * employee number. Example: "张三 E001" gives "E001". Leading and trailing whitespace is
     * ignored.
     */
    private fun addWorkerHttp(numWorker:String){
        var numWorker02=""
        // Splits on runs of whitespace after trimming. With three or more parts only the second is
        // used, so "a b c" gives "b".
        val split = numWorker.trim().split(Regex("\\s+"))
        if(split.size==1){
            numWorker02=split[0]
        }else{
            numWorker02=split[1]
        }
        val hashMap=HashMap<String,Any?>()
        hashMap["fnumber"] = numWorker02
        // Uses the same endpoint as the picker, filtered by fnumber instead of by page.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succWorker(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroWorker(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroWorker(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Only the first result is used. A worker whose fNumber is already chosen is rejected;
     * otherwise a new bean with name, number and fSCEmpcode is added, separate from any picker row
     * object.
     */
    private fun succWorker(it: String) {
        if(UIUtils.isNull(it)){
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val personBean = JSON.parseObject(it, WorkerInfoBean::class.java)
        if(personBean.code==null || personBean.code!=200){
            UIUtils.showToastDefault(personBean.message)
        }else{
            val result = personBean.result
            if(result==null || result.isEmpty()){
                UIUtils.showToastDefault("没有查询到当前员工")
            }else if(process01Select.any { it.fNumber==result[0].fNumber }){
                UIUtils.showToastDefault("员工已存在")
            }else{
                process01Select.add(WorkerInfoBean.ResultBean(0,"",0,result[0].fName,result[0].fNumber,"","",result[0].fSCEmpcode))
                adapterSelect?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Creates the current-info popup on first use and shows it only if it is not already showing.
     */
    private fun showCurrentPop(){
        if(popCurrent==null){
            popCurrent=PopupWindow(currentInflate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if(popCurrent?.isShowing==false){
            popCurrent?.showAtLocation(findViewById<ImageView>(R.id.iv_p32_back), Gravity.CENTER,0,0)
        }
    }

    private fun hintCurrentPop(){
        if(popCurrent!=null){
            if(popCurrent?.isShowing==true){
                popCurrent?.dismiss()
            }

        }
    }

    /**
     * Creates the reason popup on first use and refreshes its list before showing it.
     */
    private fun showPauseReasonPop(){
        if(popPause==null){
            popPause=PopupWindow(pauseInflate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if(popPause?.isShowing==false){
            pauseAdapter?.notifyDataSetChanged()
            popPause?.showAtLocation(findViewById<ImageView>(R.id.iv_p32_back), Gravity.CENTER,0,0)
        }
    }

    private fun hintPauseReasonPop(){
        if(popPause!=null){
            if(popPause?.isShowing==true){
                popPause?.dismiss()
            }
        }
    }

    private fun getPauseReason(numGX: String) {
        val hashMap=HashMap<String,Any?>()
        hashMap["gxnumber"] = numGX
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/ycyy"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succReason(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroReason(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroReason(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Stores the reasons and opens the picker. An empty list with code 200 does nothing and shows
     * no message.
     */
    private fun succReason(it: String) {
        if(UIUtils.isNull(it)){
            UIUtils.showToastDefault("获取不到原因")
            return
        }
            val bean = JSON.parseObject(it, PauseReasonBean::class.java)
            if(bean.code==200){
                val result: List<PauseReasonBean.ResultBean> = bean.result
                if(result.isNotEmpty()){
                    reasonPause.clear()
                    reasonPause.addAll(result)
                    pauseAdapter?.notifyDataSetChanged()
                    showPauseReasonPop()
                }
            }else{
                UIUtils.showToastDefault(bean.message)
            }
    }

    /**
     * URLs of the uploaded photos, replaced on each photo result and joined into fphotopath on
     * submit.
     */
    private val mPhotoUrl:MutableList<String> = mutableListOf()

    /**
     * Any popup still showing is dismissed before destruction, so its window is not left attached
     * to a destroyed activity.
     */
    override fun onDestroy() {
        hintSelectPersonPop()
        hintCurrentPop()
        hintPauseReasonPop()
        super.onDestroy()
    }
}
