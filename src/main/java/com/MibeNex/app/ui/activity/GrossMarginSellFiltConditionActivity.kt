/*
 * Collects filter criteria for a gross-margin sales list and hands them back to the launching
 * screen as a six-item string list. The filters are a date range, a client, a seller and two
 * free-text search fields. Client and seller are picked on separate list screens started for a
 * result. onActivityResult keeps the first returned value both as the visible label and as the
 * number sent back. The commit button checks the date range, then sets RESULT_OK with the list and
 * finishes. Clear-all resets the views and the stored numbers together.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_gross_margin_sell_filt_condition.*

class GrossMarginSellFiltConditionActivity : BaseActivity() {

    companion object {
        /**
         * The two request codes, 8 and 9, tell onActivityResult which picker a result came from.
         */
        private const val CLIENT_REQUEST_CODE = 8
        private const val SELL_PERSON_REQUEST_CODE = 9
        /**
         * Extra keys under which onActivityResult reads the picked values from the returned
         * Intent.
         */
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
    }

    // Changed only by onActivityResult or clear-all, and sent back as is, so an unpicked seller
    // goes back as an empty string.
    private var sellPersonNumber = ""
    // start and end are read again from the date TextViews on each commit.
    private var start = ""
    private var end = ""
    private var clientNumber = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gross_margin_sell_filt_condition)

        //初始化UI
        initView()
        // 初始化数据
        initData()
        //初始化监听
        initListener()

    }

    private fun initListener() {
        this.iv_p19_filt_delete_01.setOnClickListener {
            et_p19_filt_search_01.setText("")
        }
        this.iv_p19_filt_delete_02.setOnClickListener {
            et_p19_filt_search_02.setText("")
        }

        this.iv_p19_filt_back.setOnClickListener {
            this.finish()
        }
        // The date picker is given the start TextView, and commit reads the date back from that
        // view's text.
        ll_p19_filt_data_start.setOnClickListener{
            UIUtils.showDatePickerDialog(this, 0, tv_p19_filt_data_start)
        }

        ll_p19_filt_data_end.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_p19_filt_data_end)
        }

        ll_p19_filt_client.setOnClickListener {
            val bundle = Intent(this, ClientListActivity::class.java)
            bundle.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_GROSS_MARGIN_FILT_CONDITION)
            this.baseStartActivityForResult(bundle, CLIENT_REQUEST_CODE)
        }
        ll_p19_filt_sell_person.setOnClickListener {
            val bundle = Intent(this, SellerListActivity::class.java)
            bundle.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FILT_CONDITION_FROM_GROSS_MARGIN_SELL)

            this.baseStartActivityForResult(bundle, SELL_PERSON_REQUEST_CODE)
        }

        // The stored numbers must be cleared along with the labels, because commit sends
        // clientNumber and sellPersonNumber, not the TextView text.
        tv_p19_filt_clear_all.setOnClickListener {
            tv_p19_filt_data_start.setText("")
            tv_p19_filt_data_end.setText("")
            tv_p19_filt_client.setText("")
            tv_p19_filt_sell_person.setText("")
            clientNumber = ""
            sellPersonNumber = ""
            et_p19_filt_search_01.setText("")
            et_p19_filt_search_02.setText("")
        }

        tv_p19_filt_commit.setOnClickListener {

            //选了开始日期则必须选结束日期
             start = tv_p19_filt_data_start.text.toString()
             end = tv_p19_filt_data_end.text.toString()

            // Only a start date without an end date is rejected: with a start set and the end
            // empty, a toast is shown and the screen stays open. An end date alone, or no dates,
            // passes.
            if (start.isNotEmpty() && end.isEmpty()) {
                UIUtils.showToastDefault("请选择结束日期")
                return@setOnClickListener
            }
            val goodsName = et_p19_filt_search_01.text.toString().trim()
            val customerCredit = et_p19_filt_search_02.text.toString().trim()
             // The order is fixed: start, end, client number, seller number, goods name, customer
             // credit, so a receiver must read them by position. A search text that UIUtils.isNull
             // reports as null goes back as an empty string.
             val returnArrs = arrayListOf<String>(UIUtils.nullClear(start),UIUtils.nullClear(end),clientNumber,sellPersonNumber,if(UIUtils.isNull(goodsName)) "" else goodsName,if(UIUtils.isNull(customerCredit)) "" else customerCredit)
             val intent = Intent()
            intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", returnArrs)
             setResult(RESULT_OK, intent)
            this.finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no Intent are dropped. resultCode is not checked, so any result that
        // carries data is applied.
        if (data == null) return
        when (requestCode) {
            CLIENT_REQUEST_CODE -> {
                val clientRequestMap: java.util.ArrayList<String>? =
                    data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                // A missing or empty list keeps the previous selection.
                if (clientRequestMap.isNullOrEmpty()) return
                // The first element serves both as the shown label and as the value later sent on
                // commit.
                findViewById<TextView>(R.id.tv_p19_filt_client).text = clientRequestMap[0]
                clientNumber = clientRequestMap[0]
            }

            SELL_PERSON_REQUEST_CODE -> {
                val sellPersonRequestMap: java.util.ArrayList<String>? =
                    data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)
                if (sellPersonRequestMap.isNullOrEmpty()) return
                findViewById<TextView>(R.id.tv_p19_filt_sell_person).text = sellPersonRequestMap[0]
                sellPersonNumber = sellPersonRequestMap[0]
            }


        }
    }

    private fun initData() {

    }

    private fun initView() {


    }


}
