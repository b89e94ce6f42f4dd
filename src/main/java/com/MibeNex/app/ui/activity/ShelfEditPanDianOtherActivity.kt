/*
 * Builds a count list from codes that come from the search field, a scanner screen, a goods picker
 * or a shelf picker. Each code is posted to the server, and the rows it returns are merged into
 * mPersons, which the adapter shows directly. Rows that match an existing one add to its fqty, and
 * new rows are appended. Tapping a row opens a full-screen popup that rewrites that row's
 * quantity, selected through currentPosition. A swipe triggers a recount. Every change ends in
 * totalFQty, which sums fqty for the header total.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfEditPanDianOtherAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.ShelfPanDianBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnItemSwipeListener

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ShelfEditPanDianOtherActivity : BaseActivity(), OnEditorActionListener,
    OnItemSwipeListener {
    /**
     * Popup views are inflated once in initView and reused for every row edit.
     */
    private var etNumPop: EditText? = null
    private var tvSurePop: TextView? = null
    private var llRootPop:LinearLayout?=null
    private var inflatePop: View? = null
    /**
     * Created on the first showPop and kept afterwards.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Built over mPersons itself, so changes to that list show up once the adapter is notified.
     */
    private var adapter: ShelfEditPanDianOtherAdapter? = null
    /**
     * Set on item click and used only to prefill the popup's number field.
     */
    private var currentBean: ShelfPanDianBean.ResultBean? = null
    /**
     * Index into mPersons that changeCount writes to, so it must be set by an item click before
     * the popup is confirmed.
     */
    private var currentPosition = 0
    /**
     * Scratch list for rows that are new in one response; it is cleared at the start of each
     * successful reply.
     */
    private val proPerson = ArrayList<ShelfPanDianBean.ResultBean>()
    private var mPersons = ArrayList<ShelfPanDianBean.ResultBean>()
    /**
     * When true, fbosqty is fqty divided by fWWHghPrcMnyType; otherwise fbosqty is a copy of fqty.
     */
    private var xinYongLi = false
    private var currentScanInfo = ""
    /**
     * Gate that allows only one delayed search-field request at a time; both outcomes of scanHttp
     * reopen it.
     */
    private var onlyScan=true
    /**
     * Latest search-field text, read by the delayed callback so it sends whatever arrived during
     * the 500 ms wait.
     */
    private var scanStr = ""

    /**
     * Request codes tell onActivityResult which picker returned, and CODE_REQUEST_BEAN is the
     * extra key that holds the result.
     */
    companion object{
        const val REQUEST_CODE_SHELF_PAN_DIAN = 3
        const val REQUEST_CODE_SHELF_PANDIAN = 6
        const val REQUEST_CODE_WULIAO_SHELF_PANDIAN = 5
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_pan_dian_other)
        // Must run before initListener, which attaches to the popup views and adapter created
        // here; otherwise its null-safe calls would do nothing.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflatePop = View.inflate(
            this,
            R.layout.pop_input_num_shelf_edit_other_layout,
            null
        )
        etNumPop = inflatePop?.findViewById(R.id.et_num_action_p280)
        tvSurePop = inflatePop?.findViewById(R.id.tv_sure_p280)
        llRootPop = inflatePop?.findViewById(R.id.ll_root_p280)
        findViewById<RecyclerView>(R.id.rv_parent_p279).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Passing mPersons as the data list is what lets succScan and changeCount edit rows in
        // place.
        adapter = ShelfEditPanDianOtherAdapter(R.layout.item_shelf_edit_pan_dian_other_layout, mPersons)
        adapter?.draggableModule?.isSwipeEnabled = true
        adapter?.draggableModule?.setOnItemSwipeListener(this)
        // Rows can be swiped away in either horizontal direction.
        adapter?.draggableModule?.itemTouchHelperCallback?.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
        findViewById<RecyclerView>(R.id.rv_parent_p279).adapter = adapter
        // The keyboard's Done key in the popup goes to onEditorAction, which confirms like the OK
        // button does.
        etNumPop?.setOnEditorActionListener(this)
    }

    private fun initData() {
        // Read once, so every quantity conversion on this screen uses the same mode.
        xinYongLi = UIUtils.isXinYongLi()
        findViewById<EditText>(R.id.et_search_p279).setFocusable(true);
        findViewById<EditText>(R.id.et_search_p279).setFocusableInTouchMode(true);
        // Puts the cursor in the search field so incoming text lands there and reaches the watcher
        // below.
        findViewById<EditText>(R.id.et_search_p279).requestFocus();
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p279).setOnClickListener { finish() }
        // The root fills the whole popup, so a tap anywhere on it outside a child that handles
        // clicks closes the popup without saving.
        llRootPop?.setOnClickListener {
            dismissPop()
        }
        tvSurePop?.setOnClickListener {
            changeCount()
        }
        // Stores the row and index that changeCount will overwrite.
        adapter?.setOnItemClickListener { _, _, position ->
            currentBean = mPersons[position]
            currentPosition = position
            showPop()
        }
        // Each picker is told where it was opened from, and its result comes back through
        // onActivityResult under the matching request code.
        findViewById<TextView>(R.id.tv_wuliao_p279).setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.SHELF_PANDIAN_BASICS_FRAGMENT)
            baseStartActivityForResult(intent, REQUEST_CODE_WULIAO_SHELF_PANDIAN)
        }
        findViewById<TextView>(R.id.tv_huojia_p279).setOnClickListener {
            val intent = Intent(this, ShelfNOListActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfNOListActivity.FROM_SHELF_PANDIAN)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_PANDIAN)
        }
        findViewById<TextView>(R.id.tv_scaner_p279).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SHELF_PAN_DIAN)
            baseStartActivityForResult(intent, REQUEST_CODE_SHELF_PAN_DIAN)
        }
        findViewById<EditText>(R.id.et_search_p279).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val  str = s.toString().trim()
                // Blank text is ignored, which includes the empty text set after each request
                // below.
                if (UIUtils.isNull(str)){
                    return
                }
                scanStr = str
                // Text is only sent from here when scanMachine equals 2. The flag blocks further
                // posts until scanHttp's result resets it.
                if (2 == UIUtils.scanMachine&&onlyScan) {
                    onlyScan = false
                    // 等待扫描内容输入完整后再请求
                    findViewById<EditText>(R.id.et_search_p279)?.postDelayed({
                        scanHttp(scanStr)
                        findViewById<EditText>(R.id.et_search_p279).setText("")
                    }, 500)
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without an Intent are dropped entirely.
        if (data != null) {
            when (requestCode) {
                REQUEST_CODE_SHELF_PAN_DIAN -> {
                    val scanInfo = data.getStringExtra(CODE_REQUEST_BEAN)
                    if (scanInfo != null && !UIUtils.isNull(scanInfo)) {
                        scanHttp(scanInfo)
                    }
                }
                REQUEST_CODE_WULIAO_SHELF_PANDIAN -> {
                    // The goods picker returns a whole GoodsBean.ResultBean, and only its fnumber
                    // is sent.
                    val responseBean = data.getSerializableExtra(CODE_REQUEST_BEAN) as GoodsBean.ResultBean
                    if (UIUtils.isNull(responseBean.fnumber)) {
                        UIUtils.showToastDefault("物料信息不完整")
                        return
                    }
                    scanHttp(responseBean.fnumber!!)
                }
                REQUEST_CODE_SHELF_PANDIAN -> {
                    val scanInfo = data.getStringExtra(CODE_REQUEST_BEAN)
                    if (!UIUtils.isNull(scanInfo)) {
                        scanHttp(scanInfo!!)
                    }
                }
            }
        }
    }

    /**
     * 扫描盘点编号
     */
    private fun scanHttp(wuLiaoOrHuoJia: String) {
        currentScanInfo = wuLiaoOrHuoJia
        // The same request body serves goods codes and shelf codes; the server receives only the
        // string in fnumber.
        val params = HashMap<String, Any>()
        params["type"] = "pandian"
        params["fnumber"] = wuLiaoOrHuoJia
        params["fidjiexi"] = 0
        params["Fname"] = UIUtils.getUserBean().strUser
        // This only builds the call; nothing is sent until await runs inside the flow below.
        val responseHttp = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getExtendSolutionAndAction"))
            .addAll(params)
            .toParser(object: SimpleParser<String>(){})
        // The flow is collected in lifecycleScope, so a reply that arrives after the activity is
        // destroyed is not handled.
        flow {
            emit(responseHttp.await())
        }.onEach {
            // Both the success and error paths reopen the scan gate, so a failed request does not
            // lock out later input.
            onlyScan = true
            succScan(it)
        }.catch {
            onlyScan = true
            erroScan(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroScan(throwable: Throwable) {
        // A failed request is reported only by speaking the exception message.
        playTextSpeach(throwable.message)
    }

    private fun succScan(t: String) {
        // Any response code reaches the recount and the spoken message, but only code 200 changes
        // the list.
        val alibabaResonpse = JSON.parseObject(t, ShelfPanDianBean::class.java)
        when (alibabaResonpse.code) {
            200 -> {
                val responses =alibabaResonpse.result
                proPerson.clear()
                if (!responses.isNullOrEmpty()){
                    // If the list is empty, every returned row is taken as is after its fbosqty is
                    // set. For example, fqty "10" with unit "4" gives 2.5000 before
                    // getNumBigDecimal formats it.
                    if (mPersons.isNullOrEmpty()) {
                        // 第一次进来，数据列表不存在，需要全部存起来
                        for (d in responses) {
                            if (xinYongLi) {
                                d.fbosqty = UIUtils.getNumBigDecimal(
                                    BigDecimal(
                                        d.fqty
                                    ).divide(BigDecimal(d.fWWHghPrcMnyType), 4, RoundingMode.HALF_UP)
                                )
                            } else {
                                d.fbosqty = d.fqty
                            }
                        }
                        // 直接添加
                        mPersons.addAll(responses)
                    } else {
                        // 不是第一次进来，需要判断有没有相同的信息存在，存在只更新数量，不存在需要处理，然后添加
                        // 先筛选出不存在的添加进去
                        for (d in responses) {
                            // Matching depends on ResultBean's equals. A matched row sums its
                            // quantities, so "5" already held plus "3" returned gives "8", and its
                            // fbosqty is recomputed using the unit of the returned row.
                            if (mPersons.contains(d)) {
                                // 判断到拥有
                                val indexPro = mPersons.indexOf(d)
                                // 合并数量
                                mPersons[indexPro].fqty = UIUtils.getNumBigDecimal(
                                    BigDecimal(
                                        mPersons[indexPro].fqty
                                    ).add(BigDecimal(d.fqty))
                                )
                                if (xinYongLi) mPersons[indexPro].fbosqty =
                                    UIUtils.getNumBigDecimal(
                                        BigDecimal(
                                            mPersons[indexPro].fqty
                                        ).divide(BigDecimal(d.fWWHghPrcMnyType), 4, RoundingMode.HALF_UP)
                                    ) else mPersons[indexPro].fbosqty =
                                    mPersons[indexPro].fqty
                            } else {
                                // 判断依旧不存在，可能需要其他处理方式,这里先直接添加进去
                                if (xinYongLi) {
                                    d.fbosqty = UIUtils.getNumBigDecimal(
                                        BigDecimal(
                                            d.fqty
                                        ).divide(BigDecimal(d.fWWHghPrcMnyType), 4, RoundingMode.HALF_UP)
                                    )
                                } else {
                                    d.fbosqty = d.fqty
                                }
                                // New rows wait here instead of going into mPersons during the
                                // loop, so contains only sees earlier responses. Two equal new
                                // rows in one reply are both appended.
                                proPerson.add(d)
                            }
                        }
                    }
                }
                // 直接添加
                mPersons.addAll(proPerson)
                adapter?.notifyDataSetChanged()
            }
            else -> { }
        }
        totalFQty()
        playTextSpeach(alibabaResonpse.message)
    }

    private fun showPop() {
        // Full-screen size makes the root layout catch taps around the input box.
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflatePop,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Prefills the current quantity so the user edits from the existing value.
        etNumPop?.setText(currentBean?.fqty)
        popupWindow?.apply {
            // Guard against showing a popup that is already up.
            if (!isShowing) {
                // The popup must be focusable so the number field can take keyboard input.
                isFocusable = true
                setBackgroundDrawable(ColorDrawable())
                this.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                // The back button view serves as the anchor, and Gravity.CENTER places the popup
                // in the middle of the window.
                showAtLocation(findViewById<ImageView>(R.id.iv_back_p279), Gravity.CENTER, 0, 0);
            }
        }
    }

    private fun dismissPop() {
        // The keyboard is hidden before the popup closes so it does not stay on screen.
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_back_p279))
        popupWindow?.apply {
            if (isShowing) dismiss()
        }
    }

    // 数量更改
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is consumed; other actions return false and keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            changeCount()
            return true
        }
        return false
    }

    /**
     * 统计
     */
    private fun totalFQty() {
        // Each fqty must parse as a decimal string, or the BigDecimal constructor throws. For
        // example, "2" and "3.5" sum to 5.5.
        var totalQty = BigDecimal.ZERO
        for (bean in mPersons) {
            totalQty = totalQty.add(BigDecimal(bean.fqty))
        }
        findViewById<TextView>(R.id.tv_total_num_p279).text =
            String.format(
                "总计：%s",
                UIUtils.getNumBigDecimal(totalQty)
            )
    }

    override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        // Swipe start and reset are only logged.
        KLog.e(
            ShelfEditPanDianOtherActivity::class.java,
            "exception",
            "view swiped start: $pos"
        )
    }

    override fun clearView(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        KLog.e(
            ShelfEditPanDianOtherActivity::class.java,
            "exception",
            "View reset: $pos"
        )
    }

    /**
     * 滑动删除后重新统计
     */
    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        KLog.e(
            ShelfEditPanDianOtherActivity::class.java,
            "exception",
            "size: " + mPersons.size + "  View Swiped: " + pos
        )
        // The total is rebuilt from mPersons, the list the adapter holds, after a row is swiped.
        totalFQty()
    }

    override fun onItemSwipeMoving(
        canvas: Canvas,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        isCurrentlyActive: Boolean
    ) {
        // Draws on every move frame. It fills the canvas green and writes white text at fixed
        // coordinates, with a new Paint each time.
        val p =  Paint()
        p.color = UIUtils.getColor(R.color.white)
        p.textSize = 80f
        with(canvas) {
            drawColor(UIUtils.getColor(R.color.green))
            drawText("删除", 200f, 190f, p)
        }
    }

    /**
     * 更改弹出框的数量
     */
    private fun changeCount() {
        // 输入的数量
        val str = etNumPop?.text.toString().trim()
        // Empty input shows a toast and leaves the popup open with the row unchanged.
        if (UIUtils.isNull(str)) {
            UIUtils.showToastDefault("请输入数量")
            return
        }
        // The text is stored exactly as typed, and totalFQty parses it later.
        mPersons[currentPosition].fqty = str
        // 原单位
        val smallQty = UIUtils.getNumBigDecimal(
            mPersons[currentPosition].fWWHghPrcMnyType
        )
        KLog.e(ShelfEditPanDianOtherActivity::class.java, "exception", "zhuang $smallQty")
        // The unit must be non-empty and non-zero, which keeps a zero divisor out of the division.
        // Otherwise fbosqty keeps its old value. fqty is already written above either way.
        if (!UIUtils.isNull(smallQty) && BigDecimal(smallQty).signum() != 0) {
            if (xinYongLi) {
                mPersons[currentPosition].fbosqty =
                    UIUtils.getNumBigDecimal(BigDecimal(str).divide(BigDecimal(smallQty), 2, RoundingMode.HALF_UP))
            } else {
                mPersons[currentPosition].fbosqty = str
            }
        }
        // Only the edited row is redrawn, then the popup closes and the total is recounted from
        // the new quantity.
        adapter?.notifyItemChanged(currentPosition)
        dismissPop()
        totalFQty()
    }
}
