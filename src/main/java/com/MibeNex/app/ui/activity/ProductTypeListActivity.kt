/*
 * A paged grid picker that loads items from "/api/saoma/producttypelist" ten per page, shows them
 * in three columns and returns the tapped item's fname and finterid to the calling screen.
 * onCreate sets up the views, reads FROM_INDEX to choose the ftypeid sent with each request, and
 * loads page one. Both refreshData and onLoadMore go through sellPerson, which runs the request as
 * a flow on lifecycleScope and hands the body to succSellOrder or the failure to erroSellOrder.
 * Those handlers share mPageNum, isRefresh and mPersons, and mPersons is the list the adapter
 * displays.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductTypeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductTypeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_product_type_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

//!   物料型号
class ProductTypeListActivity : BaseActivity(), OnLoadMoreListener {



    /**
     * The adapter is built on this very list instance, so rows must be cleared and appended in
     * place; reassigning the field would leave the grid showing the old list.
     */
    private val mPersons: MutableList<ProductTypeListBean.ResultBean> = ArrayList()
    private var adapter: ProductTypeListAdapter? = null
    /**
     * Set by refreshData and consumed by the next successful response, which clears the old rows
     * first; errors and non-200 replies reset it so a later load-more does not wipe the list.
     */
    private var isRefresh = false
    /**
     * Holds only the latest request; refreshData cancels it so an older page cannot arrive after
     * the list has been reset.
     */
    private var sellPersonJob: Job? = null
    private var stateView: StateView? = null
    /**
     * One-based page sent as "page"; raised before each load-more request and lowered again if
     * that request fails.
     */
    private var mPageNum = 1
    private var currentFTypeID = "40"
    /**
     * The caller's FROM_INDEX, or -1 when none was passed; it picks both the ftypeid and the key
     * of the returned extra.
     */
    private var fromIndex = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_type_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry view is set to the empty_data layout, so showRetry doubles as the empty-list
        // screen and tapping it reloads.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p272))
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p272.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_person_p272.layoutManager = GridLayoutManager(this, 3)
        adapter = ProductTypeListAdapter(R.layout.sell_person_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore by itself once the user scrolls
        // near the last row.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_person_p272.adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // For example, FROM_INDEX 6 or 8 sends ftypeid "49"; 3, 5, 7 or a missing extra (-1) sends
        // "40".
        currentFTypeID = when(fromIndex){
            FROM_ADD_WAREHOUSE_CHANGE,
            XLH_WAREHOUSE_IN,
            ->{
                "49"
            }else ->{
                "40"
            }
        }
        refreshData()
    }

    private fun initListener() {
        iv_add_p272.setOnClickListener {

        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        refresh_p272.setOnRefreshListener {
            refreshData()
        }
        iv_back_p272.setOnClickListener {
            this.finish()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean = mPersons[position]
            // A pick with a blank name or id is refused with a toast and the screen stays open.
            if (UIUtils.isNull("${resultBean.fname}") || UIUtils.isNull("${resultBean.finterid}")){
                UIUtils.showToastDefault("参数有误")
                return@setOnItemClickListener
            }
            // The order is part of the result: index 0 is the name, index 1 the id.
            val orderList: MutableList<String> = ArrayList()
            orderList.add(UIUtils.nullClear("${resultBean.fname}"))
            orderList.add(UIUtils.nullClear("${resultBean.finterid}"))

            val intent = Intent()
            // FROM_PRODUCT_PLAN, FROM_PRODUCT_IN and FROM_PRODUCT_IN_WULIAO receive the list under
            // "SUPPLIER_REQUEST_BEAN", while FROM_ADD_WAREHOUSE_CHANGE and XLH_WAREHOUSE_IN
            // receive it under "SELECT_ORDER_NUM". Any other index still returns RESULT_OK, but
            // with no extra.
            when(fromIndex){
                FROM_PRODUCT_PLAN->{
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", orderList as ArrayList<String?>)
                }
                FROM_PRODUCT_IN->{
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", orderList as ArrayList<String?>)
                }
                FROM_ADD_WAREHOUSE_CHANGE->{
                    intent.putStringArrayListExtra("SELECT_ORDER_NUM", orderList as ArrayList<String?>)
                }
                FROM_PRODUCT_IN_WULIAO->{
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", orderList as ArrayList<String?>)
                }
                XLH_WAREHOUSE_IN->{
                    intent.putStringArrayListExtra("SELECT_ORDER_NUM", orderList as ArrayList<String?>)
                }
            }

            setResult(Activity.RESULT_OK, intent)
            this.finish()
        }
    }

    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // The request in flight is cancelled before the page is reset, so its reply cannot append
        // to or clear the fresh list.
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    private fun stopRefresh() {
        if (refresh_p272.isRefreshing) {
            refresh_p272.isRefreshing = false
        }
    }

    private fun sellPerson() {
        // The body has an empty keyword, limit as the string "10" and page as an Int.
        val map = HashMap<String, Any>()
        map["keyword"] = ""
        map["limit"] = "10"
        map["ftypeid"] = currentFTypeID
        map["page"] = mPageNum
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/producttypelist"))
                .addAll(map)
                .toParser<String>(object : SimpleParser<String>() {})
        // The flow is cold, so the request runs only when launchIn starts collecting. Because
        // catch sits below onEach, it also receives exceptions thrown by succSellOrder, such as a
        // JSON parse failure.
        sellPersonJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            //提示错误
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // For example, if page 3 fails, mPageNum drops back to 2 so the next load-more asks for
        // page 3 again. A failed refresh stays at page 1 and leaves load-more untouched.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val requestBean =
            JSON.parseObject(
                responses,
                ProductTypeListBean::class.java
            )
        val code = requestBean.code
        // On a non-200 code the existing rows are kept and only the server message is shown.
        if (code != 200) {
            UIUtils.showToastDefault(requestBean.message)
            isRefresh = false
            return
        }
        val result = requestBean.result
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When the list is still empty, the content view is shown first, then the empty view
        // replaces it if this page brought nothing.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result != null && result.isNotEmpty()) {
            mPersons.addAll(result)

            adapter?.notifyDataSetChanged()
        }
        // A full page of 10 means more may follow. A shorter or null result ends load-more; for
        // example, 7 rows call loadMoreEnd(false).
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }


    /**
     * These values are put by callers under FROM_INDEX to say which screen opened the picker.
     */
    companion object{
        const val FROM_PRODUCT_IN = 5
        const val FROM_PRODUCT_PLAN = 3
        const val FROM_ADD_WAREHOUSE_CHANGE = 6
        const val FROM_PRODUCT_IN_WULIAO = 7
        const val XLH_WAREHOUSE_IN = 8
        const val FROM_INDEX = "FROM_INDEX"
    }

}
