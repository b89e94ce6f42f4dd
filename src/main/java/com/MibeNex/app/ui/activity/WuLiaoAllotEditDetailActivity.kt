/*
 * Shows a paged, searchable list of detail rows for one bill passed in through the intent, and
 * lets the user change a row's quantity or delete the row on the server. initData copies the bill
 * fields and calls refreshData, which resets paging and calls sellerHttp; the response goes to
 * succQuery, which fills mPersons, and onLoadMore reuses the same request for the next page.
 * Tapping a row records currentPosition and opens a full-screen popup, and confirming calls
 * changeFqty, which posts the edit and reloads the list when the server returns code 200. A seller
 * can be picked on another screen or scanned into a text field, and its id is sent as a filter in
 * later queries. The onlyScan flag keeps a second seller lookup from starting until a seller
 * lookup or a list query finishes.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoAllotEditDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellPersonBean
import com.MibeNex.app.bean.WuLiaoAllotEditBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Serves as the adapter's load-more listener and as the editor-action listener shared by the
 * search field and the popup's quantity field.
 */
class WuLiaoAllotEditDetailActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Views of the quantity popup, looked up from currentInflate in initView.
     */
    private var llPopRoot: LinearLayout? = null
    private var etPopNum: EditText? = null
    private var tvPopSure: TextView? = null

    companion object {
        const val FROM_BEAN = "FROM_BEAN"
        /**
         * Matched in onActivityResult to read the seller picked on SellerListActivity.
         */
        private const val REQUEST_CODE_SELECT_PERSON = 3

        /*返回bean*/
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN"
    }

    /**
     * Bill received from the caller; if the extra is absent, fbillnoFBillNo stays empty and
     * sellerHttp refuses to query.
     */
    private var fromBean:WuLiaoAllotEditBean.ResultBean?=null

    private var stateView: StateView? = null

    private var currentInflate: View? = null

    private var popCurrent: PopupWindow? = null

    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private val mPersons = ArrayList<WuLiaoAllotEditBean.ResultBean>()

    private var adapter: WuLiaoAllotEditDetailAdapter? = null

    /**
     * Tells succQuery to clear the old rows before appending; failLoadMore also resets it.
     */
    private var isRefresh = false

    /**
     * Gate for the seller scan field: false while a lookup is scheduled or running.
     */
    private var onlyScan = true

    private var currentPosition = 0;   //当前要修改的数量的position
    private var fbillnoFBillNo:String?=""
    private var finteridFBillNo=""
    private var fentryidFBillNo=""
    private var fitemidFBillNo=""
    /**
     * Bill quantity used as the base of the upper limit in changeFqty.
     */
    private var fqtyFBillNo:String?=""
    private var sellerID="" // 业务员id
    /**
     * 1-based page index; pages hold 10 rows.
     */
    private var mPageNum = 1
    /**
     * Keyword captured at refresh time, so later load-more pages keep using it even if the search
     * field is edited meanwhile.
     */
    private var currentSearch = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuliao_allot_edit_detail_layout)
        // initView must run first because refreshData, called from initData, uses the adapter and
        // stateView it creates.
        initView()
        initData()
        initListener()
    }

    /*初始化组件*/
    private fun initView() {
        //调节数量的弹窗
        currentInflate = View.inflate(this@WuLiaoAllotEditDetailActivity, R.layout.pop_wuliao_allot_edit_layout, null)
        llPopRoot = currentInflate?.findViewById(R.id.ll_root_p531)
        etPopNum = currentInflate?.findViewById(R.id.et_num_p531)
        tvPopSure = currentInflate?.findViewById(R.id.tv_sure_p531)
        // StateView shows the empty_data layout over the list when nothing is found.
        stateView = StateView.inject(findViewById(R.id.fl_root_p537) as ViewGroup)
        stateView?.retryResource = R.layout.empty_data
        findViewById<SwipeRefreshLayout>(R.id.refresh_p537).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val layoutManager = LinearLayoutManager(this@WuLiaoAllotEditDetailActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<SlideRecyclerView>(R.id.rv_order_p537).layoutManager = layoutManager
        adapter = WuLiaoAllotEditDetailAdapter(R.layout.wuliao_allot_scan_edit_detail_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_delete_p537)
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_order_p537).adapter = adapter

        //键盘监听
        findViewById<EditText>(R.id.et_p537_search).setOnEditorActionListener(this)
        // Both fields use onEditorAction: DONE confirms a quantity and SEARCH reloads the list.
        etPopNum?.setOnEditorActionListener(this)
    }

    /*初始化数据*/
    private fun initData() {
        val fromBean = intent.getSerializableExtra(FROM_BEAN)
        if (fromBean!=null){
            this.fromBean=(fromBean as WuLiaoAllotEditBean.ResultBean)
            fbillnoFBillNo=this.fromBean?.fBillNo
            finteridFBillNo=this.fromBean?.fInterID.toString()
            fentryidFBillNo=this.fromBean?.fentryid.toString()
            fitemidFBillNo=this.fromBean?.fitemid.toString()
            fqtyFBillNo=this.fromBean?.fqty

        }
        // Runs even without a bill, in which case sellerHttp only shows a toast.
        refreshData()
    }

    /*初始化监听*/
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_result_p537).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_result_p537).visibility=View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_result_p537).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_result_p537).visibility=View.GONE
        }
        //详情中的清除搜索
        findViewById<ImageView>(R.id.iv_p537_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p537_search).setText("")
            refreshData()
        }

        //加载失败的重新加载
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.refresh_p537)?.setOnRefreshListener { refreshData() }
        //返回键
        findViewById<ImageView>(R.id.iv_back_p537).setOnClickListener { finish() }

        //点击popRoot地方的 需要隐藏PopCurrent
        llPopRoot?.setOnClickListener {
            hintCurrentPop()
        }
        //选择业务员
        findViewById<TextView>(R.id.tv_seller_select_p537).setOnClickListener {
            val intent = Intent(this@WuLiaoAllotEditDetailActivity,SellerListActivity::class.java)
            // Tells SellerListActivity which screen opened it.
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_WULIAO_ALLOT_EDIT_DETAIL)
            baseStartActivityForResult(intent,REQUEST_CODE_SELECT_PERSON)
        }

        //调节数量的确定
        tvPopSure?.setOnClickListener {
            // Action type 1 sends the quantity typed in the popup.
            changeFqty(1)
        }
        // A row tap remembers the row so the popup and changeFqty work on it.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            //需要调节数量的
            showCurrentPop()
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position
            //点击删除
            if (view.id==R.id.tv_delete_p537) {
                //删除
                changeFqty(2)
            }
            // Collapses the swipe menu after any child click.
            findViewById<SlideRecyclerView>(R.id.rv_order_p537).closeMenu()
        }
        findViewById<ImageView>(R.id.iv_delete_p537).setOnClickListener {
            findViewById<EditText>(R.id.et_seller_p537).setText("")
        }
        findViewById<EditText>(R.id.et_seller_p537).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The first non-empty text schedules one lookup 300 ms later, so the scanner can
                // finish typing; the field is then read in full and cleared, and the change from
                // clearing is ignored because onlyScan is still false.
                var scantxt = s.toString().trim()
                if (!UIUtils.isNull(scantxt)&&onlyScan){
                    onlyScan = false
                    findViewById<EditText>(R.id.et_seller_p537).postDelayed({
                        selectSellerHttp(findViewById<EditText>(R.id.et_seller_p537).text.toString().trim())
                        findViewById<EditText>(R.id.et_seller_p537).setText("")
                    }, 300)
                }
            }
        })
    }

    private var loadJob: Job? = null
    /*刷新数据*/
    private fun refreshData() {
        // Cancels a pending query so a stale page cannot be appended after the reset.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p537_search).text.toString().trim()
        sellerHttp()
    }

    override fun onLoadMore() {
        // The page is raised before the request; failLoadMore lowers it again if the request
        // fails.
        mPageNum += 1
        sellerHttp()
    }

    /*停止刷新*/
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p537).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p537).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null){
            return
        }

        if (requestCode == REQUEST_CODE_SELECT_PERSON){
            //选择业务员
            val sellers = data.getStringArrayListExtra(RESULT_CODE_BEAN)
            // The result list holds the name at index 0, the id at index 1 and the value shown in
            // brackets at index 2, so it needs at least three items.
            if (sellers == null || sellers.isEmpty()){
                return
            }
            findViewById<TextView>(R.id.tv_seller_select_p537).text = String.format("%s (%s)",sellers[0],sellers[2])
            //已确定选择了业务员
            sellerID = sellers[1] //选中的业务员id
        }
    }

    /*修改了某个数量*/
    private fun changeFqty(actiontype: Int) {
        // The popup is closed for both the edit and the delete action.
        hintCurrentPop()
        //选中bean
        val currentBean = mPersons[currentPosition]
        var newQty = ""
        if (1 == actiontype) {
            newQty = etPopNum?.text.toString().trim() //新数量
            // Text that is not a number, such as "abc", stops here with a toast.
            val b3 = newQty.toBigDecimalOrNull() ?: run {
                UIUtils.showToastDefault("请输入数量")
                return
            }
            //当前出库单对应的数量
            val b1 = BigDecimal(fqtyFBillNo).subtract(BigDecimal(currentBean.fQtyX)).add(BigDecimal(currentBean.fqty))
            //比较结果返回-1表示小于，0是等于，1是大于。
            if (b3.compareTo(b1) == 1) {
                playTextSpeachAndShowToast("数量出超", true)
                return
            }
        }

        // For a delete, fqty stays the empty string.
        val map = HashMap<String, Any?>()
        map["fqty"] = newQty
        map["fid"] = currentBean.fid
        map["actiontype"] = actiontype
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/upadteLotNoXDetailFBillno")).addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited response: onEach handles success and catch handles
        // request or parse errors, and lifecycleScope cancels it when the activity is destroyed.
        flow { emit(await.await()) }
                .onEach {
                    KLog.e(javaClass, "exception",it)
                    succEdit(it)
                }
                .catch {
                    KLog.e(javaClass, "exception",it.message)
                    erroEdit(it)
                }
                .launchIn(lifecycleScope)

    }

    private fun succEdit(responses: String) {
        val parseObject = JSON.parseObject(responses)
        // The server message is spoken for any code, but the list reloads only on 200.
        val code = parseObject["code"] as Int
        playTextSpeachAndShowToast(parseObject["message"] as String,true)
        if (code==200){
            refreshData()
        }
    }

    private fun erroEdit(it:Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /*业务员 扫描查询*/
    private fun selectSellerHttp(scantxt:String){
        val map = HashMap<String,Any>()
        // The scanned text is sent as the seller name to search.
        map["fname"] = scantxt
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleName")).addAll(map)
                .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
                .onEach {
                    KLog.e(javaClass, "exception",it)
                    // onlyScan is reset on both success and failure so the next scan can start.
                    onlyScan = true
                    succSeller(it)
                }
                .catch {
                    KLog.e(javaClass, "exception",it.message)
                    onlyScan = true
                    erroSeller(it)
                }
                .launchIn(lifecycleScope)

    }

    private fun erroSeller(error:Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /*
    * 扫描成功的回调
    * */
    private fun succSeller(responses: String) {
        val sellerBean = JSON.parseObject(responses, SellPersonBean::class.java)
        // The first match is shown as name-number, and its fItemID becomes the seller filter; the
        // list is not reloaded here, so the filter applies on the next query.
        if (sellerBean.code == 200) {
            val sellers = sellerBean.result
            if (sellers == null || sellers.isEmpty()) {
                return
            }
            val currntSeller = sellers[0]
            findViewById<TextView>(R.id.tv_seller_select_p537).text = String.format("%s-%s",currntSeller.fName,currntSeller.fNumber)
            sellerID = currntSeller.fItemID.toString()
        }
    }

    /*查询*/
    private fun sellerHttp() {
        // Without a bill number no query is sent.
        if (UIUtils.isNull(fbillnoFBillNo)){
            UIUtils.showToastDefault("请选择系统单号")
            return
        }
        val scanTxt = currentSearch
        val map = HashMap<String, Any>()
        // A limit of 10 matches the full-page check in succQuery.
        map["limit"] = 10
        map["page"] = mPageNum
        map["actiontype"] = 2
        map["fbillno"] = fbillnoFBillNo as String
        map["finterid"] = finteridFBillNo
        map["fentryid"] = fentryidFBillNo
        map["fitemid"] = fitemidFBillNo
        map["keyword"] = scanTxt
        map["seller"] = sellerID
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryLotNoXDetailFBillno")).addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // Kept so refreshData can cancel it.
        loadJob = flow { emit(await.await()) }
                .onEach {
                    KLog.e(javaClass, "exception",it)
                    onlyScan = true
                    succQuery(it)
                }
                .catch {
                    KLog.e(javaClass, "exception",it.message)
                    onlyScan = true
                    erroQuery(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroQuery(it: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(it.message)
    }

    private fun failLoadMore() {
        // Takes back the page raised by onLoadMore; a failure on the first page leaves the
        // load-more state alone.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    /*
    * 查询成功
    * */
    private fun succQuery(responses:String) {
        stopRefresh()
        val allotEditBean = JSON.parseObject(responses, WuLiaoAllotEditBean::class.java)
        playTextSpeachAndShowToast(allotEditBean.message,true)
        // The total is shown from getCount even when the code is not 200.
        findViewById<TextView>(R.id.tv_fqty_p537).text = String.format("扫描：%s", UIUtils.getNumBigDecimal(allotEditBean.getCount()))   //总数量
        val code = allotEditBean.code
        if (code == 200) {
            val result = allotEditBean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list that receives no rows shows the empty layout.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (result != null && result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }


            // 满一页则可能还有更多
            if (result != null && result.size == 10) adapter?.loadMoreModule?.loadMoreComplete() else adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            failLoadMore()
        }
    }

    /*显示调节数量的窗口*/
    private fun showCurrentPop() {
        // The popup is created once, full screen, and reused.
        if (popCurrent == null) {
            val wmPop = ViewGroup.LayoutParams.MATCH_PARENT
            popCurrent = PopupWindow(currentInflate, wmPop, wmPop)
        }
        popCurrent?.let {
            if (!it.isShowing) {
                it.isFocusable = true
                it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE //调节Pop本身
                // The back icon only supplies a window to attach to; the popup is centred.
                it.showAtLocation(findViewById<ImageView>(R.id.iv_back_p537), Gravity.CENTER, 0, 0)


                // Prefills the field with the selected row's current quantity.
                val bean = mPersons[currentPosition]

                val fqty = bean.fqty
                etPopNum?.setText( UIUtils.getNumBigDecimal(fqty) )
            }
        }
    }

    /*隐藏调节数量的弹窗*/
    private fun hintCurrentPop() {
        // Hides the keyboard before closing the popup.
        UIUtils.hideInput(findViewById(R.id.iv_back_p537))
        popCurrent?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when(actionId){
            EditorInfo.IME_ACTION_DONE -> {
                changeFqty(1)
                return true
            }
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData() // 点击方框搜索
                return true
            }
        }
        // Other actions are not consumed, so the system handles them.
        return false
    }
}
