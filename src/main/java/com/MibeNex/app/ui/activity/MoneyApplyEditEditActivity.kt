/*
 * Lets the user create or edit one expense line and returns it to the calling screen as an
 * activity result. initData reads the mode from the intent and either starts a fresh
 * MoneyApplyEditBean or copies a passed-in bean into the form through setEditInfo. Each picker row
 * opens a list screen, and onActivityResult writes the returned name into the form and the name
 * plus ID into the shared beanEdit. Quantity and unit-price watchers recompute the total field. On
 * commit, saveMoneyApplyEdit checks and normalizes the input, recomputes the total and sends the
 * bean back under a key chosen by the mode.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyApplyEditBean
import com.MibeNex.app.utils.UIUtils
import java.math.BigDecimal

class MoneyApplyEditEditActivity : BaseActivity() {
    /**
     * Working copy of the expense item, shared by every method here; it also holds the IDs of
     * picked entries, which the form never shows.
     */
    private var beanEdit: MoneyApplyEditBean? = null


    /**
     * Mode read from the intent; it decides both how the bean is created and which extra key the
     * result uses.
     */
    private var indexFrom = 0




    /**
     * Each picker has its own request code so onActivityResult can tell the replies apart, paired
     * with the extra key its result list is read from.
     */
    companion object {
        /**
        从新建来
         */
        const val MONEYAPPLYEDIT_FROM_ADD = 9

        /**
        从编辑来
         */
        const val MONEYAPPLYEDIT_FROM_EDIT = 10

        const val FROM_INDEX = "FROM_INDEX"

        const val FROM_BEAN = "FROM_BEAN"



        private val MONEY_TYPE_REQUEST_CODE = 3
        const val MONEY_APPLY_TYPE_NAME_ID = "MONEY_APPLY_TYPE_NAME_ID"//TypeNameID

        private val CLIENT_REQUEST_CODE = 5
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"

        private val DEPARTMENT_REQUEST_CODE = 6
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"

        private val WORKER_REQUEST_CODE = 7
        const val WORKER_FEMPLOYEE_NAME = "WORKER_FEMPLOYEE_NAME"

        private val SUPPER_REQUEST_CODE_ADD = 8
        const val SUPPLIER_FEMPLOYEE_NAME = "SUPPLIER_FEMPLOYEE_NAME"

    }




    /**
     * initData runs before initListener, so values that setEditInfo pre-fills do not fire the text
     * watchers and do not overwrite the stored total.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_apply_edit)


        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // The default of -1 matches neither mode, so beanEdit then stays null and every later ?.
        // write on it does nothing.
        indexFrom = intent.getIntExtra(FROM_INDEX, -1)
        when (indexFrom) {
            MONEYAPPLYEDIT_FROM_ADD -> {
                beanEdit = MoneyApplyEditBean()
            }
            MONEYAPPLYEDIT_FROM_EDIT -> {
                // In edit mode, the passed bean becomes the working copy, and its fields are shown
                // in the form right away.
                beanEdit = intent.getSerializableExtra(FROM_BEAN) as MoneyApplyEditBean
                setEditInfo()
            }
        }
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_p97_back).setOnClickListener {
            finish()
        }

        //费用类型
        findViewById<LinearLayout>(R.id.ll_p97_type).setOnClickListener {
            val intent = Intent(this, MoneyTypeActivity::class.java)
            // Tells MoneyTypeActivity who is calling; the choice comes back through
            // onActivityResult under MONEY_TYPE_REQUEST_CODE.
            intent.putExtra("FROM_INDEX", MoneyTypeActivity.MONEY_APPLY_EDIT)
            baseStartActivityForResult(intent, MONEY_TYPE_REQUEST_CODE)
        }

        //客户
        findViewById<LinearLayout>(R.id.ll_p97_client).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_MONEYAPPLYEDIT)
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }
        //部门
        findViewById<LinearLayout>(R.id.ll_p97_partment).setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.SELECT_DEPARTMENT_FROM_MONEYAPPLYEDIT)
            baseStartActivityForResult(intent, DEPARTMENT_REQUEST_CODE)
        }
        //员工
        findViewById<LinearLayout>(R.id.ll_p97_person).setOnClickListener {
            val intent = Intent(this, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.SELECT_WORKER_FROM_MONEYAPPLYEDIT)
            baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
        }
        //供应商
        findViewById<LinearLayout>(R.id.ll_p97_supplier).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_MONEYAPPLYEDIT)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }


        //提交
        findViewById<TextView>(R.id.tv_p97_commit).setOnClickListener {
            saveMoneyApplyEdit()
        }
        //总价
        findViewById<EditText>(R.id.et_p97_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Each non-blank change posts its own delayed calculation with the text as it was at
            // that moment. Earlier posts are not cancelled, so every keystroke's calculation runs
            // in turn and the last one decides the total. A blank field skips the calculation and
            // leaves the total as it was.
            override fun afterTextChanged(s: Editable) {
                val string = s.toString().trim()
                if (!UIUtils.isNull(string)) {
                    findViewById<EditText>(R.id.et_p97_num).postDelayed(Runnable { calculateTotalMoney(1, string) }, 500)
                }
            }
        })

        findViewById<EditText>(R.id.et_p97_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Same as the quantity watcher, but passes 2 so the typed text is used as the unit
            // price.
            override fun afterTextChanged(s: Editable) {
                val string = s.toString().trim()
                if (!UIUtils.isNull(string)) {
                    findViewById<EditText>(R.id.et_p97_money).postDelayed(Runnable { calculateTotalMoney(2, string) }, 500)
                }
            }
        })
    }

    /*
     * 计算总费用
     * 1：数量
     * 2：单价
     */
    fun calculateTotalMoney(index: Int, content: String) {
        // Multiplies quantity by unit price, rounds half-up to 4 places, then strips trailing
        // zeros. For example, 3 × 2.50 gives 7.5000, shown as "7.5". toPlainString avoids exponent
        // form: 5 × 2 strips to 1E+1 but is written as "10".
        var numStr = ""
        var moneyStr = ""
        // The argument supplies the field that changed, and the other value is read live from its
        // EditText.
        when (index) {
            1 -> {
                numStr = content//数量
                moneyStr = findViewById<EditText>(R.id.et_p97_money).text.toString().trim()
            }
            2 -> {
                numStr = findViewById<EditText>(R.id.et_p97_num).text.toString().trim()
                moneyStr = content
            }
        }
        // Both values must parse as decimals. Otherwise the total field keeps its current text,
        // including anything the user typed into it.
        if (!UIUtils.isNull(numStr) && !UIUtils.isNull(moneyStr) && numStr.toBigDecimalOrNull() != null && moneyStr.toBigDecimalOrNull() != null) {
            val totalMoneyStr = BigDecimal(numStr).multiply(BigDecimal(moneyStr)).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                .toPlainString()
            findViewById<EditText>(R.id.et_p97_total_money).setText(totalMoneyStr)
        }
    }


    private fun saveMoneyApplyEdit() {
        val type = findViewById<EditText>(R.id.et_p97_type).text.toString().trim()
        val other = findViewById<EditText>(R.id.et_p97_other).text.toString().trim()
        val totalMoney = findViewById<EditText>(R.id.et_p97_total_money).text.toString().trim()
        val num = findViewById<EditText>(R.id.et_p97_num).text.toString().trim()
        val money = findViewById<EditText>(R.id.et_p97_money).text.toString().trim()

        val client = findViewById<EditText>(R.id.et_p97_client).text.toString().trim()
        val department = findViewById<EditText>(R.id.et_p97_partment).text.toString().trim()
        val worker = findViewById<EditText>(R.id.et_p97_person).text.toString().trim()
        val supplier = findViewById<EditText>(R.id.et_p97_supplier).text.toString().trim()

        // Only the expense type is required. Without it a toast is shown and the screen stays
        // open.
        if (UIUtils.isNull(type)) {
            UIUtils.showToastDefault("请设置费用类型")
            return
        }
        // Names and IDs are filled in only by onActivityResult. A picker field left blank on
        // commit clears both, so an earlier selection does not stay in the bean. A non-blank field
        // is not read back into the bean.
        if (UIUtils.isNull(client)) {
            beanEdit?.client = ""
            beanEdit?.clientID = ""
        }
        if (UIUtils.isNull(department)) {
            beanEdit?.department = ""
            beanEdit?.departmentID = ""
        }
        if (UIUtils.isNull(worker)) {
            beanEdit?.person = ""
            beanEdit?.personID = ""
        }
        if (UIUtils.isNull(supplier)) {
            beanEdit?.supplier = ""
            beanEdit?.supplierID = ""
        }

        beanEdit?.other = UIUtils.nullClear(other)
        // A blank quantity or unit price is stored as "0".
        beanEdit?.num = if (UIUtils.isNull(num)) "0" else num
        beanEdit?.money =  if (UIUtils.isNull(money)) "0" else money
        // The total is recomputed only when both values parse and neither is exactly the string
        // "0". For example, 4 × 1.25 is stored as "5", while a quantity of "0" keeps whatever the
        // total field holds.
        if (!UIUtils.isNull(beanEdit?.num) && !UIUtils.isNull(beanEdit?.money) && ("0" != beanEdit?.num) && ("0" != beanEdit?.money)
            && beanEdit?.num?.toBigDecimalOrNull() != null && beanEdit?.money?.toBigDecimalOrNull() != null) {
            beanEdit?.totalMoney = BigDecimal(beanEdit?.num).multiply(BigDecimal(beanEdit?.money)).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        } else {
            beanEdit?.totalMoney = UIUtils.nullClear(totalMoney)
        }

        val intent = Intent()
        // The bean goes back under a different extra key for add and for edit, so the caller can
        // tell the two cases apart.
        when(indexFrom){
            MONEYAPPLYEDIT_FROM_ADD ->{
                intent.putExtra("MONEYAPPLYEDIT_REQUEST_BEAN", beanEdit)
            }
            MONEYAPPLYEDIT_FROM_EDIT -> {
                intent.putExtra("MONEYAPPLYEDIT_EDIT_REQUEST_BEAN", beanEdit)
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without data leaves both the form and the bean unchanged.
        if (data == null) return

        if (requestCode == MONEY_TYPE_REQUEST_CODE) {
            // The list carries the display name at index 0 and the ID at index 1, so the picker
            // has to return both entries.
            val listTemp = data.getStringArrayListExtra(MONEY_APPLY_TYPE_NAME_ID)

            if (listTemp == null || listTemp.isEmpty()) return

            val name = listTemp[0]
            findViewById<EditText>(R.id.et_p97_type).setText(name)
            beanEdit?.type = name
            beanEdit?.typeID = listTemp[1]
        } else if (requestCode == CLIENT_REQUEST_CODE) {
            // Same name-then-ID layout as the expense type, here for the client.
            val list = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN) ?: return
            if (list.isEmpty()) return
            val client = list[0]
            findViewById<EditText>(R.id.et_p97_client).setText(client)
            beanEdit?.client = client
            beanEdit?.clientID=list[1]
        } else if (requestCode == DEPARTMENT_REQUEST_CODE) {
            // Department reply: name at index 0, ID at index 1.
            val list = data.getStringArrayListExtra(DEPARTMENT_NAME) ?: return
            if (list.isEmpty()) return
            val department = list[0]
            findViewById<EditText>(R.id.et_p97_partment).setText(department)
            beanEdit?.department = department
            beanEdit?.departmentID=list[1]
        } else if (requestCode == WORKER_REQUEST_CODE) {
            // Employee reply: name at index 0, ID at index 1.
            val list = data.getStringArrayListExtra(WORKER_FEMPLOYEE_NAME) ?: return
            if (list.isEmpty()) return
            val person = list[0]
            findViewById<EditText>(R.id.et_p97_person).setText(person)
            beanEdit?.person = person
            beanEdit?.personID=list[1]
        } else if (requestCode == SUPPER_REQUEST_CODE_ADD) {
            // Supplier reply, stored under the request code used by the supplier row.
            val list = data.getStringArrayListExtra(SUPPLIER_FEMPLOYEE_NAME) ?: return
            if (list.isEmpty()) return
            val supplier = list[0]
            findViewById<EditText>(R.id.et_p97_supplier).setText(supplier)
            beanEdit?.supplier = supplier
            beanEdit?.supplierID=list[1]
        }
    }


    /**
     * Used only in edit mode. nullClear turns missing bean values into field text, so null fields
     * do not break setText.
     */
    private fun setEditInfo() {
        findViewById<EditText>(R.id.et_p97_type).setText(UIUtils.nullClear(beanEdit?.type))
        findViewById<EditText>(R.id.et_p97_other).setText(UIUtils.nullClear(beanEdit?.other))
        findViewById<EditText>(R.id.et_p97_total_money).setText(UIUtils.nullClear(beanEdit?.totalMoney))
        findViewById<EditText>(R.id.et_p97_num).setText(UIUtils.nullClear(beanEdit?.num))
        findViewById<EditText>(R.id.et_p97_money).setText(UIUtils.nullClear(beanEdit?.money))
        findViewById<EditText>(R.id.et_p97_client).setText(UIUtils.nullClear(beanEdit?.client))
        findViewById<EditText>(R.id.et_p97_partment).setText(UIUtils.nullClear(beanEdit?.department))
        findViewById<EditText>(R.id.et_p97_person).setText(UIUtils.nullClear(beanEdit?.person))
        findViewById<EditText>(R.id.et_p97_supplier).setText(UIUtils.nullClear(beanEdit?.supplier))
    }


    /**
     * Views are looked up with findViewById wherever they are used, so nothing is set up here.
     */
    private fun initView() {

    }
}
