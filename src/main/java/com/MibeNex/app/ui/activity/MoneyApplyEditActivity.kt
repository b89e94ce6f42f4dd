/*
 * Screen for filling in and submitting a payment request. On creation it asks the server for a new
 * bill number and shows it in tv_p95_num. The user picks a client and a supplier on list screens,
 * and adds or edits expense rows on MoneyApplyEditEditActivity. All of these come back through
 * onActivityResult, sorted by request code. The rows live in mPerson, which the adapter displays
 * directly, and every row change recomputes the total in et_p95_money. Commit sends the header
 * fields and the rows as one JSON POST, and the screen closes when the reply carries code 200.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyApplyAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyEditBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_money_apply.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser

/**
 * 类说明：请款单编辑主界面
 *
 */
class MoneyApplyEditActivity : BaseActivity() {

    /**
     * Request codes sort returned results in onActivityResult, and the extra keys are the names
     * under which returned intents carry their data.
     */
    companion object {
        const val SUPPLIER_FEMPLOYEE_NAME = "SUPPLIER_FEMPLOYEE_NAME"
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        private const val CLIENT_REQUEST_CODE = 6
        const val MONEYAPPLYEDIT_REQUEST_BEAN = "MONEYAPPLYEDIT_REQUEST_BEAN"
        private const val MONEY_APPLY_ADD_REQUEST_CODE = 3
        private const val SUPPER_REQUEST_CODE_ADD = 7
        const val MONEYAPPLYEDIT_EDIT_REQUEST_BEAN = "MONEYAPPLYEDIT_EDIT_REQUEST_BEAN"
        private const val MONEY_APPLY_EDIT_REQUEST_CODE = 5
    }

    /**
     * Nullable until initView runs; the listeners in initListener use ?. on it, so initView must
     * come first.
     */
    private var adapter: MoneyApplyAdapter? = null

    /**
     * Passed to the adapter as its backing list, so changes here show only after a notify call. It
     * is also the source for totals and for the submitted rows.
     */
    private val mPerson = ArrayList<MoneyApplyEditBean>()

    //recycleView点击位置
    private var currentPosition = -1

    //供应商id
    private var supplierID = ""

    //客户ID
    private var clientID = ""


