/*
 * Shows a paged, searchable list of reasons fetched from the server. The user can tap a row to
 * enter its quantity in a full-screen popup, and commit hands every row that has a quantity back
 * to the caller. refreshData and onLoadMore both go through sellPerson, which hands the reply to
 * succSellOrder or erroSellOrder. mPersons backs the adapter; isRefresh tells the next successful
 * reply to replace the list rather than append to it. currentPosition links the tapped row to the
 * popup's confirm button.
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
import com.MibeNex.app.adapter.ReasonBadListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessStartSecondBLPBean
import com.MibeNex.app.bean.ReasonBadListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

//不合格原因列表加返工数
class ReasonBadListActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * FROM_INDEX and FROM_BEAN are the intent extra keys read in initData: an int and a string
     * list.
     */
    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_SECOND_EDIT = 3
    }

    /**
     * The adapter is built on this same list object, so every change here needs a notify call on
     * the adapter.
     */
    private val mPersons = ArrayList<ReasonBadListBean.ResultBean>()
    /**
     * Rebuilt from scratch on each commit.
     */
    private val mSelectReason = ArrayList<ProcessStartSecondBLPBean>()
    private var isRefresh: Boolean = false
    /**
     * Latest request; refreshData cancels it so a reply for an older page cannot land in a freshly
     * refreshed list.
     */
    private var sellJob: Job? = null
    private var currentPosition: Int = 0//当前操作的条目角标
    private var adapter: ReasonBadListAdapter? = null
    private var inflateView: View?=null
    private var popupWindow: PopupWindow?=null
    private var stateView: StateView? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopName: TextView? = null
    private var etPopNum: EditText? = null
    private var tvPopSure: TextView? = null
    private var fromIndex: Int = 0
    /**
     * Sent as fgxnum; stays empty when the FROM_BEAN list is missing or empty.
     */
    private var fromGXNum: String = ""
    /**
     * 1-based page number; onLoadMore raises it before the request, and failLoadMore lowers it
     * again.
     */
    private var mPageNum = 1
    /**
     * The keyword is captured only on refresh, so load-more pages keep the earlier search even if
     * the box text has changed since.
     */
    private var currentSearch = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reason_list_layout)
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        // The popup content is inflated once here and reused by showPop every time.
        inflateView = View.inflate(this, R.layout.pop_reason_bad_edit_layout, null)
        llPopRoot = inflateView?.findViewById(R.id.ll_root_p371)
        tvPopName = inflateView?.findViewById(R.id.tv_name_p371)
        etPopNum = inflateView?.findViewById(R.id.et_num_p371)
        tvPopSure = inflateView?.findViewById(R.id.tv_sure_p371)

        // StateView overlays this frame; its retry view uses empty_data, so showRetry in
        // succSellOrder also serves as the empty-list state.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p369_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p369_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_p369_worker).layoutManager = linearLayoutManager
        adapter = ReasonBadListAdapter(R.layout.reason_bad_list_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.iv_select_p85)
        // With auto load-more on, scrolling to the end calls onLoadMore until loadMoreEnd is
        // signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p369_worker).adapter = adapter
    }

    private fun initData() {
        // Falls back to -1 when the extra is absent.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        var fromStrings = intent.getStringArrayListExtra(FROM_BEAN)
        if (null != fromStrings && fromStrings.isNotEmpty()) {
            fromGXNum = fromStrings[0]
        }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p369_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p369_search).setText("")
        }
        findViewById<ImageView>(R.id.iv_p369_add).setOnClickListener {
            baseStartActivity(Intent(this@ReasonBadListActivity, AddWorkerActivity::class.java))
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        });
        findViewById<SwipeRefreshLayout>(R.id.sw_p369_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p369_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_p369_query).setOnClickListener {
            refreshData()
        }
        llPopRoot?.setOnClickListener { hintPop() }
        tvPopSure?.setOnClickListener {
            val popNum = etPopNum?.text.toString().trim()
            hintPop()
            // Blank input leaves the row's earlier value unchanged, but the row is still redrawn
            // below.
            if (!UIUtils.isNull(popNum)) {
                val reasonBadBean = mPersons[currentPosition]
                reasonBadBean.fQtyBLP = UIUtils.getNumBigDecimal(popNum)//设置反工数
            }
            adapter?.notifyItemChanged(currentPosition)
        }
        // Collects only the rows whose fQtyBLP is not flagged by UIUtils.isNull, then returns them
        // under RESULT_DATA_BEAN with RESULT_OK.
        findViewById<TextView>(R.id.tv_commit_p369).setOnClickListener {
            mSelectReason.clear()
            for (reasonBadBean in mPersons) {
                if (!UIUtils.isNull(reasonBadBean.fQtyBLP)) {
                    mSelectReason.add(
                        ProcessStartSecondBLPBean(
                            reasonBadBean.fID,
                            reasonBadBean.fName,
                            reasonBadBean.fQtyBLP
                        )
                    )
                }
            }
            var intent = Intent()
            intent.putExtra("RESULT_DATA_BEAN", mSelectReason as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // The position must be stored before showPop, which reads mPersons[currentPosition] to
        // prefill the popup.
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            showPop()
        }

    }

    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }
    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Snapshot of the search text that sellPerson and later load-more pages will use.
        currentSearch = findViewById<EditText>(R.id.et_p369_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p369_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p369_refresh).isRefreshing = false
        }
    }


    private fun sellPerson() {
        val search: String = currentSearch
        //入参
        val params: MutableMap<String, Any?> = HashMap()
        params["fgxnum"] = fromGXNum
        params["keyword"] = search
        // The page size of 10 must match the size == 10 check in succSellOrder that decides
        // whether more pages exist.
        params["limit"] = "10"
        params["page"] = mPageNum
        val call = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/blpnrReasonList"))
            .addAll(params).toParser(object : SimpleParser<String>() {})
        // A one-value flow collected in lifecycleScope, so the handlers run on the main thread.
        // catch sits downstream of onEach, so it also receives errors thrown while parsing in
        // succSellOrder.
        sellJob = flow {
            emit(call.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }
            .launchIn(lifecycleScope)
    }

    /**
     * Network and parse failures end here: the spinner is stopped, the page counter is reset and
     * the message is shown.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A failed first page only clears isRefresh, which keeps the current list; the next refresh
     * sets the flag again.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            // The failed page is asked for again on the next load-more.
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    /**
     * The reply is parsed with fastjson; a malformed body throws into the flow's catch.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        var responsesBean: ReasonBadListBean = JSON.parseObject(
            responses,
            ReasonBadListBean::class.java
        )
        // Any other code shows the message, steps a failed next page back and clears isRefresh;
        // the list stays.
        if (null != responsesBean.code && responsesBean.code == 200) {
            var result = responsesBean.result
            if (isRefresh) {//刷新数据清除数据
                mPersons.clear()
                isRefresh = false
            }
            // Example: a refresh that returns no rows clears the list, shows the content and then
            // switches to the retry (empty) view.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (null == result || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (null != result && !result.isEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            //判断是否加载更多
            if (null != result && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            failLoadMore()
            UIUtils.showToastDefault(responsesBean.message)
        }
    }

    //弹出界面
    private fun showPop() {
        // Created lazily, once, and sized to fill the screen; llPopRoot's click handler closes it
        // when tapped outside the card.
        if (null == popupWindow) {
            popupWindow = PopupWindow(
                inflateView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Focusable with input mode NEEDED so the EditText can take the keyboard; ADJUST_RESIZE
        // lets the layout shrink above it.
        if (null != popupWindow && !popupWindow!!.isShowing) {
            popupWindow!!.isFocusable = true
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popupWindow!!.showAtLocation(
                findViewById<ImageView>(R.id.iv_p369_back),
                Gravity.CENTER,
                0,
                0
            )
            //设置默认参数
            if (mPersons.isNotEmpty()) {
                var reasonBadBean = mPersons[currentPosition]
                tvPopName?.text = UIUtils.nullClear(reasonBadBean.fName)
                // Preloads the row's current fQtyBLP, formatted by UIUtils.getNumBigDecimal, so
                // confirming without edits keeps it.
                etPopNum?.setText(UIUtils.getNumBigDecimal(reasonBadBean.fQtyBLP))
            }
        }
    }

    private fun hintPop() {
        // The back button serves only as a view whose window is used to hide the keyboard before
        // the popup closes.
        val tView: View = findViewById<ImageView>(R.id.iv_p369_back)
        UIUtils.hideInput(tView)
        if (null != popupWindow && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismisses the popup before destruction so its window is not left attached to a finished
        // activity.
        hintPop()
        super.onDestroy()
    }
}
