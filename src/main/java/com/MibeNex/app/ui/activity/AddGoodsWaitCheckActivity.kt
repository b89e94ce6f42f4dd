/*
 * Runs a screen that loads the item lines of one source bill for a pending-inspection inbound
 * flow, and commits that bill with a chosen supplier, warehouses and entry type. The bill number
 * reaches the order-number field in three ways: typed in, picked from a list, or returned by the
 * server after a scanned code is posted. Scanned codes come either from a hardware scanner typing
 * into a focused field or from a camera screen. Each change to the bill number leads through
 * refreshData and getCodeInfo to succCode, which refills the shared list and overwrites the
 * supplier. Picker screens are started with distinct request codes, and onActivityResult copies
 * their reply, a display name plus an ID, into a view and a field. A warning query runs at start
 * and again when the popup's close button is pressed, and it opens a full-screen popup only when
 * it returns rows.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.InNotCompleteAdapter
import com.MibeNex.app.adapter.PurchaseInAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.InNotCompleteBean
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddGoodsWaitCheckActivity : BaseActivity() {
    /**
     * Popup content inflated once in initView; showPop wraps this same view in a PopupWindow, so
     * its child views and listeners are set up before any popup exists.
     */
    private var inflate: View? = null
    private var stateView: StateView? = null
    private var adapter: PurchaseInAdapter? = null
    /**
     * Backing list shared with PurchaseInAdapter; succCode clears and refills it in place, and the
     * item click handler indexes it by adapter position.
     */
    private val mPersons=ArrayList<OrderNumBean.ResultBean>()
    private var popupWindow: PopupWindow? = null
    private var llPopRoot: LinearLayout?=null
    private var rvPopWl: RecyclerView?=null
    private var tvPopClear: TextView?=null
    /**
     * Backing list of the popup adapter, replaced in place by succWarning.
     */
    private val mNotComplete=ArrayList<InNotCompleteBean.ResultBean>()
    private var popAdapter: InNotCompleteAdapter?=null
    /**
     * Set only by the defective-warehouse picker and sent as stockid on commit; the commit does
     * not require it to be set.
     */
    private var warehouseBLPID="" //仓库ID（不良品仓、良品仓）
    /**
     * Set only by the good-warehouse picker and sent as stocklpid on commit; the commit does not
     * require it to be set.
     */
    private var warehouseLPID="" //仓库ID（不良品仓、良品仓）
    /**
     * Written by the supplier picker, by the order-number picker, and by every succCode response,
     * so the last of these wins.
     */
    private var supplierID="" //供应商ID
    /**
     * Set by the entry-type picker; addWLCommitHttp refuses to post while it is empty.
     */
    private var fbillnoType=""
    //只扫描一次
    private var onlyScan=true
    /**
     * Sent as fid with each scanned code; it stays "0" until the plan picker returns an ID.
     */
    private var planID="0"
    /**
     * initView must run before initListener, because the listeners attach to the adapters and
     * popup views that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_goods_wait_check_layout)
        this.initView()
        this.initData()
        this.initListener()
    }
    /**
     * Builds the popup view tree and both list adapters over the shared lists, then focuses the
     * code field so that scanner input lands in it.
     */
    private fun initView() {
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl=inflate?.findViewById(R.id.rv_p181_goods)
        tvPopClear=inflate?.findViewById(R.id.tv_fclose_p181)
        rvPopWl?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter
        // The retry layout is what succCode shows for an empty result; tapping it reloads through
        // refreshData("").
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p587)) // 如果是Activity
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p587_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons)
        findViewById<RecyclerView>(R.id.rv_p587_list).adapter = adapter
        //扫码输入框获取焦点
        findViewById<EditText>(R.id.et_p587_code_num).isFocusable = true//可编辑
        findViewById<EditText>(R.id.et_p587_code_num).isFocusableInTouchMode = true//可触摸
        findViewById<EditText>(R.id.et_p587_code_num).requestFocus()
    }



    /**
     * Sends index 1 here, while the popup close button sends 2.
     */
    private fun initData() {
        qureyWarningHttp(1)
    }

    private fun initListener() {
        //返回
        findViewById<ImageView>(R.id.iv_p587_back).setOnClickListener {
            finish()
        }
        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).setOnRefreshListener {
            // An empty argument makes refreshData fall back to the bill number currently in the
            // field.
            refreshData("")
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
              refreshData("")
            }
        })
        //选择单号
        findViewById<TextView>(R.id.tv_p587_query_order).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, OrderNumPurchaseInActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", OrderNumPurchaseInActivity.FROM_WAIT_CHECK)
            baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
        }
        //单号模糊识别
        findViewById<ImageView>(R.id.iv_p587_fbillno_camera).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WAIT_CHECK_SCAN_FBILLNO) //单号扫描
            baseStartActivityForResult(intent,CAMERA_FBILLNO_REQUEST_CODE)
        }
        //入库类型
        findViewById<LinearLayout>(R.id.ll_p587_type).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, OtherInformationListActivity::class.java)
            intent.putExtra("FROM_INDEX", OtherInformationListActivity.FROM_WAIT_CHECK_ADD)
            baseStartActivityForResult(intent, REQUEST_CODE_IN_TYPE)
        }
        // 扫描二维码
        findViewById<ImageView>(R.id.iv_p587_camera).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WAIT_CHECK_SCAN) //源单扫描
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        //选择仓库-不良品仓
        findViewById<LinearLayout>(R.id.ll_p587_house).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION",WareHouseListActivity.WAIT_CHECK_RELATION)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        //选择仓库-良品仓
        findViewById<LinearLayout>(R.id.ll_p587_lphouse).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION",WareHouseListActivity.WAIT_CHECK_RELATION_LP)
            baseStartActivityForResult(intent, WAREHOUSE_LP_REQUEST_CODE)
        }
        //选择计划单号
        findViewById<LinearLayout>(R.id.ll_p587_plan).setOnClickListener {
            val intent = Intent(this@AddGoodsWaitCheckActivity, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER",PlanListActivity.WAIT_CHECK_RELATION)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p587_supplier).setOnClickListener {
            //选择供应商客户
            val intent = Intent(this@AddGoodsWaitCheckActivity, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM",SupplierListActivity.WAIT_CHECK_PURCHASE)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        //确定
        findViewById<TextView>(R.id.tv_p587_commit).setOnClickListener {
            addWLCommitHttp()
        }
        // Tapping a row opens the inspection screen for that item under the current bill. It does
        // nothing unless both the bill field and the row's item number are non-empty; a RESULT_OK
        // reply reloads the list.
        adapter?.setOnItemClickListener{ baseQuickAdapter, _, position ->
            val sourceNum=findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim()
            val actualKissing=mPersons[position].fitemidnumber
            //去点检物料
            if (UIUtils.isNull(sourceNum)||UIUtils.isNull(actualKissing)) return@setOnItemClickListener
            val intent = Intent(this@AddGoodsWaitCheckActivity, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX",EditItemEditActivity.FROM_WAIT_CHECK)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER",actualKissing)
            intent.putExtra("EDIT_ITEM_BEAN",sourceNum)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }
        //关闭弹窗
        tvPopClear?.setOnClickListener {
            //重新获取警告数据
            qureyWarningHttp(2)
            // The new warning query is sent before dismissing; if it returns rows, succWarning
            // calls showPop again and the popup reappears.
            dismissPop()
        }
        // Tapping the popup's root closes it without re-querying.
        llPopRoot?.setOnClickListener {
            dismissPop()
        }
        findViewById<EditText>(R.id.et_p587_code_num).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable) {
                val strCodeNoJp=s.toString().trim()
                if (UIUtils.isNull(strCodeNoJp)||!onlyScan) return
                onlyScan=false
                // The field's full text is read and sent 500 ms after the first non-empty input,
                // so the scanner can finish entering the code. Until that request finishes,
                // onlyScan stays false and further input is ignored.
                // Clearing the field fires this watcher again with empty text, which returns
                // early.
                findViewById<EditText>(R.id.et_p587_code_num).postDelayed({
                    // The field is read again at this point rather than using strCodeNoJp, so all
                    // characters typed during the 500 ms delay are included.
                    scanCodeInfoHttp(findViewById<EditText>(R.id.et_p587_code_num).text.toString().trim())
                    findViewById<EditText>(R.id.et_p587_code_num).setText("")
                },500)
            }
        })
    }
    /**
     * Returns at once when there is no data, so a cancelled picker leaves every field unchanged;
     * resultCode itself is never checked. Most pickers reply with a string list whose element 0 is
     * shown and element 1 is stored as an ID.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == data) return
        when (requestCode) {
            //选择单号
            ORDER_NUM_REQUEST_CODE->{
                val strList: ArrayList<String>? = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList==null||strList.isEmpty()) return
                // The order picker's list is read as supplier name, supplier ID and bill number,
                // in that order, so it must hold at least three entries.
                fillOrderNum(strList)
            }
            //二维码相机
            CAMERA_SAANER_REQUEST_CODE->{
                val strCodeNoJp = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(strCodeNoJp)) return
                // The camera path calls the same request as the scanner field without checking
                // onlyScan, and its completion sets onlyScan back to true as well.
                scanCodeInfoHttp(strCodeNoJp)
            }
            //单号相机
            CAMERA_FBILLNO_REQUEST_CODE->{
                val strCodeNoJp = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(strCodeNoJp)) return
                // The bill-number camera returns a single string, so the String overload writes it
                // into the field and reloads.
                fillOrderNum(strCodeNoJp)
            }
            EDIT_ITEM_REQUEST_CODE->{
                //点检物料返回
                val editeAfterRes = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(editeAfterRes)) return
                // Only the exact string "RESULT_OK" triggers a reload, and the reload uses the
                // bill number currently in the field.
                if ("RESULT_OK" == editeAfterRes) {
                    refreshData(findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim())
                }
            }
            //仓库选择-不良品仓
            WAREHOUSE_SELECT_REQUEST_CODE->{
                val strList = data.getStringArrayListExtra(
                        WAREHOUSE_REQUEST_BEAN) ?: return
                if (strList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p587_house).text = strList[0]
                warehouseBLPID=strList[1]
            }
            //仓库选择-良品仓
            WAREHOUSE_LP_REQUEST_CODE->{
                val strList = data.getStringArrayListExtra(
                    WAREHOUSE_REQUEST_BEAN) ?: return
                if (strList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p587_lphouse).text = strList[0]
                warehouseLPID=strList[1]
            }
            SUPPLIER_SELECT_REQUEST_CODE->{
                //供应商/客户选择
                val strList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (null == strList || strList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p587_supplier_name).text = strList[0]
                supplierID=strList[1]
            }
            PLAN_SELECT_REQUEST_CODE->{
                //计划员
                val strList: ArrayList<String>? = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (strList==null||strList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p587_plan).text = strList[0]
                planID=strList[1]
            }
            REQUEST_CODE_IN_TYPE->{
                //入库类型
                val strList = data.getStringArrayListExtra(
                    WAREHOUSE_REQUEST_BEAN) ?: return
                if (strList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p587_type_name).text = strList[0]
                fbillnoType = strList[1]
            }
        }
    }

    /**
     * Sets the supplier from the order picker's list, then hands the bill number at index 2 to the
     * String overload.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        findViewById<TextView>(R.id.tv_p587_supplier_name).text = strList[0]
        supplierID= strList[1]
        val billNo =strList[2]
        fillOrderNum(billNo)
    }

    /**
     * A non-empty numBill is written into the field first, so later reads of the field see it. An
     * empty one keeps the field's text; for example, numBill "" with "A1" in the field reloads
     * "A1".
     */
    private fun fillOrderNum(numBill: String) {
        val mBillNo=if (UIUtils.isNull(numBill)){
            findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim()
        }else{
            findViewById<EditText>(R.id.et_p587_order_num).setText(numBill)
            numBill
        }
        refreshData(mBillNo)
    }

    /**
     * Posts the scanned code together with the current bill number (sourceid) and planID (fid),
     * plus the fixed ftrantype 56 and nodd 1. Both the success and the failure handler set
     * onlyScan back to true, which reopens the scanner watcher.
     */
    private fun scanCodeInfoHttp(strCodeNoJp: String) {
        val billNo=findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim()
        val map= HashMap<String, Any?>()
        map["nodd"]="1"
        map["fid"] = planID
        map["ftrantype"] = "56"
        map["codestr"] = strCodeNoJp
        map["sourceid"] = billNo
        map["Fname"] = UIUtils.getUserBean().strUser
        val parser=RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/scanInputMingXi"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow is cold and runs only when launchIn starts it in lifecycleScope. It is
        // cancelled when the activity is destroyed, and its handlers run on the main thread, so
        // they can update views.
        flow { emit(parser.await()) }
                .onEach {
                    KLog.e(javaClass, "exception", arrayOf(it))
                    onlyScan=true
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", arrayOf(it.message))
                    onlyScan=true
                    erroSellOrder(it)
                }.launchIn(lifecycleScope)
    }
    /**
     * Checks the inputs in order: supplier (both the shown name and the ID), then bill number,
     * then entry type. The first one missing shows a toast and stops the commit; the warehouses
     * and the plan are not checked.
     */
    private fun addWLCommitHttp() {
        val supplierName=findViewById<TextView>(R.id.tv_p587_supplier_name).text.toString().trim()
        val billNo=findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim()
        if (UIUtils.isNull(supplierName)||UIUtils.isNull(supplierID)){
            UIUtils.showToastDefault("请设置供应商")
            return
        }
        if (UIUtils.isNull(billNo)){
            UIUtils.showToastDefault("请设置源单号")
            return
        }
        if (UIUtils.isNull(fbillnoType)){
            UIUtils.showToastDefault("请设置入库类型")
            return
        }
        val map= HashMap<String, Any?>()
        map["nodd"]="1"
        map["FSourceBillNo"] = billNo
        map["stockid"] = warehouseBLPID
        map["stocklpid"] = warehouseLPID
        map["fbillnoType"] = fbillnoType
        map["custid"] = supplierID
        map["ftrantype"] = "56"
        map["Fname"] = UIUtils.getUserBean().strUser
        val parser= RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/orderCommit"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        flow { emit(parser.await()) }
                .onEach {
                    KLog.e(javaClass, "exception", arrayOf(it))
                    succCommit(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", arrayOf(it.message))
                    erroCommit(it)
                }.launchIn(lifecycleScope)
    }
    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }
    /**
     * On code 200 it clears only the bill and supplier-name views; supplierID and the list are
     * left as they were. The server message is passed on whatever the code is.
     */
    private fun succCommit(result: String?) {
        val resultObj = JSON.parseObject(result)
        // A missing or non-integer code makes this cast throw, and the flow's catch then shows
        // that exception's message through erroCommit.
        val code = resultObj["code"] as Int
        if (code == 200) {
            findViewById<EditText>(R.id.et_p587_order_num).setText("")
            findViewById<TextView>(R.id.tv_p587_supplier_name).setText("")
        }
        playTextSpeachAndShowToast(resultObj["message"] as String?, true)
    }
    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }
    /**
     * 成功返回数据
     */
    private fun succSellOrder(result: String?) {
        // On code 200 the result field is taken as a bill number, written into the field and
        // loaded. The message is passed on for every code.
        val resultObj = JSON.parseObject(result)
        val code = resultObj["code"] as Int
        if (code == 200) {
            val billNo=resultObj["result"] as String?
            findViewById<EditText>(R.id.et_p587_order_num).setText(billNo)
            refreshData(billNo)
        }
        playTextSpeachAndShowToast(resultObj["message"] as String?, true)
    }
    /**
     * A null or empty argument falls back to the field's text; for example, refreshData("") with
     * "B7" in the field loads "B7".
     */
    private fun refreshData(liaoNum: String?) {
        getCodeInfo(if (UIUtils.isNull(liaoNum)) findViewById<EditText>(R.id.et_p587_order_num).text.toString().trim() else liaoNum)
    }

    /**
     * Requests the lines of source bill liaoNum, with fbillno left blank and type 1. The reply
     * goes to succCode, and any failure goes to erroCode.
     */
    private fun getCodeInfo(liaoNum: String?) {
        val map= HashMap<String, Any?>()
        map["sourceid"]=liaoNum
        map["fbillno"]=""
        map["nodd"]="1"
        map["type"]="1"
        map["ftrantype"]="56"
        map["Fname"]=UIUtils.getUserBean().strUser
        val parser=RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        flow { emit(parser.await()) }
                .onEach {
                    KLog.e(javaClass, "exception", arrayOf(it))
                    succCode(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", arrayOf(it.message))
                    erroCode(it)
                }.launchIn(lifecycleScope)
    }

    /**
     * Stops the pull-to-refresh spinner before showing the error, so it does not keep spinning
     * after a failed load.
     */
    private fun erroCode(error: Throwable) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).isRefreshing = false
        UIUtils.showToastDefault(error.message)
    }
    /**
     * The spinner is stopped whatever the code is. On code 200 the list is replaced, and an empty
     * result shows the retry view. The supplier name and supplierID are then overwritten from the
     * response even when the code is not 200, replacing any supplier picked earlier.
     */
    private fun succCode(result: String?) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p587).isRefreshing = false
        val orderNumBean=JSON.parseObject(result, OrderNumBean::class.java)
        val code=orderNumBean.code
        if (code!=null&&code==200){
            val resultBn=orderNumBean.result
            mPersons.clear()
            if (resultBn==null||resultBn.isEmpty()){
                stateView?.showRetry()
            }else{
                mPersons.addAll(resultBn)
                stateView?.showContent()
            }
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_p587_supplier_name).text=UIUtils.nullClear(orderNumBean?.fsupplyidname)
        supplierID=UIUtils.nullClear("${orderNumBean?.fsupplyid}")
        UIUtils.showToastDefault(orderNumBean.message)
    }

    /**
     * Posts type as index with ftrantype 56; a failure only shows a toast.
     */
    private fun qureyWarningHttp(type:Int) {
        val map= HashMap<String, Any?>()
        map["index"]=type
        map["ftrantype"]="56"
        val parser=RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryInNotComplete"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        flow { emit(parser.await()) }
                .onEach {
                    succWarning(it)
                }
                .catch {
                    UIUtils.showToastDefault(it.message)
                }.launchIn(lifecycleScope)
    }
    /**
     * When the code is not 200, it only shows a toast. On code 200 it clears the list, and it
     * shows the popup only if the result has at least one row.
     */
    private fun succWarning(results: String?){
        val orderBean=JSON.parseObject(results, InNotCompleteBean::class.java)
        val code=orderBean.code
        if (code==null||code!=200){
            UIUtils.showToastDefault(orderBean?.message)
        }else{
            mNotComplete.clear()
            val resAllList=orderBean.result
            if (resAllList==null||resAllList.isEmpty()) return
            mNotComplete.addAll(resAllList)
            popAdapter?.notifyDataSetChanged()
            showPop()
        }
    }
    /**
     * The PopupWindow is created once, full screen, around the inflated view. It is shown centred
     * in the window that holds the back button, and the isShowing check prevents showing it twice.
     */
    private fun showPop() {
        if (popupWindow == null) popupWindow = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        if (null != popupWindow && !popupWindow!!.isShowing)
            popupWindow?.showAtLocation(findViewById<ImageView>(R.id.iv_p587_back), Gravity.CENTER, 0, 0)
    }
    private fun dismissPop() {
        if (popupWindow != null && popupWindow!!.isShowing) popupWindow?.dismiss()
    }

    /**
     * Dismisses the popup before the activity's window is torn down, so it is not left attached to
     * that window.
     */
    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }
    /**
     * The private request codes are distinct values that route onActivityResult replies to their
     * branch. The public strings are the extra names this screen reads from those replies.
     */
    companion object {
        //点检物料回调码
        private const val EDIT_ITEM_REQUEST_CODE = 11
        //供应商客户回调码
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7
        //源单号相机回调码
        private const val CAMERA_SAANER_REQUEST_CODE = 9
        //单号相机回调码
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13
        //不良仓库相机回调码
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5
        //良品仓库相机回调码
        private const val WAREHOUSE_LP_REQUEST_CODE = 15
        //计划订单选择回调码
        private const val PLAN_SELECT_REQUEST_CODE = 3
        //类型选择
        private const val REQUEST_CODE_IN_TYPE = 16
        //源单号选择回调码
        private const val ORDER_NUM_REQUEST_CODE = 10
        //条码
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        //源单号
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
         //供应商客户部门人员选择回调码
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
        //仓库回调码
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"
        /**
         * Extra name under which the plan picker's reply list is read.
         */
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
        //编辑物料码
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
    }
}
