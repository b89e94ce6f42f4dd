/*
 * Shows a paged, filterable list of process time records from the server. When the screen is
 * opened with a bill number and process number, the user can pick records and return them to the
 * caller. onCreate builds the views, reads the launch extras and starts the first load. Every
 * reload goes through refreshData, which resets the page and bumps refreshGen; onLoadMore only
 * advances the page, and both call sellOrder. sellOrder posts the current filters, and
 * succSellOrder or erroSellOrder then replace or append rows in mPerson, the list the adapter
 * shows.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProcessTimeAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessTimeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.io.Serializable

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

class ProcessTimeListActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Rows shown by the adapter. They are cleared and appended in place, and each change is
     * followed by a notify call on the adapter.
     */
    private var mPerson = ArrayList<ProcessTimeListBean.ResultBean>()
    /**
     * Launch extra: index 0 is sent as fbillno and index 1 as gxnumber. When it is empty the list
     * is only browsed and nothing can be committed.
     */
    private var fromArray = ArrayList<String>()
    /**
     * Filter screen result: indexes 1 and 2 are sent as start_time and end_time, and index 0 is
     * not read here.
     */
    private var searchArray = ArrayList<String>()
    /**
     * Page to request, starting at 1: refresh resets it, load-more increments it, and a failed
     * load-more rolls it back.
     */
    private var mPageNum = 1
    private var adapter: ProcessTimeAdater? = null
    /**
     * Marks a pending refresh, so that the next successful reply replaces the list instead of
     * appending to it.
     */
    private var isRefresh = false
    private var stateView: StateView? = null
    /**
     * Counts refreshes. Each request captures the value it started with, and its reply is dropped
     * if a later refresh has started since.
     */
    private var refreshGen = 0

    /**
     * Sent as the type parameter and holds one of the STATE_ constants; hintStatePop also uses it
     * to pick the label text.
     */
    private var currentState = STATE_ALL
    private var pop: PopupWindow? = null
    private var flPopUnRoot: FrameLayout? = null
    private var tvPopUnAll: TextView? = null
    private var tvPopUnStart: TextView? = null
    private var tvPopUnPause: TextView? = null
    private var tvPopUnComplete: TextView? = null

    /**
     * Popup content, inflated once here and reused by the PopupWindow that showStatePop creates on
     * first use.
     */
    private var inflate: View? = null

    companion object {
        private const val FILT_TIME_REQUEST_CODE = 4
        private const val STATE_ALL = 0
        private const val STATE_START = 1
        private const val STATE_PAUSE = 2
        private const val STATE_COMPLETE = 3
        const val FROM_BEAN = "FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_time_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate = View.inflate(this@ProcessTimeListActivity, R.layout.pop_time_list_state_layout, null)
        flPopUnRoot = inflate?.findViewById(R.id.fl_time_list_root)
        tvPopUnAll = inflate?.findViewById(R.id.tv_time_list_all)
        tvPopUnStart = inflate?.findViewById(R.id.tv_time_list_start)
        tvPopUnPause = inflate?.findViewById(R.id.tv_time_list_pause)
        tvPopUnComplete = inflate?.findViewById(R.id.tv_time_list_complete)
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p51_root))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p51_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p51_order).layoutManager = LinearLayoutManager(this@ProcessTimeListActivity)
        adapter = ProcessTimeAdater(R.layout.process_time_item_layout, mPerson)
        adapter?.addChildClickViewIds(R.id.tv_p52_order_photo)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p51_order).adapter = adapter
    }

    private fun initData() {
        fromArray.clear()
        val stringArrayListExtra = intent.getStringArrayListExtra(FROM_BEAN)
        // A non-empty extra puts the screen in picking mode: the commit button is shown and the
        // list starts filtered to STATE_START. Otherwise everything is listed.
        if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
            fromArray.addAll(stringArrayListExtra)
            findViewById<TextView>(R.id.tv_commit_p51).visibility = View.VISIBLE
            currentState = STATE_START
        } else {
            findViewById<TextView>(R.id.tv_commit_p51).visibility = View.GONE
            currentState = STATE_ALL
        }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_search_p51).setOnClickListener {
            val intent = Intent(this@ProcessTimeListActivity, CompleteFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", CompleteFiltConditionActivity.PROCESS_TIME_INDEX)
            baseStartActivityForResult(intent, FILT_TIME_REQUEST_CODE)
        }
        findViewById<TextView>(R.id.tv_p51_state).setOnClickListener {
            showStatePop()
        }
        flPopUnRoot?.setOnClickListener {
            hintStatePop()
        }
        tvPopUnAll?.setOnClickListener {
            currentState = STATE_ALL
            hintStatePop()
            refreshData()
        }
        tvPopUnPause?.setOnClickListener {
            currentState = STATE_PAUSE
            hintStatePop()
            refreshData()
        }
        tvPopUnStart?.setOnClickListener {
            currentState = STATE_START
            hintStatePop()
            refreshData()
        }
        tvPopUnComplete?.setOnClickListener {
            currentState = STATE_COMPLETE
            hintStatePop()
            refreshData()
        }
        findViewById<TextView>(R.id.tv_commit_p51).setOnClickListener {
            // Collects the marked rows from every loaded page. With none marked it shows a toast
            // and stays open; otherwise it returns them as RESULT_DATA_BEAN and finishes.
            val mList = ArrayList<ProcessTimeListBean.ResultBean>()
            // isSelect: 2 = selected, 1 = not selected
            for (next in mPerson) {
                if (2 == next.isSelect) {
                    mList.add(next)
                }
            }
            if (mList.isEmpty()) {
                UIUtils.showToastDefault("请选择单据")
            } else {
                val intent = Intent()
                intent.putExtra("RESULT_DATA_BEAN", mList as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<ImageView>(R.id.iv_p51_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.sw_p51_refresh).setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // Only the photo view is registered for child clicks; the image opens only when
        // UIUtils.isNull does not reject the row's FPhotoPath.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val resultBean: ProcessTimeListBean.ResultBean = mPerson[position]
            if (view.id == R.id.tv_p52_order_photo) {
                val filePath = resultBean.FPhotoPath
                if (!UIUtils.isNull(filePath)) {
                    baseStartBigImageActivity(filePath)
                }
            }
        }
        // Tapping a row flips its mark: 1 becomes 2, and any other value becomes 1. Only that row
        // is redrawn.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val resultBean: ProcessTimeListBean.ResultBean = mPerson[position]
            if (resultBean.isSelect == 1) {
                resultBean.isSelect = 2
            } else {
                resultBean.isSelect = 1
            }
            adapter.notifyItemChanged(position)
        }
    }

    private fun refreshData() {
        // Restarts at page 1 and invalidates replies to requests made before this call, including
        // load-more requests still in flight.
        mPageNum = 1
        isRefresh = true
        refreshGen++
        sellOrder()
    }

    override fun onLoadMore() {
        // Advances the page before the request, so a load-more after page 2 asks for page 3;
        // failLoadMore undoes this if the request fails.
        mPageNum++
        sellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p51_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p51_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without result data, the current filter and list are kept.
        if (null == data) {
            return
        }
        if (requestCode == FILT_TIME_REQUEST_CODE) {
            var fromBean = data.getStringArrayListExtra(FROM_BEAN)
            if (fromBean != null && fromBean.isNotEmpty()) {
                // A missing or empty result keeps the previous range; a new one reloads the list
                // with it.
                searchArray.clear()
                searchArray.addAll(fromBean)
                refreshData()
            }
        }
    }

    private fun sellOrder() {
        val param = HashMap<String, Any?>()
        // Bill and process number are sent only in picking mode.
        if (fromArray.isNotEmpty()){
            param["fbillno"] = fromArray[0]
            param["gxnumber"] = fromArray[1]
        }

        if (searchArray.isNotEmpty()){
            param["start_time"] = searchArray[1]
            param["end_time"] = searchArray[2]
        }

        // Page size 10; succSellOrder relies on this value when it decides whether more pages may
        // exist.
        param["limit"] = "10"
        param["page"] = mPageNum
        param["type"] = currentState
        param["fgroupname"] = UIUtils.nullClear(UIUtils.getUserBean().fempgroup)
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/timelist")).addAll(param).toParser<String>()
        // Captured before launch; the reply handlers compare it with refreshGen to discard stale
        // results.
        val gen = refreshGen
        // The request runs when the flow is collected in lifecycleScope, so it is cancelled when
        // the activity is destroyed.
        flow<String> {
            emit(await.await())
        }.onEach {
            // A reply from before the latest refresh is ignored. For example, if the state is
            // changed during a load, the old state's rows are not mixed in.
            if (gen != refreshGen) return@onEach
            KLog.e(this@ProcessTimeListActivity.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            // Errors from stale requests are only logged, so they cannot stop the newer refresh or
            // change its page.
            if (gen == refreshGen) erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(it: String) {
        stopRefresh()
        val bean = JSON.parseObject(it, ProcessTimeListBean::class.java)
        if (bean.code == 200) {
            val resultBeans = bean.result
            // isRefresh stays set until the refresh's reply arrives, so a successful one replaces
            // the list instead of appending to it.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // After a refresh clears the list, an empty result shows the retry layout, and the
            // notify call removes the old rows from view.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (resultBeans.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (resultBeans.isNotEmpty()) {
                mPerson.addAll(resultBeans)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. A shorter page, such as 7 rows, ends
            // load-more.
            if (resultBeans.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else {
            UIUtils.showToastDefault(bean.message)
            // failLoadMore runs before isRefresh is cleared, so a failed refresh keeps the page at
            // 1 and only a failed load-more rolls the page back.
            failLoadMore()
            isRefresh = false
        }
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(it.message)
        failLoadMore()
        isRefresh = false
    }

    private fun failLoadMore() {
        // Rolls back only a load-more, so the next onLoadMore requests the same page again. For
        // example, a failed page 3 sets mPageNum to 2, and the retry asks for 3.
        if (!isRefresh) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun showStatePop() {
        // The popup is created on first use to fill its anchor's window, and later calls reuse it.
        if (null == pop) {
            pop = PopupWindow(inflate, -1, -1)
        }
        if (null != pop) {
            if (false == pop!!.isShowing) {
                pop!!.showAtLocation(findViewById<ImageView>(R.id.iv_p51_back), 0x11, 0, 0)
            }
        }
    }

    private fun hintStatePop() {
        if (null != pop) {
            if (pop!!.isShowing) {
                pop!!.dismiss()
                // The label is updated only when a showing popup is dismissed, after the caller
                // has already set currentState.
                findViewById<TextView>(R.id.tv_p51_state).text = when(currentState){
                    STATE_ALL -> "当前状态：全部"
                    STATE_START -> "当前状态：启动"
                    STATE_PAUSE -> "当前状态：暂停"
                    STATE_COMPLETE -> "当前状态：完工"
                    else -> " "
                }
            }
        }
    }

    override fun onDestroy() {
        // Dismisses a popup that is still showing, so its window is not left attached to the
        // destroyed activity.
        hintStatePop()
        super.onDestroy()
    }
}
