/*
 * Collects filter conditions for several document lists and returns them to the calling screen as
 * an eleven-string list. The integer extra under FILT_CONDITION_FROM chooses which filter rows are
 * shown in initData and which result key is used on commit. Dates come from date-picker dialogs,
 * supplier, client, sales person and closed state come back from child activities through
 * onActivityResult, and state and check come from one shared popup list whose mode is tracked in
 * currentShow. On commit the same values are also saved as a dash-joined string under
 * KEY_SELLOUT_PURCHASEIN, and initData reads that string back to prefill two of the list types.
 * onCreate must run initView before initListener, because the listeners use the popup views and
 * the adapter that initView creates.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils

/**
 * @Description: 选择采购订单列表条件
 */
class PurchaseOrderFiltConditionActivity : BaseActivity() {

    /**
     * Origin codes are only compared with fromIndex, and request codes only with requestCode in
     * onActivityResult, so FROM_PURCHASE_ASK_PRICE and COLSED_STATE_REQUEST_CODE share the value
     * 25 without meeting in the same comparison.
     */
    companion object{
        //采购订单
        const val PURCHASE_ORDER = 10
        //采购入库单列表
        const val PURCHASE_IN_LIST = 11
        //产品入库单
        const val PRODUCT_IN_LIST = 12
        //其他入库单列表
        const val OTHER_IN_LIST = 13
        //待质检单据列表
        const val GOODS_WAIT_CHECK_LIST = 15
        //销售出库单
        const val SELL_OUT_LIST = 16
        //货品调拨单列表
        const val WAREHOUSE_CHANGE_LIST = 19
        //付款申请单的列表
        const val MONEY_APPLY_LIST = 20
        //计划订单中点击物料名称
        const val FROM_PLAN_PRODUCT = 23
        //采购询价单显示配置
        const val FROM_PURCHASE_ASK_PRICE = 25
        //加工记录
        const val FROM_PROCESS_RECORD_LIST = 26
        //报价单
        const val FROM_SELL_ASK_PRICE = 27
        //收款单
        const val FROM_MONEY_RECEIVE = 28
        //付款单
        const val FROM_MONEY_PAY = 29
        //其他出库单
        const val OTHER_OUT_LIST = 18

        /**
         * Key of the int extra read in initData; a caller that omits it yields -1, which falls
         * into the else branch there.
         */
        const val FILT_CONDITION_FROM = "FILT_CONDITION_FROM"

        /**
         * Key read from both the client and the supplier results in onActivityResult.
         */
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        const val CLIENT_REQUEST_CODE = 22

        /**
         * Key read from both the sales-person and the closed-state results in onActivityResult.
         */
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        private const val SELL_PERSON_REQUEST_CODE = 9

        private const val SUPPLIER_REQUEST_CODE = 8

        private const val COLSED_STATE_REQUEST_CODE = 25
    }

    /**
     * Set once in initData and read again on commit to pick the result extra key, so both switches
     * depend on the same origin code.
     */
    private var fromIndex = 0

    /**
     * Options for the state popup; a pick stores its index ("0" or "1") in state, not the text.
     */
    private var mStates01 = arrayListOf("未审", "已审")
    /**
     * Options for the check popup; a pick stores the option text itself in check.
     */
    private var mStates02 = arrayListOf("合格", "不合格", "待检")
    /**
     * Backing list handed to the adapter in initView; showPop clears and refills this same list
     * instead of replacing it, then notifies the adapter.
     */
    private val mStates = ArrayList<String>()


    /**
     * Selection values filled by onActivityResult and the popup, kept as empty strings until
     * chosen; start and end are re-read from their text views on commit.
     */
    private var sellPersonNumber = ""
    private var start = ""
    private var supplierNumber = ""
    private var end = ""
    private var clientNumber = ""
    private var closedNumber = ""
    private var state = ""
    private var check = ""

