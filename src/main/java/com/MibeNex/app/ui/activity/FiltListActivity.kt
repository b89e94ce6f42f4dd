/*
 * Collects advanced filter criteria (a date range, a client, a seller, a supplier and three state
 * choices) and hands them back to the calling screen as a list of FiltResultBean. The date fields
 * open a date picker. The client, seller and supplier fields launch list screens for a result, and
 * onActivityResult copies the returned strings into the text views and id fields. The three state
 * fields share one full-screen PopupWindow whose adapter is backed by popList; showPop refills
 * that list and sets currentIndex so the item click knows which text view to write. Commit checks
 * the dates, builds mPerson, saves it as JSON, sets RESULT_OK and finishes.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FiltResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

/**
 * 高级筛选页面
 */
class FiltListActivity : BaseActivity() {
    /**
     * Popup content inflated once in initView and reused as the PopupWindow's content on every
     * showPop.
     */
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPop: RecyclerView? = null
    /**
     * Filled only by the commit handler and emptied by clear-all; it is the list sent back in the
     * result Intent.
     */
    private val mPerson: ArrayList<FiltResultBean> = ArrayList()
    private var popupWindow: PopupWindow? = null
    private var adapter: TextAdapter? = null
    /**
     * The adapter was given this same list instance, so showPop refills it in place and then
     * notifies the adapter.
     */
    private val popList: ArrayList<String> = ArrayList()
    /**
     * The order of these three lists matters, because commit maps the chosen text's index to a
     * fixed findex value.
     */
    private val statusList: ArrayList<String> = arrayListOf("未审核", "已审核", "全部")
    private val closeList: ArrayList<String> = arrayListOf("全部", "已关闭", "未关闭")
    private val zhixingList: ArrayList<String> = arrayListOf("全部", "已执行", "未执行")
    /**
     * Stays 0 until a popup opens; 1, 2 and 3 pick which state text view an item click writes to.
     */
    private var currentIndex = 0
    /**
     * These ids come from onActivityResult and are kept apart from the displayed text; clear-all
     * resets them to empty.
     */
    private var sellPersonNumber = ""
    private var clientNumber = ""
    private var supplierID = "" // 供应商

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run before initListener, since the listeners attach to llPopRoot and
        // adapter; if those were still null, the safe calls would skip silently.
        setContentView(R.layout.activity_filt_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with no parent, so this view never joins the activity layout and only appears
        // inside the popup.
        inflate = View.inflate(this, R.layout.filt_state_pop_layout, null)
        llPopRoot  = inflate?.findViewById(R.id.ll_root_p392)
        rvPop = inflate?.findViewById(R.id.rv_p392)
        rvPop?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = TextAdapter(R.layout.pop_text_item_layout, popList)
        rvPop?.adapter = adapter

    }

    private fun initData() {
        getRecord()
    }

