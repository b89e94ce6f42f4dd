/*
 * Runs a shelving screen in which goods are put on or taken off shelves by scanning codes. A popup
 * menu picks the mode (on, off, or a separate stock-count screen) and, through other list screens,
 * the source document. Codes arrive from the camera scan screen or from the text field. Each code
 * is posted to the ScanShangJia endpoint, and on success the getScanList endpoint reloads the rows
 * shown in the RecyclerView. Requests share the mode (currentTopPosition, sent as FLag), the
 * document type code (actionftrantype), the plan fid (currentFid) and the document number read
 * back from tv_fbillno_text_p212.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditLuBingAdapter
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.bean.ShelfCommitBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.MibeNex.app.utils.UIUtils.Companion.userBean
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.activity_shelf_edit_lu_bing.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class ShelfEditLuBingActivity : BaseActivity() {
    /**
     * Inflated once in initView and reused for every popup showing; both views below are looked up
     * inside it.
     */
    private var inflateTop: View?=null
    private var rvTopRootP212: RecyclerView?=null
    /**
     * A tap on this frame dismisses the popup.
     */
    private var llTopRootP212: FrameLayout?=null
    private var popTop: PopupWindow?=null
    /**
     * Entry 0 of each menu is a prompt row: picking it only shows a toast and leaves the popup
     * open.
     */
    private val mTopList = mutableListOf<String>("操作选择", "货架操作 — 上架", "货架操作 — 下架", "货架操作 — 盘点")
    private val mUpList = mutableListOf<String>("单据选择", "采购入库", "其他入库", "产品入库")
    private val mDownList = mutableListOf<String>("单据选择", "销售出库", "其他出库")
    private var topAdapter: TextAdapter?=null
    /**
     * Backing list for topAdapter; showPop clears and refills this same instance, then notifies
     * the adapter.
     */
    private var mList=ArrayList<String>()
    private var adapter: ShelfEditLuBingAdapter?=null
    /**
     * Backing list for the main adapter; succList either replaces its contents or marks every
     * existing row with setSuccess(2).
     */
    private var mPersons=ArrayList<ShelfCommitBean.ResultBean>()
    /**
     * 1 is shelving on and 2 is shelving off; it is sent as FLag and decides which document menu
     * tv_fbillno opens.
     */
    private var currentTopPosition=1
    /**
     * Set only when a document is picked: purchase 1, other-in 10, product-in 2, sell-out 21,
     * other-out 29. Switching the mode does not reset it.
     */
    private var actionftrantype="1"
    /**
     * Last scanned code from either source; succCommit falls back to it when scanStr is empty.
     */
    private var scanSecondText=""
    /**
     * Gate for the text field: only one delayed commit is scheduled at a time, and it reopens when
     * that request succeeds or fails.
     */
    private var onlyScan=true
    /**
     * initView must run before initData, because initData writes the title and can receive list
     * results that need the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_lu_bing)
        initView()
        initData()
        initListener()
    }
    private fun initView(){
        inflateTop = View.inflate(this, R.layout.pop_shelf_top_layout, null)
        rvTopRootP212=inflateTop?.findViewById(R.id.rv_top_root_p212)
        llTopRootP212=inflateTop?.findViewById(R.id.ll_top_root_p212)
        rv_parent_p212.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ShelfEditLuBingAdapter(R.layout.item_shelf_edit_lu_bing_layout, mPersons)
        rv_parent_p212.adapter = adapter
        rvTopRootP212?.layoutManager=LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        topAdapter =TextAdapter(R.layout.pop_text_item_layout, mList)
        rvTopRootP212?.adapter=topAdapter
    }
    private fun initData(){
        // Defaults to 1 (on). Any value other than 1 or 2 titles the bar "Error" but is still
        // stored and sent as FLag.
        changeTopPosition(intent.getIntExtra(ACTION_TYPE_INDEX, 1))
        // No document number is set yet, so this first load is sent with type "2".
        launchScanerListHttp()
    }
    private fun initListener(){
        iv_back_p212.setOnClickListener {
            finish()
        }
        tv_hwh_p212.setOnClickListener {
            scanerHwh()
        }
        tv_title_bar_p212.setOnClickListener {
            showPop(1)
        }
        llTopRootP212?.setOnClickListener {
            dismissPop()
        }
        tv_house_p212.setOnClickListener {
            var intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_HOUSE)
            baseStartActivityForResult(intent, REQUEST_CODE_HOUSE)
        }
        // Quantity cannot be set from this screen; tapping only shows a hint.
        tv_num_p212.setOnClickListener {
            showToastDefault("请手动修改数量")
        }
        tv_wl_p212.setOnClickListener {
            scanerWL()
        }
        // Mode 1 opens the inbound document menu and mode 2 the outbound one; any other mode does
        // nothing.
        tv_fbillno_p212.setOnClickListener {
            when(currentTopPosition){
                1-> showPop(2)
                2->showPop(3)
            }
        }
        // The plan picked there supplies currentFid, which is sent as fid with every commit.
        tv_plan_p212.setOnClickListener {
            var  intent= Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER",PlanListActivity.FROM_SHELF_EDIT_LU_BING)
            baseStartActivityForResult(intent,REQUEST_CODE_SHELF_EDIT_LU_BING)
        }

        // currentParam 1 opens the material scanner and any other value opens the location
        // scanner. It becomes 1 after a location result or a non-empty list, and 2 after an empty
        // list.
        tv_scaner_p212.setOnClickListener {
            if (currentParam==1){
                scanerWL()
            }else{
                scanerHwh()
            }
        }
        // Only the mode and document type are passed, not the tapped row. Returning with data
        // reloads the list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            var intent=Intent(this, ShelfEditDetailLuBingActivity::class.java)
            intent.putExtra("FROM_INDEX",ShelfEditDetailLuBingActivity.FROM_SHELF_EDIT)
            intent.putExtra("FROM_ACTION",currentTopPosition)
            intent.putExtra("FROM_TRANTYPE",actionftrantype)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_DETAIL)
        }
        // currentAction records which menu is showing, so the same position means different things
        // in each branch.
        topAdapter?.setOnItemClickListener { adapter, view, position ->
            when (currentAction) {
                1->when(position){
                    0-> showToastDefault("请选择具体操作")
                    // Stock count opens its own screen, chosen by UIUtils.isLuBing(), and leaves
                    // currentTopPosition unchanged.
                    3->  {
                        if (UIUtils.isLuBing()){
                            baseStartActivity(Intent(this, ShelfEditPanDianLuBingActivity::class.java))
                        }else{
                            baseStartActivity(Intent(this, ShelfEditPanDianOtherActivity::class.java))
                        }
                    }
                    else->{
                        // Positions 1 and 2 become the new mode. The chosen document number and
                        // actionftrantype are kept for the reload.
                        changeTopPosition(position)
                        launchScanerListHttp()
                    }
                }
                2->when(position){
                    0-> showToastDefault("请选择具体单据类型")
                    // Each document list returns its chosen order bean through onActivityResult
                    // under its own request code.
                    1->{ intent=Intent(this, PurchaseInListActivity::class.java)
                        intent.putExtra("FROM_INDEX",PurchaseInListActivity.FROM_SHELF_EDIT)
                        baseStartActivityForResult(intent,REQUEST_CODE_PURCHASE_FBILLNO)}
                    2->{intent=Intent(this, OtherInListActivity::class.java)
                        intent.putExtra("FROM_INDEX",OtherInListActivity.FROM_SHELF_EDIT)
                        baseStartActivityForResult(intent,REQUEST_CODE_OTHER_IN)}
                    3->{intent=Intent(this, ProductInListActivity::class.java)
                        intent.putExtra("FROM_INDEX",ProductInListActivity.FROM_SHELF_EDIT)
                        baseStartActivityForResult(intent,REQUEST_CODE_PRODUCT_IN)}
                }
                3->when(position){
                    0-> showToastDefault("请选择具体单据类型")
                    1->{ intent=Intent(this, SellOutListActivity::class.java)
                        intent.putExtra("FROM_INDEX",SellOutListActivity.FROM_SHELF_EDIT)
                        baseStartActivityForResult(intent,REQUEST_CODE_SELL_FBILLNO)}
                    2->{intent=Intent(this, OtherOutListActivity::class.java)
                        intent.putExtra("FROM_INDEX",OtherOutListActivity.FROM_SHELF_EDIT)
                        baseStartActivityForResult(intent,REQUEST_CODE_OTHER_OUT)}
                }
            }
            // The popup stays open on the prompt row so another entry can be chosen.
            if (position!=0){
                dismissPop()
            }
        }

        et_scan_p212.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                var keyCode=s.toString().trim()
                if (!isNull(keyCode)){
                    // scanStr keeps the typed code until a camera result clears it, so succCommit
                    // can show it after the server replies.
                    scanStr=keyCode
                    scanSecondText=scanStr
                    KLog.e(javaClass, "exception", arrayOf<String>("keyCode: $scanStr"))
                    if (onlyScan){
                        onlyScan=false
                        // The lambda reads the scanStr property when it runs, so text that changes
                        // within the 500 ms is what gets committed.
                        et_scan_p212.postDelayed({
                            launchCommitHttp(scanStr)
                            // Clearing fires afterTextChanged again with empty text. onlyScan is
                            // still false until the request ends, so no second commit is
                            // scheduled.
                            et_scan_p212.setText("")
                        },500)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch reads extras, so results without data are ignored. resultCode is not
        // checked.
        if (data==null)return
        when (requestCode) {
            REQUEST_CODE_SHELF_EDIT_LU_BING->{
                // Expects the name at index 0 and the plan fid at index 1.
                var stringArrayListExtra = data.getStringArrayListExtra(DEPARTMENT_NAME) as ArrayList<String>
                if (stringArrayListExtra.isEmpty())return
                tv_plan_text_p212.text = stringArrayListExtra[0]
                currentFid = stringArrayListExtra[1]

            }
            REQUEST_CODE_HOUSE->{
                // The !! throws if the picker returns no list under CODE_REQUEST_BEAN.
                var stringArrayListExtra = data.getStringArrayListExtra(CODE_REQUEST_BEAN)!!
                if (stringArrayListExtra.isEmpty())return
                tv_house_text_p212.text=stringArrayListExtra[0]
            }
            REQUEST_CODE_HWH->{
                var str= data.getStringExtra(CODE_REQUEST_BEAN)
                if (isNull(str)){
                    return
                }
                // After a location is entered, the scan button next opens the material scanner.
                // scanStr is cleared so succCommit shows this camera code from scanSecondText.
                setParams(1)
                tv_hwh_text_p212.text=str
                str?.let { scanSecondText=it }
                scanStr=""
                launchCommitHttp(str)
            }
            // Returning from the detail screen with data always reloads the list.
            REQUEST_CODE_SHELF_DETAIL->{
                launchScanerListHttp()
            }
            // In each document branch below, a blank number aborts with a toast. Otherwise the
            // number is shown, the type code is set, and the reload is sent with type "1" because
            // the number is now non-empty.
            REQUEST_CODE_SELL_FBILLNO->{
                var bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as SellOutListBean.ResultBean.OrderBean
                if (isNull(bean.fBillNo)){
                    showToastDefault("销售单据获取异常")
                    return
                }
                tv_fbillno_text_p212.text=bean.fBillNo
                actionftrantype="21"
                launchScanerListHttp()
            }
            REQUEST_CODE_PURCHASE_FBILLNO->{
                var bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as PurchaseInListBean.ResultBean.OrderBean
                if (isNull(bean.fBillNo)){
                    showToastDefault("采购单据获取异常")
                    return
                }
                tv_fbillno_text_p212.text=bean.fBillNo
                actionftrantype="1"
                launchScanerListHttp()
            }
            REQUEST_CODE_OTHER_IN->{
                var bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as OtherInListBean.ResultBean.OrderBean
                if (isNull(bean.fBillNo)){
                    showToastDefault("其他入库单据获取异常")
                    return
                }
                tv_fbillno_text_p212.text=bean.fBillNo
                actionftrantype="10"
                launchScanerListHttp()
            }
            REQUEST_CODE_PRODUCT_IN->{
                var bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as ProductInListBean.ResultBean.OrderBean
                if (isNull(bean.fBillNo)){
                    showToastDefault("产品入库单据获取异常")
                    return
                }
                tv_fbillno_text_p212.text=bean.fBillNo
                actionftrantype="2"
                launchScanerListHttp()
            }
            REQUEST_CODE_OTHER_OUT ->{
                var bean = data.getSerializableExtra(CODE_REQUEST_BEAN) as OtherOutListBean.ResultBean.OrderBean
                if (isNull(bean.fBillNo)){
                    showToastDefault("其他出库单据获取异常")
                    return
                }
                tv_fbillno_text_p212.text=bean.fBillNo
                actionftrantype="29"
                launchScanerListHttp()
            }
            // Material code from the camera. It is shown at once and committed with scanStr
            // cleared, the same way as the location branch.
            REQUEST_CODE_SHELF_UP ->{
                var str=data.getStringExtra(CODE_REQUEST_BEAN) as String
                if (isNull(str)){
                    return
                }
                tv_wl_text_p212.text=str
                scanSecondText=str
                scanStr=""
                launchCommitHttp(str)
            }
        }
    }

    private var currentParam=1//当前的参数的位置
    private fun launchScanerListHttp(){
        scanerListHttp()
    }
    /**
     * Only two values are used: 1 for a material scan next and 2 for a location scan next.
     */
    private fun setParams(param :Int){currentParam=param }


    private fun scanerHwh(){
        var  intent=Intent(this, ScanCodeHMSActivity::class.java)
        intent.putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_HWH)
        baseStartActivityForResult(intent,REQUEST_CODE_HWH)
    }
    private fun scanerWL(){
        var  intent=Intent(this, ScanCodeHMSActivity::class.java)
        intent.putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_SHELF_EDIT_UP_LUBING)
        baseStartActivityForResult(intent, REQUEST_CODE_SHELF_UP)
    }

    /**
     * Stays empty until a plan is chosen, and is sent as fid in that case.
     */
    private var currentFid=""
    private fun launchCommitHttp(wlOrHw:String?){
        commitHttp(wlOrHw)

    }
    /**
     * fitemidnumber carries either a material or a location code. The reply's isWuLiao decides
     * which label shows it.
     */
    private fun commitHttp(wlOrHw: String?){
        var fbillno: String =tv_fbillno_text_p212.text.toString().trim()
        val map = HashMap<String, Any?>()
        map["fid"] = currentFid
        map["FLag"] = currentTopPosition
        map["fitemidnumber"] = wlOrHw
        map["FBillNo"] = nullClear(fbillno)
        map["Fname"] = userBean.strUser
        // Collected in lifecycleScope, so callbacks run on the main thread and stop when the
        // activity is destroyed. A cancelled request reaches neither onEach nor catch, so onlyScan
        // would stay false.
        RxHttp.postJson(getHttpUrl("/api/goodsshelves/ScanShangJia"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", arrayOf<String>(it))
                onlyScan=true
                // An exception thrown while handling the reply is upstream of catch below, so it
                // is reported through erroCommit as well.
                succCommit(it)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", arrayOf(e.message))
                onlyScan=true
                erroCommit(e)
            }
            .launchIn(lifecycleScope)
    }
    /**
     * The error's message is passed to playTextSpeach instead of being toasted.
     */
    private fun erroCommit(e : Throwable){
        playTextSpeach(e.message)
    }
    private var scanStr=""
    /**
     * scanStr is filled only by the text field and cleared by camera results, while scanSecondText
     * is also set by camera results.
     * The non-empty scanStr wins. An isWuLiao value of 200 writes to the material field, and any
     * other value writes to the location field.
     */
    private fun succCommit(responses: String?){
        var parseObject = JSON.parseObject(responses, ShelfCommitBean::class.java)
        var result: String?
        if (parseObject.code!=null&&parseObject.code==200){
            result="成功"
            KLog.e(javaClass, "exception", arrayOf<String>(String.format("%s-%s-", scanStr,scanSecondText)))
            if (parseObject.isWuLiao()!=null&&parseObject.isWuLiao()==200){
                //200为物料
                if (scanStr.isEmpty()){
                    tv_wl_text_p212.text=scanSecondText
                }else{
                    tv_wl_text_p212.text=scanStr
                }
            }else{
                //非200为货位号
                if (scanStr.isEmpty()){
                    tv_hwh_text_p212.text=scanSecondText
                }else{
                    tv_hwh_text_p212.text=scanStr
                }
            }
            // After each successful scan, the list is reloaded so the rows reflect the server
            // state.
            launchScanerListHttp()
        }else{
            result="错误"
        }
        // The server message is spoken when present; otherwise the fixed result word is spoken.
        if (parseObject.message.isNullOrEmpty()){
            playTextSpeach(result)
        }else{
            playTextSpeach(parseObject.message)
        }

    }

    private fun scanerListHttp(){
        var fbillno:String = tv_fbillno_text_p212.text.toString().trim()
        // Type "1" asks for the chosen document's rows and "2" is sent when no document number is
        // set.
        val type = if (isNull(fbillno))"2" else "1"
        val map = HashMap<String, Any?>()
        map["actionftrantype"] = actionftrantype
        map["FLag"] = currentTopPosition
        map["type"] = type
        map["FBillNo"] = nullClear(fbillno)
        map["Fname"] = userBean.strUser
        RxHttp.postJson(getHttpUrl("/api/goodsshelves/getScanList"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", arrayOf<String>(it))
                succList(it)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", arrayOf(e.message))
                erroList(e)
            }
            .launchIn(lifecycleScope)
    }
    private fun succList(responses: String?){
        var parseObject = JSON.parseObject(responses, ShelfCommitBean::class.java)
        if (parseObject.code!=null&&parseObject.code==200){
            // A non-empty result replaces all rows. An empty result keeps the current rows, marks
            // each with setSuccess(2), and switches the scan button to the location scanner.
            if (!parseObject.result.isNullOrEmpty()){
                setParams(1)
                mPersons.clear()
                mPersons.addAll(parseObject.result!!)
                adapter?.notifyDataSetChanged()
            }else{
                setParams(2)
                for (i in mPersons){
                    i.setSuccess(2)
                }
                adapter?.notifyDataSetChanged()
            }
        }
        // The server message is toasted whatever the code, including on failure.
        showToastDefault(parseObject.message)
    }
    private fun erroList(responses: Throwable) {
        showToastDefault(responses.message)
    }
    @SuppressLint("SetTextI18n")
    private fun changeTopPosition(position: Int){
        currentTopPosition=position
        tv_title_bar_p212.text= when (currentTopPosition) {
            1 -> "货架操作 — 上架"
            2 -> "货架操作 — 下架"
            else -> "Error"
        }
    }
    private var currentAction=1//1为货架操作，2为货架上架，3为货架下架
    /**
     * The PopupWindow is created once and reused. If it is already showing, only its list contents
     * change.
     */
    private fun showPop(currentaction:Int){
        currentAction=currentaction
        mList.clear()
        when(currentAction){
            1-> mList.addAll(mTopList)
            2-> mList.addAll(mUpList)
            3-> mList.addAll(mDownList)
        }
        topAdapter?.notifyDataSetChanged()
        if (popTop==null){
            popTop= PopupWindow(inflateTop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // iv_back_p212 only supplies the window token; the full-screen popup is centred.
        if (popTop?.isShowing!=true)popTop?.showAtLocation(iv_back_p212, Gravity.CENTER, 0, 0)
    }
    private fun dismissPop(){
        if (popTop?.isShowing==true)popTop?.dismiss()
    }
    /**
     * The request codes tell onActivityResult which picker returned. The extra keys must match
     * those written by the other screens.
     */
    companion object{
        const val ACTION_TYPE_INDEX="ACTION_TYPE_INDEX"
        const val CODE_REQUEST_BEAN="CODE_REQUEST_BEAN"
        const val DEPARTMENT_NAME="DEPARTMENT_NAME"
        const val REQUEST_CODE_HWH=3
        const val REQUEST_CODE_HOUSE=5
        const val REQUEST_CODE_SHELF_UP=6
        const val REQUEST_CODE_SHELF_EDIT_LU_BING=7
        const val REQUEST_CODE_SHELF_DETAIL=8
        const val REQUEST_CODE_SELL_FBILLNO=9//销售单号
        const val REQUEST_CODE_PURCHASE_FBILLNO=10//采购单号
        const val REQUEST_CODE_OTHER_IN=11//其他入库单号
        const val REQUEST_CODE_PRODUCT_IN=12//产品入库单号
        const val REQUEST_CODE_OTHER_OUT=13//其他出库单号
    }
}
