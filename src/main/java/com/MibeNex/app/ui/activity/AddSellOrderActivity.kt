/*
 * Builds and submits a new sales order: a header (order number, date, client, salesperson, payment
 * type, tax rate, notes) plus a list of goods lines kept in mGoods and shown through the adapter.
 * On start the screen asks the server for an order number. The user then fills the header and
 * goods through picker screens, whose results all arrive in onActivityResult, which also
 * recomputes the total price. Saving runs in a fixed chain: local checks, then a permission
 * request, and only on code 200 the order commit. On a 400 with the regenerate message, the commit
 * fetches a fresh order number.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddSelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getCurrentTime
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.getPriceBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getUserBean
import com.MibeNex.app.utils.UIUtils.Companion.isChengHongYe
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showDatePickerDialog
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import java.io.Serializable
import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_add_sell_order.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 新增销售订单
 */
class AddSellOrderActivity : BaseActivity() {

    /**
     * Created in initView, so every later use goes through the safe call; initListener must run
     * after initView or the item click listener is never attached.
     */
    private var adapter: AddSelectedGoodsAdapter? = null

    /**
     * The single source of goods lines: the adapter is given this list, so it is changed in place
     * and followed by notifyDataSetChanged; the commit and the total are both built from it.
     */
    private val mGoods = arrayListOf<AddNew02SellOrderBean>()

    /**
     * Client picker result read by position: 0 client name, 1 client number, 2 tax rate, 3
     * salesperson.
     */
    private var resultList: ArrayList<String>? = null

    //客户编号
    private var selectClientNumber = ""

    //业务员编号
    private var sellPerosnNumber = ""

    /**
     * Row index saved on item click and read back when the detail screen returns, because that
     * result carries no position.
     */
    private var currentPosition = 0

    /**
     * 选择客户回调
     */
    private val CLIENT_REQUEST_CODE_ADD = 10

    /**
     * 新增 选择商品
     */
    private val ADD_SELL_ORDER_REQUEST_CODE = 11

    /**
     * 点击[ITem]跳转 详细页面
     */
    private val ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE = 12

    /**
     * 选择付款方式
     */
    private val PAY_TYPE_REQUEST_CODE = 13

    /**
     * 选择业务员
     */
    private val SELL_PERSON_REQUEST_CODE = 16

    //返回的结果
    companion object {
        /**
         * Extra keys read in onActivityResult to pull results out of the returned intents.
         */
        const val CLIENT_REQUEST_BEAN_ADD = "CLIENT_REQUEST_BEAN_ADD"
        const val ADD_SELL_ORDER_BEAN = "ADD_SELL_ORDER_BEAN"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val SETTLEMENT_TYPE_NAME = "SETTLEMENT_TYPE_NAME"
    }

    /**
     * initView must precede initListener so the adapter exists when its click listener is set;
     * initData starts the order number request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sell_order)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        rv_add_select_goods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AddSelectedGoodsAdapter(R.layout.select_goods_item_layout, mGoods)
        rv_add_select_goods.adapter = adapter
    }

    private fun initData() {
        //获取当前时间
        val currentTime = getCurrentTime()
        // Defaults the order date to now; it is sent as fdate only when isNull does not report it.
        tv_add_time.text = currentTime
        // Fills tv_add_num asynchronously; save is refused until that field is non-blank.
        sellOrderID()
    }

    private fun initListener() {
        iv_add_back.setOnClickListener {
            finish()
        }

        tv_add_check.setOnClickListener {
            // Check and uncheck only show a toast here, since the order does not exist until it is
            // saved.
            showToastDefault("请先保存")
        }

        tv_add_uncheck.setOnClickListener {
            showToastDefault("请先保存")
        }

        tv_add_close.setOnClickListener {
            finish()
        }
        ll_add_time.setOnClickListener {
            showDatePickerDialog(this, 0, tv_add_time)
        }

        ll_add_pay_type.setOnClickListener {
            // Returns the chosen payment type name under SETTLEMENT_TYPE_NAME with
            // PAY_TYPE_REQUEST_CODE.
            val intent = Intent(this, SettlementTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", SettlementTypeListActivity.ADD_SELL_RELATION)
            baseStartActivityForResult(intent, PAY_TYPE_REQUEST_CODE)
        }

        //下面都是选择跳转页面
        ll_add_select_client.setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_ADD_SELL_ORDER)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE_ADD)
        }

        ll_add_select_sell_person.setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }

        ll_add_select_good.setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            // Sends the current lines as a Serializable extra (ArrayList is Serializable); a
            // non-empty result replaces mGoods as a whole.
            intent.putExtra("ADD_GOOD_SELECT_LIST", mGoods as Serializable)
            baseStartActivityForResult(intent, ADD_SELL_ORDER_REQUEST_CODE)
        }

        //保存
        tv_add_save.setOnClickListener {
            // Guards run in order: goods present, then order number present; only then is the
            // permission check sent, and the commit follows only from its success handler.
            if (mGoods.isEmpty()) {
                showToastDefault("请选取商品")
                return@setOnClickListener
            }
            if (tv_add_num.text.toString().trim().isEmpty()) {
                showToastDefault("请先获取系统单号")
                return@setOnClickListener
            }
            //新增单据时可能 没有权限!
            addSellPermission()
        }

        //点击[ITem]跳转 详细页面
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            // The clicked row is sent to the detail screen; the returned bean or delete flag is
            // applied at currentPosition.
            val bean = mGoods[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.START_OF_ADD_SELL_ORDER_ACTIVITY)
            intent.putExtra("ADD_SELL_ORDER_SINGLE_GOODS_BEAN", bean as Serializable)
            baseStartActivityForResult(intent, ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE)
        }
    }

    /**
     * 获取[系统单号]
     */
    private fun sellOrderID() {
        // Posts with no body; SimpleParser<String> yields the raw response text. The flow is
        // launched in lifecycleScope, so it is cancelled with the activity and its handlers run on
        // the main thread.
        val await = RxHttp.postJson(getHttpUrl("/api/app2/createFbillno"))
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                succSellOrder(it)
            }
            .catch {
                // catch sits after onEach, so it receives both request failures and exceptions
                // thrown inside succSellOrder.
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable?) {
        showToastDefault(error?.message)
    }

