/*
 * Shows a paged list of current stock fetched by a JSON POST to "/api/app2/ICInventorybal",
 * filtered by search text, warehouse, brand, a filter screen's result, a group-by code and a sort
 * field with a direction. Every control that changes the query stores its value in a field and
 * calls refreshData, which cancels the running request, goes back to page 1, takes a snapshot of
 * the search box and calls getSellOrder; the load-more listener only advances mPageNum. Responses
 * are parsed with fastjson in succSellOrder, which replaces or appends rows in mPersons, the list
 * the adapter shows, and updates the load-more state and the totals. A row tap opens a detail
 * screen when the list is ungrouped, or a second-level list for the tapped group.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentStockAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.CurrentStockBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_currnet_stock.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Acts as its own load-more listener and keyboard action listener, so scrolling to the end and
 * pressing search both lead into the same request path as the buttons.
 */
class CurrentStockListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * The adapter is built around this same list, so clearing or appending here followed by
     * notifyDataSetChanged is what changes the screen; click handlers index into it by adapter
     * position.
     */
    private val mPersons = ArrayList<CurrentStockBean.ResultBean.OrderBean>()
    private var adapter: CurrentStockAdater? = null
    /**
     * Starts at 1. refreshData resets it, onLoadMore raises it before the request, and
     * failLoadMore lowers it again when a later page fails.
     */
    private var mPageNum = 1
    /**
     * Set only by refreshData and read by succSellOrder to decide whether the next successful page
     * replaces the list; both failure paths also clear it.
     */
    private var isRefresh = false
    /**
     * Read from the search box only in refreshData, so further pages keep the keyword of the last
     * refresh even if the box has been edited since.
     */
    private var currentSearch = ""
    /**
     * Holds the latest request. Only refreshData cancels it; a load-more starts a new job without
     * cancelling the previous one.
     */
    private var sellJob: Job? = null
    private var stateView: StateView? = null
    /**
     * Set from index 1 of the warehouse picker's result and cleared by the delete button; when
     * empty, getSellOrder falls back to the filter screen's first entry.
     */
    private var fstockid = "" //仓库ID
    /**
     * Empty means ungrouped. It is sent as the groupby parameter, passed to the adapter, and
     * decides what a row tap opens.
     */
    private var currentGroupBy = "" // 分组标记  1 原厂料号  2 仓库  3 物料名称  5 品牌  6 备注  7 系列
    private var currentPinPai = "" // 品牌
    /**
     * Replaced by whatever the filter screen returns, even a null or empty list. In that case no
     * reload happens, and the cleared filter takes effect on the next refresh or page.
     */
    private var listResult: java.util.ArrayList<String>? = null //查询条件 list
    /**
     * 0 only before the first sort change; after that, every sort tap switches it between 1 and 2.
     */
    private var currentSortUp = 0 // 数量 ` 金额 排序 升序  降序
    private var currentSort = 1 // 1 数量  2 金额
    /**
     * Read once in initData and used by setTotalPrice to choose which total lines are visible.
     */
    private var ningXin = false

    /**
     * initView must run before initListener, because the state view and the adapter created there
     * receive listeners through safe calls, which would silently skip a null target. initData
     * starts the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currnet_stock)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is the empty-data layout, so showRetry doubles as the empty state, and
        // tapping it refreshes.
        stateView = StateView.Companion.inject(fl_p8_goods_content as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p8.setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )
        rv_p8_goods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CurrentStockAdater(R.layout.goods_p8_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.iv_img_p8, R.id.tv_p8_goods_size)
        // With auto load-more on, the adapter calls onLoadMore when the list is scrolled to its
        // end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p8_goods.adapter = adapter
        et_p8_goods_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        ningXin = UIUtils.isNingXinT()
        // Triggers the first load, sorted by amount. Because currentSortUp starts at 0, the else
        // branch shows the down arrow and sets it to 1, so the first request sends sort=2 and
        // sortup=1.
        changeSequenceData(2)
    }

    private fun initListener() {
        tv_fqtysort_p8.setOnClickListener {
            changeSequenceData(1)
        }
        tv_totalsort_p8.setOnClickListener {
            changeSequenceData(2)
        }
        //显示商品明细
        iv_p8_result.setOnClickListener {
            ll_p8_result.visibility = View.VISIBLE
        }
        //关闭商品明细
        ll_p8_result.setOnClickListener {
            ll_p8_result.visibility = View.GONE
        }
        //刷新
        refresh_p8.setOnRefreshListener { refreshData() }
        //返回
        iv_p8_goods_back.setOnClickListener { finish() }
        //重试
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        // 商品筛选
        iv_p8_filtration.setOnClickListener {
            // The chosen conditions come back in onActivityResult under
            // REQUEST_P8_CODE_FILT_CONDITION_RETURE.
            baseStartActivityForResult(
                Intent(this@CurrentStockListActivity, CurrentStockFiltConditionActivity::class.java),
                REQUEST_P8_CODE_FILT_CONDITION
            )
        }

        //搜索框清空
        iv_p8_goods_delete.setOnClickListener {
            // The box is emptied before refreshData, so the new snapshot of currentSearch is
            // empty.
            et_p8_goods_search.setText("")
            refreshData()
        }
        //删除品牌和库存信息
        iv_p8_delete.setOnClickListener {
            // Clears brand, warehouse and grouping together. setGroupBy("") issues the single
            // reload; the filter screen's listResult is kept.
            tv_pinpai_p8.setText("品牌")
            tv_warehouse_p8.text = "仓库"
            currentPinPai = ""
            fstockid = ""
            setGroupBy("")
        }

        //品牌
        tv_pinpai_p8.setOnClickListener {
            // The brand picker is the same activity as the warehouse picker, told apart by the
            // extra; its result is read as a single string, not as a list.
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra(
                "FROM_STOCK_FILT_CINDITION",
                WareHouseListActivity.FROM_CURRENT_STOCK_PINPAI
            )
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }
        //仓库
        tv_warehouse_p8.setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra(
                "FROM_STOCK_FILT_CINDITION",
                WareHouseListActivity.FROM_CURRENT_STOCK
            )
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        // 原厂料号分组
        tv_yuanchangliaohao_p8.setOnClickListener {
            setGroupBy("1")
        }
        // 仓库 分组
        tv_warehousegroup_p8.setOnClickListener {
            setGroupBy("2")
        }
        // 物料名称分组
        tv_wlnamegroup_p8.setOnClickListener {
            setGroupBy("3")
        }
        // 品牌分组
        tv_pinpaigroup_p8.setOnClickListener {
            setGroupBy("5")
        }
        // 备注分组
        tv_fnotegroup_p8.setOnClickListener {
            setGroupBy("6")
        }
        // 系列分组
        tv_xiliegroup_p8.setOnClickListener {
            setGroupBy("7")
        }

        //图片 & 复制型号
        adapter?.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val orderBean = mPersons[position]
            when (view.id) {
                // 图片
                R.id.iv_img_p8 -> {
                    val imageList = ArrayList<String>()
                    val fileStrc = orderBean.file_src?.split(",")
                    if (!fileStrc.isNullOrEmpty()) {
                        for (str in fileStrc) {
                            if (UIUtils.isNull(str)) {
                                continue
                            }
                            if (str.contains("uploads") && (str.contains(
                                    "jpg",
                                    true
                                ) || str.contains("jpeg", true) || str.contains("png", true))
                            ) {
                                var absStr = str.replace("\\", "/", true)
                                val sss = absStr.split("uploads")
                                if (sss.size >= 2) {
                                    absStr = "/uploads" + sss[1]
                                    imageList.add(UIUtils.getHttpUrl(absStr))
                                }
                            }
                        }
                    }

                    // The viewer opens at the first image; when no part qualifies, the tap does
                    // nothing.
                    if (imageList.isNotEmpty()) {
                        baseStartBigImageActivity(imageList, 0)
                    }
                }
                // 复制型号
                R.id.tv_p8_goods_size -> {
                    UIUtils.copyText(orderBean.fmodel)
                }
            }
        }

        // 查看明细
        adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val orderBean = mPersons[position]
            var intent: Intent
            // Ungrouped rows pass the whole bean to the detail screen. Grouped rows pass a
            // two-element list, the group code and this row's value for that code: 1
            // fitemidnumber, 2 fstockid as text, 3 fitemidname, 5 fitemidhelpcode, 6 fitemidnote,
            // 7 FVersion. Any other code sends an empty value.
            if (UIUtils.isNull(currentGroupBy)) {
                intent = Intent(this, CurrentStockDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", orderBean)
            } else {
                val groupValue = when (currentGroupBy) {
                    "1" -> {
                        orderBean.fitemidnumber
                    }
                    "2" -> {
                        orderBean.fstockid.toString()
                    }
                    "3" -> {
                        orderBean.fitemidname
                    }
                    "5" -> {
                        orderBean.fitemidhelpcode
                    }
                    "6" -> {
                        orderBean.fitemidnote
                    }
                    "7" -> {
                        orderBean.FVersion
                    }
                    else -> {
                        ""
                    }
                }
                intent = Intent(this, CurrentStockSecondListActivity::class.java)
                intent.putExtra(
                    "FROM_ARRAY", arrayListOf(
                        currentGroupBy,
                        groupValue
                    )
                )
            }

            baseStartActivity(intent)
        }
    }

    /**
     * 列表加载更多
     */
    override fun onLoadMore() {
        // The page is raised before the request, and failLoadMore undoes it if this page fails, so
        // a retry asks for the same page.
        mPageNum++
        getSellOrder()
    }

    /**
     * 刷新listview
     */
    private fun refreshData() {
        // Cancelling first keeps a reply to the previous query from being applied after the page
        // and list state have been reset.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_p8_goods_search.text.toString().trim()
        getSellOrder()
    }

    /**
     * Highlights the chosen group button and grays the other five; "" grays all six. Any other
     * string leaves the backgrounds unchanged but is still stored and sent. Each call reloads from
     * page 1.
     */
    private fun setGroupBy(indexStr: String) {
        // 1 原厂料号   2 仓库  3 物料名称  5 品牌  6 备注  7 系列
        when (indexStr) {
            "1" -> {
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "3" -> {
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "5" -> {
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "6" -> {
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "7" -> {
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "" -> {
                tv_xiliegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_warehousegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_yuanchangliaohao_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_pinpaigroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_wlnamegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_fnotegroup_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        currentGroupBy = indexStr

        refreshData()
    }

    /**
     * Both sort buttons share one direction flag that flips on every tap, so switching fields also
     * flips the direction. E.g. after the first load (sort 2, sortup 1), tapping quantity gives
     * sort 1, sortup 2. Only the tapped button gets a new arrow.
     */
    private fun changeSequenceData(sort: Int) {
        val a = 20
        val b = 12
        //将箭头向下 放在布局中
        val sortDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws a drawable at its own bounds, so each arrow is given a 20x12
        // pixel box here before it is attached.
        sortDown?.setBounds(0, 0, a, b)
        //将箭头有上 放在布局中
        val sortUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        sortUp?.setBounds(0, 0, a, b)
        currentSort = sort
        when (sort) {
            //经过销售数量排序
            1 -> {
                tv_fqtysort_p8.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_totalsort_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)


                if (currentSortUp == 1) {
                    //现在排序是降序。点击一下变成升序
                    tv_fqtysort_p8.setCompoundDrawables(null, null, sortUp, null)
                    currentSortUp = 2
                } else {
                    tv_fqtysort_p8.setCompoundDrawables(null, null, sortDown, null)
                    currentSortUp = 1
                }
            }
            //经过销售金额排序
            2 -> {
                tv_totalsort_p8.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                tv_fqtysort_p8.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)

                if (currentSortUp == 1) {
                    tv_totalsort_p8.setCompoundDrawables(null, null, sortUp, null)
                    currentSortUp = 2
                } else {
                    tv_totalsort_p8.setCompoundDrawables(null, null, sortDown, null)
                    currentSortUp = 1
                }
            }
        }
        refreshData()

    }

    /**
     * A null data Intent ends handling for every request code. Only the filter result checks
     * resultCode; the warehouse and brand results act on any returned data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        when (requestCode) {
            REQUEST_P8_CODE_FILT_CONDITION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Assigned before the emptiness check, so an empty result still replaces the
                    // stored conditions.
                    listResult = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                    if (listResult.isNullOrEmpty()) {
                        return
                    }

                    //查询条件不为空刷新数据
                    refreshData()


                } else {
                    return
                }
            }

            REQUEST_CODE_WAREHOUSE_LIST -> {
                val listWareHouse: java.util.ArrayList<String>? = data.getStringArrayListExtra(
                    CURRENT_STOCK_SAANER_RESULT_DATA
                )
                if (listWareHouse.isNullOrEmpty()) {
                    return
                }
                // The list must hold at least two entries: index 0 is the label shown on the
                // button and index 1 the warehouse ID that is sent.
                tv_warehouse_p8.text = listWareHouse[0]
                fstockid = listWareHouse[1]

                refreshData()
            }

            REQUEST_CODE_PINPAI -> {
                var pinPai = data.getStringExtra(
                    CURRENT_STOCK_SAANER_RESULT_DATA
                )

                if (UIUtils.isNull(pinPai)) {
                    return
                }

                // The brand name is both shown on the button and sent as the pinpai parameter.
                currentPinPai = pinPai.toString()


                tv_pinpai_p8.setText(currentPinPai)

                refreshData()
            }
        }

    }

    /**
     * 请求网络数据 post
     */
    private fun getSellOrder() {
        // The current grouping goes to the adapter before every request, for first pages and later
        // pages alike.
        adapter?.fromGroupByText(currentGroupBy)
        //搜索框的值
        var keyword = currentSearch

        val params = HashMap<String, Any>()
        if (!listResult.isNullOrEmpty()) {
            // CurrentStockFiltConditionActivity writes 0 warehouse name, 1 goods type ID, 2 search
            // text, so at least three entries are read. The request has no goods type field.
            params["fname"] = listResult!![2]              // 搜索内容
        }
        // A warehouse picked with the warehouse button wins over the filter screen's; with
        // neither, an empty string is sent.
        params["fstockid"] = fstockid.ifEmpty { listResult?.firstOrNull().orEmpty() }    // 仓库ID, else the filter's warehouse
        params["pinpai"] = currentPinPai     // 品牌
        params["groupby"] = currentGroupBy     // 1 原厂料号   2 仓库  3 物料名称  5 品牌  6 备注  7 系列
        params["keyword"] = keyword         // 搜索框内容
        // The page size must match the check temp.size == 10 in succSellOrder, which decides
        // whether more pages are requested.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp

        // The flow below awaits this request in lifecycleScope, so it is bound to the activity's
        // lifecycle and can be cancelled through sellJob.
        val requestStr =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ICInventorybal")).addAll(params).toParser(object :
                SimpleParser<String>() {})
        // catch sits downstream of onEach, so an exception thrown while parsing or applying the
        // response in succSellOrder is handled by erroSellOrder, as a network error is.
        sellJob = flow { emit(requestStr.await()) }
            .onEach {
                KLog.e(
                    javaClass, "exception", arrayOf(it)
                )
                succSellOrder(it)
            }
            .catch {
                KLog.e(
                    javaClass, "exception", arrayOf(it.message)
                )
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    /**
     * The pull-to-refresh spinner stops first, whatever the outcome.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, CurrentStockBean::class.java)
        val code = bean.code
        if (code == 200) {
            val temp: List<CurrentStockBean.ResultBean.OrderBean> = bean.result.order
            // A refresh replaces the list and a load-more appends to it. A failure also clears the
            // flag, so a later page never clears the list.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // Only runs when the list is empty, i.e. after a refresh cleared it or before anything
            // loaded. An empty reply then shows the empty layout; an empty later page leaves the
            // existing rows in view.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                //展示空布局
                if (temp.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (temp.isNotEmpty()) {
                mPersons.addAll(temp)
                //更新adapter
                adapter?.notifyDataSetChanged()
            }
            //判断是否加载更多
            if (temp.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // failLoadMore must run before isRefresh is cleared: on a failed refresh the flag is
            // still true, so the page stays 1 and no load-more failure is shown.
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }

        // The totals are updated from the bean on both the 200 and the non-200 paths; the
        // exception path leaves them as they were.
        var totalM = bean.totalPrice
        var totalN = bean.totalNum
        val fplanpriceFamount = bean.fplanpriceFamount
        val fOrderPriceFamount = bean.FOrderPriceFamount
        setTotalPrice(totalM, totalN, fOrderPriceFamount, fplanpriceFamount)
    }

    /**
     * Same order as the non-200 branch, for the same reason: decide about the page before clearing
     * isRefresh.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)

    }

    private fun failLoadMore() {
        // Only a failed load-more is undone; e.g. page 3 failing sets mPageNum back to 2, so the
        // next onLoadMore asks for 3 again.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    //计算商品的总钱数
    private fun setTotalPrice(
        money: String?,
        num: String?,
        fOrderPriceFamount: String?,
        fplanpriceFamount: String?
    ) {
        // With ningXin the two amount lines from FOrderPriceFamount and fplanpriceFamount are
        // shown instead of the single total; the quantity line is shown in both cases. All texts
        // are set whatever their visibility.
        if (ningXin) {
            tv_p8_total1.visibility = View.VISIBLE
            tv_p8_total2.visibility = View.VISIBLE
            tv_p8_total3.visibility = View.GONE
        } else {
            tv_p8_total3.visibility = View.VISIBLE
            tv_p8_total1.visibility = View.GONE
            tv_p8_total2.visibility = View.GONE
        }

        tv_p8_total1.text = String.format("金额1 : %s", UIUtils.getTotalBigDecimal(fOrderPriceFamount))
        tv_p8_total2.text = String.format("金额2 : %s", UIUtils.getTotalBigDecimal(fplanpriceFamount))
        tv_p8_total3.text = String.format("合计 : %s", UIUtils.getTotalBigDecimal(money))
        tv_p8_num.text = String.format("数量 : %s", UIUtils.getNumBigDecimal(num))
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        if (refresh_p8.isRefreshing) {
            refresh_p8.isRefreshing = false
        }
    }

    /**
     * Only the keyboard's search action is consumed and triggers a reload; other actions return
     * false and keep their default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 点击键盘搜索
            refreshData()
            return true
        }
        return false
    }

    /**
     * The extra keys are public so other screens can return results under them; the warehouse and
     * brand pickers share one key but return a string list and a single string respectively. The
     * request codes stay private to this screen.
     */
    companion object {
        /**
         * 筛选条件返回数据
         */
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"

        private const val REQUEST_P8_CODE_FILT_CONDITION = 3

        /**
         * 从仓库列表中返回的数据
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"

        /**
         * 从仓库列表中返回的数据  请求码
         */
        private const val REQUEST_CODE_WAREHOUSE_LIST = 6

        /**
         * 从仓库列表中返回的品牌数据  请求码
         */
        private const val REQUEST_CODE_PINPAI = 7
    }
}