    /**
     * initView must precede initListener so the adapter exists when its listeners are attached.
     * initData only starts the asynchronous bill-number request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_apply)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        rv_p95_pay.layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        // Registering the delete icon is what routes its taps to setOnItemChildClickListener
        // below.
        adapter = MoneyApplyAdapter(R.layout.money_apply_item_layout, mPerson).apply {
            addChildClickViewIds(R.id.iv_p96_delete)
        }
        rv_p95_pay.adapter = adapter
    }

    private fun initData() {
        sellOrderID()
    }

    private fun initListener() {
        iv_p95_back.setOnClickListener {
            finish()
        }

        //跳转至客户界面
        ll_p95_client.setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            // Tells the client list which caller it serves; its pick returns under
            // CLIENT_REQUEST_CODE.
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_MONEYAPPLY)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }

        //跳转至供应商界面
        ll_p95_supplier.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_MONEYAPPLY)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }

        //请款单提交界面
        tv_p95_commit.setOnClickListener {
            moneyApplyCommitHttp()
        }

        //跳转至请款单添加界面
        ll_p95_add.setOnClickListener {
            // Add mode sends no bean; the new row returns under MONEY_APPLY_ADD_REQUEST_CODE.
            val intent = Intent(this, MoneyApplyEditEditActivity::class.java)
            intent.putExtra("FROM_INDEX", MoneyApplyEditEditActivity.MONEYAPPLYEDIT_FROM_ADD)
            baseStartActivityForResult(intent, MONEY_APPLY_ADD_REQUEST_CODE)
        }

        //请款单编辑入口
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            // currentPosition is kept so the edit result can replace this same row.
            val money_apply_edit_bean = mPerson[position]
            val intent = Intent(this, MoneyApplyEditEditActivity::class.java)
            intent.putExtra("FROM_INDEX", MoneyApplyEditEditActivity.MONEYAPPLYEDIT_FROM_EDIT)
            intent.putExtra("FROM_BEAN", money_apply_edit_bean)
            baseStartActivityForResult(intent, MONEY_APPLY_EDIT_REQUEST_CODE)
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_p96_delete -> {
                    // Removes from the backing list first, so the adapter's notify calls see the
                    // new size.
                    mPerson.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    // Removal shifts every later row up by one. Rebinding from position to the end keeps
                    // their stored positions, which child clicks use, in step with mPerson.
                    adapter.notifyItemRangeChanged(position, mPerson.size - position)
                    //计算请款单的总额
                    calculateTotalMoney()
                }
            }
        }
    }

    //计算请款单的总额
    private fun calculateTotalMoney(){
        // An empty list shows "0" without summing.
        if (mPerson.isEmpty()){
            et_p95_money.setText("0")
        }else{
            // Blank totals count as 0; other values must parse as decimals for BigDecimal(String).
            // Example: "10.00" + "5" = 15.00, which scale 4 makes 15.0000, stripTrailingZeros
            // makes 1.5E+1, and toPlainString prints "15". Likewise 12.5 + 0.33333 = 12.83333,
            // which rounds half up to 12.8333.
            var decimal = BigDecimal("0")
            mPerson.forEach {
                decimal = decimal.add(BigDecimal(if (isNull(it.totalMoney)) "0" else it.totalMoney))
            }
            et_p95_money.setText(decimal.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString())
        }
    }

    /**
     * 请款单提交接口
     */
    private fun moneyApplyCommitHttp() {

        // Header values are read from the views at submit time, not from cached fields.
        val sellOrderHeadID = tv_p95_num.text.toString().trim()
        val clientHintStr = et_p95_client.text.toString().trim()
        val supplierHintStr = et_p95_supplier.text.toString().trim()
        val moneyHintStr = et_p95_money.text.toString().trim()
        val otherHintStr = et_p95_other.text.toString().trim()

        // A blank number means the createFbillno request has not succeeded, so nothing is sent.
        if (isNull(sellOrderHeadID)) {
            showToastDefault("系统单号生成异常")
            return
        }

        // A cleared name field also drops the id chosen earlier, so no stale id is sent.
        if (isNull(clientHintStr)) {
            clientID = ""
        }
        if (isNull(supplierHintStr)) {
            supplierID = ""
        }

        // At least one expense row is required.
        if (mPerson.isEmpty()) {
            showToastDefault("请添加费用项目")
            return
        }

        // Each row becomes one JSON object. Its keys are the server's field names, and each value
        // passes through nullClear.
        val jsonObject = JSONArray()
        for (childBean in mPerson) {
            val objectChild = mapOf<String, Any?>(
                "fytypeid" to nullClear(childBean.typeID),
                "note" to nullClear(childBean.other),
                "fbillamount" to nullClear(childBean.totalMoney),
                "fqty" to nullClear(childBean.num),
                "fprice" to nullClear(childBean.money),
                "fcustide" to nullClear(childBean.clientID),
                "fdeptide" to nullClear(childBean.departmentID),
                "fempide" to nullClear(childBean.personID),
                "fsuppide" to nullClear(childBean.supplierID)
            )
            jsonObject.add(JSONObject(objectChild))
        }

        // famount is the total as shown in et_p95_money, and param carries the row array.
        var map = mapOf<String, Any>(
            "fbillno" to sellOrderHeadID,
            "customerid" to clientID,
            "supplierid" to supplierID,
            "famount" to moneyHintStr,
            "fexplanation" to otherHintStr,
            "param" to jsonObject
        )

        // This only builds the request; the call runs when await() is invoked inside the flow
        // below.
        val await = RxHttp.postJson(getHttpUrl("/api/app2/fysq"))
            .addAll(map)
            .toParser<String>()


        // Launched in lifecycleScope, so it is cancelled when the activity is destroyed. catch
        // sits after onEach, so it handles network failures and also any exception from parsing or
        // casting in succEditOrder.
        flow {
            emit(await.await()) // 请求
        }.onEach { response ->  // 响应成功
            KLog.e(this@MoneyApplyEditActivity.javaClass, "exception", response)
            succEditOrder(response)
        }.catch { e -> //捕获异常
            KLog.e(javaClass, "exception", e.message)
            erroEditOrder(e)
        }.launchIn(lifecycleScope)


    }

