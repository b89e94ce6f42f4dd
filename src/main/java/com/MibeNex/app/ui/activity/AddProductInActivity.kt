/*
 * Builds and submits a production stock-in document. On open it fetches a bill number, checks for
 * serial-number warnings and can prefill a plan order from the launching intent. Picker screens
 * return their choices through onActivityResult, and those choices fill labels, ids and the
 * material list mPersons shown by AddGoodsSlideAdapter. actionType switches between mode 1, where
 * a goods pick replaces the list, and mode 2, where the scan box auto-submits and each picked
 * material is appended after a serial-number query. Every request is an RxHttp flow launched in
 * lifecycleScope, and its callbacks mutate the shared fields that commitCheck finally reads and
 * posts.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddGoodsSlideAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.PlanProductListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_product_in_add_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 生产入库新建页面
 */
class AddProductInActivity : BaseActivity() {
    /**
     * Each request code below routes one picker's result to its own branch of onActivityResult, so
     * no two codes may share a value.
     */
    companion object {
        private const val SUPPER_REQUEST_CODE_ADD = 3
        private const val REQUEST_CODE_PAY_TYPE = 5
        private const val REQUEST_CODE_DEPARTMENT = 6
        private const val REQUEST_CODE_FEMPIDNAME = 7
        private const val REQUEST_CODE_WL = 8
        /**
         * Every picker in this file returns its data under this one extra key: a string list of
         * name then id, a bean list, a single bean, or a plain string.
         */
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
        private const val REQUEST_CODE_SINGLE_GOODS = 9
        private const val REQUEST_CODE_PRODUCT_IN = 10
        private const val REQUEST_CODE_PRODUCT_PLAN = 11
        private const val REQUEST_CODE_SCAN = 12
        private const val REQUEST_CODE_ADD_PRODUCT_IN = 13
        /**
         * The launching intent's string list is read by position: 0 is the plan bill number, 1 is
         * the finterid for getPlanDetail, 2 is the product type label and 3 is its id. A non-empty
         * list must therefore hold at least four entries.
         */
        const val FROM_BEAN_PLAN_FINTERID = "FROM_BEAN_PLAN_FINTERID"
    }


    /**
     * Stays null until initView runs, which is why onCreate calls initView before initListener
     * registers the adapter listeners.
     */
    private var adapter: AddGoodsSlideAdapter? = null
    /**
     * Index of the row tapped last; the REQUEST_CODE_SINGLE_GOODS result deletes or replaces the
     * row at this index.
     */
    private var currentPosition = 0
    /**
     * The adapter is built on this same list, so code mutates it in place and then calls
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private val mPersons = ArrayList<AddNew02SellOrderBean>()


    /**
     * Id of the chosen parsing scheme, taken from index 1 of the picker result; scanHttp sends it
     * as fid and it stays empty until a scheme is picked.
     */
    private var currentPlan=""
    //访问类型
    private var actionType = 1




    /**
     * Builds the views first, then starts the network loads, then attaches the click and text
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_in_add_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * mPersons is passed to the adapter here, before any load has filled it.
     */
    private fun initView() {
        rv_pay_p59.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter =
            AddGoodsSlideAdapter(R.layout.slide_goods_item_layout, mPersons).apply {
                // Only views registered here fire setOnItemChildClickListener, so a new clickable
                // view inside a row must be added to this call.
                addChildClickViewIds(
                    R.id.tv_down_p583
                )
            }
        rv_pay_p59.adapter = adapter
    }

    /**
     * Plan order bill number, set from the launching intent or the plan picker and posted as
     * FSourceBillNo at commit.
     */
    private var FSourceBillNo=""

    /**
     * Model filter returned by the server's fmodel field. While it is blank, the add button runs
     * querySingleXLHHttp before opening the goods list.
     */
    private var currentFModel=""
    /**
     * Gate that lets the scan box start only one scanHttp request at a time; the watcher sets it
     * false and both scanHttp callbacks set it back to true.
     */
    private var onlyScan = true


    /**
     * Production type id, sent as fsctype. commitCheck refuses to submit while it is blank.
     */
    private var productType=""

