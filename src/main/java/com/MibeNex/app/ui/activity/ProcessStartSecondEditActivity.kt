/*
 * Lets the user build and edit a list of process rows in one of two modes chosen by the caller,
 * then returns the list to the caller. The caller passes the mode under FROM_INDEX and a string
 * list whose first two items fill fromLCNum and fromGXNum. The mode decides which picker screen
 * the footer opens, which popup fields are shown and saved, and which result extra carries the
 * list back. Rows are added in two ways: picker results arrive in onActivityResult and are
 * appended at the end, and the popup in add mode inserts a row at the top. The popup in edit mode
 * rewrites the tapped row, and the reason selection in selectBLP is copied into the row on
 * confirm.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProcessStartSecondEditAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessCompleteListBean
import com.MibeNex.app.bean.ProcessStartSecondBLPBean
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.bean.ProcessTimeListBean
import com.MibeNex.app.utils.UIUtils
import java.math.BigDecimal

class ProcessStartSecondEditActivity : BaseActivity() {

    /**
     * Mode read from FROM_INDEX, or -1 when the extra is absent. With -1 the footer and
     * edit-confirm do nothing, add-confirm uses the default bean, and commit returns RESULT_OK
     * with no extra.
     */
    private var fromIndex = -1
    /**
     * Clickable row inside the adapter footer; a click opens the picker screen for the current
     * mode.
     */
    private var llFootAdd: LinearLayout? = null
    private var adapter: ProcessStartSecondEditAdapter? = null
    private val mPersons: MutableList<ProcessStartSecondEditBean> = mutableListOf()
    /**
     * Popup layout, inflated once in initView. All etPop and tvPop fields below are views inside
     * it, so they keep their text after the popup is dismissed, and the confirm handler relies on
     * that.
     */
    private var inflateEdit: View? = null
    /**
     * Created on the first showPop call and reused after that.
     */
    private var popupWindow: PopupWindow? = null
    private var etPopNum: EditText? = null
    private var etPopBLP: EditText? = null
    private var etPopZhuanYi: EditText? = null
    private var etPopZhouHao: EditText? = null
    private var etPopCengShu: EditText? = null
    private var tvPopBLNR: TextView? = null
    private var llPopCancle: LinearLayout? = null
    private var tvPopSure: TextView? = null
    /**
     * Row being edited, set by the item click just before showPop(1); add mode does not use it.
     */
    private var currentPosition: Int = 0
    /**
     * Section holding the fields used only in complete mode; it is hidden in start mode.
     */
    private var llPopComplete: LinearLayout? = null
    /**
     * The current reason selection. It is reloaded from the edited row (or cleared for a new row)
     * when the popup opens, and otherwise only replaced by a non-empty reason result.
     */
    private val selectBLP: MutableList<ProcessStartSecondBLPBean> = mutableListOf()
    /**
     * 1 makes confirm rewrite mPersons[currentPosition]; any other value (showPop is passed 2)
     * makes confirm insert a new row.
     */
    private var actionIndex: Int = 1
    /**
     * Filled from FROM_BEAN items 0 and 1. It stays empty when that list is missing or empty, and
     * the reason picker then refuses to open.
     */
    private var fromLCNum: String = ""
    private var fromGXNum: String = ""

    companion object {
        /**
         * Mode values the caller passes under FROM_INDEX; the adapter receives the same value
         * through setFromIndex.
         */
        const val FROM_SECOND_START = 3

        /**
         * Request codes used by onActivityResult to tell which picker returned.
         */
        private const val REQUEST_CODE_START = 5
        private const val REQUEST_CODE_COMPLETE = 7
        private const val REQUEST_CODE_BLPNR = 8
        /**
         * Extra key under which every picker returns its Serializable list.
         */
        const val RESULT_DATA_BEAN = "RESULT_DATA_BEAN"
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_SECOND_COMPLETE = 6
    }
    /**
     * initView must run first because it creates the adapter that initData configures and the
     * views that initListener wires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_start_second_edit_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflateEdit = View.inflate(this, R.layout.pop_second_edit_layout, null)
        llPopCancle = inflateEdit?.findViewById(R.id.ll_pop_p362)
        etPopNum = inflateEdit?.findViewById(R.id.et_pop_p362)
        tvPopSure = inflateEdit?.findViewById(R.id.tv_pop_p362)

        llPopComplete = inflateEdit?.findViewById(R.id.ll_pop_complete_p362)
        etPopZhuanYi = inflateEdit?.findViewById(R.id.et_pop_zhuanyi_p362)
        etPopZhouHao = inflateEdit?.findViewById(R.id.et_pop_zhouhao_p362)
        etPopBLP = inflateEdit?.findViewById(R.id.et_pop_blp_p362)
        tvPopBLNR = inflateEdit?.findViewById(R.id.tv_pop_blp_p362)
        etPopCengShu = inflateEdit?.findViewById(R.id.et_pop_cengshu_p362)
        // Footer layout attached to the adapter, so the add row scrolls after the last item.
        val footInflate = View.inflate(this, R.layout.foot_second_edit_item_layout, null)
        llFootAdd = footInflate.findViewById(R.id.ll_p361_current_info)
        findViewById<RecyclerView>(R.id.rv_p359_worker)
            .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is built over mPersons; every change below is followed by a notify call so
        // the list redraws.
        adapter = ProcessStartSecondEditAdapter(R.layout.gx_list_item_layout, mPersons)
        adapter?.addFooterView(footInflate)
        findViewById<RecyclerView>(R.id.rv_p359_worker).adapter = adapter
    }

    private fun initData() {
        // A missing FROM_INDEX keeps -1, which matches no mode branch anywhere.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val stringArrayListExtra = intent.getStringArrayListExtra(FROM_BEAN)
        if (!stringArrayListExtra.isNullOrEmpty()) {
            fromLCNum = stringArrayListExtra[0]
            fromGXNum = stringArrayListExtra[1]
        }
        adapter?.setFromIndex(fromIndex)
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_p359_back).setOnClickListener {
            finish()
        }
        // Header add button opens the popup in add mode with blank fields.
        findViewById<TextView>(R.id.tv_p359_add).setOnClickListener {
            showPop(2)
        }
        llFootAdd?.setOnClickListener {
            when(fromIndex) {
                FROM_SECOND_START -> {
                    // The complete-list picker takes an eight-slot filter list: fromLCNum at index
                    // 0, fromGXNum at index 3, and the other slots blank.
                    val lst = mutableListOf<String>()
                    lst.add(fromLCNum)
                    lst.add("")
                    lst.add("")
                    lst.add(fromGXNum)
                    lst.add("")
                    lst.add("")
                    lst.add("")
                    lst.add("")
                    val intent = Intent(this, ProcessCompleteListActivity::class.java)
                    intent.putExtra(FROM_INDEX, ProcessCompleteListActivity.FROM_SECOND_START_EDIT)
                    // The cast succeeds because mutableListOf returns an ArrayList on the JVM,
                    // which putExtra needs as a Serializable list.
                    intent.putExtra("COMPLETE_FILT_CONDITION_RETURE", lst as ArrayList<String>)
                    baseStartActivityForResult(intent, REQUEST_CODE_START)
                }
                FROM_SECOND_COMPLETE -> {
                    val lst = mutableListOf<String>()
                    lst.add(fromLCNum)
                    lst.add(fromGXNum)
                    // In complete mode the time-list picker receives only the two numbers.
                    val intent = Intent(this, ProcessTimeListActivity::class.java)
                    intent.putExtra(FROM_BEAN, lst as ArrayList<String>)
                    baseStartActivityForResult(intent, REQUEST_CODE_COMPLETE)
                }
            }
        }
        // currentPosition must be stored before showPop(1), which loads the popup fields from that
        // row.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            showPop(1)
        }
        llPopCancle?.setOnClickListener {
          hintPop()
        }
        // Opens the reason picker filtered by fromGXNum; the result is handled under
        // REQUEST_CODE_BLPNR.
        tvPopBLNR?.setOnClickListener {
            // When UIUtils.isNull reports the process number as empty, a toast is shown and no
            // picker is opened.
            if (UIUtils.isNull(fromGXNum)) {
                UIUtils.showToastDefault("工序参数异常")
                return@setOnClickListener
            }
            val lst = mutableListOf<String>()
            lst.add(fromGXNum)
            val intent = Intent(this, ReasonBadListActivity::class.java)
            intent.putExtra(FROM_INDEX, ReasonBadListActivity.FROM_SECOND_EDIT)
            intent.putExtra(FROM_BEAN, lst as ArrayList<String>)
            baseStartActivityForResult(intent, REQUEST_CODE_BLPNR)

        }

        // Confirm dismisses the popup first and then reads the fields, which still hold their text
        // because the views outlive the popup.
        tvPopSure?.setOnClickListener {
            hintPop()
            val num = etPopNum?.text.toString().trim()
            val cengShu = etPopCengShu?.text.toString().trim()
            val blp = etPopBLP?.text.toString().trim()
            var blpnr = tvPopBLNR?.text.toString().trim()
            val zhuanYi = etPopZhuanYi?.text.toString().trim()
            val zhouHao = etPopZhouHao?.text.toString().trim()
            if (actionIndex == 1) {
                when(fromIndex){
                    // Start mode saves only quantity, zhuanYi and zhouHao; the reason fields and
                    // cengShu of the row stay as they were.
                    FROM_SECOND_START -> {
                        mPersons[currentPosition].setFQtyLP(num)
                        mPersons[currentPosition].setFEntryText3(zhuanYi)
                        mPersons[currentPosition].setFSubGroup(zhouHao)
                        adapter?.notifyItemChanged(currentPosition)
                    }
                    FROM_SECOND_COMPLETE -> {
                        mPersons[currentPosition].setFQtyLP(num)
                        mPersons[currentPosition].setFQtyBLP(blp)
                        mPersons[currentPosition].setFqtyblpnr(blpnr)
                        mPersons[currentPosition].setFEntryText3(zhuanYi)
                        mPersons[currentPosition].setFSubGroup(zhouHao)
                        // A copy is stored, so the clear of selectBLP in the next showPop does not
                        // empty this row's reasons.
                        mPersons[currentPosition].listBLP = selectBLP.toMutableList()
                        mPersons[currentPosition].setFEntryText4(cengShu)
                        adapter?.notifyItemChanged(currentPosition)
                    }
                }

            }else {
                // Add mode builds a fresh bean. Only complete mode fills blp and blpnr, and every
                // branch carries a copy of the current reason selection and cengShu.
                val bean = when(fromIndex) {
                    FROM_SECOND_START -> {
                        ProcessStartSecondEditBean("", 0, 0, num, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", zhuanYi, zhouHao, "", 0, selectBLP.toMutableList(), cengShu)
                    }
                    FROM_SECOND_COMPLETE -> {
                        ProcessStartSecondEditBean("", 0, 0, num, 0, "", "", blp, blpnr, "", "", "", "", "", "", "", "", "", "", "", "", "", "", zhuanYi, zhouHao, "", 0, selectBLP.toMutableList(), cengShu)
                    }
                    else -> ProcessStartSecondEditBean("", 0, 0, num, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", zhuanYi, zhouHao, "", 0, selectBLP.toMutableList(), cengShu)
                }
                // New rows go to index 0, so every existing row shifts down one position, which is
                // why the whole list is refreshed.
                mPersons.add(0,bean)
                adapter?.notifyDataSetChanged()
            }
        }

        // Commit sends the list back under a key that depends on the mode, then closes the screen.
        findViewById<TextView>(R.id.iv_p359_commit).setOnClickListener {
            val intent = Intent()
            when(fromIndex) {
                FROM_SECOND_START -> {
                    // The cast holds for the same reason as the intent lists: mPersons comes from
                    // mutableListOf.
                    intent.putExtra("MACHINE_RESULT_DATA",mPersons as ArrayList<ProcessStartSecondEditBean>)
                }
                FROM_SECOND_COMPLETE -> {
                    intent.putExtra("UPLOAD_PHOTO_URL",mPersons as ArrayList<ProcessStartSecondEditBean>)
                }
            }
            // RESULT_OK is set even when the mode matched no branch and no list was attached.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is never checked, so any return that carries an Intent is processed; a return
        // with no data is ignored.
        data ?: return
        when(requestCode) {
            REQUEST_CODE_START -> {
                // An empty selection returns early, leaving the list unchanged.
                val resultBeans = data.getSerializableExtra(RESULT_DATA_BEAN) as MutableList<ProcessCompleteListBean.ResultBean>
                if (resultBeans.isEmpty()) return
                resultBeans.forEach {
                    // Copies the picker row field by field into an edit bean, with FActionTime
                    // blank and no reasons selected.
                    val bean = ProcessStartSecondEditBean(
                        fName = it.fName,
                        fItemID = it.fItemID,
                        fInterID = it.fInterID,
                        fQtyLP = it.fQtyLP,
                        fID = it.fID,
                        fbillno = it.fbillno,
                        fSeqNo = it.fSeqNo,
                        fQtyBLP = it.fQtyBLP,
                        fqtyblpnr = it.fqtyblpnr,
                        fEntryText1 = it.fEntryText1,
                        fEntryText2 = it.fEntryText2,
                        ycremark = it.ycremark,
                        fItemIDNumber = it.fItemIDNumber,
                        fItemIDName = it.fItemIDName,
                        fShortName = it.fShortName,
                        fEmpName = it.fEmpName,
                        fQtyDD = it.fQtyDD,
                        fHelpCode = it.fHelpCode,
                        wlfname = it.wlfname,
                        wlfnumber = it.wlfnumber,
                        FNumber = it.fNumber,
                        FUPC = it.FUPC,
                        FSCEmpcode = it.FSCEmpcode,
                        FEntryText3 = it.FEntryText3,
                        FSubGroup = it.FSubGroup,
                        FActionTime = "",
                        FActionNo = it.FActionNo,
                        listBLP = mutableListOf(),
                        FEntryText4 = it.FEntryText4)
                    // Picker rows are appended after any existing rows, unlike popup-added rows,
                    // which go to the top.
                    mPersons.add(bean)
                }
                adapter?.notifyDataSetChanged()
            }
            REQUEST_CODE_COMPLETE -> {//工序完成追溯
                val resultBeans = data.getSerializableExtra(RESULT_DATA_BEAN) as MutableList<ProcessTimeListBean.ResultBean>
                if (resultBeans.isEmpty()) return
                resultBeans.forEach {
                    // Maps a time-list row: the planned quantity FQtyJH becomes fQtyLP, fQtyBLP
                    // starts at "0", and fields the time row lacks are blank or zero. FActionTime
                    // keeps the first 19 characters of the date string, or passes through
                    // nullClear when there is no date.
                    val bean = ProcessStartSecondEditBean(
                        fName = it.FName,
                        fItemID = 0,
                        fInterID = 0,
                        fQtyLP = it.FQtyJH,
                        fID = 0,
                        fbillno = it.FBillNo,
                        fSeqNo = it.FSeqNo,
                        fQtyBLP = "0",
                        fqtyblpnr = it.Fqtyblpnr,
                        fEntryText1 = it.FEntryText1,
                        fEntryText2 = "",
                        ycremark = it.ycremark,
                        fItemIDNumber = "",
                        fItemIDName = "",
                        fShortName = "",
                        fEmpName = "",
                        fQtyDD = "",
                        fHelpCode = it.FHelpCode,
                        wlfname = it.wlfname,
                        wlfnumber = it.wlfnumber,
                        FNumber = "",
                        FUPC = "",
                        FSCEmpcode = it.FSCEmpcode,
                        FEntryText3 = it.FEntryText3,
                        FSubGroup = it.FSubGroup,
                        FActionTime =  UIUtils.nullClear(it.FActionTime?.date?.substring(0, 19)),
                        FActionNo = it.FActionNo,
                        listBLP = mutableListOf(),
                        FEntryText4 = it.FEntryText4)
                    mPersons.add(bean)
                }
                adapter?.notifyDataSetChanged()
            }
            REQUEST_CODE_BLPNR -> {
                // The selection is replaced only by a non-empty result, so backing out of the
                // picker keeps the previous reasons.
                val blpBeans = data.getSerializableExtra(RESULT_DATA_BEAN) as MutableList<ProcessStartSecondBLPBean>
                if (blpBeans.isEmpty()) return
                selectBLP.clear()
                selectBLP.addAll(blpBeans)
                // Adds up each reason quantity with BigDecimal and joins the entries as name(qty),
                // with commas only between entries. For example, A with "2" and B with "3.5" give
                // a total of 5.5 and the text "A(2),B(3.5)".
                var allBLP = BigDecimal.ZERO
                val stringBuilder = StringBuilder()
                selectBLP.forEachIndexed { index, blpBean ->
                    allBLP = BigDecimal(blpBean.fQtyBLP).add(allBLP)
                    if (index == selectBLP.size - 1){
                        stringBuilder.append(String.format("%s(%s)", blpBean.fNameBLP, blpBean.fQtyBLP))
                    }else {
                        stringBuilder.append(String.format("%s(%s),", blpBean.fNameBLP, blpBean.fQtyBLP))
                    }
                }
                // The total fills the bad-quantity field, and the joined text fills the reason
                // label that confirm saves as fqtyblpnr.
                etPopBLP?.setText(UIUtils.getNumBigDecimal(allBLP))
                tvPopBLNR?.text = stringBuilder.toString()
            }
        }

    }

    private fun showPop(index: Int) {
        // actionIndex is set before the showing check, so a call while the popup is open still
        // switches the mode without reloading the fields.
        actionIndex = index
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflateEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Fields are reset only when the popup is newly shown, so input already typed is not
        // overwritten.
        if(popupWindow?.isShowing == false) {
            // Focusable with INPUT_METHOD_NEEDED so the EditTexts can take the soft keyboard;
            // ADJUST_RESIZE lets the full-screen popup shrink around it.
            popupWindow?.isFocusable = true
            popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // The back icon serves only as the view that supplies the window; the popup is full
            // screen and centered.
            popupWindow?.showAtLocation(findViewById<ImageView>(R.id.iv_p359_back), Gravity.CENTER, 0, 0)
            when(fromIndex) {
                FROM_SECOND_START -> {
                    llPopComplete?.visibility = View.GONE
                }
                FROM_SECOND_COMPLETE -> {
                    llPopComplete?.visibility = View.VISIBLE
                }
            }
            var num = ""
            var blp = ""
            var blpnr = ""
            var zhuanyi = ""
            var zhouhao = ""
            var cengShu = ""
            // The selection is cleared on every open. Edit mode reloads it from the row, and add
            // mode starts with no reasons.
            selectBLP.clear()
            // The non-empty check stops an edit from reading a row when the list is empty; the
            // fields then stay blank, as in add mode.
            if (actionIndex == 1 && mPersons.isNotEmpty()) {
                mPersons[currentPosition].listBLP?.let { selectBLP.addAll(it) }
                num = UIUtils.nullClear(mPersons[currentPosition].getFQtyLP())
                blp = UIUtils.nullClear(mPersons[currentPosition].getFQtyBLP())
                blpnr = UIUtils.nullClear(mPersons[currentPosition].getFqtyblpnr())
                zhuanyi = UIUtils.nullClear(mPersons[currentPosition].getFEntryText3())
                zhouhao = UIUtils.nullClear(mPersons[currentPosition].getFSubGroup())
                cengShu = UIUtils.nullClear(mPersons[currentPosition].getFEntryText4())
            }
            // Only the quantity is passed through UIUtils.getNumBigDecimal; the other fields show
            // the stored text as it is.
            etPopNum?.setText(UIUtils.getNumBigDecimal(num))
            tvPopBLNR?.text = blpnr
            etPopBLP?.setText(blp)
            etPopZhuanYi?.setText(zhuanyi)
            etPopZhouHao?.setText(zhouhao)
            etPopCengShu?.setText(cengShu)

        }
    }

    /**
     * Hides the keyboard through the back icon view, then dismisses the popup only if it is
     * showing. Nothing more happens when the popup was never created.
     */
    private fun hintPop() {
        UIUtils.hideInput(findViewById(R.id.iv_p359_back))
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }
}
