/*
 * Builds a payment application from a form. On open it asks the server for a system bill number.
 * It lets the user pick a supplier, pay type, currency and settlement account through child
 * screens started for result, and collects the chosen source orders into mPerson, which the
 * RecyclerView shows. Picked names fill TextViews and their ids fill the string fields. Each
 * change to mPerson is followed by an adapter notify call and a recomputed total. On submit,
 * commitCheck reads the shown values and posts them with one JSON object per order. The reply
 * either closes the screen or, for one 400 message, asks for a new bill number.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PayOrderListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PayApplyOrderSelectListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.math.BigDecimal
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class PayApplyEditActivity : BaseActivity() {

    /**
     * Created in initView, so any listener attached to it must be set up after initView has run.
     */
    private var adapter: PayOrderListAdapter? = null
    //持有一份并且比较
    private val mPerson = ArrayList<PayApplyOrderSelectListBean.ResultBean.DataBean>()

    /**
     * Sent as fktypeid, so this preset value is what gets submitted if no pay type is ever picked.
     */
    private var payTypeID = "1003"

    //币别id
    private var moneyTypeID = ""
    //供应商id
    private var supplierID = ""

    /**
     * Settlement account id from the REQUEST_CODE_SUBJECT result, sent as facctid; it stays empty
     * until an account is chosen.
     */
    private var facctID = ""

    companion object {
        /**
         * Every child screen's result is read under this one extra key, whether it carries a
         * supplier, pay type, currency, account or an order list.
         */
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"

        //选择供应商
        const val SUPPER_REQUEST_CODE_ADD = 3

        //付款方式
        const val REQUEST_CODE_PAY_TYPE = 6

        //选择单据
        const val REQUEST_CODE_PAY_ORDER = 7

        //结算账户
        const val REQUEST_CODE_SUBJECT = 8

        //结算本位币
        const val REQUEST_CODE_MONEY_TYPE = 9
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_apply_edit)
        // The order matters: initListener attaches the long-click handler through adapter?., so if
        // initView had not created the adapter first, that handler would not be attached.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val tvMoney = findViewById<TextView>(R.id.tv_money_p226)
        val etOther = findViewById<EditText>(R.id.et_other_p226)
        val rvPay = findViewById<RecyclerView>(R.id.rv_pay_p226)
        //订单适配器
        rvPay.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets mPerson itself, not a copy, so adding to or removing from mPerson
        // changes what it shows once a notify call is made.
        adapter = PayOrderListAdapter(R.layout.pay_order_item_layout, mPerson)
        rvPay.adapter = adapter
    }

    private fun initData() {
        // A fresh system bill number is requested each time the screen opens.
        getFBillNo()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p226).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.ll_supplier_p226).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PAY_APPLY_EDIT)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }

        findViewById<LinearLayout>(R.id.ll_num_p226).setOnClickListener {
            // Tapping the number row requests a new bill number and replaces the shown one on
            // success.
            getFBillNo()
        }

        findViewById<LinearLayout>(R.id.ll_pay_type_p226).setOnClickListener {
            baseStartActivityForResult(
                Intent(this, PayTypeListActivity::class.java),
                REQUEST_CODE_PAY_TYPE
            )
        }

        //添加订单
        findViewById<LinearLayout>(R.id.ll_add_p226).setOnClickListener {
            val intent = Intent(this, PayApplyOrderListActivity::class.java)
            intent.putExtra("FROM_INDEX", PayApplyOrderListActivity.FROM_PAY_APPLY_EDIT)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_ORDER)
        }

        //币别结算方式
        findViewById<LinearLayout>(R.id.ll_money_type_p226).setOnClickListener {
            val intent = Intent(this, CurrencyTypeActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", CurrencyTypeActivity.FROM_MONEY_TYPE)
            baseStartActivityForResult(intent, REQUEST_CODE_MONEY_TYPE)
        }

        //结算会计科目
        findViewById<LinearLayout>(R.id.ll_settle_account_p226).setOnClickListener {
            val intent = Intent(this, SubjectAreaActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SubjectAreaActivity.FROM_SUBJECT_TYPE)
            baseStartActivityForResult(intent, REQUEST_CODE_SUBJECT)
        }
        
        // A long press drops that order from the list and the total is recomputed.
        adapter?.setOnItemLongClickListener { adapter, view, position ->
            mPerson.removeAt(position)
            adapter.notifyItemRemoved(position)
            // Rows after the removed one shift up, so they are rebound too; with 5 orders and
            // position 1 removed, size is 4 and rows 1 to 3 are refreshed.
            adapter.notifyItemRangeChanged(position,mPerson.size - position)
            getAllAmount()
            false
        }
        
        //提交
        findViewById<TextView>(R.id.tv_commit_p226).setOnClickListener { commitCheck() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //不能为空
        data ?: return
        // For every list-based result, index 0 is the text shown on screen and index 1 is the id
        // kept in a field.
        when (requestCode) {
            SUPPER_REQUEST_CODE_ADD -> {
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (stringArrayListExtra != null && !stringArrayListExtra.isNullOrEmpty()) {
                    val tvSupplier = findViewById<TextView>(R.id.tv_supplier_p226)
                    tvSupplier.text = stringArrayListExtra[0]
                    // The id is stored here, but the submit body sends the supplier's displayed
                    // name, not this id.
                    supplierID = stringArrayListExtra[1]
                }
            }
            REQUEST_CODE_PAY_TYPE -> {
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (stringArrayListExtra != null && !stringArrayListExtra.isNullOrEmpty()) {
                    val tvPayType = findViewById<TextView>(R.id.tv_pay_type_p226)
                    tvPayType.text = stringArrayListExtra[0]
                    payTypeID = stringArrayListExtra[1]
                } else
                    return
            }
            REQUEST_CODE_PAY_ORDER -> {
                // The order picker returns its selection as a serialized list under the shared
                // key.
                val detailBeanList =
                    data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as ArrayList<PayApplyOrderSelectListBean.ResultBean.DataBean>
                if (detailBeanList.isEmpty())
                    return
                else {
                    if (mPerson.isEmpty()) {
                        mPerson.addAll(detailBeanList)
                    } else {
                        // An order is skipped when contains finds it, which relies on the bean's
                        // equals, so selecting the same orders twice does not add them again.
                        for (bean in detailBeanList) {
                            //不包含这个单据
                            if (!mPerson.contains(bean)) {
                                mPerson.add(bean)
                            }
                        }
                    }
                    // New orders can be appended anywhere, so the whole list is rebound and the
                    // total recomputed.
                    adapter?.notifyDataSetChanged()
                    getAllAmount()
                }
            }
            REQUEST_CODE_SUBJECT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (stringArrayListExtra != null && !stringArrayListExtra.isNullOrEmpty()) {
                    val tvSettle = findViewById<TextView>(R.id.tv_settle_account_p226)
                    tvSettle.text = stringArrayListExtra[0]
                    facctID = stringArrayListExtra[1]
                } else
                    return
            }
            REQUEST_CODE_MONEY_TYPE -> {
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (stringArrayListExtra != null && !stringArrayListExtra.isNullOrEmpty()) {
                    val tvMoneyType = findViewById<TextView>(R.id.tv_money_type_p226)
                    tvMoneyType.text = stringArrayListExtra[0]
                    moneyTypeID = stringArrayListExtra[1]
                } else
                    return
            }
            else -> {
            }
        }
    }

    //合计金额
    private fun getAllAmount() {
        // Summing in BigDecimal keeps exact decimals; with no orders the result is zero, and with
        // two orders of 100.50 and 20 it is 120.50.
        var amount = BigDecimal.ZERO
        for (bean in mPerson) {
            // Each order's fbillamount is converted by UIUtils.getTotalBigDecimal before being
            // wrapped and added.
            amount = amount.add(BigDecimal(UIUtils.getTotalBigDecimal(bean.fbillamount)))
        }
        val tvMoney = findViewById<TextView>(R.id.tv_money_p226)
        // This text is read back by commitCheck and sent as famount, so the submitted total is the
        // displayed string.
        tvMoney.text = UIUtils.getTotalBigDecimal(amount)
    }

    //先获取系统流水号
    private fun getFBillNo() {
        val map = HashMap<String, Any>()
        // A fixed bill type id; the server's reply carries the generated number in its result
        // field.
        map["fbilltypeid"] = "1000204"
        // Only the request is built here; the network call runs when the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
            .addAll(map)
            .toParser(object :
                SimpleParser<String>() {})
        // catch sits after onEach, so it handles both a failed request and an exception thrown
        // while parsing the reply in succSellOrder.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(it: String) {
        val jsonObject = JSON.parseObject(it)
        // The reply must carry code as an integer for this cast to succeed.
        val code = jsonObject["code"] as Int
        // On 200 the result becomes the shown bill number and a fixed success text is toasted;
        // otherwise the server message is toasted and the current number is left as is.
        val message = if (code == 200) {
            val tvNum = findViewById<TextView>(R.id.tv_num_p226)
            tvNum.text = jsonObject["result"] as String?
            "系统单号更新成功"
        } else {
            jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(message)
    }

    private fun commitCheck() {
        val tvNum = findViewById<TextView>(R.id.tv_num_p226)
        // Every submitted value is read from the screen at tap time rather than from stored
        // fields, except the ids.
        val systemNo = tvNum.text.toString().trim()
        //币别类型
        val tvMoneyType = findViewById<TextView>(R.id.tv_money_type_p226)
        val payCurrencyName = tvMoneyType.text.toString().trim()
        //说明
        val etOther = findViewById<EditText>(R.id.et_other_p226)
        val explain = etOther.text.toString().trim()
        //供应商 没有Id 直接文字
        val tvSupplier = findViewById<TextView>(R.id.tv_supplier_p226)
        val supplierName = tvSupplier.text.toString().trim()
        //总价
        val tvMoney = findViewById<TextView>(R.id.tv_money_p226)
        val amountFor = tvMoney.text.toString().trim()
        // Checks run in order: a bill number must be present first, then at least one order.
        if (UIUtils.isNull(systemNo)) {
            UIUtils.showToastDefault("系统单号异常，请重新生成")
            return
        }

        if (mPerson.isEmpty()) {
            UIUtils.showToastDefault("请选择添加单据")
            return
        }
        // One object per order, using the server's field names; the order's fbillamount goes out
        // under fbillamountfor.
        val array = JSONArray()
        for (bean in mPerson) {
            val jsonObject = JSONObject()
            jsonObject["FUPC"] = bean.fUPC
            jsonObject["ftranname"] = bean.ftranname
            jsonObject["ftrannumber"] = bean.ftrannumber
            jsonObject["ftrantype"] = bean.ftrantype
            jsonObject["fbillno"] = bean.fbillno
            jsonObject["fbillnogs"] = bean.fbillnogs
            jsonObject["fbillnodd"] = bean.fbillnodd
            jsonObject["fbillnogsdd"] = bean.fbillnogsdd
            jsonObject["Fexplanation"] = bean.fexplanation
            jsonObject["FCustOrderNo"] = bean.fcustorderno
            jsonObject["fskph"] = bean.fskph
            jsonObject["fdate"] = bean.fdate
            jsonObject["FBillDateJS"] = bean.fbilldatejs
            jsonObject["fbillcurrencyid"] = bean.fbillcurrencyid
            jsonObject["fbillcurrencyidname"] = bean.fbillcurrencyidname
            jsonObject["FEntryIDSrc"] = bean.fEntryIDSrc
            jsonObject["fentryexchangerate"] = bean.fentryexchangerate
            jsonObject["finterid"] = bean.finterid
            jsonObject["fbillamountfor"] = bean.fbillamount
            array.add(jsonObject)
        }
        val map = HashMap<String, Any>()
        map["fbillno"] = systemNo
        map["fktypeid"] = payTypeID
        map["famount"] = amountFor
        map["supplier"] = supplierName
        map["facctid"] = facctID
        map["fcurrencyname"] = payCurrencyName
        map["fexplanation"] = UIUtils.nullClear(explain)
        // The order array is nested inside the JSON body under param.
        map["param"] = array
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fksqInsert"))
            .addAll(map)
            .toParser(object :
                SimpleParser<String>() {})
        // As in getFBillNo, catch also covers exceptions thrown while succCommit handles the
        // reply.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succCommit(it)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroCommit(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        // Failures with an empty message show no toast, unlike erroSellOrder.
        if (!UIUtils.isNull(error.message))
            UIUtils.showToastDefault(error.message)
    }

    private fun succCommit(it: String) {
        val jsonObject = JSON.parseObject(it)
        val code = jsonObject["code"] as Int
        val message = jsonObject["message"] as String?
        when (code) {
            200 -> {
                finish()
            }
            400 -> {
                if ("系统单号需重新生成" == message) {
                    getFBillNo()
                }
            }
        }
        // The message is toasted in every case, including right after finish on success.
        UIUtils.showToastDefault(message)
    }
}
