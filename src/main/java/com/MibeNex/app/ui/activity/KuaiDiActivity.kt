/*
 * Shows and edits the list of tracking codes tied to one order, then sends that list to the
 * server. `mPersons` is the shared list, shown by the adapter between a header with the order
 * details and a footer that opens the scanner. Codes are added from the scan field, from the
 * scanner's result and from the server's reply. `checkPrintData` posts the order details plus the
 * joined codes, and `succCommit` may replace the list from the reply or request a refresh.
 * `initView` must run before `initData` and `initListener` because both use the header views and
 * the adapter it creates.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.KuaiDiSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

import java.util.Objects

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class KuaiDiActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter, so every add, remove or clear here is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private val mPersons: ArrayList<String> = ArrayList<String>()
    /**
     * Copy of the launching intent's string list: index 0 holds the order number and index 1 the
     * internal id, so at least two entries are expected.
     */
    private val fromResultList = ArrayList<String>()
    private var adapter: KuaiDiSelectAdapter? = null
    private var currentPosition = 0
    private var tvHeadOrderNo: TextView? = null
    private var tvHeadFInterid: TextView? = null
    private var tvFootAddWorker: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kuaidi_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val headView: View = View.inflate(this, R.layout.head_kuaidi_item_layout, null)
        tvHeadOrderNo = headView.findViewById<TextView>(R.id.tv_orderno_p388)
        tvHeadFInterid = headView.findViewById<TextView>(R.id.tv_finterid_p388)
        val footView: View = View.inflate(this, R.layout.foot_kuaidi_item_layout, null)
        tvFootAddWorker = footView.findViewById<TextView>(R.id.tv_addworker_p388)
        findViewById<RecyclerView?>(R.id.rv_worker_p388).layoutManager = LinearLayoutManager(this)
        adapter = KuaiDiSelectAdapter(R.layout.kuaidi_select_item_layout, mPersons)
        adapter!!.addChildClickViewIds(R.id.iv_delete_p388)
        adapter!!.addHeaderView(headView)
        adapter!!.addFooterView(footView)
        findViewById<RecyclerView?>(R.id.rv_worker_p388).adapter = adapter
        findViewById<EditText?>(R.id.et_scan_p388).requestFocus()
    }

    private fun initData() {
        // Throws a NullPointerException with this message when the FROM_BEAN extra is absent.
        val intList = Objects.requireNonNull(
            intent.getStringArrayListExtra(KuaiDiActivity.Companion.FROM_BEAN),
            "null cannot be cast to non-null type java.util.ArrayList<kotlin.String>{ kotlin.collections.TypeAliasesKt.ArrayList<kotlin.String> }"
        )
        fromResultList.clear()
        if (intList.isNotEmpty()) {
            fromResultList.addAll(intList)
        }
        if (fromResultList.isNotEmpty()) {
            if (null != tvHeadFInterid) {
                tvHeadFInterid!!.text = String.format("单据内码：%s", fromResultList.get(1))
            }
            if (null != tvHeadOrderNo) {
                tvHeadOrderNo!!.text = String.format("系统单号：%s", fromResultList.get(0))
            }
        }
        // Type 1 sends no codes, so the reply can fill the list with codes already stored for this
        // order.
        checkPrintData(1)
    }


    //控件点击事件
    private var scanText: String = ""
    /**
     * Kept in a field so the next text change can cancel the pending runnable before posting a new
     * one.
     */
    private var scanRunnable: Runnable? = null
    private fun initListener() {
        findViewById<ImageView?>(R.id.iv_back_p388).setOnClickListener(OnClickListener { finish() })

        findViewById<ImageView?>(R.id.iv_delete_p388).setOnClickListener(OnClickListener { findViewById<EditText?>(R.id.et_scan_p388).setText("") })

        findViewById<EditText?>(R.id.et_scan_p388).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val scanID = s.toString().trim()
                if (!UIUtils.isNull(scanID)) {
                    scanText = scanID
                    KLog.e(javaClass, "exception", scanText)
                    // 500 ms after the last change the field is cleared and the latest scanned text
                    // is added once.
                    // Clearing calls this watcher again with an empty string, which the isNull
                    // check skips.
                    val scanView = findViewById<EditText>(R.id.et_scan_p388)
                    scanView.removeCallbacks(scanRunnable)
                    scanRunnable = Runnable {
                        findViewById<EditText>(R.id.et_scan_p388).setText("")
                        // Skips duplicates, so scanning the same code twice adds one row.
                        if (!mPersons.contains(scanText)) {
                            mPersons.add(scanText)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                    scanView.postDelayed(scanRunnable, 500)
                }
            }
        })

        adapter!!.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            currentPosition = position
            when (view.id) {
                R.id.iv_delete_p388 -> {
                    KLog.e(this.javaClass, "exception", "---$position---")
                    mPersons.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
            }
        })

        adapter!!.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val code = mPersons.get(position)
            val intent = Intent(this@KuaiDiActivity, WebPagerActivity::class.java)
            // Opens a tracking-query web page with the tapped code appended as the query
            // parameter.
            intent.putExtra("KEY_URL", "https://www.kuaidi100.com/chaxun?com=&nu=$code")
            baseStartActivity(intent)
        })
        tvFootAddWorker?.setOnClickListener(OnClickListener {
            val intent = Intent(this@KuaiDiActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WULIU_NO)
            // The scanned code comes back through onActivityResult under REQUEST_CODE_KUAIDI.
            baseStartActivityForResult(intent, REQUEST_CODE_KUAIDI)
        })
        // Type 0 submits the current list; an empty list stops at the toast inside checkPrintData.
        findViewById<TextView?>(R.id.tv_commit_p388).setOnClickListener(OnClickListener { checkPrintData(0) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No result intent, for example when the scanner closes without a code, leaves the list
        // unchanged.
        if (null == data) {
            return
        }
        if (requestCode == KuaiDiActivity.Companion.REQUEST_CODE_KUAIDI) {
            val code = data.getStringExtra(KuaiDiActivity.Companion.FROM_RESULT_BEAN_KUAIDI)
            if (null != code) {
                if (!code.isEmpty()) {
                    // Both branches add the code only if it is not already present, so duplicates
                    // are dropped the same way as in the scan field.
                    if (mPersons.isEmpty()) {
                        mPersons.add(code)
                    } else if (!mPersons.contains(code)) {
                        mPersons.add(code)
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    //type为0时提交已扫描的快递单号
    private fun checkPrintData(type: Int) {
        val map: HashMap<String?, String?> = HashMap<String?, String?>()
        val stringBuilder = StringBuilder()
        if (type == 0) {
            map.put("count", "0")
            if (mPersons.isEmpty()) {
                UIUtils.showToastDefault("请添加快递单号")
                return
            }
            // Joins codes with "-" and no trailing separator, e.g. ["A","B","C"] becomes "A-B-C".
            for (i in mPersons.indices) {
                if (i == mPersons.size - 1) {
                    stringBuilder.append(mPersons.get(i))
                } else {
                    stringBuilder.append(mPersons.get(i) + "-")
                }
            }
        } else {
            map.put("count", "1")
        }
        // Reads indexes 1 and 0 of fromResultList, so the same two-entry requirement as initData
        // applies on every call.
        map.put("finterid", UIUtils.nullClear(fromResultList.get(1)))
        map.put("fbillno", UIUtils.nullClear(fromResultList.get(0)))
        map.put("wuliuarray", stringBuilder.toString())
        // The anonymous SimpleParser subclass gives the parser the String result type; nothing is
        // sent until await() is called inside the flow.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/kuaiDiInfoRefresh")).addAll(map).toParser<String?>(
            object : SimpleParser<String?>() {
            }
        )
        // The flow emits the single reply; because catch comes after onEach, it also receives
        // exceptions thrown while succCommit handles the reply, and launchIn ties the request to
        // the activity's lifecycle.
        flow<String?> {
            emit(await.await())
        }.onEach(action = { s: String? ->
            KLog.e(javaClass, "exception", s)
            succCommit(s)
        }).catch(action = { e: Throwable ->
            KLog.e(javaClass, "exception", e.message)
            erroCommit(e)
        })
            .launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable?) {
        UIUtils.showToastDefault(error!!.message)
    }

    /**
     * The reply must be a JSON object with an integer "code" and a string "message".
     */
    private fun succCommit(responses: String?) {
        val jsonResponse = JSON.parseObject(responses)
        when (jsonResponse["code"] as Int) {
            // Code 200 asks for a type 1 refresh, and that reply passes through this method again.
            200 -> checkPrintData(1)
            // Code 201 replaces the whole list with the server's "Fwuliu" string.
            201 -> {
                mPersons.clear()
                val wuliu = jsonResponse["Fwuliu"] as String
                if (!UIUtils.isNull(wuliu)) {
                    // Undoes the join from checkPrintData; blank pieces are skipped, so "A--B"
                    // yields A and B.
                    val strArray = wuliu.split("-")
                    for (str in strArray) {
                        if (!UIUtils.isNull(str)) {
                            mPersons.add(str)
                        }
                    }
                }
                adapter!!.notifyDataSetChanged()
            }
        }
        // The message toast is shown for every code, including ones not matched above.
        UIUtils.showToastDefault(jsonResponse["message"] as String)
    }

    companion object {
        /**
         * Intent extra key for the string list with the order number at index 0 and the internal
         * id at index 1.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_RESULT_BEAN_KUAIDI = "FROM_RESULT_BEAN_KUAIDI"//启动获取完货号的界面返回值
        /**
         * Request code used when opening the scanner, matched in onActivityResult.
         */
        private const val REQUEST_CODE_KUAIDI = 3
    }
}
