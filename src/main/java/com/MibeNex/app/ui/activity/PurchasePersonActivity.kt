/*
 * Shows a paged list of people (SellPersonBean entries) from the PurName endpoint and returns the
 * tapped entry to the calling screen as an activity result. refreshData resets to page one and
 * onLoadMore moves to the next page. Both go through sellPerson, whose flow passes the JSON text
 * to succSellOrder or the error to erroSellOrder. mPersons is the adapter's own list, so it
 * changes only when a response arrives and is followed by notifyDataSetChanged. A popup for adding
 * a person is inflated once in initView and shown or hidden on demand.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class PurchasePersonActivity : BaseActivity(), OnLoadMoreListener {

    companion object {
        /**
         * The value is read once in initData; when the extra is absent currentFrom stays -1.
         */
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"  //从哪个界面跳转到此界面的 KEY

        const val FILT_CONDITION_FROM = 9                    //筛选界面
        const val FILT_CONDITION_FROM_PRUCHASE_FILT = 10     //采购单筛选界面
        const val SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX = 11 //开单界面
        const val SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX = 12 //新增采购单界面
        const val FILT_CONDITION_FROM_SHOULD_PAY_FILT = 13 //应付款管理筛选界面
        const val ADD_SUPPLIER_SELL_PERSON = 15             //新增供应商界面
    }

    /**
     * The same instance is handed to SellerListAdapter, so item positions index straight into it.
     */
    private val mPersons = ArrayList<SellPersonBean.ResultBean>()
    private var mPageNum = 1                       //页码
    /**
     * Set by refreshData so the next successful response replaces the list instead of appending to
     * it; cleared on success and in failLoadMore.
     */
    private var isRefresh = false
    /**
     * Holds the latest request; refreshData cancels it so a page still in flight is not applied
     * after the reset.
     */
    private var sellJob: Job? = null

    private var stateView: StateView? = null
    private var adapter: SellerListAdapter? = null
    private var currentFrom: Int = -1               //当前从那个界面请求的

    // 新建业务员
    private var pop: PopupWindow? = null
    private var inflate: View? = null
    private var llPopAddRoot: LinearLayout? = null
    private var etPopAddNum: EditText? = null
    private var etPopAddName: EditText? = null
    private var tvPopAddCancle: TextView? = null
    private var tvPopAddOk: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_person)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with no parent and kept for the life of the activity; showAddPerson wraps this
        // same view in the popup.
        inflate = View.inflate(this, R.layout.pop_p6_add_person_layout, null)
        llPopAddRoot = inflate?.findViewById<View>(R.id.ll_p6_pop_add_root) as LinearLayout
        etPopAddNum = inflate?.findViewById<View>(R.id.et_p6_pop_add_num) as EditText
        etPopAddName = inflate?.findViewById<View>(R.id.et_p6_pop_add_name) as EditText
        tvPopAddCancle = inflate?.findViewById<View>(R.id.tv_p6_pop_add_cancle) as TextView
        tvPopAddOk = inflate?.findViewById<View>(R.id.tv_p6_pop_add_ok) as TextView
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p6_sell_person_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p6_sell_person_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvSellPerson = findViewById<RecyclerView>(R.id.rv_p6_sell_person)
        rvSellPerson.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellerListAdapter(R.layout.sell_person_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvSellPerson.adapter = adapter
    }

    private fun initData() {
        // With -1 or any value not listed in the companion, the item click still finishes with
        // RESULT_OK but puts no extra into the result.
        currentFrom = intent.getIntExtra(SELL_PERSON_FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p6_sell_person_add).setOnClickListener {
            showAddPerson()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p6_sell_person_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p6_sell_person_back).setOnClickListener {
            finish()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val sellPersonBean = mPersons[position]
            // Order is name first, then id, each passed through nullClear; an fItemID of 42 is
            // sent as "42".
            val request = ArrayList<String>()
            request.add(UIUtils.nullClear(sellPersonBean.fName))
            request.add(UIUtils.nullClear(sellPersonBean.fItemID.toString()))
            val data = Intent()
            when (currentFrom) {
                FILT_CONDITION_FROM -> {
                    data.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", request)                                                     //筛选界面
                }
                FILT_CONDITION_FROM_PRUCHASE_FILT -> {
                    data.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", request)              // 采购单筛选界面
                }
                SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX -> {          //从开单界面跳转过来的
                    data.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", request)
                }
                SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX -> {
                    data.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", request)             // 从采购单跳转过来的
                }
                FILT_CONDITION_FROM_SHOULD_PAY_FILT -> {
                    data.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", request)         // 应付款筛选
                }
                ADD_SUPPLIER_SELL_PERSON -> {
                    data.putStringArrayListExtra(AddSupplierActivity.SELL_PERSON_REQUEST_BEAN, request)         // 新增供应商跳转过来的
                }
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        // The root, cancel and OK views all only hide the keyboard and dismiss the popup.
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

    override fun onLoadMore() {
        // The page is advanced before the request; failLoadMore steps it back if the request
        // fails, so a later load-more retries the same page.
        mPageNum += 1
        sellPerson()
    }

    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    // 显示新建业务员弹窗
    private fun showAddPerson() {
        // Created lazily on first use and then reused, always with the same inflated content view.
        if (pop == null) {
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        pop?.let {
            if (!it.isShowing) {
                // Focusable plus INPUT_METHOD_NEEDED lets the popup's EditTexts take the soft
                // keyboard, and ADJUST_RESIZE resizes the window around it.
                it.isFocusable = true
                it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                it.showAtLocation(findViewById<ImageView>(R.id.iv_p6_sell_person_add), Gravity.CENTER, 0, 0)
            }
        }
    }

    // 隐藏新建业务员弹窗
    private fun hintAddPerson() {
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p6_sell_person_add))
        pop?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    /**
     *  结束刷新
     */
    private fun stopRefresh() {
        val sw = findViewById<SwipeRefreshLayout>(R.id.sw_p6_sell_person_refresh)
        if (sw.isRefreshing) {
            sw.isRefreshing = false
        }
    }

    /**
     *  销售人员/业务员
     */
    private fun sellPerson() {
        val map = HashMap<String, Any>()
        // fname is sent empty and limit is the string "10"; the page size of 10 must match the
        // size check at the end of succSellOrder.
        map["fname"] = ""
        map["limit"] = "10"
        map["page"] = mPageNum
        // Collected in lifecycleScope, so the request stops when the activity is destroyed.
        sellJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/PurName"))
                .addAll(map)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succSellOrder(it)
                }.catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder(it)
                }.launchIn(lifecycleScope)
    }


    /**
     *  请求业务员成功
     */
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // Returns without touching the list, the page number or isRefresh, so a pending refresh
        // stays pending.
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }

        val bean = JSON.parseObject(responses, SellPersonBean::class.java)
        // On a non-200 code, the server message is shown, the list is left as it was, a failed
        // next page is stepped back and isRefresh is cleared.
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            failLoadMore()
            return
        }

        //获取当前数据
        val result = bean.result
        // The old list is cleared only once new data has arrived, so it stays visible during a
        // pull-to-refresh.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }

        // An empty list means a first page or a refresh; content is shown, then swapped for the
        // empty_data retry view when no rows came back.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result.isNullOrEmpty()) {
                stateView?.showRetry()      //没有数据
                adapter?.notifyDataSetChanged()
            }
        }

        if (!result.isNullOrEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }

        // 加载更多
        if (result?.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }

    }

    /**
     *  请求业务员失败，提示
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Page one is never stepped back; a failure on page 3 returns mPageNum to 2 and marks the
        // load-more as failed.
        if (mPageNum > 1) {
            mPageNum -= 1
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    override fun onDestroy() {
        // Dismisses the popup before the activity's window is torn down.
        hintAddPerson()
        super.onDestroy()
    }

}
