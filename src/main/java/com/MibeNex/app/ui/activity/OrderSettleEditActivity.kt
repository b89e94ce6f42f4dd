/*
 * An Android screen that builds a settlement application for a purchase or sales order and posts
 * it to the server. The launching intent's FROM_INDEX sets the mode, which picks the bill type
 * used to request a generated bill number and the endpoint used on commit. FROM_BEAN supplies a
 * five-entry list of order details. Fee items are kept in mPerson, are added or edited in
 * OrderSettleEditEditActivity and come back through onActivityResult, and every change recomputes
 * the amount field. The receiving account comes from SubjectAreaActivity, and a successful commit
 * closes the screen.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OrderSettleEditBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.io.Serializable
import java.math.BigDecimal
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class OrderSettleEditActivity : BaseActivity() {

    //构建Adapter对象
    private var adapter: OrderSettleEditAdapter? = null
    /**
     * The adapter shares this list, so any change here needs a notify call before the rows show
     * it.
     */
    private val mPerson: MutableList<OrderSettleEditBean> = ArrayList()
    /**
     * Index of the item sent to the editor; while it is -1 the edit result is ignored.
     */
    private var currentPosition = -1

    /**
     * Third entry of the launching list; it is sent as seofbillno and seeds new items.
     */
    private var fbillno : String?=null

    private var fwjsamounth : String?=null

    /**
     * ID of the receiving account chosen in SubjectAreaActivity; commit stops while it is empty.
     */
    private var startID: String?= null

    /**
     * Bill type sent to createFbillno; it stays empty when the mode is unknown.
     */
    private var numTypeInfo : String = ""

    /**
     * Second entry of the launching list, posted as "id" on commit.
     */
    private var supplierID : String =""
    private var fcustidname : String = ""
    private var fexplanation : String?=null

    /**
     * Commit endpoint path, set by the mode; it stays empty for an unknown mode.
     */
    private var mUrl : String = ""
    private var fromIndex : Int = 0

    /**
     * initView must run before initListener, because the item listeners are attached to the
     * adapter it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_settle_edit)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        findViewById<RecyclerView>(R.id.rv_p136_pay).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // Registering the delete icon as a child click view is what lets
        // setOnItemChildClickListener receive its taps.
        adapter = OrderSettleEditAdapter(R.layout.order_settle_edit_item_layout,mPerson).apply {
            addChildClickViewIds(R.id.iv_p137_delete)
        }

        findViewById<RecyclerView>(R.id.rv_p136_pay).adapter = adapter

    }

    private fun initData() {
        // A missing extra gives -1, which takes the else branch below.
        fromIndex = intent.getIntExtra(FROM_INDEX,-1)
        val fromList :ArrayList<String>?= intent.getStringArrayListExtra(FROM_BEAN)
        when(fromIndex){
            FROM_ORDER_PURCHASE -> {
                findViewById<LinearLayout>(R.id.ll_p136_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p136_supplier).visibility = View.VISIBLE

                numTypeInfo = "1000202"
                mUrl = "/api/app2/jscgsq"

            }
            FROM_ORDER_SELL -> {
                findViewById<LinearLayout>(R.id.ll_p136_supplier).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p136_client).visibility = View.VISIBLE

                numTypeInfo = "1000201"
                mUrl = "/api/app2/jssq"
            }
            else -> {
                // Unknown mode shows both the supplier and client rows and leaves numTypeInfo and
                // mUrl empty.
                UIUtils.showToastLong(UIUtils.getString(R.string.settle_default_warning))
                findViewById<LinearLayout>(R.id.ll_p136_supplier).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p136_client).visibility = View.VISIBLE
            }
        }
        // The request is asynchronous, so tv_p136_num is filled later, when the response arrives.
        sellOrderID()
        setInfoText(fromList)
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_p136_back).setOnClickListener{
            finish()
        }

        findViewById<TextView>(R.id.tv_p136_commit).setOnClickListener{
            moneyApplyCommitHttp()
        }

        findViewById<LinearLayout>(R.id.ll_p136_add).setOnClickListener{
            //跳转到另一个页面去新增
            val intent = Intent(this, OrderSettleEditEditActivity::class.java)
            // Adding passes the editor's add constant; the item click below passes
            // MONEY_APPLY_EDIT_REQUEST_CODE as the mode instead.
            intent.putExtra(FROM_INDEX, OrderSettleEditEditActivity.MONEYAPPLYEDIT_FROM_ADD)

            // A new item starts from the order bill number and fwjsamounth, with an empty third
            // field.
            val moneyApplyEditBean = OrderSettleEditBean(fbillno,fwjsamounth,"")

            intent.putExtra(FROM_BEAN, moneyApplyEditBean as Serializable)
            intent.putExtra("FROM_INDEX_TYPE", fromIndex)
            baseStartActivityForResult(intent, MONEY_APPLY_ADD_REQUEST_CODE)

        }

        //列表点击
        adapter?.setOnItemClickListener { adapter, view, position ->

            //把当前Position保存起来，便于之后的修改
            currentPosition = position

            //跳转到另一个页面去编辑
            val moneyApplyEditBean = mPerson[position]

            val intent = Intent(this, OrderSettleEditEditActivity::class.java)
            intent.putExtra(FROM_INDEX,MONEY_APPLY_EDIT_REQUEST_CODE)
            intent.putExtra(FROM_BEAN,moneyApplyEditBean as Serializable)
            intent.putExtra("FROM_INDEX_TYPE", fromIndex)
            baseStartActivityForResult(intent, MONEY_APPLY_EDIT_REQUEST_CODE)

        }

        //删除数据
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_p137_delete){
                // After a removal the later rows shift up; the range notify rebinds them so their
                // positions stay correct. Example: with 3 items, deleting position 0 leaves 2
                // rows, so rows 0 to 1 are rebound.
                mPerson.removeAt(position)
                adapter.notifyItemRemoved(position)
                adapter.notifyItemRangeChanged(position, mPerson.size - position)
                calculateTotalMoney()
            }
        }

        // Opens the account picker; its result is handled under CLIENT_REQUEST_CODE.
        findViewById<TextView>(R.id.tv_p136_account_type).setOnClickListener {
            val intent = Intent(this, SubjectAreaActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX",SubjectAreaActivity.FILT_ORDER_SETTLE_EDIT)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KLog.e(this.javaClass,"exception","%s-%s-%s-%s-%s-".format(fcustidname,supplierID,fbillno,fexplanation,fwjsamounth))
        // resultCode is not checked, so any result that carries data is processed.
        if (null == data){
            return
        }
        when(requestCode){
            MONEY_APPLY_ADD_REQUEST_CODE -> {
                //获取跳转页面传递过来的对象，然后添加到list中，再更新adapter
                val moneyApplyEditBean: OrderSettleEditBean =
                    data.getSerializableExtra(MONEYAPPLYEDIT_REQUEST_BEAN) as OrderSettleEditBean
                // New items go to the top, so every row position shifts and the whole list is
                // refreshed.
                mPerson.add(0, moneyApplyEditBean)
                adapter?.notifyDataSetChanged()
                //计算总额
                calculateTotalMoney()
            }

            MONEY_APPLY_EDIT_REQUEST_CODE -> {
                //拿到更新后的数据，放到list中，再更新adapter
                if (-1 == currentPosition) {
                    return
                }
                val moneyApplyEditBean: OrderSettleEditBean =
                    data.getSerializableExtra(MONEYAPPLYEDIT_EDIT_REQUEST_BEAN) as OrderSettleEditBean

                mPerson[currentPosition] = moneyApplyEditBean
                adapter?.notifyDataSetChanged()

                //计算总额
                calculateTotalMoney()
            }

            CLIENT_REQUEST_CODE -> {
                // 拿到选中的收款账户名称和ID
                val strings :ArrayList<String>? = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                // A non-empty list is read as the account name at index 0 and its ID at index 1.
                if (strings.isNullOrEmpty()){
                    return
                }
                findViewById<TextView>(R.id.tv_p136_account_type).text = strings[0]
                startID = strings[1]
            }

        }

    }

    /**
     * 新增
     */
    private fun moneyApplyCommitHttp(){
        // 单号、金额和备注
        val sysOrderNum : String=  findViewById<TextView>(R.id.tv_p136_num).text.toString().trim()
        val amount :String = findViewById<EditText>(R.id.et_p136_money).text.toString().trim()
        val remake :String = findViewById<EditText>(R.id.et_p136_other).text.toString().trim()

        // The checks run in this order, and only the first one that fails shows its toast.
        if (UIUtils.isNull(sysOrderNum)) {
            UIUtils.showToastDefault("系统单号生成异常")
            return
        }

        if (UIUtils.isNull(startID)){
            UIUtils.showToastDefault("请设置收款账户")
            return
        }

        if (mPerson.isEmpty()) {
            UIUtils.showToastDefault("请添加费用项目")
            return
        }

        val jsonArray = JSONArray()
        // Each item adds only its money, sent as fbillamount after UIUtils.nullClear.
        for (tdb in mPerson) {
            val itemJsonMap : MutableMap<String,Any?> = HashMap()
            itemJsonMap["fbillamount"] = UIUtils.nullClear(tdb.money)
            jsonArray.add(JSONObject(itemJsonMap))
        }
        val mapTemp : MutableMap<String,Any?> = HashMap()
        mapTemp["fbillno"] = sysOrderNum
        mapTemp["id"] = supplierID
        // The total is taken from the editable amount field, so it is whatever the user left
        // there, not a fresh sum of the items.
        mapTemp["famount"] = amount
        mapTemp["facctid"] = startID
        mapTemp["seofbillno"] = fbillno
        mapTemp["fexplanation"] = remake
        mapTemp["param"] = jsonArray

        // The request is only built here; it is sent when the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl(mUrl))
            .addAll(mapTemp)
            .toParser(object : SimpleParser<String>() {})

        // Collection runs in lifecycleScope and is cancelled with the activity. The catch also
        // receives exceptions thrown inside onEach, such as a failed cast in succEditOrder.
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(this.javaClass,"exception",it)
                succEditOrder(it)
            }
            .catch {
                KLog.e(this.javaClass,"exception",it.message)
                erroEditOrder(it)
            }
            .launchIn(lifecycleScope)
    }
    private fun erroEditOrder(error : Throwable){
        UIUtils.showToastDefault(error.message)
    }

    private fun succEditOrder(responses : String){
        val mapResult = JSON.parseObject(responses)
        // The code must be an Int; on 200 the screen finishes, and the server message is shown in
        // every case.
        if (mapResult["code"] as Int == 200){
            finish()
        }
        UIUtils.showToastDefault(mapResult["message"] as String?)
    }

    /**
     *  获取编号信息
     */
    private fun sellOrderID(){
        val mapTemp : MutableMap<String,Any?> = HashMap()
        mapTemp["fbilltypeid"] = numTypeInfo
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
            .addAll(mapTemp)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(this.javaClass,"exception",it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass,"exception",it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }
    private fun erroSellOrder(error : Throwable){
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses : String){
        val mapResult = JSON.parseObject(responses)
        // On 200 the generated number fills the number field; otherwise the server message is
        // shown.
        if (mapResult["code"] as Int == 200){
            val result :String?= mapResult["result"] as String?
            findViewById<TextView>(R.id.tv_p136_num).text = result
        }else{
            UIUtils.showToastDefault(mapResult["message"] as String?)
        }
    }

    /**
     * 计算总金额
     */
    private fun calculateTotalMoney() {
        // With no items the amount field shows "0.0000".
        if (mPerson.isEmpty()) {
            //设置默认的金额
            findViewById<EditText>(R.id.et_p136_money).setText("0.0000")
        } else {
            var totalMoney = BigDecimal.ZERO
            for (moneyApplyEditBean in mPerson) {
                val thisMoney = moneyApplyEditBean.money
                // Each money string is parsed with BigDecimal(String). Example: "10" and "20" sum
                // to 30, setScale gives 30.0000, and stripTrailingZeros with toPlainString shows
                // "30"; "1.5" and "2.25" show "3.75".
                totalMoney = totalMoney.add(BigDecimal(thisMoney))
            }
            findViewById<EditText>(R.id.et_p136_money).setText(totalMoney.setScale(4,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString())
        }
    }


    /**
     * 设置默认的数据
     */
    private fun setInfoText(fromList :ArrayList<String>?) {

        // A missing or empty list leaves every field at its default.
        if (fromList.isNullOrEmpty()){
            return
        }

        // The list order is name, party ID, order bill number, explanation and amount.
        fcustidname = fromList[0]
        supplierID = fromList[1]
        fbillno = fromList[2]
        fexplanation = fromList[3]
        fwjsamounth= fromList[4]

        // The name goes into the supplier or client field according to the mode; an unknown mode
        // fills neither.
        when(fromIndex){
            FROM_ORDER_PURCHASE -> {
                findViewById<EditText>(R.id.tv_p136_supplier).setText(fcustidname)
            }
            FROM_ORDER_SELL -> {
                findViewById<EditText>(R.id.tv_p136_client).setText(fcustidname)
            }
        }
        findViewById<EditText>(R.id.et_p136_other).setText(fexplanation)
        KLog.e(this.javaClass,"exception","%s-%s-%s-%s-%s-".format(fcustidname,supplierID,fbillno,fexplanation,fwjsamounth))
    }


    companion object {
        /**
         * Request codes tell apart the add, edit and account picker results in onActivityResult.
         */
        private const val MONEY_APPLY_ADD_REQUEST_CODE = 3
        private const val MONEY_APPLY_EDIT_REQUEST_CODE = 5
        private const val CLIENT_REQUEST_CODE = 6

        /**
         * Mode values that callers pass under FROM_INDEX.
         */
        const val FROM_ORDER_PURCHASE = 8
        const val FROM_ORDER_SELL = 9

        /**
         * Extra key under which the account picker returns its name and ID list.
         */
        const val CLIENT_REQUEST_BEAN: String = "CLIENT_REQUEST_BEAN"

        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
        const val MONEYAPPLYEDIT_REQUEST_BEAN = "MONEYAPPLYEDIT_REQUEST_BEAN"
        const val MONEYAPPLYEDIT_EDIT_REQUEST_BEAN = "MONEYAPPLYEDIT_EDIT_REQUEST_BEAN"

    }
}
