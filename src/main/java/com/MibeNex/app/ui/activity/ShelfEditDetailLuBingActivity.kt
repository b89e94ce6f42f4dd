/*
 * Shows a shelf scan list fetched from the server and lets the user change a row's quantity with a
 * tap or delete it with a long press, both through one shared full-screen popup. A tap or long
 * press stores the row and the action in currentBean, currentPosition and currentAction. The
 * popup's confirm button, or the keyboard's Done key, then closes the popup and posts the matching
 * request. Each request is a one-shot flow collected on lifecycleScope. On reply the row is found
 * again by identity, so only the submitted row is updated in the local list.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditLuBingAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfCommitBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.activity_shelf_edit_detail_lu_bing_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class ShelfEditDetailLuBingActivity : BaseActivity(), TextView.OnEditorActionListener {

    private var popupWindow : PopupWindow? = null
    private var adapter: ShelfEditLuBingAdapter? = null
    /**
     * Inflated once in initView and reused for every showing; the four P212 views below are looked
     * up from it.
     */
    private var inflatePop: View? = null
    private var etNumActionP212: EditText? = null
    private var tvSureP212: TextView? = null
    private var tvTitleP212: TextView? = null
    private var llRootP212: LinearLayout? = null

    /**
     * 0 means change quantity and 2 means delete; showPop sets it and the confirm button reads it.
     */
    private var currentAction: Int = 0
    private var currentPosition: Int = 0
    /**
     * Row chosen by the last tap or long press; the requests send its fitemid and fid.
     */
    private var currentBean: ShelfCommitBean.ResultBean? = null

    /**
     * Shared with the adapter by reference, so each change here needs a notify call before it
     * shows on screen.
     */
    private val mPersons = ArrayList<ShelfCommitBean.ResultBean>()

    private var actionftrantype: String? = ""

    /**
     * Read from the FROM_ACTION extra and sent as FLag in every request.
     */
    private var fromAction = 1  //默认1


    /**
     * initView must run before initListener, because the listeners attach to the adapter and popup
     * views it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_detail_lu_bing_layout)
        initView()
        initData()
        initListener()
    }


    private fun initView() {

        inflatePop = View.inflate(this, R.layout.pop_input_num_shelf_edit_lu_bing_layout, null)
        etNumActionP212 = inflatePop?.findViewById(R.id.et_num_action_P212)
        tvSureP212 = inflatePop?.findViewById(R.id.tv_sure_P212)
        tvTitleP212 = inflatePop?.findViewById(R.id.tv_title_p212)
        llRootP212 = inflatePop?.findViewById(R.id.ll_root_P212)


        rv_parent_p217.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ShelfEditLuBingAdapter(R.layout.item_shelf_edit_lu_bing_layout, mPersons)

        rv_parent_p217.adapter = adapter
        etNumActionP212?.setOnEditorActionListener(this)
    }

    private fun initData() {

        fromAction = intent.getIntExtra(FROM_ACTION, 1)  //默认值
        actionftrantype = intent.getStringExtra(FROM_TRANTYPE)

        scanerListHttp()
    }

    private fun initListener() {

        //后退按钮
        iv_back_p217.setOnClickListener {
            // Back always finishes with RESULT_OK and this fixed extra, whether or not any row was
            // changed.
            val intent = Intent()
            intent.putExtra("resultKey", "resultValue")
            this@ShelfEditDetailLuBingActivity.setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // A click on the popup's root view closes it without sending a request.
        llRootP212?.setOnClickListener {
            dismissPop()
        }

        // The popup is closed before the request starts. An action other than 0 or 2 sends
        // nothing.
        tvSureP212?.setOnClickListener {
            dismissPop()
            when (currentAction) {
                0 -> {
                    changCountHttp()
                }
                2 -> {
                    deleteHttp()
                }
            }
        }


        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            currentBean = mPersons[position]
            showPop(0)

        }

        adapter?.setOnItemLongClickListener { _, _, position ->
            currentPosition = position
            currentBean = mPersons[position]
            showPop(2)
            // Returning true reports the long press as consumed.
            true

        }

    }


    /**
     * Done always submits a count change, whatever currentAction holds. Other IME actions return
     * false, so default handling runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        //输入框的软键盘监听
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissPop()
            changCountHttp()
            return true
        }

        return false
    }


    /**
     * The body sends a fixed type "3" and an empty FBillNo, along with the FLag and
     * actionftrantype taken from the intent. An exception thrown by the request or by parsing in
     * onEach is passed to catch.
     */
    private fun scanerListHttp() {

        val mapData = hashMapOf<String, Any?>()
        mapData["FLag"] = fromAction
        mapData["type"] = "3"
        mapData["FBillNo"] = ""
        mapData["actionftrantype"] = actionftrantype
        mapData["Fname"] = UIUtils.getUserBean().strUser

        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/getScanList"))
            .addAll(mapData)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succList(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroList(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * The list is replaced only when code is 200 and the result is non-empty, so an empty result
     * keeps the old rows. The message is spoken and toasted in both cases.
     */
    private fun succList(responses: String?) {

        val beanData = JSON.parseObject(responses, ShelfCommitBean::class.java)
        if (beanData.getCode() == 200) {
            val resultData = beanData.getResult()
            if (null != resultData && !resultData.isEmpty()) {
                mPersons.clear()
                mPersons.addAll(resultData)
                adapter?.notifyDataSetChanged()

            }
        }

        playTextSpeach(beanData.getMessage())
        // 弹出 toast 提示用户
        UIUtils.showToastDefault(beanData.getMessage())
    }

    private fun erroList(error: Throwable) {

        playTextSpeach(error.message)
        // 弹出 toast 提示用户
        UIUtils.showToastDefault(error.message)
    }


    private fun changCountHttp() {
        // The count is sent as the trimmed text of the input box, not as a number.
        val curCount = etNumActionP212?.text.toString().trim()
        // Captured now so the reply updates this row, even if another row is tapped while the
        // request is in flight.
        val bean = currentBean

        val mapData = hashMapOf<String, Any?>()
        mapData["FItemID"] = currentBean?.fitemid
        mapData["fid"] = currentBean?.fid
        mapData["FLag"] = fromAction
        mapData["count"] = curCount
        mapData["Fname"] = UIUtils.getUserBean().strUser

        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/changeCount"))
            .addAll(mapData)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            // Identity search; for example, if the submitted row now sits at index 3,
            // currentPosition becomes 3, and it becomes -1 if the row is no longer in the list.
            currentPosition = mPersons.indexOfFirst { row -> row === bean }
            succChange(curCount, it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            errorChange(it)
        }.launchIn(lifecycleScope)

    }

    /**
     * The reply is parsed as a generic JSON object, so code is compared by value with 200. A
     * non-200 reply changes nothing and speaks nothing. On success, for a count of "5", that row's
     * fauxqtysm becomes "5" and only that row is redrawn.
     */
    private fun succChange(curCount: String?, responses: String?) {
        val beanData = JSON.parseObject(responses)
        if (beanData["code"] == 200) {
            // currentPosition is set to the submitted row's index when the reply arrives.
            mPersons.get(currentPosition).fauxqtysm = curCount
            adapter?.notifyItemChanged(currentPosition)
            playTextSpeach("数量修改成功")
        }
    }

    private fun errorChange(error: Throwable?) {
        playTextSpeach(error?.message)
    }


    /**
     * Same request-and-reply pattern as changCountHttp, without a count.
     */
    private fun deleteHttp() {

        val bean = currentBean
        val mapData = hashMapOf<String, Any?>()
        mapData["FItemID"] = currentBean?.fitemid
        mapData["fid"] = currentBean?.fid
        mapData["FLag"] = fromAction
        mapData["Fname"] = UIUtils.getUserBean().strUser


        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/Delete"))
            .addAll(mapData)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            currentPosition = mPersons.indexOfFirst { row -> row === bean }
            succDelete(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            errorDelete(it)
        }.launchIn(lifecycleScope)


    }

    /**
     * notifyItemRangeChanged rebinds the rows after the removed one so their positions stay
     * current. For example, deleting index 1 of 5 rows leaves 4 and rebinds 3 rows, starting at
     * index 1.
     */
    private fun succDelete(responses: String?) {
        val beanData = JSON.parseObject(responses)
        if (beanData["code"] == 200) {
            mPersons.removeAt(currentPosition)
            adapter?.notifyItemRemoved(currentPosition)
            adapter?.notifyItemRangeChanged(currentPosition, mPersons.size - currentPosition)
        }
        // When UIUtils.isNull reports no message, a fixed success phrase is spoken instead,
        // whatever the code was.
        val message = beanData["message"] as String?
        if (UIUtils.isNull(message)) {
            playTextSpeach("删除成功")
        } else {
            playTextSpeach(message)
        }
    }

    private fun errorDelete(error: Throwable) {
        playTextSpeach(error.message)
    }

    /**
     * The popup is created lazily on first use. The isShowing check stops a second click from
     * reconfiguring a popup that is already open.
     */
    private fun showPop(action: Int) {

        currentAction = action
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflatePop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        if (null != popupWindow && !popupWindow!!.isShowing) {

            when (action) {
                2 -> {
                    tvTitleP212?.text = CHANGE_COUNT_DELETE
                    etNumActionP212?.visibility = View.INVISIBLE  //INVISIBLE时，占据位置  GONE时，不占位

                }
                else -> {
                    tvTitleP212?.text = CHANGE_COUNT_TITLE
                    etNumActionP212?.visibility = View.VISIBLE

                    // Prefills the box with the row's current quantity, formatted by
                    // UIUtils.getNumBigDecimal.
                    etNumActionP212?.setText(UIUtils.getNumBigDecimal(currentBean?.fauxqtysm))
                    etNumActionP212?.isFocusable = true
                    etNumActionP212?.isFocusableInTouchMode = true
                    etNumActionP212?.requestFocus()

                }
            }

            // The popup is made focusable with INPUT_METHOD_NEEDED so the edit box can take
            // keyboard input. ADJUST_RESIZE resizes the popup when the keyboard appears.
            popupWindow?.isFocusable = true
            popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popupWindow?.showAtLocation(iv_back_p217, Gravity.CENTER, 0, 0) // 设置layout在PopupWindow中显示的位置

        }
    }

    private fun dismissPop() {
        // Runs even when the popup is already closed, as it is when the Done key follows a confirm
        // click.
        UIUtils.hideInput(iv_back_p217)
        if (null != popupWindow && popupWindow!!.isShowing) {
            popupWindow?.dismiss()
        }
    }

    companion object {

        /**
         * Intent extra keys read in initData; FROM_ACTION falls back to 1 when absent.
         */
        const val FROM_ACTION = "FROM_ACTION"
        const val FROM_TRANTYPE = "FROM_TRANTYPE"
        const val FROM_INDEX = "FROM_INDEX"

        const val FROM_SHELF_EDIT = 3

        /**
         * Popup titles for the quantity mode and the delete mode.
         */
        const val CHANGE_COUNT_TITLE = "请输入操作数量"
        const val CHANGE_COUNT_DELETE = "删除"

    }
}
