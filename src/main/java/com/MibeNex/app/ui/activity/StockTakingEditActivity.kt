/*
 * Shows a paged list of stock-taking rows filtered by a start date and a material number, and lets
 * the user change a row's quantity in a full-screen popup or delete it. Queries, updates and
 * deletes all go through sellPerson (index 1, 2 or 3), which posts to one endpoint with a
 * different "type". Every reply is handled by succSellOrder, which branches on the reply code.
 * refreshData snapshots the filters, resets paging and flags the list to be cleared. Item clicks
 * must set currentPosition before an update or delete is sent, because sellPerson reads the row's
 * fid from it.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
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
import com.MibeNex.app.adapter.StockTakingEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.StockTakingBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 盘点的编辑界面
 */
class StockTakingEditActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * Backs the adapter directly, so every in-place change here is followed by a notify call.
     */
    private val mPersons = ArrayList<StockTakingBean.ResultBean>()
    /**
     * 1-based page number: refreshData sets it to 1, onLoadMore increments it, and a failed page
     * load decrements it again.
     */
    private var mPageNum: Int = 0
    /**
     * True from refreshData until a reply arrives; while true, a 200 reply clears the list before
     * adding rows.
     */
    private var isRefresh: Boolean = false
    /**
     * Holds only query jobs, so refreshData can cancel a pending page load before starting over.
     */
    private var loadJob: Job? = null
    /**
     * Snapshot of the date text taken by refreshData, so later load-more pages keep the same
     * filter even if the field changes.
     */
    private var queryTime = ""
    private var queryFnumber: String? = ""
    private var stateView: StateView? = null

    /**
     * Created lazily on the first showPop and reused afterwards.
     */
    private var popupWindow: PopupWindow? = null
    private var inflterPop: View? = null
    private var tvPopSure: TextView? = null
    private var etPopNum: EditText? = null
    private var llPopRoot: LinearLayout? = null
    private var adapter: StockTakingEditAdapter? = null
    private var currentPosition: Int = 0  //正在操作的item的序号 用于删除和修改数量
    /**
     * Current material filter, taken from the intent, from the goods picker or cleared; only
     * refreshData copies it into queryFnumber.
     */
    private var currentFnumber: String? = ""


    /**
     * initView must run first, because initData starts a query that uses the adapter and
     * initListener attaches to views created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_taking_edit)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflterPop = View.inflate(this, R.layout.pop_stock_taking_edit_layout, null)
        llPopRoot = inflterPop?.findViewById(R.id.ll_p292_root)
        tvPopSure = inflterPop?.findViewById(R.id.tv_sure_p292)
        etPopNum = inflterPop?.findViewById(R.id.et_num_action_p292)

        // The retry layout is the empty-data view, so showRetry doubles as the "no rows" state.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p290_root) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p290_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )

        val recyclerView = findViewById<SlideRecyclerView>(R.id.rv_p290)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = StockTakingEditAdapter(
            R.layout
                .stock_taking_edit_item_layout, mPersons
        )
        // Without this registration, delete taps would never reach setOnItemChildClickListener.
        adapter!!.addChildClickViewIds(R.id.tv_delete_p291)
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_p290).adapter = adapter

        // The keyboard action on the quantity field submits the update just like the confirm
        // button.
        etPopNum?.setOnEditorActionListener(this)
    }

    private fun initData() {
        currentFnumber = intent.getStringExtra(FROM_FNUMBER)
        findViewById<TextView>(R.id.tv_p290_wuliao).text = currentFnumber
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p290_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p290_back).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        // The TextWatcher ignores empty text, so clearing the date does not reload; the next
        // refresh sends an empty start_time.
        findViewById<ImageView>(R.id.iv_p290_time_delete).setOnClickListener {
            findViewById<TextView>(R.id.tv_p290_time).text = ""
        }
        findViewById<ImageView>(R.id.iv_p290_wl_delete).setOnClickListener {
            findViewById<TextView>(R.id.tv_p290_wuliao).text = ""
            // Clears the material filter, so the next refresh sends an empty fnumber.
            currentFnumber = ""
        }

        findViewById<TextView>(R.id.tv_p290_time).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_p290_time)
            UIUtils.showDatePickerDialog(this, 0, view)
        }
        findViewById<TextView>(R.id.tv_p290_time).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty date text reloads from page 1 with the current filters.
                if (!s.isNullOrEmpty()) refreshData()
            }
        })
        // The picked material comes back through onActivityResult with REQUEST_CODE_WL.
        findViewById<TextView>(R.id.tv_p290_wuliao).setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.EDIT_STOCK_TAKING_WL)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }
        tvPopSure?.setOnClickListener {
            dismissPop()
            launchSellPerson(2) //后台修改数量
        }
        // The popup fills the screen, so a tap on its root acts as an outside tap and closes it
        // without saving.
        llPopRoot?.setOnClickListener { dismissPop() }

        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position  //记录当前正在修改数量的item序号
            // showPop reads mPersons[currentPosition], so the position must be recorded first.
            showPop()
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position  //记录当前正在删除的item序号
            if (view.id == R.id.tv_delete_p291) {
                launchSellPerson(3) //后台删除数据
            }
        }
    }

    override fun onLoadMore() {
        //加载更多
        mPageNum++
        launchSellPerson(1)
    }

    /**
     * For example, after pages 1 to 3 are loaded, this sets the page back to 1, and the next 200
     * reply replaces all rows.
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        queryTime = findViewById<TextView>(R.id.tv_p290_time).text.toString().trim()
        queryFnumber = currentFnumber
        // Only queries are stored in loadJob, so an update or delete that is in flight is not
        // cancelled.
        loadJob?.cancel()
        launchSellPerson(1)
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p290_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p290_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked; any returned data with this request code is used.
        if (data == null) return
        if (requestCode == REQUEST_CODE_WL) {
            val resultBean = data
                .getSerializableExtra(FROM_FNUMBER) as GoodsBean.ResultBean
            // A material without fnumber leaves the previous filter untouched.
            if (UIUtils.isNull(resultBean.fnumber)) {
                UIUtils.showToastDefault("物料信息不完整")
                return
            }
            findViewById<TextView>(R.id.tv_p290_wuliao).text = resultBean.fnumber
            // This does not start a query; the new material is used on the next refreshData.
            currentFnumber = resultBean.fnumber
        }
    }

    private fun launchSellPerson(index: Int) {
        sellPerson(index)
    }

    private fun sellPerson(index: Int) {
        val count = etPopNum?.text.toString().trim()
        var bodyId: String? = ""
        // When the list is empty or the position is past its end, bodyId stays "".
        if (mPersons.isNotEmpty() && currentPosition < mPersons.size) {
            bodyId = mPersons[currentPosition].fid
        }
        val params = HashMap<String, Any?>()
        when (index) {
            1 -> {
                params["type"] = "query"
                params["start_time"] = queryTime
                params["fnumber"] = queryFnumber
                // succSellOrder treats exactly 10 rows as a sign that another page may exist.
                params["limit"] = 10
                params["page"] = mPageNum
            }
            2 -> {
                params["type"] = "update"
                params["fqty"] = count   //修改数量
                params["fid"] = bodyId   //修改数量
            }
            3 -> {
                params["type"] = "delete"
                params["fid"] = bodyId   //删除入参
            }
        }
        params["warehouse"] = ""  //仓库
        // SimpleParser<String> returns the raw body; await suspends inside the flow below.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockTakingList"))
            .addAll(params).toParser(object : SimpleParser<String>() {})
        // The flow runs in lifecycleScope, so it stops when the activity is destroyed and its
        // handlers run on the main thread.
        val job = flow {
            emit(await.await())
        }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(index, it)
        }.catch {
            KLog.e(this::class.java, "exception", it.message)
            erroSellOrder(it)
            // For example, if onLoadMore raised the page from 2 to 3 and the request fails, the
            // page goes back to 2 and load-more is marked failed so the user can retry.
            if (1 == index && mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            // Clearing the flag keeps the old rows when a refresh fails.
            if (1 == index) isRefresh = false
        }.launchIn(lifecycleScope)
        if (1 == index) loadJob = job
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(index: Int, responses: String?) {
        stopRefresh()
        // Returns before any change to the list or the paging state.
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }
        val orderBean = JSON.parseObject(responses, StockTakingBean::class.java)
        val msg = orderBean.message
        val code = orderBean.code
        // A failed query clears the refresh flag; 202 and 402 set it again by reloading.
        if (1 == index && code?.toInt() != 200) isRefresh = false
        if (code?.toInt() == 200) {
            val result = orderBean.result
            // isRefresh is cleared on a 200 reply and when a query fails, so after a failed
            // refresh the old rows stay.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list after clearing shows the content, then switches to the empty view if
            // the reply had no rows.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // For example, 10 rows enable the next page; 7 rows or a null result end load-more.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else if (code?.toInt() == 202 || code?.toInt() == 402) {
            // Reloads from page 1, which also picks up any material chosen since the last query.
            refreshData()
        } else if (code?.toInt() == 203) {  //删除
            // When at most one row is left, a reload lets the 200 path show the empty view instead
            // of removing locally.
            if (1 >= mPersons.size) {
                refreshData()
            } else {
                // For example, with 5 rows and a delete at 2, row 2 is removed and rows 2 to 3 are
                // rebound, so their positions match the list again.
                mPersons.removeAt(currentPosition)
                adapter?.notifyItemRemoved(currentPosition)
                adapter?.notifyItemRangeChanged(
                    currentPosition, mPersons.size - currentPosition
                )
            }
        }
        // Query failures show the message and roll back the page; update and delete replies pass
        // their message to playTextSpeachAndShowToast.
        if (1 == index) {
            if (200 != code?.toInt()) {
                UIUtils.showToastDefault(msg)
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
            }
        } else {
            playTextSpeachAndShowToast(msg, true)
        }
    }

    /**
     * Hides the keyboard first; this also works before the first showPop, since a null popup is
     * skipped.
     */
    private fun dismissPop() {
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p290_back))
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * The field is filled with the row's current quantity, formatted by getNumBigDecimal, each
     * time the popup opens.
     */
    private fun showPop() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflterPop,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val bulk = mPersons[currentPosition].fQty
        etPopNum?.setText(UIUtils.getNumBigDecimal(bulk))
        if (popupWindow != null && !popupWindow!!.isShowing) {
            // Focusable with INPUT_METHOD_NEEDED so the quantity field can receive the keyboard;
            // ADJUST_RESIZE resizes the window for it.
            popupWindow!!.isFocusable = true
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popupWindow!!.showAtLocation(
                findViewById<ImageView>(R.id.iv_p290_back),
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    /**
     * Any editor action closes the popup; only the quantity field sends the update, and returning
     * true consumes the action.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        dismissPop()
        return when (v?.id) {
            R.id.et_num_action_p292 -> {
                launchSellPerson(2)
                true
            }
            else -> false
        }
    }

    companion object {
        /**
         * REQUEST_CODE_WL tags the goods-picker request; FROM_FNUMBER is the extra key both for
         * the starting material and for the picker's result.
         */
        const val REQUEST_CODE_WL = 3
        const val FROM_FNUMBER = "FROM_FNUMBER"
    }
}
