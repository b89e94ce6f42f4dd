/*
 * Shows one order's header, its entry rows and a footer of actions in a single scrolling list, and
 * lets the user check or uncheck the order, open shelf editing or start remote printing. The order
 * comes in as a serialized extra under FROM_BEAN, and initView reads it before initData uses it,
 * so the call order in onCreate matters. Entries load through refreshData, then getSellOrder, then
 * succSellOrder, which fills mPerson, the list the adapter was built with. A status change takes
 * two requests: addCheckPermission asks whether the action is allowed, then checkStatusHttp
 * submits the new status and succCheck updates the header. Every request runs as a flow launched
 * in lifecycleScope.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductLingLiaoDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser

/**
 * It must be started with an Intent carrying an order bean under FROM_BEAN. Without one, the
 * non-null cast in initView throws.
 */
class ProductLingLiaoDetailActivity : BaseActivity() {

    private var tvTime: TextView? = null
    private var tvSupplierName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvSeller: TextView? = null

    private var tvNext: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvPrint: TextView? = null
    private var tvShelf: TextView? = null

    private var stateView: StateView? = null

    /**
     * The same list instance is handed to the adapter in initView and is only changed in place
     * (clear, addAll), never reassigned.
     */
    private val mPerson = ArrayList<SellOutListDetailBean.ResultBean.EntryBean>()
    private var adapter: ProductLingLiaoDetailAdapter? = null

    /**
     * The order on display. Its fStatus is changed locally after a successful status change, so
     * the header and both check buttons follow it without reloading the order.
     */
    private var orderBean: ProductLingLiaoListBean.ResultBean.OrderBean? = null

    /**
     * Set by refreshData so that the next successful load clears mPerson before adding entries. It
     * is reset right after the clear.
     */
    private var isRefresh: Boolean = false
    private var mPageNum: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_lingliao_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The header and footer are inflated apart from the list and added to the adapter, so they
        // scroll with the entry rows. Their text views are kept in fields for setInfo and the
        // click listeners.
        val headView: View = View.inflate(this, R.layout.head_layout_product_lingliao_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p323_time)
        tvSupplierName = headView.findViewById(R.id.tv_p323_supplier_name)
        tvOrderNo = headView.findViewById(R.id.tv_p323_order_no)
        tvState = headView.findViewById(R.id.tv_p323_state)
        tvSeller = headView.findViewById(R.id.tv_p323_seller_name)

        val footerView: View = View.inflate(this, R.layout.footer_layout_product_lingliao_list_detail, null)
        tvNext = footerView.findViewById(R.id.tv_next_p323)
        tvUnCheck = footerView.findViewById(R.id.tv_uncheck_p323)
        tvCheck = footerView.findViewById(R.id.tv_check_p323)
        tvPrint = footerView.findViewById(R.id.tv_print_p323)
        tvShelf = footerView.findViewById(R.id.tv_shelf_p323)

