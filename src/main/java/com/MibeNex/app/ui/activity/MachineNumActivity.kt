/*
 * Shows a server-fetched list of machine numbers and, when opened with index 3 or 5, hands the
 * tapped entry's name back to the caller as the result. onCreate sets up the list and state view,
 * reads the caller's index from the intent, then requests page one; pull-to-refresh and the retry
 * view repeat that request. getSellPerson posts the query, awaits the raw response string inside a
 * flow on lifecycleScope, and passes it to succSellOrder or erroSellOrder. The success path
 * decodes JSON, replaces the rows when isRefresh is set, shows the empty view when nothing came
 * back, and tells the load-more module whether a full page arrived.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MachineNumAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MachineNoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_machine_num_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser

class MachineNumActivity : BaseActivity() {

    companion object{
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_PROCESS_START = 3
        const val FROM_PROCESS_START_SECOND = 5
    }
    private val mPersons: MutableList<MachineNoBean.ResultBean> = ArrayList()
    private var stateView: StateView? = null
    private var adapter:MachineNumAdapter? = null ///机台号适配器

    /**
     * Stays -1 when the caller passes no FROM_INDEX, in which case a tap finishes without a
     * machine name.
     */
    private var fromIndex:Int = -1

    private var mPageNum  = 1
    /**
     * Set by refreshData and cleared in succSellOrder once old rows are dropped, so only the first
     * successful response after a refresh replaces the list.
     */
    private var isRefresh:Boolean = false ///是否刷新


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_machine_num_layout)
        initView()
        initData()
        initListener()
    }


    private fun initView(){
        stateView = StateView.inject(fl_p203_root)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p203_person.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))

        adapter = MachineNumAdapter(R.layout.machine_num_item_layout,mPersons)
        rv_p203_person.adapter = adapter
    }

    private fun initData(){
        fromIndex = intent.getIntExtra(FROM_INDEX,-1)
        refreshData()
    }

    private fun initListener(){
        iv_p203_back.setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })
        refreshLayout.setOnRefreshListener {
            refreshData()
        }
        // position indexes mPersons directly because the adapter was built on that same list.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean: MachineNoBean.ResultBean = mPersons[position]
            val fName = bean.getFName()

            val intent = Intent()
            // Both handled indexes put the same extra; any other value still finishes with
            // RESULT_OK but an empty intent.
            when (fromIndex) {
                FROM_PROCESS_START -> intent.putExtra("MACHINE_RESULT_DATA", fName)
                FROM_PROCESS_START_SECOND -> intent.putExtra("MACHINE_RESULT_DATA", fName)
                else -> {}
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Only resets the page and flags the refresh; old rows stay visible until a successful
        // response clears them.
        mPageNum = 1
        isRefresh = true
        getSellPerson()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    private fun getSellPerson() {
        val map = HashMap<String, Any?>()
        map["fname"] =""
        map["page"] =mPageNum
        // Ten rows per page, matching the size check that decides whether more pages may follow.
        map["limit"] ="10"
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/getMachineNoList")).addAll(map)
        // The body comes back as an unparsed string; decoding happens in succSellOrder.
        val call = request.toParser(SimpleStringParser())

        // Exceptions from await or from succSellOrder, such as a JSON parse failure, reach catch;
        // launchIn ties the request to the activity's lifecycle.
        flow { emit(call.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)

    }

    /**
     * 请求机台号列表失败
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        // Stops the spinner before any branch, so it ends whatever the response holds.
        stopRefresh()
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
        }
        else {
            val obj: MachineNoBean = JSON.parseObject(responses, MachineNoBean::class.java)
            val code = obj.code
            // A missing code or any value other than 200 shows the server message and leaves the
            // list untouched.
            val appErro = code != 200
            if (code == null || appErro) {
                UIUtils.showToastDefault(obj.message)
            } else {
                val list: MutableList<MachineNoBean.ResultBean>? = obj.result

                //处理刷新逻辑

                if (isRefresh) {
                    // A failed request never reaches here, so isRefresh stays set for the next
                    // response.
                    mPersons.clear()
                    isRefresh = false
                }

                //第一页无数据
                if (mPersons.isEmpty()) {
                    // Runs only when no rows remain, e.g. a refresh returning an empty list clears
                    // mPersons and then switches to the empty_data retry view.
                    stateView?.showContent()
                    if (list == null || list.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                //数据处理
                if (list != null && list.isNotEmpty()) {
                    mPersons.addAll(list)
                    adapter?.notifyDataSetChanged()
                }
                //加载更多处理
                if (list != null && list.size == 10) {
                    // Exactly 10 rows means more may follow; 7 rows or a null list marks the end
                    // via loadMoreEnd.
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    //最后一页数据
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
        }
    }

}
