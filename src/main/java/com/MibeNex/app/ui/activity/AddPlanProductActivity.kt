/*
 * Screen that builds a production plan and posts it to the server. On start, and whenever the
 * bill-number row is tapped, it asks the server for a bill number and shows it. Tapping a row
 * starts a picker activity for a result; onActivityResult tells the pickers apart by request code
 * and fills text views and the ID fields. Materials live in mGoods, a list the adapter shares.
 * Edits and deletions from the detail screen use the position saved at click time. commitCheck
 * validates the form, builds a JSON payload and posts it; succCommit closes the screen on success
 * or fetches a new bill number when the server asks for one.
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
import com.MibeNex.app.adapter.AddSelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.io.Serializable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 添加生产计划产品
 */
class AddPlanProductActivity : BaseActivity() {

    /**
     * Request codes let onActivityResult tell the pickers apart, so each must stay unique (3 and 5
     * to 10 here). Every picker replies under the SUPPLIER_REQUEST_BEAN extra key.
     */
    companion object {
        const val REQUEST_CODE_PAY_TYPE = 5
        const val REQUEST_CODE_DEPARTMENT = 6
        const val REQUEST_CODE_FEMPIDNAME = 7
        const val REQUEST_CODE_WL = 8
        const val REQUEST_CODE_SINGLE_GOODS = 9
        const val REQUEST_CODE_PRODUCT_PLAN = 10

        const val SUPPER_REQUEST_CODE_ADD = 3
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
    }

    /**
     * Created in initView; initListener attaches item listeners through it, so it must exist first
     * or the adapter?. calls silently do nothing.
     */
    private var adapter: AddSelectedGoodsAdapter? = null
    /**
     * The adapter holds this same instance. It is therefore changed in place with
     * clear/addAll/removeAt rather than reassigned, and each change is followed by a notify call.
     */
    private val mGoods = ArrayList<AddNew02SellOrderBean>()
    /**
     * Set on item click and read when the detail screen returns. A long-press delete in between
     * can shift items, so onActivityResult checks it against the list size.
     */
    private var currentPosition = 0//记录点击位置
    /**
     * Filled from element 1 of the supplier picker result, while element 0 goes to the visible
     * text.
     */
    private var supplierID: String = ""
    private var customerID: String = ""
    /**
     * Production-type code from element 1 of the type picker result. commitCheck refuses to submit
     * while it is empty.
     */
    private var productType: String = ""


    /**
     * The order matters: the views and adapter must exist before listeners are attached, and
     * initData starts the first bill-number request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_plan_product_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        findViewById<RecyclerView>(R.id.rv_pay_p271).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = AddSelectedGoodsAdapter(R.layout.select_goods_item_layout, mGoods)
        findViewById<RecyclerView>(R.id.rv_pay_p271).adapter = adapter
    }

    private fun initData() {
        launchGetFBillNo()
    }

    /**
     * Single entry point for fetching a bill number: used at start, on tapping the bill-number
     * row, and after a 400 reply asking for a new number.
     */
    private fun launchGetFBillNo() {
        getFBillNo()

    }

