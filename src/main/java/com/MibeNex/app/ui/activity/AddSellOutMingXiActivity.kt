/*
 * Runs a sell-out detail screen. The user picks a source order, warehouse, customer and workshop,
 * scans item codes, reviews the order's lines and commits the order. Each selection comes back
 * through onActivityResult, which fills a label and the planID, warehouseID or clientID field that
 * later requests send. Every server call follows the same pattern: a HashMap is posted as JSON
 * with RxHttp and awaited inside a flow launched in lifecycleScope, with onEach handling the body
 * and catch showing the error. Scans and order picks end in getCodeInfo, whose response refills
 * mPersons for the main list, while qureyWarningHttp fills mNotComplete and opens a full-screen
 * popup when that list has entries.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.InNotCompleteAdapter
import com.MibeNex.app.adapter.SellOutAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.InNotCompleteBean
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddSellOutMingXiActivity : BaseActivity() {

    //相关选择 请求码
    private val PLAN_SELECT_REQUEST_CODE = 3;//车间选择
    /**
     * Each request code tags one child screen, and onActivityResult dispatches on it, so the
     * values must stay distinct from one another.
     */
    private val WAREHOUSE_SELECT_REQUEST_CODE = 5;//仓库选择
    private val SUPPLIER_SELECT_REQUEST_CODE = 7;//客户选择
    /**
     * The camera screen answers with a scanned string under CODE_REQUEST_BEAN, which goes straight
     * to scanInfoHttp.
     */
    private val CAMERA_SAANER_REQUEST_CODE = 9;//扫描
    private val ORDER_NUM_REQUEST_CODE = 10;//选择源单号
    private val EDIT_ITEM_REQUEST_CODE = 11;//单据编辑


    /**
     * These are the extra keys for child-screen results. As onActivityResult reads them, the
     * workshop, customer and warehouse lists carry a display name at index 0 and an id at index 1,
     * and only the first entry of SELECT_ORDER_NUM is used.
     */
    companion object {
        //扫描解码请求值
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"

        //其他activity 中选择车间名称
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"

        //其他activity 中选择客户名称
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"

        //其他activity 中选择仓库名称
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN";

        //在其他界面的选择的单号
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM";
        /**
         * Holds a status string, and only the exact value RESULT_OK makes the detail list reload.
         */
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_mingxi_edit)
        // initView must run before initListener, because the listeners attach to the adapter,
        // stateView and popup views that initView creates.
        initView()
        initData();
        initListener()
    }

    private var stateView: StateView? = null
    /**
     * SellOutAdapter gets this same list object, and succCode clears and refills it in place
     * before notifying the adapter, so the list must not be replaced by a new instance.
     */
    private val mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()//列表数据

    private fun initView() {

        initPopView();
        val rootView = findViewById<FrameLayout>(R.id.ll_root_p593)//装在数据界面的父布局
        // StateView wraps the root so succCode can switch between the list and the retry layout.
        // Because the retry layout is empty_data, the retry state also serves as the empty-result
        // view, and tapping it calls getCodeInfo("").
        stateView = StateView.inject(rootView);//用户空视图父布局与列表内容显示控制
        stateView?.setRetryResource(R.layout.empty_data);
        //创建下拉刷新控件
        val refreshLayout =
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593);//下拉控制控件
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvList = findViewById<RecyclerView>(R.id.rv_p593_list);//RecycleView 子布局显示list 控件
        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);//RecycleView 整体布局
        adapter = SellOutAdapter(R.layout.sell_out_edit_item_layout, mPersons);
        rvList.adapter = adapter;
        // Focusing the code field up front lets a hardware scanner's typed input land there and
        // reach the TextWatcher set up in initListener.
        findViewById<EditText>(R.id.et_p593_code_num).setFocusable(true);
        findViewById<EditText>(R.id.et_p593_code_num).setFocusableInTouchMode(true);
        findViewById<EditText>(R.id.et_p593_code_num).requestFocus();

    }


    private fun initData() {
        // Index 1 is the startup query. A non-empty result opens the pending-document popup
        // through succWarning.
        qureyWarningHttp(1);
    }


    // this view should be global and recorded
    private var inflate: View? = null
    private var rvPopWl: RecyclerView? = null
    private var popAdapter: InNotCompleteAdapter? = null
    /**
     * popAdapter shares this list. succWarning clears and refills it in place.
     */
    private var mNotComplete: ArrayList<InNotCompleteBean.ResultBean> = ArrayList()
    /**
     * Stays null until the first showPop, which builds it once around the inflated view and reuses
     * it afterwards.
     */
    private var popupWindow: PopupWindow? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopClear: TextView? = null

    /**
     * The popup content is inflated once without a parent, and showPop later hands this same view
     * to the PopupWindow.
     */
    private fun initPopView() {
        //主布局
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null)
        //背景（空白）
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        //列表
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        //清除
        tvPopClear = inflate?.findViewById(R.id.tv_fclose_p181)
        rvPopWl?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter
    }

    private var adapter: SellOutAdapter? = null//出货明细数据列表适配器
    /**
     * Set to false when a scan request starts and back to true only when scanInfoHttp's flow
     * succeeds or fails. This keeps at most one scan request running at a time.
     */
    private var onlyScan = true //只能进行一次扫码操作
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p593_back).setOnClickListener { finish() }
        //下拉刷新监听
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593)
        // Passing an empty string makes getCodeInfo fall back to the order number currently in
        // et_p593_order_num.
        refreshLayout.setOnRefreshListener { getCodeInfo("") };

        // The popup is full-screen, so a tap on its background root closes it.
        llPopRoot?.setOnClickListener { dismissPop(); }

        findViewById<ImageView>(R.id.iv_delete_p593).setOnClickListener {
            findViewById<EditText>(R.id.et_p593_order_num).setText("")
        }
        //清除未完成单据提醒
        tvPopClear?.setOnClickListener {
            // Index 2 is sent when the reminder is cleared, and the popup closes at once without
            // waiting. If the response still lists entries, succWarning opens it again.
            qureyWarningHttp(2);
            dismissPop()

        }
        //状态界面的，重新获取数据点击事件
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                getCodeInfo("");
            }
        })

        //选择源单号
        findViewById<LinearLayout>(R.id.ll_p593_query_order).setOnClickListener {
            // The order list reports the picked number back under SELECT_ORDER_NUM, which is
            // handled by fillOrderNum.
            val intent = Intent(this, ProductPlanListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductPlanListActivity.FROM_SELL_OUT_MINGXI)
            baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
        }

        //打开相机扫码
        findViewById<LinearLayout>(R.id.ll_p593_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SELL_OUT_MINGXI)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        //打开仓库列表
        findViewById<LinearLayout>(R.id.ll_p593_house).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra(
                "FROM_STOCK_FILT_CINDITION",
                WareHouseListActivity.SELL_OUT_MINGXI
            )
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        //打开车间列表
        findViewById<LinearLayout>(R.id.ll_p593_plan).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.SELL_OUT_MINGXI);
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        //打开客户列表选择
        findViewById<LinearLayout>(R.id.ll_p593_client).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra(
                "SELECT_CONTACT_FROM",
                ClientListActivity.INDEX_MINGXI_SELL_OUT
            )
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        //提交出货任务单
        findViewById<TextView>(R.id.tv_p593_commit).setOnClickListener {
            addWLCommitHttp();
        }

        //单据物料项编辑
        adapter?.setOnItemClickListener { adapter, view, position ->
            val code =
                findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim();//单号
            // Both the current order number and the tapped row's item code must be present,
            // otherwise the click does nothing.
            val itemNum = mPersons.get(position).fitemidnumber//物料编码
            if (UIUtils.isNull(code) || UIUtils.isNull(itemNum)) {
                return@setOnItemClickListener
            }
            //点击项编辑
            val intent = Intent(this, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_SELL_OUT)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", itemNum)
            // The order number travels under the EDIT_ITEM_BEAN key. The edit screen's reply comes
            // back under EDIT_ITEM_EDIT_AFTER.
            intent.putExtra("EDIT_ITEM_BEAN", code)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }

        findViewById<EditText>(R.id.et_p593_code_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable) {
                val copdeStr = s.toString().trim();
                // While a request is pending, further typing finds onlyScan false and schedules
                // nothing, so that text just stays in the field.
                if (!UIUtils.isNull(copdeStr) && onlyScan) {
                    onlyScan = false;
                    // The string sent is the field's text 200 ms later, so a scanner typing the
                    // code has finished. The field is then cleared, which fires the watcher again
                    // with empty text, and that call is ignored.
                    findViewById<EditText>(R.id.et_p593_code_num).postDelayed(Runnable {
                        scanInfoHttp(findViewById<EditText>(R.id.et_p593_code_num).text.toString().trim());
                        findViewById<EditText>(R.id.et_p593_code_num).setText("")
                    }, 200)
                }
            }
        })
    }

    //打开或者返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads from the returned intent, so a child screen closed without a result
        // changes nothing.
        if (data == null) {
            return;
        }
        when (requestCode) {
            PLAN_SELECT_REQUEST_CODE -> {//操作界面 选择车间返回值
                val stringArrayListExtra = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (stringArrayListExtra == null || stringArrayListExtra.isNullOrEmpty()) {
                    return;
                }
                findViewById<TextView>(R.id.tv_p593_plan).setText(
                    stringArrayListExtra.get(
                        0
                    )
                );
                // Reading index 1 means the returned list must hold at least two entries: the name
                // shown in the label, then the id sent as fid in scanInfoHttp.
                planID = stringArrayListExtra.get(1);
            }

            CAMERA_SAANER_REQUEST_CODE -> {//二维码扫描结果返回码
                val codeRquestResult = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(codeRquestResult)) {
                    return;
                }
                // onlyScan is cleared first, so both setText calls below fire the watcher without
                // scheduling a second request. The scanned code is sent directly instead.
                onlyScan = false;
                findViewById<EditText>(R.id.et_p593_code_num).setText(codeRquestResult);
                scanInfoHttp(codeRquestResult);
                findViewById<EditText>(R.id.et_p593_code_num).setText("")
            }

            WAREHOUSE_SELECT_REQUEST_CODE -> {//选择仓库返回码
                val stockBeanExtra = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (stockBeanExtra == null || stockBeanExtra.isEmpty()) {
                    return;
                }
                findViewById<TextView>(R.id.tv_p593_house).setText(stockBeanExtra.get(0));
                // The id is kept for addWLCommitHttp, which refuses to commit until both the label
                // and this id are set.
                warehouseID = stockBeanExtra.get(1);
            }

            SUPPLIER_SELECT_REQUEST_CODE -> {//客户返回码
                val stringArrayListExtra = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (stringArrayListExtra == null || stringArrayListExtra.isNullOrEmpty()) {
                    return;
                }
                findViewById<TextView>(R.id.tv_p593_client_name).setText(
                    stringArrayListExtra.get(
                        0
                    )
                );
                // Same layout as the other pickers: the name at index 0 goes to the label, and the
                // id at index 1 becomes the custid of the commit.
                clientID = stringArrayListExtra.get(1);
            }

            EDIT_ITEM_REQUEST_CODE -> {//点击物料，进入修改界面，返回码
                val responseStr = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(responseStr)) {
                    return;
                }
                // Any other status leaves the list as it is. RESULT_OK reloads the details for the
                // order number currently in the field.
                if ("RESULT_OK" == responseStr) {
                    getCodeInfo(
                        findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim()
                    );
                }

            }

            ORDER_NUM_REQUEST_CODE -> {//在其他界面选择订单
                val orderNumArrayList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (orderNumArrayList == null || orderNumArrayList.isEmpty()) {
                    return;
                }

                fillOrderNum(orderNumArrayList);

            }

        }
    }

    private fun fillOrderNum(strList: ArrayList<String>) {
        // Only the first selected order number is used, even if the list holds more.
        fillOrderNum(strList.get(0));
    }

    /**
     * An empty argument reuses the field's text. A non-empty one is written into the field first,
     * so later scans and commits read the same number that was queried.
     */
    private fun fillOrderNum(orderNum: String) {
        val finalOrderNum: String
        if (UIUtils.isNull(orderNum)) {
            finalOrderNum =
                findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim()
        } else {
            findViewById<EditText>(R.id.et_p593_order_num).setText(orderNum)
            finalOrderNum = orderNum
        }
        getCodeInfo(finalOrderNum);
    }


    /**
     * Both stay null until picked. addWLCommitHttp checks them before its non-null assertions.
     */
    private var warehouseID: String? = null;//存储提交单据仓库id
    private var clientID: String? = null;//存储提交单据客户id
    /**
     * Starts as "0" and is sent that way as fid until a workshop is chosen.
     */
    private var planID = "0";//车间id


    /**
     * 二维码获取物料基本信息
     */
    private fun scanInfoHttp(codeStr: String?) {
        // The order field may still be empty here. On code 200, succSellOrder writes the returned
        // bill number into it and loads that order.
        val orderNum = findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim()//单号
        val map = HashMap<String, Any>()//创建请求key-values
        map.put("nodd", "1")
        map.put("fid", planID)
        map.put("codestr", codeStr!!);
        map.put("sourceid", orderNum);//订单号
        map.put(
            "ftrantype",
            "21"
        )  //单据类型
        map.put("Fname", UIUtils.getUserBean().getStrUser())
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/scanInputMingXi"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        // The request is awaited inside the flow, and onEach handles the body. Because onEach sits
        // upstream of catch, an exception thrown while parsing is also routed to erroSellOrder.
        // lifecycleScope cancels the collection when the activity is destroyed.
        flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(this@AddSellOutMingXiActivity.javaClass, "exception", it)
                // onlyScan is reset here and in catch, so scanning reopens whatever the outcome.
                onlyScan = true
                succSellOrder(it)
            }//请求成功，走这里
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                onlyScan = true
                erroSellOrder(e)
            }//捕获异常，打印并提示错误信息
            .launchIn(lifecycleScope)//启动异步 flow

    }


    /**
     * 上传
     */
    /*
参数nodd  默认为1
参数FSourceBillNo 单据编号
参数stockid 仓库id
参数custid 客户id  ,客户列表选择id
参数ftrantype 单据类型
参数Fname user名
       */
    private fun addWLCommitHttp() {
        val houseName = findViewById<TextView>(R.id.tv_p593_house).getText().toString()
            .trim();//点击上传的仓库名称
        val clientName =
            findViewById<TextView>(R.id.tv_p593_client_name).getText().toString().trim();//客户名称
        val orderNum =
            findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim();//订单编号
        // Checks run in order (source order, warehouse, customer), and only the first missing one
        // is reported. The order-number message is a plain toast, while the other two go through
        // playTextSpeachAndShowToast.
        if (UIUtils.isNull(orderNum)) {
            UIUtils.showToastDefault("请设置源单号");
            return;
        }
        // A label alone isn't enough: the id set in onActivityResult must also be present, which
        // is what lets the non-null assertions below hold.
        if (UIUtils.isNull(houseName) || UIUtils.isNull(warehouseID)) {
            playTextSpeachAndShowToast("请设置仓库", true);
            return;
        }
        if (UIUtils.isNull(clientName) || UIUtils.isNull(clientID)) {
            playTextSpeachAndShowToast("请设置客户", true);
            return;
        }

        val map = HashMap<String, Any>()//创建请求key-values

        map.put("nodd", "1")
        map.put("FSourceBillNo", orderNum);//单据编号
        map.put("stockid", warehouseID!!);//仓库id
        map.put("custid", clientID!!);//客户id
        map.put(
            "ftrantype",
            "21"
        )  //单据类型
        map.put("Fname", UIUtils.getUserBean().getStrUser())
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/orderCommit"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(this@AddSellOutMingXiActivity.javaClass, "exception", it)
                // A parse failure in succCommit reaches the catch below and appears as a toast
                // through erroCommit.
                succCommit(it)
            }//请求成功，走这里
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroCommit(e)
            }//捕获异常，打印并提示错误信息
            .launchIn(lifecycleScope)//启动异步 flow

    }

    private fun erroCommit(e: Throwable) {
        UIUtils.showToastDefault(e.message);
    }

    private fun succCommit(it: String) {
        val jsonObject = JSON.parseObject(it)
        //返回码必须为整数
        jsonObject.get("code") as Int
        val message = jsonObject.get("message") as String?

        playTextSpeachAndShowToast(message, true);
    }

    private fun erroSellOrder(e: Throwable) {
        UIUtils.showToastDefault(e.message);
    }

    private fun succSellOrder(it: String) {
        val jsonObject = JSON.parseObject(it)
        // The cast requires an integer code. The message uses toString, so a missing message shows
        // as the text "null".
        val code = jsonObject["code"] as Int
        val message = jsonObject["message"].toString()
        if (code == 200) {
            // Only on code 200 is the result read as a bill number, written into the order field
            // and used to load the details. Other codes leave the field and list untouched but
            // still show the message.
            val billNo = jsonObject["result"] as String?
            findViewById<EditText>(R.id.et_p593_order_num).setText(billNo)
            getCodeInfo(billNo)
        }
        playTextSpeachAndShowToast(message, true);
    }

    /**
     * 查询源单明细
     */
    private fun getCodeInfo(liaoNum: String?) {
        val billNo: String
        // For example, the refresh passes "", the field holds XS001, and so XS001 is sent as
        // sourceid.
        if (UIUtils.isNull(liaoNum)) {
            billNo = findViewById<EditText>(R.id.et_p593_order_num).getText().toString().trim();//订单号
        } else {
            billNo = liaoNum!!;
        }
        val map = HashMap<String, Any>()//创建请求key-values
        map.put("sourceid", billNo);//订单号
        map.put("fbillno", "");
        map.put("nodd", "1")
        map.put("type", 1)
        map.put(
            "ftrantype",
            "21"
        )  //单据类型
        map.put("Fname", UIUtils.getUserBean().getStrUser())
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        //启动协程执行请求
        flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(this@AddSellOutMingXiActivity.javaClass, "exception", it)
                succCode(it)
            }//请求成功，走这里
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroCode(e)
            }//捕获异常，打印并提示错误信息
            .launchIn(lifecycleScope)//启动异步 flow

    }

    private fun erroCode(e: Throwable) {
        // This request is what the pull-to-refresh triggers, so the spinner must stop on failure
        // as well as on success.
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593).setRefreshing(false)
        }
        UIUtils.showToastDefault(e.message);
    }

    private fun succCode(it: String) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p593).setRefreshing(false)
        }
        val parseObject = JSON.parseObject(it, OrderNumBean::class.java);
        val code = parseObject.code
        // A null or non-200 code shows the server message and leaves the current list and state
        // view unchanged.
        if (code == null || code != 200) {
            playTextSpeachAndShowToast(parseObject.message, true);
            return;
        }
        val bean = parseObject.result
        mPersons.clear();

        // The list was cleared just above, so this branch runs on each successful response. It
        // restores the content view and then switches to the retry layout when the result is null
        // or empty.
        if (mPersons.isEmpty()) {
            stateView?.showContent();//恢复数据界面
            if (bean == null || bean.isEmpty()) {
                stateView?.showRetry();
            }
        }

        if (bean != null && !bean.isEmpty()) {
            mPersons.addAll(bean);
        }

        //必须执行这个方法，否则刷新失败
        adapter?.notifyDataSetChanged()

        popAdapter?.notifyDataSetChanged();
        playTextSpeachAndShowToast(parseObject.message, true);
    }

    /**
     * 查询提醒详情
     */
    private fun qureyWarningHttp(index: Int) {
        // index is the only field that varies: 1 from initData and 2 from the clear button.
        val map = HashMap<String, Any>()//创建请求key-values
        map.put("index", index)
        map.put(
            "ftrantype",
            "21"
        )  //单据类型
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryInNotComplete"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        //启动协程执行请求
        flow<String> { emit(await.await()) }
            .onEach {
                // Unlike the other requests, this one logs nothing, and errors are only shown as a
                // toast.
                succWarning(it)
            }//请求成功，走这里
            .catch { e ->
                UIUtils.showToastDefault(e.message);
            }//捕获异常，提示错误信息
            .launchIn(lifecycleScope)//启动异步 flow
    }

    private fun succWarning(str: String) {
        val parseObject = JSON.parseObject(str, InNotCompleteBean::class.java);
        val code = parseObject.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(parseObject.message);
            return;
        }
        mNotComplete.clear();//清楚之前数据
        val bean = parseObject.result
        // The old entries are already cleared at this point. A null or empty result returns here,
        // so the popup opens only when there is something to list.
        if (bean == null || bean.isEmpty()) {
            return;
        }
        mNotComplete.addAll(bean);
        popAdapter?.notifyDataSetChanged();
        showPop()
    }

    private fun showPop() {
        // Built at full-screen size, so the background root covers the screen and catches the taps
        // that dismiss it.
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflate,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // The back icon serves only as an anchor for the window token, and CENTER with zero
        // offsets places the popup over the whole screen. The isShowing check stops a second
        // response from showing it again.
        if (popupWindow != null && !popupWindow!!.isShowing) {
            popupWindow?.showAtLocation(
                findViewById<ImageView>(R.id.iv_p593_back),
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    /**
     * 关闭popwindow
     */
    private fun dismissPop() {
        // Does nothing when the popup was never built or is already hidden, so it can be called
        // from the background tap, the clear button and onDestroy alike.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow?.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the popup from outliving the activity's window.
        dismissPop()
        super.onDestroy()
    }
}
