/*
 * Shows a searchable, paged three-column grid of entries loaded from the stockList endpoint and,
 * in most modes, acts as a picker that hands the tapped entry back to the caller. An int extra
 * read under FROM_STOCK_FILT_CINDITION selects the mode, which sets the title, an optional default
 * search text, whether the "pinpai" parameter is sent, and which result key and payload go back.
 * onCreate builds the views, reads the mode and loads page 1, then attaches the listeners.
 * refreshData and onLoadMore both feed houseList, whose response goes to succSellOrder or
 * erroSellOrder. All of these share mPageNum, isRefresh and mPersons, the list the adapter was
 * built with.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.GridTextListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WareHouseBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 仓库信息(显示所有仓库列表)
 */
class WareHouseListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    //筛选条件的请求页面 标识
    private var fromIndex: Int = -1
    /**
     * Entries shown by the grid; this list is passed to the adapter when it is built, and
     * notifyDataSetChanged follows each change to it. It is cleared by a successful refresh and
     * appended to by every successful page.
     */
    private val mPersons: MutableList<WareHouseBean.ResultBean> = ArrayList()

    private var adapter: GridTextListAdater? = null
    /**
     * Set by refreshData so that the next successful response clears mPersons before adding rows;
     * cleared on success and on any failure.
     */
    private var isRefresh = false
    /**
     * One-based page sent as "page": reset to 1 by refreshData, raised by onLoadMore, and lowered
     * again when a load-more fails.
     */
    private var mPageNum = 1
    /**
     * Trimmed search text captured by refreshData; load-more requests reuse it, so paging keeps
     * the query that began the list even if the box is edited afterwards.
     */
    private var currentSearch = ""
    private var stateView: StateView? = null

    /**
     * The int values are the modes matched in initData, houseList and the item click handler;
     * FROM_STOCK_FILT_CINDITION and HOUSE_REQUEST_BEAN are extra keys rather than modes.
     */
    companion object {
        const val FROM_INDEX_STOCK_FILT_CINDITION = 3
        const val FROM_INDEX_CURRENT_STOCK = 5
        const val PURCHASE_IN_RELATION = 6
        const val SELL_OUT_RELATION = 7
        const val FROM_STOCK_FILT_CINDITION = "FROM_STOCK_FILT_CINDITION"
        const val FROM_SELECTED_GOODS_SINGLE_DETAIL = 9
        const val FROM_SELECTED_GOODS_DETAIL = 10
        const val FROM_HOUSE = 11
        const val FROM_STOCK_TAKING = 12//仓库物料详情界面
        const val FROM_CURRENT_STOCK = 13 //现存库存
        const val FROM_CURRENT_STOCK_PINPAI = 15 //现存库存
        const val FROM_STOCK_TIME = 16
        const val FROM_STOCK_STOCK_TIME = 17 //库存时点
        const val FROM_GROUP_UP_PINPAI = 18 //分组汇总 分组依据
        const val FROM_GROUP_UP_STOCK = 19//分组汇总 仓库
        const val FROM_SELL_OUT_PINPAI = 20//销售出库 品牌
        const val FROM_SELL_OUT_SUMMARY_PINPAI = 21//销售出库汇总品牌
        const val FROM_SELL_OUT_SUMMARY_STOCK = 22//销售出库汇总仓库
        const val FROM_SELL_OUT_MONEY_PINPAI = 23//销售出库金额品牌
        const val FROM_SELL_OUT_MONEY_STOCK = 25//销售出库金额仓库
        const val FROM_PURCHASE_ORDER_SUMMARY = 26//采购单汇总商品
        const val FROM_SELL_ORDER_SUMMARY = 27 //销售单汇总商品
        const val FROM_PURCHASE_IN_SUMMARY_PINPAI = 28//采购入库汇总品牌
        const val FROM_PURCHASE_IN_SUMMARY_STOCK = 29//采购入库汇总仓库
        const val WAIT_CHECK_RELATION = 30 //待验仓库
        const val WAIT_CHECK_RELATION_LP=31//待验关联流水
        const val WAREHOUSE_CHANGE_IN = 32//转仓入仓库
        const val WAREHOUSE_CHANGE_OUT = 33//转仓出仓库
        const val FROM_PRODUCT_IN_MING = 35//上架入库的关联
        const val FROM_PRODUCT_IN_MING02 = 36//上架入库的关联 从有关联流水那里过来的
        const val SELL_OUT_MINGXI = 37//销售出库的明细 关联仓库
        const val FROM_ADD_PRODUCT_IN_XLH = 38
        const val XLH_WAREHOUSE_IN = 39 //序列号入库
        const val XLH_WAREHOUSE_OUT = 50 //序列号出库
        const val FROM_PRODUCT_LING_LIAO_ADD = 51 //领料新增仓库选择
        const val HOUSE_REQUEST_BEAN = "HOUSE_REQUEST_BEAN"

    }

    /**
     * The order matters: initView creates stateView and the adapter that the first request in
     * initData reports to, and listeners are attached only after that first request has been
     * started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ware_house_list)
        initView()
        initData()
        initListener()
    }

    /**
     * 绑定布局
     */
    private fun initView() {
        // The empty_data layout serves as the retry view, which succSellOrder shows when the first
        // page comes back empty; its retry click reloads page 1.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p10_content))
        stateView?.setRetryResource(R.layout.empty_data)
        /*
             * 设置刷新控件进度条的颜色
             */
        findViewById<SwipeRefreshLayout>(R.id.sw_p10_refreshlayout).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )

        /*
             * 设置列表的显示模式
             */
        findViewById<RecyclerView>(R.id.rv_p10_house).layoutManager =
            GridLayoutManager(this, 3)
        //创建Adapter
        adapter = GridTextListAdater(R.layout.grid_text_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the grid nears its end, until
        // loadMoreEnd is signalled from succSellOrder.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_p10_house).adapter = adapter
        // The keyboard action of the search box is handled by onEditorAction, which only reacts to
        // the search action.
        findViewById<EditText>(R.id.et_search_p10).setOnEditorActionListener(this)
    }

    private fun initData() {

        // Defaults to -1 when the caller passes no mode; -1 matches no branch, so the title is the
        // generic one, no "pinpai" is sent and tapping an entry does nothing.
        fromIndex = intent.getIntExtra(FROM_STOCK_FILT_CINDITION, -1)


        //上架入库的关联 回填车间 默认选中
        val titleStr: String = when (fromIndex) {
            FROM_INDEX_STOCK_FILT_CINDITION -> {
                //"库存筛选的仓库"
                "选择仓库"
            }
            FROM_PRODUCT_IN_MING -> {
                // The box is filled before refreshData reads it at 149, so the first request for
                // this mode is already filtered by that keyword.
                findViewById<EditText>(R.id.et_search_p10).setText("车间")
                "选择车间"
            }
            else -> {
                "仓库信息"
            }
        }
        findViewById<TextView>(R.id.tv_p10_title).text = titleStr
        refreshData()
    }

    /**
     * 初始化事件监听
     */
    private fun initListener() {
        //输入清空按钮
        findViewById<ImageView>(R.id.iv_delete_p10).setOnClickListener {
            // Clearing the box and refreshing reloads page 1 with an empty keyword.
            findViewById<EditText>(R.id.et_search_p10).setText("")
            refreshData()
        }
        //返回
        findViewById<ImageView>(R.id.iv_p10_back).setOnClickListener {
            finish()
        }
        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p10_refreshlayout).setOnRefreshListener {
            refreshData()
        }
        //添加仓库
        findViewById<ImageView>(R.id.iv_warehouse_add).setOnClickListener {
            baseStartActivity(Intent(this, AddWareHouseActivity::class.java))
        }

        //stateView的刷新按钮监听事件
        stateView?.onRetryClickListener = object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // Reloads from page 1, so the retry view is replaced if the server now returns
                // rows.
                refreshData()
            }
        }

        adapter?.setOnItemClickListener { _, view, position ->

            var intent = Intent()
            // The click position is used directly as an index into mPersons.
            val bean = mPersons[position]
            // The concatenation makes the id a String whatever type fItemID has, so it fits in the
            // String list below.
            val fItemID = bean.fItemID.toString() + ""
            val houseStr = bean.fName
            //组合
            val houseArr = ArrayList<String>()
            houseArr.add(UIUtils.nullClear(houseStr))
            houseArr.add(UIUtils.nullClear(fItemID))

            // Each branch but one puts a mode-specific extra on a new Intent, sets RESULT_OK and
            // finishes. The callers read these exact keys, and expect either a String or a list,
            // so a changed key or payload type breaks that caller. With no else branch, an unknown
            // mode ignores the tap.
            when (fromIndex) {
                //从库存报表 库存筛选 的仓库筛选 选择仓库传回
                FROM_INDEX_STOCK_FILT_CINDITION -> {
                    intent = Intent()
                    // This mode returns the bare name under HOUSE_REQUEST_BEAN, without nullClear
                    // and without the id.
                    intent.putExtra(HOUSE_REQUEST_BEAN, houseStr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //关联流水 具体根据设计还是要跳转，
                FROM_INDEX_CURRENT_STOCK -> {
                    //单个商品 库存详情 关联流水
                    if (UIUtils.isNull(houseStr)) {
                        UIUtils.showToastDefault("仓库名称无法获取")
                        return@setOnItemClickListener
                    }
                    intent = Intent(this, WareHouseWuLiaoActivity::class.java)
                    // The name is passed under the same key this activity reads its mode from, but
                    // as a String; the list is not finished, so Back returns to it.
                    intent.putExtra(FROM_STOCK_FILT_CINDITION, houseStr)
                    baseStartActivity(intent)


                }
                //采购入库
                PURCHASE_IN_RELATION -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //销售出库
                SELL_OUT_RELATION -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //选择关联流水（传回关联的流水信息）
                   FROM_SELECTED_GOODS_SINGLE_DETAIL-> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //选择关联流水（传回关联的流水信息）
                FROM_SELECTED_GOODS_DETAIL -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //请求仓库 传回仓库信息
                FROM_HOUSE -> {
                    intent = Intent()
                    intent.putExtra("CODE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }

                //盘点盘的仓库物料详情界面
                FROM_STOCK_TAKING -> {
                    //盘点单的物料详情 选择仓库
                    intent = Intent()
                    intent.putExtra("CODE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //商品现存量 仓库筛选
                FROM_CURRENT_STOCK -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                FROM_CURRENT_STOCK_PINPAI -> {
                    //商品现存量 品牌筛选 houseStr：品牌名称
                    intent = Intent()
                    // Brand-style modes here and at 296, 315, 324, 342 and 378 return only the
                    // tapped entry's fName as a String, not the two-element list.
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                FROM_STOCK_TIME -> {

                    intent = Intent()
                    // FROM_STOCK_TIME returns a String under FILT_CONDITION, while
                    // FROM_STOCK_STOCK_TIME below uses the same key with the list.
                    intent.putExtra("FILT_CONDITION", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //库存时点
                FROM_STOCK_STOCK_TIME -> {
                    intent = Intent()
                    intent.putExtra("FILT_CONDITION", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //分组汇总 分组依据
                FROM_GROUP_UP_PINPAI -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //分组汇总 仓库
                FROM_GROUP_UP_STOCK -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }

                //销售出库 品牌
                FROM_SELL_OUT_PINPAI -> {
                    intent = Intent()
                    intent.putExtra("REQUEST_CODE_FILT_CONDITION_RETURE", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //销售出库汇总 品牌
                FROM_SELL_OUT_SUMMARY_PINPAI -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //销售出库汇总 仓库
                FROM_SELL_OUT_SUMMARY_STOCK -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //销售出库金额 品牌
                FROM_SELL_OUT_MONEY_PINPAI -> {
                    intent = Intent()
                    intent.putExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //销售出库金额 仓库
                FROM_SELL_OUT_MONEY_STOCK -> {
                    intent = Intent()
                    intent.putExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //采购單汇总 仓库
                FROM_PURCHASE_ORDER_SUMMARY -> {
                    intent = Intent()
                    intent.putExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //销售单汇总 仓库
                FROM_SELL_ORDER_SUMMARY -> {
                    intent = Intent()
                    intent.putExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()


                }
                //采购入库汇总 品牌
                FROM_PURCHASE_IN_SUMMARY_PINPAI -> {
                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseStr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //采购入库汇总 仓库
                FROM_PURCHASE_IN_SUMMARY_STOCK -> {

                    intent = Intent()
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //待验仓库
                WAIT_CHECK_RELATION -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //待验仓库 关联流水
                WAIT_CHECK_RELATION_LP -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //转仓 关联仓库
                WAREHOUSE_CHANGE_IN -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //转仓 关联仓库
                WAREHOUSE_CHANGE_OUT -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
                //上架入库 关联流水 回填车间
                //关联明细 回填车间
                FROM_PRODUCT_IN_MING, FROM_PRODUCT_IN_MING02, SELL_OUT_MINGXI -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //新增供应商
                FROM_ADD_PRODUCT_IN_XLH -> {
                    intent = Intent()
                    // This mode returns the list under SUPPLIER_REQUEST_BEAN rather than a
                    // warehouse key.
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //关联流水 回填仓库
                XLH_WAREHOUSE_IN, XLH_WAREHOUSE_OUT -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                //关联流水 回填仓库
                FROM_PRODUCT_LING_LIAO_ADD -> {
                    intent = Intent()
                    intent.putExtra("WAREHOUSE_REQUEST_BEAN", houseArr)
                    setResult(RESULT_OK, intent)
                    finish()

                }
            }


        }

    }


    private fun refreshData() {
        // Page 1 plus isRefresh makes the next successful response replace the list rather than
        // extend it.
        mPageNum = 1
        isRefresh = true
        // The keyword is captured once here so that later pages use the same query.
        currentSearch = findViewById<EditText>(R.id.et_search_p10).text.toString().trim()
        houseList()
    }

    override fun onLoadMore() {
        // The page number is increased before the request is sent. A failed load-more steps it
        // back and marks the load-more failed.
        mPageNum += 1
        houseList()

    }

    /**
     * 请求列表数据
     */
    private fun houseList() {
        // Taken from currentSearch rather than the edit box, so a load-more matches the query of
        // the current list.
        val keyword = currentSearch
        //创建map集合盛放参数
        val map: MutableMap<String, Any> = HashMap()
        // Only the brand-type modes add "pinpai"; for every other mode the key is absent from the
        // request.
        when (fromIndex) {
            //商品现存量 品牌筛选
            FROM_CURRENT_STOCK_PINPAI,FROM_SELL_OUT_MONEY_PINPAI,FROM_GROUP_UP_PINPAI,FROM_SELL_OUT_PINPAI,
                //分组汇总品牌选择流水
                FROM_PURCHASE_IN_SUMMARY_PINPAI,FROM_SELL_OUT_SUMMARY_PINPAI,FROM_STOCK_TIME ->
            {
                map["pinpai"] = "10"
            }

        }
        //查询商品名称
        map["keyword"] = keyword
        // The page size of 10 must agree with the size check at 573, which decides whether more
        // pages may exist.
        map["limit"] = "10"
        map["page"] = mPageNum

        // Builds the POST with a JSON body from map; the body is read as a raw String and parsed
        // later in succSellOrder.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        //全局发起网络请求
        flow {
            // await() suspends inside the flow and emits the single response string.
            emit(await.await())
        }.onEach {
            KLog.e(
                this.javaClass, "exception", it

            )
            // The success handler runs upstream of catch, so an exception thrown while parsing or
            // binding is also routed to erroSellOrder.
            succSellOrder(it)
        }.catch {
            KLog.e(
                this.javaClass, "exception", it.message

            )
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        // A network or parse failure stops the spinner, rolls back a load-more page and shows the
        // exception message.
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only load-more pages are stepped back: a failure on page 3 sets mPageNum to 2, so the
        // next load-more asks for page 3 again. A failed refresh stays on page 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        // The whole response is mapped to WareHouseBean; only code 200 counts as success.
        val wareHouseBean = JSON.parseObject(responses, WareHouseBean::class.java)
        val code = wareHouseBean.code
        // A non-200 or missing code leaves mPersons unchanged. The server message is shown and a
        // failed load-more is stepped back and marked failed.
        if (code == null || code != 200) {
            failLoadMore()
            UIUtils.showToastDefault(wareHouseBean.message)
        } else {
            val resultBean = wareHouseBean.result

            // isRefresh is cleared here and on a failure, so after a failed refresh the next page
            // is appended.
            if (isRefresh) {
                // Clearing before adding is what makes page 1 replace the old rows on refresh.
                mPersons.clear()
                isRefresh = false

            }
            // When the list is empty at this point the content view is shown first; the check
            // below then switches to the retry view if this page is also empty.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
            }

            if (resultBean.isNullOrEmpty()) {
                // An empty page with existing rows leaves the grid as it is and only ends
                // load-more below.
                if (mPersons.isEmpty()) {
                    //第一次进入的数据为空，显示空数据界面
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()

                }
            }
            //数据绑定

            if (!resultBean.isNullOrEmpty()) {
                mPersons.addAll(resultBean)
                adapter?.notifyDataSetChanged()
            }

            //隐藏或显示加载过程
            if (!resultBean.isNullOrEmpty() && resultBean.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                //加载到最后一页的时候
                adapter?.loadMoreModule?.loadMoreEnd()
            }

        }
        // Runs on both the failure and success branches, so the grid is redrawn after every
        // response.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        // Stops the pull-to-refresh spinner only if it is showing; it is called on every response.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p10_refreshlayout).isRefreshing) {
            //当前处于刷新状态 停止刷新
            findViewById<SwipeRefreshLayout>(R.id.sw_p10_refreshlayout).setRefreshing(false)
        }
    }

    /*
         * 设置键盘搜索监听
         *
         */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Only the keyboard's search action refreshes and consumes the event; any other action
        // returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }


}
