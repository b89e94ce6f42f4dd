/*
 * Collects filter conditions for finished production from a form and hands them back to the
 * calling screen as a list of nine strings. onCreate reads the caller's tag into fromIndex. Dates
 * come from date dialogs, and the process and the worker come from picker activities whose results
 * arrive in onActivityResult and fill the text views. The commit button reads every field, rejects
 * a start date that has no end date, and returns the list under a key chosen by fromIndex.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_complete_filt_condition.*

class CompleteFiltConditionActivity: BaseActivity(){

    // Caller tag set in initData and read only in commitHttp to pick the result extra key; it is
    // -1 when the caller sent none.
    private var fromIndex: Int = 0

    /**
     * 完成 筛选
     * */
    companion object {
        /**
         * Intent extra key under which the caller passes one of the two index constants below.
         */
        const val FILT_CONDITION_FROM = "FILT_CONDITION_FROM"
        const val PROCESS_COMPETE_INDEX = 3//完成生产
        const val PROCESS_TIME_INDEX = 9//工序进度

        /**
         * Request codes that tell the worker picker's result apart from the process picker's
         * result in onActivityResult.
         */
        private const val WORKER_REQUEST_CODE = 7
        /**
         * Despite its name, this key is used to read the string list from both pickers' results.
         */
        const val WORKER_FEMPLOYEE_NAME = "WORKER_FEMPLOYEE_NAME"
        private const val GX_NUM_REQUEST_CODE = 8

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_filt_condition)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // The default of -1 matches neither index constant, so commitHttp then attaches no list.
        fromIndex = intent.getIntExtra(FILT_CONDITION_FROM, -1)
    }

    private fun initListener() {
        // Clears the same nine inputs that commitHttp reads.
        tv_p127_filt_clear_all.setOnClickListener {
            et_p127_order_num.setText("")
            tv_p127_filt_data_start.setText("")
            tv_p127_filt_data_end.setText("")
            tv_p127_gx_name.setText("")
            tv_p127_gx_number.setText("")
            tv_p127_person.setText("")
            et_p127_machine_num.setText("")
            et_p127_paper_num.setText("")
            et_p127_wl_num.setText("")
        }
        iv_p127_filt_back.setOnClickListener { finish() }
        ll_p127_filt_data_start.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_p127_filt_data_start)
        }
        ll_p127_filt_data_end.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_p127_filt_data_end)
        }
        ll_p127_gx_name.setOnClickListener {
            val intent = Intent(this, NumGXActivity::class.java)
            // The extra tells NumGXActivity which screen is asking, so it can shape what it
            // returns.
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_COMPLETE_FILT_FROM)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }
        ll_p127_person.setOnClickListener {
            val intent = Intent(this, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.FILT_PROCESS_COMPLETE_CONDITED)
            baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
        }
        tv_p127_filt_commit.setOnClickListener {
            commitHttp()
        }
    }

    /**
     * 返回数据：
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one that returns no intent leaves all fields unchanged.
        if(data == null)return
        when(requestCode){
            WORKER_REQUEST_CODE ->  {
                val workerInfoCollect = data.getStringArrayListExtra(WORKER_FEMPLOYEE_NAME)
                if(workerInfoCollect != null){
                    // A bare return exits onActivityResult entirely, which is harmless because
                    // only one branch runs.
                    if(workerInfoCollect.isEmpty()) return
                    //设置FEmployeeName
                    val personN = workerInfoCollect[0]
                    tv_p127_person.setText(personN)
                }
            }
            GX_NUM_REQUEST_CODE ->  {
                val numberGXCollect = data.getStringArrayListExtra(WORKER_FEMPLOYEE_NAME)
                if(numberGXCollect != null){
                    if(numberGXCollect.isEmpty()) return
                    // Entry 0 is the process number and entry 1 the process name, so the returned
                    // list needs at least two entries.
                    tv_p127_gx_number.setText(numberGXCollect[0])
                    tv_p127_gx_name.setText(numberGXCollect[1])
                }
            }
        }
    }

    private fun commitHttp(){
        val orderNum = et_p127_order_num.text.toString().trim()// 订单编号
        // Dates are not trimmed, unlike the typed fields, because they come from the date dialog.
        val dateStart = tv_p127_filt_data_start.text.toString() //开始日期
        val dateEnd = tv_p127_filt_data_end.text.toString()// 结束日期
        var gxNumberN = tv_p127_gx_name.text.toString().trim()//工序名字
        val gxNumber = tv_p127_gx_number.text.toString().trim()
        val person = tv_p127_person.text.toString().trim()// 生产人员
        val machineNum = et_p127_machine_num.text.toString().trim()//设备编号

        //纸张规格  物料编码
        val paperNum = et_p127_paper_num.text.toString().trim()
        val wlNum = et_p127_wl_num.text.toString().trim()

        //如果设置了开始 没有设置结束
        if(dateStart.isNotEmpty() && dateEnd.isEmpty()){
            UIUtils.showToastDefault("请选择结束日期")
            return
        }
        // Receivers read this list by position: 0 order number, 1 start date, 2 end date, 3
        // process name, 4 person, 5 machine, 6 paper spec, 7 material code, 8 process number. Any
        // reordering breaks them.
        val selectList = ArrayList<String>()
        selectList.add(UIUtils.nullClear(orderNum))
        selectList.add(UIUtils.nullClear(dateStart))
        selectList.add(UIUtils.nullClear(dateEnd))
        selectList.add(UIUtils.nullClear(gxNumberN))
        selectList.add(UIUtils.nullClear(person))
        selectList.add(UIUtils.nullClear(machineNum))
        selectList.add(UIUtils.nullClear(paperNum))
        selectList.add(UIUtils.nullClear(wlNum))
        selectList.add(UIUtils.nullClear(gxNumber))

        val intent = Intent()
        // Each caller expects a different extra key; for any other fromIndex the intent carries no
        // list but is still returned as RESULT_OK.
        when (fromIndex) {
            PROCESS_COMPETE_INDEX -> intent.putStringArrayListExtra("COMPLETE_FILT_CONDITION_RETURE", selectList)
            PROCESS_TIME_INDEX -> intent.putStringArrayListExtra("FROM_BEAN", selectList)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initView() {

    }

}
