/*
 * Lets the user pick a bill number, a staff member and a machine number, then scan serial numbers,
 * each posted as an allocation against that bill, while the bill's paged detail rows show below.
 * Inputs arrive either from child screens through onActivityResult or as scanner-typed text in
 * three EditTexts. Their watchers wait 300 ms and then call queryOrderHttp, selectSellerHttp or
 * commitHttp. The onlyScan flag is shared by all three watchers: the first non-blank text closes
 * it, and every network callback reopens it. While it is closed, the watchers start no further
 * request. A confirmed bill lookup or a successful commit calls refreshData, which resets paging
 * and reloads mPersons through sellerHttp.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoAllotEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellPersonBean
import com.MibeNex.app.bean.WuLiaoAllotEditBean
import com.MibeNex.app.bean.WuLiaoAllotEditFBillNoBean
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Registers itself as the adapter's load-more listener, so scrolling to the end calls onLoadMore,
 * which fetches the next page.
 */
class WuLiaoAllotEditActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Set by refreshData so the next successful page replaces mPersons instead of appending to it;
     * cleared once used or when the load fails.
     */
    private var isRefresh: Boolean = false
    private var stateView: StateView? = null
    private var adapter: WuLiaoAllotEditAdapter? = null

    /**
     * The adapter is given this same list, so every change here must be followed by
     * notifyDataSetChanged to show up.
     */
    private var mPersons = ArrayList<WuLiaoAllotEditBean.ResultBean>()

    /**
     * Bill number that the list and commits are scoped to; while blank, sellerHttp only stops the
     * spinner and commitHttp refuses to send.
     */
    private var fbillnoFBillNo: String? = ""
    /**
     * Last scanned serial, set by the scan watcher or the scanner result, and sent as xuliehao by
     * commitHttp.
     */
    private var currentXuLieHao: String = ""
    /**
     * Raw typed bill text sent to the lookup; it becomes fbillnoFBillNo only after the server
     * returns a matching bill.
     */
    private var currentFbillno: String = ""

    /**
     * Sent as actiontype by commitHttp, while the list query sends 1.
     */
    private var actionType: Int = 2
    /**
     * Gate for the three text watchers: true lets the next non-blank text start a request, false
     * makes them ignore input until a callback sets it back.
     */
    private var onlyScan: Boolean = true
    /**
     * Filled from the staff picker or from a name lookup; commitHttp refuses while it is blank.
     */
    private var sellerID: String = ""


    /**
     * The request codes tell child-screen results apart in onActivityResult, and RESULT_CODE_BEAN
     * is the extra key those screens return their data under.
     */
    companion object {
        const val RESULT_CODE_BEAN: String = "RESULT_CODE_BEAN"
        private const val XLH_REQUEST_CODE = 3 // 序列号扫描
        private const val REQUEST_CODE_SELECT_PERSON = 7
        private const val PROCESS_TOOL_REQUEST_CODE = 5 //工具条码 扫码

        private const val REQUEST_CODE_FBILLNO = 8

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuliao_allot_edit_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * One-based page sent to the detail query: refreshData resets it to 1, onLoadMore increments
     * it and failLoadMore rolls a failed increment back.
     */
    private var mPageNum = 1
    private fun initView() {
        val fl: FrameLayout = this.findViewById(R.id.fl_root_p530)
        stateView = StateView.inject(fl)
        stateView?.setRetryResource(R.layout.empty_data)
        val mRefreshLayout: SwipeRefreshLayout = findViewById(R.id.refresh_p530)
        mRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val mRv = findViewById<RecyclerView>(R.id.rv_order_p530)
        mRv.layoutManager = LinearLayoutManager(this)
        adapter = WuLiaoAllotEditAdapter(R.layout.wuliao_allot_scan_edit_item_layout, mPersons)
        // With auto load-more on, reaching the end of the list calls onLoadMore without a tap.
        adapter?.loadMoreModule?.run {
            isAutoLoadMore = true
        }
        adapter?.loadMoreModule?.run {
            setOnLoadMoreListener(this@WuLiaoAllotEditActivity)
        }
        mRv.adapter = adapter

    }


    private fun initData() {

    }


    private fun initListener() {
        // The retry view is the empty-data layout, so tapping it reloads page 1.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p530)?.run {
            setOnRefreshListener {
                refreshData()
            }
        }

        findViewById<ImageView>(R.id.iv_back_p530).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_seller_select_p530).setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_WULIAO_ALLOT_EDIT)
            baseStartActivityForResult(
                intent,
                REQUEST_CODE_SELECT_PERSON
            )
        }
        //序列号扫描
        findViewById<TextView>(R.id.tv_scaner_p530).setOnClickListener {

            baseStartActivityForResult(
                Intent(
                    this,
                    ScanCodeHMSActivity::class.java
                ).putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WULIAO_ALLOT),
                XLH_REQUEST_CODE
            )


        }
        // fbillno删除按钮
        findViewById<ImageView>(R.id.iv_fbillno_delete_p530).setOnClickListener {
            // Clearing drops the chosen bill, so later list loads stop and commits are refused
            // until a bill is set again; rows already shown stay in the list.
            findViewById<EditText>(R.id.et_fbillno_p530).setText("")
            findViewById<EditText>(R.id.et_fbillno_p530).hint = "请选择系统单号"
            fbillnoFBillNo = ""

        }
        // fbillno 选择
        findViewById<TextView>(R.id.tv_fbillno_p530).setOnClickListener {
            val intent = Intent(this, ProductBeiLiaoListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductBeiLiaoListActivity.FROM_WULIAO_ALLOT)
            baseStartActivityForResult(intent, REQUEST_CODE_FBILLNO)
        }
        // 监听fbillnoeidttext
        findViewById<EditText>(R.id.et_fbillno_p530).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The typed text is stored on each change, but the lookup fires once per gate
                // opening, 300 ms after the first change, so the later characters have reached
                // currentFbillno by then. Clearing the field afterwards retriggers this watcher
                // with blank text, which is ignored.
                val trim: String = s.toString().trim()
                if (!UIUtils.isNull(trim)) {
                    currentFbillno = trim
                    if (onlyScan) {
                        onlyScan = false
                        findViewById<EditText>(R.id.et_fbillno_p530).postDelayed({
                            queryOrderHttp()
                            findViewById<EditText>(R.id.et_fbillno_p530).setText("")
                        }, 300)
                    }
                }
            }

        })
        findViewById<ImageView>(R.id.iv_tools_delete_p530).setOnClickListener {
            findViewById<EditText>(R.id.et_tools_p530).setText("")
        }

        adapter?.run {
            setOnItemClickListener { adapter, view, position ->
                val item: WuLiaoAllotEditBean.ResultBean? = mPersons.get(position)
                val intent = Intent(this@WuLiaoAllotEditActivity, WuLiaoAllotEditDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", item as Serializable)
                baseStartActivity(intent)

            }
        }

        findViewById<TextView>(R.id.tv_tools_scan_p530).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_MACHINE)
            baseStartActivityForResult(intent, PROCESS_TOOL_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_delete_p530).setOnClickListener {
            findViewById<EditText>(R.id.et_seller_p530).setText("")
        }
        findViewById<EditText>(R.id.et_seller_p530).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Unlike the other two watchers, the delayed call reads the field again when it runs,
            // so it uses the full text entered during the 300 ms wait.
            override fun afterTextChanged(s: Editable?) {
                val trim = s.toString().trim()
                if (!UIUtils.isNull(trim)) {
                    if (onlyScan) {
                        onlyScan = false
                        findViewById<EditText>(R.id.et_seller_p530).postDelayed({
                            selectSellerHttp(findViewById<EditText>(R.id.et_seller_p530).text.toString().trim())
                            findViewById<EditText>(R.id.et_seller_p530).setText("")
                        }, 300)
                    }
                }
            }

        })
        findViewById<EditText>(R.id.et_scan_p530).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Stores every change as the current serial, then commits once, 300 ms after the gate
            // closes, and clears the field for the next scan.
            override fun afterTextChanged(s: Editable?) {
                val trim = s.toString().trim()
                if (!UIUtils.isNull(trim)) {
                    currentXuLieHao = trim
                    if (onlyScan) {
                        onlyScan = false
                        findViewById<EditText>(R.id.et_scan_p530).postDelayed({
                            commitHttp()
                            findViewById<EditText>(R.id.et_scan_p530).setText("")
                        }, 300)
                    }
                }
            }

        })

    }

    private var loadJob: Job? = null
    /**
     * Cancelling the previous load first keeps an older page from arriving after the reset and
     * being added on top of page 1.
     */
    private fun refreshData() {
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellerHttp()
    }

    /**
     * A failed load brings the page number back through failLoadMore, so the next load-more asks
     * for the same page again.
     */
    override fun onLoadMore() {
        mPageNum++
        sellerHttp()
    }

    /**
     * Only stops the spinner if it is showing, so calling this from every load path is harmless.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p530).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p530).isRefreshing = false

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen closed without data, such as a back press, leaves all state as it was.
        if (null == data) return
        when (requestCode) {
            XLH_REQUEST_CODE -> {
                // A serial from the scanner screen is committed straight away, without going
                // through the onlyScan gate.
                val resultBean = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(resultBean)) return
                currentXuLieHao = resultBean!!
                commitHttp()
            }

            REQUEST_CODE_SELECT_PERSON -> {
                // Entries 0 and 2 build the label and entry 1 becomes sellerID; for example, [A,
                // 15, B] shows "A (B)" and sets sellerID to 15.
                val personBean = data.getStringArrayListExtra(RESULT_CODE_BEAN) ?: return
                if (personBean.isEmpty()) return
                findViewById<TextView>(R.id.tv_seller_select_p530).text =
                    String.format("%s (%s)", personBean[0], personBean[2])
                sellerID = personBean[1]
            }

            PROCESS_TOOL_REQUEST_CODE -> {
                val scannerTxt = data.getStringExtra(RESULT_CODE_BEAN)
                if (UIUtils.isNull(scannerTxt)) return
                // The scanned code only fills the machine field; commitHttp reads it from there
                // when it sends.
                findViewById<EditText>(R.id.et_tools_p530).setText(scannerTxt)

            }

            REQUEST_CODE_FBILLNO -> {
                // Entry 1 is taken as the bill number; it is shown as the hint while the field
                // text stays empty, and the list reloads for it.
                val personBean = data.getStringArrayListExtra(RESULT_CODE_BEAN) ?: return
                if (personBean.isEmpty()) return
                findViewById<EditText>(R.id.et_fbillno_p530).hint =
                    UIUtils.nullClear(personBean[1])
                fbillnoFBillNo = personBean[1]
                refreshData()
            }

        }

    }

    /**
     * Looks up a staff member by the scanned name; success or failure both reopen the scan gate.
     */
    private fun selectSellerHttp(scantxt: String) {
        val jsonMap: HashMap<String, Any> = HashMap()
        jsonMap.put("fname", scantxt)

        // The request is only built here; it is sent when the flow below is collected in
        // lifecycleScope, so it ends with the activity.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleName")).addAll(jsonMap)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }.onEach {
            onlyScan = true
            succSeller(it)
        }.catch {
            onlyScan = true
            erroSeller(it)
        }
            .launchIn(lifecycleScope)
    }

    /**
     * Looks up the typed bill number; the gate reopens in both the success and the error callback.
     */
    private fun queryOrderHttp() {
        val jsonMap: HashMap<String, Any> = HashMap()
        jsonMap.put("fbillno", currentFbillno)
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/Twenty/queryPlanFBillno"))
            .addAll(jsonMap)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }.onEach {
            onlyScan = true
            succFBillNo(it)
        }.catch {
            onlyScan = true
            erroFBillNo(it)
        }
            .launchIn(lifecycleScope)
    }

    private fun succFBillNo(responses: String) {
        val jsonBean = JSON.parseObject(responses, WuLiaoAllotEditFBillNoBean::class.java)
        val jsonBeanCode = jsonBean.code
        // A missing or non-200 code shows the server message and leaves the current bill
        // unchanged.
        if (null == jsonBeanCode || jsonBeanCode != 200) {
            UIUtils.showToastDefault(jsonBean.message)
            return
        }
        val resultBeans: List<WuLiaoAllotEditFBillNoBean.ResultBean?> =
            jsonBean.result ?: return
        if (resultBeans.isEmpty()) return
        // The first bill returned wins; it is shown as the hint, becomes the scope for list and
        // commits, and the list reloads.
        findViewById<EditText>(R.id.et_fbillno_p530).hint =
            UIUtils.nullClear(resultBeans[0]!!.fBillNo)
        fbillnoFBillNo = resultBeans[0]!!.fBillNo
        refreshData()
    }

    private fun erroFBillNo(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun erroSeller(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Failed or empty lookups are ignored without a message; the first match is shown as
     * "name-number" and its item ID becomes sellerID.
     */
    private fun succSeller(responses: String) {
        val jsonBean = JSON.parseObject(responses, SellPersonBean::class.java)
        val code = jsonBean.code
        if (null == code || code != 200) {
            return
        }
        val resultBean = jsonBean.result ?: return
        if (resultBean.isEmpty()) return
        val seller = resultBean[0]
        findViewById<TextView>(R.id.tv_seller_select_p530).text =
            String.format("%s-%s", seller!!.fName, seller.fNumber)
        sellerID = seller.fItemID.toString()


    }

    /**
     * Loads one page of detail rows for the chosen bill, ten per page, and keeps the Job so
     * refreshData can cancel it.
     */
    private fun sellerHttp() {
        if (UIUtils.isNull(fbillnoFBillNo)) {
            stopRefresh()
            return
        }
        val jsonMap: HashMap<String, Any?> = HashMap()
        jsonMap.put("limit", 10)
        jsonMap.put("page", mPageNum)
        jsonMap.put("actiontype", 1)
        jsonMap.put("fbillno", fbillnoFBillNo)
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/Twenty/queryLotNoXDetailFBillno"))
            .addAll(jsonMap)
            .toParser(object : SimpleParser<String>() {})
        loadJob = flow<String> {
            emit(await.await())
        }.onEach {
            onlyScan = true
            succQuery(it)
        }.catch {
            onlyScan = true
            erroQuery(it)
        }
            .launchIn(lifecycleScope)


    }

    private fun erroQuery(it: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Example: if loading page 3 fails, mPageNum drops back to 2 and the adapter shows a load-more
     * failure, so the next attempt requests page 3 again. A failed first page only clears
     * isRefresh.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    /**
     * The spinner stops first so it ends whatever the response holds; a non-200 code is handled
     * like a network failure.
     */
    private fun succQuery(responses: String) {
        stopRefresh()
        val jsonBean = JSON.parseObject(responses, WuLiaoAllotEditBean::class.java)
        val code = jsonBean.code
        if (null == code || code != 200) {
            failLoadMore()
            return
        }
        val resultBean = jsonBean.result
        // Clearing here, only after a successful response, keeps the old rows on screen when a
        // refresh fails.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // On a fresh list, a response with no rows switches to the empty-data view, which doubles
        // as the retry button.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (null == resultBean || resultBean.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (null != resultBean && resultBean.isNotEmpty()) {
            mPersons.addAll(resultBean)
            adapter?.notifyDataSetChanged()
        }
        // A full page of 10 rows means more may follow; for example, 7 rows or a null result ends
        // load-more for this bill until the next refresh.
        if (null != resultBean && resultBean.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()

        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * The checks run in order: bill number, then staff member, then machine number. Only the first
     * one missing is reported, and nothing is sent; the scan gate is reopened so the next scan is
     * taken.
     */
    private fun commitHttp() {
        if (UIUtils.isNull(fbillnoFBillNo)) {
            UIUtils.showToastDefault("请选择系统单号")
            onlyScan = true
            return
        }
        if (UIUtils.isNull(sellerID)) {
            UIUtils.showToastDefault("请选择职员")
            onlyScan = true
            return
        }
        val tool = findViewById<EditText>(R.id.et_tools_p530).text.toString().trim()
        if (UIUtils.isNull(tool)) {
            UIUtils.showToastDefault("请设置机台号")
            onlyScan = true
            return
        }
        // Besides the scan fields, the request carries the current page values and the logged-in
        // user's name from UIUtils.getUserBean.
        val jsonMap: HashMap<String, Any?> = HashMap()
        jsonMap.put("limit", 10)
        jsonMap.put("page", mPageNum)
        jsonMap.put("actiontype", actionType)
        jsonMap.put("seller", sellerID)
        jsonMap.put("fbillno", fbillnoFBillNo)
        jsonMap.put("xuliehao", currentXuLieHao)
        jsonMap.put("machine", tool)
        jsonMap.put("Fname", UIUtils.getUserBean().strUser)
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/Twenty/wuliaoAllotCommit"))
            .addAll(jsonMap)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }.onEach {
            onlyScan = true
            succCommit(it)
        }.catch {
            onlyScan = true
            erroCommit(it)
        }
            .launchIn(lifecycleScope)

    }

    private fun erroCommit(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * The server message is spoken and shown whether or not the commit worked, and only code 200
     * reloads the list so the new allocation shows.
     */
    private fun succCommit(responses: String) {
        val jsonBean = JSON.parseObject(responses)
       playTextSpeachAndShowToast(jsonBean["message"] as String,true)
        if ( jsonBean["code"] as Int == 200) {
            refreshData()
        }
    }


}
