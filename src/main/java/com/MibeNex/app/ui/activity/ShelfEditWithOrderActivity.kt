/*
 * Shows the lines of one document as a paged list and lets the user shelve or unshelve a quantity
 * of a line on a chosen shelf. onCreate builds the views, then initData reads the caller's extras.
 * From the origin index it picks the transaction type sent with every request and the default
 * action, then loads page one. Tapping a row opens a popup whose shelf number comes from a picker
 * activity, a scan activity or typed scan text. Confirming posts the shelf, quantity and current
 * action to the same endpoint and reloads the list on success. All requests run as flows in
 * lifecycleScope, and their results update the shared fields and popup views.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfEditBean
import com.MibeNex.app.bean.ShelfNOBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ShelfEditWithOrderActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Popup content view inflated once in initView; the popup's own view fields below are looked
     * up inside it, not in the activity layout.
     */
    private var inflate: View? = null
    private var stateView: StateView? = null
    private var adapter: ShelfEditAdapter? = null
    /**
     * Backing list shared with the adapter; it is cleared only when a refresh response arrives and
     * appended to for every later page.
     */
    private val mPersons = ArrayList<ShelfEditBean.ResultBean>()
    /**
     * One-based page number sent as "page"; refreshData resets it to 1 and onLoadMore increments
     * it before requesting.
     */
    private var mPageNum = 0
    /**
     * Set by refreshData so that the next successful response replaces the list instead of
     * appending to it.
     */
    private var isRefresh = false
    /**
     * Job of the latest list request, kept so a refresh can cancel an in-flight page load whose
     * result would otherwise be appended after the clear.
     */
    private var listJob: Job? = null


    /**
     * Origin index from the intent; -1 when absent, which leaves ftrantype empty and currentAction
     * at its initial empty value.
     */
    private var fromIndex = -1
    private var finterID: String? = null

    private var tvPopShelfNo: TextView? = null
    private var etPopNum: EditText? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopSure: TextView? = null

    /**
     * Row last tapped; its fitemid, fentryid and quantities feed the shelf picker, the default
     * quantity and the commit request.
     */
    private var currentBean: ShelfEditBean.ResultBean? = null

    private var etPopScanShelf: EditText? = null
    private var tvPopScan: TextView? = null
    private var llPopAction: LinearLayout? = null
    private var llPopInput: LinearLayout? = null
    private var tvPopUp: TextView? = null
    private var tvPopDown: TextView? = null

    private var popWin: PopupWindow? = null
    private var kangBo = false
    private var luBing = false
    private var ningXin = false
    /**
     * Quantity still left to process for currentBean, computed in showPopShelf and never below
     * zero.
     */
    private var wsjqty = BigDecimal.ZERO

    /**
     * Keyword for the shelf lookup, set from typed scan text or from a scan activity result.
     */
    private var searchText = ""
    private var ftrantype = ""

    companion object {
        /**
         * Intent extra key under which both the shelf picker and the scan activity return a shelf
         * number.
         */
        const val REQUESTCODE_SHELF_NO_BEAN = "REQUESTCODE_SHELF_NO_BEAN"
        private const val REQUESTCODE_SHELF_NO = 5
        const val FROM_INTERID = "FROM_INTERID"
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_PURCHASE_IN_LIST_DETAIL = 6
        const val FROM_SELL_OUT_LIST_DETAIL = 7
        const val FROM_PRODUCT_IN_LIST_DETAIL = 8
        const val FROM_OTHER_IN_LIST_DETAIL = 9
        const val FROM_OTHER_OUT_LIST_DETAIL = 10
        const val FROM_PRODUCT_LING_LIAO_LIST_DETAIL = 12
        const val FROM_WAREHOUSE_CHANGE_LIST_DETAIL = 13

        const val REQUEST_CODE_SCAN_SHELF = 11
        private const val REQUESTCODE_WULIAO_TYPE = 3
    }

    /**
     * initView must run before initListener, because the listeners attach to the popup views and
     * adapter that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        // Inflated with a null parent, so these views exist off-screen until showPopShelf wraps
        // them in the PopupWindow.
        inflate = View.inflate(this, R.layout.edit_shelf_pop_layout, null)
        tvPopShelfNo = inflate?.findViewById(R.id.tv_p177_no_shelf)
        etPopNum = inflate?.findViewById(R.id.et_p177_number)
        llPopRoot = inflate?.findViewById(R.id.ll_p177_root)
        tvPopSure = inflate?.findViewById(R.id.tv_p177_ok)

        etPopScanShelf = inflate?.findViewById(R.id.et_p177_scan_shelf)
        tvPopScan = inflate?.findViewById(R.id.tv_p177_scan)
        llPopAction = inflate?.findViewById(R.id.ll_action_p177)
        llPopInput = inflate?.findViewById(R.id.ll_input_p177)

        tvPopUp = inflate?.findViewById(R.id.tv_up_p177)
        tvPopDown = inflate?.findViewById(R.id.tv_down_p177)

        val stateLayout: FrameLayout = findViewById(R.id.fl_p172_root)
        stateView = StateView.inject(stateLayout)
        stateView?.setRetryResource(R.layout.empty_data)
        val state: SwipeRefreshLayout = findViewById(R.id.sw_p172_refresh)
        state.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvList: SlideRecyclerView = findViewById(R.id.rv_p172_list)
        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ShelfEditAdapter(R.layout.shelf_edit_item_layout, mPersons)
        // Scrolling near the end calls onLoadMore on this activity, which fetches the next page.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        val rv: SlideRecyclerView = findViewById(R.id.rv_p172_list)
        rv.adapter = adapter
    }

    private fun initData() {
        finterID = this.intent.getStringExtra(FROM_INTERID)
        this.fromIndex = this.intent.getIntExtra(FROM_INDEX, -1)
        kangBo = UIUtils.isKangBo()
        luBing = UIUtils.isLuBing()
        ningXin = UIUtils.isNingXinT()
        // Each origin selects a ftrantype code and a default action; for example
        // FROM_SELL_OUT_LIST_DETAIL (7) gives "21" with "hwloutsave". An unknown index gives "".
        ftrantype = when (this.fromIndex) {
            FROM_PURCHASE_IN_LIST_DETAIL -> {
                currentAction = "hwlinsave"
                "1"
            }
            FROM_SELL_OUT_LIST_DETAIL -> {
                currentAction = "hwloutsave"
                "21"
            }
            FROM_PRODUCT_IN_LIST_DETAIL -> {
                currentAction = "hwlinsave"
                "2"
            }
            FROM_PRODUCT_LING_LIAO_LIST_DETAIL -> {
                currentAction = "hwloutsave"
                "24"
            }
            FROM_OTHER_IN_LIST_DETAIL -> {
                currentAction = "hwlinsave"
                "10"
            }
            FROM_OTHER_OUT_LIST_DETAIL -> {
                currentAction = "hwloutsave"
                "29"
            }
            FROM_WAREHOUSE_CHANGE_LIST_DETAIL -> {
                currentAction = "hwlinsave"
                "41"
            }
            else -> ""
        }
        // Loads page one once the type and ids are known, because orderOfShelf sends them.
        refreshData()
    }

    private fun initListener() {
        val ivBack: ImageView = findViewById(R.id.iv_p172_back)
        ivBack.setOnClickListener { finish() }
        val swRefresh: SwipeRefreshLayout = findViewById(R.id.sw_p172_refresh)
        swRefresh.setOnRefreshListener { refreshData() }
        // Tapping the popup's root area closes the popup and clears the shelf number.
        llPopRoot?.setOnClickListener { hintShelfPop() }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // Opens the popup in input mode (any value other than 1) for the tapped row.
        adapter?.setOnItemClickListener { _, _, position ->
            currentBean = mPersons[position]
            showPopShelf(2)
        }

        // These two buttons switch currentAction for later commits and relabel the header, so the
        // choice persists until changed or the activity is recreated.
        tvPopUp?.setOnClickListener {
            currentAction = "hwlinsave"
            val tvAction: TextView = findViewById(R.id.tv_p172_actiontype)
            tvAction.text = "上架"
            hintShelfPop()
        }
        tvPopDown?.setOnClickListener {
            currentAction = "hwloutsave"
            val tvAction: TextView = findViewById(R.id.tv_p172_actiontype)
            tvAction.text = "下架"
            hintShelfPop()
        }

        val tvAction: TextView = findViewById(R.id.tv_p172_actiontype)
        tvAction.setOnClickListener {
            // Mode 1 shows only the up/down action panel, not the quantity input.
            showPopShelf(1)
        }

        tvPopShelfNo?.setOnClickListener {
            // The picker receives the row's item id and current action. For the origins listed
            // below it also gets FROM_INDEX set to REQUESTCODE_SHELF_NO; any other origin starts
            // it with neither extra.
            val array = arrayListOf(currentBean?.fitemid.toString(), currentAction)
            val intent = Intent(this, ShelfNOListActivity::class.java)
            when (fromIndex) {
                FROM_PURCHASE_IN_LIST_DETAIL, FROM_SELL_OUT_LIST_DETAIL -> {
                    intent.putExtra(FROM_INDEX, REQUESTCODE_SHELF_NO)
                    intent.putExtra("FROM_BEAN", array)
                }
                FROM_PRODUCT_IN_LIST_DETAIL, FROM_PRODUCT_LING_LIAO_LIST_DETAIL -> {
                    intent.putExtra(FROM_INDEX, REQUESTCODE_SHELF_NO)
                    intent.putExtra("FROM_BEAN", array)
                }
                FROM_OTHER_IN_LIST_DETAIL, FROM_OTHER_OUT_LIST_DETAIL -> {
                    intent.putExtra(FROM_INDEX, REQUESTCODE_SHELF_NO)
                    intent.putExtra("FROM_BEAN", array)
                }
                FROM_WAREHOUSE_CHANGE_LIST_DETAIL -> {
                    intent.putExtra(FROM_INDEX, REQUESTCODE_SHELF_NO)
                    intent.putExtra("FROM_BEAN", array)
                }
            }
            // The chosen shelf number comes back through onActivityResult under
            // REQUESTCODE_SHELF_NO.
            baseStartActivityForResult(intent, REQUESTCODE_SHELF_NO)
        }
        tvPopSure?.setOnClickListener {
            // Both a shelf number and a quantity must be present before the popup closes and the
            // commit request is sent.
            val shelfNo = tvPopShelfNo?.text.toString().trim()
            if (UIUtils.isNull(shelfNo)) {
                UIUtils.showToastDefault("请选择货架号")
                return@setOnClickListener
            }
            val num = etPopNum?.text.toString().trim()
            if (UIUtils.isNull(num)) {
                UIUtils.showToastDefault("请填写数量")
                return@setOnClickListener
            }
            // Closing first clears tvPopShelfNo, which is why the shelf number is read beforehand
            // and passed as an argument.
            hintShelfPop()
            commitShelfHttp(shelfNo)
        }
        etPopScanShelf?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(st: Editable?) {
                // Blank text is ignored, which also covers the delayed clear below re-entering
                // this callback.
                val key = st.toString().trim()
                if (UIUtils.isNull(key)) {
                    return
                }
                searchText = key
                // Auto lookup runs only when the kangBo flag is set or scan machine 2 is
                // configured, and only while onlyScan is true. The flag is cleared here and set
                // again when getShelfInfo's response or error arrives, so bursts of text changes
                // send one request.
                if ((kangBo || 2 == UIUtils.getScanMachine()) && onlyScan) {
                    onlyScan = false
                    //禁止重复触发
                    getShelfInfo()
                    val iv: ImageView = findViewById(R.id.iv_p172_back)
                    // Empties the field 500 ms later so the next scanned code starts from a blank
                    // field; the back icon only serves as a view to post on.
                    iv.postDelayed({

                        etPopScanShelf?.setText("")
                    }, 500)
                }
            }
        })
        tvPopScan?.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SHELF_NO_WITH_ORDER)
            this.baseStartActivityForResult(intent, REQUEST_CODE_SCAN_SHELF)
        }
    }

    override fun onLoadMore() {
        // The page is advanced first; failLoadMore steps it back if the request fails.
        mPageNum++
        orderOfShelf()
    }

    private fun refreshData() {
        // Cancelling the old job before resetting the page keeps a slow earlier page from landing
        // in the refreshed list.
        listJob?.cancel()
        mPageNum = 1
        isRefresh = true
        this.orderOfShelf()
    }

    private fun stopRefresh() {
        val refresh: SwipeRefreshLayout = findViewById(R.id.sw_p172_refresh)
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are ignored, so a cancelled picker or scan leaves the popup
        // unchanged.
        if (data == null) return
        when (requestCode) {

            REQUESTCODE_SHELF_NO -> {

                val result = data.getStringExtra(REQUESTCODE_SHELF_NO_BEAN)
                if (UIUtils.isNull(result)) return
                // A picked shelf number is used as is, while a scanned one is first looked up
                // through getShelfInfo.
                tvPopShelfNo?.text = result
            }
            REQUEST_CODE_SCAN_SHELF -> {
                val result: String? = data.getStringExtra(REQUESTCODE_SHELF_NO_BEAN)
                if (UIUtils.isNull(result)) return
                // Unlike the typed-scan path, onlyScan is not cleared here; the lookup's callbacks
                // set it back to true.
                searchText = result!!
                getShelfInfo()
            }
        }
    }

    private fun orderOfShelf() {
        val params = HashMap<String, Any?>()
        params.apply {
            // Requests a page of at most 10 rows for this document; succOrderOfShelf relies on
            // that size to detect the last page.
            put("type", "cgrklist")
            this["ftrantype"] = ftrantype
            this["finterid"] = finterID
            this["page"] = mPageNum
            this["limit"] = 10
        }
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // The request is wrapped in a cold flow and started in lifecycleScope, so it is cancelled
        // with the activity and with listJob.
        listJob = flow { emit(await.await()) }
            .onEach { succOrderOfShelf(it) }
            .catch { erroOrderOfShelf(it) }
            .launchIn(lifecycleScope)
    }

    private fun erroOrderOfShelf(throwable: Throwable) {
        stopRefresh()

        // Clearing isRefresh keeps the next successful load-more from wiping the list.
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun failLoadMore() {
        // Page 1 is never decremented, so a failed refresh retries page 1 on the next attempt.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * Runs on the main thread through lifecycleScope, so the list and adapter are changed only
     * here and in refresh paths.
     */
    private fun succOrderOfShelf(data: String?) {
        stopRefresh()
        val parseObject = JSON.parseObject(data, ShelfEditBean::class.java)

        if (parseObject.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(parseObject.message)
            return
        }
        val result = parseObject.result
        // The clear happens only when new data arrives, so the old rows stay visible while the
        // refresh is in flight.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // With no rows, the empty_data retry layout set in initView is shown, and tapping it calls
        // refreshData.
        if (mPersons.isEmpty()) {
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

        // A full page of 10 means more may follow. For example, 23 rows arrive as 10, 10 and 3,
        // and the third page ends loading. An exact multiple of 10 costs one extra request that
        // returns an empty page.
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }

    }

    /**
     * Looks up shelves matching searchText and puts the first match's FNumber into the popup's
     * shelf field.
     */
    private fun getShelfInfo() {
        val map = HashMap<String, Any?>()
        map.apply {
            put("type", "hwlist")
            put("wltype", "")
            put("hjbasic", 2)
            put("keyword", searchText)
        }
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                // onlyScan is reset in both branches so typed scanning resumes whether the lookup
                // succeeds or fails.
                onlyScan = true
                succScanShelf(it)
            }
            .catch {
                onlyScan = true
                erroScanShelf(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroScanShelf(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succScanShelf(data: String?) {
        val parseObject = JSON.parseObject(data, ShelfNOBean::class.java)

        if (parseObject.code != 200) {
            UIUtils.showToastDefault(parseObject.message)
            return
        }
        val result = parseObject.result
        // An empty match list or a blank FNumber leaves the current shelf number unchanged without
        // a message.
        if (result.isNullOrEmpty()) {
            return
        }
        val wuliaoName = result[0].FNumber
        if (UIUtils.isNull(wuliaoName)) return

        tvPopShelfNo?.text = wuliaoName
    }

    private fun commitShelfHttp(hwFnumber: String) {
        // The quantity is read again from the field rather than passed in, and is converted
        // through UIUtils.getNumBigDecimal before sending.
        val num = etPopNum?.text.toString().trim()
        if (UIUtils.isNull(num)) {
            UIUtils.showToastDefault("请输入数量")
            return
        }
        val map = HashMap<String, Any?>()
        map.apply {
            // currentAction decides the request type, set by initData from the origin or by the
            // up/down buttons.
            put("type", currentAction)
            put("hwfnumber", hwFnumber)
            put("finterid", finterID)
            put("fentryid", currentBean?.fentryid)
            put("fitemid", currentBean?.fitemid)
            put("fnumber", UIUtils.getNumBigDecimal(num))
            put("ftrantype", ftrantype)
            put("fnamezxr", UIUtils.getUserBean().getStrUser())
        }
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach { succCommit(it) }
            .catch { erroCommit(it) }
            .launchIn(lifecycleScope)
    }

    private fun erroCommit(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * The message is always spoken and shown; only code 200 triggers a full refresh so processed
     * quantities are reloaded from the server.
     */
    private fun succCommit(data: String?) {
        val parseObject = JSON.parseObject(data)
        val message = parseObject["message"] as String?
        val code = parseObject["code"] as Int
        if (code == 200) {
            refreshData()
        }
        this.playTextSpeachAndShowToast(message, true)
    }

    /**
     * Declared here but initialized with the other properties at construction, so it is "" before
     * initData runs.
     */
    private var currentAction = ""
    private fun showPopShelf(action: Int) {
        // The PopupWindow is created on first use and reused afterwards, always wrapping the same
        // inflated view.
        this.popWin ?: PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
            this.popWin = it
        }

        when (action) {
            1 -> {
                this.llPopAction?.visibility = View.VISIBLE
                this.llPopInput?.visibility = View.GONE
                this.popWin?.let {
                    if (!it.isShowing) {
                        it.showAtLocation(this.findViewById<View>(R.id.rv_p172_list), Gravity.CENTER, 0, 0)
                    }
                }
            }
            else -> {
                this.llPopAction?.visibility = View.GONE
                this.llPopInput?.visibility = View.VISIBLE
                if (kangBo) {
                    etPopScanShelf?.isFocusable = true
                    etPopScanShelf?.isFocusableInTouchMode = true
                    etPopScanShelf?.requestFocus()
                }
                // Remaining quantity equals fqty minus fysjqty. For example, 10 minus 3 gives 7,
                // while 5 minus 8 gives -3, which is clamped to 0.
                wsjqty = BigDecimal(UIUtils.getNumBigDecimal(currentBean?.fqty)).subtract(
                    BigDecimal(
                        UIUtils.getNumBigDecimal(
                            currentBean?.fysjqty
                        )
                    )
                )
                if (wsjqty <= BigDecimal.ZERO) {
                    wsjqty = BigDecimal.ZERO
                }
                // When luBing is set the quantity starts blank; otherwise it is pre-filled with
                // the remaining quantity.
                if (luBing) {
                    etPopNum?.setText("")
                } else {
                    etPopNum?.setText(UIUtils.getNumBigDecimal(wsjqty))
                }
                // When ningXin is set the shelf field is pre-filled from the row's FEquipmentNum.
                if (ningXin) {
                    tvPopShelfNo?.text = UIUtils.nullClear(currentBean?.FEquipmentNum)
                }
                this.popWin?.let {
                    if (!it.isShowing) {
                        // Focusable with resize mode so the keyboard can open for the quantity
                        // field without covering the popup.
                        it.isFocusable = true
                        it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                        it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        it.showAtLocation(this.findViewById<View>(R.id.rv_p172_list), Gravity.CENTER, 0, 0)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the popup is not showing; otherwise it hides the keyboard and clears the
     * shelf number, so every opening starts without the previous shelf unless ningXin pre-fills
     * it.
     */
    private fun hintShelfPop() {
        this.popWin?.let {
            if (it.isShowing) {
                UIUtils.hideInput(this.findViewById(R.id.rv_p172_list))
                tvPopShelfNo?.text = ""
                it.dismiss()
            }
        }

    }

    /**
     * Guards the typed-scan path so a new lookup starts only after the previous one has returned
     * or failed.
     */
    private var onlyScan = true
}
