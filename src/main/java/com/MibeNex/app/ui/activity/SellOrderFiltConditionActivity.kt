/*
 * Collects sales-order filter criteria and hands them back to the calling screen as an ordered
 * string list. Client and seller choices come back from ClientListActivity and SellerListActivity
 * through onActivityResult. The review state comes from a full-screen popup built in initView.
 * Dates and the search key are read from the views only when the commit button is tapped.
 * clientNumber, sellPersonNumber and state are shared by those listeners and the clear-all button,
 * which resets them. initView must run before initListener, because the popup listeners attach to
 * views inflated there.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils

class SellOrderFiltConditionActivity : BaseActivity() {

    /**
     * The request codes stay private to this screen, while the bean keys are public so the list
     * screens can use the same extra names when they return a result.
     */
    companion object {
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        private const val CLIENT_REQUEST_CODE = 8
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        private const val SELL_PERSON_REQUEST_CODE = 9
    }

    private var inflate: View? = null
    private var tvStateTrue: TextView? = null
    private var tvStateFalse: TextView? = null
    private var llStateRoot: LinearLayout? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Each holds the first string returned by its list screen; an empty value means no filter is
     * set on that field.
     */
    private var sellPersonNumber = ""
    private var clientNumber = ""
    // -1: no state chosen, 0: unreviewed, 1: reviewed
    private var state = -1
    private var start = ""
    private var end = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filt_condition)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The view is inflated once with no parent and is later wrapped by popupWindow, so these
        // view references stay valid each time the popup is shown.
        inflate = View.inflate(this, R.layout.state_pop_layout, null)
        llStateRoot = inflate?.findViewById<LinearLayout>(R.id.ll_state_root)
        tvStateTrue = inflate?.findViewById<TextView>(R.id.tv_state_true)
        tvStateFalse = inflate?.findViewById<TextView>(R.id.tv_state_false)
    }

    private fun initData() {
        findViewById<TextView>(R.id.tv_filt_title).text = "筛选"
        findViewById<EditText>(R.id.et_filt_data_search).hint =
            if (UIUtils.isYiMin()) "搜索单据编号、制单员工" else "搜索单据编号、物料名、物料代码"
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_filt_data_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_filt_data_search).setText("")
        }

        findViewById<ImageView>(R.id.iv_filt_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_filt_data_start).setOnClickListener {
            val textView = findViewById<TextView>(R.id.tv_filt_data_start)
            UIUtils.showDatePickerDialog(this, 0, textView)
        }
        findViewById<LinearLayout>(R.id.ll_filt_data_end).setOnClickListener {
            val textView = findViewById<TextView>(R.id.tv_filt_data_end)
            UIUtils.showDatePickerDialog(this, 0, textView)
        }
        findViewById<LinearLayout>(R.id.ll_filt_client).setOnClickListener {
            val intent =
                Intent(this@SellOrderFiltConditionActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_FILT_CONDITION)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_filt_sell_person).setOnClickListener {
            val intent =
                Intent(this@SellOrderFiltConditionActivity, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FILT_CONDITION_FROM)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_filt_state).setOnClickListener {
            showPop()
        }
        findViewById<TextView>(R.id.tv_filt_clear_all).setOnClickListener {
            findViewById<TextView>(R.id.tv_filt_data_start).text = ""
            findViewById<TextView>(R.id.tv_filt_data_end).text = ""
            findViewById<TextView>(R.id.tv_filt_client).text = ""
            findViewById<TextView>(R.id.tv_filt_sell_person).text = ""
            findViewById<TextView>(R.id.tv_filt_state).text = ""
            findViewById<EditText>(R.id.et_filt_data_search).setText("")
            clientNumber = ""
            sellPersonNumber = ""
            state = -1
        }
        findViewById<TextView>(R.id.tv_filt_commit).setOnClickListener {
            start = findViewById<TextView>(R.id.tv_filt_data_start).text.toString()
            end = findViewById<TextView>(R.id.tv_filt_data_end).text.toString()
            val key = findViewById<EditText>(R.id.et_filt_data_search).text.toString().trim()
            // An end date without a start date is allowed, but a start date without an end date
            // stops the commit with a toast and leaves the screen open.
            if (start.isNotEmpty() && end.isEmpty()) {
                UIUtils.showToastDefault("请选择结束日期")
                return@setOnClickListener
            }
            // The receiver reads the list by position: start, end, client, seller, state, then the
            // search key in both of the last two slots. When no state was chosen, state goes in as
            // "-1".
            val conditions = arrayListOf(
                UIUtils.nullClear(start), UIUtils.nullClear(end),
                UIUtils.nullClear(clientNumber), UIUtils.nullClear(sellPersonNumber),
                UIUtils.nullClear(state.toString()), UIUtils.nullClear(key),
                UIUtils.nullClear(key)
            )
            val intent = Intent()
            intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", conditions)
            setResult(RESULT_OK, intent)
            finish()
        }
        // Tapping the popup's root layout, which fills the screen, closes the popup without
        // changing state.
        llStateRoot?.setOnClickListener {
            hintPop()
        }
        tvStateFalse?.setOnClickListener {
            findViewById<TextView>(R.id.tv_filt_state).text = "未审"
            state = 0
            hintPop()
        }
        tvStateTrue?.setOnClickListener {
            findViewById<TextView>(R.id.tv_filt_state).text = "已审"
            state = 1
            hintPop()
        }
    }

    private fun showPop() {
        if (popupWindow == null) {
            // The popup is created on first use and reused afterwards; -1 for both sizes is
            // MATCH_PARENT, so it covers the whole window.
            popupWindow = PopupWindow(inflate, -1, -1)
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            // The back icon only supplies the window token; Gravity.CENTER with zero offsets
            // places the popup in the window.
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_filt_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintPop() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissing first keeps the popup's window from staying attached to an activity that is
        // being destroyed.
        hintPop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent leaves every field unchanged, and request codes other than the two
        // below are ignored.
        if (data == null) return
        when (requestCode) {
            CLIENT_REQUEST_CODE -> {

                val stringArrayListExtra = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
                if (stringArrayListExtra.isNullOrEmpty()) return
                // Only the first element is used, both as the displayed text and as the value sent
                // on commit; a missing or empty list keeps the previous choice.
                findViewById<TextView>(R.id.tv_filt_client).text = stringArrayListExtra[0]
                clientNumber = stringArrayListExtra[0]
            }

            SELL_PERSON_REQUEST_CODE -> {
                // This branch handles the result the same way as the client branch, using an elvis
                // return in place of isNullOrEmpty.
                val array_sel_person =
                    data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN) ?: return
                if (array_sel_person.isEmpty()) return
                findViewById<TextView>(R.id.tv_filt_sell_person).text = array_sel_person[0]
                sellPersonNumber = array_sel_person[0]
            }
        }
    }
}
