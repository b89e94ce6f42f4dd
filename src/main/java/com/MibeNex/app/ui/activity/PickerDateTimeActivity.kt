/*
 * Shows the current date and current time as two tabs of a TabLayout, closable only through the
 * back view because the hardware back key does nothing. The caller passes FROM_INDEX to say who
 * opened the screen, and addressResult uses it to choose which extra key carries the returned
 * string before finishing with RESULT_OK. Tab selection events are logged and passed to
 * tabClickListener.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_picker_date_time_layout.*

class PickerDateTimeActivity:BaseActivity() {

    private var indexFrom  = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker_date_time_layout)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // The pattern puts a slash between date and time, so splitting gives the date part and the
        // time part; without a slash both tabs get empty text.
        val currenttime = UIUtils.getCurrentTime("yyyy-MM-dd/HH:mm:ss")
        val split = currenttime.split("/")
        var date = ""
        var time = ""
        if (split.size>1){
            date = split[0]
            time = split[1]
        }
        // The default -1 matches none of the caller constants, so addressResult would then return
        // RESULT_OK with no extra.
        indexFrom = intent.getIntExtra(FROM_INDEX,-1)


        tl_table_p366.addTab(tl_table_p366.newTab().setText(date))
        tl_table_p366.addTab(tl_table_p366.newTab().setText(time))
    }

    private fun initListener() {
        v_back_p366.setOnClickListener {
            finish()
        }

        tl_table_p366.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception",tab.text)
                tabClickListener(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception",tab.text)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception",tab.text)
            }
        })
    }

    private fun tabClickListener(tab: TabLayout.Tab) {
        tab.position
    }

    private fun addressResult(addressStr: String?) {
        val intent =Intent()
        // Each caller reads the string under its own key; an unmatched index still sets RESULT_OK
        // and finishes.
        when(indexFrom){
            SUPPLIER_FROM->{
                intent.putExtra(AddSupplierActivity.ADDRESS_SELECT_RESULT,addressStr)
            }
            CONTACT_FROM->{
                intent.putExtra("ADDRESS_SELECT_RESULT",addressStr)
            }
            CLIENT_RELATIONSHIP_FROM->{
                intent.putExtra("SETTLEMENT_TYPE_NAME",addressStr)
            }
        }
        setResult(Activity.RESULT_OK,intent)
        finish()
    }


    private fun initView() {

    }

    // 禁用返回键
    override fun onBackPressed() {

    }

    companion object{
        const val FROM_INDEX = "FROM_INDEX"
        const  val SUPPLIER_FROM = 11//供应商
        const  val CONTACT_FROM = 12//联系人
        const  val CLIENT_RELATIONSHIP_FROM = 13//客户关系
    }
}