    private fun succSellOrder(responses: String?) {
        // A null or empty body only shows a toast and leaves the order number blank, which blocks
        // saving.
        if (responses == null || responses.isEmpty()) {
            showToastDefault("null of responses")
            return
        }
        val jsonObject = JSON.parseObject(responses)
        // Expects a JSON object with an integer code; on 200 the string result becomes the order
        // number, otherwise the server message is shown.
        val code = jsonObject["code"] as Int
        if (code == 200) {
            val result = jsonObject["result"] as String?
            tv_add_num.text = result
        } else {
            val message = jsonObject["message"] as String?
            showToastDefault(message)
        }
    }

    /**
     * 新增订单 提交订单  //订单商品列表
     */
    private fun newSellOrderCommit() {
        // All header values are read from the views at commit time, not cached when they were
        // chosen.
        val sellOrderID = tv_add_num.text.toString().trim()
        val taxPrice = et_tax_rate.text.toString().trim()
        val addTime = tv_add_time.text.toString().trim()
        val array = JSONArray()
        mGoods.forEach {
            // forEach is inline, so this return leaves newSellOrderCommit itself: one line without
            // a warehouse name cancels the whole submission and nothing is sent.
            if (isNull(it.fdefaultlocname)) {
                showToastDefault("请补充物料仓库信息")
                return
            }
            val map = HashMap<String, Any?>()
                // fstockid is filled from fdefaultloc, while the check above is made on
                // fdefaultlocname.
                map["fnumber_wl"] = it.fnumber_wl.toString() //商品编号
                map["fqty"] = it.fqty.toString() //数量
                map["fprice"] = it.fprice //单价
                map["funitidname"] = it.funitidname //单位
                map["fnote"] = it.fnote
                map["fstockid"] = it.fdefaultloc
                map["FEntryText1"] = it.FEntryText1
                map["FEntryText2"] = it.FEntryText2
                map["FEntryText3"] = it.FEntryText3
                map["FEntryText4"] = it.FEntryText4
                map["FEntryNum1"] = it.FEntryNum1
            array.add(JSONObject(map))
        }
        val map = HashMap<String, Any?>()
            // The header reuses the order number from the server; both checker and biller are set
            // to the logged-in user's strUser.
            map["fbillno"] = sellOrderID
            map["fempidname"] = sellPerosnNumber // 销售员编号
            map["customerid"] = selectClientNumber //客户编号
            map["fcheckeridname"] = getUserBean().strUser
            map["fbilleridname"] = getUserBean().strUser
            map["settlementidname"] = nullClear(tv_pay_type.text.toString().trim())
            map["fexplanation"] = et_order_detail_other.text.toString().trim() //摘要
            // param carries the goods lines as a JSONArray, one JSONObject per line in mGoods
            // order.
            map["param"] = array
            map["fcess"] = nullClear(taxPrice) //税率
            map["AutoChecked"] = isChengHongYe()
        if (!isNull(addTime)) map["fdate"] = addTime //选取日期
        val await = RxHttp.postJson(getHttpUrl("/api/app2/saleOrderSave"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Same flow pattern as the order number request; errors from succCommitOrder also reach
        // erroCommitOrder.
        flow { emit(await.await()) }
            .onEach {
                succCommitOrder(it)
            }
            .catch {
                erroCommitOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCommitOrder(error: Throwable?) {
        showToastDefault(error?.message)
    }

    private fun succCommitOrder(responses: String?) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        val message = jsonObject["message"] as String?
        when (code) {
            // Success shows the server message and closes the screen.
            200 -> {
                showToastDefault(message)
                finish()
            }
            400 -> {
                // The order number is only refetched for this exact message. Any other 400 is
                // shown as a toast. The user then has to press save again.
                if ("系统单号需重新生成" == message) {
                    sellOrderID()
                } else {
                    showToastDefault(message)
                }
            }
            else -> {
                showToastDefault(message)
            }
        }
    }

    //Activity 获取返回值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches key on requestCode alone; only a null intent stops processing, and it also
        // skips the total recalculation at the end.
        if (data == null) return
        when (requestCode) {
            //选择客户页面返回值
            CLIENT_REQUEST_CODE_ADD -> {
                // Example: a list of at least four entries gives the name, the client number, the
                // tax rate and the salesperson, which goes into both the label and
                // sellPerosnNumber.
                resultList = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN_ADD)
                if (resultList == null || resultList!!.isEmpty()) return
                tv_add_client.text = resultList!![0]
                //用来做提交数据
                selectClientNumber = resultList!![1]
                et_tax_rate.setText(getPriceBigDecimal(resultList!![2]))
                tv_add_select_sell_person.text = resultList!![3]
                //用来做提交数据
                sellPerosnNumber = resultList!![3]
            }
            //选择商品页面返回值
            ADD_SELL_ORDER_REQUEST_CODE -> {
                // An empty selection shows a toast and returns, keeping the previous lines and
                // total; otherwise the goods section is shown and the tax rate row hidden.
                val list = data.getSerializableExtra(ADD_SELL_ORDER_BEAN) as List<AddNew02SellOrderBean>
                if (list.isEmpty()) {
                    showToastDefault("未选择商品")
                    return
                } else {
                    mGoods.clear()
                    mGoods.addAll(list)
                    adapter?.notifyDataSetChanged()
                    ll_add_select_after_show.visibility = View.VISIBLE
                    ll_tax_rate.visibility = View.GONE
                }
            }
            //选择了一个商品后，点击item 跳转的页面
            ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE -> {
                // The detail screen returns either a "delete" flag or an edited bean for the row
                // at currentPosition.
                val isDelete = data.getStringExtra("ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE")
                if ("delete" == isDelete) {
                    //移除
                    if (currentPosition > (mGoods.size - 1)) {
                        showToastDefault("②下标越界")
                        return
                    }
                    mGoods.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val bean = data.getSerializableExtra("ADD_SELL_ORDER_SELECTED_GOODS_BEAN") as AddNew02SellOrderBean
                    if (currentPosition > (mGoods.size - 1)) {
                        showToastDefault("③下标越界")
                        return
                    }
                    mGoods[currentPosition] = bean
                    adapter?.notifyDataSetChanged()
                }
            }
            //付款方式
            PAY_TYPE_REQUEST_CODE -> {
                val fNameBank = data.getStringExtra(SETTLEMENT_TYPE_NAME)
                // If no name comes back, the existing payment type stays.
                if(isNull(fNameBank)) return
                tv_pay_type.text = fNameBank
            }
            //选择业务员
            SELL_PERSON_REQUEST_CODE -> {
                val sellPerosnResultList = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)
                // The salesperson picker returns only index 0, used as both the label and the
                // submitted number, overriding what the client picker set.
                if (sellPerosnResultList == null || sellPerosnResultList.isEmpty()) return
                tv_add_select_sell_person.text = sellPerosnResultList[0]
                //用来做提交数据
                sellPerosnNumber = sellPerosnResultList[0]
            }
        }
        //计算 总价
        var priceTotal = BigDecimal("0")
        mGoods.forEach {
            //总价 = 总价+(数量*单价)
            priceTotal = priceTotal.add(it.fqty.multiply(BigDecimal(it.fprice)))
        }
        // Runs after every branch that did not return early, so picking a client or a payment type
        // also refreshes the total.
        tv_add_total_price.text = UIUtils.getTotalBigDecimal(priceTotal)
    }




    /**
     * 新增 提交订单 的权限
     */
    private fun addSellPermission(){
        // Access request sent before each save; it includes the device model and the current user
        // name.
        val map = HashMap<String, Any?>()
        map["fapp"] = "SYERP"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        map["ffrm"] = "81"
        map["ffunc"] = "New"
        val await = RxHttp.postJson(getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Same flow pattern; exceptions in succPermissionOrder also reach erroPermissionOrder.
        flow { emit(await.await()) }
            .onEach {
                succPermissionOrder(it)
            }
            .catch {
                erroPermissionOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(error: Throwable?){
        showToastDefault(error?.message)
    }

    private fun succPermissionOrder(responses: String){
        val json = JSON.parseObject(responses)
        val code = json["code"] as Int
        // Only code 200 leads to newSellOrderCommit; every other code shows the server message and
        // nothing is submitted.
        if(code == 200){
            newSellOrderCommit()
        }else{
            val message = json["message"] as String?
            showToastDefault(message)
        }
    }
}
