/*
 * Shows a paged, searchable list of notifications from the server, filtered by read state, and
 * opens a matching document list when a row is tapped. refreshData resets the page and search
 * keyword, then calls getSellPerson to post the query. succSellOrder and erroSellOrder merge the
 * rows into mPersons and set the adapter's load-more state, and onLoadMore asks for the next page.
 * Tapping a row stores that row, asks the server for access, and on success marks the row read and
 * starts a list activity chosen by the row's object id. A popup menu switches the read filter or
 * marks every notification read.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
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
import com.MibeNex.app.adapter.NotificationClickAdapter
import com.MibeNex.app.adapter.TextSmallAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.NotificationClickBean
import com.MibeNex.app.bean.NotificationClickBean.ResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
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
 * The activity is its own load-more listener and search-box editor listener; initView registers it
 * for both.
 */
class NotificationClickListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * Backed by mPersons itself, so every change to that list is followed by a notify call on this
     * adapter.
     */
    private var adapter: NotificationClickAdapter? = null
    /**
     * Shows mProject in the popup; initListener acts on the clicked position, not on the text.
     */
    private var adapterPop: TextSmallAdapter? = null

    /**
     * Inflated once in initView and used as the content of the one PopupWindow that showPop
     * creates lazily.
     */
    private var inflateView: View? = null
    private var popupWindow: PopupWindow? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPop: RecyclerView? = null

    /**
     * The same instance is handed to the adapter, so it is cleared and appended in place rather
     * than replaced.
     */
    private val mPersons = ArrayList<ResultBean>()
    /**
     * The order matters: the popup click handler treats positions 0, 1 and 2 as filter-unread,
     * filter-read and mark-all-read.
     */
    private var mProject: ArrayList<String> = arrayListOf("未读", "已读", "全部已读")

    /**
     * Sent as "page". It is reset to 1 on refresh, raised before a load-more, and lowered again
     * when that load-more fails.
     */
    private var mPageNum = 1
    /**
     * Job of the running list request. refreshData cancels it so that a reply for the old page or
     * filter is not merged once a new refresh has started.
     */
    private var sellJob: Job? = null
    /**
     * Injected over the list's root layout; its retry view is the empty-data layout, shown when a
     * first page has no rows.
     */
    private var stateView: StateView? = null
    /**
     * Set by refreshData so the next successful response clears the list before adding. A failed or
     * non-200 response clears it, so the old rows stay.
     */
    private var isRefresh = false
    /**
     * Trimmed snapshot of the search box taken in refreshData and sent as "keyword".
     */
    private var currentSearch = ""

    //当前操作的实体类下标
    private var currentPosition = 0
    /**
     * Row tapped last. The access check and setReadState(0) read it after their requests return,
     * not at tap time.
     */
    private var currentBean: ResultBean? = null
    /**
     * Sent as "fstatus"; only the popup's first two items change it.
     */
    private var readStatus = 0//状态：0=未读；1=已读


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify_click_layout)

        // initView must run before initListener, because the listeners attach to views, adapters
        // and the StateView created there.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with no parent so it can serve as the standalone root of the popup window.
        inflateView = View.inflate(this, R.layout.pop_action_more_layout, null)
        llPopRoot = inflateView?.findViewById(R.id.ll_root_p565)
        rvPop = inflateView?.findViewById(R.id.rv_p565)
        rvPop?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterPop = TextSmallAdapter(R.layout.pop_text_p565_item_layout, mProject)
        rvPop?.adapter = adapterPop

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p556))
        stateView?.setRetryResource(R.layout.empty_data)

        val refreshlayout: SwipeRefreshLayout = findViewById(R.id.refreshlayout_p556)
        refreshlayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvParent: RecyclerView = findViewById(R.id.rv_parent_p556)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvParent.layoutManager = manager

        adapter =
            NotificationClickAdapter(R.layout.notification_click_item_layout, mPersons)
        // Makes the adapter call onLoadMore when the list scrolls near its end; the
        // loadMoreComplete, loadMoreEnd and loadMoreFail calls in the response handlers decide
        // whether it fires again.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvParent.adapter = adapter

        val et_search:EditText=findViewById(R.id.et_search_p556)
        et_search.setOnEditorActionListener(this)
    }

    /**
     * initData is empty, so the first load happens here. The list also reloads each time the user
     * returns from a screen opened by succPermission.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Sets the result first, then lets the default back handling continue.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishListener()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initData() {

    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_back_p556).setOnClickListener {
            finishListener()
        }

        findViewById<ImageView>(R.id.iv_more_p556).setOnClickListener {
            showPop()
        }

        // The popup root fills the screen, so a tap anywhere outside its list closes it.
        llPopRoot?.setOnClickListener {
            dismissPop()
        }

        findViewById<FrameLayout>(R.id.fl_add_p556).setOnClickListener {
            UIUtils.showToastDefault("添加操作")
        }

        // Clears the box before refreshing, because refreshData reads the box and the keyword
        // becomes empty.
        findViewById<ImageView>(R.id.iv_search_delete_p556).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p556).setText("")
            refreshData()
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p556)
            .setOnRefreshListener {
                refreshData()
            }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })

        // Items 0 and 1 change the filter and reload from page 1. Item 2 sends the mark-all-read
        // request, and succFID reloads the list once it succeeds. The popup is closed whatever was
        // chosen.
        adapterPop?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    readStatus=0
                    refreshData()
                }
                1 -> {
                    readStatus=1
                    refreshData()
                }
                2 -> {
                    setReadState(2)
                }
                else -> {
                    UIUtils.showToastDefault("更多操作")
                }
            }
            dismissPop()
        }
        // Stores the position and row before the access check, which reads currentBean when its
        // reply arrives.
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition= position
            currentBean=mPersons[position]
            requestPermissionHttp()
        }

    }

    /**
     * The page is raised before the request; both failure paths lower it again so the same page
     * can be retried.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellPerson()
    }

    /**
     * The old job is cancelled before the page and flag are reset, so its reply cannot use the new
     * state.
     */
    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p556).text.toString().trim()
        getSellPerson()
    }

    /**
     * Only clears the spinner when it is showing, since every response path calls this.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p556).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p556).isRefreshing = false
        }
    }

    /**
     * The keyword is taken from the search box at refresh, so a load-more uses the same one. The
     * page size of 10 must match the size check in succSellOrder.
     */
    private fun getSellPerson() {
        val key = currentSearch
        val params: MutableMap<String, Any> = HashMap()
        params["actiontype"] = 2
        params["fstatus"] = readStatus
        params["limit"] = "10"
        params["page"] = mPageNum
        //搜索关键词
        params["keyword"] = key

        // Only builds the request; the network call runs inside the flow when launchIn starts
        // collecting it.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/qureyNotificationInfo"))
            .addAll(params)
            .toParser<String>(object : SimpleParser<String>() {})

        // The flow emits a single reply. Because catch sits after onEach, it handles both network
        // errors and exceptions thrown while succSellOrder parses the reply.
        sellJob = flow {
            emit(await.await())
        }.onEach {
            succSellOrder(it)
        }.catch {
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(e: Throwable) {
        stopRefresh()
        // Only a failed load-more rolls back. For example, if page 3 fails, mPageNum goes back to
        // 2 and loadMoreFail lets the next onLoadMore ask for page 3 again. A failed refresh
        // leaves the page at 1.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(e.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean: NotificationClickBean = JSON.parseObject(
            responses,
            NotificationClickBean::class.java
        )
        val code = bean.code
        if (code != null && code == 200) {
            val result = bean.result
            // The list is cleared here rather than in refreshData, so the old rows stay on screen
            // until the new first page arrives.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // Example: a refresh that returns an empty result clears the list, shows the content
            // and then switches to the empty-data view. A load-more that returns nothing on a
            // non-empty list leaves the rows as they were.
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
            // A full page of 10 means more rows may follow. A page of 7, or a null result, calls
            // loadMoreEnd, which stops further onLoadMore calls until the next refresh.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // Non-200 codes get the same page rollback as a thrown error.
            if (!isRefresh && mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * Asks the server whether the current user, on this device model, may open the tapped row's
     * kind of object, sent as "ffunc".
     */
    private fun requestPermissionHttp() {
        val params: MutableMap<String, Any?> = HashMap()

        params["ffunc"] = currentBean?.getFObjectID()
        params["fapp"] = "SYERP"
        params["ffrm"] = "frmMainFlow"
        params["FSrcMac"] = "1"
        params["Fstation"] = Build.MODEL
        params["fname"] = UIUtils.getUserBean().getStrUser()

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(params)
            .toParser<String>(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            succPermission(it)
        }.catch {
            erroPermission(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPermission(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    private fun succPermission(responses: String) {
        // Parsed as a generic JSON object, so "code" is cast to Int directly.
        val obj: JSONObject = JSON.parseObject(responses)

        if ((obj["code"] as Int) == 200) {

            // Marks the row read without waiting; navigation goes ahead whatever that request
            // returns.
            setReadState(0)
            //已阅读
            var intent:Intent?=null
            // The target list screen depends on the row's FObjectID, and each supported id passes
            // the row's FDesc3 as "FROM_FBILLNO". Id 23 and any unlisted id show a toast and leave
            // intent null.
            when(currentBean?.getFObjectID()){
                            1->{
                    intent=Intent(
                        this,
                        PurchaseInListActivity::class.java
                    ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                }
                2->{

                    intent=Intent(
                        this, ProductInListActivity::class.java
                    ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                }
                10 -> intent=Intent(
                    this,
                    OtherInListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                21 -> intent=Intent(
                    this,
                    SellOutListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                23 -> UIUtils.showToastDefault("暂不支持")
                24 -> intent=Intent(
                    this,
                    ProductLingLiaoListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                29 -> intent=Intent(
                    this,
                    OtherOutListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                41 -> intent=Intent(
                    this,
                    WareHouseChangeListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                55 -> intent=Intent(
                    this,
                    PickGoodsListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                60 -> intent=Intent(
                    this,
                    PurchaseAskPriceListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                70 -> intent=Intent(
                    this,
                    PurchaseApplyListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                71 -> intent=Intent(
                    this,
                    PurchaseOrderListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                81 -> intent=Intent(
                    this,
                    SellOrderListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                84 -> intent=Intent(
                    this,
                    SellReportPriceListActivity::class.java
                ).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                201->intent=Intent(this, ClientListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                208->intent=Intent(this, SupplierListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                1000201->intent=Intent(this, MoneyReceiveListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                1000202->intent=Intent(this, MoneyPayListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                1000204->intent=Intent(this, PayApplyListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())
                1000206->intent=Intent(this, ExpensesListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())


                1000208->intent=Intent(this, MoneyApplyListActivity::class.java).putExtra("FROM_FBILLNO",currentBean?.getFDesc3())

                else     -> UIUtils.showToastDefault("暂不支持")
            }
            baseStartActivity(intent)

        } else {
            UIUtils.showToastDefault(obj["message"].toString())
        }
    }

    /**
     * Shared by the back arrow and the back key, so both return RESULT_OK with
     * "RESULT_MESSAGE_RECIVE" set to true.
     */
    private fun finishListener() {
        var intent: Intent = Intent()
        intent.putExtra("RESULT_MESSAGE_RECIVE", true)
        setResult(Activity.RESULT_OK, intent);
        this@NotificationClickListActivity.finish()
    }

    /**
     * fidAll is sent as "fidALL", and the current row's FID is sent with it in both modes,
     * including mark-all.
     */
    private fun setReadState(fidAll:Int) {
        val params: MutableMap<String, Any?> = HashMap()
        // fidALL：0=当前这条设为已读，2=全部设为已读
        params["fidALL"] = fidAll
        // 唯一主键
        params["fid"] = currentBean?.getFID()

        val rxHttp = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/setReadedNotified"))
            .addAll(params)
            .toParser<String>(object : SimpleParser<String>() {})

        // The reply and any error are also written to KLog.
        flow {
            emit(rxHttp.await())
        }.onEach {
            succFID(it, fidAll)

            KLog.e(this::class.java, it)
        }.catch {
            erroFID(it)
            KLog.e(this::class.java,it)
        }.launchIn(lifecycleScope)
    }

    private fun erroFID(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Only mark-all reloads the list here. A single row marked read shows its new state at the
     * next refreshData, such as the one in onResume.
     */
    private fun succFID(responses: String,fidall:Int) {
        val obj: JSONObject = JSON.parseObject(responses)

        if ((obj["code"] as Int) == 200) {
            if(2==fidall) {
                refreshData()
            }
        }else{
            // The message is cast to a nullable String before it is shown.
            UIUtils.showToastDefault(obj["message"] as String?)
        }
    }

    /**
     * Closes the popup before teardown, so it does not stay showing after the activity is gone.
     */
    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }

    private fun dismissPop() {
        if (popupWindow != null && popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Created once and reused, sized to fill the screen so that its root layout catches taps
     * outside the menu.
     */
    private fun showPop() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflateView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        // The back icon only supplies the window to attach to; with CENTER gravity and no offsets,
        // a full-screen popup covers the whole window.
        if (popupWindow != null && !popupWindow?.isShowing!!) {

            popupWindow?.showAtLocation(
                findViewById<ImageView>(R.id.iv_back_p556),
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    /**
     * The keyboard's search key reloads page 1 with the box's text and consumes the action. Any
     * other action returns false, so the default handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            refreshData()
            return true
        }
        return false
    }
}
