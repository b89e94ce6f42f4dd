/*
 * Collects filter conditions for a should-pay list and returns them to the caller as a result.
 * Both dates start at the current time and can be changed with a date picker. The client and the
 * sell person are chosen in other activities started for a result, and the first string each
 * returns is both shown and stored. On confirm, the four values go back in a fixed order under one
 * extra key with RESULT_OK.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_should_payed_filt_condition.*

class ShouldPayedFiltConditionActivity : BaseActivity() {

    companion object {
        /**
         * The two request codes must differ, because onActivityResult tells the two pickers'
         * replies apart by these codes alone.
         */
        private const val CLIENT_REQUEST_CODE = 0x08//选择供应商   请求码

        private const val SELL_PERSON_REQUEST_CODE = 0x09//选择采购员   请求码

        const val CLIENT_REQUEST_BEAN_ADD = "CLIENT_REQUEST_BEAN_ADD"
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"

        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
    }

    // These fields hold the values returned by the pickers, and stay empty until something is
    // picked or after clearing.
    private var sellPersonNumber = ""
    private var clientNumber = ""
    // These are read from the date text views only at confirm time, so clearing does not need to
    // reset them.
    private var start = ""
    private var end = ""

    private fun initView() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_payed_filt_condition)


        initView()

        initData()
        initListener()

    }

    private fun initData() {
        // Both dates default to UIUtils.getCurrentTime(), so confirming without changes sends
        // equal start and end values.
        tv_p16_filt_data_start.text = UIUtils.getCurrentTime()
        tv_p16_filt_data_end.text = UIUtils.getCurrentTime()

    }

    private fun initListener() {
        //返回
        iv_p16_filt_back.setOnClickListener {
            finish()
        }

        //日历选择
        ll_p16_filt_data_start.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_p16_filt_data_start)
        }

        //日历选择
        ll_p16_filt_data_end.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_p16_filt_data_end)
        }

        //客户
        ll_p16_filt_client.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_FILT_CONDITION_SHOULD_PAYED)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }

        //采购员
        ll_p16_filt_sell_person.setOnClickListener {
            val intent = Intent(this, PurchasePersonActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", PurchasePersonActivity.FILT_CONDITION_FROM_SHOULD_PAY_FILT)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }


        //清除所有已选择
        tv_p16_filt_clear_all.setOnClickListener {
            // Clearing also empties both dates, and the confirm check lets that through, returning
            // four empty strings.
            tv_p16_filt_sell_person.text = ""
            tv_p16_filt_data_start.text = ""
            tv_p16_filt_data_end.text = ""
            tv_p16_filt_client.text = ""
            sellPersonNumber = ""
            clientNumber = ""
        }

        //确定
        tv_p16_filt_commit.setOnClickListener {
            start = tv_p16_filt_data_start.text.toString()
            end = tv_p16_filt_data_end.text.toString()

            // Only a start without an end is rejected. An empty start with a set end passes and
            // sends an empty first entry.
            if (start.length > 0 && end.length == 0) {
                UIUtils.showToastDefault("请选择结束日期")
            } else {
                // The caller reads entries by position: 0 is start, 1 is end, 2 is client and 3 is
                // sell person.
                val arrayList = ArrayList<String>()//开始日期、结束日期、客户、销售人员
                arrayList.add(start)
                arrayList.add(end)
                arrayList.add(clientNumber)
                arrayList.add(sellPersonNumber)
                val intent = Intent()
                intent.putStringArrayListExtra(
                    "REQUEST_P8_CODE_FILT_CONDITION_RETURE",
                    arrayList
                )
                setResult(RESULT_OK, intent)
                finish()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing Intent keeps earlier choices, and resultCode is not checked here.
        if (data == null) return


        when (requestCode) {
            CLIENT_REQUEST_CODE -> {//供应商
                val arrayList = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN_ADD)

                // A missing or empty list also keeps the previous choice; otherwise element 0
                // serves as both the shown text and the value sent.
                if (arrayList == null || arrayList.isEmpty()) return

                tv_p16_filt_client.text = arrayList[0]

                clientNumber = arrayList[0]

            }
            SELL_PERSON_REQUEST_CODE -> {//采购员
                val arrayList = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)

                if (arrayList == null || arrayList.isEmpty()) return

                tv_p16_filt_sell_person.text = arrayList[0]
                sellPersonNumber = arrayList[0]

            }
        }


    }
}
