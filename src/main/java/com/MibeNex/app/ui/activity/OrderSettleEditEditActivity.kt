/*
 * Shows the bill number, due amount and current amount of an order-settle bean passed in the
 * intent, lets the user edit the amount, and returns the updated bean to the caller. onCreate
 * inflates the layout before initData, because initData's setEditInfo looks up views. On commit,
 * the trimmed amount is written back into the same bean, which goes into the result intent under a
 * key picked by indexFrom. The activity then finishes with RESULT_OK.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OrderSettleEditBean
import com.MibeNex.app.utils.UIUtils

class OrderSettleEditEditActivity : BaseActivity() {

    /**
     * Filled from FROM_INDEX, or -1 if that extra is missing, in which case saveMoneyApplyEdit
     * attaches no bean.
     */
    private var indexFrom : Int = 0
    private var indexType : Int = 0
    private var beanEdit : OrderSettleEditBean? = null

    companion object {
        const val MONEYAPPLYEDIT_FROM_ADD = 3
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_INDEX_TYPE = "FROM_INDEX_TYPE"
        const val FROM_BEAN = "FROM_BEAN"
        const val MONEYAPPLYEDIT_FROM_EDIT = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_settle_edit_edit)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        indexFrom = intent.getIntExtra(FROM_INDEX, -1)
        indexType = intent.getIntExtra(FROM_INDEX_TYPE, -1)
        // A missing extra gives null here, and the later !! in setEditInfo then throws.
        beanEdit = intent.getSerializableExtra(FROM_BEAN) as OrderSettleEditBean?
        setEditInfo()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p138_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_p138_commit).setOnClickListener { saveMoneyApplyEdit() }
    }

    private fun saveMoneyApplyEdit() {
        val moneyStr = findViewById<EditText>(R.id.et_p138_money).text.toString().trim()
        // If UIUtils.isNull accepts the trimmed text, the bean stores "0" instead.
        beanEdit!!.money = if (UIUtils.isNull(moneyStr)) "0" else moneyStr

        val intent = Intent()
        // An indexFrom that matches neither constant, such as -1, still returns RESULT_OK, but
        // with an empty intent.
        when (indexFrom) {
            MONEYAPPLYEDIT_FROM_ADD -> intent.putExtra("MONEYAPPLYEDIT_REQUEST_BEAN", beanEdit)
            MONEYAPPLYEDIT_FROM_EDIT -> intent.putExtra("MONEYAPPLYEDIT_EDIT_REQUEST_BEAN", beanEdit)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setEditInfo() {
        findViewById<TextView>(R.id.tv_p138_order_num).text = UIUtils.nullClear(beanEdit!!.fbillno)
        findViewById<TextView>(R.id.tv_p138_should_money).text = UIUtils.nullClear(beanEdit!!.shouldMoney)
        findViewById<EditText>(R.id.et_p138_money).setText(UIUtils.nullClear(beanEdit!!.money))
        // An indexType that matches neither constant leaves both title labels as the layout
        // defines them.
        when(indexType){
            OrderSettleEditActivity.FROM_ORDER_SELL->{
                findViewById<TextView>(R.id.tv_p138_should_title).text = "应收"
                findViewById<TextView>(R.id.tv_p138_money_title).text = "实收"
            }
            OrderSettleEditActivity.FROM_ORDER_PURCHASE->{
                findViewById<TextView>(R.id.tv_p138_should_title).text = "应付"
                findViewById<TextView>(R.id.tv_p138_money_title).text = "实付"
            }
        }
    }

    private fun initView() {

    }
}
