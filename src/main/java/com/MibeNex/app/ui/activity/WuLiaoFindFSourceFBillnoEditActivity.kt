/*
 * Looks up warehouse records by a scanned serial number or a typed batch number, pages through the
 * results from one server endpoint, and opens the matching document list when a row is tapped. A
 * scan, the search key on the batch field, pull-to-refresh and the retry view all call
 * refreshData, which resets to page 1 and marks the next reply as a replacement; load-more raises
 * the page number instead. Both paths send their request through commitHttp, and the reply lands
 * in succCommit or erroCommit. mPageNum, isRefresh and onlyScan carry the state between a request
 * and its reply. A full-screen popup switches between serial and batch lookup.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.adapter.WuLiaoFindFSourceFBillnoEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WuLiaoFindFSourceFBillnoEditBean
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

//仓库查询已掉单据扫码
class WuLiaoFindFSourceFBillnoEditActivity : BaseActivity(), OnLoadMoreListener,
    OnEditorActionListener {
    /**
     * Holds the popup content, inflated in initView; showCurrentPop later wraps it in a
     * PopupWindow.
     */
    private var inflateView: View? = null
    private var stateView: StateView? = null

    //筛选内容
    private val mSubject = arrayListOf("序列号", "批号")
    private var popCurrent: PopupWindow? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPop: RecyclerView? = null
    private var adapterSubject: TextAdapter? = null

    /**
     * 1-based page sent as "page". refreshData resets it to 1, onLoadMore raises it, and
     * failLoadMore steps it back only when a load-more fails.
     */
    private var mPageNum = 1
    /**
     * Batch text captured when a refresh starts, so load-more pages keep the same filter even if
     * the field has been edited since.
     */
    private var currentSearch = ""

    private var adapter: WuLiaoFindFSourceFBillnoEditAdapter? = null
    private val mPerson: MutableList<WuLiaoFindFSourceFBillnoEditBean.ResultBean> = ArrayList()
    /**
     * Set by refreshData so the next successful reply clears mPerson before adding rows; it is
     * cleared again on success or failure.
     */
    private var isRefresh = false

    //默认物料已调拨
    private var actionType = 1;

    //1序列号，2批号
    private var subjectType = 1;

    //扫码
    private var onlyScan = true;
    /**
     * Last scanned serial. It is kept across requests, so a batch search also sends it.
     */
    private var currentXuLieHao = "";

    //当前点击的条目位置
    private var currentPosition: Int = 0;

    /**
     * initView must run before initListener, because the listeners attach to views and adapters
     * that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuliao_find_fsourcefbillno_edit_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflateView = View.inflate(this, R.layout.pop_select_find_sign_layout, null)
        llPopRoot = inflateView?.findViewById(R.id.ll_root_p558)
        rvPop = inflateView?.findViewById(R.id.rv_subject_p558)
        rvPop?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterSubject = TextAdapter(R.layout.pop_text_item_layout, mSubject)
        rvPop?.adapter = adapterSubject

        // StateView is injected into this container so that an empty first page can show the
        // empty_data retry layout.
        val container: ViewGroup = findViewById(R.id.fl_root_p533)
        stateView = StateView.inject(container)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p533).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_order_p533).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoFindFSourceFBillnoEditAdapter(
            R.layout.wuliao_findfsourcefbillno_scan_edit_item_layout, mPerson
        )
        // 加载更多
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // Auto load-more calls onLoadMore at the list end. succCommit keeps it going only after a
        // full page of 10 rows.
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p533).adapter = adapter
        findViewById<EditText>(R.id.et_sign_p533).setOnEditorActionListener(this)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p533).setOnClickListener { v -> finish() }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p533).setOnRefreshListener {
            refreshData()
        }
        //可以筛选检索
        findViewById<TextView>(R.id.tv_p533_sign).setOnClickListener {
            showCurrentPop()
        }
        llPopRoot?.setOnClickListener {
            hintCurrentPop()
        }
        // Position 0 selects serial mode and hides the batch input row. Any other position selects
        // batch mode (subjectType 2). currentSearch is not cleared here.
        adapterSubject?.setOnItemClickListener { adapter, _, position ->
            findViewById<TextView>(R.id.tv_p533_sign).text = mSubject[position]
            hintCurrentPop()
            if (position == 0) {
                //序列号
                findViewById<LinearLayout>(R.id.ll_sign_p533).visibility = View.GONE
                subjectType = 1
            } else {
                //批号
                findViewById<LinearLayout>(R.id.ll_sign_p533).visibility = View.VISIBLE
                subjectType = 2
            }
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //扫描二维码
        findViewById<TextView>(R.id.tv_scaner_p533).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WULIAO_ALLOT)
            // The scanner's reply comes back in onActivityResult under request code 3.
            baseStartActivityForResult(intent, XLH_REQUEST_CODE)
        }
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position;
            // The row is read from mPerson by adapter position, so mPerson must match what the
            // adapter shows.
            val it = mPerson[position]
            val intent: Intent?
            when (it.ftrantype) {
                1 -> {
                    //采购入库
                    intent = Intent(this, PurchaseInListActivity::class.java);
                }
                2 -> {
                    //生产入库
                    intent = Intent(this, ProductInListActivity::class.java);
                }
                10 -> {
                    //其他入库
                    intent = Intent(this, OtherInListActivity::class.java);
                }
                21 -> {
                    //销售出库
                    intent = Intent(this, SellOutListActivity::class.java)
                }
                24 -> {
                    //生产领料
                    intent = Intent(this, ProductLingLiaoListActivity::class.java)
                }
                29 -> {
                    //其他出库
                    intent = Intent(this, OtherOutListActivity::class.java)
                }
                else -> {
                    intent = null;
                    UIUtils.showToastDefault("未定义单据类型" + it.ftrantype);
                }
            }
            intent?.putExtra("FROM_FBILLNO", it.fBillNo)
            // For unmapped types the null intent is still passed to baseStartActivity; putExtra is
            // skipped by the safe call.
            baseStartActivity(intent);
        }
        findViewById<EditText>(R.id.et_scan_p533).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The setText("") below re-enters this watcher with empty text.
                val scanText = java.lang.String.valueOf(s).trim()
                if (!UIUtils.isNull(scanText)) {
                    currentXuLieHao = scanText;
                    // A scanner types its code one character at a time. The first character closes
                    // the gate and schedules one refresh 300 ms later. Characters that arrive
                    // within that time only update currentXuLieHao, so for "ABC123" the request
                    // sends the whole code. The gate reopens only when the request answers.
                    if (onlyScan) {
                        onlyScan = false;
                        //扫一箱,就只能提交一次,不能提交更多的!!!
                        findViewById<EditText>(R.id.et_scan_p533).postDelayed({
                            refreshData();
                            findViewById<EditText>(R.id.et_scan_p533).setText("")
                        }, 300)
                    }
                }
            }
        })
    }

    /**
     * currentXuLieHao is not cleared here, so a pull-to-refresh repeats the last scanned serial.
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_sign_p533).text.toString().trim()
        commitHttp()
    }

    /**
     * The page is raised before the request; failLoadMore undoes this if the request fails.
     */
    override fun onLoadMore() {
        //加载更多，在此处请求网络数据
        mPageNum++
        commitHttp()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p533).isRefreshing()) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p533).isRefreshing = false
        }
    }

    override fun onPause() {
        super.onPause();
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_back_p533));
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent, such as when the scanner is closed without a result, changes
        // nothing.
        if (data == null) {
            return
        }
        if (requestCode == XLH_REQUEST_CODE) {
            val codeTemp = data.getStringExtra(RESULT_CODE_BEAN)
            if (UIUtils.isNull(codeTemp)) {
                return
            }
            currentXuLieHao = codeTemp!!
            //清空当前没用的!!!
            findViewById<EditText>(R.id.et_sign_p533).setText("")
            refreshData()
        }
    }

    /**
     * xuliehao	查询的序列号
     * signInput	查询的批号
     * subjectType	查询批号和序列号标识 1序列号,2批号
     * actionType	  1:物料已调拨,2:物料未放行,3:物料未调拨
     * Fname	操作人
     */
    private fun commitHttp() {
        val map = HashMap<String, Any?>()
        // The limit of 10 must match the full-page test in succCommit, which decides whether
        // load-more continues.
        map["limit"] = 10
        //第几页
        map["page"] = mPageNum
        map["actiontype"] = actionType
        map["subjectType"] = subjectType
        map["signInput"] = currentSearch
        map["xuliehao"] = currentXuLieHao
        map["Fname"] = UIUtils.getUserBean().strUser
        // toParser only builds the call; await inside the flow runs it once launched in
        // lifecycleScope, which cancels it with the activity.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/wuliaoAllotCommit"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // catch comes after onEach, so an exception thrown inside succCommit, such as a JSON parse
        // error, also ends up in erroCommit.
        flow { val awaitResponse = await.await(); emit(awaitResponse); }.onEach {
            // Reset in both branches so the next scan can start a request.
            onlyScan = true;
            succCommit(it)
        }.catch { e ->
            onlyScan = true;
            erroCommit(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * 提交失败
     */
    private fun erroCommit(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Scans share commitHttp, so only a failed load-more (footer still loading) steps back.
     */
    private fun failLoadMore() {
        // For example, if loading page 3 fails, mPageNum goes back to 2 and the footer shows a
        // failure; retrying requests page 3 again. A refresh that fails on page 1 leaves the page
        // number alone.
        if (mPageNum > 1 && adapter?.loadMoreModule?.isLoading == true) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    /**
     * Rxhttp提交成功
     */
    private fun succCommit(responses: String) {
        stopRefresh();
        val it = JSON.parseObject(responses, WuLiaoFindFSourceFBillnoEditBean::class.java)
        // The server message is spoken and shown even when code is not 200. The list then stays
        // unchanged and a failed load-more is marked failed.
        playTextSpeachAndShowToast(it.message, true);
        if (it.code == 200) {
            val result = it.result
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // An empty list after the optional clear first shows content. If this reply also has
            // no rows, the empty retry view is shown instead, e.g. a refresh that returns 0 rows.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            //满页时还可继续加载
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                //本次没有更多了
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            failLoadMore()
        }
    }

    private fun showCurrentPop() {
        // The PopupWindow is built once on first use and reused afterwards.
        if (popCurrent == null) {
            popCurrent = PopupWindow(inflateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent != null && !popCurrent!!.isShowing) {
            // The back button serves only as the anchor; the popup fills the screen and is
            // centred.
            popCurrent!!.showAtLocation(findViewById<ImageView>(R.id.iv_back_p533), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintCurrentPop() {
        if (popCurrent != null && popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    /**
     * Only the search action starts a refresh. Returning false lets other actions keep their
     * default handling.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData();
            return true;
        }
        return false;
    }

    private fun initData() {
    }

    companion object {
        /**
         * Extra key under which the scanner returns its code, read in onActivityResult.
         */
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN";

        private const val XLH_REQUEST_CODE = 3
    }
}
