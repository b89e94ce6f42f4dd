/*
 * Lets the user choose a date range, a client and a salesperson as filter conditions, then returns
 * them to the calling activity as an ordered string list. onCreate sets up the views, reads the
 * caller's FROM_INDEX to decide which rows are shown, and attaches the click listeners. Client and
 * salesperson are picked in separate list screens whose results come back through onActivityResult
 * and are kept in clientNumber and sellPersonNumber until commit. The commit button checks the
 * dates, builds the list and finishes with RESULT_OK.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import java.util.ArrayList

class ShouldReceivedFiltConditionActivity : BaseActivity() {

    companion object {
        /**
         * Request codes tell the two picker results apart in onActivityResult, so the two values
         * must stay distinct.
         */
        private const val CLIENT_REQUEST_CODE = 8
        private const val SELL_PERSON_REQUEST_CODE = 9

        const val FROM_INDEX = "FROM_INDEX"
        const val SHOULD_RECEIVED_DETAIL_FILT = 10
        const val SHOULD_PAYED_DETAIL_FILT = 11

        /**
         * Extra keys under which the client and salesperson pickers are expected to return their
         * selections as string lists.
         */
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
    }

    private var fromIndex: Int = 0// 来自哪里 : 应收 10，应付 11

    /**
     * start and end are only filled in at commit, read back from the date TextViews, so the date
     * text on screen is the single source for the range.
     */
    private var start = ""
    private var end = ""
    private var clientNumber = ""
    private var sellPersonNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_received_filt_condition)

        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // With no FROM_INDEX extra this yields -1, which falls to the else branch and shows the
        // client and salesperson rows.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)

        // For callers 10 and 11 the client and salesperson rows are hidden but still take up their
        // layout space, so those filters can only stay empty.
        if (fromIndex == SHOULD_RECEIVED_DETAIL_FILT || fromIndex == SHOULD_PAYED_DETAIL_FILT) {
            findViewById<LinearLayout>(R.id.ll_p13_filt_client).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_p13_filt_sell_person).visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_p13_filt_client).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_p13_filt_sell_person).visibility = View.VISIBLE
        }

        // Both dates start as the current time, so an untouched commit filters on a range of today
        // to today.
        findViewById<TextView>(R.id.tv_p13_filt_data_start).text = UIUtils.getCurrentTime()
        findViewById<TextView>(R.id.tv_p13_filt_data_end).text = UIUtils.getCurrentTime()

    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_p13_filt_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_p13_filt_data_start).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_p13_filt_data_start)
            UIUtils.showDatePickerDialog(this, 0, view)
        }

        findViewById<LinearLayout>(R.id.ll_p13_filt_data_end).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_p13_filt_data_end)
            UIUtils.showDatePickerDialog(this, 0, view)
        }

        findViewById<LinearLayout>(R.id.ll_p13_filt_client).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_SHOULD_RECEIVED_FILT)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)

        }

        findViewById<LinearLayout>(R.id.ll_p13_filt_sell_person).setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FILT_CONDITION_FROM_SHOULD_RECEIVED)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)

        }

        // Clearing empties the visible text and the stored numbers; the date fields become empty,
        // which commit accepts as no date filter.
        findViewById<TextView>(R.id.tv_p13_filt_clear_all).setOnClickListener {
            findViewById<TextView>(R.id.tv_p13_filt_sell_person).text = ""
            findViewById<TextView>(R.id.tv_p13_filt_data_start).text = ""
            findViewById<TextView>(R.id.tv_p13_filt_data_end).text = ""
            findViewById<TextView>(R.id.tv_p13_filt_client).text = ""
            clientNumber = ""
            sellPersonNumber = ""
        }


        findViewById<TextView>(R.id.tv_p13_filt_commit).setOnClickListener {
            start = findViewById<TextView>(R.id.tv_p13_filt_data_start).text.toString()
            end = findViewById<TextView>(R.id.tv_p13_filt_data_end).text.toString()

            // The range must be both-or-neither: start and end both set, or both empty, passes;
            // only one set shows a toast and keeps the screen open, e.g. start "2020-01-01" with
            // empty end asks for the end date.
            if (!UIUtils.isNull(start)) {
                if (UIUtils.isNull(end)) {
                    UIUtils.showToastDefault("请选择结束日期")
                    return@setOnClickListener
                }
            } else {
                if (!UIUtils.isNull(end)) {
                    UIUtils.showToastDefault("请选择开始日期")
                    return@setOnClickListener
                }
            }

            // Position matters: the caller reads index 0 as start, 1 as end, 2 as client and 3 as
            // salesperson, each passed through UIUtils.nullClear first.
            val filtList = ArrayList<String>()
            filtList.add(UIUtils.nullClear(start))
            filtList.add(UIUtils.nullClear(end))
            filtList.add(UIUtils.nullClear(clientNumber))
            filtList.add(UIUtils.nullClear(sellPersonNumber))

            val intent = Intent()
            // Every branch puts the list under the same key, so the result has the same shape for
            // all callers.
            when (fromIndex) {
                SHOULD_RECEIVED_DETAIL_FILT -> {
                    intent.putStringArrayListExtra("REQUEST_FILT_RETURE", filtList)
                }
                SHOULD_PAYED_DETAIL_FILT -> {
                    intent.putStringArrayListExtra("REQUEST_FILT_RETURE", filtList)
                }
                else -> {
                    intent.putStringArrayListExtra("REQUEST_FILT_RETURE", filtList)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker can return no Intent, in which case the current selection is left
        // unchanged.
        if (data == null) return

        when (requestCode) {
            CLIENT_REQUEST_CODE -> {
                val requestList = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                // Only the first element of the returned list is used, as both the shown text and
                // the stored filter value; an empty or missing list leaves the previous choice in
                // place.
                if (requestList == null || requestList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p13_filt_client).text = requestList[0]
                clientNumber = requestList[0]
            }

            SELL_PERSON_REQUEST_CODE -> {
                val requestList = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)
                if (requestList == null || requestList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p13_filt_sell_person).text = requestList[0]
                sellPersonNumber = requestList[0]
            }

        }

    }

    private fun initView() {

    }

}
