/*
 * Shows the processing entries of one bill as a paged list and lets the user correct the good and
 * defective quantities of an entry. The bill identifiers arrive as a string list in the launching
 * intent. Both refreshData and onLoadMore call sellOrder, which posts the current page and passes
 * the response to succSellOrder or erroSellOrder. Those handlers share mPageNum, isRefresh and the
 * mPersons list behind the adapter, so a refresh resets the page and flag before its request, and
 * a failed load steps the page back. Tapping a row opens a reused popup whose confirm button
 * checks the numbers, posts the change and reloads the list on success.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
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
import com.MibeNex.app.adapter.ProcessDetailAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class ProcessDetailActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null

    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged; it also feeds the header and the popup.
     */
    private val mPersons = ArrayList<ProcessDetailBean.ResultBean>()

    private var adapter: ProcessDetailAdater? = null

    /**
     * 刷新
     */
    private var isRefresh = false

    private var currentGxFnumber = "" //工序编码
    private var currentFinterid = "" //单据内码
    private var currentFbillno = "" //单号

    /**
     * Page number sent to the server, starting at 1; onLoadMore raises it and a failed later page
     * lowers it again.
     */
    private var mPageNum = 1
    /**
     * Handle of the list request in flight, kept so refreshData can cancel it.
     */
    private var sellOrderJob: Job? = null

    private var popWin: PopupWindow? = null

    private var inflatePop: View? = null
    /**
     * 弹窗根布局
     */
    private var llPopRoot: LinearLayout? = null

    /**
     * 工序名称
     */
    private var tvPopGxName: TextView? = null

    /**
     * 加工数量
     */
    private var tvPopJSNum: TextView? = null

    /**
     * 良品数量
     */
    private var etPopLPNum: EditText? = null

    /**
     * 不良品数量
     */
    private var etPopBLPNum: EditText? = null

    /**
     * 确定
     */
    private var tvPopSure: TextView? = null

    /**
     * Index into mPersons of the row chosen for editing, set on item click and read by showPop and
     * checkCommitChange.
     */
    private var currentPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {


        // The popup content is inflated once and its views are looked up once, so showPop and the
        // confirm handler work on the same view instances every time the popup opens.
        inflatePop = View.inflate(this, R.layout.edit_process_detail_layout, null)
        llPopRoot = inflatePop?.findViewById(R.id.ll_root_p307)
        tvPopGxName = inflatePop?.findViewById(R.id.tv_gx_name_p307)
        tvPopJSNum = inflatePop?.findViewById(R.id.tv_js_num_p307)
        etPopLPNum = inflatePop?.findViewById(R.id.et_lp_num_p307)
        etPopBLPNum = inflatePop?.findViewById(R.id.et_blp_num_p307)
        tvPopSure = inflatePop?.findViewById(R.id.tv_ok_p307)

        // The header shows bill-level fields that setHeadInfo takes from the first list row.
        @SuppressLint("InflateParams") val headView =
            View.inflate(this, R.layout.head_layout_process_detail_layout, null)
        tvFbillNo = headView.findViewById(R.id.tv_fbillno_p306)
        tvFbillNoGS = headView.findViewById(R.id.tv_fbillnogs_p306)
        tvFateJH = headView.findViewById(R.id.tv_fdatejh_p306)
        tvPlanfbillno = headView.findViewById(R.id.tv_plan_fbillno_p306)
        tvPlanNum = headView.findViewById(R.id.tv_plan_num_p306)
        tvTLNum = headView.findViewById(R.id.tv_tl_num_p306)

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p303))
        // The retry view uses the empty-data layout, so showRetry doubles as the empty state and
        // tapping it reloads.
        stateView?.setRetryResource(R.layout.empty_data)
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p303)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p303).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter =
            ProcessDetailAdater(R.layout.process_detail_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_p38_order_photo)
        adapter?.addHeaderView(headView)
        // With auto load more on, the adapter calls onLoadMore by itself as the list is scrolled
        // toward its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_p303).adapter = adapter
    }

    private fun initData() {
        // When the extra is present and non-empty, positions 0, 1 and 2 go to currentFbillno,
        // currentFinterid and currentGxFnumber; otherwise all three stay empty and the first
        // request is still sent.
        val stringArrayListExtra = intent.getStringArrayListExtra(FROM_BEAN)
        if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
            currentFbillno = stringArrayListExtra[0]
            currentFinterid = stringArrayListExtra[1]
            currentGxFnumber = stringArrayListExtra[2]
        }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p303).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p303).setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //item事件监听
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            showPop()
        }
        // The popup is full screen both ways, so tapping its root closes it like a tap on a
        // backdrop.
        llPopRoot?.setOnClickListener {
            //隐藏
            hintPop()
        }
        tvPopSure?.setOnClickListener {
            checkCommitChange()
        }
    }


    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Cancelling the earlier request keeps a late page from being appended after the list has
        // been cleared for page 1.
        sellOrderJob?.cancel()
        mPageNum = 1
        // isRefresh makes succSellOrder clear mPersons before adding rows; it stays true until a
        // successful response, so a failed refresh still clears the old rows on the next success.
        isRefresh = true
        sellOrder()
    }

    override fun onLoadMore() {
        // The page counter increases here and steps back when the load fails. refreshData resets
        // it to 1.
        mPageNum++
        sellOrder()
    }

    /**
     * 结束刷新动画
     */
    private fun stopRefresh() {
        val isRefreshing = findViewById<SwipeRefreshLayout>(R.id.refresh_p303).isRefreshing
        if (isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p303).isRefreshing = false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Builds the page request from currentFinterid, mPageNum and a page size; the flow is launched
     * in lifecycleScope, so it ends when the activity is destroyed.
     */
    private fun sellOrder() {
        val map: HashMap<String, Any?> = HashMap()
        map["currentFinterid"] = currentFinterid
        map["page"] = mPageNum
        // Must match the 10 checked in succSellOrder, which treats a full page as a sign that more
        // pages may follow.
        map["limit"] = "10"
        sellOrderJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/goBackCompleteProcessList"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                //系统错误提示
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(response: String) {
        stopRefresh() //不管成功失败先关闭刷新
        val responseBean = JSON.parseObject(response, ProcessDetailBean::class.java)
        val code = responseBean.code
        // A missing or non-200 code counts as a failure. The message is shown and, for a
        // load-more, the page steps back: a failed page 3 sets mPageNum to 2, so the next load
        // asks for page 3 again.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(responseBean.message)
            if (!isRefresh && mPageNum > 1) {
                mPageNum--
            }
            adapter?.loadMoreModule?.loadMoreFail()
            return
        }
        if (200 == responseBean.code) {
            val results = responseBean.result

            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list here means a refresh or the first load. The content view is shown,
            // then swapped for the empty/retry view if the server returned no rows.
            if (mPersons.isEmpty()) {
                stateView?.showContent() //显示内容页面
                if (results == null || results.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!results.isNullOrEmpty()) {
                mPersons.addAll(results)
                adapter?.notifyDataSetChanged()
            }
            // Exactly 10 rows marks the page as full and keeps loading enabled. With 7 rows, or
            // none, loadMoreEnd marks the list as complete.
            if (results != null && 10 == results.size) {
                adapter?.loadMoreModule?.loadMoreComplete() //设置加载完成
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            // Runs after every successful page but reads only the first row, so the header changes
            // only when a refresh brings a different first row.
            setHeadInfo() //设置头部信息
        }
    }

    /**
     * 请求失败
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh() //先关闭刷新页面
        // Same rollback as for a non-200 code; a failed refresh leaves the page at 1.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--
        }
        adapter?.loadMoreModule?.loadMoreFail()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * 确定是否填报
     */
    private fun checkCommitChange() {
        val blpNum = etPopBLPNum?.text.toString().trim()
        val lpNum = etPopLPNum?.text.toString().trim()
        val jgNum = tvPopJSNum?.text.toString().trim()
        val compareTo: Int
        // Empty or non-numeric text makes the BigDecimal constructor throw NumberFormatException,
        // which gets the same toast as an over-limit entry.
        try {
            val jgBigD = BigDecimal(jgNum)
            val bgXBigd = BigDecimal(lpNum)
            val bLpBigD = BigDecimal(blpNum)
            compareTo = jgBigD.compareTo(bgXBigd.add(bLpBigD))
        } catch (e: NumberFormatException) {
            UIUtils.showToastDefault("请核对填报数量")
            return
        }
        // Good plus defective may not exceed the processed count shown in the popup. With
        // processed 100, good 90 and defective 10 compare equal and are sent, while 90 and 15 sum
        // to 105 and are rejected.
        if (compareTo < 0) {
            UIUtils.showToastDefault("请核对填报数量")
            return
        }
        // The popup closes before the request is sent. The entry is looked up by currentPosition,
        // so the row chosen when the popup opened is the one changed, and the quantities go out as
        // the trimmed strings the user typed.
        hintPop() //隐藏弹窗
        val resultBean = mPersons[currentPosition]
        val map: HashMap<String, Any?> = HashMap()
        map["lpnum"] = lpNum
        map["blpnum"] = blpNum
        map["finterid"] = resultBean.fInterID
        map["fentryid"] = resultBean.fEntryID
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/changeCompleteProcess"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succChange(it)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                //系统错误提示
                erroChange(e)
            }
            .launchIn(lifecycleScope)


    }

    /**
     * A failed change leaves the list as it is and only shows the error text.
     */
    private fun erroChange(e: Throwable) {
        //系统错误提示
        UIUtils.showToastDefault(e.message)
    }

    private fun succChange(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        // Only code 200 reloads the list from page 1; the server message is shown either way.
        if (200 == code) {
            //成功刷新数据
            refreshData()
        }
        val message = jsonObject["message"] as String
        UIUtils.showToastDefault(message)
    }


    /**
     * Fills the header from the first row, which assumes every row carries the same bill fields;
     * with an empty list the header keeps its previous text.
     */
    @SuppressLint("SetTextI18n")
    private fun setHeadInfo() {
        if (mPersons.isEmpty()) {
            return
        }
        val resultBean = mPersons[0]
        tvPlanfbillno?.text = String.format(
            "计划单号: %s",
            UIUtils.nullClear(resultBean.fmoInterID.toString() + "")
        )
        tvFbillNoGS?.text = String.format("公司单号: %s", UIUtils.nullClear(resultBean.fBillNoGS))
        tvFbillNo?.text = String.format("现品票单号: %s", UIUtils.nullClear(resultBean.fBillNo))

        tvPlanNum?.text =
            String.format("计划数量: %s", UIUtils.getNumBigDecimal(resultBean.fQtyDD))

        // Keeps only the first ten characters of the delivery date text; with a null date, the
        // string "null" is what reaches nullClear.
        tvFateJH?.text = String.format(
            "交货日期: %s",
            UIUtils.nullClear(resultBean.fDateJH?.date?.substring(0 until 10).toString() + "")
        )

        tvTLNum?.text = String.format("投料数量: %s", UIUtils.getNumBigDecimal(resultBean.fQtyTL))
    }

    /**
     * Header views, assigned in initView from the inflated header and written by setHeadInfo.
     */
    private var tvPlanfbillno: TextView? = null

    private var tvFbillNoGS: TextView? = null
    private var tvFbillNo: TextView? = null
    private var tvFateJH: TextView? = null
    private var tvPlanNum: TextView? = null
    private var tvTLNum: TextView? = null

    private fun showPop() {
        // The popup is created on first use and reused afterwards, so its settings and content
        // view carry over between openings.
        if (null == popWin) {
            popWin = PopupWindow(
                inflatePop,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // Fields are filled only when the popup is not already showing, so a second tap does not
        // overwrite what the user typed.
        if (popWin != null && !popWin!!.isShowing) {
            //设置PopupWindow可获取焦点
            popWin?.isFocusable = true
            //输入法不会遮挡住PopupWindow
            popWin?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            //明确设置PopupWindow的软键盘模式
            popWin?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // The back button only supplies a window token; CENTER gravity with zero offsets
            // centres the popup on screen.
            popWin?.showAtLocation(findViewById<ImageView>(R.id.iv_back_p303), Gravity.CENTER, 0, 0)
            val resultBean = mPersons[currentPosition]
            tvPopGxName?.text = UIUtils.nullClear(resultBean.fitemidname)
            // This processed quantity becomes the upper limit that checkCommitChange checks the
            // two entered counts against.
            tvPopJSNum?.text = UIUtils.getNumBigDecimal(resultBean.fQtyJH)

            etPopLPNum?.setText(UIUtils.getNumBigDecimal(resultBean.fQtyLP))

            etPopBLPNum?.setText(UIUtils.getNumBigDecimal(resultBean.fQtyBLP))

        }
    }

    /**
     * 隐藏PopupWindow
     */
    private fun hintPop() {
        // The keyboard is hidden before the popup is dismissed, so it does not stay open after the
        // popup's edit fields are gone.
        UIUtils.hideInput(findViewById(R.id.iv_back_p303))
        if (popWin != null && popWin!!.isShowing) {
            popWin?.dismiss()
        }
    }

    companion object {
        /**
         * Intent extra key for the string list read in initData.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }
}
