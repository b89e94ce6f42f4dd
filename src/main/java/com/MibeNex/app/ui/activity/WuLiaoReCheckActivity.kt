/*
 * An Android screen for rechecking the material entries of one order. It takes the order's inter
 * ID, bill number and transaction type from the launching intent and loads the order's entries
 * into a list. Scans come from the text field, where a hardware scanner types, or from a camera
 * scan screen. Each scan is posted to the server. A 200 reply adds the returned quantity to the
 * matching entry, capped at that entry's total, then refreshes the list, speaks a prompt and posts
 * a recheck commit. The shared state is the entry list behind the adapter, the order fields that
 * setInfo fills before any request, and the onlyScan flag, which lets only one scan request run at
 * a time.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoReCheckAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_recheck_scan_edit_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class WuLiaoReCheckActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    private var adapter: WuLiaoReCheckAdapter? = null
    /**
     * Backing list that the adapter holds by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mPerson: ArrayList<SellOutListDetailBean.ResultBean.EntryBean> = ArrayList()
    /**
     * Incoming order data, read by position in setInfo: index 0 is the inter ID, 1 the bill
     * number, 2 the transaction type.
     */
    private val fromArrays = ArrayList<String>()
    private var currentFBillNo = ""
    private var currentFTranType = ""
    private var currentFInterID = ""
    /**
     * True when a new scan may be sent. It is set false when a request starts and back to true on
     * success, on failure, or when order fields are missing.
     */
    private var onlyScan = true
    /**
     * Holds the fnumber value from a 521 reply, which is matched against each entry's
     * FEquipmentNum.
     */
    private var currentHuoJia = ""
    /**
     * Set from the plan picker result and sent as fid with every scan; it stays empty until a plan
     * is chosen.
     */
    private var currentFid = ""
    /**
     * initView must run first, because initData starts a load whose reply uses stateView and the
     * adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recheck_scan_edit_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // With the empty_data layout as the retry view, showRetry displays that layout, and
        // tapping it reloads through the retry listener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p608) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p608.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p608.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoReCheckAdapter(R.layout.wuliao_recheck_item_layout, mPerson)
        // With auto load more on, scrolling to the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_order_p608.adapter = adapter
        // Focus stays on the scan field so a scanner's keystrokes land in it without a tap.
        et_scan_p608.isFocusable = true
        et_scan_p608.isFocusableInTouchMode = true
        et_scan_p608.requestFocus()
    }

    private fun initData() {
        fromArrays.clear()
        // The extra may be missing, in which case the order fields stay empty and every scan is
        // refused in scanTwoHttp.
        val arraysTemp = intent.getStringArrayListExtra(FROM_BEAN_ARRAY)
        if (arraysTemp != null && arraysTemp.isNotEmpty()) {
            fromArrays.addAll(arraysTemp!!)
        }
        // setInfo must come before refreshData so the first list request carries the order's IDs.
        setInfo()
        refreshData()
    }

    private fun initListener() {
        iv_back_p608.setOnClickListener { finish() }
        // Retry stops any refresh spinner and reloads from page one, which clears the list when
        // the reply arrives.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                stopRefresh()
                refreshData()
            }
        })
        // The camera scan result comes back in onActivityResult under XLH_REQUEST_CODE and takes
        // the same path as a typed scan.
        tv_scaner_p608?.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_BEILIAO_SCAN_XLH)
            baseStartActivityForResult(intent, XLH_REQUEST_CODE)
        }
        adapter?.setOnItemClickListener { bindingAdapter, view, position ->
            val bean = mPerson[position]
        }
        // The plan picker returns a string list: index 0 is shown as the plan text, and index 1
        // becomes currentFid.
        tv_plan_p608.setOnClickListener {
            val item = Intent(this, PlanListActivity::class.java)
            item.putExtra("FROM_INDEX_WORKER", 7)
            baseStartActivityForResult(item, REQUEST_WL_SCAN_EDIT)
        }
        et_scan_p608.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString().trim()
                // Only the first non-empty change while onlyScan is true schedules a request.
                // Later keystrokes are ignored until the reply resets the flag.
                if (!UIUtils.isNull(content) && onlyScan) {
                    onlyScan = false
                    // The request waits 500 ms after the first change and sends the field's text
                    // as it is then. Clearing the field afterwards fires this watcher again with
                    // empty text, which the isNull check ignores.
                    et_scan_p608.postDelayed({
                        scanTwoHttp(et_scan_p608.text.toString().trim(), "")
                        et_scan_p608.setText("")
                    }, 500)
                }
            }
        })
    }

    private var mPageNum = 1
    /**
     * Tells succSellOrder to clear the list once before appending the first page of a reload.
     */
    private var isRefresh = false

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * Advances the page counter and requests again; the reply is appended because isRefresh stays
     * false.
     */
    override fun onLoadMore() {
        mPageNum = mPageNum + 1
        getSellOrder()
    }

    private fun stopRefresh() {
        if (refresh_p608.isRefreshing) {
            refresh_p608.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen that returns no data is ignored for both request codes.
        if (data == null) return
        when (requestCode) {
            REQUEST_WL_SCAN_EDIT -> {
                val stringArrayList = data.getStringArrayListExtra(RESULT_CODE_BEAN)
                if (stringArrayList == null || stringArrayList.isEmpty()) return
                tv_plan_text_p608.text = stringArrayList[0]
                currentFid = stringArrayList[1]
            }

            XLH_REQUEST_CODE -> {
                val scanResult = data.getStringExtra(RESULT_CODE_BEAN)
                if (scanResult == null || UIUtils.isNull(scanResult)) return
                scanTwoHttp(scanResult, "")
            }
        }

    }

    /**
     * Sends one scanned code with an optional quantity. If the inter ID, bill number or
     * transaction type is empty, it re-arms onlyScan and sends nothing, so the next scan can try
     * again.
     */
    private fun scanTwoHttp(s: String, nums: String) {
        if (UIUtils.isNull(currentFInterID) || UIUtils.isNull(currentFBillNo) || UIUtils.isNull(
                currentFTranType
            )
        ) {
            onlyScan = true
            return
        }
        val map = HashMap<String, Any>()
        map["fid"] = currentFid
        map["fnumber"] = s
        map["fqty"] = nums
        map["FTranType"] = currentFTranType
        map["FBillNo"] = currentFBillNo
        map["finterid"] = currentFInterID
        map["Fname"] = UIUtils.getUserBean().strUser

        val sParseSyn: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/recheckWuLiaoOrder"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // The flow emits once and runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed. Because catch sits after onEach, exceptions thrown inside succCommit, such as
        // a failed cast, also reach erroCommit as a long toast.
        flow { emit(sParseSyn.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                onlyScan = true
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                onlyScan = true
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCommit(t: Throwable) {
        UIUtils.showToastLong(t.message)
    }

    @SuppressLint("SetTextI18n")
    private fun succCommit(s: String) {// return 成功 200  指定位置 521
        // The reply is read as an untyped map. A code that is not an Int, or a missing string
        // field, throws here and is handled by the flow's catch.
        val map = JSON.parseObject(s) as Map<*, *>
        val code = map["code"] as Int
        val message = map["message"] as String
        if (code == 200) {
            val fitemid = map["fitemid"] as String
            val fqty = map["fqtyx"] as String
            var currentEntry = ""
            // Picks the first entry whose FItemID matches ignoring case and that still has
            // remaining quantity (FQty minus FQtyx above zero). Fully counted entries are skipped,
            // so a later entry for the same item can take the scan.
            for (bean in mPerson) {
                if (bean.FItemID.toString().equals(fitemid, true)) {
                    if (BigDecimal(UIUtils.getNumBigDecimal(bean.FQty)).subtract(
                            BigDecimal(
                                UIUtils.getNumBigDecimal(
                                    bean.FQtyx
                                )
                            )
                        ).compareTo(BigDecimal.ZERO) > 0
                    ) {
                        currentEntry = bean.FEntryID.toString()
                        // The added amount is capped at the total. For example, with FQty 10 and
                        // FQtyx 7, a scanned fqty of 5 gives 5 + 7 − 10 = 2 ≥ 0, so FQtyx becomes
                        // 10. A scanned fqty of 2 gives −1, so FQtyx becomes 9.
                        if (BigDecimal(UIUtils.getNumBigDecimal(fqty)).add(
                                BigDecimal(
                                    UIUtils.getNumBigDecimal(
                                        bean.FQtyx
                                    )
                                )
                            ).subtract(BigDecimal(UIUtils.getNumBigDecimal(bean.FQty)))
                                .compareTo(BigDecimal.ZERO) >= 0
                        ) {
                            bean.FQtyx = bean.FQty
                        } else {
                            bean.FQtyx =
                                UIUtils.getNumBigDecimal(
                                    BigDecimal(UIUtils.getNumBigDecimal(bean.FQtyx)).add(
                                        BigDecimal(
                                            UIUtils.getNumBigDecimal(fqty)
                                        )
                                    )
                                )
                        }
                        break
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            // An empty currentEntry means no entry matched with quantity left, so the fixed
            // over-limit prompt is spoken instead of the server message. The commit request is
            // sent in both cases.
            if (UIUtils.isNull(currentEntry)) {
                playTextSpeachAndShowToast("超限", true)
            } else {
                playTextSpeachAndShowToast(message, true)
            }
            updateReCheckHttp()
        } else if (code == 521) {
            currentHuoJia = map["fnumber"] as String
            if (!UIUtils.isNull(currentHuoJia)) {
                for (bean in mPerson) {
                    if (currentHuoJia.equals(bean.FEquipmentNum, true)) {
                        playTextSpeachAndShowToast("成功", true)
                        return
                    }
                }
            }
        } else {
            playTextSpeachAndShowToast(message, true)
        }
    }

    /**
     * Posts the inter ID and user name after each successful scan. Both the reply and any error
     * are only logged, so the screen does not change.
     */
    private fun updateReCheckHttp() {
        val map = HashMap<String, Any>()
        map["finterid"] = currentFInterID
        map["loginname"] = UIUtils.getUserBean().strUser
        val sParseSyn: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/recheckCommit"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        flow { emit(sParseSyn.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * The objid value is chosen by mapping the transaction type to a fixed string. The request
     * also carries the inter ID and the user name.
     */
    private fun getSellOrder() {
        val map = HashMap<String, Any>()
        map["objid"] = when (currentFTranType) {
            "1" -> {
                "70000001"
            }

            "2" -> {
                "70000002"
            }

            "10" -> {
                "70000010"
            }

            "21" -> {
                "70000021"
            }

            "24" -> {
                "70000024"
            }

            "29" -> {
                "70000029"
            }

            "56" -> {
                "70000056"
            }

            else -> {
            }
        }

        map["finterid"] = currentFInterID
        map["loginname"] = UIUtils.getUserBean().strUser
        val sParseSyn: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/reCheckWuLiao"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        flow { emit(sParseSyn.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(t: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(t.message)
    }

    private fun succSellOrder(s: String) {
        stopRefresh()
        val bean = JSON.parseObject(s, SellOutListDetailBean::class.java)
        // Any reply other than code 200 shows its message as a toast and leaves the list
        // unchanged.
        if (bean?.code == null || bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
        } else {
            val entrys: ArrayList<SellOutListDetailBean.ResultBean.EntryBean>? =
                bean.result?.entry
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // For an empty list, the content view is shown first and then swapped for the retry
            // (empty) view if this page has no entries. For example, a refresh that returns zero
            // entries clears the list and shows the empty layout.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (entrys == null || entrys.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (entrys != null && entrys.isNotEmpty()) {
                mPerson.addAll(entrys)
                adapter?.notifyDataSetChanged()
            }
            // Every successful load ends the load-more module with its end footer visible, so auto
            // load more stops after each reply.
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setInfo() {
        // Reads the first three positions of the incoming list and shows the bill number in the
        // header.
        if (fromArrays.isNotEmpty()) {
            currentFInterID = fromArrays[0]
            currentFBillNo = fromArrays[1]
            currentFTranType = fromArrays[2]
            tv_fbillno_text_p608.text = currentFBillNo
        }
    }

    /**
     * The two request codes tell apart results from the camera scan and the plan picker.
     * FROM_BEAN_ARRAY is the key for the incoming order data, and RESULT_CODE_BEAN is the key
     * under which both screens return their results.
     */
    companion object {
        private const val XLH_REQUEST_CODE = 6
        private const val REQUEST_WL_SCAN_EDIT = 7
        const val FROM_BEAN_ARRAY = "FROM_BEAN_ARRAY"
        const val RESULT_CODE_BEAN = "RESULT_CODE_BEAN"
    }

}
