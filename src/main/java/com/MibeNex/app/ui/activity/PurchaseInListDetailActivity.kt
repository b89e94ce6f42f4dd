/*
 * Shows the detail of one purchase inbound order: the header comes from an order object passed in
 * the Intent, and the entry lines are loaded from the server into a RecyclerView that has a header
 * and a footer. Footer buttons that change the review or first-review status make two requests in
 * turn: a permission check, then a status change. On success the local order and the status labels
 * are updated. Other footer buttons open related screens and pass the order id, the bill number
 * and a marker string. orderBean, the mPersons list shared with the adapter, and the isRefresh
 * flag are the state these steps share.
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
import com.MibeNex.app.adapter.PurchaseInListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseInListBean.ResultBean.OrderBean
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.bean.SellOutListDetailBean.ResultBean.EntryBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/*
采购入库单详情
 */
class PurchaseInListDetailActivity : BaseActivity() {
  /**
   * Header and footer labels stay null until initView finds them, so every write goes through a
   * safe call.
   */
  private var tvTime: TextView? = null
  private var tvFbillNo: TextView? = null
  private var tvState: TextView? = null//单据状态
  private var tvStateCS: TextView? = null//初审反初审
  private var tvSupplier: TextView? = null
  /**
   * Footer total label, written by setTotal on both the success path and the failure path.
   */
  private var tvTotal: TextView? = null
  private var stateView: StateView? = null
  private var adapter: PurchaseInListDetailAdapter? = null
  /**
   * Set by refreshData and cleared by the next successful response, which empties mPersons once
   * before appending. A failed load leaves it true, so the following success still starts from an
   * empty list.
   */
  private var isRefresh = false
  /**
   * Holds the running detail load so that a new refresh can cancel it. The permission and status
   * requests are not tracked here.
   */
  private var detailJob: Job? = null
  /**
   * Backing list handed to the adapter by reference. It is changed in place and followed by
   * notifyDataSetChanged, so it must not be reassigned.
   */
  private val mPersons: java.util.ArrayList<EntryBean> = java.util.ArrayList()
  /**
   * Caller's FROM_INDEX extra, or -1 when the extra is absent.
   */
  private var fromIndex = 0
  /**
   * Order received from the caller. Its fStatus and fStatusCS are overwritten after successful
   * status calls, so the labels and button guards follow the latest action without a reload.
   */
  private var orderBean: OrderBean? = null
  private var tvUnCheck //未审核
      : TextView? = null
  private var tvCheck //审核
      : TextView? = null
  private var tvPrint //打印
      : TextView? = null
  private var tvMingXi: TextView? = null
  private var tvSupply: TextView? = null
  private var tvShelf //上架
      : TextView? = null
  private var tvShelfSure: TextView? = null
  private var tvUnCheckFirst //取消初审
      : TextView? = null
  private var tvCheckFirst //初审
      : TextView? = null

