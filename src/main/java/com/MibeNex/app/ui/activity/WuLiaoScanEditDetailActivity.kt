/*
 * Shows a paged list of lot-number rows for one stock bill entry and lets the user change a row's
 * quantity in a full-screen popup or delete it from a swipe menu. onCreate builds the views and
 * the popup, reads the entry identifiers from the intent, then loads page 1. getSellOrder posts
 * the page request, and succOrderOfShelf merges each response into mPerson, which is the list the
 * adapter displays. Item clicks store currentPosition, which showCurrentPop and updateQtyHttp then
 * read. mPageNum and isRefresh decide whether a response replaces the list or is appended to it.
 */
package com.MibeNex.app.ui.activity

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoScanEditDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfEditBean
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
 * Implements the load-more and editor-action listeners so that the adapter's paging and the popup
 * field's IME Done key both call back into this activity.
 */
class WuLiaoScanEditDetailActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {


    private var adapter: WuLiaoScanEditDetailAdapter? = null
    private var llPopRoot: LinearLayout? = null
    /**
     * Popup content is inflated once here and reused by the single PopupWindow that showCurrentPop
     * creates lazily.
     */
    private var currentInflate: View? = null
    private var etPopNum: EditText? = null
    private var tvPopSure: TextView? = null
    private var popCurrent: PopupWindow? = null
    private var stateView: StateView? = null
    /**
     * Set by refreshData so the next successful response clears mPerson before appending. It is
     * reset on both success and failure.
     */
    private var isRefresh = false
    /**
     * This is the same list instance given to the adapter, so every change to it must be followed
     * by notifyDataSetChanged.
     */
    private var mPerson: ArrayList<ShelfEditBean.ResultBean> = ArrayList()
    /**
     * Index of the last clicked row. updateQtyHttp and showCurrentPop use it to index mPerson
     * directly.
     */
    private var currentPosition = 0
    private var currentFTranType = ""
    private var currentFInterID = ""
    private var currentFKeBiao:String = ""
    private var currentFentryID = ""
    /**
     * Page number starting at 1. onLoadMore increments it, refreshData resets it, and failLoadMore
     * rolls it back.
     */
    private var mPageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_beiliao_scan_edit_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        currentInflate = View.inflate(this, R.layout.pop_product_beiliao_scan_edit_detail_layout, null)
        // These views are looked up in the inflated popup layout, not in the activity content.
        llPopRoot = currentInflate?.findViewById(R.id.ll_root_p550) as LinearLayout?
        etPopNum = currentInflate?.findViewById(R.id.et_num_p550) as EditText?
        tvPopSure = currentInflate?.findViewById(R.id.tv_sure_p550) as TextView?

        stateView = StateView.inject(findViewById<View>(R.id.fl_root_p539) as FrameLayout)
        stateView?.setRetryResource(R.layout.empty_data)
        val refresh = findViewById<View>(R.id.refresh_p539) as SwipeRefreshLayout
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvList = findViewById<View>(R.id.rv_order_p539) as SlideRecyclerView

        rvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = WuLiaoScanEditDetailAdapter(R.layout.wuliao_scan_edit_item_detail_layout, mPerson)

        // Registers the delete view as a child-click target so that setOnItemChildClickListener
        // fires for it.
        adapter?.addChildClickViewIds(R.id.tv_p551_delete)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvList.adapter = adapter