    private fun initListener() {
        // Tapping the root frame closes the screen without calling setResult.
        findViewById<FrameLayout>(R.id.fl_root_p391).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<TextView>(R.id.tv_start_p391).setOnClickListener(View.OnClickListener {
            UIUtils.showDatePickerDialog(
                this@FiltListActivity,
                0,
                findViewById<TextView>(R.id.tv_start_p391)
            )
        })

        findViewById<TextView>(R.id.tv_end_p391).setOnClickListener(View.OnClickListener {
            UIUtils.showDatePickerDialog(this@FiltListActivity, 0, findViewById<TextView>(R.id.tv_end_p391))
        })

        findViewById<TextView>(R.id.tv_client_p391).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@FiltListActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_FILT_LIST)     // 标记搜索页面跳转客户列表
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        })

        findViewById<TextView>(R.id.tv_seller_p391).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@FiltListActivity, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_FILT_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        })

        findViewById<TextView>(R.id.tv_supplier_p391).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@FiltListActivity, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_FILT_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_SUPPLIER)
        })

        findViewById<TextView>(R.id.tv_status_p391).setOnClickListener(View.OnClickListener {
            showPop(1)
        })

        findViewById<TextView>(R.id.tv_close_p391).setOnClickListener(View.OnClickListener {
            showPop(2)
        })

        findViewById<TextView>(R.id.tv_zhixing_p391).setOnClickListener(View.OnClickListener {
            showPop(3)
        })

        // A tap on the popup's root layout dismisses it without changing any field.
        llPopRoot?.setOnClickListener(View.OnClickListener {
            hintPop()
        })
        // position indexes popList, which holds the list for currentIndex; with currentIndex 0 no
        // branch matches and the popup is only dismissed.
        adapter?.setOnItemClickListener { _, _, position ->
            val content = popList[position]
            when (currentIndex) {
                1 -> {
                    findViewById<TextView>(R.id.tv_status_p391).text = content
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_close_p391).text = content
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_zhixing_p391).text = content
                }
            }
            hintPop()
        }

        // Resets the visible fields, the stored ids and mPerson, but leaves the JSON saved by
        // recordFilt untouched.
        findViewById<TextView>(R.id.tv_clear_all_p391).setOnClickListener(View.OnClickListener {
            // 一键清除
            findViewById<TextView>(R.id.tv_supplier_p391).text = ""
            findViewById<TextView>(R.id.tv_client_p391).text = ""
            findViewById<TextView>(R.id.tv_seller_p391).text = ""
            findViewById<TextView>(R.id.tv_status_p391).text = ""
            findViewById<TextView>(R.id.tv_zhixing_p391).text = ""
            findViewById<TextView>(R.id.tv_close_p391).text = ""
            findViewById<TextView>(R.id.tv_start_p391).text = ""
            findViewById<TextView>(R.id.tv_end_p391).text = ""
            clientNumber = ""
            sellPersonNumber = ""
            supplierID = ""
            mPerson.clear()
        })

        findViewById<TextView>(R.id.tv_commit_p391).setOnClickListener(View.OnClickListener {
            // Dates and states are read from the text views at commit time, while client, seller
            // and supplier come from the id fields.
            val tvStart = findViewById<TextView>(R.id.tv_start_p391).text.toString()
            val tvEnd = findViewById<TextView>(R.id.tv_end_p391).text.toString()
            val tvStatus = findViewById<TextView>(R.id.tv_status_p391).text.toString()
            val tvClose = findViewById<TextView>(R.id.tv_close_p391).text.toString()
            val tvZhixing = findViewById<TextView>(R.id.tv_zhixing_p391).text.toString()

            // Both dates must be set or both left empty. For example, a start date with no end
            // date shows a toast and returns, so nothing is added and the screen stays open.
            if (!UIUtils.isNull(tvStart)){
               if (UIUtils.isNull(tvEnd)){
                   UIUtils.showToastDefault("请补充日期")
                   return@OnClickListener
               }
            }else{
                if (!UIUtils.isNull(tvEnd)) {
                    UIUtils.showToastDefault("请补充日期")
                    return@OnClickListener
                }
            }
            // Fixed entries named by their first field: fvalue holds the chosen text or id, and for
            // the three states findex holds the list's request code (fstatus 0/1/2, fclosed 0/3/5,
            // ffinish 0/6/7; nothing chosen is 0, all).
            mPerson.add(FiltResultBean("start", tvStart, "", "", "", 0))
            mPerson.add(FiltResultBean("end", tvEnd, "", "", "", 0))
            mPerson.add(FiltResultBean("client", clientNumber, "", "", "", 0))
            mPerson.add(FiltResultBean("seller", sellPersonNumber, "", "", "", 0))
            mPerson.add(FiltResultBean("supplier", supplierID, "", "", "", 0))
            // Example: "未审核" is index 0 in statusList and maps to 2, "全部" is index 2 and maps to
            // 0, and empty text gives index -1, which getOrElse turns into 0.
            mPerson.add(FiltResultBean("status", tvStatus, "", "", "", listOf(2, 1, 0).getOrElse(statusList.indexOf(tvStatus)) { 0 }))
            // Example: "已关闭" is index 1 in closeList and maps to 3, "未关闭" maps to 5.
            mPerson.add(FiltResultBean("close", tvClose, "", "", "", listOf(0, 3, 5).getOrElse(closeList.indexOf(tvClose)) { 0 }))
            mPerson.add(FiltResultBean("zhixing", tvZhixing, "", "", "", listOf(0, 6, 7).getOrElse(zhixingList.indexOf(tvZhixing)) { 0 }))
            // Saved before the result is set, so the stored JSON matches what the caller receives.
            recordFilt()
            val intent = Intent()
            // FiltResultBean must be Parcelable for putParcelableArrayListExtra to accept this
            // list.
            intent.putParcelableArrayListExtra("FILT_BEAN", mPerson)
            setResult(RESULT_OK, intent)
            finish()
        })

    }

    /**
     * 记录筛选条件
     */
    private fun recordFilt() {
        // At commit this guard never triggers, because eight entries were just added.
        if (mPerson.isEmpty()){
            return
        }
        // fastjson serialises the whole list, and the string is stored under the key that
        // getRecord reads.
        val jsonString = JSON.toJSONString(mPerson)
        KLog.e(javaClass, "exception", jsonString)
        UIUtils.setValue("KEY_FILT_RESULT_BEAN", jsonString)
    }

    private fun getRecord() {
        // Reads the JSON stored by recordFilt under the same key and logs it.
        val localResult = UIUtils.getStrValue("KEY_FILT_RESULT_BEAN")
        KLog.e(javaClass, "exception", localResult)
        UIUtils.isNull(localResult)
    }

    /**
     * 显示pop
     * 1 状态, 2 关闭, 3 执行状态
     */
    private fun showPop(index: Int) {
        // Set before the list is refilled so that a later item click writes to the matching text
        // view.
        currentIndex = index
        if (popupWindow == null) {
            // Created lazily and reused on every call; MATCH_PARENT in both dimensions makes it
            // cover the screen.
            popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Cleared and refilled in place instead of replaced, so the adapter keeps showing this
        // same list.
        popList.clear()
        when (index) {
            1 -> {
                popList.addAll(statusList)
            }
            2 -> {
                popList.addAll(closeList)
            }
            3 -> {
                popList.addAll(zhixingList)
            }
        }
        adapter?.notifyDataSetChanged()
        // If the popup is already showing, only its list contents change.
        if (null == popupWindow || popupWindow!!.isShowing) return
        popupWindow!!.showAtLocation(findViewById<FrameLayout>(R.id.fl_root_p391), Gravity.CENTER, 0, 0)
    }

    private fun hintPop() {
        if (null != popupWindow && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissing before destruction keeps the popup from outliving the activity window and
        // raising a leaked-window error.
        hintPop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an Intent leaves every field unchanged.
        if (null == data) return
        if (requestCode == REQUEST_CODE_CLIENT) {
            // For a client, element 0 is used both as the displayed text and as clientNumber; an
            // empty or missing list is ignored.
            val requestBean = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
            if (null != requestBean && requestBean.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_client_p391).text = requestBean[0]
                clientNumber = requestBean[0]
            }
        } else if (requestCode == REQUEST_CODE_SELLER) {
            val requestBean = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
            if (null == requestBean || requestBean.isEmpty()) return
            findViewById<TextView>(R.id.tv_seller_p391).text = requestBean[0]
            sellPersonNumber = requestBean[0]
        } else if (requestCode == REQUEST_CODE_SUPPLIER) {
            val requestBean = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN)
            if (null == requestBean || requestBean.isEmpty()) return
            findViewById<TextView>(R.id.tv_supplier_p391).text = requestBean[0]
            // For a supplier, element 0 is displayed and element 1 is stored as supplierID, so the
            // returned list is expected to hold at least two entries.
            supplierID = requestBean[1]
        }
    }

    /**
     * The three request codes tell the picker launches apart in onActivityResult, and all three
     * read their result from the CLIENT_REQUEST_BEAN extra.
     */
    companion object {
        private const val REQUEST_CODE_CLIENT = 5
        private const val REQUEST_CODE_SELLER = 6
        private const val REQUEST_CODE_SUPPLIER = 7
        const val CLIENT_REQUEST_BEAN = "CLIENT_REQUEST_BEAN"
        const val FROM_SELL_ORDER = 3
        const val FROM_INDEX = "FROM_INDEX"
    }
}