    /**
     * getFBillNo and getWarning run at the same time and their responses may arrive in either
     * order. The plan prefill only runs when the intent carries a non-empty list.
     */
    private fun initData() {
        getFBillNo()
        getWarning()
        val fromBean = intent.getStringArrayListExtra(FROM_BEAN_PLAN_FINTERID)
        if (!fromBean.isNullOrEmpty()){
            tv_plan_order_p59.text = fromBean[0]
            FSourceBillNo = fromBean[0]
            tv_product_type_p59.text = fromBean[2]
            productType = fromBean[3]
            getPlanDetail(fromBean[1])
        }
    }

    /**
     * Ids returned by the supplier and client pickers. Department and employee keep only their
     * label, and commitCheck reads those from the TextViews.
     */
    private var supplierID = ""
    private var customerID = ""
    /**
     * Each picker is started for a result under its own request code and answers in
     * onActivityResult. The other listeners drive the scan flow, the row actions and the submit.
     */
    private fun initListener() {
        tv_xuliehao_p59.setOnClickListener {
            // Toggles between mode 1 and mode 2. Entering mode 2 shows the scan row and focuses
            // et_scan_p59, so text typed or scanned there reaches the watcher below.
            actionType = if (2 == actionType) {
                tv_xuliehao_p59.setTextColor(Color.GRAY)
                tv_xuliehao_p59.background =
                    UIUtils.getDrawable(R.drawable.blue_white_rectangle_corner_line)
                ll_scan_p59.visibility = View.GONE
                tv_querydetail_p59.visibility = View.GONE
                1
            } else {
                tv_xuliehao_p59.setTextColor(Color.WHITE)
                tv_xuliehao_p59.background =
                    UIUtils.getDrawable(R.drawable.blue_rectangle_corner_solid)
                ll_scan_p59.visibility = View.VISIBLE
                tv_querydetail_p59.visibility = View.VISIBLE
                et_scan_p59.isFocusable = true
                et_scan_p59.isFocusableInTouchMode = true
                et_scan_p59.requestFocus()
                2
            }
        }
        iv_back_p59.setOnClickListener { finish() }
        // A new bill number can be requested at any time; it only replaces the label text.
        ll_fbillno_p59.setOnClickListener { getFBillNo() }
        ll_supplier_p59.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PRODUCT_IN)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }
        ll_plan_order_p59.setOnClickListener {
            val intent = Intent(this, ProductPlanListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductPlanListActivity.FROM_PRODUCT_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_PRODUCT_PLAN)
        }
        ll_client_p59.setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_PRODUCT_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }
        ll_department_p59.setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.ADD_PRODUCT_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_DEPARTMENT)
        }
        tv_plan_p59.setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.ADD_PRODUCT_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT_IN)
        }
        iv_scan_p59.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SCAN_XLH)
            baseStartActivityForResult(intent, REQUEST_CODE_SCAN)
        }
        ll_fempidname_p59.setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", 20)
            baseStartActivityForResult(intent, REQUEST_CODE_FEMPIDNAME)
        }
        ll_product_type_p59.setOnClickListener {
            val intent = Intent(this, ProductTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductTypeListActivity.FROM_PRODUCT_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_PRODUCT_IN)
        }
        // With no model known yet, the add button fetches one first; querySingleXLHHttp opens the
        // goods list whether that fetch succeeds or fails.
        ll_add_p59.setOnClickListener {
            if (UIUtils.isNull(currentFModel)) {
                querySingleXLHHttp()
            } else {
                jumpWuliaoActivity(1)
            }
        }
        tv_querydetail_p59.setOnClickListener {
            val list = arrayListOf("2", "", "")
            val intent = Intent(this, XLHInputListActivity::class.java)
            intent.putExtra("FROM_BEAN", list)
            baseStartActivity(intent)
        }
        // Passes the tapped bean to the detail screen and remembers its position for the result
        // branch.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val bean = mPersons[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.FROM_PRODUCT_IN)
            intent.putExtra("SELECT_SINGLE_GOODS_BEAN", bean)
            baseStartActivityForResult(intent, REQUEST_CODE_SINGLE_GOODS)
        }
        // Records the position for every child click, but only tv_down_p583 opens the serial list,
        // filtered by that row's material code.
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position
            if (view.id == R.id.tv_down_p583) {
                val list = arrayListOf("2", "${mPersons[position].fnumber_wl}", "")
                val intent = Intent(this, XLHInputListActivity::class.java)
                intent.putExtra("FROM_BEAN", list)
                baseStartActivity(intent)
            }
            // Runs after every child click, whichever view was tapped.
            rv_pay_p59.closeMenu()
        }
        // Active only in mode 2, so text typed in mode 1 is never sent.
        et_scan_p59.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (2 == actionType) {
                    val scanStr = s.toString().trim()
                    // The first non-blank change closes the gate. The 500 ms delay lets the rest
                    // of the input arrive, so text that arrives as "AB", then "ABC1", then
                    // "ABC123" is sent once as "ABC123".
                    if (!UIUtils.isNull(scanStr) && onlyScan) {
                        onlyScan = false
                        // 延迟提交扫码内容，提交后清空输入框
                        et_scan_p59.postDelayed({
                            // Reads the field again rather than using s, so the text sent is the
                            // whole text present after the delay. The setText("") below re-enters
                            // the watcher, but onlyScan is still false then, so no second request
                            // starts.
                            scanHttp(et_scan_p59.text.toString().trim())
                            et_scan_p59.setText("")
                        }, 500)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // All checks and the JSON build happen in commitCheck; this tap only starts it.
        tv_commit_p59.setOnClickListener { commitCheck() }
    }

    /**
     * A result that carries no Intent is ignored for every request code, and a null or empty
     * string list also ends the branch without changing anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == data) return
        when (requestCode) {
            // Shows the scheme name and keeps its id in currentPlan for later scans.
            REQUEST_CODE_ADD_PRODUCT_IN -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_plan_p59.text = "解析方案-${fromBean[0]}"
                currentPlan = fromBean[1]
            }
            SUPPER_REQUEST_CODE_ADD -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_supplier_p59.text = fromBean[0]
                supplierID = fromBean[1]
            }

            // A new plan order replaces mPersons with that plan's lines once getPlanDetail
            // responds.
            REQUEST_CODE_PRODUCT_PLAN -> {

                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_plan_order_p59.text = fromBean[0]
                FSourceBillNo = fromBean[0]
                getPlanDetail(fromBean[1])
            }

            REQUEST_CODE_PRODUCT_IN -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_product_type_p59.text = fromBean[0]
                productType = fromBean[1]

            }
            REQUEST_CODE_PAY_TYPE -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_client_p59.text = fromBean[0]
                customerID = fromBean[1]
            }
            // Only the label is kept, because commitCheck posts the department as text.
            REQUEST_CODE_DEPARTMENT -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_department_p59.text = fromBean[0]
            }
            // In mode 2 only the first returned bean's material code is checked. It is rejected
            // when blank or when any existing row has the same code, ignoring case. A code that
            // passes triggers the serial query that appends the beans.
            REQUEST_CODE_WL -> {
                val fromBean =
                    data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>
                if (fromBean.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                }
                //携带物料编码查询序列号规则当前序列号，请求成功后添加物料
                if (2 == actionType) {
                    val fnumberWL = fromBean[0].fnumber_wl
                    if (UIUtils.isNull(fnumberWL)) {
                        UIUtils.showToastDefault("数据异常")
                        return
                    }
                    for (datum in mPersons) {
                        if (fnumberWL.equals(datum.fnumber_wl, true)) {
                            UIUtils.showToastDefault("物料重复，请重新选择")
                            return
                        }
                    }
                    updateXLHWuLiao(fnumberWL!!, fromBean)
                } else {
                    // In mode 1 the goods list was given the current rows, so its result replaces
                    // the whole list.
                    mPersons.clear()
                    mPersons.addAll(fromBean)
                    adapter?.notifyDataSetChanged()
                }

            }
            // The same extra carries either the string "delete" or the edited bean, so the string
            // check must come first.
            REQUEST_CODE_SINGLE_GOODS -> {
                val fromExtra = data.getStringExtra(SUPPLIER_REQUEST_BEAN)
                if ("delete" == fromExtra) {
                    // Guards against a stale position. With 3 rows, positions 0 to 2 pass and 3 is
                    // refused; with 0 rows, size - 1 is -1, so every position is refused.
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }
                    mPersons.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val date = data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as AddNew02SellOrderBean
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    mPersons[currentPosition] = date
                    adapter?.notifyDataSetChanged()
                }
            }
            // A scan from the camera screen goes straight to scanHttp and does not use the
            // onlyScan gate.
            REQUEST_CODE_SCAN -> {
                val fromStr = data.getStringExtra(SUPPLIER_REQUEST_BEAN)
                if (UIUtils.isNull(fromStr)) return
                scanHttp(fromStr)
            }


            // Only the label is kept, and commitCheck posts it as fempidname.
            REQUEST_CODE_FEMPIDNAME -> {
                val fromBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (fromBean.isNullOrEmpty()) return
                tv_fempidname_p59.text = fromBean[0]
            }
        }
    }


    /**
     * The current rows and currentFModel go to the goods list as preselection and filter, and its
     * answer arrives under REQUEST_CODE_WL.
     */
    private fun jumpWuliaoActivity(actionType: Int) {
        val intent = Intent(this, GoodsListActivity::class.java)
        intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.FROM_ADD_PRODUCT_IN)
        intent.putExtra("ADD_GOOD_SELECT_LIST", mPersons)
        intent.putExtra("SELECT_FMODEL_FROM", currentFModel)
        baseStartActivityForResult(intent, REQUEST_CODE_WL)
    }

    /**
     * Sends the material code as params to the serial-number query and hands the raw response, the
     * picked beans and the code to the three-argument overload.
     */
    private fun updateXLHWuLiao(selectFItemID: String, selectList: List<AddNew02SellOrderBean>) {
        val paramMap = HashMap<String, Any>()
        paramMap["ftrantype"] = "2"
        paramMap["params"] ="$selectFItemID"
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        paramMap["loginid"] = UIUtils.getUserBean().getFuserid()
        paramMap["Fname"] = UIUtils.getUserBean().getFname()
        paramMap["custparam"] = UIUtils.getCompanyShortName()
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryXLHInputList"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach { updateXLHWuLiao(it, selectList,selectFItemID) }
            .catch { UIUtils.showToastDefault(it.message) }
            .launchIn(lifecycleScope)
    }

    /**
     * Only an integer code of exactly 200 counts as success; anything else shows the server
     * message and adds nothing.
     */
    private fun updateXLHWuLiao(responses: String, selectList: List<AddNew02SellOrderBean>,selectFItemID: String) {
        val result = JSON.parseObject(responses)
        val code = result["code"] as Int?
        if (null == code || code != 200) {
            UIUtils.showToastDefault(result["message"] as String?)
        } else {
            // fqty and bao arrive as strings and go through UIUtils.getNumBigDecimal before being
            // stored on the matching beans.
            val fqty = result["fqty"] as String?
            val bao = result["bao"] as String?
            for (datum in selectList) {
                // The match ignores case, like the duplicate check in onActivityResult.
                if (selectFItemID.equals(datum.fnumber_wl, true)) {
                    datum.fqty = BigDecimal(UIUtils.getNumBigDecimal(fqty))
                    datum.baoFQty = UIUtils.getNumBigDecimal(bao)
                }
            }
            // Appends every picked bean, including any whose code did not match.
            mPersons.addAll(selectList)
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Asks for a single serial record only to learn its fmodel. A blank fmodel leaves
     * currentFModel unchanged.
     */
    private fun querySingleXLHHttp() {
        val paramMap = HashMap<String, Any>()
        paramMap["ftrantype"] = "2"
        paramMap["limit"] = "1"
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        paramMap["loginid"] = UIUtils.getUserBean().getFuserid()
        paramMap["Fname"] = UIUtils.getUserBean().getFname()
        paramMap["custparam"] = UIUtils.getCompanyShortName()
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryXLHInputList"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach {
                val fromJson = JSON.parseObject(it)
                val fmodel = fromJson["fmodel"] as String?
                if (!UIUtils.isNull(fmodel)) {
                    currentFModel = fmodel!!
                }
                jumpWuliaoActivity(1)
            }
            .catch {
                // A failed query still opens the goods list, just without a new model filter.
                jumpWuliaoActivity(1)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * 调用扫码接口
     */
    private fun scanHttp(wlOrHw: String?) {
        // The bill number is read from the label, so a scan sent before getFBillNo responds
        // carries whatever text the label holds then.
        val fbillno = tv_fbillno_p59.text.toString().trim()

        val paramMap = HashMap<String, Any?>()
        paramMap["fnumber"] = wlOrHw
        paramMap["FBillNo"] = fbillno
        paramMap["ftrantype"] = "2"
        paramMap["fid"] = currentPlan
        paramMap["Fname"] = UIUtils.getUserBean().getFname()

        paramMap["loginid"] = UIUtils.getUserBean().getFuserid()
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach {
                // The gate reopens before the response is handled, and the catch branch reopens it
                // too, so a failed request does not lock the scan box.
                onlyScan = true
                scanSucc(it)
            }
            .catch {
                onlyScan = true
                scanError(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * A failed scan is only spoken through playTextSpeach, with no toast.
     */
    private fun scanError(error: Throwable) = playTextSpeach(error.message)

    /**
     * The response updates currentFModel and is announced; it does not add anything to mPersons.
     */
    private fun scanSucc(responses: String) {
        val result = JSON.parseObject(responses)
        val fmodel = result["fmodel"] as String?
        if (!UIUtils.isNull(fmodel)) {
            currentFModel = fmodel!!
        }
        playTextSpeachAndShowToast(result["message"] as String?, true)
    }

    /**
     * A blank finterid returns without any request.
     */
    private fun getPlanDetail(finterid: String) {
        if (UIUtils.isNull(finterid)) {
            return
        }
        val paramMap = HashMap<String, Any>()
        paramMap["finterid"] = finterid
        paramMap["loginid"] = UIUtils.getUserBean().fuserid
        paramMap["loginname"] = UIUtils.getUserBean().strUser
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/productplanlistdetail"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succDetailSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroDetailSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroDetailSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * A code that is not 200 only shows the message. A 200 with an empty or missing result leaves
     * the current rows untouched.
     */
    private fun succDetailSellOrder(responses: String) {
        val planProductListDetailBean =
            JSON.parseObject(responses, PlanProductListDetailBean::class.java)
        val code = planProductListDetailBean.code
        if (null == code || code != 200) {
            UIUtils.showToastDefault(planProductListDetailBean.message)
        } else {
            val result = planProductListDetailBean.result
            if (!result.isNullOrEmpty()) {
                // The plan's lines replace every existing row, including rows added by picking or
                // scanning.
                mPersons.clear()
                for (bean in result) {

                    // The bean constructor is positional. This call fills location id and name,
                    // quantity from fAuxCommitQtyUn, note, item id, name, model, help code and
                    // entry id, and leaves every other slot as an empty string.
                    mPersons.add(
                        AddNew02SellOrderBean(
                            bean.fdefaultloc, bean.fdefaultlocName,
                            "", BigDecimal(bean.fAuxCommitQtyUn), "", ""
                            , bean.fitemidnote, bean.fitemid.toString(),
                            bean.fitemidname, bean.fmodel, bean.fitemidhelpcode, "", "", "", ""
                            , "", "", "", "", bean.fEntryID.toString(), "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", ""))
                }
                adapter?.notifyDataSetChanged()
                //为生产类型赋值
                val fsctypename = result[0].fsctypename
                if (!UIUtils.isNull(fsctypename)) {
                    tv_product_type_p59.text = fsctypename

                }
                // A null fsctypeid keeps any category chosen earlier.
                result[0].fsctypeid?.let { productType = it.toString() }
            }
        }
    }


    /**
     * Checks run in this order and the first one that fails stops the submit: bill number,
     * production type, at least one row, then a warehouse name on every row.
     */
    private fun commitCheck() {
        val explain = et_other_p59.text.toString().trim()
        val fbillno = tv_fbillno_p59.text.toString().trim { it <= ' ' }
        val department = tv_department_p59.text.toString().trim()
        val empidName = tv_fempidname_p59.text.toString().trim()
        val realProduct = tv_product_type_p59.text.toString().trim()
        // The bill number is trimmed of every character up to the space, so control characters at
        // the ends are dropped too.
        if (UIUtils.isNull(fbillno)) {
            UIUtils.showToastDefault("系统单号异常，请重新生成")
            return
        }
        if (UIUtils.isNull(productType)) {
            UIUtils.showToastDefault("请选择生产类型")
            return
        }
        // A product type label starting with 自制 sends price "0" on every row. For example, the
        // label 自制入库 sends "0", while any other label sends each row's own fprice.
        val zizhi = realProduct.startsWith("自制")

        if (mPersons.isEmpty()){
            UIUtils.showToastDefault("请添加物料")
            return
        }
        val goodsArray = JSONArray()
        for (datum in mPersons) {
            // The check sits inside the build loop, so a row without a warehouse name aborts the
            // submit before any request is made.
            if (UIUtils.isNull(datum.fdefaultlocname)){
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            val goodsMap = HashMap<String, Any?>()
            goodsMap["fnumber_wl"] = "${datum.fnumber_wl}"
            goodsMap["fqty"] = datum.fqty.toString()
            goodsMap["fprice"] = if (zizhi) "0" else datum.fprice
            goodsMap["funitidname"] = datum.funitidname
            goodsMap["fnote"] = datum.fnote
            goodsMap["fstockid"] = datum.fdefaultloc
            // The entry id is filled only for rows built from a plan detail; rows from other
            // sources carry whatever the bean holds.
            goodsMap["FEntryID"] = datum.fEntryID
            goodsArray.add(JSONObject(goodsMap))
        }
        // The header fields come from the ids and labels gathered by the pickers, plus actionType
        // as the current mode. The rows go under param.
        val paraMap = HashMap<String, Any?>()
        paraMap["fbillno"] =  fbillno
        paraMap["fempidname"] = empidName
        paraMap["customerid"] = customerID
        paraMap["supplierid"] = supplierID
        paraMap["actionType"] = actionType
        paraMap["fsctype"] = productType
        paraMap["fdeptidname"] =department
        paraMap["FSourceBillNo"] = FSourceBillNo
        paraMap["fexplanation"] =  UIUtils.nullClear(explain)
        paraMap["db"] = UIUtils.getUserBean().strFDBNumber
        paraMap["loginid"] = UIUtils.getUserBean().fuserid
        paraMap["Fname"] = UIUtils.getUserBean().getFname()
        paraMap["param"] = goodsArray
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/productInInsert"))
            .addAll(paraMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        if (!UIUtils.isNull(error.message)){
            UIUtils.showToastDefault(error.message)
        }
    }

    /**
     * Code 200 closes the screen. Code 400 with the exact message 系统单号需重新生成 fetches a new bill
     * number so the user can submit again. The message toast is shown in every case, even after
     * finish.
     */
    private fun succCommit(responses: String) {
        val result = JSON.parseObject(responses)
        val code = result["code"] as Int
        val message = result["message"] as String?
        if (code == 200) {
            finish()
        } else if (400 == code) {
            if ("系统单号需重新生成" == message) {
                getFBillNo()
            }
        }

        UIUtils.showToastDefault(message)
    }


    /**
     * Runs once on open. Any failure is swallowed, so a missing warning never blocks the screen.
     */
    private fun getWarning() {
        val paramMap = HashMap<String, Any>()
        paramMap["ftrantype"] = "2"
        paramMap["Fname"] = UIUtils.getUserBean().getFname()
        paramMap["loginid"] = UIUtils.getUserBean().getFuserid()
        paramMap["custparam"] = UIUtils.getCompanyShortName()
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/warningXLHList"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach { scanWarning(it) }
            .catch { }
            .launchIn(lifecycleScope)
    }

    /**
     * A missing code ends here. Code 200 shows the warning as a long toast and opens the serial
     * list with the fixed values "2", "" and "521".
     */
    private fun scanWarning(responses: String) {
        val result = JSON.parseObject(responses)
        val code = result["code"] as Int?
        if (null == code) return
        if (code == 200) {
            UIUtils.showToastLong(result["message"] as String?)
            val list = arrayListOf("2","","521")
            val intent = Intent(this, XLHInputListActivity::class.java)
            intent.putExtra("FROM_BEAN",list)
            baseStartActivity(intent)
        }
    }

    /**
     * 获取单号
     */
    private fun getFBillNo() {
        // Called on open, when the bill number row is tapped, and after a 400 commit reply. The
        // number is kept only in tv_fbillno_p59, where scanHttp and commitCheck read it.
        val paramMap = HashMap<String, Any>()
        paramMap["db"] = UIUtils.getUserBean().strFDBNumber
        paramMap["fbilltypeid"] = "2"
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
            .addAll(paramMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * On code 200 the label takes the result string and the toast reports the update; any other
     * code shows the server message and leaves the label unchanged.
     */
    private fun succSellOrder(responses: String) {
        val result = JSON.parseObject(responses)
        val code = result["code"] as Int
        val message = if (code == 200) {
            val data = result["result"] as String?
            tv_fbillno_p59.text = data
            "系统单号已更新"
        } else result["message"] as String?
        UIUtils.showToastDefault(message)
    }

}
