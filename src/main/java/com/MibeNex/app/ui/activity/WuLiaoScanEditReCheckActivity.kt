/*
 * Shows the material list of one scanned box and has each item rechecked by scanning its serial
 * number before the box is committed. Box and serial codes arrive from two text fields or from
 * ScanCodeHMSActivity results, and all of them go through xiangHaoOrXLH into getSellOrder.
 * getSellOrder posts the current box, serial, commit value and page to /api/app2/recheckXiangHao,
 * and succOrderOfShelf then acts on the response code. The pieces share mutable state:
 * currentXiang, currentXLH, currentCommit, mPageNum, isRefresh and onlyScan. That state decides
 * what the next request sends and how its reply changes the list.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoScanEditReChechAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WuLiaoScanEditReChechBean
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

//物料编辑复核---列表
class WuLiaoScanEditReCheckActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Backing list handed to the adapter itself. It is only changed in place and then followed by
     * notifyDataSetChanged, so replacing it would detach the adapter.
     */
    private val mPerson: MutableList<WuLiaoScanEditReChechBean.ResultBean> =
        java.util.ArrayList<WuLiaoScanEditReChechBean.ResultBean>()
    private var adapter: WuLiaoScanEditReChechAdapter? = null
    private var stateView: StateView? = null
    /**
     * Set by refreshData so that the next 200 reply clears the list before appending. A failure, a
     * 402 reply or any unknown code resets it, so a later reply appends instead.
     */
    private var isRefresh: Boolean = false
    /**
     * Stays empty until the commit button succeeds, and is sent as "commit" on every request after
     * that. Only a 202 reply clears it again.
     */
    private var currentCommit = ""
    private var currentXiang: String = ""
    private var currentXLH: String = ""
    private var onlyScan = true
    /**
     * One-based page number. onLoadMore raises it, refreshData resets it, and a failed load-more
     * lowers it.
     */
    private var mPageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_edit_recheck_layout)
        // initView must run before initListener, because initListener attaches the retry handler
        // through stateView. If stateView were still null, the safe call would silently skip that
        // handler.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is empty_data, so an empty list shows it, and tapping it reloads page
        // 1.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p501))
        stateView?.setRetryResource(R.layout.empty_data)
        val refreshLayout: SwipeRefreshLayout? = findViewById(R.id.refresh_p501)
        refreshLayout?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))//设置进度动画的颜色
        val sellOrderList: RecyclerView? = findViewById(R.id.rv_order_p501)
        // A missing RecyclerView id throws here.
        sellOrderList!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoScanEditReChechAdapter(R.layout.wuliao_scan_edit_recheck_item_layout, mPerson)
        // The adapter calls onLoadMore on its own when the user scrolls near the end of the list.
        adapter!!.loadMoreModule.isAutoLoadMore = true
        adapter!!.loadMoreModule.setOnLoadMoreListener(this)
        sellOrderList.adapter = adapter
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<ImageView?>(R.id.iv_delete_p501)?.setOnClickListener {
            findViewById<EditText?>(R.id.et_xiang_p501)?.setText("")
        }
        findViewById<SwipeRefreshLayout?>(R.id.refresh_p501)?.setOnRefreshListener {
            //下拉刷新
            refreshData()
        }
        findViewById<ImageView?>(R.id.iv_back_p501)?.setOnClickListener {
            this.finish()
        }
        // The scanned box number comes back through onActivityResult under REQUEST_CODE_XIANG.
        findViewById<TextView>(R.id.tv_xianghao_p501)?.setOnClickListener {
            val intent = Intent(this@WuLiaoScanEditReCheckActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SCAN_XIANG)  //箱号
            baseStartActivityForResult(intent, REQUEST_CODE_XIANG)
        }
        // The scanned serial comes back under XLH_REQUEST_CODE.
        findViewById<TextView?>(R.id.tv_scaner_p501)?.setOnClickListener {
            val intent = Intent(this@WuLiaoScanEditReCheckActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_XLH)  //序列号
            baseStartActivityForResult(intent, XLH_REQUEST_CODE)
        }

        findViewById<TextView?>(R.id.tv_commit_p501)?.setOnClickListener {
            // An empty list ignores the tap. Only loaded rows are checked, so with 3 rows and one
            // still at isSelected 0 the user hears the prompt and no request is sent.
            if (!mPerson.isEmpty()) {
                for (i in mPerson.indices) {
                    if (mPerson[i].isSelected == 0) {
                        playTextSpeachAndShowToast("请继续复核物料", isShow = true)
                        return@setOnClickListener
                    }
                }
                // The commit request repeats the current box as both xianghao and commit, and it
                // uses whatever mPageNum currently holds.
                currentCommit = currentXiang
                getSellOrder()
            }
        }

        findViewById<EditText?>(R.id.et_xiang_p501)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // onlyScan lets one scan through at a time. It is set false here and set true again
            // only after a request returns, fails, or is refused for lack of a box number. The
            // field's text is read and handled 500 ms later and the field is then cleared. Clearing
            // fires this watcher again, but empty text does nothing.
            override fun afterTextChanged(s: Editable?) {
                var scanTxt = s.toString().trim()
                if (!UIUtils.isNull(scanTxt) && onlyScan) {
                    onlyScan = false
                    findViewById<EditText?>(R.id.et_xiang_p501)?.postDelayed({
                        xiangHaoOrXLH(1, findViewById<EditText?>(R.id.et_xiang_p501)?.text?.toString()?.trim())
                        findViewById<EditText?>(R.id.et_xiang_p501)?.setText("")
                    }, 500)
                }
            }
        })
        findViewById<EditText?>(R.id.et_scan_p501)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Mirrors the box watcher but uses kind 2. It shares the same onlyScan flag, so a
            // pending box scan also blocks serial scans and the other way round.
            override fun afterTextChanged(s: Editable?) {
                var scanTxt = s.toString().trim()
                if (!UIUtils.isNull(scanTxt) && onlyScan) {
                    onlyScan = false
                    findViewById<EditText?>(R.id.et_scan_p501)?.postDelayed({
                        xiangHaoOrXLH(2, findViewById<EditText?>(R.id.et_scan_p501)?.text?.toString()?.trim())
                        findViewById<EditText?>(R.id.et_scan_p501)?.setText("")
                    }, 500)
                }
            }
        })
    }

    /**
     * Page 1 with isRefresh set means a successful reply replaces the list rather than extending
     * it.
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        mPageNum++
        // A page load carries no serial; a scanned one was already sent.
        currentXLH = ""
        getSellOrder()
    }

    /**
     * Called on both the success and the failure path, so the pull-down spinner always stops once
     * a reply or an error arrives.
     */
    private fun stopRefresh() {
        findViewById<SwipeRefreshLayout?>(R.id.refresh_p501)?.apply {
            if (isRefreshing) {
                isRefreshing = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an Intent is ignored. The scanned text is read from the
        // RESULT_CODE_BEAN extra.
        data ?: return
        when (requestCode) {
            REQUEST_CODE_XIANG -> {//箱号
                xiangHaoOrXLH(1, data.getStringExtra(RESULT_CODE_BEAN))
            }
            XLH_REQUEST_CODE -> {//扫码
                xiangHaoOrXLH(2, data.getStringExtra(RESULT_CODE_BEAN))
            }
        }
    }

    /**
     * Kind 1 stores a box number, kind 2 a serial number. Only the text before the first '$' is
     * kept, so "B01$7" becomes "B01". Kotlin's split always returns at least one element, so this
     * branch always runs: a box reloads page 1, a serial is sent without touching the loaded pages.
     */
    private fun xiangHaoOrXLH(xiangHao: Int, scanTxt: String?) {
        scanTxt ?: return
        val split = scanTxt.split("\\$".toRegex())
        if (split.isNotEmpty()) {
            when (xiangHao) {
                1 -> currentXiang = split[0]
                2 -> currentXLH = split[0]
            }
            if (xiangHao == 1) refreshData() else getSellOrder()
        }
    }

    private fun getSellOrder() {
        // Without a box number nothing is sent. The pending serial is dropped and the scan gate
        // reopens so the user can scan a box.
        if (UIUtils.isNull(currentXiang)) {
            playTextSpeachAndShowToast("请先扫描箱号", isShow = true)
            currentXLH = ""
            onlyScan = true
        } else {
            val paramsMap: MutableMap<String, Any?> = java.util.HashMap()
            paramsMap["xianghao"] = currentXiang //箱号
            paramsMap["xlh"] = currentXLH//序列号
            paramsMap["commit"] = currentCommit  //提交箱号
            // The limit of 10 must match the size check in succOrderOfShelf that ends load-more;
            // change both together.
            paramsMap["limit"] = 10
            paramsMap["page"] = mPageNum
            paramsMap["Fname"] = UIUtils.getUserBean()?.fname

            // The SimpleParser<String> hands back the raw body, which succOrderOfShelf parses with
            // fastjson.
            val call = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/recheckXiangHao"))
                .addAll(paramsMap)
                .toParser<String>(object : SimpleParser<String>() {})
            // The flow emits the single awaited response. onEach sits upstream of catch, so an
            // exception thrown inside succOrderOfShelf lands in catch as well as network errors.
            // launchIn(lifecycleScope) cancels the call when the activity is destroyed.
            flow {
                emit(call.await())
            }
                .onEach {
                    // Logs the raw response body before it is handled.
                    KLog.e(
                        javaClass,
                        "exception",
                        it
                    )
                    onlyScan = true
                    succOrderOfShelf(it)
                }
                .catch {
                    KLog.e(
                        javaClass,
                        "exception",
                        it.message
                    )
                    onlyScan = true
                    erroOrderOfShelf(it)
                }.launchIn(lifecycleScope)
        }
    }

    /**
     * Reports a request or handling failure. isRefresh is cleared, so the list is kept and a later
     * success appends to it.
     */
    private fun erroOrderOfShelf(error: Throwable) {
        stopRefresh()
        // Serial scans share getSellOrder, so only a failed load-more (footer still loading) steps back.
        if (mPageNum > 1 && adapter?.loadMoreModule?.isLoading == true) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        playTextSpeachAndShowToast(error.message, isShow = true)
    }

    private fun succOrderOfShelf(
        responses: String?,
    ) {
        stopRefresh()
        val orderBean = JSON.parseObject(responses, WuLiaoScanEditReChechBean::class.java)
        // Each reply code takes a different path: 200 brings a page of items, 201 confirms a
        // serial, 401 rejects the box, 402 is refused, 202 means the box was committed, and any
        // other code is spoken back to the user.
        when (orderBean.getCode()) {
            200 -> {
                currentXLH = ""
                val ulist = orderBean.getResult()
                if (isRefresh) {
                    mPerson.clear()
                    isRefresh = false
                }
                // This case covers the first page or a refresh. For example, a refresh that
                // returns 0 rows clears the list, shows the content view and then switches to the
                // empty_data view.
                if (mPerson.isEmpty()) {
                    stateView?.showContent()
                    if (ulist == null || ulist.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (ulist != null && !ulist.isEmpty()) {
                    mPerson.addAll(ulist)
                    adapter?.notifyDataSetChanged()
                }
                // With 23 items the pages return 10, 10 and 3 rows. The first two call
                // loadMoreComplete, and the third calls loadMoreEnd and stops further loading.
                val loadMoreModule = adapter?.loadMoreModule
                // Load-more is ended when a page comes back shorter than the page limit.
                if (ulist == null || ulist.size < 10) {
                    loadMoreModule?.loadMoreEnd(false)
                } else {
                    loadMoreModule?.loadMoreComplete()
                }
                setCount(orderBean.getTotalCount())
                playTextSpeachAndShowToast(orderBean.getMessage(), isShow = true)
            }
            // Each returned row is matched by fid against every loaded row. An unchecked match is
            // marked 1 and the user hears "成功", while one already marked gives "重复". Matches on
            // pages not yet loaded produce no message.
            201 -> {
                val listResult = orderBean.result
                if (!mPerson.isEmpty()) {
                    if (listResult != null && !listResult.isEmpty()) {
                        for (scanbean in listResult) {
                            for (i in mPerson.indices) {
                                if (scanbean.fid == mPerson[i].fid) {
                                    if (mPerson[i].isSelected == 0) {
                                        mPerson[i].setSelected(1)
                                        playTextSpeachAndShowToast("成功", isShow = true)
                                    } else {
                                        playTextSpeachAndShowToast("重复", isShow = true)
                                    }
                                }
                            }
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
            // Dropping the box number makes getSellOrder refuse further serial scans until a new
            // box is scanned. The loaded list stays on screen.
            401 -> {
                currentXiang = ""
                playTextSpeachAndShowToast(orderBean.getMessage(), isShow = true)
            }
            402 -> {
                isRefresh = false
                playTextSpeachAndShowToast(orderBean.getMessage(), isShow = true)
            }
            // After a commit, the box, serial, commit value and list are all reset, so the next
            // scan must start with a new box.
            202 -> {
                currentXiang = ""
                currentXLH = ""
                currentCommit = ""
                mPerson.clear()
                adapter?.notifyDataSetChanged()
                playTextSpeachAndShowToast(orderBean.getMessage(), isShow = true)
                setCount(orderBean.getTotalCount())
            }
            else -> {
                isRefresh = false
                playTextSpeachAndShowToast(orderBean.getMessage(), isShow = true)
            }
        }
    }

    /**
     * A null or empty total leaves the previously shown count unchanged.
     */
    private fun setCount(totalCount: String?) {
        if (!UIUtils.isNull(totalCount)) {
            val wuliaoCount = findViewById<TextView?>(R.id.tv_total_p501)
            wuliaoCount?.text = String.format("汇总: %s", UIUtils.getNumBigDecimal(totalCount))
        }
    }

    private fun initData() {

    }

    /**
     * RESULT_CODE_BEAN is the extra key for scanner results. Request codes 5 and 6 tell a box scan
     * apart from a serial scan in onActivityResult.
     */
    companion object {
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN"
        private const val REQUEST_CODE_XIANG = 5
        private const val XLH_REQUEST_CODE = 6
    }
}
