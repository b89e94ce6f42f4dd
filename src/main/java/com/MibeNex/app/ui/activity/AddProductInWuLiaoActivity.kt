/*
 * Builds a production stock-in document from a production plan, or from materials picked by hand,
 * and posts it to the server. The plan arrives through the launch intent or from the plan picker;
 * getPlanDetail fetches its lines, and succDetailSellOrder turns them into the row list mPersons
 * shown by the adapter. Picker screens return their choices through onActivityResult, which routes
 * them by request code into labels or into the fields productType, supplierID, customerID and
 * FSourceBillNo. The row list and currentPosition are shared by the click handlers and the result
 * handler. commitCheck validates these fields and rows, builds the JSON body and finishes the
 * screen only when the server answers code 200.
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
import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddGoodsSlideAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.PlanProductListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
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

/**
 * 新增生产入库单
 *
 */
class AddProductInWuLiaoActivity : BaseActivity() {
    /**
     * Created in initView over mPersons, so each change to mPersons must be followed by
     * notifyDataSetChanged for the list to redraw.
     */
    private var adapter: AddGoodsSlideAdapter? = null

    /**
     * recycleview商品集合
     */
    private val mPersons: MutableList<AddNew02SellOrderBean> = java.util.ArrayList()

    /**
     * 当前点击的物料位置
     */
    private var currentPosition = 0

    //源单单号
    private var FSourceBillNo = ""
    /**
     * Category id sent as fsctype; commitCheck refuses to submit while UIUtils.isNull reports it
     * empty. It is set from the launch intent, the category picker, or the first plan-detail row.
     */
    private var productType = ""
    /**
     * Set only by the supplier picker result and sent as supplierid; it stays "" if no supplier is
     * picked.
     */
    private var supplierID = ""
    /**
     * Set only by the customer picker result and sent as customerid; it stays "" if no customer is
     * picked.
     */
    private var customerID = ""