        // Pressing IME Done in the popup's quantity field goes through onEditorAction to
        // changeFqty.
        etPopNum?.setOnEditorActionListener(this)
    }

    private fun initData() {
        // setInfo must run first because getSellOrder makes no request until currentFInterID is
        // set.
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p539_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p539_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p539_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p539_result).visibility = View.GONE
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refresh_p539).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshData() })

        findViewById<ImageView>(R.id.iv_back_p539).setOnClickListener { finish() }

        // The popup fills the screen, so tapping its root background is how the user dismisses it.
        llPopRoot?.setOnClickListener {
            hintCurrentPop()
        }

        tvPopSure?.setOnClickListener {
            changeFqty()
        }

        // Only the delete view sends a request, as action 2 with an empty quantity. The swipe menu
        // is closed 300 ms later whichever child was clicked.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            currentPosition = position
            when(view.id) {
                R.id.tv_p551_delete -> {
                    updateQtyHttp(2,"")
                }
            }
            findViewById<SlideRecyclerView>(R.id.rv_order_p539).postDelayed({
                findViewById<SlideRecyclerView>(R.id.rv_order_p539).closeMenu()
            },300)
        }

        // Tapping a row opens the quantity editor, prefilled with that row's fqty.
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            showCurrentPop()
        }
    }

    private fun changeFqty() {
        val trim = etPopNum?.text.toString().trim()
        if (UIUtils.isNull(trim)) {
            UIUtils.showToastLong("请输入数量")
        }else{
            // Closes the popup before sending the trimmed text as the new quantity with action 1.
            hintCurrentPop()
            updateQtyHttp(1,trim)
        }
    }

    private var loadJob: Job? = null
    /**
     * Only page fetches are stored in loadJob. Cancelling it keeps a late response for an earlier
     * page from being appended after the reset.
     */
    private fun refreshData() {
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        // Does not cancel loadJob, so paging relies on the adapter to avoid issuing overlapping
        // load-more calls.
        ++mPageNum
        getSellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p539).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p539).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun getSellOrder() {

        // With no interid no request is sent, so neither the success nor the failure callback
        // runs.
        if (UIUtils.isNull(currentFInterID)) return
        val param = HashMap<String, Any>()
        param["FKeBiao"] = currentFKeBiao
        param["finterid"] = currentFInterID
        param["fentryid"] = currentFentryID
        // The page size of 10 must match the size check in succOrderOfShelf that decides whether
        // more pages exist.
        param["limit"] = 10
        param["page"] = mPageNum

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/queryICStockBillEntryLotNo"))
            .addAll(param)
            .toParser(object : SimpleParser<String>() {})
        // onEach sits upstream of catch, so an exception thrown while parsing in succOrderOfShelf
        // also reaches erroOrderOfShelf. lifecycleScope cancels the job when the activity is
        // destroyed.
        loadJob = flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succOrderOfShelf(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroOrderOfShelf(it)
            }
            .launchIn(lifecycleScope)//协程作用域
    }

    /* 请求失败*/
    private fun erroOrderOfShelf(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastLong(error.message)
    }

    /**
     * Undoes the increment so the next load-more retries the same page. For example, if page 3
     * fails, mPageNum goes back to 2 and the next onLoadMore requests page 3 again.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }


    /*
      *请求成功
      * */
    private fun succOrderOfShelf(it: String) {
        stopRefresh()
        val shelfEditBean: ShelfEditBean = JSON.parseObject(it, ShelfEditBean::class.java)
        val status = shelfEditBean.code
        // A missing or non-200 code counts as a failure and leaves the displayed list untouched.
        if (status == null || 200 != status) {
            failLoadMore()
            UIUtils.showToastLong(shelfEditBean.message)
            return
        }

        val becList: ArrayList<ShelfEditBean.ResultBean>? = shelfEditBean.result
        if (isRefresh) {
            mPerson.clear()
            isRefresh = false
        }
        // The list is empty only for the first page. In that case the content view is shown, but
        // it is swapped for the retry layout if the response has no rows.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (becList == null || becList.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }

        if (becList != null && becList.isNotEmpty()) {
            mPerson.addAll(becList)
            adapter?.notifyDataSetChanged()
        }

        // A short page ends paging. For example, 7 rows call loadMoreEnd, while exactly 10 rows
        // call loadMoreComplete, which allows one more request that may come back empty.
        if (becList == null || becList.size != 10) {
            adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }

        // The totals come from the response, not from the rows loaded so far.
        var totalCount = shelfEditBean.totalCount
        var totalQty = shelfEditBean.totalQty

        findViewById<TextView>(R.id.tv_total_p539).text = String.format("行数: %s",UIUtils.getNumBigDecimal(totalCount))
        findViewById<TextView>(R.id.tv_fqty_p539).text = String.format("数量: %s",UIUtils.getNumBigDecimal(totalQty))
    }


    private fun updateQtyHttp(actionIndex:Int,inputNum:String) {
        // Takes the row at currentPosition as it is in mPerson when the request is built.
        val bean = mPerson[currentPosition]
        val param = HashMap<String, Any?>()
        param["FKeBiao"] = currentFKeBiao
        param["fqty"] = inputNum
        param["action"] = actionIndex
        param["fid"] = bean.fid
        param["fentryid"] = bean.fentryid
        param["finterid"] = currentFInterID
        param["FTranType"] = currentFTranType
        // The non-null assertion throws before any request is sent if there is no user bean.
        param["Fname"] = UIUtils.getUserBean()!!.strUser

        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/queryFQtyICStockBillEntryLotNo"))
                .addAll(param)
                .toParser(object : SimpleParser<String>() {})
        // This job is not stored in loadJob, so refreshData does not cancel a pending update.
        flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)//协程作用域
    }

    /* 请求失败*/
    private fun erroCommit(error: Throwable) {
        UIUtils.showToastLong(error.message)
    }

    /**
     * On code 200 the list reloads from page 1 so the rows and totals reflect the server. The
     * message is spoken and shown on any code. The casts run inside onEach, so a value of the
     * wrong type is routed to erroCommit.
     */
    private fun succCommit(it: String) {
        val parseObject = JSON.parseObject(it)
        val code = parseObject["code"] as Int
        if(200 == code) {
            refreshData()
        }
        playTextSpeachAndShowToast(parseObject["message"] as String, true)
    }

    private fun showCurrentPop() {
        // Created once, filling the whole screen, around the view inflated in initView.
        if (popCurrent == null) {
            popCurrent = PopupWindow(
                currentInflate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Skipped while the popup is already showing. Making it focusable with INPUT_METHOD_NEEDED
        // lets the EditText receive the keyboard.
        if (popCurrent!=null && !popCurrent!!.isShowing) {
            popCurrent?.isFocusable = true;
            popCurrent?.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            //防止虚拟软键盘被弹出菜单遮住
            popCurrent?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popCurrent?.showAtLocation(findViewById<ImageView>(R.id.iv_back_p539), Gravity.CENTER, 0, 0)
            val fqty = mPerson[currentPosition].fqty
            etPopNum?.setText(UIUtils.getNumBigDecimal(fqty))
        }
    }
    private fun hintCurrentPop() {

        // The keyboard is hidden even when the popup is not showing.
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_back_p539))
        if (popCurrent!=null && popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    private fun setInfo() {
        // FKeBiao defaults to "0" when its extra is missing or empty. Without the bean extra, the
        // ids stay empty and no list request is ever made.
        val extraBean = intent.getSerializableExtra(RESULT_CODE_BEAN)
        val stringExtra = intent.getStringExtra(RESULT_CODE_FKEBIAO)
        currentFKeBiao = if (stringExtra.isNullOrEmpty()) "0" else stringExtra
        if (null != extraBean) {
            val product: ShelfEditBean.ResultBean = extraBean as ShelfEditBean.ResultBean

            currentFInterID = product.finterid.toString()
            currentFentryID = product.fentryid.toString()
            currentFTranType = product.ftrantype.toString()
        }
    }

    /**
     * Only IME Done is consumed by returning true. Other actions return false so the default
     * handling applies.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                changeFqty()
                return true
            }
        }
        return false
    }

    /**
     * Intent extra keys that callers use to pass the selected entry bean and the FKeBiao value.
     */
    companion object {
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN"
        const val RESULT_CODE_FKEBIAO = "RESULT_CODE_FKEBIAO"
    }
}
