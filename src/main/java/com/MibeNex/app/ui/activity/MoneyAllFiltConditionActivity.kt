/*
 * Filter screen for bills that collects a subject, a currency, an optional client and a start/end
 * date range, and returns them to the caller. The FROM_INDEX extra picks which rows are shown.
 * Picker activities are launched for a result, and onActivityResult stores each choice as display
 * text plus a value kept in a field. On commit the dates are checked to be both set or both empty.
 * The five values are then packed into a string list and returned with RESULT_OK under a key that
 * depends on fromIndex.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_money_all_filt_condition.*

/**
 * des：全部账单筛选条件
 */

class MoneyAllFiltConditionActivity : BaseActivity() {

    // 主题
    private var subjectArea = ""

    //货币
    private var type = ""

    //从哪个界面跳转到这
    private var fromIndex = 0

    //选择用户
    private var clientID = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_all_filt_condition)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // A missing extra gives 0, which matches neither constant and lands in the else branch.
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        // The expense list shows the date rows. The sell clear bill screen shows the dates and the
        // client row and hides the subject row. Any other caller hides the date rows.
        when (fromIndex) {
            FROM_EXPENSES_LIST -> {
                ll_p22_start.visibility = View.VISIBLE
                ll_p22_end.visibility = View.VISIBLE
            }
            FROM_SELL_CLEAR_BILL -> {
                ll_p22_start.visibility = View.VISIBLE
                ll_p22_end.visibility = View.VISIBLE
                ll_p22_client.visibility = View.VISIBLE
                ll_p22_subject.visibility = View.GONE
            }
            else -> {
                ll_p22_start.visibility = View.GONE
                ll_p22_end.visibility = View.GONE
            }
        }
    }

    private fun initListener() {
        iv_p22_filt_back.setOnClickListener {
            finish()
        }

        ll_p22_subject.setOnClickListener {
            val intent = Intent(this@MoneyAllFiltConditionActivity, SubjectAreaActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", 13)
            // Each picker uses its own request code so onActivityResult can tell which list came
            // back.
            baseStartActivityForResult(intent, SUBJECT_REQUEST_CODE)
        }

        // This row opens the currency picker; its result fills tv_p22_currency and type.
        ll_p22_filt_data_end.setOnClickListener {
            val intent = Intent(this@MoneyAllFiltConditionActivity, CurrencyTypeActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", 13)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }

        ll_p22_client.setOnClickListener {
            val intent = Intent(this@MoneyAllFiltConditionActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", 21)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }

        ll_p22_start.setOnClickListener {
            // The picker writes the chosen date into the given TextView, and commit later reads
            // the dates back from that view.
            UIUtils.showDatePickerDialog(this@MoneyAllFiltConditionActivity, 0, tv_p22_start)
        }

        ll_p22_end.setOnClickListener {
            UIUtils.showDatePickerDialog(this@MoneyAllFiltConditionActivity, 0, tv_p22_end)
        }

        // Resets subject, currency and both dates, but leaves the client text and clientID
        // unchanged.
        tv_p22_filt_clear_all.setOnClickListener {
            tv_p22_subject.text = ""
            tv_p22_currency.text = ""
            tv_p22_start.text = ""
            tv_p22_end.text = ""
            subjectArea = ""
            type = ""
        }

        tv_p22_filt_commit.setOnClickListener {
            val startTime = tv_p22_start.text.toString().trim()
            val endTime = tv_p22_end.text.toString().trim()


            // Exactly one date set is rejected with a toast and the screen stays open. Example:
            // start filled, end empty gives the toast; both empty passes with no date filter.
            if (UIUtils.isNull(startTime)) {
                if (!UIUtils.isNull(endTime)) {
                    UIUtils.showToastDefault("请设置正确的时间范围")
                    return@setOnClickListener
                }
            } else {
                if (UIUtils.isNull(endTime)) {
                    UIUtils.showToastDefault("请设置正确的时间范围")
                    return@setOnClickListener
                }
            }

            // Positional layout: index 0 subject, 1 currency, 2 start date, 3 end date, 4 client
            // id.
            val conditions = arrayListOf<String>()
            conditions.add(UIUtils.nullClear(subjectArea))
            conditions.add(UIUtils.nullClear(type))
            conditions.add(startTime)
            conditions.add(endTime)
            conditions.add(UIUtils.nullClear(clientID))
            KLog.e(javaClass, "exception", String.format("%s-%s-", subjectArea, type))

            val resultIntent = Intent()
            // The expense list and sell clear bill callers share one result key; every other
            // caller gets the P8 key.
            when (fromIndex) {
                FROM_EXPENSES_LIST -> resultIntent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", conditions)
                FROM_SELL_CLEAR_BILL -> resultIntent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", conditions)
                else -> resultIntent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", conditions)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data is null when the picker closes without setting a result, for example via back, so
        // the fields keep their earlier values.
        if (data == null) {
            return
        }
        when (requestCode) {
            SUBJECT_REQUEST_CODE -> {
                // All three pickers answer under CLIENT_REQUEST_BEAN. Index 0 is the text shown,
                // and a later index is the value stored for commit.
                val subjects = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                if ((subjects == null) || subjects.isEmpty()) {
                    return
                }
                tv_p22_subject.text = subjects[0]
                // The subject value comes from index 2, whereas currency and client take index 1.
                subjectArea = subjects[2]
            }
            SELL_PERSON_REQUEST_CODE -> {
                val sellPersons = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                if ((sellPersons == null) || sellPersons.isEmpty()) {
                    return
                }
                tv_p22_currency.text = sellPersons[0]
                type = sellPersons[1]
            }
            CLIENT_REQUEST_CODE -> {
                val contracts = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                if ((contracts == null) || contracts.isEmpty()) {
                    return
                }
                tv_p22_client.text = contracts[0]
                clientID = contracts[1]
            }
        }

    }

    private fun initData() {
    }

    companion object {
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        /**
         * Callers pass FROM_EXPENSES_LIST or FROM_SELL_CLEAR_BILL under FROM_INDEX. The request
         * codes stay private, since only this class routes its own results.
         */
        const val FROM_INDEX = "FROM_INDEX"//从哪个界面跳转到这
        const val FROM_EXPENSES_LIST = 10
        const val FROM_SELL_CLEAR_BILL = 11
        private const val SUBJECT_REQUEST_CODE = 8
        private const val SELL_PERSON_REQUEST_CODE = 9
        private const val CLIENT_REQUEST_CODE = 12
    }

}
