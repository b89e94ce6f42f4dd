/*
 * Shows a server-loaded list of rows and lets the user fill header fields (supplier, client,
 * department, parse plan, production type) by opening picker activities whose results all return
 * through onActivityResult. refreshData calls getCodeInfo, and succCode replaces the contents of
 * mPersons, the same list the SellOutAdapter draws from. Scanned codes, typed into the focused
 * field or returned by the scanner screen, go to scanHttp, and a code-200 reply reloads the list.
 * Tapping a row opens the goods picker and, when the goods carry no usable default location, the
 * warehouse picker, before updateXLHWuLiao posts the change. Each request is a one-shot flow
 * launched in lifecycleScope, and commitCheck validates the form, then posts it and closes the
 * screen on code 200.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOutAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser
import java.io.Serializable

/**
 * The loaded rows live in mPersons, and the adapter is built on that list object, so clearing or
 * filling it and then calling notifyDataSetChanged is what updates the screen.
 */
class AddProductInXLHActivity : BaseActivity() ,OnLoadMoreListener
{

    private var adapter: SellOutAdapter? = null
    private var stateView: StateView? = null

    // Each picker started below uses one of these codes, and onActivityResult routes its result by
    // the code, so the values must stay distinct; they currently are (8, 15, 10, 13, 3, 12, 6, 5).
    private val REQUEST_CODE_WL = 8
    private val REQUEST_CODE_WAREHOUSE = 15
    private val REQUEST_CODE_PRODUCT_IN = 10
    private val REQUEST_CODE_ADD_PRODUCT_IN = 13
    private val SUPPER_REQUEST_CODE_ADD = 3
    private val REQUEST_CODE_SCAN = 12
    private val REQUEST_CODE_DEPARTMENT = 6
    private val REQUEST_CODE_PAY_TYPE = 5
    // Index into mPersons of the last tapped row; updateXLHWuLiao reads the row at this index, so
    // the list must still hold that row when the goods or warehouse picker returns.
    private var currentPosition = 0
    // Shared with the adapter; only succCode clears and refills it.
    private val mPersons = ArrayList<OrderNumBean.ResultBean>()
    // Both come from the goods picker result; the warehouse picker can later overwrite the stock
    // id when the goods had none.
    private var selectFStockID: String? = ""
    private var selectFItemID: String? = ""

    // Set from the production type picker's id; commitCheck refuses to submit while it is blank.
    private var productType = ""

    // Set from the plan picker's id and sent as fid with every scan; it stays empty until a plan
    // is chosen.
    private var currentFID = ""
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_in_xlh_add_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView()
    {
        val content = findViewById<FrameLayout>(R.id.ll_root_p59)
        // StateView wraps the root frame, and the retry layout is the empty-data view that
        // succCode shows when the server returns no rows.
        stateView = StateView.inject(content)
        stateView?.setRetryResource(R.layout.empty_data)
        val mSwipeRefreshWidget = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p59)
        mSwipeRefreshWidget.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<SlideRecyclerView>(R.id.rv_pay_p59).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellOutAdapter(R.layout.sell_out_edit_item_layout, mPersons)
        // The load-more footer is enabled here, but succCode calls loadMoreEnd after every load,
        // so the list is always treated as one complete page.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_pay_p59).adapter = adapter

