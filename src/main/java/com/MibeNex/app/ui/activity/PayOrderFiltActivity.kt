/*
 * Collects filter criteria for payable orders: a keyword, an order type, a date range and a
 * supplier, and returns them to the calling screen as a string list. onCreate inflates the type
 * popup, fills in default dates and then wires the listeners. The order type comes from a
 * full-screen popup, and the supplier comes back from SupplierListActivity through
 * onActivityResult. The commit button checks the required fields and then finishes with RESULT_OK.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_pay_order_filt_layout.*

class PayOrderFiltActivity : BaseActivity() {
    // Popup content, inflated once in initView and wrapped in a PopupWindow the first time showPop
    // runs.
    private var viewPop: View? = null
    private var popupWindow: PopupWindow? = null
    private var llRootP252: LinearLayout? = null
    private var mTv01P252: TextView? = null
    private var mTv02P252: TextView? = null
    private var mTv03P252: TextView? = null
    private var mTv04P252: TextView? = null
    // Filled from the second element of the supplier picker result.
    private var supplierID: String = ""

    /**
     * 应付类型
     */
    private var payTypeIndex: Int = 1

    companion object {
        /**
         * Request code for the supplier picker, matched again in onActivityResult.
         */
        const val CLIENT_REQUEST_CODE = 3
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order_filt_layout)
        initView()
        initData()
        initListener()
    }

    // Must run before initListener, because the popup children are reached through safe calls and
    // would silently get no listeners if still null.
    private fun initView() {
        //单据类型弹窗view
        viewPop = View.inflate(this, R.layout.pop_pay_order_type_layout, null)
        mTv01P252 = viewPop?.findViewById(R.id.tv_01_p252)
        mTv02P252 = viewPop?.findViewById(R.id.tv_02_p252)
        mTv03P252 = viewPop?.findViewById(R.id.tv_03_p252)
        mTv04P252 = viewPop?.findViewById(R.id.tv_04_p252)
        llRootP252 = viewPop?.findViewById(R.id.ll_root_p252)
    }

    private fun initData() {
        // The range defaults to the first day of this month through today, so a commit without
        // touching the dates still passes validation.
        val firstDay = UIUtils.getMonthFirstDay()
        val today = UIUtils.getCurrentTime()
        tv_start_p253.text = firstDay
        tv_end_p253.text = today
    }

    private fun initListener() {
        iv_back_p253.setOnClickListener {
            finish()
        }
        //清空搜索
        iv_delete_p253.setOnClickListener {
            et_search_p253.setText("")
        }
        //开始时间
        ll_start_p253.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_start_p253)
        }
        //结束时间
        ll_end_p253.setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, tv_end_p253)
        }
        //供应商
        ll_supplier_p253.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_CONTACT_FROM_FILT_PAY_ORDER)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }
        //单据类型弹窗view
        llRootP252?.setOnClickListener {
            //点击空白处
            getOrderType(100)
        }
        // Each option passes its fixed code, 1 to 4, which becomes payTypeIndex and later the type
        // string sent back.
        mTv01P252?.setOnClickListener {
            getOrderType(1)
        }
        mTv02P252?.setOnClickListener {
            getOrderType(2)
        }
        mTv03P252?.setOnClickListener {
            getOrderType(3)
        }
        mTv04P252?.setOnClickListener {
            getOrderType(4)
        }
        //清除
        tv_clear_p253.setOnClickListener {
            // Both dates are emptied here, so a later commit fails validation until new dates are
            // picked.
            et_search_p253.setText("")
            tv_start_p253.text = ""
            tv_end_p253.text = ""
            tv_supplier_p253.text = ""
            tv_person_p253.text = ""
            tv_pay_type_p253.text = ""
        }
        ll_pay_type_p253.setOnClickListener {
            this.showPop()
        }
        //回传
        tv_commit_p253.setOnClickListener {
            // The index is sent as text, so choosing option 3 yields "3".
            val payType = UIUtils.nullClear(payTypeIndex.toString() + "")
            val startTime = UIUtils.nullClear(tv_start_p253.text.toString().trim())
            val endTime = UIUtils.nullClear(tv_end_p253.text.toString().trim())
            // The value 100 comes from tapping the popup's blank area, and it is rejected like an
            // empty field.
            if (100 == payTypeIndex || UIUtils.isNull(payType) || UIUtils.isNull(startTime) || UIUtils.isNull(
                    endTime
                )
            ) {
                UIUtils.showToastDefault("请检查必填项是否填写")
                return@setOnClickListener
            }
            // The receiver reads by position: keyword, type, start date, end date, supplier name.
            val applyList = ArrayList<String>()
            applyList.add(UIUtils.nullClear(et_search_p253.text.toString().trim()))
            applyList.add(payType)
            applyList.add(startTime)
            applyList.add(endTime)
            applyList.add(UIUtils.nullClear(tv_supplier_p253.text.toString().trim()))
            val intent = Intent()//创建意图对象
            //传递参数
            intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", applyList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker usually returns no data, and in that case nothing is changed.
        if (null == data) {
            return
        }
        if (CLIENT_REQUEST_CODE == requestCode) {
            val clientBean = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
            if (null != clientBean) {
                // Expects the supplier name at index 0 and its ID at index 1.
                if (clientBean.isNullOrEmpty()) return
                tv_supplier_p253.text = clientBean[0]
                supplierID = clientBean[1]
            }
        }
    }

    /** 筛选单据类型 */
    private fun getOrderType(type: Int) {
        // Any code outside 1 to 4, such as 100, keeps the placeholder label but is still stored in
        // payTypeIndex.
        var orderTypeStr = "请选择"
        when (type) {
            1 -> {
                orderTypeStr = "采购入库"
            }
            2 -> {
                orderTypeStr = "采购发票"
            }
            3 -> {
                orderTypeStr = "应付期初"
            }
            4 -> {
                orderTypeStr = "应付单据"
            }
        }
        payTypeIndex = type
        tv_pay_type_p253.text = orderTypeStr
        dismissPop()
    }

    private fun showPop() {
        // Created lazily and reused. MATCH_PARENT in both directions lets the blank area cover the
        // whole screen.
        if (popupWindow == null) {
            popupWindow = PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popupWindow != null && popupWindow?.isShowing == false) {
            // The back icon serves only as an anchor for the window token. CENTER with zero
            // offsets places the popup mid-screen.
            popupWindow?.showAtLocation(iv_back_p253, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * 弹窗插件关闭
     */
    private fun dismissPop() {
        if (popupWindow != null && popupWindow?.isShowing == true) popupWindow?.dismiss()
    }

    override fun onDestroy() {
        // The popup is dismissed before super.onDestroy so it does not stay attached to a window
        // that is being destroyed.
        dismissPop()
        super.onDestroy()
    }
}
