/*
 * Shows the current user's scanned shelf-inventory rows in a pull-to-refresh list and lets the
 * user add rows by scanning, change a row's quantity, or delete a row. onCreate builds the popup
 * views and the adapter over mPersons, then fetches the list. A tap or long press stores the row
 * in currentBean and currentPosition, and showPop records currentAction, which the confirm button
 * later reads to choose changeCount or Delete. Every request runs as a flow launched in
 * lifecycleScope, and each success handler updates mPersons in place, notifies the adapter and
 * recomputes the total with setTotal.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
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
import android.widget.TextView.OnEditorActionListener

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditLuBingAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfCommitBean
import com.MibeNex.app.bean.ShelfCommitBean.ResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_shelf_edit_pan_dian.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ShelfEditPanDianLuBingActivity : BaseActivity(), OnEditorActionListener {
    /**
     * The popup content is inflated once in initView, and the four views below are looked up from
     * it, so every popup interaction reuses the same views.
     */
    private var inflatePop: View? = null
    private var etNumActionP212: EditText? = null
    private var tvSureP212: TextView? = null
    private var tvTitleP212: TextView? = null
    private var llRootP212: LinearLayout? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Backing rows for the list; it is handed to the adapter and afterwards only cleared,
     * refilled, edited or shrunk in place, each time followed by an adapter notify call.
     */
    private val mPersons: MutableList<ResultBean> = ArrayList()
    private var adapter: ShelfEditLuBingAdapter? = null
    /**
     * Holds 0 for a quantity change or 2 for a delete; set by showPop and read by the confirm
     * button.
     */
    private var currentAction //当前操作，改数量，还是删除
            = 0
    private var currentBean: ResultBean? = null
    private var currentPosition //当前操作条目位置
            = 0

    /**
     * initView must run first, because initData and initListener use the adapter and popup views
     * it creates, and the adapter?. calls in initListener would be skipped if the adapter were
     * still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_pan_dian)

        //初始化控件
        initView()

        //初始化数据
        initData()

        //初始化监听
        initListener()
    }

    private fun initView() {
        inflatePop = View.inflate(
            this,
            R.layout.pop_input_num_shelf_edit_lu_bing_layout,
            null
        )
        etNumActionP212 = inflatePop?.findViewById(R.id.et_num_action_P212)
        tvSureP212 = inflatePop?.findViewById(R.id.tv_sure_P212)
        tvTitleP212 = inflatePop?.findViewById(R.id.tv_title_p212)
        llRootP212 = inflatePop?.findViewById(R.id.ll_root_P212)

        //刷新样式
        refresh_p220.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        //设置列表
        rv_parent_p220.layoutManager = LinearLayoutManager(this)
        adapter = ShelfEditLuBingAdapter(
            R.layout.item_shelf_edit_lu_bing_layout,
            mPersons
        )
        rv_parent_p220.adapter = adapter

        // The keyboard's done key goes to onEditorAction, which lets the user submit without
        // pressing the confirm button.
        etNumActionP212?.setOnEditorActionListener(this)
    }

    private fun initData() {
        //获取数据
        refreshData()
    }

    private fun initListener() {
        iv_back_p220.setOnClickListener(View.OnClickListener { finish() })
        refresh_p220.setOnRefreshListener { refreshData() }
        // A tap on the popup's full-screen root layout closes it without sending anything.
        llRootP212?.setOnClickListener { //关闭弹出框
            dismissPop()
        }
        // The popup is dismissed first, which also hides the keyboard, but the EditText keeps its
        // text, so changCountHttp can still read the typed quantity afterwards.
        tvSureP212?.setOnClickListener {
            //关闭弹出框
            dismissPop()
            when (currentAction) {
                0 -> {
                    //修改数量
                    changCountHttp()
                }
                2 -> {
                    //删除
                    deleteHttp()
                }
                else -> {
                }
            }
        }
        // The scan result comes back through onActivityResult under REQUEST_CODE_SHELF_PAN_DIAN.
        tv_scaner_p220.setOnClickListener {
            val intent = Intent(
                this@ShelfEditPanDianLuBingActivity,
                ScanCodeHMSActivity::class.java
            )
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SHELF_PAN_DIAN)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_PAN_DIAN)
        }
        // A tap opens the quantity popup, prefilled with the row's current quantity.
        adapter?.setOnItemClickListener { _, _, position: Int ->
            currentBean = mPersons[position]
            currentPosition = position

            //修改数量
            showPop(0)
        }
        adapter?.setOnItemLongClickListener { _, _, position: Int ->
            currentBean = mPersons[position]
            currentPosition = position
            showPop(2)
            // Returning true consumes the long press.
            true
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's done action sends the quantity and closes the popup.
        // currentAction is not checked.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissPop()
            //修改数量
            changCountHttp()
            return true
        }
        return false
    }

    private fun refreshData() {
        scanerListHttp()
    }

    /**
     * A result is acted on only when the intent is non-null, the request code matches and the
     * CODE_REQUEST_BEAN extra is present and not rejected by UIUtils.isNull; otherwise nothing is
     * sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_SHELF_PAN_DIAN -> {
                //盘点
                val wlhwBeanStr = data.getStringExtra(CODE_REQUEST_BEAN)
                if (wlhwBeanStr != null) {
                    val resultStr = if (UIUtils.isNull(wlhwBeanStr)) {
                        null
                    } else {
                        wlhwBeanStr
                    }
                    if (resultStr != null) {
                        //进行上架请求
                        commitHttp(resultStr)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Posts the scanned code to ScanShangJia with fid 0, isConfirm false, FLag 3 and the user
     * name; the raw response string goes to succCommit.
     */
    private fun commitHttp(
        strWlOrHw: String) {

        val params = HashMap<String, Any>()
        params["fitemidnumber"] = strWlOrHw
        params["fid"] = 0
        params["isConfirm"] = false
        params["FLag"] = 3
        params["Fname"] = UIUtils.getUserBean().strUser

        // The request is built here but only executed by await() inside the flow, once launchIn
        // starts collecting, so it is cancelled along with lifecycleScope.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/ScanShangJia"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succCommit(it)
        }.catch {
            //捕获上游产生的异常和onEach产生的异常
            KLog.e(javaClass, "exception", it.message)
            erroCommit(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(it: Throwable) {
        playTextSpeach(it.message)
    }

    /**
     * The list is fetched again only when code is 200, while the server message is spoken in every
     * case, so the user hears rejections as well.
     */
    private fun succCommit(it: String) {
        val response = JSON.parseObject(it, ShelfCommitBean::class.java)
        val code = response.code
        if (code == 200) {
            //刷新数据
            scanerListHttp()
        }
        val message = response.message
        playTextSpeach(message)
    }

    /**
     * Fetches the user's rows for FLag 3; both outcomes end the refresh spinner.
     */
    private fun scanerListHttp() {

        val params = HashMap<String, Any>()
        params["FLag"] = 3
        params["Fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/getScanList"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succList(it)
        }.catch {
            //捕获上游产生的异常和onEach产生的异常
            KLog.e(javaClass, "exception", it.message)
            erroList(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * The list is left as it was, so the total recomputed here still reflects the rows already
     * shown.
     */
    private fun erroList(it: Throwable) {
        //停止刷新
        stopRefresh()
        val message = it.message
        UIUtils.showToastDefault(message)
        setTotal()
    }

    /**
     * Rows are replaced only when code is 200 and the result is non-empty; with three rows shown
     * and an empty result returned, the same three rows and their total stay on screen.
     */
    private fun succList(it: String) {
        //停止刷新
        stopRefresh()
        val response = JSON.parseObject(it, ShelfCommitBean::class.java)
        val code = response.code
        if (code == 200) {
            val result = response.result
            if (result != null && result.isNotEmpty()) {
                mPersons.clear()
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
        }
        setTotal()
        val message = response.message
        UIUtils.showToastDefault(message)
    }

    /**
     * The PopupWindow is created once and reused, and its content is updated only when it is not
     * already showing, so a second call while it is open changes only currentAction.
     */
    private fun showPop(action: Int) {
        currentAction = action
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflatePop,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {

            if (action == 2) {
                tvTitleP212?.text = "删除"
                etNumActionP212?.visibility = View.INVISIBLE
            } else {
                tvTitleP212?.text = "请输入操作数量"
                etNumActionP212?.visibility = View.VISIBLE

                etNumActionP212?.setText( UIUtils.getNumBigDecimal(currentBean?.fauxqtysm))
            }

            // Making the popup focusable lets its EditText take keyboard input, and setting a
            // background drawable lets it receive touches on that background.
            popupWindow!!.isFocusable = true
            popupWindow!!.setBackgroundDrawable(ColorDrawable())
            //设置SoftInputMode属性，软键盘弹出时调整窗口大小
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // iv_back_p220 serves only as an anchor that supplies a window token; the popup itself
            // is centred and fills the screen.
            popupWindow!!.showAtLocation(iv_back_p220, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * The keyboard is hidden even when the popup is already closed.
     */
    private fun dismissPop() {
        UIUtils.hideInput(iv_back_p220)
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    private fun stopRefresh() {
        if (refresh_p220.isRefreshing) {
            refresh_p220.isRefreshing = false
        }
    }

    private fun deleteHttp() {

        // The row is captured before the request so that it can be found again by identity after
        // the response, even if the user has tapped another row in the meantime.
        val bean = currentBean
        val params = HashMap<String, Any?>()
        params["FItemID"] = currentBean?.fitemid
        params["fid"] = currentBean?.fid
        params["FLag"] = 3
        params["Fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/Delete"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            // The position is looked up again by reference (===) because a refresh during the
            // request may have refilled mPersons and shifted the row.
            currentPosition = mPersons.indexOfFirst { row -> row === bean }
            succDelete(it)
        }.catch {
            //捕获上游产生的异常和onEach产生的异常
            KLog.e(javaClass, "exception", it.message)
            errorDelete(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * The response is read as a generic JSON object, and a numeric code of 200 compares equal to
     * 200 here.
     */
    private fun succDelete(it: String) {
        val response = JSON.parseObject(it)
        val code = response["code"]
        if (code == 200) {
            //删除成功
            mPersons.removeAt(currentPosition)
            adapter?.notifyItemRemoved(currentPosition)
            // Rows after the removed one are rebound so their positions stay correct; with 5 rows
            // and a delete at index 1, 4 rows remain and indices 1 through 3 are refreshed.
            adapter?.notifyItemRangeChanged(
                currentPosition,
                mPersons.size - currentPosition
            )
        }
        val message = response["message"] as String?
        if (!message.isNullOrEmpty()) {
            UIUtils.showToastDefault(message)
        }
        setTotal()
    }

    private fun errorDelete(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun changCountHttp() {
        // The quantity is sent as the trimmed text exactly as typed, with no numeric check before
        // the request.
        val trim = etNumActionP212?.text.toString().trim()
        val bean = currentBean

        val params = HashMap<String, Any?>()
        params["FItemID"] = currentBean?.fitemid
        params["fid"] = currentBean?.fid
        params["FLag"] = 3
        params["count"] = trim
        params["Fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/changeCount"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            currentPosition = mPersons.indexOfFirst { row -> row === bean }
            succChange(trim, it)
        }.catch {
            //捕获上游产生的异常和onEach产生的异常
            KLog.e(javaClass, "exception", it.message)
            errorChange(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * On code 200 the typed string becomes the row's fauxqtysm, so setTotal sums that string from
     * then on.
     */
    private fun succChange(trim: String, it: String) {
        val response = JSON.parseObject(it)
        val code = response["code"]
        if (code == 200) {
            //修改成功
            mPersons[currentPosition].fauxqtysm = trim
            adapter?.notifyItemChanged(currentPosition)
        }
        val message = response["message"] as String?
        if (!UIUtils.isNull(message)) {
            UIUtils.showToastDefault(message)
        }
        setTotal()
    }

    private fun errorChange(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    /**
     * Sums fauxqtysm across all rows by parsing each value as a BigDecimal; for example, "2.5" and
     * "3" give 5.5, and an empty list gives zero.
     */
    private fun setTotal(){
        var qty = BigDecimal.ZERO
        if (mPersons.isNotEmpty()) {
            for (index in mPersons) {
                qty = qty.add(BigDecimal(index.fauxqtysm))
            }
        }
        tv_total_num_p220.text = String.format("总计：%s", UIUtils.getNumBigDecimal(qty))
    }

    companion object {
        /**
         * The same request code is used to start the scanner and to match its result, and
         * CODE_REQUEST_BEAN is the extra key read from that result.
         */
        const val REQUEST_CODE_SHELF_PAN_DIAN = 3
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
    }
}
