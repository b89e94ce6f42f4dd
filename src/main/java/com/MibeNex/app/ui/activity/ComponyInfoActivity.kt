/*
 * Shows company details passed in as a serialized list of key/value beans and lets the user edit
 * the name, address and phone in a full-screen popup. initView inflates the popup layout once and
 * caches its child views. initData maps the beans onto text views by key. Tapping a row calls
 * showPop, which records the target view in currentView and pre-fills the editor, and OK writes
 * the edited text back into that view. Edits change only what is displayed; nothing here sends
 * them anywhere.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ComponyBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_compony_info.*

class ComponyInfoActivity : BaseActivity() {

    // Created lazily on the first showPop and reused afterwards; its content view is the layout
    // inflated in initView.
    private var pop: PopupWindow? = null
    private var inflate: View? = null
    private var resultLits: ArrayList<ResultBean>? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopTitle: TextView? = null
    private var etPopText: EditText? = null
    private var tvPopCancle: TextView? = null
    private var tvPopOk: TextView? = null
    // The TextView that OK writes into. showPop sets it, and it is not cleared on dismissal.
    private var currentView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compony_info)

        // initView must run before initListener, because the popup listeners attach to the views
        // it caches.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate = View.inflate(this, R.layout.pop_compony_input_layout, null)
        llPopRoot = inflate?.findViewById<View>(R.id.ll_pop_root) as LinearLayout
        tvPopTitle = inflate?.findViewById<View>(R.id.tv_pop_title) as TextView
        etPopText = inflate?.findViewById<View>(R.id.et_pop_text) as EditText
        tvPopCancle = inflate?.findViewById<View>(R.id.tv_pop_cancle) as TextView
        tvPopOk = inflate?.findViewById<View>(R.id.tv_pop_ok) as TextView
    }

    private fun initData() {
        // Unchecked cast; it yields null when the extra is absent, and setTextInfo then changes
        // nothing.
        resultLits = intent.getSerializableExtra("COMPONY_INFO") as ArrayList<ResultBean>?
        setTextInfo(resultLits)
    }

    private fun initListener() {
        iv_compony_back.setOnClickListener {
            finish()
        }
        ll_compony_name.setOnClickListener {
            showPop(tv_compony_name)
        }
        ll_compony_address.setOnClickListener {
            showPop(tv_compony_address)
        }
        ll_compony_phone.setOnClickListener {
            showPop(tv_compony_phone)
        }
        // The popup fills the screen, so taps on the root that its children do not consume act
        // like a backdrop and close it.
        llPopRoot?.setOnClickListener {
            hintPop()
        }
        tvPopCancle?.setOnClickListener {
            hintPop()
        }
        tvPopOk?.setOnClickListener {
            val string = etPopText?.text.toString().trim()
            // Only the text view shown on screen is updated, never the matching bean in
            // resultLits.
            currentView?.text = string
            hintPop()
        }
    }

    private fun showPop(view: TextView?) {
        currentView = view
        // Sets the title and pre-fills the editor with the current value. A view with any other id
        // keeps whatever title and text were left from the previous use.
        when(view?.id){
            R.id.tv_compony_phone ->{
                tvPopTitle?.text ="修改公司电话"
                etPopText?.setText(view?.text.toString().trim())
            }
            R.id.tv_compony_name ->{
                tvPopTitle?.text ="修改公司名称"
                etPopText?.setText(view?.text.toString().trim())
            }
            R.id.tv_compony_address->{
                tvPopTitle?.text ="修改公司地址"
                etPopText?.setText(view?.text.toString().trim())
            }
        }
        if (pop == null) {
            // Both dimensions are MATCH_PARENT, so the popup covers the whole window and its root
            // doubles as the dismiss area.
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (pop != null && !pop!!.isShowing) {
            // Focusable together with INPUT_METHOD_NEEDED lets the EditText receive the soft
            // keyboard, and ADJUST_RESIZE makes the layout shrink instead of being covered by it.
            pop!!.isFocusable = true
            pop!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            pop!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            pop!!.showAtLocation(iv_compony_back, Gravity.CENTER, 0, 0)
        }
    }

    private fun hintPop(){
        // The keyboard is hidden before the popup is dismissed, on every close path: OK, cancel
        // and backdrop.
        UIUtils.hideInput(iv_compony_back)
        if(pop !=null && pop!!.isShowing){
            pop!!.dismiss()
        }
    }

    private fun setTextInfo(resultLits: ArrayList<ResultBean>?) {
        if(resultLits !=null && !resultLits.isNullOrEmpty()){
            resultLits.forEach {
                // Keys that are not listed are ignored. If a key appears twice, the later bean
                // overwrites the earlier one. User count, open time and service type are
                // display-only.
                when(it.fkey){
                    "FOnlineAppComName" ->{
                        tv_compony_name.text = it.fvalue
                    }
                    "FOnlineAppComAdd" ->{
                        tv_compony_address.text = it.fvalue
                    }
                    "FOnlineKFDH" ->{
                        tv_compony_phone.text = it.fvalue
                    }
                    "FOnlineAppUserCnt" ->{
                        tv_compony_user_num.text = it.fvalue
                    }
                    "FOnlineAppOpenTime" ->{
                        tv_compony_start_time.text = it.fvalue
                    }
                    "FOnlineAppSerType" ->{
                        tv_compony_typename.text = it.fvalue
                    }
                }
            }
        }
    }


}
