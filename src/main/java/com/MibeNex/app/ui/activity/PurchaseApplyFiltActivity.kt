/*
 * A date-range filter screen in which the user fills a start and an end date through UIUtils date
 * pickers, can clear both, and confirms. On confirm it checks that both dates or neither are set,
 * then returns them as a two-item string list, from first and to second, under "REQUEST_FILT_BEAN"
 * before closing.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils

import kotlinx.android.synthetic.main.activity_purchase_apply_filt_layout.*

class PurchaseApplyFiltActivity : BaseActivity() {

    // The caller's FROM_INDEX, or -1 when none was passed; only -1 and FROM_BEILIAO get the result
    // extra.
    private var fromIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_apply_filt_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
    }

    private fun initListener() {
        iv_back_p230.setOnClickListener {
            this.finish()
        }
        ll_start_p230.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_start_p230)
        }
        ll_end_p230.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_end_p230)
        }
        tv_clear_p230.setOnClickListener {
            tv_start_p230.text = ""
            tv_end_p230.text = ""

        }
        tv_commit_p230.setOnClickListener {
            val fromDate = tv_start_p230.text.toString().trim()
            val toDate = tv_end_p230.text.toString().trim()

            // For example, a start date with no end date shows a toast and keeps the screen open.
            // If both are empty the check passes and two empty strings are returned, which clears
            // the filter.
            if (UIUtils.isNull(fromDate)){
                if (!UIUtils.isNull(toDate)){
                    UIUtils.showToastDefault("请设置正确的时间范围")
                    return@setOnClickListener
                }
            }else{
                if (UIUtils.isNull(toDate)){
                    UIUtils.showToastDefault("请设置正确的时间范围")
                    return@setOnClickListener
                }
            }
            val orderList: MutableList<String> = ArrayList()
            orderList.add(fromDate)
            orderList.add(toDate)
            KLog.e(javaClass,"exception", String.format("%s-%s-", fromDate, toDate))

            val intent = Intent()
            // Any other fromIndex still returns RESULT_OK, but with no extra.
            when(fromIndex){
                FROM_BEILIAO,-1 ->{
                    intent.putStringArrayListExtra("REQUEST_FILT_BEAN", orderList as ArrayList<String?>)
                }
            }

            setResult(Activity.RESULT_OK, intent)
            this.finish()
        }
    }


    companion object{
        const val FROM_BEILIAO = 3
        const val FROM_INDEX = "FROM_INDEX"
    }
}
