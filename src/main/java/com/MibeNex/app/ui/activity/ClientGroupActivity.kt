/*
 * Shows customer groups from the customerType endpoint in a two-column, paged grid and hands the
 * tapped group back to the caller. onCreate sets up the views, reads the caller flag, then loads
 * page one. Pull-to-refresh, the retry view and the adapter's auto load-more all lead to
 * sellPerson. sellPerson uses mPageNum and isRefresh to decide whether a reply replaces or extends
 * mPersons, and it drops replies whose page no longer matches the current one. A tap sets
 * RESULT_OK and finishes, attaching the group's fields only for the FROM_GROUP_CLIENT caller.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ClientGroupAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientGroupBean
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

class ClientGroupActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * The 1-based page sent with the next request: refresh resets it to 1, load-more increments
     * it, and a failed load-more steps it back.
     */
    private var mPageNum = 1

    /**
     * 统一请求布局
     */
    private var stateView: StateView? = null

    /**
     * 销售数据
     */
    private val mPersons = ArrayList<ClientGroupBean.ResultBean>()

    /**
     * 是否需要刷新界面
     */
    private var isRefresh = false

    /**
     * 上一个界面跳过来的标识
     */
    private var fromIndex = 0

    /**
     * 适配器
     */
    private var adapter: ClientGroupAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_group)
        initView()
        initData()
        initListener()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        //加载布局
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p158_root))
        stateView?.setRetryResource(R.layout.empty_data)

        //设置刷新颜色
        findViewById<SwipeRefreshLayout>(R.id.sw_p158_refresh).setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )

        // Two items per row.
        findViewById<RecyclerView>(R.id.rv_p158).layoutManager = GridLayoutManager(this, 2)

        adapter = ClientGroupAdapter(R.layout.client_group_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the list end is reached, until
        // loadMoreEnd is signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_p158).adapter = adapter
    }

    /**
     * 初始化
     */
    private fun initData() {
        // Defaults to -1 when the extra is missing, so a tap then returns an intent with no
        // extras.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    /**
     * 注册事件
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p158_back).setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p158_refresh)
            .setOnRefreshListener { refreshData() }

        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            //客户分组编号
            val fName = bean.fName
            val fItemId = bean.fItemID
            val fNumber = bean.fNumber

            // The values are packed in a fixed order: name, item id as text, then number.
            val requestBean: ArrayList<String> = arrayListOf(
                UIUtils.nullClear(fName),
                UIUtils.nullClear(java.lang.String.valueOf(fItemId)),
                UIUtils.nullClear(fNumber)
            )
            val intent = Intent()
            // Any other caller still gets RESULT_OK, but with an empty intent.
            if (fromIndex == FROM_GROUP_CLIENT) {
                intent.putStringArrayListExtra("CLIENT_GROUP_REQUEST_BEAN", requestBean)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 加载更多数据
     */
    override fun onLoadMore() {
        // For example, after page 1 has loaded, this requests page 2.
        mPageNum++
        sellPerson()
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        mPageNum = 1
        // Tells succSellOrder to clear the list before adding this reply's items.
        isRefresh = true
        sellPerson()
    }

    /**
     * 刷新结束
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p158_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p158_refresh).isRefreshing = false
        }
    }

    /**
     * sellPersonRequest
     */
    private fun sellPerson() {
        val map = HashMap<String, Any>()
        map["fname"] = ""
        // The page size of 10 is the same figure succSellOrder compares against to decide whether
        // more pages may exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/customerType")).addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Captures the page this request is for. If page 2 is in flight and the user refreshes,
        // mPageNum becomes 1, so the page 2 reply fails the check below and is ignored.
        val page = mPageNum
        flow { emit(await.await()) }
            .onEach {
                // Logs the raw response body at error level.
                KLog.e(javaClass, "exception", it)
                if (page == mPageNum) succSellOrder(it)
            }
            .catch {
                // This catches network and parser failures, and also any exception thrown inside
                // succSellOrder, because onEach sits upstream of catch.
                KLog.e(javaClass, "exception", it.message)
                if (page == mPageNum) erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }


    /**
     * 请求数据失败
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only a failed load-more rolls the page back. For example, if page 3 fails, mPageNum
        // returns to 2, so the next load-more asks for page 3 again.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        //提示数据请求失败
        UIUtils.showToastDefault(error.message)
    }

    /**
     * 销售员等返回数据成功
     */
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // An empty body shows a toast and leaves the list and load-more state as they are.
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }
        val backBean: ClientGroupBean =  JSON.parseObject(responses, ClientGroupBean::class.java)
        // A missing code, or any code other than 200, shows the server message and keeps the
        // current list.
        if (backBean.code==null||backBean.code != 200) {
            isRefresh = false
            UIUtils.showToastDefault(backBean.message)
            return
        }
        val result = backBean.result

        //如果是刷新界面，清空所有数据
        if (isRefresh) {
            // The refresh flag is cleared by any reply, so only the reply to the refresh itself
            // replaces the list instead of appending to it.
            mPersons.clear()
            isRefresh = false
        }

        //如果现有数据集合为空，则现实布局
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result!=null&&!result.isEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // A full page means another may exist. For example, 10 items let load-more continue, while
        // 7 items end it.
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    companion object {
        /**
         * 标识从哪个界面跳转过来的
         */
        const val FROM_INDEX = "FROM_INDEX"

        /**
         * 从哪个界面传过来 分组客户返回界面
         */
        const val FROM_GROUP_CLIENT = 3
    }
}
