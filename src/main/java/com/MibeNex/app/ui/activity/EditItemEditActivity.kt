/*
 * Shows the lines of one document, given by its number in the intent, loaded from the server ten
 * at a time, and lets the user change a line's quantity in a popup, delete a line from a slide
 * menu or add a sub-line. Every list load, whether first load, refresh or load-more, goes through
 * sellPerson, and succSellOrder merges the reply using the shared isRefresh flag and mPageNum
 * counter. Quantity changes and deletes call refreshData when the reply code is 200, and adding a
 * sub-line calls it on any reply, so the list reloads from page 1. initView must run before
 * initData, because initData already starts the first load through the adapter. The back icon
 * always returns RESULT_OK to the caller.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.EditItemAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 单据条目编辑：修改数量、删除条目、新增子单
 */
class EditItemEditActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Intent extra keys read in initData, and the fromIndex values that choose the ftrantype sent
     * with every request and the result extra set by the back icon.
     */
    companion object {
        const val EDIT_ITEM_FROM_INDEX = "EDIT_ITEM_FROM_INDEX"
        const val EDIT_ITEM_ITEM_NUMBER = "EDIT_ITEM_ITEM_NUMBER"
        const val EDIT_ITEM_BEAN = "EDIT_ITEM_BEAN"
        const val FROM_PURCHASE_IN = 3 //采购入库
        const val FROM_SELL_OUT = 5 //销售出库
        const val FROM_WAIT_CHECK = 6//委外单验货
        const val FROM_WAREHOUSE_CHANGE = 7 //搬仓
        const val FROM_PRODUCT_IN_MING = 8 //生产入库
        const val FROM_PRODUCT_LING_LIAO_ADD = 9 // 领料出库--新增子单
    }

    /**
     * One of the FROM_ values; -1 when the extra is missing, which leaves currentFTranType empty.
     */
    private var fromIndex: Int = 0
    /**
     * Item number from the intent, sent as wlfitemid when loading and as both codestr and
     * wlfitemid when adding a sub-line.
     */
    private var fitemidnumber: String? = ""
    /**
     * Document number; if UIUtils.isNull rejects it, initData stops and every later sellPerson
     * call returns without a request.
     */
    private var orderNum: String? = ""
    private var stateView: StateView? = null
    /**
     * 1-based page sent with each list request; onLoadMore raises it before requesting and
     * erroSellOrder lowers it again if that page fails.
     */
    private var mPageNum = 1
    private var currentFTranType = ""
    /**
     * The same instance is handed to EditItemAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mPersons = ArrayList<OrderNumBean.ResultBean>()
    private var adapter: EditItemAdapter? = null
    /**
     * Set by refreshData and cleared by the next list response, whether success, non-200 code or
     * failure; it tells succSellOrder to clear the rows before appending.
     */
    private var isRefresh = false
    /**
     * Popup content inflated once in initView; the three fields below are its child views.
     */
    private var inflate: View?=null
    private var llPopRoot: LinearLayout? = null
    private var etPopNum: EditText? = null
    private var tvPopOk: TextView? = null
    private var pop: PopupWindow? = null
    /**
     * FID of the last tapped row; the popup's OK button sends the new quantity for this line, so
     * it is set before the popup is shown.
     */
    private var mFID = ""
    /**
     * Only sellPerson's job is kept, so refreshData can cancel a pending page load.
     */
    private var loadJob: Job? = null
    /**
     * The order matters: initView builds the adapter and popup views that initData's first load
     * and initListener's handlers rely on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_item_edit)
        initView()
        initData()
        initListener()
    }

    override fun onDestroy() {
        // Dismissing here keeps the popup window from outliving the activity's window.
        pop?.dismiss()
        super.onDestroy()
    }

    private fun initView() {
        // Inflated without a parent; it is only ever shown through the PopupWindow in
        // showAddPerson.
        inflate = View.inflate(this, R.layout.pop_edit_num_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_pop_p131_root)
        etPopNum = inflate?.findViewById(R.id.et_pop_p131_num)
        tvPopOk = inflate?.findViewById(R.id.tv_pop_p131_ok)

        val fl_p130_root = findViewById<FrameLayout>(R.id.fl_p130_root)
        stateView = StateView.inject(fl_p130_root)
        // The retry view is the empty-data layout, so an empty document shows it and tapping it
        // reloads through the retry listener.
        stateView?.retryResource = R.layout.empty_data

        val sw_p130_refresh = findViewById<SwipeRefreshLayout>(R.id.sw_p130_refresh)
        sw_p130_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val rv_person = findViewById<SlideRecyclerView>(R.id.rv_p130_person)
        rv_person.layoutManager = LinearLayoutManager(this)
        adapter = EditItemAdapter(R.layout.edit_item_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_delete_p132)
        // With auto load-more on, scrolling near the end calls onLoadMore as long as the last page
        // ended with loadMoreComplete.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_person.adapter = adapter
    }

    private fun initData() {
        // Example: fromIndex 5 (FROM_SELL_OUT) gives ftrantype "21"; any value not listed gives
        // "", and requests still go out with it.
        fromIndex = intent.getIntExtra(EDIT_ITEM_FROM_INDEX, -1)
        fitemidnumber = intent.getStringExtra(EDIT_ITEM_ITEM_NUMBER)
        orderNum = intent.getStringExtra(EDIT_ITEM_BEAN)
        currentFTranType = when (fromIndex) {
            FROM_SELL_OUT -> {
                "21"
            }
            FROM_WAREHOUSE_CHANGE -> {
                "41"
            }
            FROM_PURCHASE_IN -> {
                "1"
            }
            FROM_WAIT_CHECK -> {
                "56"
            }
            FROM_PRODUCT_IN_MING->{
                "2"
            }
            FROM_PRODUCT_LING_LIAO_ADD ->{
                "24"
            }
            else -> {
                ""
            }
        }
        // No request is made here, so the list stays empty.
        if (UIUtils.isNull(orderNum)) {
            UIUtils.showToastDefault("输入无效")
            return
        }
        findViewById<TextView>(R.id.tv_p130_order_num).text = orderNum
        refreshData()
    }


    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        val sw_p130_refresh = findViewById<SwipeRefreshLayout>(R.id.sw_p130_refresh)
        sw_p130_refresh.setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p130_back).setOnClickListener {
            val intent = Intent()
            // Every listed source adds the same EDIT_ITEM_EDIT_AFTER extra; for any other
            // fromIndex the intent goes back without it, still with RESULT_OK.
            when (fromIndex) {
                FROM_SELL_OUT -> {
                    //销售出库
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
                FROM_PURCHASE_IN -> {
                    //采购入库
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
                FROM_WAREHOUSE_CHANGE -> {
                    //调拨
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
                FROM_WAIT_CHECK -> {
                    //委外单验货
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
                FROM_PRODUCT_IN_MING ->{
                    //生产入库
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
                FROM_PRODUCT_LING_LIAO_ADD ->{
                    //领料出库-新增子单
                    intent.putExtra("EDIT_ITEM_EDIT_AFTER", "RESULT_OK")
                }
            }
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            // Kept in a field because the quantity is sent later by the popup's OK handler, not
            // from this lambda.
            mFID = bean.getFID().toString()
            // The current quantity is formatted by UIUtils.getNumBigDecimal before it prefills the
            // input.
            val numBigDecimal = UIUtils.getNumBigDecimal(bean.getFauxqty())
            if (UIUtils.isNull(mFID)) return@setOnItemClickListener
            showAddPerson(numBigDecimal)
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = mPersons[position]
            val fid = bean.getFID().toString()
            // A row without an FID neither deletes nor closes its open slide menu.
            if (UIUtils.isNull(fid)) return@setOnItemChildClickListener
            when (view.id) {
                R.id.tv_delete_p132->{
                    deleteItemHttp(fid)
                }
            }
            // Closes the slide menu once the delete request has started; the row only disappears
            // when the refresh after a 200 reply reloads the list.
            findViewById<SlideRecyclerView >(R.id.rv_p130_person).closeMenu()
        }

        // The popup fills the screen because -1 is MATCH_PARENT for both sizes, so a tap outside
        // the dialog lands on this root and dismisses it.
        llPopRoot?.setOnClickListener {
            hintAddPerson()
        }
        tvPopOk?.setOnClickListener {
            val nextPersonNumText = etPopNum?.text.toString().trim()
            // Blank input, or input that UIUtils.getNumBigDecimal formats exactly as "0.00", is
            // rejected and the popup stays open; the trimmed text as typed, not the formatted
            // value, is what gets sent.
            if (UIUtils.isNull(nextPersonNumText) || UIUtils.getNumBigDecimal(
                    nextPersonNumText
                ) == "0.00"
            ) {
                UIUtils.showToastDefault("数量不可为0")
                return@setOnClickListener
            }
            //修改数量
            changNumCommitHttp(mFID, nextPersonNumText)
        }

        findViewById<TextView>(R.id.tv_add_p130).setOnClickListener {
            //新增子单
            insertWuLiaoDefaultNum()
        }
    }

    /**
     * 新增子单，成功后刷新列表
     */
    private fun insertWuLiaoDefaultNum() {
        // Uses fid "0" and puts the item number in both codestr and wlfitemid; the reply body is
        // never read.
        val map: HashMap<String?, Any?> = HashMap<String?, Any?>()
        map["nodd"] = "1"
        map["sourceid"] = orderNum
        map["fid"] = "0"
        map["codestr"] = fitemidnumber
        map["wlfitemid"] = fitemidnumber
        map["ftrantype"] = currentFTranType
        map["Fname"] = UIUtils.getUserBean().strUser
        val wuliaos = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getbarcode"))
            .addAll(map).toParser(object : SimpleParser<String>() {})
        flow {
            emit(wuliaos.await())
        }.onEach {
            // Any reply that parsed as a string triggers the refresh, whatever its code; a failure
            // goes to the list error handler, which stops the refresh indicator and shows the
            // message.
            refreshData()
        }.catch {
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    /**
     * Example: after page 1, mPageNum becomes 2 and page 2 is requested; if that fails,
     * erroSellOrder sets it back to 1, so the next load-more asks for page 2 again.
     */
    override fun onLoadMore() {
        //加载更多
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // A refresh always restarts from page 1; a next-page request still pending is cancelled,
        // so its older response cannot land on the refreshed list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    private fun showAddPerson(nextPersonNumText: String?) {
        // Created once; later taps reuse the window and only refill the input.
        if (pop == null) pop = PopupWindow(inflate, -1, -1)
        // A second tap while the popup is showing does nothing, so the input keeps what the user
        // typed.
        if (pop?.isShowing == false) {
            //输入框中填充当前数量
            etPopNum?.setText(nextPersonNumText)
            // Focusable with INPUT_METHOD_NEEDED lets the EditText take the soft keyboard, and
            // ADJUST_RESIZE fits the popup around it; the back icon only supplies the window
            // token, and Gravity.CENTER with zero offsets centres the popup.
            pop?.isFocusable = true
            pop?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            pop?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            pop?.showAtLocation(findViewById<ImageView>(R.id.iv_p130_back), Gravity.CENTER, 0, 0)
        }

    }

    private fun hintAddPerson() {
        // The keyboard is hidden even when the popup is not showing.
        UIUtils.hideInput(findViewById(R.id.iv_p130_back))
        if (pop?.isShowing == true) {
            pop?.dismiss()
        }
    }

    private fun stopRefresh() {
        // Both the success and the failure path of a list load call this, so the swipe indicator
        // is switched off once a load ends.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p130_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p130_refresh).isRefreshing = false
        }
    }

    private fun sellPerson() {
        if (UIUtils.isNull(orderNum)) return
        val map: HashMap<String?, Any?> = HashMap()
        map["sourceid"] = orderNum
        map["wsm"] = "1"
        map["nodd"] = "1"
        map["type"] = "3"
        // Must match the size check in succSellOrder, where a full page of 10 keeps load-more
        // open.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["ftrantype"] = currentFTranType
        map["wlfitemid"] = fitemidnumber
        map["Fname"] = UIUtils.getUserBean().strUser

        val result =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource")).addAll(map).toParser(object : SimpleParser<String>() {})
        // Stored so that refreshData can cancel it; it runs in lifecycleScope, so it also stops
        // with the activity.
        loadJob = flow { emit(result.await()) }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
            // Runs after erroSellOrder, which therefore still sees isRefresh as true on a failed
            // refresh and leaves mPageNum alone.
            isRefresh = false
        }.launchIn(lifecycleScope)
    }
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only a failed load-more past page 1 rolls back: if page 2 fails, mPageNum returns to 1
        // and the footer is marked failed so the user can retry.
        if (adapter?.loadMoreModule?.isLoading == true && !isRefresh && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val basis = JSON.parseObject(responses, OrderNumBean::class.java)
        // A non-200 code keeps the current rows; only the refresh flag is cleared and the server
        // message shown.
        if (basis.code != 200) {
            isRefresh = false
            UIUtils.showToastDefault(basis.message)
            return
        }
        val result = basis.result
        // The first successful response after refreshData replaces the list instead of appending
        // to it. A failed page request clears the flag too.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // The list is empty here after a refresh clears it or when no rows exist yet; an empty
        // result then shows the empty-data view, and the notify removes any rows just cleared.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result != null && !result.isEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // 满一页则可继续加载
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    //修改数量接口
    private fun changNumCommitHttp(fid: String, fauxqty: String) {
        val map: HashMap<String?, Any?> = HashMap()
        // The document is named by fbillno and the line by the FID passed in from mFID.
        map["fbillno"] = orderNum
        map["fauxqty"] = fauxqty
        map["fid"] = fid
        map["nodd"] = "1"
        map["limit"] = "10"
        map["page"] = mPageNum
        map["ftrantype"] = currentFTranType
        map["Fname"] = UIUtils.getUserBean().strUser
        val result =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/updateline")).addAll(map).toParser(object : SimpleParser<String>() {})
        flow { emit(result.await()) }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succCommitNum(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroCommitNum(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommitNum(error: Throwable) {
        // A failed request leaves the popup open with the typed value, so OK can be pressed again.
        UIUtils.showToastDefault(error.message)
    }

    private fun succCommitNum(responses: String?) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val jsonObject = JSON.parseObject(responses)
        // The code field must be a JSON integer for this cast; on 200 the popup closes and the
        // list reloads from page 1, while on any other code the popup stays open; the message is
        // shown in both cases.
        if (jsonObject["code"] as Int == 200) {
            hintAddPerson()
            refreshData()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    //删除条目接口
    private fun deleteItemHttp(fid: String) {
        val map: HashMap<String?, Any?> = HashMap()
        // The line is named by its FID and ftrantype only, without the document number.
        map["fid"] = fid
        map["ftrantype"] = currentFTranType
        map["Fname"] = UIUtils.getUserBean().strUser

        val result =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/delline")).addAll(map).toParser(object : SimpleParser<String>() {})
        flow { emit(result.await()) }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succDelete(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroDelete(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroDelete(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succDelete(responses: String?) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val jsonObject = JSON.parseObject(responses)
        // On 200 the list reloads from page 1 so the deleted row drops out; the server message is
        // shown in both cases.
        if (jsonObject["code"] as Int == 200) {
            refreshData()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }
}
