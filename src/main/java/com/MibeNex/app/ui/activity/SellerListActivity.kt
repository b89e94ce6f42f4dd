/*
 * Shows a searchable three-column grid of sales persons loaded page by page from POST
 * /api/app2/saleName, and returns the tapped person to the calling screen. refreshData, onLoadMore
 * and the retry, swipe and search handlers all lead into sellPerson. Its coroutine hands each
 * response to succSellOrder and each exception to erroSellOrder. These methods share mPageNum,
 * isRefresh, currentSearch and sellJob, so a reset must go through refreshData. The add-person
 * popup opens from the add icon, and its backdrop, cancel and OK views all just close it.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellerListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellPersonBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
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
 * Is its own load-more listener for the adapter and its own editor-action listener for the search
 * box, so both routes end in methods of this class.
 */
class SellerListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    private var stateView: StateView? = null

    companion object {
        /**
         * Callers pass one of these codes under SELL_PERSON_FROM_INDEX. The code only picks the
         * extra key the tapped row is returned under, and several codes share a key.
         */
        const val FILT_CONDITION_FROM = 9

        const val FILT_CONDITION_FROM_PRUCHASE_FILT = 10

        const val SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX = 11

        const val SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX = 12

        const val FILT_CONDITION_FROM_SHOULD_RECEIVED = 13

        const val ADD_CONTACT_SELL_PERSON = 16


        const val FILT_CONDITION_FROM_GROSS_MARGIN_SELL = 15

        const val FILT_CONDITION_FROM_PICK_GOODS = 18

        const val FILT_CONDITION_FROM_PLAN = 19

        /**
         * Key of the int extra read in initData. A missing extra gives -1, which matches no branch
         * of the click handler.
         */
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"

        const val FROM_FILT_LIST = 21
        const val FROM_SELL_OUT_LIST = 22

        // 应收账款列表页面——客户筛选
        const val FROM_SHOULD_RECEIVE_ACCOUNT = 23
        const val FROM_SELL_OUT_MONEY = 25

        const val FROM_PURCHASE_ORDER_SUMMARY = 26
        const val FROM_SELL_ORDER_SUMMARY = 27
        const val FROM_PURCHASE_IN_SUMMARY = 28

        const val FROM_WULIAO_ALLOT_EDIT = 29
        //物料调拨单 调拨详情
        const val FROM_WULIAO_ALLOT_EDIT_DETAIL = 30

        const val FROM_PURCHASE_APPLY = 31 //采购申请

        const val FROM_MONEY_RECEIVE = 32 //应收账款

        // 销售排行业务员点击 FROM_RANK_SELLER 进入FROM_RANK_DETAIL_SELLER明细
        const val FROM_RANK_SELLER = 33
        const val FROM_RANK_DETAIL_SELLER = 35
    }

    /**
     * Read once in initData and used only by the item click handler.
     */
    private var fromIndex = -1
    /**
     * Backing list handed to the adapter itself, so an adapter position indexes this list directly
     * and every change here needs a notify call.
     */
    private val mPersons = ArrayList<SellPersonBean.ResultBean>()
    private var adapter: SellerListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_person_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * One-based page sent to the server. refreshData resets it, onLoadMore raises it and
     * failLoadMore steps it back.
     */
    private var mPageNum = 1
    private var inflate: View? = null
    private var llPopAddRoot: LinearLayout? = null
    private var etPopAddNum: EditText? = null
    private var etPopAddName: EditText? = null
    private var tvPopAddCancle: TextView? = null
    private var tvPopAddOk: TextView? = null
    private var pop: PopupWindow? = null
    private fun initView() {
        // The popup content is inflated once here and reused for every showing, so its fields keep
        // their views for the life of the activity.
        inflate = View.inflate(this, R.layout.pop_add_person_layout, null)
        llPopAddRoot = inflate?.findViewById<View>(R.id.ll_pop_add_root) as LinearLayout
        etPopAddNum = inflate?.findViewById<View>(R.id.et_pop_add_num) as EditText
        etPopAddName = inflate?.findViewById<View>(R.id.et_pop_add_name) as EditText
        tvPopAddCancle = inflate?.findViewById<View>(R.id.tv_pop_add_cancle) as TextView
        tvPopAddOk = inflate?.findViewById<View>(R.id.tv_pop_add_ok) as TextView
        val fl = findViewById<FrameLayout>(R.id.fl_sell_person_root)
        // The injected StateView uses empty_data as its retry layout, so the same view serves as
        // the empty-list screen and as a tap-to-reload target.
        stateView = StateView.inject(fl)
        stateView?.setRetryResource(R.layout.empty_data)
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_sell_person_refresh)
        sw.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rv = findViewById<RecyclerView>(R.id.rv_sell_person)
        rv.layoutManager = GridLayoutManager(this@SellerListActivity, 3)
        adapter = SellerListAdapter(R.layout.sell_person_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore by itself near the end of the list.
        // loadMoreEnd in succSellOrder is what stops it.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv.adapter = adapter
        val editText = findViewById<EditText>(R.id.et_search_p519)
        editText.setOnEditorActionListener(this)
    }

    private fun initData() {
        // Stored before the first request starts, so a tap on a row always sees the caller's code.
        fromIndex = intent.getIntExtra(SELL_PERSON_FROM_INDEX, -1)
        refreshData()
    }


    private fun initListener() {
        val ivDeleteP519 = findViewById<ImageView>(R.id.iv_delete_p519)
        // Clears the box before refreshing, because refreshData reads the keyword from it, and an
        // empty text lists everyone.
        ivDeleteP519.setOnClickListener {
            val editText = findViewById<EditText>(R.id.et_search_p519)
            editText.setText("")
            refreshData()
        }
        val ivSellPersonAdd = findViewById<ImageView>(R.id.iv_sell_person_add)
        ivSellPersonAdd.setOnClickListener {
            showAddPerson()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_sell_person_refresh)
        sw.setOnRefreshListener {
            refreshData()
        }
        val ivSellPersonBack = findViewById<ImageView>(R.id.iv_sell_person_back)
        ivSellPersonBack.setOnClickListener {
            finish()
        }
        // Builds a three-item list in a fixed order, name then FItemID as text then FNumber, so
        // receivers can read it by index.
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean = mPersons[position]
            val codeNameBeans = ArrayList<String>()
            codeNameBeans.add(UIUtils.nullClear(resultBean.FName))
            codeNameBeans.add(UIUtils.nullClear(resultBean.FItemID.toString()))
            codeNameBeans.add(UIUtils.nullClear(resultBean.FNumber))
            val intent = Intent()
            // The when has no else branch. An unknown code, including the default -1, still
            // returns RESULT_OK, but with an intent that carries no list.
            when (fromIndex) {
                FILT_CONDITION_FROM -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                FILT_CONDITION_FROM_PRUCHASE_FILT -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                FILT_CONDITION_FROM_SHOULD_RECEIVED -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                FILT_CONDITION_FROM_GROSS_MARGIN_SELL -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
                FILT_CONDITION_FROM_PICK_GOODS -> intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN",codeNameBeans)
                FILT_CONDITION_FROM_PLAN -> intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN",codeNameBeans)
                //筛选条件返回的数据
                FROM_FILT_LIST -> intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN",codeNameBeans)
                FROM_SELL_OUT_LIST -> intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE",codeNameBeans)
                FROM_SHOULD_RECEIVE_ACCOUNT -> intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE",codeNameBeans)
                FROM_SELL_OUT_MONEY -> intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE",codeNameBeans) // 销售出货
                FROM_PURCHASE_ORDER_SUMMARY -> intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE",codeNameBeans) // 采购汇总
                FROM_SELL_ORDER_SUMMARY -> intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE",codeNameBeans) // 销售汇总
                FROM_PURCHASE_IN_SUMMARY -> intent.putStringArrayListExtra("CURRENT_STOCK_SAANER_RESULT_DATA",codeNameBeans) // 采购入库
                FROM_WULIAO_ALLOT_EDIT -> intent.putStringArrayListExtra("RESULT_CODE_BEAN",codeNameBeans) //app物料调拨编辑页面
                FROM_WULIAO_ALLOT_EDIT_DETAIL -> intent.putStringArrayListExtra("RESULT_CODE_BEAN",codeNameBeans) // 物料调拨详情页面
                FROM_PURCHASE_APPLY -> intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN",codeNameBeans) // app采购申请编辑页面
                FROM_MONEY_RECEIVE -> intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN",codeNameBeans) // 应收账款
                FROM_RANK_SELLER -> intent.putStringArrayListExtra("REQUEST_CODE_RETURE",codeNameBeans) // 销售排行
                FROM_RANK_DETAIL_SELLER -> intent.putStringArrayListExtra("REQUEST_FILT_BEAN",codeNameBeans) // 销售排行
                ADD_CONTACT_SELL_PERSON -> intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN",codeNameBeans)
            }
            // The result is set before finish, so the caller gets it when this activity closes.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        llPopAddRoot?.setOnClickListener {
            hintAddPerson()
        }
        tvPopAddCancle?.setOnClickListener {
            hintAddPerson()
        }
        tvPopAddOk?.setOnClickListener {
            hintAddPerson()
        }
    }

    // 加载更多的回调
    override fun onLoadMore() {
        // The page is raised before the request is sent. If that request fails or is rejected,
        // failLoadMore lowers it again.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancels any request still running, so a late page from the old search cannot be added
        // after the reset.
        sellJob?.cancel()
        mPageNum = 1
        // Makes the next successful response replace the list instead of appending to it. A
        // code-200 response or a failed or rejected request resets it, so the old rows stay.
        isRefresh = true
        // Keeps a snapshot of the keyword, so later pages ask for the same search even if the box
        // is edited in between.
        currentSearch = findViewById<EditText>(R.id.et_search_p519).text.toString().trim()
        sellPerson()
    }

    private fun showAddPerson() {
        // Built once with MATCH_PARENT in both directions, so the popup covers the screen and
        // ll_pop_add_root acts as a backdrop that closes it when tapped.
        if (pop == null) {
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Making the window focusable with INPUT_METHOD_NEEDED lets the two EditTexts take focus
        // and open the keyboard, and ADJUST_RESIZE resizes the popup to make room for it.
        if (pop != null && !(pop as PopupWindow).isShowing) {
            (pop as PopupWindow).isFocusable = true
            (pop as PopupWindow).inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            (pop as PopupWindow).softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            pop?.showAtLocation(findViewById<ImageView>(R.id.iv_sell_person_back), Gravity.CENTER,0,0)
        }
    }

    private fun hintAddPerson() {
        // Passes the back button view to UIUtils.hideInput before dismissing, whether or not the
        // popup is showing.
        val ivSellPersonBack = findViewById<ImageView>(R.id.iv_sell_person_back)
        UIUtils.hideInput(ivSellPersonBack)
        if (pop != null && (pop as PopupWindow).isShowing) {
            (pop as PopupWindow).dismiss()
        }
    }

    private fun stopRefresh() {
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_sell_person_refresh)
        // Turns off the swipe spinner only when it is running, so calling this from both the
        // success and failure paths is harmless.
        if (sw.isRefreshing) {
            sw.isRefreshing = false
        }
    }

    // 获取销售人员：/api/app2/saleName
    // 调入方式：post
    // 字段：fname（查询条件），page（页码），limit（查询条数）
    private fun sellPerson() {
        // The search text is read by refreshData, so load-more pages keep the refreshed keyword.
        val map = HashMap<String, Any>()
        // limit is sent as the string "100", while page is sent as an Int.
        map["fname"] = currentSearch
        map["page"] = mPageNum
        map["limit"] = "100"
        // The flow emits one raw response string. catch sits after onEach, so an exception thrown
        // inside succSellOrder, such as a parse failure, also lands in erroSellOrder.
        sellJob = flow {
            emit(RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleName")).addAll(map).toParser(object : SimpleParser<String>() {}).await())
        }.onEach {
            // Logs the full response body at error level, even on success.
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Like a rejected response, this keeps the current rows and the state view, and only shows the
     * exception message in a toast.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    private fun failLoadMore() {
        // Only a next page is stepped back. If page 3 fails, mPageNum goes back to 2, so the next
        // load-more asks for page 3 again. A failed first page leaves mPageNum at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * Set by refreshData and cleared by the first response that comes back, whatever its result.
     */
    private var isRefresh = false
    /**
     * Holds the last request started, so refreshData can cancel it.
     */
    private var sellJob: Job? = null
    /**
     * Set only in refreshData. sellPerson reads it for every page.
     */
    private var currentSearch = ""
    private fun succSellOrder(s: String?) {
        stopRefresh()
        val sellPersonBean = JSON.parseObject(s, SellPersonBean::class.java)
        // A missing code or any code other than 200 shows the server message, and a failed next
        // page is stepped back and marked failed. The list and state view are left as they were.
        if (sellPersonBean.code == null || sellPersonBean.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(sellPersonBean.message)
            return
        }
        val results = sellPersonBean.result
        // The list is cleared when the reply arrives, not in refreshData, so the old rows stay on
        // screen while the request runs.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // Example: a refresh that returns zero rows finds the list empty, calls showContent and
        // then showRetry, so the empty_data layout shows. A later page with zero rows leaves the
        // shown list alone.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (results == null || results.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (results != null && results.isNotEmpty()) {
            mPersons.addAll(results)
            adapter?.notifyDataSetChanged()
        }
        // loadMoreComplete keeps auto-loading on; loadMoreEnd stops it. A full page of 100 results
        // (the limit sent) keeps paging, and any other count, including null, ends it.
        if (results != null && results.size == 100) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search key refreshes and consumes the event. Any other action returns false, so
        // the system handles it as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    override fun onDestroy() {
        // Closes the popup before the window goes away, so it does not outlive the activity.
        hintAddPerson()
        super.onDestroy()
    }
}
