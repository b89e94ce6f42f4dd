/*
 * Shows a paged, sortable and filterable list of stock rows loaded from the server, with totals
 * for amount and quantity. Launch extras can preset the search text or the warehouse id. Every
 * change of sort, brand, warehouse or keyword, and every pull-to-refresh or retry, goes through
 * refreshData, which resets to page 1 and calls getSellOrder; scrolling to the end calls
 * onLoadMore for the next page instead. getSellOrder posts the current filter state and passes the
 * reply to succSellOrder or erroSellOrder, which update the shared mPersons list, the load-more
 * state and the empty view.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentStockAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.CurrentStockBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_currnet_stock_group_up.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 现存量第二层
 **/
class CurrentStockSecondListActivity : BaseActivity(), OnLoadMoreListener
    ,TextView.OnEditorActionListener {

    private var stateView: StateView? = null
    private var adapter: CurrentStockAdater? = null
    // The same list instance is handed to the adapter, so rows are changed here and then shown
    // with notifyDataSetChanged.
    private val mPersons: ArrayList<CurrentStockBean.ResultBean.OrderBean> = ArrayList()
    private var currentPinPai: String = ""
    private var currentSort: Int = 1
    // Is 0 until the first changeSequenceData call, then alternates between 1 and 2. It is shared
    // by both sort buttons and sent as "sortup".
    private var currentSortUp: Int = 0
    private var fstockid: String = ""
    private var listResult: ArrayList<String>? = null
    // The 1-based page sent with each request; each page holds at most 10 rows ("limit").
    private var mPageNum: Int = 1
    // Set by refreshData so the next successful reply replaces the rows instead of appending to
    // them.
    private var isRefresh: Boolean = false
    // Keyword captured at refresh time, so load-more pages keep using it even if the search box is
    // edited afterwards.
    private var currentSearch = ""
    // The running request, kept so that refreshData can cancel it.
    private var sellJob: Job? = null


    companion object {
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
        const val FROM_ARRAY = "FROM_ARRAY"
        /**
         * Extra key under which the picker screen returns its result to onActivityResult.
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"
        /**
         * The two request codes tell the brand result apart from the warehouse result.
         */
        private const val REQUEST_CODE_PINPAI = 7
        private const val REQUEST_CODE_WAREHOUSE_LIST = 6
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currnet_stock_group_up)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p505_goods_content)
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p505.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p505_goods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = CurrentStockAdater(R.layout.goods_p8_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p505_goods.adapter = adapter
        et_p505_goods_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        // The launch list is read as [type, title]. Type "2" sets the warehouse filter; the other
        // listed types put the title in the search box; any other type is ignored.
        val listResult = intent.getStringArrayListExtra(CurrentStockSecondListActivity.FROM_ARRAY)
        if (listResult != null) {
            if(listResult.size!=0) {
                val type = listResult[0]
                val title = listResult[1]
                when (type) {
                    "1" -> {//物料编码
                        et_p505_goods_search.setText(title)
                    }
                    "2" -> {//仓库搜索
                        fstockid = title
                    }
                    "3" -> {//品代搜索
                        et_p505_goods_search.setText(title)
                    }
                    "5" -> {//品牌
                        et_p505_goods_search.setText(title)
                    }
                    "6" -> {//规格
                        et_p505_goods_search.setText(title)
                    }
                    "7" -> {//型号
                        et_p505_goods_search.setText(title)
                    }
                }
            }
        }
        // Selects the total-price sort and triggers the first load, which also picks up any preset
        // search text.
        changeSequenceData(2)
    }

    private fun initListener() {
        tv_fqtysort_p505.setOnClickListener {//数量排序
            changeSequenceData(1)
        }

        tv_totalsort_p505.setOnClickListener {//总价排序
            changeSequenceData(2)
        }

        refresh_p505.setOnRefreshListener {
            refreshData()
        }

        iv_p505_goods_back.setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        iv_p505_goods_delete.setOnClickListener {
            et_p505_goods_search.setText("")
        }

        // Clears the brand and warehouse filters and restores the default labels; the search text
        // is kept.
        iv_p505_delete.setOnClickListener {
            tv_pinpai_p505.text="品牌"
            tv_warehouse_p505.text="仓库"
            currentPinPai = ""
            fstockid = ""
            refreshData()
        }

        tv_pinpai_p505.setOnClickListener {//选择品牌
            val intent = Intent(this@CurrentStockSecondListActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_GROUP_UP_PINPAI)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }

        tv_warehouse_p505.setOnClickListener {//选择仓库
            val intent = Intent(this@CurrentStockSecondListActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_GROUP_UP_STOCK)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        // The position indexes mPersons directly, because the adapter displays that list.
        adapter?.setOnItemClickListener { _, _, position ->
            val orderBean = mPersons[position]//列表item点击事件
            val intent = Intent(this, CurrentStockDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", orderBean)//点击跳转到现存量第三层，传递对象
            baseStartActivity(intent)
        }
    }

    override fun onLoadMore() {
        // The page number is raised before the request. erroSellOrder lowers it again on failure,
        // so the next attempt asks for the same page.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        // Cancels any pending request so that a late reply to an older query is not applied after
        // this one.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_p505_goods_search.text.toString().trim()
        getSellOrder()
    }

    @SuppressLint("SetTextI18n")
    private fun changeSequenceData(sort: Int) {
        val drawableUp: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        drawableUp?.setBounds(0, 0, 20, 12)
        val drawableDown: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableDown?.setBounds(0, 0, 20, 12)
        // Each call flips the direction, even when the other button was used before. Example:
        // initData's call takes currentSortUp from 0 to 1. A later tap on quantity takes it from 1
        // to 2 and shows the up arrow.
        this.currentSort = sort
        when (sort) {
            1 -> {//按照数量排序
                tv_fqtysort_p505.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p505.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    tv_fqtysort_p505.setCompoundDrawables(null, null, drawableDown, null)
                    this.currentSortUp = 2
                } else {
                    tv_fqtysort_p505.setCompoundDrawables(null, null, drawableUp, null)
                    this.currentSortUp = 1
                }
            }
            2 -> {//按照总价排序
                tv_totalsort_p505.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_fqtysort_p505.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    tv_totalsort_p505.setCompoundDrawables(null, null, drawableDown, null)
                    this.currentSortUp = 2
                } else {
                    tv_totalsort_p505.setCompoundDrawables(null, null, drawableUp, null)
                    this.currentSortUp = 1
                }
            }
        }
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result gives a null Intent and leaves the filters unchanged.
        if (data == null) return

        when(requestCode){
            REQUEST_CODE_PINPAI-> {//品牌
                val pinpai = data.getStringExtra(CurrentStockSecondListActivity.CURRENT_STOCK_SAANER_RESULT_DATA)
                if (UIUtils.isNull(pinpai)) return
                currentPinPai = pinpai!!
                tv_pinpai_p505.text=currentPinPai
                refreshData()
            }
            REQUEST_CODE_WAREHOUSE_LIST-> {//仓库
                val listMes = data.getStringArrayListExtra(CurrentStockSecondListActivity.CURRENT_STOCK_SAANER_RESULT_DATA)
                if (listMes == null || listMes.isEmpty()) return
                // The warehouse result is [display name, id]. Only the id is sent to the server.
                tv_warehouse_p505.text=listMes[0]
                fstockid = listMes[1]
                refreshData()
            }

        }
    }

    @SuppressLint("CheckResult")
    private fun getSellOrder() {
        val searchText: String = currentSearch
        val params = HashMap<String, Any>()
        if (listResult != null && listResult!!.isNotEmpty()) {
            params["wuliao"] =  listResult!![2]
            params["fitemidnumber"] =  listResult!![1]
            params["fname"] =  listResult!![0]
        }
        params["fstockid"] = fstockid
        params["pinpai"] = currentPinPai
        params["keyword"] = searchText
        // The server sorts by "sort" (1 = quantity, 2 = total price) and "sortup" (1 or 2). Each
        // request sends the full filter state.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp
        val result = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ICInventorybal"))
                .addAll(params)
                .toParser(object : SimpleParser<String>() {})
        // The flow is launched in lifecycleScope, so it stops when the activity is destroyed.
        // Because catch sits after onEach, an exception thrown inside succSellOrder also goes to
        // erroSellOrder.
        sellJob = flow {
            emit(result.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val responseBean = JSON.parseObject(responses, CurrentStockBean::class.java)
        if(responseBean.code==200) {
            val result: List<CurrentStockBean.ResultBean.OrderBean> = responseBean.result.order
            // A refresh keeps the old rows on screen until the new page arrives, then replaces
            // them. A failed reply clears the flag too.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // The list is empty on a first load or after a refresh. If the result is also empty,
            // the retry view (the empty_data layout) is shown, and tapping it refreshes.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. Example: with 23 rows, pages 1 and 2 return
            // 10 each, and page 3 returns 3, which ends load-more.
            if (result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            // The totals come from the whole reply, not from the rows loaded so far.
            setTotalPrice(responseBean.totalPrice,responseBean.totalNum)
        }else{
            isRefresh = false
            UIUtils.showToastDefault(responseBean.message)
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only a failed load-more changes the page count and the load-more state; a failed first
        // page keeps page 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun setTotalPrice(money: String?, num: String?) {
        tv_p505_totalm.text=String.format("合计 : %s",UIUtils.getTotalBigDecimal(money))
        tv_p505_num.text= String.format("数量 : %s",UIUtils.getNumBigDecimal(num))
    }

    private fun stopRefresh() {
        // Hides the pull-to-refresh spinner after both success and failure.
        if (refresh_p505.isRefreshing) refresh_p505.isRefreshing = false
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {//搜索按钮
                refreshData()
                // Returns true so the keyboard's search action is consumed; any other action
                // returns false and keeps its default handling.
                return true
            }
            else -> {

            }
        }
        return false
    }

}
