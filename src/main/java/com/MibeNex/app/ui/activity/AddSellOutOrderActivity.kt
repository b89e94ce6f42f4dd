package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOutAdapter
import com.MibeNex.app.adapter.WlPopAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.activity_sell_out_edit.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.parse.SimpleParser

class AddSellOutOrderActivity : BaseActivity() {
    private var adapter: SellOutAdapter? = null
    private var fromIndex = 0
    private val mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()
    private var popAdapter: WlPopAdapter? = null
    private var inflate: View? = null //popWindow
    private var popupWindow: PopupWindow? = null //popWindow
    private var llPopRoot: LinearLayout? = null //popWindow
    private var rvPopWl: RecyclerView? = null //popWindow
    private var clientID: String? = null
    private var warehouseID: String? = null
    private var planID: String = "0"
    private var onlyScan = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_edit)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        rv_p133_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Both adapters share mPersons, so any change to it must be followed by notifying both.
        adapter = SellOutAdapter(R.layout.sell_out_edit_item_layout, mPersons)
        rv_p133_list.adapter = adapter

        rvPopWl?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        popAdapter = WlPopAdapter(R.layout.wl_item_layout, mPersons)
        rvPopWl?.adapter = popAdapter



    }

    private fun initData() {
        // -1 when the extra is missing, so only an explicit 6 (SELL_OUT_LIST) loads an order on
        // start.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        /**销售出库 */
        if (SELL_OUT_LIST == fromIndex) {
            // The String? overload of fillOrderNum is used here, so a missing extra falls back to
            // the on-screen order number.
            val stringExtra = intent.getStringExtra(FROM_BEAN)
            fillOrderNum(stringExtra)
        }
    }

    private fun initListener() {
        //返回 关闭当前页面
        iv_p133_back.setOnClickListener { finish() }
        //订单号
        ll_p133_query_order.setOnClickListener { //查询销售出库
            val intent =
                Intent(this@AddSellOutOrderActivity, OrderNumSellOutActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", OrderNumSellOutActivity.FROM_SELL_OUT)
            baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
        }
        //返回 关闭当前页面
        iv_p133_back.setOnClickListener { finish() }
        //扫码出库调用底层相机
        ll_p133_camera.setOnClickListener {
            val intent = Intent(
                this@AddSellOutOrderActivity,
                ScanCodeHMSActivity::class.java
            )
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SELL_OUT_SCAN)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        //仓库
        ll_p133_house.setOnClickListener {
            val intent =
                Intent(this@AddSellOutOrderActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.SELL_OUT_RELATION)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        //计划部门
        ll_p133_plan.setOnClickListener {
            val intent =
                Intent(this@AddSellOutOrderActivity, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.SELL_OUT_RELATION)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        //销售客户
        ll_p133_client.setOnClickListener {
            val intent = Intent(this@AddSellOutOrderActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.INDEX_SELL_OUT)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        //提交
        tv_p133_commit.setOnClickListener {
            addWLCommitHttp()
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            //编辑物料

            //無物料  跳过
            val orderNum: String = tv_p133_order_num.text.toString().trim()
            val itemNum: String? = mPersons[position].fitemidnumber

            // Editing needs both an order number and an item number; rows missing either are
            // ignored.
            if (UIUtils.isNull(orderNum) || UIUtils.isNull(itemNum)) {
                return@setOnItemClickListener
            }
            val intent =
                Intent(this@AddSellOutOrderActivity, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_SELL_OUT)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", itemNum)
            intent.putExtra("EDIT_ITEM_BEAN", orderNum)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }

        //选择物料
        ll_p133_wlfitemid.setOnClickListener {
            showPop()
        }

        //选择物料
        popAdapter?.setOnItemClickListener { adapter, view, position ->
            val bean: OrderNumBean.ResultBean = mPersons[position]
            // Rows without an item number cannot be picked and the popup stays open.
            if (UIUtils.isNull(bean.fitemidnumber)) {
                return@setOnItemClickListener
            }
            tv_p133_wlfitemid.text = bean.fitemidnumber
            dismissPop()
        }
        //背景关闭
        llPopRoot?.setOnClickListener {
            dismissPop()
        }

        et_p133_code_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val editText = s.toString().trim()
                if (UIUtils.isNull(editText)) {
                    return
                }
                //扫码期间只处理一次输入，请求结束后再放开
                if (onlyScan) {
                    // Cleared before scheduling and set back to true only when queryCodeInfoHttp
                    // finishes, on success or failure, so one scan sends one request. The text is
                    // read when the 500 ms delay ends, so characters typed meanwhile are included.
                    onlyScan = false
                    et_p133_code_num.postDelayed(Runnable {
                        queryCodeInfoHttp(et_p133_code_num.text.toString().trim())
                        // Clearing fires afterTextChanged again with empty text, which returns
                        // early, so this does not queue a second query.
                        et_p133_code_num.setText("")
                    }, 500)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns no data leaves every field unchanged. resultCode is not checked.
        if (data == null) {
            return
        }
        when (requestCode) {
            //计划部门
            PLAN_SELECT_REQUEST_CODE -> {
                val resultList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                // Pickers return [name, id]; reading index 1 needs at least two entries, which
                // isNotEmpty alone does not check.
                if (resultList != null && resultList.isNotEmpty()) {
                    tv_p133_plan.text = resultList[0]
                    planID = resultList[1]
                }
            }

            //仓库
            WAREHOUSE_SELECT_REQUEST_CODE -> {
                val resultList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (resultList == null || resultList.isEmpty()) {
                    return
                }
                tv_p133_house.text = resultList[0]
                warehouseID = resultList[1]
            }
            SUPPLIER_SELECT_REQUEST_CODE -> {
                val resultList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (resultList == null || resultList.isEmpty()) {
                    return
                }
                tv_p133_client_name.text = resultList[0]
                clientID = resultList[1]
            }
            //查询单号
            ORDER_NUM_REQUEST_CODE -> {
                var resultList = data.getStringArrayListExtra(
                    SELECT_ORDER_NUM
                )
                if (resultList == null || resultList.isEmpty()) {
                    return
                }
                fillOrderNum(resultList)
            }
            //摄像头
            CAMERA_SAANER_REQUEST_CODE -> {
                val editText = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(editText)) {
                    return
                }
                onlyScan = false
                et_p133_code_num.setText(editText)
                // The query is sent directly here; onlyScan is cleared first so the text watcher
                // does not queue another one.
                queryCodeInfoHttp(editText!!)
                et_p133_code_num.setText("")
            }
            //编辑物料  返回 重新刷新单号
            EDIT_ITEM_REQUEST_CODE -> {
                val after = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(after)) {
                    return
                }
                //RESULT_OK  RESULT_CANCEL
                if ("RESULT_OK" == after) {
                    val editText = tv_p133_order_num.getText().toString().trim()
                    getCodeInfo(editText)
                }
            }
            else -> {}
        }
    }

    /**
     * Expects [client name, client id, order number], in that order.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        tv_p133_client_name.text = strList[0]
        clientID = strList[1]
        fillOrderNum(strList[2])
    }

    /**
     * A blank argument keeps the order number already on screen, so the list is reloaded for the
     * current order.
     */
    private fun fillOrderNum(numBillStr: String?) {
        var editText: String? = numBillStr
        if (!UIUtils.isNull(numBillStr)) {
            tv_p133_order_num.setText(numBillStr)
        } else {
            editText = tv_p133_order_num.getText().toString().trim()
        }
        getCodeInfo(editText)
    }

    //查询搜索物料
    private fun queryCodeInfoHttp(scanCode: String) {
        val wlId = tv_p133_wlfitemid.text.toString().trim()
        val liaoshuhaoma = tv_p133_order_num.text.toString().trim()

        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["nodd"] = "1"
        paramsMap["sourceid"] = liaoshuhaoma
        // planID stays "0" until a plan department is picked.
        paramsMap["fid"] = planID
        paramsMap["codestr"] = scanCode
        paramsMap["wlfitemid"] = UIUtils.nullClear(wlId)
        paramsMap["custparam"] = UIUtils.companyShortName
        paramsMap["Fsid"] = UIUtils.getUserBean().strPsd
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        paramsMap["db"] = UIUtils.getUserBean().strFDBNumber

        val userDataStringParser: Parser<String> = object : SimpleParser<String>() {}

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(paramsMap)
            .toParser(userDataStringParser)

        flow { emit(await.await()) }
            .onEach { response: String->
                KLog.e(javaClass, "exception", response)
                // Re-enable scan input only after the request completes; the catch branch does the
                // same, so a failed request does not block later scans.
                onlyScan = true
                succSellOrder(response)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                onlyScan = true
                erroSellOrder(e)
            }.launchIn(lifecycleScope)
    }

    /**
     * 提交 创建 新的销售出库单
     */
    private fun addWLCommitHttp() {
        val queryWarehouse: String = tv_p133_house.text.toString().trim()
        val itemClient: String = tv_p133_client_name.text.toString().trim()
        val orderNum: String = tv_p133_order_num.text.toString().trim()

        //仓库
        if (UIUtils.isNull(queryWarehouse) || UIUtils.isNull(warehouseID)) {
            UIUtils.showToastDefault("请设置仓库")
            return
        }

        //物料 賣出的客戶
        if (UIUtils.isNull(itemClient) || UIUtils.isNull(clientID)) {
            UIUtils.showToastDefault("请设置客户")
            return
        }
        // A blank order number switches to the submit path for outbound without an order.
        // fbillnogs is still sent, as an empty string.
        var path: String = "/api/outbound/submit"
        if (UIUtils.isNull(orderNum)) {
            //无单号出库
            path = "/api/outbound/submitnodd"
        }
        val paramsMap: MutableMap<String, Any?> = HashMap()

        paramsMap["nodd"] = "1"
        paramsMap["stockid"] = warehouseID
        paramsMap["custid"] = clientID
        paramsMap["fbillnogs"] = orderNum
        paramsMap["custparam"] = UIUtils.companyShortName
        paramsMap["Fsid"] = UIUtils.getUserBean().strPsd
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        paramsMap["db"] = UIUtils.getUserBean().strFDBNumber

        val userDataStringParser: Parser<String> = object : SimpleParser<String>() {}

        val await = RxHttp.postJson(UIUtils.getHttpUrl(path))
            .addAll(paramsMap)
            .toParser(userDataStringParser)

        flow { emit(await.await()) }
            .onEach { response: String ->
                KLog.e(javaClass, "exception", response)
                succCommit(response)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroCommit(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCommit(responses: String?) {
        val inScanStockBean = JSON.parseObject(responses)
        // The cast assumes the server sends code as an integer.
        val code = inScanStockBean["code"] as Int
        //刷新物料列表
        if (code == 200) {
            val editText: String = tv_p133_order_num.text.toString().trim()
            getCodeInfo(editText)
        }
        // The server message is shown for every code, not only on failure.
        UIUtils.showToastDefault(inScanStockBean["message"] as String?)
    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        val inScanStockBean = JSON.parseObject(responses)
        val code = inScanStockBean["code"] as Int
        //刷新物料列表
        if (code == 200) {
            // On success the server's result is used as the source order number to reload the item
            // list.
            getCodeInfo(inScanStockBean["result"] as String?)
        } else {
            UIUtils.showToastDefault(inScanStockBean["message"].toString())
        }
    }

    //按单号查询出库物料
    private fun getCodeInfo(liaoNum: String?) {
        // editText is read but not sent; sourceid comes from liaoNum.
        val wlId: String = tv_p133_wlfitemid.text.toString().trim()
        val editText: String = tv_p133_order_num.text.toString().trim()

        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["sourceid"] = liaoNum
        paramsMap["fbillno"] = ""
        paramsMap["nodd"] = "1"
        paramsMap["type"] = "1"
        // An empty material text is passed through nullClear, so the query is not filtered by
        // material.
        paramsMap["wlfitemid"] = UIUtils.nullClear(wlId)
        paramsMap["custparam"] = UIUtils.companyShortName
        paramsMap["Fsid"] = UIUtils.getUserBean().strPsd
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        paramsMap["db"] = UIUtils.getUserBean().strFDBNumber

        val userDataStringParser: Parser<String> = object : SimpleParser<String>() {}

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource"))
            .addAll(paramsMap)
            .toParser(userDataStringParser)

        flow { emit(await.await()) }
            .onEach { response: String->
                KLog.e(javaClass, "exception", response)
                succCode(response)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroCode(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroCode(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCode(responses: String?) {
        val inScanStockBean = JSON.parseObject(
            responses,
            OrderNumBean::class.java
        )

        val code = inScanStockBean.code
        //刷新物料列表
        if (code != null && code == 200) {
            val resultBeans = inScanStockBean.result
            // The list is only replaced when code is 200; on any other code the previous items
            // stay.
            mPersons.clear()
            if (resultBeans == null || resultBeans.isEmpty()) {
            } else {
                mPersons.addAll(resultBeans)
            }
            // mPersons backs both the page list and the popup list, so both adapters must be
            // notified after a change.
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }
        var msg = inScanStockBean.message
        if (!UIUtils.isNull(msg)) {
            UIUtils.showToastDefault(msg)
        }
        // Defaults the material filter to the first item only when none is chosen yet. An empty
        // list clears it, even when the code was not 200.
        if (mPersons.isNotEmpty()) {
            val wlId: String = tv_p133_wlfitemid.text.toString().trim()
            if (UIUtils.isNull(wlId)) {
                tv_p133_wlfitemid.text = UIUtils.nullClear(mPersons[0].fitemidnumber)
            }
        } else {
            tv_p133_wlfitemid.text = ""
        }
    }

    private fun showPop() {
        // Created once and reused; the content fills the screen so a tap on llPopRoot outside the
        // list closes it.
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            // The anchor only supplies a window token; the position comes from Gravity.CENTER.
            popupWindow!!.showAtLocation(iv_p133_back, Gravity.CENTER, 0, 0) // 设置layout在PopupWindow中显示的位置
        }
    }

    private fun dismissPop() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }

    companion object {
        const val SELL_OUT_LIST = 6
        /**
         * Extra keys that other activities use to return results; renaming one breaks the
         * hand-off.
         */
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Request codes must differ from each other, because onActivityResult dispatches on them
         * alone.
         */
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"
        private const val PLAN_SELECT_REQUEST_CODE = 3
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
        private const val CAMERA_SAANER_REQUEST_CODE = 9
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        private const val ORDER_NUM_REQUEST_CODE = 10
        private const val EDIT_ITEM_REQUEST_CODE = 11
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
    }
}
