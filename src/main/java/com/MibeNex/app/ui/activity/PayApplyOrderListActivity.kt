/*
 * Shows a paged list of order records fetched from the server, lets the user mark records, and
 * returns the marked ones to the screen that opened it. Filter values live in strList, and
 * getSellOrder turns them into request parameters. refreshData resets to page 1 and onLoadMore
 * moves to the next page; both send the same request. succSellOrder either replaces or extends
 * mPerson, the list the adapter displays, depending on isRefresh, while failures go through
 * failSellOrder to undo the page step. A filter screen opened by jumpFilt can replace strList on
 * return, which triggers a refresh.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PayOrderListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PayApplyOrderSelectListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_pay_apply_order_list_layout.*
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job

class PayApplyOrderListActivity : BaseActivity(), OnLoadMoreListener {
    companion object{
        // whereFrom REQ Code
        const val FROM_INDEX = "FROM_INDEX"
        const val REQUEST_CODE_PAY_ORDER_FILT = 0X03
        /**
         * The result list is attached to the returned intent only when the FROM_INDEX extra equals
         * this value.
         */
        const val FROM_PAY_APPLY_EDIT = 0X05
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
    }

    private var stateView: StateView? = null
    /**
     * Set by refreshData and cleared only after a successful response empties mPerson. It decides
     * whether the next success replaces the list and whether a failure rolls the page back.
     */
    private var isRefresh = false
    /**
     * Kept so refreshData can cancel a pending request; load-more requests do not cancel earlier
     * ones.
     */
    private var sellOrderJob: Job? = null

    /**
     * The adapter is built on this same list, so changes here appear after the notify calls.
     */
    private var mPerson = ArrayList<PayApplyOrderSelectListBean.ResultBean.DataBean>()

    private var adapter: PayOrderListAdapter? = null
    // 筛选条件
    private var strList = arrayListOf("", "1", "2020-01-01", UIUtils.getCurrentTime(), "")
    private var indexOrderType = "1"
    private var fromIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_apply_order_list_layout)

        initView()
        initData()
        initListener()
    }

    private fun initView(){
        // The retry layout is the empty-data layout, so the retry view also serves as the empty
        // state.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p252))
        stateView?.setRetryResource(R.layout.empty_data)

        refresh_p252.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p252.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = PayOrderListAdapter(R.layout.pay_order_item_layout, mPerson)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        rv_order_p252.adapter = adapter
    }

    private fun initData() {
        fromIndex = this.intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        iv_back_p252.setOnClickListener { finish() }

        iv_filt_p252.setOnClickListener { jumpFilt() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        refresh_p252.setOnRefreshListener { refreshData() }

        tv_commit_p252.setOnClickListener {
            this.commitCheck()
        }

        tv_clear_p252.setOnClickListener {
            for (bean in mPerson) {
                bean.isSelected = 2
            }
            adapter?.notifyDataSetChanged()
        }

        adapter?.setOnItemClickListener { adapter, _, position ->
            val bean = mPerson[position]
            // Only values 2 and 3 toggle; any other value is left unchanged, and commitCheck
            // returns only items with 3.
            when (bean.isSelected) {
                2 -> {
                    bean.isSelected = 3
                } // 2 选择
                3 -> {
                    bean.isSelected = 2
                } // 取消选择
            }

            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Starts at 1 and is reset to 1 by every refresh.
     */
    private var mPageNum: Int = 1

    override fun onLoadMore() {
        // The page is advanced before the request, so getSellOrder asks for the page after the last
        // one received. After a failed refresh the first page is asked for again instead.
        if (!isRefresh) mPageNum++
        getSellOrder()
    }

    fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // Cancelling stops an older response from arriving later and mixing into the refreshed
        // list.
        sellOrderJob?.cancel()
        getSellOrder()
    }

    private fun stopRefresh() {
        if (refresh_p252.isRefreshing) {
            refresh_p252.isRefreshing = false
        }
    }

    private fun jumpFilt(){
        baseStartActivityForResult(Intent(this, PayOrderFiltActivity::class.java), REQUEST_CODE_PAY_ORDER_FILT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A filter screen closed without data leaves the filters and list as they were.
        if (data == null){
            return
        }

        if (requestCode == REQUEST_CODE_PAY_ORDER_FILT){
            val resultList = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
            // A missing or empty result keeps the current filters and does not reload.
            if (resultList!= null && resultList.isNotEmpty()){
                strList.clear()
                strList.addAll(resultList)
                refreshData()
            }
        }
    }

    private fun getSellOrder(){
        // With no filter values there is nothing to send, so the filter screen is opened instead.
        if (strList.isEmpty()){
            jumpFilt()
            return
        }

        val paramsMap = HashMap<String, Any>()
        if (strList.isNotEmpty()) {
            // Recorded here so the title and the adapter's order type match the type used for this
            // request.
            indexOrderType = strList[1] // 记录
            paramsMap["typeid"] = strList[1]
            paramsMap["start_time"] = strList[2]
            paramsMap["end_time"] = strList[3]
            // Example: with "A" at index 0 and "" at index 4, "A" is sent; with "B" at index 4,
            // "B" is sent instead.
            if (strList[4].isEmpty())
                paramsMap["fsupplyidname"] = strList[0]
            else
                paramsMap["fsupplyidname"] = strList[4]
        }
        paramsMap["keyword"] = ""
        paramsMap["page"] = mPageNum
        // The page size of 10 matches the full-page check in succSellOrder.
        paramsMap["limit"] = 10

        // The flow emits one awaited response string and runs on lifecycleScope, so it ends with
        // the activity. onEach sits upstream of catch, so exceptions thrown in succSellOrder, such
        // as parse errors, also reach erroSellOrder.
        sellOrderJob = flow { emit(RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/djSelect"))
            .addAll(paramsMap)
            .toParser(object : SimpleParser<String>() {})
            .await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        shouType()
        stopRefresh()

        val payApplyOrderSelectListBean = JSON.parseObject(responses, PayApplyOrderSelectListBean::class.java)
        when (payApplyOrderSelectListBean.code) {
            200 -> {
                val resultBean = payApplyOrderSelectListBean.result
                val dataBeans = resultBean?.data

                // The list is cleared only once a refresh succeeds, so a failed refresh keeps the
                // old rows.
                if (isRefresh) {
                    mPerson.clear()
                    isRefresh = false
                }

                // If the list is still empty and no rows arrived, the empty layout is shown in
                // place of the content.
                if (mPerson.isEmpty()) {
                    stateView?.showContent()
                    if (dataBeans == null || dataBeans.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (dataBeans != null && dataBeans.isNotEmpty()) {
                    mPerson.addAll(dataBeans)
                    adapter?.setOrderType(indexOrderType)
                    adapter?.notifyDataSetChanged()
                }

                // Example: a page of 10 rows allows further loading, while 7 rows or a null list
                // ends auto-loading.
                if (dataBeans != null && dataBeans.size == 10) { // 满页时还可继续加载
                    adapter?.loadMoreModule?.loadMoreComplete()// 加载更多完成
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()// 没有更多数据
                }


            }
            else -> {
                // A non-200 code shows the server message and is handled as a failed load.
                UIUtils.showToastDefault(payApplyOrderSelectListBean.message)
                failSellOrder()
            }
        }
    }

    private fun failSellOrder() {
        // A failed refresh keeps the shown list; a failed load-more asks for the same page again.
        if (!isRefresh) mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
    }

    /**
     * Stops the refresh spinner here because succSellOrder, which would otherwise stop it, is
     * never reached.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
        failSellOrder()
    }

    private fun shouType() {
        val str: String
        // Maps type ids "1" to "4" to fixed titles; any other id shows "other".
        str = when (indexOrderType) {
            "1" -> {
                "订单选择-采购入库"
            }
            "2" -> {
                "订单选择-采购发票"
            }
            "3" -> {
                "订单选择-应付期初"
            }
            "4" -> {
                "订单选择-应付单据"
            }
            else -> "other"
        }
        tv_title_p252.setText(str)
    }

    private fun commitCheck(){
        val selectedBeans = ArrayList<PayApplyOrderSelectListBean.ResultBean.DataBean>()

        selectedBeans.clear()
        // Collects marked rows in list order; with none marked, a toast is shown and the screen
        // stays open.
        for ( i in mPerson.indices){
            val bean = mPerson[i]
            if (3 == bean.isSelected){
                selectedBeans.add(bean)
            }
        }

        if (selectedBeans.isEmpty()){
            UIUtils.showToastDefault("请选择操作单据")
        }else {
            val intent = Intent()
            intent.apply {
                // From any other caller, RESULT_OK is returned with an intent that carries no
                // extras.
                if (fromIndex == FROM_PAY_APPLY_EDIT){
                    this.putExtra("SUPPLIER_REQUEST_BEAN", selectedBeans as Serializable)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            this.finish()
        }
    }
}