  /**
   * Views must exist before initData, because setInfo writes to the label fields; listeners are
   * attached last.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_purchase_in_list_detail)
    initView()
    initData()
    initListener()
  }

  /**
   * Header and footer are inflated with no parent and attached to the adapter. StateView wraps the
   * root FrameLayout and uses empty_data as its retry page.
   */
  private fun initView() {
    val headView = View.inflate(this, R.layout.head_layout_purchase_in_list_detail, null)
    tvTime = headView.findViewById(R.id.tv_p167_time)
    tvSupplier = headView.findViewById(R.id.tv_cust_name)
    tvFbillNo = headView.findViewById(R.id.tv_p167_fbillno)
    tvState = headView.findViewById(R.id.tv_p167_state)
    tvStateCS = headView.findViewById(R.id.tv_p167_statecs)
    val footerView =
      View.inflate(this, R.layout.footer_layout_purchase_in_list_detail, null)
    tvTotal = footerView.findViewById(R.id.tv_p167_total)
    tvUnCheck = footerView.findViewById(R.id.tv_p167_un_check)
    tvCheck = footerView.findViewById(R.id.tv_p167_check)
    tvShelfSure = footerView.findViewById(R.id.tv_p167_shelf_sure)
    tvCheckFirst = footerView.findViewById(R.id.tv_p167_first_check)
    tvUnCheckFirst = footerView.findViewById(R.id.tv_p167_un_first_check)
    tvShelf = footerView.findViewById(R.id.tv_p167_shelf)
    tvSupply = footerView.findViewById(R.id.tv_p167_supply)
    tvMingXi = footerView.findViewById(R.id.tv_p167_mingxi)
    tvPrint = footerView.findViewById(R.id.tv_p167_print)
    val frameLayout = findViewById<FrameLayout>(R.id.fl_p167_root)
    stateView = StateView.inject(frameLayout)
    stateView?.setRetryResource(R.layout.empty_data)
    val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p167_refresh)
    swipeRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
    val sellList = findViewById<RecyclerView>(R.id.rv_p167_sell)
    sellList.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
    // The adapter and this screen share mPersons, so later changes to the list reach the
    // RecyclerView after a notify.
    adapter = PurchaseInListDetailAdapter(R.layout.purchase_in_list_detail_head_layout, mPersons)
    adapter!!.addHeaderView(headView)
    adapter?.addFooterView(footerView)
    sellList.setAdapter(adapter)
  }

  /**
   * FROM_BEAN is cast without a null check, so the caller must supply an OrderBean. The header is
   * filled from it before the first network load starts.
   */
  private fun initData() {
    fromIndex = intent.getIntExtra(FROM_INDEX, -1)
    orderBean = intent.getSerializableExtra(FROM_BEAN) as OrderBean
    setInfo()
    refreshData()
  }

  private fun initListener() {
    findViewById<ImageView>(R.id.iv_p167_back)
      .setOnClickListener { v: View? -> finish() }
    stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
      override fun onRetryClick() {
        refreshData()
      }
    })
    findViewById<SwipeRefreshLayout>(R.id.sw_p167_refresh).setOnRefreshListener { refreshData() }
    // Unchecking is only requested when fStatus is 1. A value of 0 shows a toast, and any other
    // value, including null, does nothing.
    tvUnCheck?.setOnClickListener { v: View? ->
      when (orderBean?.fStatus) {
        1 -> addCheckPermission(CHECK_UN)
        0 -> UIUtils.showToastDefault("当前状态是未审核")
        else -> {}
      }
    }
    tvCheck?.setOnClickListener { v: View? ->
      when (orderBean?.fStatus) {
        0 -> addCheckPermission(CHECK)
        1 -> UIUtils.showToastDefault("当前状态是审核")
        else -> {}
      }
    }
    // The id travels as a String, together with a FROM_INDEX marker that tells the shelf screen it
    // was opened from this detail.
    tvShelf?.setOnClickListener { v: View? ->
      val fInterID = "" + orderBean?.fInterID
      if (UIUtils.isNull(fInterID)) return@setOnClickListener
      val i = Intent(this, ShelfEditWithOrderActivity::class.java)
      i.putExtra(FROM_INDEX, ShelfEditWithOrderActivity.FROM_PURCHASE_IN_LIST_DETAIL)
      i.putExtra("FROM_INTERID", fInterID)
      baseStartActivity(i)
    }
    // Sends a three-item list to the next screen: order id, bill number, then the constant "1".
    tvShelfSure?.setOnClickListener { v: View? ->
      val tempArray = java.util.ArrayList<String>()
      tempArray.add(UIUtils.nullClear("" + orderBean?.fInterID))
      tempArray.add(UIUtils.nullClear(orderBean?.fBillNo))
      tempArray.add("1")
      val i = Intent(this, WuLiaoReCheckActivity::class.java)
      i.putExtra("FROM_BEAN_ARRAY", tempArray)
      baseStartActivity(i)
    }
    // Any fStatusCS other than 1, including 0, -1 or null, goes on to the first-review request.
    tvCheckFirst?.setOnClickListener { v: View? ->
      when (orderBean?.fStatusCS) {
        1 -> UIUtils.showToastDefault("当前状态是初审")
        else -> addCheckPermission(CHECK_CS)
      }
    }
    // Only status 1 starts the request. 0 and -1 each show a toast, and any other value does
    // nothing.
    tvUnCheckFirst?.setOnClickListener { v: View? ->
      when (orderBean?.fStatusCS) {
        1 -> addCheckPermission(UN_CHECK_CS)
        0 -> UIUtils.showToastDefault("当前状态是反初审")
        -1 -> UIUtils.showToastDefault("请更新sql语句")
      }
    }
    // Printing needs both the id and the bill number. If either is empty, it stops with a
    // parameter-error toast.
    tvPrint?.setOnClickListener { v: View? ->
      val fBillNo = UIUtils.nullClear(orderBean?.fBillNo)
      val fInterID = UIUtils.nullClear("" + orderBean?.fInterID)
      if (UIUtils.isNull(fInterID) || UIUtils.isNull(fBillNo)) {
        UIUtils.showToastDefault("参数异常")
        return@setOnClickListener
      }
      val resultArray = java.util.ArrayList<String>()
      resultArray.add(fInterID)
      resultArray.add(fBillNo)
      resultArray.add("1")
      val i = Intent(this, PrintRemoteActivity::class.java)
      i.putExtra("FROM_RESULT_BEAN_WORKER", resultArray)
      baseStartActivity(i)
    }
    tvMingXi?.setOnClickListener { v: View? ->
      val tempArray = java.util.ArrayList<String>()
      tempArray.add(UIUtils.nullClear("" + orderBean?.fInterID))
      tempArray.add(UIUtils.nullClear(orderBean?.fBillNo))
      tempArray.add("1")
      val i = Intent(this, WuLiaoScanEditActivity::class.java)
      i.putExtra("FROM_BEAN_ARRAY", tempArray)
      baseStartActivity(i)
    }
    // Only opens once at least one entry line is loaded. This list is ordered bill number, id,
    // fROB, unlike the other buttons, which put the id first.
    tvSupply?.setOnClickListener(View.OnClickListener {
      if (mPersons.size <= 0) return@OnClickListener
      val fBillNo = orderBean?.fBillNo
      val fInterID = "" + orderBean?.fInterID
      val fROB = "" + orderBean?.fROB
      val tempArray = java.util.ArrayList<String>()
      tempArray.add(UIUtils.nullClear(fBillNo))
      tempArray.add(UIUtils.nullClear(fInterID))
      tempArray.add(UIUtils.nullClear(fROB))
      val intent = Intent(this, XLHSupplyOrderActivity::class.java)
      intent.putExtra(FROM_INDEX, 7)
      intent.putExtra(FROM_BEAN, tempArray)
      baseStartActivity(intent)
    })
  }

  /**
   * Marks the next successful response as a fresh load, so it replaces the list instead of
   * appending to it.
   */
  private fun refreshData() {
    isRefresh = true
    orderDetailHttp()
  }

  private fun stopRefresh() {
    val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_p167_refresh)
    if (swipeRefreshLayout.isRefreshing) {
      swipeRefreshLayout.isRefreshing = false
    }
  }

  /**
   * Sends the order id, a fixed objid and the order's fUPC as the keyword. The flow emits the one
   * awaited response. Exceptions thrown in onEach, such as a JSON parse failure in succSellOrder,
   * are upstream of catch and end up in erroSellOrder. launchIn ties the request to the activity
   * lifecycle.
   */
  private fun orderDetailHttp() {
    val params: MutableMap<String, Any?> = HashMap()
    params["finterid"] = orderBean?.fInterID
    params["objid"] = "70000001"
    params["keyword"] = orderBean?.fUPC
    val future = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/inOutStockDetail"))
      .addAll(params)
      .toParser(object : SimpleParser<String>() {})
    // Cancelling the previous job stops an older response from landing after a newer refresh.
    detailJob?.cancel()
    detailJob = flow { emit(future.await()) }
      .onEach { response: String ->
        KLog.e(this@PurchaseInListDetailActivity.javaClass, "exception", response)
        succSellOrder(response)
      }
      .catch { e: Throwable ->
        KLog.e(this.javaClass, "exception", e.message)
        erroSellOrder(e)
      }
      .launchIn(lifecycleScope)
  }

  /**
   * The loaded list is left as it is; only the spinner stops and the total is zeroed.
   */
  private fun erroSellOrder(error: Throwable) {
    stopRefresh()
    UIUtils.showToastDefault(error.message)
    setTotal("0")
  }

  /**
   * A code other than 200 zeroes the total, shows the server message and leaves the list
   * untouched. For example, a refresh returning three entries clears the list, shows content,
   * appends the three and notifies the adapter. An empty entry list instead switches StateView to
   * the empty-data page.
   */
  private fun succSellOrder(responses: String) {
    stopRefresh()
    val bean = JSON.parseObject(responses, SellOutListDetailBean::class.java)
    when (bean.code) {
      200 -> {
      }
      else -> {
        setTotal("0")
        UIUtils.showToastDefault(bean.message)
        return
      }
    }
    // totalMoney is turned into text with toString and then formatted by
    // UIUtils.getTotalBigDecimal.
    val sumBigDecimal = bean.result?.totalMoney
    val entryBean = bean.result?.entry
    if (isRefresh) {
      mPersons.clear()
      isRefresh = false
    }
    if (mPersons.isEmpty()) {
      stateView?.showContent()
      if (entryBean.isNullOrEmpty()) {
        stateView?.showRetry()
        adapter?.notifyDataSetChanged()
      }
    }
    if (!entryBean.isNullOrEmpty()) {
      mPersons.addAll(entryBean)
      adapter?.notifyDataSetChanged()
    }
    // The whole detail arrives in one response, so the load-more module is always told that there
    // are no more pages.
    adapter?.loadMoreModule?.loadMoreEnd()
    setTotal(UIUtils.getTotalBigDecimal(sumBigDecimal.toString()))
  }

  private fun setTotal(totalStr: String) {
    tvTotal?.text = "合计：$totalStr"
  }

  /**
   * Missing fields are passed through UIUtils.nullClear before being shown. The status labels come
   * from setState.
   */
  private fun setInfo() {
    tvTime?.text = "时间: " + UIUtils.nullClear(orderBean?.fTime)
    tvFbillNo?.text = "单号：" + UIUtils.nullClear(orderBean?.fBillNo)
    tvSupplier?.text = "供应商：%s".format(UIUtils.nullClear(orderBean?.fsupplyidname))
    setState()
  }

  /**
   * First step of a status change. The type chooses the ffunc name, and a type that matches no
   * branch sends no ffunc. The request also carries the device model and the current user's name.
   * A 200 reply continues into checkStatusHttp with the same type.
   */
  private fun addCheckPermission(type: Int) {
    val params: MutableMap<String, Any?> = HashMap()
    when (type) {
      CHECK_UN -> {
        params["ffunc"] = "UnCheck"
      }
      CHECK -> {
        params["ffunc"] = "Check"
      }
      UN_CHECK_CS -> {
        params["ffunc"] = "UnCheckCS"
      }
      CHECK_CS -> {
        params["ffunc"] = "CheckCS"
      }
    }
    params["fapp"] = "SYERP"
    params["ffrm"] = "1"
    params["FSrcMac"] = "1"
    params["Fstation"] = Build.MODEL
    params["fname"] = UIUtils.getUserBean().strUser
    val future = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
      .addAll(params)
      .toParser(object : SimpleParser<String>() {})
    flow { emit(future.await()) }
      .onEach { response: String ->
        KLog.e(this@PurchaseInListDetailActivity.javaClass, "exception", response)
        succPermission(response, type)
      }
      .catch { e: Throwable ->
        KLog.e(this.javaClass, "exception", e.message)
        erroPermission(e)
      }
      .launchIn(lifecycleScope)
  }

  /**
   * The reply is read as a generic JSON object. Only code 200 goes on to the status call;
   * otherwise the server message is shown.
   */
  private fun succPermission(responses: String, type: Int) {
    val bean = JSON.parseObject(responses)
    if (bean["code"] as Int == 200) {
      checkStatusHttp(type)
    } else {
      UIUtils.showToastDefault(bean["message"].toString())
    }
  }

  private fun erroPermission(error: Throwable) {
    UIUtils.showToastDefault(error.message)
  }

  /**
   * Review changes go to inOutStockStatus, while first-review changes switch the URL to csStatus.
   * fstatus is 1 when setting a status and 0 when clearing it; for example, CHECK_CS posts fstatus
   * 1 to /api/app2/csStatus.
   */
  private fun checkStatusHttp(type: Int) {
    val params: MutableMap<String, Any?> = HashMap()
    params["finterid"] = orderBean?.fInterID
    params["fcheckerid"] = UIUtils.getUserBean().fuserid
    params["ftrantype"] = "1"
    params["fbillidtype"] = "1"
    var httpUrl = "/api/inOutStockStatus"
    when (type) {
      CHECK_UN -> {
        params["fstatus"] = 0
      }
      CHECK -> {
        params["fstatus"] = 1
      }
      CHECK_CS -> {
        params["fstatus"] = 1
        httpUrl = "/api/app2/csStatus"
      }
      UN_CHECK_CS -> {
        params["fstatus"] = 0
        httpUrl = "/api/app2/csStatus"
      }
    }
    val future = RxHttp.postJson(UIUtils.getHttpUrl(httpUrl))
      .addAll(params)
      .toParser(object : SimpleParser<String>() {})
    flow { emit(future.await()) }
      .onEach { response: String ->
        KLog.e(this@PurchaseInListDetailActivity.javaClass, "exception", response)
        succCheck(type, response)
      }
      .catch { e: Throwable ->
        KLog.e(this.javaClass, "exception", e.message)
        erroCheck(e)
      }
      .launchIn(lifecycleScope)
  }

  private fun erroCheck(error: Throwable) {
    UIUtils.showToastDefault(error.message)
  }

  /**
   * On 200, the matching local status is updated and "成功" replaces the server message. The else
   * branch covers UN_CHECK_CS and any other type, clearing fStatusCS.
   */
  private fun succCheck(type: Int, responses: String) {
    val bean = JSON.parseObject(responses)
    var msg: String? = bean["message"] as String?
    if (bean["code"] as Int == 200) {
      when (type) {
        CHECK_UN -> orderBean?.fStatus = 0/*状态*/
        CHECK -> orderBean?.fStatus = 1/*状态*/
        CHECK_CS -> orderBean?.fStatusCS = 1/*状态*/
        else -> orderBean?.fStatusCS = 0/*状态*/
      }
      setState()
      msg = "成功"
    }
    UIUtils.showToastDefault(msg)
  }

  /**
   * Only the value 1 counts as done. 0, -1 and null all show the "not done" text.
   */
  private fun setState() {
    tvStateCS?.text = if (orderBean?.fStatusCS == 1) "初审" else "未初审"
    tvState?.text = if (orderBean?.fStatus == 1) "审核" else "未审"
  }

  /**
   * FROM_BEAN and FROM_INDEX are Intent keys: callers use them to start this screen, and this
   * screen uses them when starting others.
   */
  companion object {
    const val FROM_PURCHASE_IN_LIST = 3
    const val FROM_BEAN = "FROM_BEAN"
    const val FROM_INDEX = "FROM_INDEX"

    // 审核操作类型
    private const val CHECK = 2
    /**
     * The type codes are never sent to the server. They only need to be distinct, because they
     * choose ffunc, fstatus, the URL and the local field to update.
     */
    private const val CHECK_UN = 3
    private const val CHECK_CS = 5
    private const val UN_CHECK_CS = 6
  }
}