    /**
     * initView must run before initListener because the item listeners are attached through
     * adapter?., which would silently attach nothing if the adapter were still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_in_wuliao_add_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val rvGoods = findViewById<SlideRecyclerView>(R.id.rv_pay_p591)
        rvGoods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AddGoodsSlideAdapter(R.layout.slide_goods_item_layout, mPersons)
        // Registering the view id is what lets setOnItemChildClickListener fire for taps on
        // tv_down_p583.
        adapter!!.addChildClickViewIds(R.id.tv_down_p583)
        findViewById<SlideRecyclerView>(R.id.rv_pay_p591).adapter = adapter
    }

    private fun initData() {
        // Expects at least four entries: index 0 bill number, 1 plan finterid, 2 category label, 3
        // category id. A list that is empty or missing leaves the screen blank.
        val stringArrayListExtra = intent.getStringArrayListExtra(FROM_BEAN_PLAN_FINTERID)
        if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_plan_order_p591).text = stringArrayListExtra[0]
            FSourceBillNo = stringArrayListExtra[0]
            findViewById<TextView>(R.id.tv_product_type_p591).text = stringArrayListExtra[2]
            productType = stringArrayListExtra[3]
            // Starts the detail request; its rows replace mPersons when it succeeds.
            getPlanDetail(stringArrayListExtra[1])
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p591).setOnClickListener { finish() }
        //供应商
        findViewById<LinearLayout>(R.id.ll_supplier_p591).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_PRODUCT_IN_WULIAO)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }

        //生产计划
        findViewById<LinearLayout>(R.id.ll_plan_order_p591).setOnClickListener {
            val intent = Intent(this, ProductPlanListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductPlanListActivity.FROM_PRODUCT_IN_WULIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_PRODUCT_PLAN)
        }
        //客户
        findViewById<LinearLayout>(R.id.ll_client_p591).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_PRODUCT_IN_WULIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }

        //部门
        findViewById<LinearLayout>(R.id.ll_department_p591).setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.FROM_PRODUCT_IN_WULIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_DEPARTMENT)
        }

        //生产类别
        findViewById<LinearLayout>(R.id.ll_product_type_p591).setOnClickListener {
            val intent = Intent(this, ProductTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductTypeListActivity.FROM_PRODUCT_IN_WULIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_PRODUCT_IN)
        }

        //选择物料
        findViewById<LinearLayout>(R.id.ll_add_p591).setOnClickListener {
            jumpWuliaoActivity(1)
        }

        // Saves the tapped row index so the REQUEST_CODE_SINGLE_GOODS result can replace or delete
        // that same row.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val bean = mPersons[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.FROM_PRODUCT_IN)
            intent.putExtra("SELECT_SINGLE_GOODS_BEAN", bean as Serializable)
            baseStartActivityForResult(intent, REQUEST_CODE_SINGLE_GOODS)
        }
        // currentPosition is updated for every child click, not only for tv_down_p583.
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position
            if (view.id == R.id.tv_down_p583) {
                // Six-entry list passed as FROM_BEAN: "2" first, the row's material number second,
                // the rest empty. It is started without a request code, so nothing comes back to
                // onActivityResult.
                val list: MutableList<String> = java.util.ArrayList()
                list.add("2")
                list.add("" + mPersons[position].fnumber_wl)
                list.add("")
                list.add("")
                list.add("")
                list.add("")
                val intent = Intent(this, XLHInputListActivity::class.java)
                intent.putExtra("FROM_BEAN", list as Serializable)
                baseStartActivity(intent)
            }
            // Closes the open swipe menu after any child click.
            findViewById<SlideRecyclerView>(R.id.rv_pay_p591).closeMenu()
        }

        findViewById<TextView>(R.id.tv_commit_p591).setOnClickListener {
            commitCheck()
        }
    }


    /**
     * Dispatches on requestCode alone; a result with no intent returns early and leaves all state
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_DEPARTMENT -> { // 部门
                val list = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (list != null && list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_department_p591).text = list[0]
                } else {
                    return
                }
            }

            // Picking a plan sets the bill number and then reloads rows through getPlanDetail,
            // which also overwrites the category from the plan's first row.
            REQUEST_CODE_PRODUCT_PLAN -> {
                // The plan list returns [fbillno, finterid] under SELECT_ORDER_NUM for this caller.
                val stringArrayListExtra = data.getStringArrayListExtra("SELECT_ORDER_NUM")
                if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_plan_order_p591).text = stringArrayListExtra[0]
                    FSourceBillNo = stringArrayListExtra[0]
                    getPlanDetail(stringArrayListExtra[1])
                } else {
                    return
                }
            }

            SUPPER_REQUEST_CODE_ADD -> { // 供应商
                val bean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (bean != null && bean.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_supplier_p591).text = bean[0]
                    supplierID = bean[1]
                } else {
                    return
                }
            }

            REQUEST_CODE_PRODUCT_IN -> { // 生产类别
                val bean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (bean != null && bean.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_product_type_p591).text = bean[0]
                    productType = bean[1]
                } else {
                    return
                }
            }

            REQUEST_CODE_PAY_TYPE -> { // 客户
                val bean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (bean != null && bean.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_client_p591).text = bean[0]
                    customerID = bean[1]
                } else {
                    return
                }
            }

            REQUEST_CODE_WL -> { //选择物料
                // 添加
                val bean = data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>
                if (bean.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                }
                mPersons.clear()
                mPersons.addAll(bean)
                adapter?.notifyDataSetChanged()
            }

            // The same key holds either the string "delete" or an edited bean, so the string is
            // checked first. Example: with 3 rows and currentPosition 3, 3 > 2 fails the bounds
            // check and nothing changes.
            REQUEST_CODE_SINGLE_GOODS -> {  //单个物料
                val keyId = data.getStringExtra(SUPPLIER_REQUEST_BEAN)
                if ("delete" == keyId) {
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }
                    mPersons.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val bean =
                        data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as AddNew02SellOrderBean
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    mPersons[currentPosition] = bean
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The current rows are sent under ADD_GOOD_SELECT_LIST, and the picker's result comes back to
     * REQUEST_CODE_WL.
     */
    private fun jumpWuliaoActivity(index: Int) {
        val intent = Intent(this, GoodsListActivity::class.java)
        intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.FROM_ADD_PRODUCT_IN)
        intent.putExtra("ADD_GOOD_SELECT_LIST", mPersons as Serializable)
        intent.putExtra("SELECT_FMODEL_FROM", "")
        baseStartActivityForResult(intent, REQUEST_CODE_WL)
    }


    /**
     * 生产计划明细
     */
    private fun getPlanDetail(finterid: String) {
        // Returns without a request when UIUtils.isNull reports the id as empty.
        if (UIUtils.isNull(finterid)) return
        val map: MutableMap<String, Any?> = java.util.HashMap()
        map["finterid"] = finterid
        map["loginname"] = UIUtils.getUserBean().strUser
        // The body carries the plan's finterid and the logged-in user's name. No request is sent
        // until the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/productplanlistdetail"))
            .addAll(map)
            .toParser<String>(object : SimpleParser<String>() {})
        // Flow.catch also sees exceptions thrown inside onEach, so a parse failure in
        // succDetailSellOrder ends in erroDetailSellOrder. launchIn(lifecycleScope) cancels the
        // request when the activity is destroyed.
        flow { emit(await.await()) }
            .onEach { s -> // onEach 用于处理数据。这里处理服务器返回的结果
                KLog.e(this@AddProductInWuLiaoActivity.javaClass, "exception", arrayOf(s))
                succDetailSellOrder(s)
            }
            .catch { e -> // catch 用于捕获异常。
                KLog.e(javaClass, "exception", arrayOf(e.message))
                erroDetailSellOrder(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroDetailSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * A missing code or any code other than 200 only shows the server message. A 200 with an empty
     * or null result leaves the current rows and category untouched.
     */
    private fun succDetailSellOrder(responses: String) {
        val bean = JSON.parseObject(responses, PlanProductListDetailBean::class.java)
        val code = bean.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(bean.message)
        } else {
            val result = bean.result
            if (result != null && result.isNotEmpty()) {
                mPersons.clear()
                for (entry in result) {
                    // Each plan line becomes one row. Its quantity comes from fAuxCommitQtyUn as a
                    // BigDecimal, its ids are turned into strings, and every position not filled
                    // from the entry is an empty string.
                    mPersons.add(
                        AddNew02SellOrderBean(
                            entry.fdefaultloc,
                            entry.fdefaultlocName,
                            "",
                            BigDecimal(entry.fAuxCommitQtyUn),
                            "",
                            "",
                            entry.fitemidnote,
                            "${entry.fitemid}",
                            entry.fitemidname,
                            entry.fmodel,
                            entry.fitemidhelpcode,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "${entry.fEntryID}",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ""
                        )
                    )
                }
                // Called once after the loop rather than once per added row.
                adapter?.notifyDataSetChanged()

                // 生产类别
                val fsctypename = result[0].fsctypename
                // The label is only overwritten when the first row carries a category name. The id
                // is only overwritten when the first row carries a category id.
                if (!UIUtils.isNull(fsctypename)) {
                    // Example: if the first row has a category name but a null id, the label
                    // changes while the productType submitted keeps its earlier value.
                    findViewById<TextView>(R.id.tv_product_type_p591).text = fsctypename
                }
                // A null fsctypeid keeps any category chosen earlier.
                result[0].fsctypeid?.let { productType = "$it" }


            }

        }
    }


    /**
     * Checks run in order: category, then non-empty rows, then each row's warehouse name. The
     * first failure shows a toast and returns before any request is made.
     */
    private fun commitCheck() {
        val other = findViewById<EditText>(R.id.et_other_p591).text.toString().trim()
        // The department is sent as the label text, not an id, because the department result only
        // sets the TextView.
        val fdeptid = findViewById<TextView>(R.id.tv_department_p591).text.toString().trim()
        val fsctypename = findViewById<TextView>(R.id.tv_product_type_p591).text.toString().trim()
        if (UIUtils.isNull(productType)) {
            UIUtils.showToastDefault("请选择生产类型")
            return
        }
        // Example: a row with fprice "12.5" under a category label starting "自制" is sent with
        // fprice "0". For any other label its own price is sent.
        val isCanEdit = fsctypename.startsWith("自制")

        if (mPersons.isEmpty()) {
            UIUtils.showToastDefault("请添加物料")
            return
        }

        val array = JSONArray()
        for (bean in mPersons) {
            // One row without a warehouse name stops the whole submission, even if earlier rows
            // were valid.
            if (UIUtils.isNull(bean.fdefaultlocname)) {
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            val map: MutableMap<String, Any?> = java.util.HashMap()
            map["fnumber_wl"] = "" + bean.fnumber_wl
            map["fqty"] = "${bean.fqty}"
            map["fprice"] = if (isCanEdit) "0" else bean.fprice
            map["funitidname"] = bean.funitidname
            map["fnote"] = bean.fnote
            map["fstockid"] = bean.fdefaultloc
            // Carries the plan entry id so each submitted row can be matched to its plan line.
            // Rows added by hand have whatever the picker supplied.
            map["FEntryID"] = bean.fEntryID

            array.add(JSONObject(map))
        }

        val map: MutableMap<String, Any?> = java.util.HashMap()
        map["customerid"] = customerID
        map["supplierid"] = supplierID
        map["actionType"] = 1
        map["fsctype"] = productType
        map["fdeptidname"] = fdeptid
        map["FSourceBillNo"] = FSourceBillNo
        map["fexplanation"] = UIUtils.nullClear(other)
        map["Fname"] = UIUtils.getUserBean().fname
        map["fempidname"] = UIUtils.getUserBean().fname
        // The per-row objects are nested as a JSON array under param.
        map["param"] = array

        // Posts the header fields and the row array to productInInsert. As in getPlanDetail, catch
        // also receives exceptions thrown from succCommit.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/productInInsert"))
            .addAll(map)
            .toParser<String>(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach { s -> // onEach 用于处理数据。这里处理服务器返回的结果
                KLog.e(this@AddProductInWuLiaoActivity.javaClass, "exception", arrayOf(s))
                succCommit(s)
            }
            .catch { e -> // catch 用于捕获异常。
                KLog.e(javaClass, "exception", arrayOf(e.message))
                erroCommit(e)
            }.launchIn(lifecycleScope)
    }

    /**
     * Stays silent when UIUtils.isNull reports the error message empty.
     */
    private fun erroCommit(error: Throwable) {
        if (!UIUtils.isNull(error.message)) {
            UIUtils.showToastDefault(error.message)
        }
    }

    /**
     * Code 200 finishes the screen. The server message is shown whether the submission succeeded
     * or failed.
     */
    private fun succCommit(responses: String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        val message = map["message"] as String?
        if (code == 200) finish()
        UIUtils.showToastDefault(message)
    }

    /**
     * Each request code routes one picker's result in onActivityResult and is different from the
     * others. All pickers return their data under SUPPLIER_REQUEST_BEAN, except the plan picker,
     * which uses SELECT_ORDER_NUM.
     */
    companion object {
        /**
         * 生产计划
         */
        private const val REQUEST_CODE_PRODUCT_PLAN = 11

        /**
         * 生产类别
         */
        private const val REQUEST_CODE_PRODUCT_IN = 10

        /**
         * 部门
         */
        private const val REQUEST_CODE_DEPARTMENT = 6

        /**
         * 客户
         */
        private const val REQUEST_CODE_PAY_TYPE = 5

        /**
         * 选择物料
         */
        private const val REQUEST_CODE_WL = 8

        /**
         * 单个物料
         */
        private const val REQUEST_CODE_SINGLE_GOODS = 9

        /**
         * 返回结果的key
         */
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"

        /**
         * 生产计划信息的key
         */
        const val FROM_BEAN_PLAN_FINTERID = "FROM_BEAN_PLAN_FINTERID"


        /**
         * 供应商
         */
        private const val SUPPER_REQUEST_CODE_ADD: Int = 3
    }

}