        orderBean = intent.getSerializableExtra(FROM_BEAN) as ProductLingLiaoListBean.ResultBean.OrderBean
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p232))
        // The empty-data layout serves as the retry view, so showRetry also acts as the empty
        // state, and tapping it reloads the entries.
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refresh_p232).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_order_p232).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ProductLingLiaoDetailAdapter(R.layout.product_get_order_detail_item_layout, mPerson)
        adapter?.addHeaderView(headView)
        adapter?.addFooterView(footerView)
        findViewById<RecyclerView>(R.id.rv_order_p232).adapter = adapter
    }

    /**
     * setInfo needs only orderBean, so the header is filled at once while the entries are still
     * loading.
     */
    private fun initData() {
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p232).setOnClickListener { finish() }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refresh_p232).setOnRefreshListener {
            refreshData()
        }

        // Uncheck (request type 3) is allowed only from status 1, and check (type 2) only from
        // status 0. The opposite status shows a toast, and any other status value does nothing.
        tvUnCheck?.setOnClickListener {
            when (orderBean?.fStatus) {
                1 -> {
                    addCheckPermission(3)
                }
                0 -> {
                    UIUtils.showToastDefault("当前状态是未审核")
                }
            }
        }

        tvCheck?.setOnClickListener {
            when (orderBean?.fStatus) {
                0 -> {
                    addCheckPermission(2)
                }
                1 -> {
                    UIUtils.showToastDefault("当前状态是审核")
                }
            }
        }

        tvNext?.setOnClickListener {
            UIUtils.showToastDefault("waiting")
        }


        tvShelf?.setOnClickListener {
            // toString turns the Int? id into the text passed as the extra.
            val interId: String? = orderBean?.finterid.toString()
            if (UIUtils.isNull(interId)) {
                return@setOnClickListener
            }
            val intent = Intent(this@ProductLingLiaoDetailActivity, ShelfEditWithOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_PRODUCT_LING_LIAO_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", interId)
            baseStartActivity(intent)
        }

        tvPrint?.setOnClickListener {
            // Printing passes three strings in a fixed order: the order's finterid, its bill
            // number and "24". The first two must both be present.
            val billNo = UIUtils.nullClear(orderBean?.fBillNo)
            val entryId = UIUtils.nullClear("${orderBean?.finterid.toString()}")
            if (UIUtils.isNull(entryId) || UIUtils.isNull(billNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            val list = ArrayList<String>()
            list.add(entryId)
            list.add(billNo)
            list.add("24")
            if (!UIUtils.isNull(entryId)) {
                val intent = Intent(
                    this@ProductLingLiaoDetailActivity,
                    PrintRemoteActivity::class.java
                )
                intent.putExtra(
                    "FROM_RESULT_BEAN_WORKER",
                    list
                )
                baseStartActivity(intent)
            }
        }
    }

    /**
     * Every refresh reloads the order's whole entry list and marks the result to replace the
     * current rows.
     */
    fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * Called on both success and failure of the entry load, so the refresh spinner is always
     * turned off.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p232).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p232).isRefreshing = false
        }
    }

    private fun setInfo() {
        // Status 1 is shown as checked. Status 0, any other value or a missing order is shown as
        // unchecked.
        val checkState = when (orderBean?.fStatus) {
            1 -> {
                "审核"
            }
            else -> {
                "未审"
            }
        }

        tvSupplierName?.text =
            String.format("供应商：%s", UIUtils.nullClear(orderBean?.fsupplieridname))
        tvSeller?.text = String.format("部门：%s", UIUtils.nullClear(orderBean?.fdeptidname))
        tvOrderNo?.text = String.format("系统单号：%s", UIUtils.nullClear(orderBean?.fBillNo))
        // Keeps the first 10 characters of fTime, for example the date part of a "yyyy-MM-dd
        // HH:mm:ss" timestamp.
        tvTime?.text = orderBean?.fTime?.substring(0, 10)
        tvState?.text = checkState
    }

    /**
     * Builds the access-check request: ffunc is "Check" for type 2 and "UnCheck" for type 3, sent
     * with the device model and the user name. A 200 reply leads on to checkStatusHttp.
     */
    private fun addCheckPermission(check: Int) {
        val map = HashMap<String, Any?>()
        when (check) {
            2 -> {
                map["ffunc"] = "Check"
            }
            3 -> {
                map["ffunc"] = "UnCheck"
            }
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "24"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser<String>()
        // The await is wrapped in a flow so its result reaches onEach. Any exception, including
        // one thrown inside onEach such as a failed parse or cast, ends up in catch.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succPermission(it, check)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroPermission(it)
        }.launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String, check: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        // Expects a JSON object with an integer code. Any code other than 200 shows the server's
        // message instead.
        val resultMap: Map<String, Any> = JSON.parseObject(responses)
        when (resultMap["code"] as Int) {
            200 -> {
                when (check) {
                    3, 2 -> {
                        checkStatusHttp(check)
                    }
                }
            }
            else -> {
                UIUtils.showToastDefault(resultMap["message"].toString())
            }
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Sends the target status: uncheck (3) sends fstatus 0, and check (2) sends fstatus 1.
     */
    private fun checkStatusHttp(check: Int) {
        val map = HashMap<String, Any?>().also {
            it["finterid"] = orderBean?.finterid
            it["fcheckerid"] = UIUtils.getUserBean().fuserid
            it["ftrantype"] = "24"
            when (check) {
                3 -> {
                    it["fstatus"] = 0
                }
                2 -> {
                    it["fstatus"] = 1
                }
            }
        }

        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser<String>()
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succCheck(it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroCheck(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * On 200, the local status is flipped rather than set from the request. Trace: status 0, tap
     * check, both replies 200, fStatus becomes 1 and the header reads checked. Tapping check again
     * now only shows a toast.
     */
    private fun succCheck(responses: String) {
        val resultMap: Map<String, Any> = JSON.parseObject(responses)
        val message = when (resultMap["code"] as Int) {
            200 -> {
                val orderCheckState = orderBean?.fStatus
                if (orderCheckState == 0) {
                    orderBean?.fStatus = 1
                } else {
                    orderBean?.fStatus = 0
                }
                setInfo()
                "订单状态修改成功"
            }
            else -> {
                // On failure the server message is shown and may be null.
                resultMap["message"] as String?
            }
        }
        UIUtils.showToastDefault(message)

    }

    /**
     * Requests the entries of this order by finterid for the logged-in user.
     */
    private fun getSellOrder() {
        val map = HashMap<String, Any?>()
        map["finterid"] = orderBean?.finterid
        map["objid"] = "70000024"
        map["loginname"] = UIUtils.getUserBean().strUser
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/inOutStockDetail"))
                .addAll(map)
                .toParser<String>()
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * The spinner is stopped first, whatever the reply holds.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val resultBean = JSON.parseObject(responses, SellOutListDetailBean::class.java)
        // A missing code counts as a failure, and resultBean.message is shown.
        if (resultBean.code != null && resultBean.code == 200) {
            val list: ArrayList<SellOutListDetailBean.ResultBean.EntryBean>? =
                resultBean.result?.entry
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // mPerson is always empty here after a refresh. The content is shown, and when the
            // reply has no entries the view switches to the retry view, which holds the empty
            // layout.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (list == null || list.isEmpty()) {
                    stateView?.showRetry()
                    //数据为null 要清理数据显示空界面
                    adapter?.notifyDataSetChanged()
                }
            }
            // Entries are appended. Because a refresh clears mPerson first, after a refresh the
            // list holds exactly the server's entries.
            if (list?.isNotEmpty() == true) {
                mPerson.addAll(list)
                adapter?.notifyDataSetChanged()
            }
        } else {
            UIUtils.showToastDefault(resultBean.message)
        }
    }


    companion object {
        /**
         * Intent extra key under which initView reads the order bean.
         */
        const val FROM_BEAN: String = "FROM_BEAN"
    }
}
