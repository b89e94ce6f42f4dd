/*
 * Shows a paged, searchable list of shelf records fetched from /api/openRun ten at a time, and
 * opens shelf edit, stock-count or detail screens after a server permission check. The search
 * keyword comes from the edit box, from a scan result or from clearing the box. Each refresh
 * cancels the pending list request and restarts at page one, while load-more appends the next page
 * to the shared list. Actions from a row's swipe menu and from the popup menu both go through
 * getPermissionHttp, whose reply picks the screen to open. isSliding and currentDeleteBean carry
 * which row, if any, the action came from.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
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
import com.MibeNex.app.adapter.ShelfListAdapter
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfListBean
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
import rxhttp.wrapper.parse.SimpleParser

/**
 * 货架操作  上架 下架
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "PrivatePropertyName")
class ShelfListActivity : BaseActivity() , TextView.OnEditorActionListener,
    OnLoadMoreListener {
    /**
     * Wraps the list container so replies can switch between the list and the empty_data layout,
     * whose retry click reloads.
     */
    private var stateView: StateView? = null
    private var adapter: ShelfListAdapter? = null
    private var rvP281: RecyclerView? = null
    /**
     * Popup content, inflated once in initView and reused by the PopupWindow that showPop creates
     * on first use.
     */
    private var inflate: View? = null
    private var llRoot: LinearLayout? = null
    private var topAdapter: TextAdapter? = null
    private var isRefresh = false
    /**
     * Holds only the list request, so refreshData can cancel a slower earlier page before it
     * appends to a new search; permission requests are not kept here.
     */
    private var listJob: Job? = null
    private var currentSearch = ""
    /**
     * Backing list handed to ShelfListAdapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private var mPersons = arrayListOf<ShelfListBean.ResultBean>()
    private var popTop: PopupWindow? = null
    /**
     * One-based page sent to the server: onLoadMore raises it before requesting, and failLoadMore
     * steps it back when that page fails.
     */
    private var mPageNum = 1
    /**
     * Order matters: popup positions 0, 1 and 2 become permission indexes 5, 6 and 3 in the popup
     * click handler.
     */
    private val mList = arrayListOf(//操作类型
        "货架操作 — 上架",
        "货架操作 — 下架",
        "货架操作 — 盘点"
    )
    private var lubing = false
    /**
     * Row whose swipe-menu button was tapped last; it is read only when the permission reply
     * arrives.
     */
    private var currentDeleteBean:ShelfListBean.ResultBean?=null
    private var currentUpdatePosition = 0
    /**
     * True when the action came from a row button and false from the popup or a plain item tap; it
     * decides whether ShelfEditOtherActivity receives FROM_SLIDING_WL.
     */
    private var isSliding = false

    companion object {
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val REQUEST_CODE_SEARCH = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_list)
        
        // initView must run before initListener, because the listeners attach to the adapters and
        // popup views created there; initData starts the first load.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate = View.inflate(this, R.layout.shelf_action_type_layout, null)
        llRoot = inflate?.findViewById(R.id.ll_root_p281)
        rvP281 = inflate?.findViewById(R.id.rv_p281)
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p173_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p173_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        //弹窗
        rvP281?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        topAdapter = TextAdapter(R.layout.pop_text_item_layout, mList)
        rvP281?.adapter = topAdapter

        //人员
        findViewById<SlideRecyclerView>(R.id.rv_p173_worker).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ShelfListAdapter(R.layout.shelf_list_item_layout, mPersons)
        // Registering these ids lets setOnItemChildClickListener receive taps on the three
        // swipe-menu buttons.
        adapter?.addChildClickViewIds(R.id.tv_up_p175,R.id.tv_down_p175,R.id.tv_detail_p175)
        // With auto load-more on, scrolling near the end calls onLoadMore until loadMoreEnd is
        // reported.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_p173_worker)?.adapter = adapter
        findViewById<EditText>(R.id.et_p173_search)?.setOnEditorActionListener(this)
    }

    private fun initData() {
        lubing = UIUtils.isLuBing()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p173_back)?.setOnClickListener { finish() }
        llRoot?.setOnClickListener {
            //点击空白区域弹窗消失
            dismissPop()
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p173_refresh).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }

        })
        findViewById<TextView>(R.id.tv_p173_title).setOnClickListener {
            baseStartActivity(
                Intent(this, SystemSettingActivity::class.java)
            )
        }
        // Clearing the box and refreshing reloads the list with an empty keyword.
        findViewById<ImageView>(R.id.iv_p173_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p173_search).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p173_add).setOnClickListener {
//          点击添加弹窗显示
            showPop()
        }
        findViewById<ImageView>(R.id.iv_p173_scaner).setOnClickListener {
//            开启扫码页面
            var intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME",ScanCodeHMSActivity.FROM_SHELF_SEARCH)
            baseStartActivityForResult(intent, REQUEST_CODE_SEARCH)
        }
        findViewById<TextView>(R.id.tv_p173_query).setOnClickListener {
            //搜索
            UIUtils.hideInput(findViewById(R.id.iv_p173_back))
            refreshData()
        }

        adapter?.setOnItemClickListener { _, _, position ->//item点击
            isSliding = false
            currentUpdatePosition = position
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentDeleteBean =mPersons.get(position)
            when(view.id){
                R.id.tv_up_p175->{
//                上架
                    isSliding = true
                    // Indexes 5, 6 and 8 choose the function code in getPermissionHttp and the
                    // screen in succPermissionOrder.
                    getPermissionHttp(5)
                }
                R.id.tv_down_p175->{
//                  下架
                    isSliding = true
                    getPermissionHttp(6)
                }
                R.id.tv_detail_p175->{
//                  详情
                    isSliding = true
                    getPermissionHttp(8)
                }
            }
            // Collapses the swiped row after any button tap.
            findViewById<SlideRecyclerView>(R.id.rv_p173_worker).closeMenu()
        }
        topAdapter?.setOnItemClickListener { _, _, position ->//弹窗的点击
            dismissPop()
            isSliding = false
            // Example: tapping the third menu entry (position 2) requests index 3, which on
            // success opens ShelfEditPanDianOtherActivity without extras.
            when(position){
                0->getPermissionHttp(5)
                1->getPermissionHttp(6)
                2->getPermissionHttp(3)
                else->UIUtils.showToastDefault("请选择相应操作")
            }
        }
    }

    /**
     * Advances the page and fetches with the keyword saved by the last refresh.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellPerson()
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Page 1 plus isRefresh makes the next successful reply replace the list instead of
        // appending to it. isRefresh is cleared on success or failure.
        listJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p173_search).text.toString().trim()
        getSellPerson()
    }
    /**
     * Turns the spinner off only if it is showing, so a load-more reply without a pull does not
     * touch it.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p173_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p173_refresh).isRefreshing = false
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan with no data returns here, and a blank code is ignored below.
        if (data == null) return
        if (requestCode == REQUEST_CODE_SEARCH) {
            val code = data.getStringExtra(CODE_REQUEST_BEAN)
            if (UIUtils.isNull(code)) return
            findViewById<EditText>(R.id.et_p173_search)?.setText(code)
            refreshData()
        }
    }
    private fun getSellPerson() {
        // The filter text is read by refreshData, so load-more pages keep the refreshed keyword.
        val fnumber = currentSearch
        val map: HashMap<String, Any?> = HashMap()
        // The limit of "10" must match the size check in succSellOrder, where a full page of 10
        // means more may exist.
        map["type"] = "cxkclist"
        map["limit"] = "10"
        map["fnumber"] = fnumber
        map["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The single await is wrapped in a flow launched in lifecycleScope, so it is cancelled
        // with the activity. Exceptions from the request or from succSellOrder inside onEach reach
        // catch.
        listJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(this.javaClass,"exception", arrayOf(it))
            succSellOrder(it)
        }
            .catch {
                KLog.e(this.javaClass,"exception", arrayOf(it.message))
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }
    private fun erroSellOrder(error: Throwable) {
//        关闭刷新
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }
    /**
     * Only pages after the first are undone. For example, if page 3 fails, the page goes back to 2
     * so the next onLoadMore asks for 3 again. A failed first page is left to pull-to-refresh or
     * retry.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }
    private fun succSellOrder(it: String?) {
//        关闭刷新
        stopRefresh()
        val time = JSON.parseObject(it, ShelfListBean::class.java)
        // On a non-200 code the list stays as it was and isRefresh is cleared; the server message
        // is shown and a failed next page is stepped back and marked failed.
        if (time.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(time.message)
        } else {
//            获取数据关闭状态
            val result = time.result
//            清空需要刷新的数据
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
//            获取数据刷新列表
            if (mPersons.isEmpty()) {
//                没有数据或者代表首次加载
                stateView?.showContent()
//            没有数据就显示空，并且刷新默认的数据
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
//            数据刷新
            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
//            刷新监听判断集合是否小于10条，关闭刷新状态
            if (null != result && result.size == 10)
                adapter?.loadMoreModule?.loadMoreComplete()
            else
                adapter?.loadMoreModule?.loadMoreEnd()
        }
    }
    /**
     * Builds the access-check request. The index picks ffunc, and index 8 also overrides ffrm; any
     * other index sends no ffunc.
     */
    private fun getPermissionHttp(index: Int) {
        val map: HashMap<String, Any?> = java.util.HashMap()
        map["fapp"] = "SYERP"
        map["ffrm"] = "9212"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        when (index) {
            5 -> map["ffunc"] = "SJ"//  判断android平台是否具有该模块操作权限，5上架
            6 -> map["ffunc"] = "XJ"//  判断android平台是否具有该模块操作权限，6下架
            3 -> map["ffunc"] = "PD"//  判断android平台是否具有该模块操作权限
            8 -> {
                //  判断android平台是否具有该模块操作权限，8详情
                map["ffrm"] = "frmMainFlow"
                map["ffunc"] = "3018"
            }
        }
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Not stored in listJob, so refreshData does not cancel it; each tap sends its own check.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this.javaClass, "exception", arrayOf(it))
            succPermissionOrder(index, it)
        }
            .catch {
                KLog.e(this.javaClass,"exception", arrayOf(it.message))
                erroPermissionOrder(it)
            }.launchIn(lifecycleScope)
    }
    private fun erroPermissionOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }
    private fun succPermissionOrder(index: Int, it: String?) {
        val parsed = JSON.parseObject(it)
        // The code is read straight from the parsed JSON object and cast to Int; only 200 opens a
        // screen.
        val code = parsed["code"] as Int
        if (code == 200) {
            //盘点跳转到盘点页面,盘点
            when(index){
                3->startActivity(Intent(this, ShelfEditPanDianOtherActivity::class.java))
                5->{
                    val intent = Intent(this, ShelfEditOtherActivity::class.java)
                    if (isSliding) intent.putExtra("FROM_SLIDING_WL", currentDeleteBean?.fitemidnumber)
                    startActivity(intent)
                }
                6->{
                    val intent = Intent(this, ShelfEditOtherActivity::class.java)
                    // ACTION_TYPE_INDEX 2 sets this path apart from index 5, which sends no action
                    // type.
                    intent.putExtra("ACTION_TYPE_INDEX",2)
                    if (isSliding) intent.putExtra("FROM_SLIDING_WL", currentDeleteBean?.fitemidnumber)
                    startActivity(intent)
                }
                8->{
                    jumpShelfDetail()
                }
            }
        } else {
            UIUtils.showToastDefault(parsed["message"] as String?)
        }

    }

    /**
     * Closes any open swipe menu first. It then creates the full-screen popup once, and shows it
     * centered only if it is not already showing.
     */
    private fun showPop() {
        findViewById<SlideRecyclerView>(R.id.rv_p173_worker).closeMenu()
        if (popTop == null) popTop = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        if (popTop != null) {
            if (!popTop!!.isShowing) {
                popTop!!.showAtLocation(findViewById<ImageView>(R.id.iv_p173_add), Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun dismissPop() {
        if (popTop != null && popTop!!.isShowing)
            popTop!!.dismiss()
    }
    /**
     * 跳转到货位明细
     */
    private fun jumpShelfDetail() {
        // The detail screen receives a Serializable list in the order fNumber, then fitemidnumber,
        // both from the row stored by the last swipe-menu tap.
        var list = mutableListOf<Any?>()
        list.add(UIUtils.nullClear(currentDeleteBean?.fNumber))
        list.add(UIUtils.nullClear(currentDeleteBean?.fitemidnumber))
        val intent = Intent(this, ShelfListDetailActivity::class.java)
        intent.putExtra("FROM_INDEX",ShelfListDetailActivity.FROM_SHELF_LIST)
        intent.putExtra("FROM_BEAN", list as Serializable)
        baseStartActivity(intent)
    }
    /**
     * Hides the keyboard for any editor action, but only the search action refreshes and returns
     * true to consume the event; other actions return false and keep their default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        UIUtils.hideInput(findViewById(R.id.iv_p173_back))
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