        // Focus is forced onto the scan field at startup so scanner input typed into it reaches
        // the TextWatcher set in initListener without a tap.
        findViewById<EditText>(R.id.et_scan_p59).isFocusable = true
        findViewById<EditText>(R.id.et_scan_p59).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_scan_p59).requestFocus()
    }

    private fun initData()
    {
        refreshData()
    }

    private fun initListener()
    {
        findViewById<ImageView>(R.id.iv_back_p59).setOnClickListener { finish() }
        // Pull-to-refresh and the empty view's retry button both reload the whole list.
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p59).setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener( object : StateView.OnRetryClickListener
        {
            override fun onRetryClick()
            {
                refreshData()
            }
        })

        // The supplier result comes back under SUPPER_REQUEST_CODE_ADD and sets supplierID plus
        // the supplier label.
        findViewById<LinearLayout>(R.id.ll_supplier_p59).setOnClickListener()
        {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PRODUCT_IN)
            baseStartActivityForResult(intent,SUPPER_REQUEST_CODE_ADD)
        }

        findViewById<LinearLayout>(R.id.ll_client_p59).setOnClickListener()
        {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_PRODUCT_IN)
            // The client picker reuses the REQUEST_CODE_PAY_TYPE code; its result sets customerID
            // and the client label.
            baseStartActivityForResult(intent,REQUEST_CODE_PAY_TYPE)
        }

        findViewById<LinearLayout>(R.id.ll_department_p59).setOnClickListener()
        {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER",DepartmentListActivity.ADD_PRODUCT_IN)
            baseStartActivityForResult(intent,REQUEST_CODE_DEPARTMENT)
        }

        findViewById<TextView>(R.id.tv_plan_p59).setOnClickListener()
        {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER",PlanListActivity.ADD_PRODUCT_IN)
            // The plan picker result sets currentFID, which every later scan sends as fid.
            baseStartActivityForResult(intent,REQUEST_CODE_ADD_PRODUCT_IN)
        }


        findViewById<ImageView>(R.id.iv_scan_p59).setOnClickListener()
        {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_SCAN_XLH)
            // The scanner activity returns a single string rather than a list, and that string is
            // posted through scanHttp.
            baseStartActivityForResult(intent,REQUEST_CODE_SCAN)
        }


        findViewById<LinearLayout>(R.id.ll_product_type_p59).setOnClickListener()
        {
            val intent = Intent(this, ProductTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX",ProductTypeListActivity.FROM_PRODUCT_IN)
            baseStartActivityForResult(intent,REQUEST_CODE_PRODUCT_IN)
        }

        findViewById<TextView>(R.id.tv_querydetail_p59).setOnClickListener()
        {

            // An ArrayList is Serializable, so it can travel as an extra; position 0 holds "2",
            // the same value the requests here send as ftrantype.
            val recodetype = arrayListOf("2","","","","","")
            val intent = Intent(this, XLHInputListActivity::class.java)
            intent.putExtra("FROM_BEAN",recodetype as Serializable?)
            baseStartActivity(intent)
        }


        // Remembers the row so updateXLHWuLiao can later read its fxlh, then opens the goods
        // picker filtered by the row's FTXT3.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val goodsBean = this@AddProductInXLHActivity.mPersons[position]
            jumpWuliaoActivity(1,goodsBean.FTXT3)
        }

        findViewById<EditText>(R.id.et_scan_p59).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable)
            {
                val scanStr: String = s.toString().trim()
                // onlyScan is false while a scan request is outstanding, so text arriving
                // meanwhile is ignored until scanHttp's flow resets the flag.
                if (!UIUtils.isNull(scanStr) && onlyScan)
                {
                    onlyScan = false
                    // The text sent is the field's text when the 200 ms delay ends, so characters
                    // arriving meanwhile are included. The setText("") call then fires this
                    // watcher again with blank text, which the isNull check skips.
                    findViewById<EditText>(R.id.et_scan_p59).postDelayed({
                        scanHttp(findViewById<EditText>(R.id.et_scan_p59).text.toString().trim())
                        findViewById<EditText>(R.id.et_scan_p59).setText("")
                    }, 200)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        findViewById<TextView>(R.id.tv_commit_p59).setOnClickListener {
            // Validation and the submit request both happen in commitCheck.
            commitCheck()
        }
    }


    // Filled from index 1 of the client and supplier picker results and sent with the commit; they
    // stay empty if nothing was picked.
    private var customerID = ""
    private var supplierID = ""

    private fun refreshData()
    {
        // Always reloads from scratch; the argument is not used by getCodeInfo.
        getCodeInfo("")
    }

    /**
     * 结束刷新
     */
    private fun stopRefresh()
    {
        // The check keeps the call harmless when the list was loaded at start or by the retry
        // button rather than by a pull.
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p59).isRefreshing)
        {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p59).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without returning data delivers a null Intent, so nothing is changed.
        data?:return
        when(requestCode)
        {
            SUPPER_REQUEST_CODE_ADD->
            {
                // List pickers return display name at index 0 and id at index 1; an empty list
                // leaves the current selection as it is.
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN) ?: return
                //0名字 1编号
                if (strings.isEmpty())
                {
                    return
                }
                findViewById<TextView>(R.id.tv_supplier_p59).text = strings[0]
                supplierID = strings[1]
            }
            REQUEST_CODE_ADD_PRODUCT_IN->
            {
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN) ?: return
                if (strings.isEmpty())
                {
                    return
                }
                // Only the plan name is shown, behind a fixed prefix; the id goes to currentFID.
                findViewById<TextView>(R.id.tv_plan_p59).text = "解析方案-${strings[0]}"
                currentFID = strings[1]
            }

            REQUEST_CODE_PRODUCT_IN->
            {
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN) ?: return
                if (strings.isEmpty())
                {
                    return
                }
                findViewById<TextView>(R.id.tv_product_type_p59).text = strings[0]
                productType = strings[1]
            }
            REQUEST_CODE_PAY_TYPE->
            {
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN) ?: return
                if (strings.isEmpty())
                {
                    return
                }
                findViewById<TextView>(R.id.tv_client_p59).text = strings[0]
                customerID = strings[1]
            }
            REQUEST_CODE_SCAN->
            {
                // Blank or null codes are dropped before any request is made.
                val code = data.getStringExtra(SUPPLIER_REQUEST_BEAN)
                if (UIUtils.isNull(code))
                {
                    return
                }
                // 扫码领料
                scanHttp(code)
            }
            REQUEST_CODE_DEPARTMENT->
            {
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN) ?: return
                if (strings.isEmpty())
                {
                    return
                }
                // Only the label is set; commitCheck later sends this label text as fdeptidname.
                findViewById<TextView>(R.id.tv_department_p59).text = strings[0]
            }
            REQUEST_CODE_WAREHOUSE->
            {
                // Reached only after selectWareHouse, when the chosen goods had no usable default
                // location; the picked id replaces selectFStockID before the update is sent.
                val strings = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (strings.isNullOrEmpty())
                {
                    return
                }
                //0:名字1:编号
                this.selectFStockID =  strings[1]
                if (!UIUtils.isNull(selectFStockID))
                {
                    updateXLHWuLiao()
                }
            }

            REQUEST_CODE_WL->
            {
                // 物料
                val retailList: List<AddNew02SellOrderBean> = data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>
                if (retailList.isEmpty())
                {
                    UIUtils.showToastDefault("未选择物料")
                    return
                }
                val goodsBean = retailList[0]
                selectFItemID = goodsBean.fnumber_wl
                selectFStockID = goodsBean.fdefaultloc

                // A blank value or the string "0" counts as missing, for both the item id and the
                // default location.
                if (UIUtils.isNull(selectFItemID) || "0" == selectFItemID)
                {
                    UIUtils.showToastDefault("物料异常")
                    return
                }
                // For example, goods with fnumber_wl set but fdefaultloc "0" open the warehouse
                // picker, and the update waits for that picker's result.
                if (UIUtils.isNull(selectFStockID) || "0" == selectFStockID)
                {
                    // 需要先选择 仓库
                    selectWareHouse()
                }else
                {
                    updateXLHWuLiao()
                }
            }
        }
    }

    private fun selectWareHouse()
    {
        val intent = Intent(this, WareHouseListActivity::class.java)
        intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_ADD_PRODUCT_IN_XLH)
        baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE)
    }

    private fun jumpWuliaoActivity(type:Int,fmodel:String?)
    {
        val intent = Intent(this, GoodsListActivity::class.java)
        intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.FROM_ADD_PRODUCT_IN_XLH)
        intent.putExtra("SELECT_FMODEL_FROM",fmodel)
        baseStartActivityForResult( intent, REQUEST_CODE_WL)
    }

    // Sends the chosen item id, stock id and the tapped row's fxlh under ftrantype "2", and
    // reloads the list when the reply carries code 200.
    private fun updateXLHWuLiao()
    {
        val requestBean: MutableMap<String,Any?> = HashMap()
        requestBean["ftrantype"] = "2"
        requestBean["params"] = selectFItemID
        requestBean["paramsfstockid"] = selectFStockID
        requestBean["paramsxlh"] = mPersons[currentPosition].fxlh
        requestBean["Fname"] = UIUtils.getUserBean().fname
        // The flow emits the single raw response; catch turns any request or parse failure into a
        // toast, and launchIn ties the call to the activity lifecycle.
        val flow = flow<String> {
            val await =  RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryXLHInputList"))
                .addAll(requestBean)
                .toParser<String>(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }
        flow.onEach {
            updateSucc(it)
        }.catch {
            UIUtils.showToastDefault(it.message)
        }.launchIn(lifecycleScope)
    }

    private fun updateSucc(responses: String?)
    {
        // The reply's message is shown whether or not the call succeeded; only code 200 triggers a
        // reload.
        val baseMessage = JSON.parseObject(responses) as Map<String?, Any?>
        UIUtils.showToastDefault(baseMessage.get("message") as String?)
        val code = baseMessage["code"] as Int?
        if (code != null && 200 == code)
        {
            refreshData()
        }
    }

    // Posts the scanned text with a fixed fstockid of 0 and the current plan id as fid.
    private fun scanHttp(wlhw:String?)
    {
        val requestBean: MutableMap<String,Any?> = HashMap()
        requestBean["fnumber"] = wlhw
        requestBean["fstockid"] = 0
        requestBean["ftrantype"] = "2"
        requestBean["fid"] = currentFID
        requestBean["Fname"] = UIUtils.getUserBean().fname
        val flow = flow<String> {
            val await =  RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
                .addAll(requestBean)
                .toParser<String>(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }
        flow.onEach {
            // Both branches reset onlyScan, so the next scan is accepted whether this one
            // succeeded or failed.
            onlyScan = true
            KLog.e(javaClass ,"exception", it)
            scanSucc(it)
        }.catch {
            onlyScan = true
            KLog.e(javaClass ,"exception", it)
            scanError(it)
        }.launchIn(lifecycleScope)
    }

    private fun scanError(error: Throwable)
    {
        // Failures are spoken, not shown as a toast.
        playTextSpeach(error.message)
    }

    private fun scanSucc(responses: String?)
    {
        val baseMessage = JSON.parseObject(responses) as Map<String?, Any?>
        // The message is spoken and shown, and a code-200 reply reloads the list so the new row
        // appears.
        playTextSpeachAndShowToast(baseMessage.get("message") as String?,true)
        val code = baseMessage["code"] as Int?
        if (code != null && 200 == code)
        {
            refreshData()
        }
    }

    // True while no scan request is in flight; the TextWatcher clears it and scanHttp's flow sets
    // it back.
    private var onlyScan = true

    private fun getCodeInfo(liaoNum: String?)
    {
        val requestBean: MutableMap<String,Any> = HashMap()
        requestBean["sourceid"] = ""
        requestBean["fbillno"] = ""
        requestBean["nodd"] = "0"
        requestBean["type"] = 5
        requestBean["ftrantype"] = "2"
        // This request sends strUser as Fname, while the others send fname.
        requestBean["Fname"] = UIUtils.getUserBean().strUser

        val flow = flow<String> {
            val await =  RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource"))
                .addAll(requestBean)
                .toParser<String>(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }
        flow.onEach {
            KLog.e(javaClass ,"exception", it)
            succCode(it)
        }.catch {
            KLog.e(javaClass ,"exception", it.message)
            erroCode(it)
        }.launchIn(lifecycleScope)
    }

    private fun succCode(it: String?)
    {
        // The spinner stops first, so it also ends when the reply has a non-200 code; in that case
        // the current rows stay on screen.
        stopRefresh()
        val baseBean = JSON.parseObject(it, OrderNumBean::class.java)
        val code = baseBean.code
        if (code == null || code != 200)
        {
            return
        }
        val list = baseBean.result
        mPersons.clear()
        // After clear() this is always true, so content is shown and then replaced by the empty
        // view when the result is empty; for example, 3 returned rows show content and fill the
        // list, and 0 rows show the retry view.
        if (mPersons.isEmpty())
        {
            stateView?.showContent()
            if (list.isNullOrEmpty())
            {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (!list.isNullOrEmpty())
        {
            mPersons.addAll(list)
            adapter?.notifyDataSetChanged()
        }
        // Marks that there is no further page, so the load-more footer stops asking.
        adapter?.loadMoreModule?.loadMoreEnd()
    }


    private fun erroCode(it: Throwable)
    {
        // A failed load keeps the previous rows and only shows the error text.
        stopRefresh()
        UIUtils.showToastDefault(it.message)
    }

    private fun commitCheck()
    {
        val otherMessage = findViewById<EditText>(R.id.et_other_p59).text.toString().trim()
        val department = findViewById<TextView>(R.id.tv_department_p59).text.toString().trim()

        // Production type is checked first, then every row in order; the first row with FItemID or
        // fdefaultloc equal to 0 stops the submit with its own toast.
        if (UIUtils.isNull(productType))
        {
            UIUtils.showToastDefault("请选择生产类型")
            return
        }

        for (item in mPersons )
        {
            if (item.FItemID == 0)
            {
                UIUtils.showToastDefault("请补充物料信息")
                return
            }

            if (item.fdefaultloc == 0)
            {
                UIUtils.showToastDefault("请补充仓库信息")
                return
            }
        }

        // The body holds the header choices and the user's name; department is the label text, so
        // it is whatever the department picker last displayed.
        val requestBean: MutableMap<String,Any> = HashMap()
        requestBean.put("customerid",customerID)
        requestBean.put("supplierid",supplierID)
        requestBean.put("actionType",2)
        requestBean.put("fsctype",productType)
        requestBean.put("fdeptidname",department)
        // The free-text note passes through UIUtils.nullClear before being sent.
        requestBean.put("fexplanation",UIUtils.nullClear(otherMessage))
        //Fname
        requestBean.put("Fname",UIUtils.getUserBean().fname)
        //fempidname
        requestBean.put("fempidname",UIUtils.getUserBean().fname)

        val flow = flow<String> {
            val await =  RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/productInXLHInsert"))
                .addAll(requestBean)
                .toParser<String>(object : SimpleParser<String>() {})
                .await()
            emit(await)
        }
        flow.onEach {
            KLog.e(javaClass ,"exception", it)
            succCommit(it)
        }.catch {
            KLog.e(javaClass ,"exception", it.message)
            erroCommit(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable)
    {
        // Errors without a message produce no toast.
        if (!UIUtils.isNull(error.message))
        {
            UIUtils.showToastDefault(error.message)
        }
    }

    private fun succCommit(it: String?)
    {
        // The message is shown for both outcomes; the screen closes only on code 200, so the user
        // can correct the form and submit again after a failure.
        val baseBean: Map<String, Any?> = JSON.parseObject(it)
        val code = baseBean["code"] as Int?
        UIUtils.showToastDefault(baseBean["message"] as String?)
        if (code == null || 200 != code)
        {
             return
        }
        finish()
    }

    override fun onLoadMore()
    {

    }

    companion object
    {
        // Key under which every picker here returns its result, whether a string list, a single
        // string or a serialized list of goods.
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
    }
}
