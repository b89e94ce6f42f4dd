/*
 * Lets the user pick workers and send a remote print request for one document. The launching
 * intent supplies a string list whose first three entries (document internal code, system order
 * number, document type) fill the header and go with every request. Workers chosen in
 * WorkerListActivity come back through onActivityResult into mPersons, the list shown by the
 * adapter. Opening the screen posts with count "1" and the commit button posts with count "0". The
 * JSON reply is handled on the lifecycle scope: code 200 closes the screen, 201 shows the print
 * count, and every reply's message is toasted.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.PrintWorkerSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WorkerGXBean
import com.MibeNex.app.bean.WorkerInfoBean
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

class PrintRemoteActivity : BaseActivity() {

    companion object {
        const val FROM_RESULT_BEAN_WORKER = "FROM_RESULT_BEAN_WORKER"
        private const val REQUEST_CODE_SELECT_WORKER = 3
    }

    /**
     * The adapter is given this same list instance, so adding or removing here and then calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    private val mPersons = ArrayList<WorkerInfoBean.ResultBean>()
    private var adapter: PrintWorkerSelectAdapter? = null
    /**
     * initData and checkPrintData read indexes 0 to 2 without a size check, so the launching
     * intent must supply at least three entries.
     */
    private val fromResultList = ArrayList<String>()
    private var currentViewPosition = 0

    private var tvHeadTime: TextView? = null
    private var tvHeadName: TextView? = null
    private var tvHeadOrderNo: TextView? = null
    private var tvHeadFInterid: TextView? = null
    private var tvHeadFTranType: TextView? = null
    private var tvHeadCount: TextView? = null
    private var tvFootAddWorker: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_remote_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The header and footer are inflated without a parent and handed to the adapter, so their
        // child views are looked up here, not through the activity's findViewById.
        val headPrintView = View.inflate(this@PrintRemoteActivity, R.layout.head_print_item_layout, null)
        tvHeadTime =
            headPrintView?.findViewById(R.id.tv_time_p336)
        tvHeadName =
            headPrintView?.findViewById(R.id.tv_name_p336)
        tvHeadOrderNo =
            headPrintView?.findViewById(R.id.tv_orderno_p336)
        tvHeadFInterid =
            headPrintView?.findViewById(R.id.tv_finterid_p336)
        tvHeadFTranType =
            headPrintView?.findViewById(R.id.tv_ftrantype_p336)
        tvHeadCount =
            headPrintView?.findViewById(R.id.tv_printcount_p336)
        val footPrintView =
            View.inflate(this@PrintRemoteActivity, R.layout.foot_print_item_layout, null)
        tvFootAddWorker =
            footPrintView?.findViewById(R.id.tv_addworker_p337)

        findViewById<RecyclerView>(R.id.rv_worker_p335).layoutManager =
            LinearLayoutManager(this@PrintRemoteActivity, RecyclerView.VERTICAL, false)
        adapter = PrintWorkerSelectAdapter(R.layout.print_select_worker_item_layout, mPersons)
        // Registering the delete icon id sends taps on it to the child click listener set in
        // initListener.
        adapter?.addChildClickViewIds(R.id.iv_delete_p335)
        adapter?.addHeaderView(headPrintView)
        adapter?.addFooterView(footPrintView)
        findViewById<RecyclerView>(R.id.rv_worker_p335).adapter = adapter
    }

    private fun initData() {
        // The extra must be present, because a missing extra comes back as null and fails this
        // non-null cast.
        val arrayListExtra = intent.getStringArrayListExtra(FROM_RESULT_BEAN_WORKER) as ArrayList<String>
        fromResultList.clear()
        if (arrayListExtra.isNotEmpty()) {
            fromResultList.addAll(arrayListExtra)
        }

        if (fromResultList.isNotEmpty()) {
            tvHeadTime?.text = String.format("当前时间：%s",
                UIUtils.currentTime)
            tvHeadName?.text = String.format("提交人：%s",
                UIUtils.getUserBean().fname)
            tvHeadFInterid?.text = String.format("单据内码：%s",
                fromResultList[0])
            tvHeadOrderNo?.text = String.format("系统单号：%s",
                fromResultList[1])
            tvHeadFTranType?.text = String.format("单据类型：%s",
                fromResultList[2])
        }
        // Runs even when the header was not filled, and sends count "1", unlike the commit button.
        checkPrintData(1)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p335).setOnClickListener {
            finish()
        }
        adapter?.setOnItemChildClickListener { _, v, position ->
            currentViewPosition = position
            when (v.id) {
                R.id.iv_delete_p335 -> {
                    KLog.e(this.javaClass, "exception", "---$position---")
                    mPersons.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }
        tvFootAddWorker?.setOnClickListener {
            // Opens the worker list in multi-select print mode. The chosen workers come back to
            // onActivityResult under REQUEST_CODE_SELECT_WORKER.
            val intent = Intent(this@PrintRemoteActivity, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.DUO_PRINT_WORKER_SELECT)
            baseStartActivityForResult(intent, REQUEST_CODE_SELECT_WORKER)
        }
        findViewById<TextView>(R.id.tv_commit_p335).setOnClickListener {
            checkPrintData(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return with no data leaves the list unchanged. resultCode is not checked, so any
        // return that carries data is processed.
        if (null == data) return
        when (requestCode) {
            REQUEST_CODE_SELECT_WORKER -> {
                val resultBean = data.getSerializableExtra(FROM_RESULT_BEAN_WORKER)
                        as ArrayList<WorkerInfoBean.ResultBean>

                if (resultBean.isEmpty()) return
                if (mPersons.isEmpty()) {
                    mPersons.addAll(resultBean)
                } else {
                    for (bean in resultBean) {
                        // Duplicates are skipped by ResultBean's equals, so whether a worker who
                        // was picked again counts as the same worker depends on that class.
                        if (!mPersons.contains(bean)) {
                            mPersons.add(bean)
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun checkPrintData(index: Int) {
        val param = HashMap<String, Any?>()
        // Only index 1 gives "1"; any other value gives "0". For example, initData passes 1 and
        // the commit button passes 0.
        if (index == 1) {
            param["count"] = "1"
        } else {
            param["count"] = "0"
        }
        param["finterid"] = UIUtils.nullClear(fromResultList[0])
        param["fbillno"] = UIUtils.nullClear(fromResultList[1])
        param["ftrantype"] = UIUtils.nullClear(fromResultList[2])
        // The picked workers go as userlists, as the process screens send theirs.
        param["userlists"] = mPersons.map { WorkerGXBean(it.fNumber, it.fName) }
        // This only builds the request and its String parser. The call runs when response.await()
        // suspends inside the flow, after launchIn starts the flow on lifecycleScope.
        val response = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/printOrderRemote"))
            .addAll(param)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits one reply string. Because catch sits downstream of onEach, it receives
        // network and parse failures and also any exception thrown inside succCommit, such as a
        // failed cast.
        flow {
            emit(response.await())
        }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCommit(it)
            }
            .catch { e ->
                KLog.e(this.javaClass, "exception", e.message)
                erroCommit(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCommit(responses: String?) {
        val json = JSON.parseObject(responses)
        val message: String?
        when (json["code"] as Int) {
            200 -> {
                // finish() only schedules closing, so the message is still read and toasted
                // afterwards.
                finish()
                message = json["message"] as String?
            }
            201 -> {
                val count = json["count"] as Int
                tvHeadCount?.text = String.format("已打印: %s 次", count)
                message = json["message"] as String?
            }
            else -> {
                message = json["message"] as String?
            }
        }
        // Each branch assigns message, which is null when the reply has no "message" field.
        UIUtils.showToastDefault(message)
    }
}