    private fun initListener() {
        val tvBillNo = findViewById<TextView>(R.id.tv_billnogs_p271)

        findViewById<ImageView>(R.id.iv_back_p271).setOnClickListener {
            finish()
        }
        // Lets the user request a new bill number by hand.
        findViewById<LinearLayout>(R.id.ll_fbillno_p271).setOnClickListener {
            launchGetFBillNo()

        }
        //生产类型
        findViewById<LinearLayout>(R.id.ll_product_type_p271).setOnClickListener {
            // FROM_PRODUCT_PLAN tells the type list which caller started it. The reply comes back
            // under REQUEST_CODE_PRODUCT_PLAN.
            val intent = Intent(this, ProductTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductTypeListActivity.FROM_PRODUCT_PLAN)//生产计划
            baseStartActivityForResult(intent, REQUEST_CODE_PRODUCT_PLAN)
        }
        //计划编号
        findViewById<LinearLayout>(R.id.ll_billnogs_p271).setOnClickListener {

        }
        //供应商
        findViewById<LinearLayout>(R.id.ll_supplier_p271).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PLAN)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }
        //客户
        findViewById<LinearLayout>(R.id.ll_client_p271).setOnClickListener {
            // The client picker reuses REQUEST_CODE_PAY_TYPE as its request code. Its result
            // carries a tax rate as a third element.
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_PLAN)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }
        //部门
        findViewById<LinearLayout>(R.id.ll_department_p271).setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.ADD_PLAN)
            baseStartActivityForResult(intent, REQUEST_CODE_DEPARTMENT)
        }
        //业务员
        findViewById<LinearLayout>(R.id.ll_fempidname_p271).setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FILT_CONDITION_FROM_PLAN)
            baseStartActivityForResult(intent, REQUEST_CODE_FEMPIDNAME)
        }
        //添加物料
        findViewById<LinearLayout>(R.id.ll_add_p271).setOnClickListener {
            // 进入产品添加选择页
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.INDEX_FROM_PLAN)
            // Passes the current selection along. The cast works because ArrayList is
            // Serializable.
            intent.putExtra("ADD_GOOD_SELECT_LIST", mGoods as Serializable)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }

        adapter?.setOnItemClickListener { adapter, _, position ->
            currentPosition = position
            // Saves the position first, so the detail screen's reply can be applied to the right
            // row.
            val bean = this.mGoods[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra(
                "START_FROM_ADD_SELL_ORDER_SINGLE_GOODS",
                SelectedGoodListDetailActivity.FROM_PICK_GOODS_PLAN
            )
            intent.putExtra("SELECT_SINGLE_GOODS_BEAN", bean as Serializable)
            baseStartActivityForResult(intent, REQUEST_CODE_SINGLE_GOODS)
        }

        // 长按删除
        adapter?.setOnItemLongClickListener { adapter, view, position ->
            this.mGoods.removeAt(position)
            // Removes the item at once with no confirmation. Example: with 5 items, removing
            // position 1 leaves 4, so rows 1 to 3 are rebound and show correct positions.
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(position, this.mGoods.size - position)
            UIUtils.showToastDefault("删除成功")
            false
        }
        //提交
        findViewById<TextView>(R.id.tv_commit_p271).setOnClickListener {
            commitCheck()
        }

    }

    /**
     * If no data comes back, for example the user pressed back, nothing changes. resultCode is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null) return
        when (requestCode) {
            // Pickers reply with a string list: [0] is the display text and [1] is an ID. An empty
            // or missing list leaves the form unchanged.
            SUPPER_REQUEST_CODE_ADD -> {
                val arrayList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (arrayList?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_supplier_p271).text = arrayList[0]
                    supplierID = arrayList[1]
                } else {
                    return
                }
            }
            REQUEST_CODE_PAY_TYPE -> {
                val arrayList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (arrayList?.isNotEmpty() == true) {
                    // For a client, [2] is copied into the tax field, replacing whatever the user
                    // typed.
                    findViewById<TextView>(R.id.tv_client_p271).text = arrayList[0]
                    customerID = arrayList[1]
                    findViewById<EditText>(R.id.et_tax_p271).setText(arrayList[2])

                } else {
                    return
                }
            }
            REQUEST_CODE_DEPARTMENT -> {
                val arrayList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (arrayList?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_department_p271).text = arrayList[0]
                } else {
                    return
                }

            }
            REQUEST_CODE_FEMPIDNAME -> {
                val arrayList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (arrayList?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_fempidname_p271).text = arrayList[0]
                } else {
                    return
                }
            }
            REQUEST_CODE_WL -> {
                // The goods picker returns the whole selection, which replaces mGoods. An empty
                // list keeps the old materials and only shows a toast.
                val list = data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>
                if (list.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                } else {
                    mGoods.clear()
                    mGoods.addAll(list)
                    adapter?.notifyDataSetChanged()
                }
            }
            REQUEST_CODE_SINGLE_GOODS -> {
                // The detail screen replies with either the string "delete" or an updated bean
                // under the same key.
                if ("delete" == data.getStringExtra(SUPPLIER_REQUEST_BEAN)) {
                    //删除
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }
                    mGoods.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val bean =
                        data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as AddNew02SellOrderBean
                    //更新数据
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    mGoods[currentPosition] = bean
                    adapter?.notifyDataSetChanged()
                }
            }
            // Element 1 is the production-type code sent as fsctype; element 0 is only shown.
            REQUEST_CODE_PRODUCT_PLAN -> {
                val arrayList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (arrayList?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_product_type_p271).text = arrayList[0]
                    productType = arrayList[1]
                } else {
                    return
                }
            }
        }
    }

    private fun commitCheck() {
        // Values are read from the views at submit time, so they reflect whatever the pickers last
        // filled in.
        val orderRemark = findViewById<EditText>(R.id.et_other_p271).text.toString().trim()
        val orderNo = findViewById<TextView>(R.id.tv_fbillno_p271).text.toString().trim()
        val orderDepartment = findViewById<TextView>(R.id.tv_department_p271).text.toString().trim()
        val orderSellPerson = findViewById<TextView>(R.id.tv_fempidname_p271).text.toString().trim()
        val orderClient = findViewById<TextView>(R.id.tv_client_p271).text.toString().trim()
        val orderSupplier = findViewById<TextView>(R.id.tv_supplier_p271).text.toString().trim()
        val orderType = findViewById<TextView>(R.id.tv_product_type_p271).text.toString().trim()
        val orderTax = findViewById<EditText>(R.id.et_tax_p271).text.toString().trim()

        // Checks run in order, and the first failure shows a toast and stops the submit.
        if (UIUtils.isNull(orderNo)) {
            UIUtils.showToastDefault("系统单号异常，请重新生成")
            return
        }
        if (mGoods.isEmpty()) {
            UIUtils.showToastDefault("请添加物料")
            return
        }
        if (productType.isEmpty()) {
            UIUtils.showToastDefault("请重新选择生产类型")
            return
        }
        // 自制类型不计单价
        val orderTypeSelf = orderType.startsWith("自制")
        val materielLists = JSONArray()
        // return inside this inline forEach leaves commitCheck itself. One material without a
        // warehouse name therefore stops the whole submit before any request is sent.
        mGoods.forEach {
            if (UIUtils.isNull(it.fdefaultlocname)) {
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            val materiel = mutableMapOf<String, Any?>()
            materiel["fwlitemid"] = it.fnumber_wl.toString()
            materiel["fqty"] = it.fqty.toString()
            materiel["fprice"] = if (orderTypeSelf) "0" else it.fprice
            materiel["funitidname"] = it.funitidname
            materiel["fnote"] = it.fnote
            // The check above tests fdefaultlocname, but the value sent as fstockid is
            // fdefaultloc.
            materiel["fstockid"] = it.fdefaultloc
            materielLists.add(JSONObject(materiel))
        }
        // Top-level form fields. The material rows go under "param" as a JSON array.
        val params = mutableMapOf<String, Any>()
        params["fbillno"] = orderNo
        params["fsctype"] = productType
        params["fempidname"] = orderSellPerson
        params["fcustomer"] = orderClient
        params["fsupplier"] = orderSupplier
        params["fdeptidname"] = orderDepartment
        params["ftaxrateh"] = UIUtils.getPriceBigDecimal(orderTax)
        params["fexplanation"] = UIUtils.nullClear(orderRemark)
        params["param"] = materielLists
        // postJson sends the map as a JSON body. SimpleParser returns the raw response string,
        // which succCommit parses.
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/scICMRP")).addAll(params)
            .toParser(object : SimpleParser<String>() {})

        // The flow emits the single response. catch sits downstream of onEach, so it handles both
        // network errors and exceptions thrown inside succCommit. launchIn ties the work to
        // lifecycleScope, which cancels it when the activity is destroyed.
        flow {
            emit(request.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succCommit(it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroCommit(it)
        }.launchIn(lifecycleScope)

    }

    /**
     * Errors with an empty message show no toast.
     */
    private fun erroCommit(it: Throwable) {
        if (UIUtils.isNull(it.message)) return
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Expects a JSON object with an integer "code". 200 closes the screen. A 400 whose message is
     * exactly "系统单号需重新生成" fetches a fresh bill number so the user can submit again. The server
     * message is shown for every code.
     */
    private fun succCommit(responses: String) {
        val response = JSON.parseObject(responses)
        val code = response["code"] as Int
        val message = response["message"] as String?
        when (code) {
            200 -> {
                finish()
            }
            400 -> {
                if ("系统单号需重新生成" == message) {
                    launchGetFBillNo()
                }
            }
            else -> {

            }
        }
        UIUtils.showToastDefault(message)
    }

    /**
     * Posts fbilltypeid to createFbillno using the same flow pattern as the submit. Failures,
     * including parse errors in succSellOrder, go to erroSellOrder.
     */
    private fun getFBillNo() {
        val params = mutableMapOf<String, Any>()
        params["fbilltypeid"] = "95"
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno")).addAll(params)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(request.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }


    private fun erroSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * An empty or null body shows a fixed toast. With code 200, "result" becomes the displayed
     * bill number, which commitCheck later reads from that view. Any other code shows the server's
     * message and leaves the old number in place.
     */
    private fun succSellOrder(responses: String?) {
        when {
            responses?.isNotEmpty() == true -> {
                val result = JSON.parseObject(responses)
                val code = result["code"] as Int
                val message: String?
                when (code) {
                    200 -> {
                        val orderNo = result["result"] as String?
                        findViewById<TextView>(R.id.tv_fbillno_p271).text = orderNo
                        message = "系统单号已更新"
                    }
                    else -> {
                        message = result["message"] as String?
                    }
                }
                UIUtils.showToastDefault(message)
            }
            else -> {
                UIUtils.showToastDefault("null of responses")
            }

        }

    }

}