    private var rvState: RecyclerView? = null
    private var llStateRoot: LinearLayout? = null
    private var popupWindow: PopupWindow? = null
    private var inflate: View? = null
    /**
     * 1 means the popup is serving the state row, 2 the check row; the adapter click handler reads
     * it to know which label and field to write.
     */
    private var currentShow = 0      //当前显示的Pop的状态
    private var adapter: TextAdapter? = null

    /**
     * initView must come first: initListener dereferences llStateRoot with !! and registers on the
     * adapter, both of which initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_filt_condition)
        initView()
        initData()
        initListener()
    }

    /**
     * Inflates the popup content once, without a parent; it is not shown until showPop wraps it in
     * a PopupWindow.
     */
    private fun initView() {
        val context = this
        inflate = View.inflate(context, R.layout.state_p2_pop_layout, null)
        llStateRoot = inflate?.findViewById(R.id.ll_p2_state_root)
        rvState = inflate?.findViewById(R.id.rv_p2_state_order)
        rvState?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = TextAdapter(R.layout.pop_text_item_layout, mStates)
        rvState?.adapter = adapter
    }

    private fun initData() {
        // The search hint text depends on UIUtils.isYiMin; the field's behaviour is the same
        // either way.
        findViewById<EditText>(R.id.et_p2_filt_data_search).hint = if (UIUtils.isYiMin()) "搜索单据编号、制单员工" else  "搜索单据编号、物料名、物料代码"
        // Default -1 matches no origin constant, so a missing extra hides every optional row.
        fromIndex = intent.getIntExtra(FILT_CONDITION_FROM, -1)
        // Every branch sets all eight optional rows explicitly, so the result does not depend on
        // the layout's default visibility; the date rows are never toggled here.
        when (fromIndex) {
            PRODUCT_IN_LIST -> {//产品入库单
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
            }
            PURCHASE_IN_LIST, SELL_OUT_LIST -> {//采购入库单列表//销售出库单
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
                // Prefill from the last commit. The saved parts follow the commit order, so index
                // 0 is start, 1 is end, 5 is the no-equal flag and 6 is the search text; supplier,
                // sales person and state are not restored into the fields.
                val value = UIUtils.getStrValue("KEY_SELLOUT_PURCHASEIN")
                if (!UIUtils.isNull(value)) {
                    val split = value.split("-")
                    findViewById<TextView>(R.id.tv_p2_filt_data_start).text = split[0]
                    findViewById<TextView>(R.id.tv_p2_filt_data_end).text = split[1]
                    findViewById<CheckBox>(R.id.cb_p2_filt_no_equal).isChecked = split[5] == "1"
                    findViewById<EditText>(R.id.et_p2_filt_data_search).setText(split[6])
                }
            }
            // Shows supplier, sales person, state and search, but not the no-equal checkbox.
            PURCHASE_ORDER -> {//采购订单
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
            }
            OTHER_OUT_LIST, WAREHOUSE_CHANGE_LIST -> {//其他出库单//货品调拨单
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
            }
            // The only branch that shows the client and closed rows; search and no-equal stay
            // hidden.
            FROM_PLAN_PRODUCT, FROM_PURCHASE_ASK_PRICE, FROM_SELL_ASK_PRICE, FROM_MONEY_RECEIVE, FROM_MONEY_PAY -> {//计划订单中点击物料名称
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
            }
            // The only branch that shows the check row, which opens the popup in mode 2.
            GOODS_WAIT_CHECK_LIST -> {
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.VISIBLE
            }
            else -> {
                // Reached by OTHER_IN_LIST, MONEY_APPLY_LIST, FROM_PROCESS_RECORD_LIST and a
                // missing extra, leaving only the date rows as laid out.
                findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_client).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_state).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_data_search).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_closed).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_p2_filt_check).visibility = View.GONE
            }
        }
    }

    private fun initListener() {
        // Back wipes the saved string and the visible fields and finishes without calling
        // setResult, so the caller gets no data.
        findViewById<ImageView>(R.id.iv_p2_filt_back).setOnClickListener {
            clearAll()
            finish()
        }
        findViewById<ImageView>(R.id.iv_p2_filt_data_delete).setOnClickListener { findViewById<EditText>(R.id.et_p2_filt_data_search).setText("") }
        // The picker writes straight into the text view; commit reads the date back from that view
        // rather than from a field.
        findViewById<LinearLayout>(R.id.ll_p2_filt_data_start).setOnClickListener { UIUtils.showDatePickerDialog(this@PurchaseOrderFiltConditionActivity, 0, findViewById(R.id.tv_p2_filt_data_start)) }
        findViewById<LinearLayout>(R.id.ll_p2_filt_data_end).setOnClickListener { UIUtils.showDatePickerDialog(this@PurchaseOrderFiltConditionActivity, 0, findViewById(R.id.tv_p2_filt_data_end)) }
        // Each picker row starts a child activity with its own request code; the choice arrives in
        // onActivityResult, which fills the label and the matching number field.
        findViewById<LinearLayout>(R.id.ll_p2_filt_client).setOnClickListener {
            val intent = Intent(this@PurchaseOrderFiltConditionActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_FILT_PURCHASE_FILT)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p2_filt_supplier).setOnClickListener {
            val intent = Intent(this@PurchaseOrderFiltConditionActivity, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_FILT_PURCHASE_FILT)
            baseStartActivityForResult(intent, SUPPLIER_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p2_filt_sell_person).setOnClickListener {
            val intent = Intent(this@PurchaseOrderFiltConditionActivity, PurchasePersonActivity::class.java)
            // SELL_PERSON_REQUEST_CODE is sent both as the extra value and as the request code.
            intent.putExtra("SELL_PERSON_FROM_INDEX", SELL_PERSON_REQUEST_CODE)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p2_filt_closed).setOnClickListener {
            val intent = Intent(this@PurchaseOrderFiltConditionActivity, ClosedListActivity::class.java)
            intent.putExtra("FROM_INDEX", ClosedListActivity.FILT_CONDITION_FROM)
            baseStartActivityForResult(intent, COLSED_STATE_REQUEST_CODE)
        }
        // Mode 1 loads mStates01 into the popup; the check row further down uses mode 2.
        findViewById<LinearLayout>(R.id.ll_p2_filt_state).setOnClickListener { showPop(1) }
        findViewById<TextView>(R.id.tv_p2_filt_clear_all).setOnClickListener { clearAll() }
        // Tapping anywhere on the row flips the checkbox, not only the box itself.
        findViewById<LinearLayout>(R.id.ll_p2_filt_no_equal).setOnClickListener { findViewById<CheckBox>(R.id.cb_p2_filt_no_equal).isChecked = !findViewById<CheckBox>(R.id.cb_p2_filt_no_equal).isChecked }
        // Commit reads dates and search from the views, validates, saves the string form, and
        // returns the list with a key chosen by fromIndex.
        findViewById<TextView>(R.id.tv_p2_filt_commit).setOnClickListener {
            start = findViewById<TextView>(R.id.tv_p2_filt_data_start).text.toString()
            end = findViewById<TextView>(R.id.tv_p2_filt_data_end).text.toString()
            val search = findViewById<EditText>(R.id.et_p2_filt_data_search).text.toString().trim()
            // A start date without an end date blocks the commit with a toast; an end date alone,
            // or no dates, passes.
            if (start !=null && start.isNotEmpty() && (end == null || end.isEmpty())) {
                UIUtils.showToastDefault("请选择结束日期")
                return@setOnClickListener
            }
            // Encodes the checkbox as "1" or "0" so it fits the string list and the dash-joined
            // form.
            val noEqual = if (findViewById<CheckBox>(R.id.cb_p2_filt_no_equal).isChecked) "1" else "0"
            // The order fixes each value's position: 0 start, 1 end, 2 supplier, 3 sales person, 4
            // state, 5 no-equal, 6 search, 7 client, 8 and 9 closed, 10 check. For example, with
            // start "S", end "E", the box unchecked and nothing else chosen, the list is S, E,
            // four empties, "0", then four empties.
            val list = ArrayList<String>()
            list.add(UIUtils.nullClear(start))
            list.add(UIUtils.nullClear(end))
            list.add(UIUtils.nullClear(supplierNumber))
            list.add(UIUtils.nullClear(sellPersonNumber))
            list.add(UIUtils.nullClear(state))//0、1
            list.add(UIUtils.nullClear(noEqual))//0、1
            list.add(UIUtils.nullClear(search))
            list.add(UIUtils.nullClear(clientNumber))
            list.add(UIUtils.nullClear(closedNumber))
            list.add(UIUtils.nullClear(closedNumber))
            list.add(UIUtils.nullClear(check))

            // Same values in the same order as the list. With the example above the saved text is
            // "S-E----0-----", which splits back into 11 parts with index 5 equal to "0". It is
            // written for every origin but read only for PURCHASE_IN_LIST and SELL_OUT_LIST.
            UIUtils.setValue("KEY_SELLOUT_PURCHASEIN", String.format("%s-%s-%s-%s-%s-%s-%s-%s-%s-%s-%s",
                    UIUtils.nullClear(start),
                    UIUtils.nullClear(end),
                    UIUtils.nullClear(supplierNumber),
                    UIUtils.nullClear(sellPersonNumber),
                    UIUtils.nullClear(state),
                    UIUtils.nullClear(noEqual),//0、1
                    UIUtils.nullClear(search),
                    UIUtils.nullClear(clientNumber),
                    UIUtils.nullClear(closedNumber),
                    UIUtils.nullClear(closedNumber),
                    UIUtils.nullClear(check)))

            val intent = Intent()
            // The list goes under REQUEST_CODE_FILT_CONDITION_RETURE for the list-type origins,
            // REQUEST_CODE_FILT_BEAN for plan, quote and money origins, and REQUEST_FILT_BEAN for
            // the process record. PURCHASE_ORDER, or an unknown origin, still returns RESULT_OK
            // but with an empty Intent.
            when (fromIndex) {
                PRODUCT_IN_LIST -> {//产品入库单
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                PURCHASE_IN_LIST -> {//采购入库单列表
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                OTHER_IN_LIST -> {//其他入库单列表
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                SELL_OUT_LIST -> {//销售出库单
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                OTHER_OUT_LIST -> {//其他出库单
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                WAREHOUSE_CHANGE_LIST -> {//货品调拨单
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                MONEY_APPLY_LIST -> {//付款申请单
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }

                FROM_PLAN_PRODUCT -> {//计划订单中点击物料名称
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", list)
                }

                FROM_PURCHASE_ASK_PRICE -> {//采购询价单列表
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", list)
                }

                FROM_SELL_ASK_PRICE -> {//报价单列表
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", list)
                }

                FROM_PROCESS_RECORD_LIST -> {
                    intent.putStringArrayListExtra("REQUEST_FILT_BEAN", list)
                }

                FROM_MONEY_PAY -> {
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", list)
                }

                FROM_MONEY_RECEIVE -> {
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", list)
                }

                GOODS_WAIT_CHECK_LIST -> {
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Tapping the popup's full-screen root closes it; the !! relies on initView having run
        // first.
        llStateRoot!!.setOnClickListener { hintPop() }
        findViewById<LinearLayout>(R.id.ll_p2_filt_check).setOnClickListener { showPop(2) }
        // Mode 1 shows the text and stores the position, e.g. picking the second state stores "1".
        // Mode 2 stores the option text itself. The popup closes after either choice.
        adapter?.setOnItemClickListener { _, _, position ->
            when (currentShow) {
                1 -> {
                    findViewById<TextView>(R.id.tv_p2_filt_state).text = mStates[position]
                    state = position.toString()
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_p2_filt_check).text = mStates[position]
                    check = mStates[position]
                }
            }

            hintPop()
        }
    }

    /**
     * 清空选项
     */
    private fun clearAll() {
        // Empties the saved string, so the next open of a prefilled list type starts blank.
        UIUtils.setValue("KEY_SELLOUT_PURCHASEIN", "")
        findViewById<TextView>(R.id.tv_p2_filt_data_start).text = ""
        findViewById<TextView>(R.id.tv_p2_filt_data_end).text = ""
        findViewById<TextView>(R.id.tv_p2_filt_supplier).text = ""
        findViewById<TextView>(R.id.tv_p2_filt_sell_person).text = ""
        supplierNumber = ""
        sellPersonNumber = ""
        findViewById<TextView>(R.id.tv_p2_filt_state).text = ""
        findViewById<EditText>(R.id.et_p2_filt_data_search).setText("")
        findViewById<TextView>(R.id.tv_p2_filt_check).text = ""
    }

    /**
     * 弹出pop
     */
    private fun showPop(index: Int) {
        // Set before the list is refilled so the click handler and the popup contents always agree
        // on the mode.
        currentShow = index
        // Created lazily on first use and reused afterwards; it wraps the view inflated in
        // initView and fills the whole screen.
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        when (currentShow) {
            1 -> {
                mStates.clear()
                mStates.addAll(mStates01)
            }
            2 -> {
                mStates.clear()
                mStates.addAll(mStates02)
            }
        }

        adapter?.notifyDataSetChanged()

        // Only shows when hidden, so switching between the state and check rows refreshes the list
        // without showing the window twice; the back icon serves as the anchor for centering.
        if (popupWindow?.isShowing == false) {
            popupWindow?.showAtLocation(findViewById<ImageView>(R.id.iv_p2_filt_back), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private fun hintPop() {
        if (popupWindow != null && popupWindow?.isShowing ==true) {
            popupWindow?.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismisses first so the popup is not left attached after the activity's window goes away.
        hintPop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child that returns no Intent, such as one closed with back, leaves all selections as
        // they were.
        if (data == null) return
        when (requestCode) {
            // The first element is used both as the label and as the stored sales-person value; an
            // empty list changes nothing.
            SELL_PERSON_REQUEST_CODE -> {//销售人员
                val sellPersonList = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN) ?: return
                if (sellPersonList.isEmpty()) return
                findViewById<TextView>(R.id.tv_p2_filt_sell_person).text = sellPersonList[0]
                sellPersonNumber = sellPersonList[0]
            }
            CLIENT_REQUEST_CODE -> {//往来单位
                val stringArrayListExtra = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN) ?: return
                if (stringArrayListExtra.isEmpty()) return
                findViewById<TextView>(R.id.tv_p2_filt_client).text = stringArrayListExtra[0]
                clientNumber = stringArrayListExtra[0]
            }
            // The supplier result is read under the client key, and its first element becomes both
            // the label and supplierNumber.
            SUPPLIER_REQUEST_CODE -> {
                val stringArrayListExtra = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN) ?: return
                if (stringArrayListExtra.isEmpty()) return
                findViewById<TextView>(R.id.tv_p2_filt_supplier).text = stringArrayListExtra[0]
                supplierNumber = stringArrayListExtra[0]
            }
            // The closed-state result is read under the sales-person key; element 0 becomes the
            // label and element 1 the stored value.
            COLSED_STATE_REQUEST_CODE->{
                val stringArrayListExtra = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN) ?: return
                if (stringArrayListExtra.isEmpty()) return
                findViewById<TextView>(R.id.tv_p2_filt_closed).text = stringArrayListExtra[0]
                closedNumber = stringArrayListExtra[1]
            }
        }
    }
}
