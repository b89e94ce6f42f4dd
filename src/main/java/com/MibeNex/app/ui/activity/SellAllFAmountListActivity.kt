/*
 * Shows a paged list of records fetched from the purchaseInSummaryList endpoint, together with a
 * total amount, and lets the user filter it by keyword, time range, supplier, seller, warehouse
 * and pinpai. Each filter is picked in a separate activity, and onActivityResult stores the result
 * in a field. Every change ends in refreshData, which resets to page 1 and calls getSellOrder.
 * That method builds the request from the current fields and posts it as a flow tied to
 * lifecycleScope. Responses go to succSellOrder or erroSellOrder, which update the shared mPersons
 * list, the load-more state and the empty view.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellAllFAmountListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseInSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_sell_all_famount_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

@Suppress("DEPRECATION")
class SellAllFAmountListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    private var adapter: SellAllFAmountListAdater? = null
    /**
     * Starts at 0 and becomes 1 on the first changeSequenceData(3) call. Each later call
     * alternates it between 1 and 2, and it is sent as "sortup".
     */
    private var currentSortUp: Int = 0
    /**
     * Set by refreshData and read by the next response with code 200, which clears mPersons before
     * adding rows, so a refresh replaces the list instead of appending to it.
     */
    private var isRefresh: Boolean = false
    private var stateView: StateView? = null
    /**
     * This is the same list instance the adapter holds, so it is changed in place and then
     * followed by notifyDataSetChanged.
     */
    private val mPersons: ArrayList<PurchaseInSummaryListBean.ResultBean> =
            arrayListOf<PurchaseInSummaryListBean.ResultBean>()

    /**
     * Either empty or holds [start, end]. getSellOrder sends indices 0 and 1 only when the list is
     * non-empty.
     */
    private var listResult = arrayListOf<String>()

    /**
     * Filter values are sent exactly as stored. An unselected filter is sent as an empty string,
     * and iv_deletefilt_p562 resets them to that.
     */
    private var currentPinPai = ""
    private var currentFSupply = ""
    private var currentSeller = ""
    /**
     * Only changeSequenceData sets this, and the code here only ever calls it with 3.
     */
    private var currentSort = 1
    private var fstockid = ""


    private var mPageNum = 1
    /**
     * Snapshot of the search box taken in refreshData, so load-more pages keep using the keyword
     * of the last refresh even if the text has changed since.
     */
    private var currentSearch = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_all_famount_layout)
        // initView must run before initData, because the first request needs the adapter and
        // stateView, and changeSequenceData sets drawables on tv_totalsort_p562.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_content_p562)
        // The retry layout is the empty-data view, so showRetry doubles as the "no results" state.
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p562.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p562.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter =
                SellAllFAmountListAdater(
                        R.layout.goods_p562_item_layout,
                        mPersons
                )

        // With auto load-more on, scrolling to the end calls onLoadMore, which requests the next
        // page.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p562.adapter = adapter
        et_search_p562.setOnEditorActionListener(this)
    }

    private fun initData() {
        // The first load goes through the sort toggle, which moves currentSortUp from 0 to 1 and
        // shows the down arrow.
        changeSequenceData(3)
    }


    private fun initListener() {
        // Clicking this again flips the sort direction and reloads from page 1.
        tv_totalsort_p562.setOnClickListener { changeSequenceData(3) }
        refresh_p562.setOnRefreshListener { refreshData() }
        iv_back_p562.setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        iv_p562_result.setOnClickListener {
            ll_p562_result.visibility = View.VISIBLE
        }

        ll_p562_result.setOnClickListener {
            ll_p562_result.visibility = View.GONE
        }

        // Each picker uses its own request code, and that code selects the branch in
        // onActivityResult that reads its result.
        tv_fsupply_p562.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_PURCHASE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_FSUPPLY)
        }
        tv_seller_p562.setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_PURCHASE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }

        tv_timer_p562.setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_PURCAHSE_IN_SUMMARY)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }

        iv_delete_p562.setOnClickListener {
            et_search_p562.setText("")
            refreshData()
        }

        // Clears every picker filter and the time range but leaves the keyword and the sort as
        // they are.
        iv_deletefilt_p562.setOnClickListener {
            tv_pinpai_p562.text = "品牌"
            tv_warehouse_p562.text = "仓库"
            tv_timer_p562.text = "时间"
            tv_fsupply_p562.text = "供应商"

            tv_seller_p562.text = "业务员"

            currentPinPai = ""
            fstockid = ""
            currentFSupply = ""
            currentSeller = ""
            listResult.clear()

            refreshData()
        }

        tv_pinpai_p562.setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", 21)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }
        tv_warehouse_p562.setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PURCHASE_IN_SUMMARY_STOCK)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }
    }

    override fun onLoadMore() {
        // The page number is raised before the request, and failLoadMore lowers it again if the
        // request fails.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = et_search_p562.text.toString().trim()
        getSellOrder()
    }

    private fun changeSequenceData(sort: Int) {
        val arrowDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws with the bounds already set on the drawable, so both arrows
        // get a fixed 20×12 size here.
        arrowDown?.setBounds(0, 0, 20, 12)

        val arrowUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        arrowUp?.setBounds(0, 0, 20, 12)



        currentSort = sort

        // Any other sort value only stores currentSort and refreshes, with no arrow or background
        // change.
        if (sort == 3) {
            tv_totalsort_p562.setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            // toggles between ascending (1) and descending (2)
            if (currentSortUp == 1) {
                tv_totalsort_p562.setCompoundDrawables(null, null, arrowUp, null)
                currentSortUp = 2
            } else {
                currentSortUp = 1
                tv_totalsort_p562.setCompoundDrawables(null, null, arrowDown, null)
            }

        }

        refreshData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An activity that finishes without setting result data delivers null here, and nothing
        // changes.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                // The result list is read as [start, end, label]: indices 0 and 1 become the time
                // range, and index 2 becomes the label.
                val stringArrayListExtra =
                        data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)

                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return;
                }
                // The label shown is index 2 without its first five characters.
                tv_timer_p562.text = stringArrayListExtra[2].substring(5, stringArrayListExtra[2].length)

                listResult.clear()
                listResult.addAll(arrayListOf(stringArrayListExtra[0], stringArrayListExtra[1]))

                refreshData()
            }
            REQUEST_p562_CODE_FILT_CONDITION -> {
                // Only this branch checks resultCode. The others act on any non-null data that
                // carries the list.
                if (resultCode == Activity.RESULT_OK) {

                    val stringArrayListExtra =
                            data.getStringArrayListExtra(REQUEST_p562_CODE_FILT_CONDITION_RETURE)
                    if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) return

                    listResult.clear()
                    listResult.addAll(stringArrayListExtra)

                    refreshData()
                }
            }

            REQUEST_CODE_FSUPPLY -> {

                val stringArrayListExtra =
                        data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)

                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return;
                }
                // The supplier and seller results are [display name, id]: the name goes on the
                // button and the id is sent in the request.
                tv_fsupply_p562.text = stringArrayListExtra[0]
                currentFSupply = stringArrayListExtra[1]
                refreshData()

            }

            REQUEST_CODE_SELLER -> {

                val stringArrayListExtra =
                        data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)

                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return;
                }
                tv_seller_p562.text = stringArrayListExtra[0]
                currentSeller = stringArrayListExtra[1]

                refreshData()

            }

            REQUEST_CODE_PINPAI -> {
                val stringExtra =
                        data.getStringExtra(CURRENT_STOCK_SAANER_RESULT_DATA)
                // The pinpai picker returns one string, which is used both as the label and as the
                // request value.
                if (UIUtils.isNull(stringExtra)) return
                currentPinPai = stringExtra!!
                tv_pinpai_p562.text = currentPinPai
                refreshData()
            }

            REQUEST_CODE_WAREHOUSE_LIST -> {
                val stringArrayListExtra =
                        data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA)

                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return;
                }
                tv_warehouse_p562.text = stringArrayListExtra[0]
                fstockid = stringArrayListExtra[1]

                refreshData()


            }
        }
    }


    /**
     * 获取采购入库汇总列表  --  /api/app2/purchaseInSummaryList
     */
    private fun getSellOrder() {


        val keyword = currentSearch
        val params = HashMap<String, Any>()

        // start_time and end_time are sent only when a time range is set. Every other field is
        // always sent, even when empty.
        if (!listResult.isEmpty()) {
            params["start_time"] = listResult[0]
            params["end_time"] = listResult[1]
        }

        params["seller"] = currentSeller


        params["fsupply"] = currentFSupply




        params["fstockid"] = fstockid

        params["pinpai"] = currentPinPai
        params["keyword"] = keyword
        // The page size of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp

        // Because the flow is launched in lifecycleScope, it is cancelled when the activity is
        // destroyed.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseInSummaryList")).addAll(params)
            .toFlow<String>()
            .onEach { succSellOrder(it) }
            .catch { erroSellOrder(it) }
            .launchIn(lifecycleScope)
    }


    private fun succSellOrder(responses: String) {
        // The pull-to-refresh spinner is stopped for any parsed response, whether its code is 200
        // or not.
        stopRefresh()

        val purchaseInSummaryListBean: PurchaseInSummaryListBean =
                JSON.parseObject(responses, PurchaseInSummaryListBean::class.java)
        if (purchaseInSummaryListBean.code == 200) {
            val result = purchaseInSummaryListBean.result

            // The list is cleared only when a successful response arrives, so old rows stay
            // visible while the request is in flight.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }

            // When the list is empty, for example on page 1 after a refresh, an empty or null
            // result switches stateView to the empty view. Otherwise the content is shown.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            result?.let {
                if (it.isNotEmpty()) {
                    mPersons.addAll(it)
                    adapter?.notifyDataSetChanged()
                }
            }

            // A full page means more may exist. For example, 10 rows calls loadMoreComplete and
            // the next page can load, while 7 rows calls loadMoreEnd and stops it.
            if (result != null) {
                if (result.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // A non-200 code is handled like a failed request: the page is rolled back and the
            // server message is shown.
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(purchaseInSummaryListBean.message)
        }


        // The total is updated from every parsed response, including those with a non-200 code.
        setTotal(purchaseInSummaryListBean.fConsignAmount)
    }


    /**
     * 设置总计
     */
    private fun setTotal(total: String?) {
        tv_p562_total.text =
                String.format("金额：¥%s", UIUtils.getTotalBigDecimal(total))
    }


    /**
     * Network or parsing errors land here through catch. They stop the spinner, undo the page
     * increment and clear isRefresh, so the next success will not clear the list.
     */
    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun failLoadMore() {
        // Only load-more pages are rolled back. For example, a failed page 3 sets mPageNum back to
        // 2, so the next load-more asks for page 3 again, while a failed page 1 is left unchanged.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun stopRefresh() {
        if (refresh_p562.isRefreshing) {
            refresh_p562.isRefreshing = false
        }
    }

    companion object {
        /**
         * The pickers put their results under this key. The request codes below must stay distinct
         * because onActivityResult branches on them.
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"
        private const val REQUEST_p562_CODE_FILT_CONDITION = 3
        const val REQUEST_p562_CODE_FILT_CONDITION_RETURE = "REQUEST_p562_CODE_FILT_CONDITION_RETURE"
        private const val REQUEST_CODE_PINPAI = 7
        private const val REQUEST_CODE_TIMER = 8
        private const val REQUEST_CODE_FSUPPLY = 9
        private const val REQUEST_CODE_SELLER = 10
        private const val REQUEST_CODE_WAREHOUSE_LIST = 6
    }


    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action. Other IME actions fall through to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }


}
