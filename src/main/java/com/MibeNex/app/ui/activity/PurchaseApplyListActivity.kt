/*
 * Shows a paged, filterable list of purchase applications and lets the user open, delete or add
 * one. Status tabs, the related toggle, the search box and a date range returned by a filter
 * screen all set fields that getSellPerson sends. refreshData restarts at page 1, the adapter's
 * load-more asks for the next page, and succSellOrder merges each reply into mPersons. A delete
 * uses the same request with type 1 and is confirmed by code 521. When UIUtils.isNingXinT() is
 * true, another list endpoint is used and a separate request may fill a full-screen popup from the
 * outTime list.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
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
import com.MibeNex.app.adapter.PurchaseApplyAdapter
import com.MibeNex.app.adapter.PurchaseApplyOutTimeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseApplyListBean
import com.MibeNex.app.bean.PurchaseApplyOutTimeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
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

class PurchaseApplyListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    companion object {
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
        /**
         * Request code for the filter screen; onActivityResult reads a start and end time from
         * REQUEST_FILT_BEAN under this code.
         */
        const val REQUEST_CODE_FILT = 3
    }

    private var stateView: StateView? = null
    /**
     * Set once in initData; it chooses the list endpoint and whether the outTime request runs at
     * start.
     */
    private var ningXin = false
    /**
     * True from refreshData until the next reply, so succSellOrder knows to replace rows rather
     * than append them.
     */
    private var isRefresh: Boolean = false
    /**
     * Search text captured at refresh time, so later pages reuse the same keyword even if the box
     * is edited meanwhile.
     */
    private var currentSearch = ""
    /**
     * Only list fetches (type 0) are kept here, so a refresh cancels a pending page but never a
     * pending delete.
     */
    private var sellOrderJob: Job? = null
    /**
     * Selected status tab, 0 to 3; getSellPerson maps it to the fstatus value sent.
     */
    private var currentStatus: Int = 0
    /**
     * Row last tapped or swiped; the delete request and the 521 reply both index by it.
     */
    private var currentPosition: Int = 0
    /**
     * Either 0 or 5, flipped by the related-bill tab and sent as "related".
     */
    private var currentRelated: Int = 0
    /**
     * One-based page number; onLoadMore raises it before the request and failLoadMore lowers it
     * again on failure.
     */
    private var mPageNum = 1
    private val mPersons = ArrayList<PurchaseApplyListBean.ResultBean>()
    private var adapter: PurchaseApplyAdapter? = null
    private var adapterOutTime: PurchaseApplyOutTimeListAdapter? = null
    private var inflate: View? = null
    private var tvPopClose: TextView? = null
    private var rvPopWl: RecyclerView? = null
    private var llPopRoot: LinearLayout? = null
    private var popupWindow: PopupWindow? = null
    private val mPersonsOutTime = ArrayList<PurchaseApplyOutTimeListBean.ResultBean>()
    /**
     * Empty until the filter screen returns a range, then sent with every list request.
     */
    private var startTime = ""
    private var endTime = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_apply)
        initView()
        initData()
        initListener()

    }

    private fun initView() {
        // The popup view is inflated once here and reused by every showOutTimePop call.
        inflate = View.inflate(this@PurchaseApplyListActivity, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById<LinearLayout>(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        tvPopClose = inflate?.findViewById(R.id.tv_fclose_p181)
        rvPopWl?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterOutTime = PurchaseApplyOutTimeListAdapter(R.layout.purchase_apply_outtime_item_layout, mPersonsOutTime)
        rvPopWl?.adapter = adapterOutTime

        val parentView = findViewById<FrameLayout>(R.id.ll_root_p228)
        // The state view covers the list container; its retry layout is the empty-data view shown
        // when a first page has no rows.
        stateView = StateView.inject(parentView)
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p228).setColorSchemeColors(

            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<SlideRecyclerView>(R.id.rv_parent_p228).layoutManager =
            LinearLayoutManager(this@PurchaseApplyListActivity, RecyclerView.VERTICAL, false)
        adapter =
            PurchaseApplyAdapter(R.layout.purchase_apply_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_delete_p229)
        // Load-more fires on its own near the end of the list and calls onLoadMore.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_parent_p228).adapter = adapter
        findViewById<EditText>(R.id.et_search_p228).setOnEditorActionListener(this)


    }

    private fun initData() {
        val stringExtra = intent.getStringExtra(FROM_FBILLNO)
        // A bill number passed in by the caller prefills the search box before the first load
        // reads it.
        findViewById<EditText>(R.id.et_search_p228).setText(UIUtils.nullClear(stringExtra))
        ningXin = UIUtils.isNingXinT()
        // Highlights tab 3 and starts the first list load through setStatus.
        setStatus(3)
        if (ningXin) {
            // Action 1 is sent at start; the popup close button sends action 2.
            timeOutOneMonthHttp(1)
        }

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_deletefilt_p228).setOnClickListener {
            // Status 0 clears every tab and the related toggle.
            setStatus(0)
        }
        findViewById<TextView>(R.id.tv_check_p228).setOnClickListener {
            setStatus(1)
        }
        findViewById<TextView>(R.id.tv_uncheck_p228).setOnClickListener {
            setStatus(2)
        }
        findViewById<TextView>(R.id.tv_needcheck_p228).setOnClickListener {
            setStatus(3)
        }
        findViewById<TextView>(R.id.tv_relatedbill_p228).setOnClickListener {
            setStatus(5)
        }
        llPopRoot?.setOnClickListener {
            // Tapping anywhere on the popup root closes it without sending anything.
            dismissOutTimePop()
        }
        tvPopClose?.setOnClickListener {
            timeOutOneMonthHttp(2)
            dismissOutTimePop()
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p228).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_back_p228).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_p228_add).setOnClickListener {
            permissionHttp()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<ImageView>(R.id.iv_filt_p228).setOnClickListener {
            baseStartActivityForResult(Intent(this, PurchaseApplyFiltActivity::class.java), REQUEST_CODE_FILT)
        }
        findViewById<ImageView>(R.id.iv_delete_p228).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p228).setText("")
            refreshData()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            // ResultBean must be Serializable for this cast and the detail screen's extra.
            val resultBean = mPersons.get(position)
            val intent = Intent(this, PurchaseApplyDetailActivity::class.java)
            intent.putExtra("FROM_PURCHASE_APPLY_BEAN", resultBean as Serializable)
            baseStartActivity(intent)
        }
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            currentPosition = position
            val viewId = view.id
            if (viewId == R.id.tv_delete_p229) {
                // Sends a delete for mPersons[currentPosition]; the row leaves the list only when
                // the reply has code 521.
                getSellPerson(1)
            }
            // Closes the swiped menu whether or not the delete button was the view tapped.
            findViewById<SlideRecyclerView>(R.id.rv_parent_p228).closeMenu();

        }
    }

    /**
     * Tabs 1 to 3 are exclusive and leave the related toggle alone; 5 toggles related without
     * touching the status tabs; any other value resets both. Each case ends in a refresh.
     */
    private fun setStatus(i: Int) {
        when (i) {
            1, 2, 3 -> {
                findViewById<TextView>(R.id.tv_check_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_needcheck_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                when (i) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_check_p228).background =
                            UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_uncheck_p228).background =
                            UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tv_needcheck_p228).background =
                            UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                    }
                }
                currentStatus = i
            }
            5 -> {
                if (currentRelated == 0) {
                    findViewById<TextView>(R.id.tv_relatedbill_p228).background =
                        UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                    currentRelated = 5
                } else {
                    findViewById<TextView>(R.id.tv_relatedbill_p228).background =
                        UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                    currentRelated = 0
                }
            }
            else -> {
                findViewById<TextView>(R.id.tv_check_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_needcheck_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_relatedbill_p228).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 0
                currentRelated = 0

            }
        }
        refreshData()
    }

    override fun onLoadMore() {
        mPageNum++
        getSellPerson(0)
    }

    private fun refreshData() {
        // Cancelling first stops an older page reply from being appended after the list has been
        // reset.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // Trimmed, so "  A12 " searches for "A12".
        currentSearch = findViewById<EditText>(R.id.et_search_p228).text.toString().trim()
        getSellPerson(0)
    }

    private fun stopRefresh() {
        // Only a pull-to-refresh starts the spinner, so other loads leave it alone.
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p228).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p228).isRefreshing = false

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent is ignored whatever the result code.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_FILT_BEAN)
                // Element 0 is the start and element 1 is the end; an empty list keeps the old
                // range and skips the refresh.
                if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
                    startTime = stringArrayListExtra[0]
                    endTime = stringArrayListExtra[1]
                    refreshData()
                }
            }
        }
    }

    private fun permissionHttp() {
        val maps = HashMap<String, Any>()
        // Fixed access-check fields; only the device model and the current user vary between
        // calls.
        maps["fapp"] = "SYERP"
        maps["ffunc"] = "New"
        maps["ffrm"] = "70"
        maps["FSrcMac"] = "1"
        maps["Fstation"] = Build.MODEL
        maps["fname"] = UIUtils.getUserBean().getStrUser()
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(maps)
            .toParser<String>()
        // Collected in lifecycleScope, so the check stops when the activity is destroyed; network
        // errors reach erroPermissionOrder through catch.
        flow {
            emit(await.await())
        }.onEach {
            succPermissionOrder(it)
        }.catch {
            erroPermissionOrder(it)
        }.launchIn(lifecycleScope)
    }


    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(responses: String) {
        val map = JSON.parseObject(responses)
        // Code 200 opens the add screen; any other code shows the server message instead.
        when (map["code"] as Int) {
            200 -> {
                baseStartActivity(Intent(this, AddPurchaseApplyActivity::class.java))
            }
            else -> {
                UIUtils.showToastDefault(map["message"] as String?)

            }
        }
    }

    private fun getSellPerson(type: Int) {
        // The ningXin endpoint replaces the default; both get the same parameters.
        val url = if (ningXin) "/api/app2/getPurApplyOrdAllDetailASD" else "/api/app2/getPurApplyOrd"
        val key = currentSearch
        val maps = HashMap<String, Any?>()
        // Tab to server value: 0 gives "", 1 gives "1", 2 gives "0", 3 gives "2". For example, tab
        // 2 sends fstatus "0".
        maps["fstatus"] = if (currentStatus == 0) "" else if (currentStatus == 1) {
            "1"
        } else if (currentStatus == 2) {
            "0"
        } else if (currentStatus == 3) {
            "2"
        } else ""
        if (1 == type) {
            // Only type 1 adds the id to delete; the rest of the request repeats the current
            // filters and page.
            maps["deleteFinterid"] = mPersons[currentPosition].fInterID
        }
        maps["related"] = currentRelated
        maps["keyword"] = key
        // Page size 10; succSellOrder treats a full page of 10 as a sign that more may follow.
        maps["limit"] = "10"
        maps["page"] = mPageNum
        maps["start_time"] = startTime
        maps["end_time"] = endTime
        val await = RxHttp.postJson(UIUtils.getHttpUrl(url))
            .addAll(maps)
            .toParser<String>()
        val job = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it, type)
        }.catch { error ->
            KLog.e(javaClass, "exception", error.message)
            erroSellOrder(error, type)

        }.launchIn(lifecycleScope)
        // A delete job is left out so refreshData will not cancel it.
        if (type == 0) sellOrderJob = job
    }

    private fun erroSellOrder(error: Throwable, type: Int) {
        // Stops the spinner and rolls back a failed page before telling the user.
        stopRefresh()
        failLoadMore(type)
        UIUtils.showToastDefault(error.message)
    }

    /**
     * A failed next page (type 0, page above 1) steps the page back and marks load-more failed.
     */
    private fun failLoadMore(type: Int) {
        if (type == 0 && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Clears a pending refresh, so the next reply appends to the rows still shown.
        if (type == 0) isRefresh = false
    }

    private fun succSellOrder(responses: String, type: Int) {
        stopRefresh()
        val bean = JSON.parseObject(responses, PurchaseApplyListBean::class.java)
        when (bean.code) {
            200 -> {
                val result = bean.result
                // The old rows are cleared only when a successful reply arrives, so they stay
                // visible while a refresh is loading. If the request fails, isRefresh is cleared
                // and they stay.
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                if (mPersons.isEmpty()) {

                    // With no rows to show, content is shown first, then swapped for the empty
                    // view if the reply had no rows either.
                    stateView?.showContent()
                    if (result == null || result.isEmpty()) {
                        stateView?.showRetry()
                        // Redraws the list, which the clear above may have emptied.
                        adapter?.notifyDataSetChanged()

                    }

                }
                if (result != null && result.isNotEmpty()) {
                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }
                // Example: a page of 10 keeps load-more open; a page of 7 or a null result ends it
                // with no more pages.
                if (result != null && result.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
            // 521 confirms the deletion sent with type 1. The adapter removes the row at
            // currentPosition and rebinds the rows after it; when the last row goes, the load-more
            // row goes too and the whole list is refreshed.
            521 -> {
                adapter?.removeAt(currentPosition)
                UIUtils.showToastDefault(bean.message)
            }
            else -> {
                // Any other code is handled like a network error for a list page, but keeps the
                // spinner already stopped above.
                failLoadMore(type)
                UIUtils.showToastDefault(bean.message)
            }
        }


    }

    /**
     * Action is 1 at start and 2 when the popup is closed; the same reply handler runs for both.
     */
    private fun timeOutOneMonthHttp(type: Int) {
        val params = HashMap<String, Any>()
        params["action"] = type
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/outTimePurchaseApply"))
            .addAll(params)
            .toParser<String>()
        flow {
            emit(await.await())
        }.onEach {
            succTimeOut(it)
        }.catch {
            erroTimeOut(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroTimeOut(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succTimeOut(responses: String) {
        val bean = JSON.parseObject(responses, PurchaseApplyOutTimeListBean::class.java)
        if (bean.code == 200) {
            // The popup appears only when the list has rows; the rows replace the previous ones.
            bean.result?.apply {
                if (this.isNotEmpty()) {
                    mPersonsOutTime.clear()
                    mPersonsOutTime.addAll(this)
                    adapterOutTime?.notifyDataSetChanged()
                    showOutTimePop()
                }
            }
        }
        // The server message is shown for every reply, even on success.
        UIUtils.showToastDefault(bean.message)

    }

    private fun showOutTimePop() {
        if (popupWindow == null) {
            // -1 for width and height is MATCH_PARENT, so the popup fills the screen.
            popupWindow = PopupWindow(inflate, -1, -1)

        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            // The back icon only supplies the window to attach to; Gravity.CENTER with zero
            // offsets centres the popup.
            popupWindow?.showAtLocation(findViewById<ImageView>(R.id.iv_back_p228), Gravity.CENTER, 0, 0)

        }

    }

    private fun dismissOutTimePop() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow?.dismiss()

        }

    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action refreshes and is consumed; other actions fall through to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    override fun onDestroy() {
        // Dismissed before the activity goes, so the popup window does not outlive it.
        dismissOutTimePop()
        super.onDestroy()
    }

}
