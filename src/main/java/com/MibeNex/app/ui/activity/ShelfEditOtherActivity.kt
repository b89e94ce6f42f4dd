/*
 * Lets the user put stock onto or take it off shelves against a chosen document. It loads that
 * document's lines from the server into a swipeable list, then posts the lines with a positive
 * quantity together with a scanned or picked number. Lines load along initData → changeTopPosition
 * → getOrderWLInfo → succWLInfo → wlTrim(2). Scans and picks go through launchCommitHttp →
 * commitHttp → succCommit → wlTrim(1), which merges the returned lines into mPersons. One
 * PopupWindow built from inflateTop serves as the action menu, the document-type menu and the
 * quantity editor, switched by currentAction and the shared mList. actionFInterid and
 * actionftrantype, set when a document is picked, feed both requests; onlyScan throttles scan
 * input, and pendingCommitStr holds a launch-time number until the first line load finishes.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditOtherAdapter
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.bean.ShelfPanDianBean
import com.MibeNex.app.bean.WareHouseChangeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.listener.OnItemSwipeListener

import java.math.BigDecimal

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 货架 P282
 */
class ShelfEditOtherActivity :BaseActivity(),TextView.OnEditorActionListener, OnItemSwipeListener {
    /**
     * Index 0 is a prompt row and the other three are actions. The topAdapter click handler
     * switches on these indexes when currentAction is 1, and passes indexes 1 and 2 straight to
     * changeTopPosition, so they also become the FLag value sent in commitHttp.
     */
    private val mTopList = mutableListOf("操作选择", "货架操作 — 上架", "货架操作 — 下架", "货架操作 — 盘点")
    /**
     * Index 0 is a prompt row, then seven document types. Indexes 1 to 7 each open a different
     * list activity in the topAdapter click handler, so reordering this list means reordering that
     * when block too.
     */
    private val mProjectList = mutableListOf("单据选择", "销售出库", "其他出库", "仓库调拨", "其他入库", "生产领料", "采购入库", "产品入库")
    /**
     * Root of the popup layout. It is inflated once in initView and reused as popTop's content, so
     * the views found from it below stay valid for the activity's life.
     */
    private var inflateTop: View? = null
    private var rvTopRootP212: RecyclerView? = null
    private var llTopRootP212: FrameLayout? = null
    private var llTopRoot: LinearLayout? = null
    private var llDownRoot: LinearLayout? = null
    private var etDownNum: EditText? = null
    private var tvDownSure: TextView? = null
    private var popTop: PopupWindow? = null
    private var topAdapter: TextAdapter? = null
    /**
     * Backing list of topAdapter. showPop clears and refills it for each popup, so the same
     * adapter shows either menu.
     */
    private var mList = ArrayList<String>()
    /**
     * Lines of the current document, shown by adapter and sent as params in commitHttp. They are
     * filled and merged by wlTrim and edited by changeCount.
     */
    private var mPersons = ArrayList<ShelfPanDianBean.ResultBean>()
    private var adapter: ShelfEditOtherAdapter? = null
    private var currentTopPosition: Int = 1//当前选择的是上架还是下架1是上架，2是下架
    /**
     * Row last tapped in the main list; showPop(5) reads it and changeCount writes to it.
     */
    private var currentPosition = 0
    /**
     * Sent as ftrantype in getOrderWLInfo and as FTranType on each line in commitHttp. It stays
     * "0" until a document is picked, then onActivityResult sets it to the fixed code for that
     * document type.
     */
    private var actionftrantype = "0"
    /**
     * Which popup content is showing: 1 is the action menu, 2 or 3 the document types, 5 the
     * quantity editor. showPop sets it and the topAdapter click handler reads it.
     */
    private var currentAction = 1
    /**
     * Interior id of the picked document, empty until a pick. While it is empty, wlTrim accepts
     * lines that are not already on the list.
     */
    private var actionFInterid = ""
    /**
     * Gate for the scan field. It goes false when a scan is scheduled and back to true when
     * commitHttp's request completes or fails, so one commit is scheduled per request.
     */
    private var onlyScan = true
    private var slidingWLFNumber: String? = ""
    private var currentFid = ""//生产领用计划的fid
    /**
     * Latest non-empty text from the scan field. The delayed commit reads it after 500 ms, so it
     * sends whatever was last entered by then.
     */
    private var scanStr = ""
    /**
     * A number committed once, after the next document-line load finishes either way;
     * launchPendingCommit clears it before use.
     */
    private var pendingCommitStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_other)
        // initData starts the first line request. Its result arrives asynchronously on
        // lifecycleScope and updates the adapter built in initView.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflateTop = View.inflate(this, R.layout.pop_shelf_top_layout, null)
        rvTopRootP212 = inflateTop?.findViewById(R.id.rv_top_root_p212)
        llTopRootP212 = inflateTop?.findViewById(R.id.ll_top_root_p212)
        llTopRoot = inflateTop?.findViewById(R.id.ll_top_p212)
        llDownRoot = inflateTop?.findViewById(R.id.ll_down_p212)
        etDownNum = inflateTop?.findViewById(R.id.et_num_action_p212)
        tvDownSure = inflateTop?.findViewById(R.id.tv_sure_p212)
        findViewById<RecyclerView>(R.id.rv_parent_p282).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        // The adapter wraps mPersons directly, so every change to that list must be followed by a
        // notify call, as wlTrim, succCommit and changeCount do. Swipe is enabled in both
        // horizontal directions, with callbacks going to this activity.
        adapter = ShelfEditOtherAdapter(R.layout.item_shelf_edit_other_layout, mPersons).apply {
            this.draggableModule?.isSwipeEnabled = true
            this.draggableModule?.setOnItemSwipeListener(this@ShelfEditOtherActivity)
            this.draggableModule?.itemTouchHelperCallback?.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
        }
        findViewById<RecyclerView>(R.id.rv_parent_p282).adapter = adapter

        // The popup list has its own vertical layout manager and a TextAdapter over mList.
        rvTopRootP212?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        topAdapter = TextAdapter(R.layout.pop_text_item_layout, mList)
        rvTopRootP212?.adapter = topAdapter
        // Done on the quantity field goes to onEditorAction, which applies the count the same way
        // as the confirm button.
        etDownNum?.setOnEditorActionListener(this)
        // Focus is put on the scan field at start, so incoming text lands there without a tap.
        findViewById<EditText>(R.id.et_scan_p282).isFocusable = true
        findViewById<EditText>(R.id.et_scan_p282).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_scan_p282).requestFocus()
    }

    private fun initData() {
        // Defaults to 1 when the extra is absent. The value goes to changeTopPosition, which also
        // loads the document lines.
        val intExtra = intent.getIntExtra(ACTION_TYPE_INDEX, 1)
        slidingWLFNumber = intent.getStringExtra(FROM_SLIDING_WL)
        // The optional commit below waits for the bill-lines request to finish.
        if (!UIUtils.isNull(slidingWLFNumber)) {
            // When opened with an item number, that number is committed once the bill lines have
            // been loaded.
            pendingCommitStr = slidingWLFNumber
        }
        // Must run after pendingCommitStr is set, because the request started here is what
        // consumes the pending number when it completes.
        changeTopPosition(intExtra)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p282).setOnClickListener {
            finish()
        }
        // Tapping the title opens the action menu built from mTopList.
        findViewById<TextView>(R.id.tv_title_bar_p282).setOnClickListener {
            showPop(1)
        }
        llTopRootP212?.setOnClickListener {
            dismissPop()
        }
        // The goods picker returns a GoodsBean.ResultBean under CODE_REQUEST_BEAN, and its fnumber
        // is committed.
        findViewById<TextView>(R.id.tv_wl_p282).setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.SHELF_UP_DOWN_WL)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }
        // The shelf-number picker returns a string that is committed as fnumber.
        findViewById<TextView>(R.id.tv_hwh_p282).setOnClickListener {
            val intent = Intent(this, ShelfNOListActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfNOListActivity.SHELF_UP_DOWN_WL)
            baseStartActivityForResult(intent, REQUEST_CODE_HJH)
        }
        // Mode 1 opens the document menu with action 2 and mode 2 with action 3. Both show
        // mProjectList and are handled the same way; any other currentTopPosition opens nothing.
        findViewById<TextView>(R.id.tv_fbillno_p282).setOnClickListener {
            when (currentTopPosition) {
                1 -> {
                    showPop(2)
                }
                2 -> {
                    showPop(3)
                }
            }
        }
        // The plan picker returns a string list; its second element becomes currentFid, which is
        // sent as fid in every commit.
        findViewById<TextView>(R.id.tv_plan_p282).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", 6)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_EDIT_LU_BING)
        }
        // The scanner activity's result string is committed in onActivityResult.
        findViewById<TextView>(R.id.tv_scaner_p282).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SHELF_EDIT_UP)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_UP)
        }
        // Tapping a row stores its position and opens the quantity editor filled with that row's
        // fqty.
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            showPop(5)
        }
        tvDownSure?.setOnClickListener {
            //数量确定
            changeCount()
        }
        // Positions follow mTopList when currentAction is 1 and mProjectList when it is 2 or 3.
        // Position 0 is the prompt row and only shows a toast.
        topAdapter?.setOnItemClickListener { adapter, view, position ->
            when (currentAction) {
                1 -> {
                    when (position) {
                        0 -> {
                            UIUtils.showToastDefault("请选择具体操作")
                        }
                        1 -> {
                            //上架
                            changeTopPosition(position)
                        }
                        2 -> {
                            //下架
                            changeTopPosition(position)
                        }
                        // Index 3 opens another activity instead of switching mode here, so
                        // currentTopPosition keeps its value.
                        3 -> {
                            //盘点
                            baseStartActivity(Intent(this, ShelfEditPanDianOtherActivity::class.java))
                        }
                    }
                }
                // Each branch replaces the activity's intent with setIntent, reads it back through
                // intent to add FROM_INDEX, and starts the picker. The result returns in
                // onActivityResult under the matching request code.
                2, 3 -> {
                    when (position) {
                        0 -> {
                            UIUtils.showToastDefault("请选择具体单据类型")
                        }
                        1 -> {
                            /*销售出库*/setIntent(
                                Intent(
                                    this,
                                    SellOutListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", SellOutListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_SELL_FBILLNO
                            )
                        }
                        2 -> {
                            /*其他出库*/setIntent(
                                Intent(
                                    this,
                                    OtherOutListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", OtherOutListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_OTHER_OUT
                            )
                        }
                        3 -> {
                            /*仓库调拨*/setIntent(
                                Intent(
                                    this,
                                    WareHouseChangeListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", WareHouseChangeListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_WAREHOUSE_CHANGE
                            )
                        }
                        4 -> {
                            /*其他入库*/setIntent(
                                Intent(
                                    this,
                                    OtherInListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", OtherInListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_OTHER_IN
                            )
                        }
                        5 -> {
                            /*生产领料*/setIntent(
                                Intent(
                                    this,
                                    ProductLingLiaoListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", ProductLingLiaoListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_LINGLIAO_FBILLNO
                            )
                        }
                        6 -> {
                            /*采购入库*/setIntent(
                                Intent(
                                    this,
                                    PurchaseInListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", PurchaseInListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_PURCHASE_FBILLNO
                            )
                        }
                        7 -> {
                            /*产品入库*/setIntent(
                                Intent(
                                    this,
                                    ProductInListActivity::class.java
                                )
                            )
                            intent.putExtra("FROM_INDEX", ProductInListActivity.FROM_SHELF_EDIT)
                            baseStartActivityForResult(
                                intent,
                                REQUEST_CODE_PRODUCT_IN
                            )
                        }
                    }
                }
            }
            // On the prompt row the popup stays open so the user can still choose; any real choice
            // closes it.
            if (position != 0) {
                dismissPop()
            }
        }
        findViewById<EditText>(R.id.et_scan_p282).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank text is ignored, which also covers the setText("") below re-entering this
                // callback.
                val str = s.toString().trim()
                if (!UIUtils.isNull(str)) {
                    scanStr = str
                    // The first non-empty change schedules one commit 500 ms later, and changes in
                    // between only refresh scanStr. For example, "A", "AB", "ABC" arriving within
                    // 500 ms give one commit of "ABC".
                    if (onlyScan) {
                        onlyScan = false
                        findViewById<EditText>(R.id.et_scan_p282).postDelayed({
                            launchCommitHttp(scanStr)
                            // Clearing the field after sending readies it for the next scan.
                            // onlyScan stays false until commitHttp finishes, so text entered in
                            // that gap updates scanStr without scheduling another commit.
                            findViewById<EditText>(R.id.et_scan_p282).setText("")
                        }, 500)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result ends here before any cast; resultCode is not checked.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_WL -> {//物料
                // A blank fnumber stops with a toast instead of committing.
                val goodsBean = data.getSerializableExtra(CODE_REQUEST_BEAN) as GoodsBean.ResultBean
                if (UIUtils.isNull(goodsBean.fnumber)) {
                    UIUtils.showToastDefault("物料信息不完整")
                    return
                }
                launchCommitHttp(goodsBean.fnumber)
            }
            REQUEST_CODE_HJH -> {
                val hjhStr = data.getStringExtra(CODE_REQUEST_BEAN)
                if (!UIUtils.isNull(hjhStr)) {
                    launchCommitHttp(hjhStr!!)
                }
            }
            REQUEST_CODE_SHELF_UP -> {//扫码资源HMS
                val shelfUpResultStr =
                    data.getStringExtra(CODE_REQUEST_BEAN) as String
                // An empty scan result is dropped without a message.
                if (UIUtils.isNull(shelfUpResultStr)) {
                    return
                }
                launchCommitHttp(shelfUpResultStr)
            }
            REQUEST_CODE_SHELF_EDIT_LU_BING -> {
                val selectedStringArrayList =
                    data.getStringArrayListExtra(DEPARTMENT_NAME) as ArrayList<String>
                if (selectedStringArrayList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_plan_text_p282).text = selectedStringArrayList[0]
                currentFid = selectedStringArrayList[1]
            }
            // Every document branch follows the same steps: reject a blank fBillNo with a toast,
            // show the number, store the bean's interior id in actionFInterid, set that type's
            // fixed ftrantype, then call getOrderWLInfo, whose success replaces mPersons.
            REQUEST_CODE_SELL_FBILLNO -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as SellOutListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("销售单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                // Sale and purchase beans expose fInterID while the other bean types expose
                // finterid, so each branch reads its own bean's field.
                actionFInterid = bean.fInterID.toString()
                actionftrantype = "21"
                getOrderWLInfo()
            }
            REQUEST_CODE_OTHER_OUT -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as OtherOutListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("其他出库单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.finterid.toString()
                actionftrantype = "29"
                getOrderWLInfo()
            }
            REQUEST_CODE_OTHER_IN -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as OtherInListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("其他入库单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.finterid.toString()
                actionftrantype = "10"
                getOrderWLInfo()
            }
            REQUEST_CODE_WAREHOUSE_CHANGE -> {//单据
                val bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as WareHouseChangeListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("仓库调拨单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.finterid.toString()
                actionftrantype = "41"
                getOrderWLInfo()
            }
            REQUEST_CODE_LINGLIAO_FBILLNO -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as ProductLingLiaoListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("生产领料单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.finterid.toString()
                actionftrantype = "24"
                getOrderWLInfo()
            }
            REQUEST_CODE_PURCHASE_FBILLNO -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as PurchaseInListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("采购单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.fInterID.toString()
                actionftrantype = "1"
                getOrderWLInfo()
            }
            REQUEST_CODE_PRODUCT_IN -> {//单据
                val bean =
                    data.getSerializableExtra(CODE_REQUEST_BEAN) as ProductInListBean.ResultBean.OrderBean
                if (UIUtils.isNull(bean.fBillNo)) {
                    UIUtils.showToastDefault("产品入库单据获取异常")
                    return
                }
                findViewById<TextView>(R.id.tv_fbillno_text_p282).text = bean.fBillNo
                actionFInterid = bean.finterid.toString()
                actionftrantype = "2"
                getOrderWLInfo()
            }
        }
    }

    /**
     * 获取单据物料信息
     */
    private fun getOrderWLInfo() {
        // The request body is the document id and type picked so far plus the user string; before
        // any pick these are "" and "0".
        val map = HashMap<String, Any?>()
        map["finterid"] = actionFInterid
        map["ftrantype"] = actionftrantype
        map["Fname"] = UIUtils.getUserBean().getStrUser()

        // The call is only built here. It runs when the flow below is collected on lifecycleScope,
        // which ties it to the activity's lifecycle.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/orderWuliaoInfo"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            succWLInfo(it)
            launchPendingCommit()
        }.catch {
            erroWLInfo(it)
            launchPendingCommit()
        }.launchIn(lifecycleScope)
    }

    private fun launchPendingCommit() {
        // pendingCommitStr is cleared before committing, so a later load, such as the reload on
        // code 521, does not send it again.
        val pending = pendingCommitStr ?: return
        pendingCommitStr = null
        launchCommitHttp(pending)
    }

    private fun erroWLInfo(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succWLInfo(responses: String) {
        // Only code 200 touches the list. wlTrim(2) clears mPersons first, so a new document's
        // lines replace the old ones; other codes just show the message.
        val parseJSON = JSON.parseObject(responses, ShelfPanDianBean::class.java)
        when (parseJSON.code) {
            200 -> {
                wlTrim(2, parseJSON)
            }
            else -> {
                UIUtils.showToastDefault(parseJSON.message)
            }
        }
    }

    /**
     * Every commit path passes through this wrapper.
     */
    private fun launchCommitHttp(hjhOrWlStr: String?) {
        commitHttp(hjhOrWlStr)
    }

    private fun commitHttp(hjhOrWlStr: String?) {
        val params = JSONArray()
        // Only lines whose numeric quantity is above zero are sent. For example, a line with fqty
        // "0" is skipped while one with "2" is included.
        for (it in mPersons) {
            val itemMap = HashMap<String, Any?>()
            if (BigDecimal(UIUtils.getNumBigDecimal(it.fqty)) > BigDecimal.ZERO) {
                itemMap["FTranType"] = actionftrantype
                itemMap["FInterID"] = actionFInterid
                itemMap["FEntryID"] = UIUtils.nullClear("" + it.fEntryID)
                itemMap["fitemid"] = UIUtils.nullClear("" + it.fItemID)
                itemMap["fbatchno"] = UIUtils.nullClear("" + it.fBatchNo)
                itemMap["fqty"] = UIUtils.getNumBigDecimal(it.fqty)
                itemMap["fhelpcode"] = UIUtils.nullClear(it.fHelpCode)
                params.add(JSONObject(itemMap))
            }
        }
        val map = HashMap<String, Any?>()
        map["fid"] = currentFid
        // FLag carries the current mode from changeTopPosition and fnumber the scanned or picked
        // number. FBillNo carries the stored interior id, not the displayed bill number.
        map["FLag"] = currentTopPosition
        map["fnumber"] = hjhOrWlStr
        map["params"] = params
        map["type"] = "updownaction"
        map["FBillNo"] = UIUtils.nullClear(actionFInterid)
        map["Fname"] = UIUtils.getUserBean().getStrUser()

        val commitFlow = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getExtendSolutionAndAction"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(commitFlow.await())
        }.onEach {
            // onlyScan is reset on both outcomes, so the scan field can schedule the next commit.
            onlyScan = true
            succCommit(it)
        }.catch {
            onlyScan = true
            erroCommit(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        playTextSpeachAndShowToast(error.message,true)
    }

    private fun succCommit(responses: String) {
        val parseJSON = JSON.parseObject(responses, ShelfPanDianBean::class.java)
        // Code 200 merges the returned lines through wlTrim(1). Code 521 clears the list and
        // reloads the document lines, and other codes leave the list alone. The message is spoken
        // and shown in every case.
        when (parseJSON.code) {
            200 -> {
                wlTrim(1, parseJSON)
            }
            521->{
                mPersons.clear()
                adapter?.notifyDataSetChanged()
                getOrderWLInfo()
            }
            else -> {
            }
        }
        playTextSpeachAndShowToast(parseJSON.message, true)
    }

    /**
     * 列表添加数据
     */
    private fun wlTrim(index: Int, parseJSON: ShelfPanDianBean) {
        // Index 2 replaces the list, as on a document load; index 1 merges into it, as on a commit
        // reply.
        if (index == 2) {//切换单据
            mPersons.clear()
        }
        parseJSON.result?.let {
            if (it.isNotEmpty()) {
                // When the list is empty, the returned lines are taken as they are, with fbosqty
                // copied from fqty on each.
                if (mPersons.isEmpty()) {//第一次添加,直接添加
                    it.forEach {
                        it.fbosqty = it.fqty
                    }
                    mPersons.addAll(it)
                } else {
                    it.forEach { item ->
                        //已在列表中则数量相加，否则仅在无单据时添加
                        if (mPersons.contains(item)) {
                            // Matching relies on ResultBean's equals. The two quantities are
                            // summed as BigDecimal; for example, 3 on the list plus 2 returned
                            // gives 5 for both fqty and fbosqty.
                            val index = mPersons.indexOf(item)
                            val curBg = BigDecimal(UIUtils.getNumBigDecimal(mPersons[index].fqty))
                            val sumBg = curBg.add(BigDecimal(UIUtils.getNumBigDecimal(item.fqty)))
                            mPersons[index].fqty = UIUtils.getNumBigDecimal(sumBg)
                            mPersons[index].fbosqty = mPersons[index].fqty
                        } else {
                            // A line not already on the list is added only while no document is
                            // picked; once one is picked, the line is dropped with a toast.
                            if (UIUtils.isNull(actionFInterid)) {
                                item.fbosqty = item.fqty
                                mPersons.add(item)
                            } else {
                                UIUtils.showToastDefault("物料单据异常")
                            }
                        }
                    }
                }
            }
        }
        // The notify runs even when nothing was returned, so the list still redraws after a clear
        // with index 2.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 弹出选择窗口
     *
     * @param action 不同的点击
     */
    private fun showPop(action: Int) {
        // currentAction is set before the list is rebuilt, so the topAdapter click handler reads
        // the menu that is actually shown.
        currentAction = action
        mList.clear()
        when (currentAction) {
            1 -> {
                //操作选择
                llTopRoot?.visibility = View.VISIBLE
                llDownRoot?.visibility = View.GONE
                mList.addAll(mTopList)
            }
            2,3 -> {
                //单据选择
                llTopRoot?.visibility = View.VISIBLE
                llDownRoot?.visibility = View.GONE
                mList.addAll(mProjectList)
            }
            5 -> {
                //数量修改
                llTopRoot?.visibility = View.GONE
                llDownRoot?.visibility = View.VISIBLE
                // Action 5 needs currentPosition to point at an existing row of mPersons; the row
                // click sets it just before.
                etDownNum?.setText(UIUtils.nullClear(mPersons[currentPosition].fqty))
            }
        }
        topAdapter?.notifyDataSetChanged()
        // The window is created once and reused; later calls only swap its content and visibility.
        if (popTop == null) {
            popTop =
                PopupWindow(inflateTop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        popTop?.let {
            // The settings are applied only when the window is not already showing; a call while
            // it is visible just refreshes the list content.
            if (!it.isShowing) {
                it.isFocusable = true
                it.setBackgroundDrawable(ColorDrawable())
                it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                it.showAtLocation(findViewById<ImageView>(R.id.iv_back_p282), Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun dismissPop() {
        popTop?.let {
            if (it.isShowing) {
                // The keyboard is hidden before dismissing, so it does not stay up over the
                // activity.
                UIUtils.hideInput(findViewById<ImageView>(R.id.iv_back_p282))
                it.dismiss()
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done applies the quantity; other actions return false, so the default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            changeCount()
            return true
        }
        return false
    }

    private fun changeTopPosition(currentTopPosition: Int) {
        // The parameter shadows the field, hence the this. qualifier. A value other than 1 or 2
        // sets the fallback title but still reloads the lines. Every mode change reloads the
        // current document's lines, which replaces local quantity edits.
        this.currentTopPosition = currentTopPosition
        findViewById<TextView>(R.id.tv_title_bar_p282).text = when (this.currentTopPosition) {
            1 -> "货架操作 — 上架"
            2 -> "货架操作 — 下架"
            else -> "Error"
        }
        getOrderWLInfo()
    }

    private fun changeCount() {
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_back_p282))
        // The text is stored as entered, without parsing; commitHttp later sends the line only if
        // its value is above zero.
        val countStr = etDownNum?.text.toString().trim()
        mPersons[currentPosition].fqty = countStr
        adapter?.notifyItemChanged(currentPosition)
        dismissPop()
    }

    /**
     * These swipe callbacks only log the position.
     */
    override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        KLog.e(javaClass, "exception", "view swiped start: $pos")
    }

    override fun clearView(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        KLog.e(javaClass, "exception", "view swiped start: $pos")
    }

    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        KLog.e(javaClass, "exception", "view swiped start: $pos")
    }

    /**
     * Fills the whole canvas with the swipe background on each frame and draws a fixed-size label
     * at fixed coordinates, whatever dX is.
     */
    override fun onItemSwipeMoving(canvas: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
        val paint = Paint()
        paint.color = UIUtils.getColor(R.color.white)
        paint.textSize = 80f
        canvas.drawColor(UIUtils.getColor(R.color.green))
        canvas.drawText("删除", 200f, 190f, paint)
    }

    companion object {
        /**
         * ACTION_TYPE_INDEX and FROM_SLIDING_WL are the launch extras read in initData;
         * CODE_REQUEST_BEAN and DEPARTMENT_NAME are the result keys read in onActivityResult.
         */
        const val ACTION_TYPE_INDEX = "ACTION_TYPE_INDEX"

        const val FROM_SLIDING_WL = "FROM_SLIDING_WL"

        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"

        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"

        /**
         * Request codes, each one distinct, used to route results in onActivityResult.
         */
        const val REQUEST_CODE_WL = 3
        const val REQUEST_CODE_HJH = 5
        const val REQUEST_CODE_SHELF_UP = 6
        const val REQUEST_CODE_SHELF_EDIT_LU_BING = 7
        const val REQUEST_CODE_SELL_FBILLNO = 9
        const val REQUEST_CODE_PURCHASE_FBILLNO = 10
        const val REQUEST_CODE_OTHER_IN = 11
        const val REQUEST_CODE_PRODUCT_IN = 12
        const val REQUEST_CODE_OTHER_OUT = 13
        const val REQUEST_CODE_WAREHOUSE_CHANGE = 15
        const val REQUEST_CODE_LINGLIAO_FBILLNO = 16
    }
}
