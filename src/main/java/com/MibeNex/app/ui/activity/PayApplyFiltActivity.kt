/*
 * Shows a filter screen for pay applications and returns the chosen start date, end date, supplier
 * and client to the calling screen. The FROM_INDEX extra decides whether the client row or the
 * supplier row is shown. Supplier and client rows open list screens for a result, and
 * onActivityResult copies the first returned string into the matching text view. The commit button
 * checks the two dates, packs the four texts into a list and finishes with RESULT_OK.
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

/*
*
* pageId : 225
* */
class PayApplyFiltActivity : BaseActivity() {

    /**
     * Read once from the FROM_INDEX extra in initData; it stays -1 when the caller omits that
     * extra.
     */
    private var fromIndex = -1

    /**
     * The layout must be set before initData and initListener, because both look up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_apply_filt)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_start_p225)
        findViewById<TextView>(R.id.tv_end_p225)
        findViewById<TextView>(R.id.tv_supplier_p225)

        findViewById<TextView>(R.id.tv_state_p225)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // Only the value 5 shows the client row and hides the supplier row; any other value,
        // including the default -1, shows the supplier row instead.
        if (fromIndex == PICK_GOODS_ORDER) {
            findViewById<LinearLayout>(R.id.ll_client_p225).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_supplier_p225).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_client_p225).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_supplier_p225).visibility = View.VISIBLE
        }
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_back_p225).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_start_p225).setOnClickListener {
            UIUtils.showDatePickerDialog(this@PayApplyFiltActivity,0, findViewById<TextView>(R.id.tv_start_p225))
        }

        findViewById<LinearLayout>(R.id.ll_end_p225).setOnClickListener {
            UIUtils.showDatePickerDialog(this@PayApplyFiltActivity,0, findViewById<TextView>(R.id.tv_end_p225))
        }

        //供应商
        findViewById<LinearLayout>(R.id.ll_supplier_p225).setOnClickListener {
            val intent = Intent(this@PayApplyFiltActivity, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_CONTACT_FROM_PAY_APPLY_FILT)
            // Request code 3 sends the picked result to the supplier branch of onActivityResult.
            baseStartActivityForResult(intent, REQUEST_CODE_SUPPLIER)
        }

        //客户
        findViewById<LinearLayout>(R.id.ll_client_p225).setOnClickListener {
            val intent = Intent(this@PayApplyFiltActivity, ClientListActivity::class.java).apply {
                putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_PAY_APPLY_FILT)
            }
            // Request code 6 sends the picked result to the client branch of onActivityResult.
            baseStartActivityForResult(intent, CLIENT_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.ll_state_p225).setOnClickListener {

        }
        findViewById<TextView>(R.id.tv_clear_all_p225).setOnClickListener {
            // Only the texts are reset; fromIndex and which row is visible do not change.
            findViewById<TextView>(R.id.tv_start_p225).text = ""
            findViewById<TextView>(R.id.tv_end_p225).text = ""
            findViewById<TextView>(R.id.tv_supplier_p225).text = ""
            findViewById<TextView>(R.id.tv_client_p225).text = ""
            findViewById<TextView>(R.id.tv_state_p225).text = ""
        }

        findViewById<TextView>(R.id.tv_commit_p225).setOnClickListener {
            val tvStart = findViewById<TextView>(R.id.tv_start_p225).text.trim().toString()
            val tvEnd = findViewById<TextView>(R.id.tv_end_p225).text.trim().toString()
            val tvSuppler = findViewById<TextView>(R.id.tv_supplier_p225).text.trim().toString()
            val tvClient = findViewById<TextView>(R.id.tv_client_p225).text.trim().toString()

            // The dates must both be filled or both be blank. A start date with no end date, or
            // the reverse, shows a toast and keeps the screen open; two blank dates pass the
            // check.
            if (tvStart.isEmpty()) {
                if (tvEnd.isNotEmpty()) {
                    UIUtils.showToastDefault("请补充筛选时间")
                    return@setOnClickListener
                }
            } else {
                if (tvEnd.isEmpty()) {
                    UIUtils.showToastDefault("请补充筛选时间")
                    return@setOnClickListener
                }
            }

            // The list always has four entries in a fixed order: start, end, supplier, client. The
            // caller reads each value by its position.
            val dataList =
                arrayListOf(UIUtils.nullClear(tvStart), UIUtils.nullClear(tvEnd), UIUtils.nullClear(tvSuppler), UIUtils.nullClear(tvClient))
            val intent = Intent()
            if (fromIndex == PICK_GOODS_ORDER) {
                intent.putExtra("REQUEST_CODE_FILT_BEAN",dataList)
            } else {
                intent.putExtra("REQUEST_CODE_FILT_BEAN", dataList)
            }
            // The caller receives the list under the REQUEST_CODE_FILT_BEAN key together with
            // RESULT_OK.
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns no intent leaves the current field texts as they are.
        if (data == null) return
        when (requestCode) {
            CLIENT_REQUEST_CODE -> {    //选择客户
                // Both branches read the same SUPPLIER_REQUEST_BEAN key and show only element 0. A
                // null or empty list returns early, so the field keeps its old text.
                val listResult =
                    data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (listResult.isNullOrEmpty()) return
                findViewById<TextView>(R.id.tv_client_p225).text = listResult[0]

            }
            REQUEST_CODE_SUPPLIER -> {
                val listResult =
                    data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (listResult.isNullOrEmpty()) return
                findViewById<TextView>(R.id.tv_supplier_p225).text = listResult[0]
            }
        }

    }

    companion object {
        /**
         * The value 5 is compared with fromIndex, while 6 and 3 are request codes that pick the
         * branch in onActivityResult.
         */
        const val PICK_GOODS_ORDER = 5
        const val CLIENT_REQUEST_CODE = 6
        const val REQUEST_CODE_SUPPLIER = 3
        const val FROM_INDEX = "FROM_INDEX"
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
    }
}