    private fun erroEditOrder(e: Throwable) {
        showToastDefault(e.message)
    }

    /**
     * A 200 closes the screen, but the server message is toasted either way. If code is not an
     * Int, the cast throws and the flow's catch sends the error to erroEditOrder.
     */
    private fun succEditOrder(response: String) {
        val jsonObject = JSON.parseObject(response)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            finish()
        }
        val message = jsonObject["message"] as String?
        showToastDefault(message)
    }

    /**
     * Any result without an intent is ignored, whatever its resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (null == data) {
            return
        }
        when (requestCode) {
            //添加请款单回调
            MONEY_APPLY_ADD_REQUEST_CODE -> {
                // New rows go to index 0, so the newest appears at the top; notifyDataSetChanged
                // rebinds every row.
                val money_apply_edit_bean =
                    data.getSerializableExtra(MONEYAPPLYEDIT_REQUEST_BEAN) as MoneyApplyEditBean
                //添加到首个位置
                mPerson.add(0, money_apply_edit_bean)
                adapter?.notifyDataSetChanged()
                //计算请款单的总额
                calculateTotalMoney()
            }

            //编辑请款单回调
            MONEY_APPLY_EDIT_REQUEST_CODE -> {
                // -1 means no row was tapped, so there is nothing to replace.
                if ( -1 == currentPosition) {
                    return
                }
                val money_apply_edit_bean =
                    data.getSerializableExtra(MONEYAPPLYEDIT_EDIT_REQUEST_BEAN) as MoneyApplyEditBean
                // Overwrites the row that was tapped before the edit screen opened.
                mPerson[currentPosition] = money_apply_edit_bean
                adapter?.notifyDataSetChanged()
                //计算请款单的总额
                calculateTotalMoney()
            }


            //客户回调
            CLIENT_REQUEST_CODE -> {
                // The list is read as name at index 0 and id at index 1, so it needs at least two
                // entries once it is not empty.
                val stringArrayListExtra = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                if (stringArrayListExtra.isNullOrEmpty()) {
                    return
                }
                val contactorName = stringArrayListExtra[0]
                et_p95_client.setText(contactorName)
                clientID = stringArrayListExtra[1]
            }

            //供应商回调
            SUPPER_REQUEST_CODE_ADD -> {
                // Same name-then-id layout as the client result, stored in supplierID.
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_FEMPLOYEE_NAME)
                if (stringArrayListExtra.isNullOrEmpty()) {
                    return
                }
                val contactorName = stringArrayListExtra[0]
                et_p95_supplier.setText(contactorName)
                supplierID = stringArrayListExtra[1]
            }
        }
    }


    /**
     * Fetches a fresh bill number for bill type id 1000208. Commit cannot proceed until this
     * succeeds and fills tv_p95_num.
     */
    private fun sellOrderID() {
        val map = mapOf<String, Any>(
            "fbilltypeid" to "1000208",
        )

        val await = RxHttp.postJson(getHttpUrl("/api/app2/createFbillno"))
            .addAll(map)
            .toParser<String>()

        flow {
            emit(await.await()) // 请求
        }.onEach { response ->  // 响应成功
            KLog.e(this@MoneyApplyEditActivity.javaClass, "exception", response)
            succSellOrder(response)
        }.catch { e -> //捕获异常
            KLog.e(javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(e: Throwable) {
        showToastDefault(e.message)
    }

    /**
     * A 200 puts result into tv_p95_num. Any other code toasts the message, which leaves the
     * number blank and blocks commit.
     */
    private fun succSellOrder(response: String) {
        val jsonObject = JSON.parseObject(response)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            val result = jsonObject["result"] as String?
            tv_p95_num.text = result
        } else {
            val message = jsonObject["message"] as String?
            showToastDefault(message)
        }
    }

}
