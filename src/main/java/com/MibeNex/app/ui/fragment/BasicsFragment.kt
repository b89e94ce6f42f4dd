/*
 * Shows a three-column grid of basic-data entries and a collapsible day-report row. The grid
 * labels come from the basic_item string array, and a tapped position becomes an Intent for the
 * matching list screen. The report row's visibility is saved under key 4 through setHeadVisibility
 * and restored by getHeadVisibility in initDate. Tapping the visible row posts JSON to
 * /api/app2/baseData in a flow on lifecycleScope. succHead parses the reply with fastjson into
 * HeadOrderBean and fills three counters, and any failure ends in a toast from erroHead.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.BasicsFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.ClientRelationListActivity
import com.MibeNex.app.ui.activity.DepartmentListActivity
import com.MibeNex.app.ui.activity.FileManagerListActivity
import com.MibeNex.app.ui.activity.GoodsListActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.ui.activity.SettlementTypeListActivity
import com.MibeNex.app.ui.activity.ShelfNOListActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import com.MibeNex.app.ui.activity.WorkerListActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class BasicsFragment : LazyLoadFragment() {
    /**
     * Created in initView. initListener reaches it with ?., so item clicks are wired only when
     * initView has run first.
     */
    private var adapter: BasicsFragmentAdapter? = null
    /**
     * Captured from getContext() in injectPresenter and reused for the layout manager and every
     * Intent. It is null if the fragment was not attached at that moment.
     */
    private var mContext: Context? = null

    private var itemList: ArrayList<String> = ArrayList()

    override fun injectPresenter() {
        mContext = getContext()
    }

    override fun initView() {
        // clear() empties only the old list object. The field is then pointed at a new list built
        // from the resource array, whose order sets the grid positions matched by index in
        // initListener.
        itemList.clear()
        val items = resources.getStringArray(R.array.basic_item)
        itemList = arrayListOf(*items)
        requireView().findViewById<RecyclerView>(R.id.rv_basics)
            .setLayoutManager(GridLayoutManager(mContext, 3))
        adapter = BasicsFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        requireView().findViewById<RecyclerView>(R.id.rv_basics).setAdapter(adapter)
    }

    override fun initDate() {
        requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility =
            if (getHeadVisibility(4)) View.VISIBLE else View.GONE
    }

    override fun fetchData() {
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_basics_setting)
            .setOnClickListener(View.OnClickListener {
                baseStartActivity(
                    mContext,
                    Intent(
                        mContext,
                        Setting02Activity::class.java
                    )
                )
            })
        // Positions 0 to 9 each open one screen. Any other position leaves intent null, and it is
        // still passed to baseStartActivity.
        adapter?.setOnItemClickListener { _, _, position ->
            var intent: Intent? = null
            when (position) {
                // The extra tells the target which caller opened it, using that target class's own
                // constant.
                0 -> intent = Intent(mContext, ClientListActivity::class.java)
                    .putExtra(
                        "SELECT_CONTACT_FROM",
                        ClientListActivity.BASICS_INDEX
                    )

                1 -> intent = Intent(mContext, SupplierListActivity::class.java)
                    .putExtra(
                        "SELECT_CONTACT_FROM",
                        SupplierListActivity.BASICS_INDEX
                    )

                2 -> intent = Intent(mContext, DepartmentListActivity::class.java)
                3 -> intent = Intent(mContext, WorkerListActivity::class.java)
                4 -> intent = Intent(mContext, GoodsListActivity::class.java)
                    .putExtra(
                        "SELECT_GOODS_BEAN_FROM",
                        GoodsListActivity.BASICS_FRAGMENT
                    )

                5 -> intent = Intent(mContext, WareHouseListActivity::class.java)
                    .putExtra(
                        "FROM_STOCK_FILT_CINDITION",
                        5
                    )

                6 -> intent = Intent(mContext, ClientRelationListActivity::class.java)
                7 -> intent = Intent(mContext, SettlementTypeListActivity::class.java)
                8 -> intent = Intent(mContext, ShelfNOListActivity::class.java)
                9 -> intent = Intent(mContext, FileManagerListActivity::class.java)
            }
            baseStartActivity(
                mContext,
                intent
            )
        }

        requireView().findViewById<LinearLayout>(R.id.ll_day_report)
            .setOnClickListener(View.OnClickListener {
                // Tapping the row reloads its counters. headInfo returns early when the row is
                // hidden.
                headInfo()
            })


        requireView().findViewById<TextView>(R.id.tv_title_basic)
            .setOnClickListener(View.OnClickListener {
                // Flips the row, then reads the new state back from the view and saves it under
                // key 4, so initDate restores it on the next load.
                requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility =
                    if (requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                setHeadVisibility(
                    4,
                    requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility == View.VISIBLE
                )
            })
    }

    override fun attachLayoutId(): Int {
        return R.layout.basics_fragment_layout
    }

    private fun headInfo() {
        // A hidden row sends no request.
        if (View.GONE == requireView().findViewById<LinearLayout>(R.id.ll_day_report).visibility) {
            return;
        }

        val url = UIUtils.getHttpUrl("/api/app2/baseData")
        // toParser only builds an awaitable request. The POST is sent when await() runs inside the
        // flow.
        val responseStr = RxHttp.postJson(url)
            .toParser<String>(object : SimpleParser<String>() {})
        // A one-value flow launched in lifecycleScope, so it is cancelled when the fragment's
        // lifecycle ends and its callbacks run on the main thread.
        flow {
            emit(responseStr.await())
        }
            .onEach { value ->
                KLog.e(
                    javaClass, "exception",
                    value
                )
                succHead(value)
            }
            .catch { e ->
                KLog.e(
                    javaClass, "exception",
                    e.message
                )
                // catch sits after onEach, so it also receives exceptions thrown inside succHead,
                // such as parse errors, not only network failures.
                erroHead(e)
            }
            .launchIn(this.lifecycleScope)
    }

    private fun succHead(responses: String) {
        val orderBean = JSON.parseObject(responses, HeadOrderBean::class.java)
        // Only code 200 fills the counters. Any other code shows the server's message as a toast.
        if (orderBean.code == 200) {
            val bean = orderBean.result
            // ren, cai and wu go to tv_day_01, 02 and 03 in that order, each converted to text and
            // formatted by UIUtils.getNumBigDecimal.
            requireView().findViewById<TextView>(R.id.tv_day_01).text =
                UIUtils.getNumBigDecimal(bean.ren.toString())
            requireView().findViewById<TextView>(R.id.tv_day_02).text =
                UIUtils.getNumBigDecimal(bean.cai.toString())
            requireView().findViewById<TextView>(R.id.tv_day_03).text =
                UIUtils.getNumBigDecimal(bean.wu.toString())
        } else {
            UIUtils.showToastDefault(orderBean.message)
        }
    }

    private fun erroHead(error: Throwable) {
        // Falls back to toString() when the exception has no message, so the toast never gets
        // null.
        UIUtils.showToastDefault(error.message ?: error.toString())
    }
}
