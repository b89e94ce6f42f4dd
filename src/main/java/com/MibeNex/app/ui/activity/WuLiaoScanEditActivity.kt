/*
 * Lets the user pick a source bill, scan material or location codes against it, and page through
 * the lot-number entries the server already holds for that bill. The chosen bill fills
 * currentFInterID, currentFBillNo and currentFTranType; the bill comes from the subject popup's
 * list screens or from the launching intent, and both network calls read these fields. refreshData
 * and getSellOrder load the entry list into mPerson ten rows per page. scanInfoHttp and
 * scanTwoHttp post each code together with the tool, lot, label type and plan id fields. A 201
 * reply opens a quantity popup whose confirm button resubmits the same code with a capped
 * quantity, and a 200 reply reloads the list, while the onlyScan flag keeps a burst of scan input
 * to one submission until the reply arrives.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.Text02Adapter
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.adapter.WuLiaoScanEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.bean.ShelfEditBean
import com.MibeNex.app.bean.WaitCheckListBean
import com.MibeNex.app.bean.WareHouseChangeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Also serves as the load-more listener of its own list adapter, so onLoadMore is driven by
 * scrolling to the end of the entry list.
 */
class WuLiaoScanEditActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null

    /**
     * Page requested next by getSellOrder: reset to 1 by refreshData, incremented by onLoadMore
     * and stepped back by failLoadMore when a later page fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData so the next successful reply clears mPerson before appending; cleared
     * once that reply or a failure has been handled.
     */
    private var isRefresh = false
    /**
     * Rows of the entry list; this is the list handed to WuLiaoScanEditAdapter, and the code
     * changes it in place and then calls notifyDataSetChanged.
     */
    private val mPerson: MutableList<ShelfEditBean.ResultBean> = ArrayList()
    private var adapter: WuLiaoScanEditAdapter? = null

    private var currentInflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPopSubject: RecyclerView? = null
    private var popCurrent: PopupWindow? = null
    /**
     * Order here must match the when branches in the subject click handler: position 0 opens the
     * first list screen, 1 the second, and so on through 8.
     */
    private val mSubject: MutableList<String> = arrayListOf("生产备料", "销售出库", "采购入库", "生产领料", "产品入库", "收货待验", "其他出库", "其他入库", "仓库调拨")
    private var adapterSubject: TextAdapter? = null
    private var currentSubject = 0


    private var typeInflate: View? = null
    private var llTypePopRoot: LinearLayout? = null
    private var rvTypetPop: RecyclerView? = null
    private var popType: PopupWindow? = null
    /**
     * The position in this list becomes currentType as a string, so the three label types are sent
     * as "0", "1" or "2" in the FKeBiao field.
     */
    private val mInsertType: MutableList<String> = arrayListOf("客标", "盒标", "箱标")
    private var typeAdapter: Text02Adapter? = null


    private var fqtyInflate: View? = null
    private var fqtyLLPopRoot: LinearLayout? = null
    private var fqtyETPop: EditText? = null
    private var fqtyTVPop: TextView? = null
    private var popFQty: PopupWindow? = null


    companion object {
        /**
         * Request codes for onActivityResult; each screen launched for a result has its own code
         * so its reply is routed to the right branch.
         */
        private const val FLOTNO_REQUEST_CODE = 13
        private const val XLH_REQUEST_CODE = 6
        private const val REQUEST_CODE_BEILIAO_FBILLNO = 5
        private const val REQUEST_CODE_SELLOUT_FBILLNO = 8 //销售出库
        private const val REQUEST_CODE_PURCHASEIN_FBILLNO = 9 //采购入库
        private const val REQUEST_CODE_PRODUCTLIAO_FBILLNO = 10 //领料出库
        private const val REQUEST_CODE_PRODUCTIN_FBILLNO = 11 //产品入库
        private const val REQUEST_CODE_WAIT_CHECK_FBILLNO = 12 //收货待验
        private const val REQUEST_CODE_OTHER_OUT_FBILLNO = 15 //其他出库
        private const val REQUEST_CODE_OTHER_IN_FBILLNO = 16 //其他入库
        private const val REQUEST_CODE_WAREHOUSE_CHANGE_FBILLNO = 17 //仓库调拨
        private const val PROCESS_TOOL_REQUEST_CODE = 3

        private const val REQUEST_WL_SCAN_EDIT = 7

        /**
         * FROM_BEAN_ARRAY carries a starting bill as a string list; RESULT_CODE_BEAN is the key
         * read from every result and also the key used to pass a row to the detail screen.
         */
        const val FROM_BEAN_ARRAY = "FROM_BEAN_ARRAY"
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN"
    }

    /**
     * Holds a bill as [finterid, bill number, tran type]; setInfo reads all three indexes, so any
     * non-empty array must have at least three items.
     */
    private val fromArrays: MutableList<String> = ArrayList()
    /**
     * Together with currentFTranType and currentFInterID this identifies the selected bill;
     * scanTwoHttp needs all three non-empty, getSellOrder needs finterid.
     */
    private var currentFBillNo: String? = ""
    private var currentFTranType = ""
    private var currentFInterID = ""
    /**
     * Upper limit from the last 201 reply; the quantity popup refuses any entry larger than this.
     */
    private var lastWLOrHwFQty = ""
    /**
     * Code of the last submission, kept so the quantity popup can resubmit that same code with a
     * quantity.
     */
    private var lastWLOrHw = ""

    /**
     * True when the scan field may start a new submission; set false once one is scheduled and
     * back to true when the request finishes or is skipped.
     */
    private var onlyScan = true

    /**
     * Label type index sent as FKeBiao; starts at "0" and is replaced by the saved choice in
     * setInfo.
     */
    private var currentType = "0"

    /**
     * Plan id from PlanListActivity, sent as fid; stays empty until a plan is picked.
     */
    private var currentFid = ""


    /**
     * initView must run before initData and initListener, since both use the popups, adapters and
     * stateView it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_beiliao_scan_edit_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * Builds the content views of the three popups up front; the PopupWindow objects themselves
     * are created on first show and then reused.
     */
    private fun initView() {
        typeInflate = View.inflate(this, R.layout.pop_wuliao_scan_type_layout, null)
        llTypePopRoot = typeInflate?.findViewById(R.id.ll_root_p586)
        rvTypetPop = typeInflate?.findViewById(R.id.rv_type_p586)
        rvTypetPop?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        typeAdapter =
            Text02Adapter(R.layout.pop_text_item_layout, mInsertType)
        rvTypetPop?.adapter = typeAdapter


        currentInflate = View.inflate(this, R.layout.pop_product_beiliao_scan_edit_layout, null)
        llPopRoot = currentInflate?.findViewById(R.id.ll_root_p357)
        rvPopSubject = currentInflate?.findViewById(R.id.rv_subject_p357)

        fqtyInflate = View.inflate(this, R.layout.pop_product_beiliao_fqty_edit_layout, null)
        fqtyLLPopRoot = fqtyInflate?.findViewById(R.id.ll_root_p553)
        fqtyETPop = fqtyInflate?.findViewById(R.id.et_num_p553)
        fqtyTVPop = fqtyInflate?.findViewById(R.id.tv_sure_p553)


        rvPopSubject?.layoutManager = GridLayoutManager(this, 2)
        adapterSubject =
            TextAdapter(R.layout.pop_text_item_layout, mSubject)
        rvPopSubject?.adapter = adapterSubject


        // StateView is injected into the root frame so it can swap between the list and the
        // empty_data layout, which also acts as the retry target.
        val rootView = findViewById<FrameLayout>(R.id.fl_root_p350)
        stateView = StateView.inject(rootView)
        stateView?.setRetryResource(R.layout.empty_data)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_p350)
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rv = findViewById<RecyclerView>(R.id.rv_order_p350)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoScanEditAdapter(R.layout.wuliao_scan_edit_item_layout, mPerson)
        // Auto load-more calls onLoadMore near the list end; loadMoreComplete or loadMoreEnd in
        // succOrderOfShelf decides whether it can fire again.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv.adapter = adapter
    }

    /**
     * Seeds the bill from the launching intent if one was passed, applies saved settings, then
     * loads page 1.
     */
    private fun initData() {
        fromArrays.clear()
        val beans = intent.getStringArrayListExtra(FROM_BEAN_ARRAY)
        if (beans != null && beans.isNotEmpty()) {
            fromArrays.addAll(beans)
        }

        // setInfo must come before refreshData because it fills currentFInterID, without which
        // getSellOrder sends nothing.
        setInfo()

        refreshData()
    }


    /**
     * Wires every click, popup and scan source; most paths end in refreshData or scanTwoHttp.
     */
    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //提交物料和数量
        fqtyLLPopRoot?.setOnClickListener {
            hintFQtyPop()
        }
        fqtyTVPop?.setOnClickListener {
            // Non-numeric input makes the button do nothing; compareTo ignores scale, so with a
            // limit of 10 an entry of 10.00 gives 0 and is sent, while 12.5 gives 1 and is
            // refused.
            val etz = fqtyETPop?.text.toString().trim()
            val fqtyBigDecimal = etz.toBigDecimalOrNull() ?: return@setOnClickListener
            val setBigDecimal = lastWLOrHwFQty.toBigDecimal()
            val result = fqtyBigDecimal.compareTo(setBigDecimal)
            if (result == 1) {//>
                playTextSpeachAndShowToast("超过受限数量", true)
                // Resets the field to the limit so the user can confirm the maximum directly.
                fqtyETPop?.setText(lastWLOrHwFQty)
                return@setOnClickListener
            }
            hintFQtyPop()
            // Resubmits the code the server answered 201 for, now with a quantity.
            scanTwoHttp(lastWLOrHw, etz)
        }


        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_p350)
        refreshLayout?.setOnRefreshListener() {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_back_p350).setOnClickListener() {
            finish()
        }
        //点击空白处关闭选择
        llPopRoot?.setOnClickListener() {
            hintCurrentPop()
        }
        findViewById<TextView>(R.id.tv_fbillno_p350).setOnClickListener() {
            showCurrentPop()
        }
        // The list screen opened depends only on position; its reply comes back to
        // onActivityResult under the matching request code.
        adapterSubject?.setOnItemClickListener { _, _, position ->
            currentSubject = position
            when (position) {
                0 -> {
                    val intent = Intent(this, ProductBeiLiaoListActivity::class.java)
                    intent.putExtra("FROM_INDEX", ProductBeiLiaoListActivity.FROM_BEILIAO_SCAN_EDIT)
                    baseStartActivityForResult(intent, REQUEST_CODE_BEILIAO_FBILLNO)
                }
                1 -> {
                    //销售出库
                    val intent = Intent(this, SellOutListActivity::class.java)
                    intent.putExtra("FROM_INDEX", SellOutListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_SELLOUT_FBILLNO)
                }
                2 -> {
                    //采购入库
                    val intent = Intent(this, PurchaseInListActivity::class.java)
                    intent.putExtra("FROM_INDEX", PurchaseInListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_PURCHASEIN_FBILLNO)
                }
                3 -> {
                    //领料出库
                    val intent = Intent(this, ProductLingLiaoListActivity::class.java)
                    intent.putExtra("FROM_INDEX", ProductLingLiaoListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_PRODUCTLIAO_FBILLNO)
                }

                4 -> {
                    //产品入库
                    val intent = Intent(this, ProductInListActivity::class.java)
                    intent.putExtra("FROM_INDEX", ProductInListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_PRODUCTIN_FBILLNO)
                }
                5 -> {
                    //收货待验
                    val intent = Intent(this, GoodsWaitCheckListActivity::class.java)
                    intent.putExtra("FROM_INDEX", GoodsWaitCheckListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_WAIT_CHECK_FBILLNO)
                }
                6 -> {
                    //其他出库
                    val intent = Intent(this, OtherOutListActivity::class.java)
                    intent.putExtra("FROM_INDEX", OtherOutListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_OTHER_OUT_FBILLNO)
                }
                7 -> {
                    //其他入库
                    val intent = Intent(this, OtherInListActivity::class.java)
                    intent.putExtra("FROM_INDEX", OtherInListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_OTHER_IN_FBILLNO)
                }
                8 -> {
                    //仓库调拨
                    val intent = Intent(this, WareHouseChangeListActivity::class.java)
                    intent.putExtra("FROM_INDEX", WareHouseChangeListActivity.FROM_WULIAO_SCAN)
                    baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_CHANGE_FBILLNO)
                }
                else -> {

                }
            }
            // The popup closes right after launching, so on return the main screen shows the newly
            // chosen bill.
            hintCurrentPop()
        }
        //点击扫码
        findViewById<TextView>(R.id.tv_scaner_p350)?.let {
            it.setOnClickListener() {
                val intent = Intent(this, ScanCodeHMSActivity::class.java)
                intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_XLH)
                baseStartActivityForResult(intent, XLH_REQUEST_CODE)
            }
        }

        // Opens the detail of a row, passing the current label type with the row so the detail
        // screen works in the same mode.
        adapter?.setOnItemClickListener { _, _, position ->
            val beans = mPerson[position]
            val intent = Intent(this, WuLiaoScanEditDetailActivity::class.java)

            intent.putExtra("RESULT_CODE_FKEBIAO", currentType)
            intent.putExtra(RESULT_CODE_BEAN, beans)
            baseStartActivity(intent)
        }

        findViewById<TextView>(R.id.tv_plan_p350).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.FROM_BEILIAO_SCAN_EDIT)
            baseStartActivityForResult(intent, REQUEST_WL_SCAN_EDIT)
        }
        findViewById<TextView>(R.id.tv_tools_scan_p350).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_MACHINE)
            baseStartActivityForResult(intent, PROCESS_TOOL_REQUEST_CODE)
        }
        findViewById<TextView>(R.id.tv_flotno_scan_p350).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_FLOTNO)
            baseStartActivityForResult(intent, FLOTNO_REQUEST_CODE)
        }

        findViewById<TextView>(R.id.tv_inserttype_p350).setOnClickListener {
            showTypePop()
        }
        llTypePopRoot?.setOnClickListener {
            hintTypePop()
        }
        // Saves the chosen index so setInfo restores it on the next launch, then reloads because
        // the list query is filtered by FKeBiao.
        typeAdapter?.setOnItemClickListener { _, _, position ->
            currentType = position.toString()
            UIUtils.setValue("KEY_WULIAO_SCAN_EDIT_TYPE", currentType)
            findViewById<TextView>(R.id.tv_inserttype_p350).text = mInsertType[position]
            hintTypePop()
            refreshData()
        }

        findViewById<EditText>(R.id.et_scan_p350).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Debounce for scanners that type one character at a time: the first non-empty change
            // lowers onlyScan and schedules one read 500 ms later, so the rest of the burst
            // schedules nothing.
            override fun afterTextChanged(s: Editable?) {
                val afterString = s.toString().trim()
                //连续扫码只执行一次可使用
                if (!UIUtils.isNull(afterString) && onlyScan) {
                    onlyScan = false
                    findViewById<EditText>(R.id.et_scan_p350).postDelayed({
                        // Reads the whole field when the delay ends, not the first fragment, then
                        // clears it; the clearing change is ignored because onlyScan is still
                        // false.
                        scanInfoHttp(findViewById<EditText>(R.id.et_scan_p350).text.toString().trim())
                        findViewById<EditText>(R.id.et_scan_p350).setText("")
                    }, 500)
                }
            }
        })
    }


    //加载更多
    override fun onLoadMore() {
        // Next page; getSellOrder appends to the list because isRefresh is false on this path.
        mPageNum++
        getSellOrder()
    }

    private var loadJob: Job? = null
    /**
     * Cancels an earlier list request so a late reply for an old bill or page is not merged into
     * the new list.
     */
    private fun refreshData() {
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * Called from both list outcomes so the pull-to-refresh spinner stops whether the request
     * succeeded or failed.
     */
    private fun stopRefresh() {
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p350)
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Routes results by request code; a result with no Intent is dropped whatever its result code,
     * leaving the current bill unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            XLH_REQUEST_CODE -> {
                val result = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(result)) {
                    return
                }
                // A scanned serial takes the same submit path as typed input.
                scanInfoHttp(result!!)
            }
            // This screen returns the same three-item string array as FROM_BEAN_ARRAY, so setInfo
            // applies it instead of the single-bean handling below.
            REQUEST_CODE_BEILIAO_FBILLNO -> {
                val resultArray =
                    data.getStringArrayListExtra(RESULT_CODE_BEAN)
                if (resultArray == null || resultArray.isEmpty()) return
                fromArrays.clear()
                fromArrays.addAll(resultArray)
                setInfo()
                refreshData()
            }
            REQUEST_CODE_SELLOUT_FBILLNO -> {
                // Each bill branch stores the picked order's id and number, sets a fixed FTranType
                // for that kind of bill, shows the number and reloads the list for it.
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as SellOutListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.fInterID
                currentFBillNo = bean.fBillNo
                currentFTranType = "21"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            REQUEST_CODE_PURCHASEIN_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as PurchaseInListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.fInterID
                currentFBillNo = bean.fBillNo
                currentFTranType = "1"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            REQUEST_CODE_PRODUCTLIAO_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as ProductLingLiaoListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.fBillNo
                currentFTranType = "24"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            REQUEST_CODE_PRODUCTIN_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as ProductInListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.fBillNo
                currentFTranType = "2"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }

            REQUEST_CODE_WAIT_CHECK_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as WaitCheckListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.FBillNo
                currentFTranType = "56"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            // Tool and lot scans only fill their fields; they are read when the next code is
            // submitted.
            PROCESS_TOOL_REQUEST_CODE -> {
                val result = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(result)) {
                    return
                }
                findViewById<EditText>(R.id.et_tools_p350).setText(result)
            }
            FLOTNO_REQUEST_CODE -> {
                val result = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(result)) {
                    return
                }
                findViewById<EditText>(R.id.et_flotno_p350).setText(result)
            }
            REQUEST_CODE_OTHER_OUT_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as OtherOutListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.fBillNo
                currentFTranType = "29"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            REQUEST_CODE_OTHER_IN_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as OtherInListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.fBillNo
                currentFTranType = "10"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }
            REQUEST_CODE_WAREHOUSE_CHANGE_FBILLNO -> {
                val bean = data.getSerializableExtra(RESULT_CODE_BEAN) as WareHouseChangeListBean.ResultBean.OrderBean
                currentFInterID = "" + bean.finterid
                currentFBillNo = bean.fBillNo
                currentFTranType = "41"
                findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
                refreshData()
            }

            // The plan result is a two-item list: [0] is the text shown, [1] the plan id sent as
            // fid.
            REQUEST_WL_SCAN_EDIT -> {
                val resultArray =
                    data.getStringArrayListExtra(RESULT_CODE_BEAN)
                if (resultArray == null || resultArray.isEmpty()) return
                findViewById<TextView>(R.id.tv_plan_text_p350).text = resultArray[0]
                currentFid = resultArray[1]
            }
        }
    }

    //扫码或输入料号和数量
    private fun scanInfoHttp(wlOrHw: String) {
        // An empty fqty marks a first submission; the server may then reply 201 to ask for a
        // quantity.
        scanTwoHttp(wlOrHw, "")
    }

    //提交料号和数量
    private fun scanTwoHttp(wlOrHw: String, fqty: String) {
        // With no bill selected nothing is sent, and onlyScan is reopened so the next scan is not
        // blocked.
        if (UIUtils.isNull(currentFInterID) || UIUtils.isNull(currentFBillNo) || UIUtils.isNull(currentFTranType)) {

            onlyScan = true
        } else {
            // Stored before the request so that the popup opened by a 201 reply resubmits this
            // code.
            lastWLOrHw = wlOrHw
            // Tool and lot fields are read at submit time, so whatever they hold now goes with
            // this code.
            val result = findViewById<EditText>(R.id.et_tools_p350).text.toString().trim()
            val lotNo = findViewById<EditText>(R.id.et_flotno_p350).text.toString().trim()
            val params = HashMap<String, Any?>()
            params["FKeBiao"] = currentType
            params["fid"] = currentFid
            params["fnumber"] = wlOrHw
            params["fqty"] = fqty
            params["FTranType"] = currentFTranType
            params["machine"] = result
            params["flotno"] = lotNo
            params["FBillNo"] = currentFBillNo
            params["finterid"] = currentFInterID
            params["Fname"] = UIUtils.getUserBean().strUser
            val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/updateICStockBillEntryLotNo"))
                .addAll(params)
                .toParser(object : SimpleParser<String>() {})
            // The await is wrapped in a flow launched in lifecycleScope, so it is cancelled with
            // the activity; catch also receives errors thrown inside onEach, such as a failed cast
            // in succCommit.
            flow {
                emit(await.await())
            }
                .onEach { responses ->
                    KLog.e(this@WuLiaoScanEditActivity::class.java, "exception", responses)
                    // onlyScan is reopened on both success and failure so the scan field accepts
                    // the next code.
                    onlyScan = true
                    succCommit(responses)
                }.catch { exception ->
                    KLog.e(this::class.java, "exception", exception.message)
                    onlyScan = true
                    erroCommit(exception)
                }.launchIn(lifecycleScope)
        }
    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastLong(error.message)
    }

    /**
     * A 200 code reloads the list and a 201 opens the quantity popup capped at the returned fqty;
     * any other code only shows the message, which is spoken and shown in every case.
     */
    private fun succCommit(responses: String) {
        val bean = JSON.parseObject(responses)
        when (bean["code"] as Int) {
            200 -> {
                refreshData()
            }
            201 -> {
                // fqty must arrive as a string; it becomes both the limit in lastWLOrHwFQty and
                // the popup's first value.
                val fqty = bean["fqty"] as String
                lastWLOrHwFQty = fqty
                showFQtyPop(fqty)
            }
        }
        playTextSpeachAndShowToast(bean["message"] as String, true)
    }

    /**
     * Loads one page of entries for the selected bill and label type; without a finterid it
     * returns before any request.
     */
    private fun getSellOrder() {
        if (UIUtils.isNull(currentFInterID)) {
            return
        }
        val params = HashMap<String, Any>()
        params["FKeBiao"] = currentType
        params["finterid"] = currentFInterID
        params["ftrantype"] = currentFTranType
        // Page size 10 is the same number succOrderOfShelf compares against to decide whether more
        // pages exist.
        params["limit"] = 10
        params["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/queryICStockBillEntryLotNo"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // Kept in loadJob so refreshData can cancel it.
        loadJob = flow {
            emit(await.await())
        }
            .onEach { responses ->
                KLog.e(this@WuLiaoScanEditActivity::class.java, "exception", responses)
                succOrderOfShelf(responses)
            }.catch { exception ->
                KLog.e(this::class.java, "exception", exception.message)
                erroOrderOfShelf(exception)
            }.launchIn(lifecycleScope)
    }

    private fun erroOrderOfShelf(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastLong(error.message)
    }

    /**
     * Undoes the page bump from onLoadMore: if page 3 fails, mPageNum returns to 2 so the next
     * load-more asks for 3 again; a page 1 failure only ends the refresh.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succOrderOfShelf(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(
            responses,
            ShelfEditBean::class.java
        )
        if (bean.code != 200) {
            failLoadMore()
            UIUtils.showToastLong(bean.message)
            return
        }
        val result = bean.getResult()
        // Old rows are cleared only when the refresh reply arrives, so the list stays visible
        // while reloading.
        if (isRefresh) {
            //第一次加载数据  如果有就清空
            mPerson.clear()
            isRefresh = false
        }
        // With no rows before and none returned, for example a refresh that returns 0 rows, the
        // retry view is shown; otherwise the content view is shown.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result != null && result.isNotEmpty()) {
            mPerson.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // A full page means more may exist: 10 rows keeps load-more on, while 7 rows or none ends
        // it.
        if (result != null && result.size == 10) {
            //返回满一页则可继续加载更多
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * Popups are full screen, so their root layout covers the screen and a tap outside the inner
     * content reaches the root's dismiss listener; the back button only serves as the anchor view.
     */
    private fun showCurrentPop() {
        if (popCurrent == null) {
            popCurrent = PopupWindow(currentInflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent != null && !popCurrent!!.isShowing) {
            popCurrent!!.isFocusable = true
            popCurrent!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popCurrent!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popCurrent!!.showAtLocation(findViewById<ImageView>(R.id.iv_back_p350), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Hides the keyboard before dismissing because this popup is focusable and may have raised it.
     */
    private fun hintCurrentPop() {
        val parent = findViewById<ImageView>(R.id.iv_back_p350)
        UIUtils.hideInput(parent)
        if (popCurrent != null && popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    /**
     * The text is set on every call, even when the popup is already showing, so a new 201 reply
     * replaces the previous value.
     */
    private fun showFQtyPop(fqty: String) {
        if (popFQty == null) {
            popFQty = PopupWindow(fqtyInflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (popFQty != null) {
            if (!popFQty!!.isShowing) {
                popFQty!!.isFocusable = true
                popFQty!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                popFQty!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                popFQty!!.showAtLocation(findViewById<ImageView>(R.id.iv_back_p350), Gravity.CENTER, 0, 0)
            }
            fqtyETPop?.setText(UIUtils.getNumBigDecimal(fqty))
        }
    }

    private fun hintFQtyPop() {
        val parent = findViewById<ImageView>(R.id.iv_back_p350)
        UIUtils.hideInput(parent)
        if (popFQty != null && popFQty!!.isShowing) {
            popFQty!!.dismiss()
        }
    }

    /**
     * Unlike the other two popups this one is not made focusable; its content is only a list.
     */
    private fun showTypePop() {
        if (popType == null) {
            popType = PopupWindow(typeInflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (popType != null && !popType!!.isShowing) {
            popType!!.showAtLocation(findViewById<ImageView>(R.id.iv_back_p350), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintTypePop() {
        if (popType != null && popType!!.isShowing) {
            popType!!.dismiss()
        }
    }

    //初始化设置界面信息
    private fun setInfo() {
        // Restores the saved label type; a non-numeric or out-of-range value is caught and leaves
        // currentType as it was.
        val getType = UIUtils.getStrValue("KEY_WULIAO_SCAN_EDIT_TYPE")
        if (!UIUtils.isNull(getType)) {
            try {
                val position = getType.toInt()
                findViewById<TextView>(R.id.tv_inserttype_p350).text = mInsertType[position]
                currentType = getType
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Array order is [finterid, bill number, tran type].
        if (fromArrays.isNotEmpty()) {
            currentFInterID = fromArrays[0]
            currentFBillNo = fromArrays[1]
            currentFTranType = fromArrays[2]
            findViewById<TextView>(R.id.tv_fbillno_text_p350).text = currentFBillNo
        }
    }
}
