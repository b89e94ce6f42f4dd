/*
 * Shows one material line chosen in an order or goods screen, lets the user edit or remove it, and
 * hands the result back to the calling screen. onCreate reads a mode code from the intent. That
 * code picks which bean type is read, whether save and remove are shown, and which result key is
 * used. The form is filled from the bean first; then a POST by material code refreshes the details
 * and sets currentFitemid and currentFStatus, which the attachment, audit and unaudit buttons rely
 * on. Audit and unaudit call isCheckAccess, then saleOrderStatus, then repeat the detail lookup;
 * every request runs as a one-shot flow on lifecycleScope.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.GoodListDetailBean
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import java.math.BigDecimal

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 选择物料之后，点击recycleview的item跳转到此界面
 */
class SelectedGoodListDetailActivity : BaseActivity() {

    /**
     * Set once in initView and read in succName to pick field labels; beiXiang is tested first, so
     * it wins when both are true.
     */
    private var beiXiang = false
    private var ningXin = false

    /**
     * Material code sent as gxcode by getWLInfo. It comes from fnumber or fnumber_wl, depending on
     * which bean was read. When it is empty or null, no lookup runs.
     */
    private var fitemidfnumber:String?=""
    /**
     * Stays empty until succName stores the looked-up item id. While empty, the attachment button
     * does nothing and checkStatusHttp refuses with a toast.
     */
    private var currentFitemid = ""
    /**
     * Mode code from the START_FROM_ADD_SELL_ORDER_SINGLE_GOODS extra, or -1 when absent. It is
     * read again by the warehouse, remove and save listeners to choose their behaviour.
     */
    private var fromIndex = -1

    /**
     * The Int constants (13, 15, 16, 19 to 22) are values of the mode extra; the String constants
     * are intent extra keys; 18 is the request code for the warehouse picker.
     */
    companion object {

        /**
         * 是否从新增销售订单界面跳转到此
         */
        const val START_FROM_ADD_SELL_ORDER_SINGLE_GOODS = "START_FROM_ADD_SELL_ORDER_SINGLE_GOODS"

        /**
         * 从新增销售订单界面跳转到此
         */
        const val START_OF_ADD_SELL_ORDER_ACTIVITY = 13

        /**
         * 单个物料从销售订单跳转过来的值
         */
        const val ADD_SELL_ORDER_SINGLE_GOODS_BEAN = "ADD_SELL_ORDER_SINGLE_GOODS_BEAN"

        /**
         * 从新增采购订单界面跳转到此
         */
        const val START_OF_ADD_PURCHASE_ORDER_ACTIVITY = 15

        /**
         * 从物料界面跳转到此
         */
        const val START_GOODS_ACTIVITY = 16

        /**
         * 从物料界面传递过来的物料
         */
        const val START_GOODS_ACTIVITY_GOODS_BEAN = "START_GOODS_ACTIVITY_GOODS_BEAN"

        /**
         * 从选择物料跳转过来的增加
         */
        const val ADD_SELL_ORDER_SELECTED_GOODS_BEAN = "ADD_SELL_ORDER_SELECTED_GOODS_BEAN"

        /**
         * 从选择物料跳转过来的删除
         */
        const val ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE = "ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE"

        /**
         * 领料
         */
        const val FROM_PICK_GOODS = 19
        /**
         * 领料计划
         */
        const val FROM_PICK_GOODS_PLAN = 20
        /**
         * 直接入库
         */
        const val FROM_PRODUCT_IN = 21
        /**
         * 采购申请
         */
        const val FROM_PURCHASE_APPLY = 22
        /**
         * 传递值
         */
        const val SELECT_SINGLE_GOODS_BEAN = "SELECT_SINGLE_GOODS_BEAN"

        /**
         * 仓库
         */
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"

        /**
         * 仓库列表的requestcode
         */
        private const val REQUEST_CODE_WAREHOUSE_LIST = 18

    }

    /**
     * 采购的物料
     */
    private var goodsBean: AddNew02SellOrderBean? = null

    /**
     * 采购的物料
     */
    private var goodsBean02: GoodsBean.ResultBean? = null

    /**
     * 当前审核状态
     */
    private var currentFStatus = 0


    /**
     * Order matters: the layout must be set before any findViewById, and initView sets the label
     * flags before initData starts the lookup whose callback reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_goods_single_detail)
        initView()
        initData()
        initListener()

    }

    private fun initView() {
        beiXiang = UIUtils.isBeiXiang()
        ningXin = UIUtils.isNingXinT()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Example: a caller that sends no mode gets -1 and falls to the else branch, which reads
        // SELECT_SINGLE_GOODS_BEAN like the pick and apply modes.
        fromIndex = intent.getIntExtra(START_FROM_ADD_SELL_ORDER_SINGLE_GOODS,-1)
        when (fromIndex){
            // The only mode that reads a GoodsBean.ResultBean, into goodsBean02, and the only one
            // that leaves goodsBean null; hiding save and remove keeps the later goodsBean!! uses
            // out of reach.
            START_GOODS_ACTIVITY ->{
                goodsBean02 = intent.getSerializableExtra(START_GOODS_ACTIVITY_GOODS_BEAN) as GoodsBean.ResultBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.INVISIBLE
                fitemidfnumber = goodsBean02?.fnumber
            }

            // Sell and purchase order modes read the bean under ADD_SELL_ORDER_SINGLE_GOODS_BEAN;
            // every later branch uses SELECT_SINGLE_GOODS_BEAN instead.
            START_OF_ADD_SELL_ORDER_ACTIVITY ->{
                goodsBean = intent.getSerializableExtra(ADD_SELL_ORDER_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }

            START_OF_ADD_PURCHASE_ORDER_ACTIVITY ->{
                goodsBean = intent.getSerializableExtra(ADD_SELL_ORDER_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }

            FROM_PICK_GOODS ->{
                goodsBean = intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }
            FROM_PICK_GOODS_PLAN ->{
                goodsBean = intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }
            FROM_PRODUCT_IN ->{
                goodsBean = intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }
            FROM_PURCHASE_APPLY ->{
                goodsBean = intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }
            else ->{
                goodsBean = intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN) as AddNew02SellOrderBean
                findViewById<TextView>(R.id.tv_single_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_single_remove).visibility = View.VISIBLE
                fitemidfnumber = goodsBean?.fnumber_wl
            }
        }
        // Runs after the branch so exactly one of goodsBean and goodsBean02 is set when the form
        // is filled.
        setDetailInfo()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_single_back).setOnClickListener {
            finish()
        }

        // Needs the item id from a finished lookup, so a tap before succName has run is ignored.
        findViewById<TextView>(R.id.tv_single_file).setOnClickListener {
            if (UIUtils.isNull(currentFitemid)){
                return@setOnClickListener
            }
            val intent = Intent(this, FileManagerListActivity::class.java)
            intent.putExtra("FROM_INDEX", FileManagerListActivity.FROM_GOODS_DETAIL_UPLOAD_FILE)
            intent.putExtra("FROM_BEAN", currentFitemid)
            baseStartActivity(intent)
        }

        // Disabled in the read-only goods mode; in every other mode the picker's answer is handled
        // in onActivityResult under REQUEST_CODE_WAREHOUSE_LIST.
        findViewById<LinearLayout>(R.id.ll_single_warehouse).setOnClickListener {
            if(START_GOODS_ACTIVITY == fromIndex){
                return@setOnClickListener
            }
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra(
                "FROM_STOCK_FILT_CINDITION",
                WareHouseListActivity.FROM_SELECTED_GOODS_SINGLE_DETAIL
            )
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        /**
         * 删除
         */
        findViewById<TextView>(R.id.tv_single_remove).setOnClickListener {
            val intent = Intent()
            // The result key depends on the caller. A caller not listed here gets
            // SINGLE_SELECTED_GOODS_BEAN_DELETE.
            when (fromIndex){
                START_OF_ADD_SELL_ORDER_ACTIVITY ->{
                    intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE, "delete")
                }
                START_OF_ADD_PURCHASE_ORDER_ACTIVITY ->{
                    intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE, "delete")
                }
                FROM_PICK_GOODS ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", "delete")
                }
                FROM_PICK_GOODS_PLAN ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", "delete")
                }
                FROM_PRODUCT_IN ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", "delete")
                }
                FROM_PURCHASE_APPLY ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", "delete")
                }
                else ->{
                    intent.putExtra("SINGLE_SELECTED_GOODS_BEAN_DELETE", "delete")
                }
            }
            // The caller tells a delete from a save by the key it finds: here the value is always
            // the string "delete", not a bean.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        /**
         * 保存修改
         */
        findViewById<TextView>(R.id.tv_single_save).setOnClickListener {
            val num = findViewById<EditText>(R.id.et_single_num).text.toString().trim()
            val price = findViewById<EditText>(R.id.et_single_price).text.toString().trim()
            val other = findViewById<EditText>(R.id.et_single_other).text.toString().trim()
            // goodsBean is non-null here because the save button is hidden in the only mode that
            // leaves it null. An empty or non-numeric quantity, e.g. "" or "1,5", is rejected
            // with a toast. Price is kept as the typed string.
            val qty = num.toBigDecimalOrNull()
            if (qty == null) {
                UIUtils.showToastDefault("数量格式不正确")
                return@setOnClickListener
            }
            // Edits are written into the received bean, which is then returned whole. Example: a
            // typed quantity "2.50" becomes BigDecimal 2.50, and a note shown as " abc" comes back
            // as "abc" because of the trim above.
            goodsBean!!.fprice = price
            goodsBean!!.fqty = qty
            goodsBean!!.fnote = other
            val intent = Intent()
            // Keys mirror the remove listener: sell and purchase use
            // ADD_SELL_ORDER_SELECTED_GOODS_BEAN, pick, plan, product-in and apply use
            // SUPPLIER_REQUEST_BEAN, and any other mode uses SINGLE_SELECTED_GOODS_BEAN.
            when (fromIndex){
                START_OF_ADD_SELL_ORDER_ACTIVITY ->{
                    intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN, goodsBean)
                }
                START_OF_ADD_PURCHASE_ORDER_ACTIVITY ->{
                    intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN, goodsBean)
                }
                FROM_PICK_GOODS ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", goodsBean)
                }
                FROM_PICK_GOODS_PLAN ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", goodsBean)
                }
                FROM_PRODUCT_IN ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", goodsBean)
                }
                FROM_PURCHASE_APPLY ->{
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", goodsBean)
                }
                else ->{
                    intent.putExtra("SINGLE_SELECTED_GOODS_BEAN", goodsBean)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        /**
         * 审核
         */
        findViewById<TextView>(R.id.tv_check_single).setOnClickListener {
            // currentFStatus starts at 0 and is set only by succName, so before a lookup returns,
            // audit proceeds and unaudit is refused.
            if (1==currentFStatus){
                UIUtils.showToastDefault("当前已经是审核状态")
                return@setOnClickListener
            }
            // 2 means audit and 3 means unaudit; the value passes through the permission check
            // unchanged and checkStatusHttp maps it to fstatus.
            addCheckPermission(2)
        }

        /**
         * 反审核
         */
        findViewById<TextView>(R.id.tv_uncheck_single).setOnClickListener {
            if (1!=currentFStatus){
                UIUtils.showToastDefault("当前已经是未审状态")
                return@setOnClickListener
            }
            addCheckPermission(3)
        }


    }


    /**
     * 显示传入的物料信息
     */
    private fun setDetailInfo() {

        // The goodsBean branch fills quantity and price from the line itself; the goodsBean02
        // branch below puts stock quantity into the quantity box and uses forderprice as price.
        if (goodsBean!=null){
            findViewById<TextView>(R.id.tv_single_name).text = "物料名称：%s".format(UIUtils.nullClear(goodsBean!!.fname))
            findViewById<TextView>(R.id.tv_single_size).text = "规格：%s".format(
                UIUtils.nullClear(goodsBean!!.fmodel)
            )
            findViewById<TextView>(R.id.tv_single_stock).text = "库存：%s".format(UIUtils.getNumBigDecimal(goodsBean!!.stkQty))
            findViewById<TextView>(R.id.tv_single_warehouse).text = UIUtils.nullClear(goodsBean!!.fdefaultlocname)
            findViewById<EditText>(R.id.et_single_num).setText(UIUtils.getNumBigDecimal(goodsBean!!.fqty))

            findViewById<EditText>(R.id.et_single_price).setText(
                UIUtils.getNumBigDecimal(goodsBean!!.fprice,6)
            )

            // The note is shown with a leading space; the save listener trims it off again.
            findViewById<EditText>(R.id.et_single_other).setText(" %s".format(UIUtils.nullClear(goodsBean!!.fnote)))
        }

        /**
         * 直接使用传入的物料数据
         */
        if (goodsBean02!=null){
            findViewById<TextView>(R.id.tv_single_name).text = "物料名称：%s".format(UIUtils.nullClear(goodsBean02!!.fname))
            findViewById<TextView>(R.id.tv_single_size).text = "规格：%s".format(
                UIUtils.nullClear(goodsBean02!!.fmodel)
            )
            findViewById<TextView>(R.id.tv_single_stock).text = "库存：%s".format(UIUtils.getNumBigDecimal(goodsBean02!!.stkQty))
            findViewById<TextView>(R.id.tv_single_warehouse).text = UIUtils.nullClear(goodsBean02!!.fdefaultlocname)
            findViewById<EditText>(R.id.et_single_num).setText(UIUtils.getNumBigDecimal(goodsBean02!!.stkQty))

            findViewById<EditText>(R.id.et_single_price).setText(
                UIUtils.getNumBigDecimal(goodsBean02!!.forderprice,6)
            )
            findViewById<EditText>(R.id.et_single_other).setText(" %s".format(UIUtils.nullClear(goodsBean02!!.fnote)))
        }

        // Called last, so a successful lookup overwrites the size and stock text written above
        // with server values.
        getWLInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; only a non-null data intent with a non-empty list changes the
        // warehouse.
        if (data==null){ return }
        when(requestCode){
            REQUEST_CODE_WAREHOUSE_LIST ->{
                val strList: java.util.ArrayList<String>? =
                    data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList==null||strList.isEmpty())return
                findViewById<TextView>(R.id.tv_single_warehouse).text = strList[0]
                // goodsBean is non-null here because the warehouse picker cannot be opened in the
                // only mode that leaves it null. Index 0 is shown and stored as fdefaultlocname,
                // and index 1 is stored as fdefaultloc.
                goodsBean!!.fdefaultloc = strList[1]
                goodsBean!!.fdefaultlocname = strList[0]
            }
        }
    }


    /**
     * 工作流权限
     */
    private fun addCheckPermission(index:Int) {
        // Fixed request fields. ffrm is "204", the same value checkStatusHttp sends as ftrantype;
        // Fstation is the device model and fname is the logged-in user.
        val map: MutableMap<String, Any> = HashMap()
        map["ffunc"] = "Save"
        map["fapp"] = "SYERP"
        map["ffrm"] = "204"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        // The flow emits one response. Because catch sits downstream of onEach, it also receives
        // exceptions thrown while succPermission parses the body, and they end in erroPermission's
        // toast. Collection stops when lifecycleScope is cancelled.
        flow {
            val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
                    .await()
            emit(await)
        }.onEach {

            KLog.e(javaClass, "exception",it)
            succPermission(it, index)

        }
            .catch{
                KLog.e(javaClass,"exception",it.message)
                erroPermission(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun succPermission(responses:String,index: Int) {
        val map = JSON.parseObject(responses)
        // Only code 200 moves on to checkStatusHttp, and only for index 2 or 3; any other code
        // shows the server message and stops.
        val code = map["code"] as Int
        if (code==200){
            when(index){
                2 ->{
                    checkStatusHttp(2)
                }
                3 ->{
                    checkStatusHttp(3)
                }
            }
        }else{
            UIUtils.showToastDefault(map["message"].toString())
        }
    }

    /**
     * Shows the throwable's message as a toast, for both network failures and parse errors caught
     * by the flow.
     */
    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }




    /**
     * 修改审核状态
     */
    private fun checkStatusHttp(index:Int) {

        // Guards against running before succName has stored an item id.
        if (UIUtils.isNull(currentFitemid)){
            UIUtils.showToastDefault("物料信息异常")
            return
        }
        val map: MutableMap<String, Any> = HashMap()
        map["finterid"] = currentFitemid
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        map["ftrantype"] = "204"

        // Example: index 2 sends fstatus 1 (audited) and index 3 sends fstatus 0; any other index
        // sends no fstatus at all.
        when(index){
            2 ->{
                map["fstatus"] = 1
            }
            3 ->{
                map["fstatus"] = 0
            }
        }

        flow {
            val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succCheck(it)
        }
            .catch{
                KLog.e(javaClass,"exception",it.message)
                erroCheck(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * The server message is shown in every case. Only code 200 repeats the lookup, so the status
     * label and currentFStatus follow the server.
     */
    private fun succCheck(responses:String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        if (code==200){
            getWLInfo()
        }
        UIUtils.showToastDefault(map["message"] as String?)
    }

    /**
     * 获取物料信息
     */
    private fun getWLInfo() {

        // Example: a line whose fnumber_wl is null skips the lookup, so currentFitemid stays empty
        // and the attachment and audit actions stay inert.
        if(UIUtils.isNull(fitemidfnumber)){ return }

        val map: MutableMap<String, Any> = HashMap()
        map["gxcode"] = fitemidfnumber!!

        flow {
            val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }.onEach {
            KLog.e(javaClass, "exception",it)
            succName(it)
        }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroName(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Unlike the other error handlers, a failed lookup is only logged and shows no toast.
     */
    private fun erroName(error: Throwable) {
        KLog.e(javaClass, "exception",error.message)
    }

    private fun succName(responses:String) {
        // Label for the fHelpCode line: beiXiang gives the first text, else ningXin the second,
        // else the third.
        val htmlGxCode = if(beiXiang){
            "客户图号"
        }else if(ningXin){
            "品牌"
        }else{
            "客户料号"
        }

        // A non-200 code shows the message. An empty result returns silently and leaves
        // currentFitemid and currentFStatus unchanged. Only the first row is used.
        val detailBean = JSON.parseObject(responses, GoodListDetailBean::class.java)
        val code = detailBean.code
        if (code != 200) {
            UIUtils.showToastDefault(detailBean.message)
            return
        }
        val result = detailBean.result
        if (result==null||result.isEmpty()){ return }
        val resultDetail = result[0]

        findViewById<TextView>(R.id.tv_single_fnumber).text = if(ningXin){
            "原厂料号：%s".format(UIUtils.nullClear(resultDetail.fNumber))
        }else{
            "物料代码：%s".format(UIUtils.nullClear(resultDetail.fNumber))
        }

        findViewById<TextView>(R.id.tv_single_fhelpcode).text = "%s：%s".format(htmlGxCode,UIUtils.nullClear(resultDetail.fHelpCode))
        // From here the attachment button and checkStatusHttp have an id to work with.
        currentFitemid = UIUtils.nullClear(resultDetail.fItemID.toString())
        // fIsEquipment carries the audit status: 1 is audited and any other value counts as
        // unaudited by the check and uncheck guards.
        currentFStatus = resultDetail.fIsEquipment!!
        findViewById<TextView>(R.id.tv_state_single).text = if (resultDetail.fIsEquipment==1){ "审核" }else{ "未审" }
        findViewById<TextView>(R.id.tv_single_size).text = "规格：%s".format(UIUtils.nullClear(resultDetail.fModel))
        findViewById<TextView>(R.id.tv_single_fhelpcode).text = "%s：%s".format(htmlGxCode,UIUtils.nullClear(resultDetail.fHelpCode))
        findViewById<TextView>(R.id.tv_single_fnote).text = "助记码：%s".format(UIUtils.nullClear(resultDetail.fNote))
        findViewById<TextView>(R.id.tv_single_fversion).text = "系列：%s".format(UIUtils.nullClear(resultDetail.fVersion))
        findViewById<TextView>(R.id.tv_single_fplanprice).text = "成本2：%s".format(UIUtils.getTotalBigDecimal(resultDetail.fplanprice,4))
        findViewById<TextView>(R.id.tv_single_fchartnumber).text = "封装：%s".format(UIUtils.nullClear(resultDetail.fChartNumber))
        // Replaces the stock text that setDetailInfo wrote from the local bean.
        findViewById<TextView>(R.id.tv_single_stock).text = "库存：%s".format(
            UIUtils.getTotalBigDecimal(resultDetail.fqty))
        findViewById<TextView>(R.id.tv_single_zaitu).text = "在途：%s".format(
            UIUtils.getNumBigDecimal(resultDetail.fztl))
        findViewById<TextView>(R.id.tv_single_fwwhghprcmnytype).text = "最小包装：%s".format(UIUtils.getNumBigDecimal(resultDetail.fWWHghPrcMnyType))
        // The cost line is left blank when UIUtils.isNull reports the order price string empty;
        // otherwise it is formatted with 4 passed to getTotalBigDecimal.
        findViewById<TextView>(R.id.tv_single_forderprice).text = if(UIUtils.isNull(resultDetail.fOrderPrice.toString())){ "" }else{"成本1：%s".format(UIUtils.getTotalBigDecimal(resultDetail.fOrderPrice.toString(),4))}

    }



}
