/*
 * Loads the entries of one sell or purchase order, lets the user edit a quantity per entry in a
 * full-screen popup, and submits the marked entries as stock operations. The intent extras choose
 * the mode, which sets objid, title and queryUrl; sellOrderDetail then fills mPersons, which is
 * the adapter's backing list. An item click stores currentPosition and currentBean before
 * showItemPop, and changeCount later writes the edited quantity back into that bean. Commit
 * gathers the marked entries into mSelectPersons and sends one inOutWareHouseHttp request each,
 * and only the last response reloads the list.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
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

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WareHouseNumberAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOrderDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_ware_house_number.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * The popup's quantity field uses this activity as its editor listener, so the keyboard's Done key
 * saves the quantity the same way the OK button does.
 */
class WareHouseNumberActivity : BaseActivity(), TextView.OnEditorActionListener {


    //关于具体详情还有出入库的标记 FROM_SELL_ORDER_DETAIL 销售详情 FROM_PURCHASE_ORDER_DETAIL 采购详情
    private var fromIndex = 0
    /**
     * The popup content is inflated once in initView and reused by the single PopupWindow, and
     * etNum, ivDelete, ivAdd, tvOk and llRoot are all looked up inside it.
     */
    private var inflate: View? = null
    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * These are the values expected in FROM_INDEX; any other value leaves objid and queryUrl
         * empty.
         */
        const val FROM_SELL_ORDER_DETAIL = 3
        const val FROM_PURCHASE_ORDER_DETAIL = 5
        const val FROM_FINTERID = "FROM_FINTERID"
    }
    /**
     * Each bean's commitFqty and commitSelect hold the user's pending edits, and a successful
     * reload replaces the beans with freshly parsed ones.
     */
    private val mPersons = ArrayList<SellOrderDetailBean.ResultBean.EntryBean>()//代办单据
    private val mSelectPersons = ArrayList<SellOrderDetailBean.ResultBean.EntryBean>()
    private var adapter: WareHouseNumberAdapter? = null
    private var itemPop: PopupWindow? = null
    private var etNum: EditText? = null
    private var ivDelete: ImageView? = null
    private var ivAdd: ImageView? = null
    private var tvOk: TextView? = null
    private var llRoot: LinearLayout? = null
    /**
     * The item click sets this and currentBean, and changeCount reads them; before any click
     * currentBean is null, so changeCount stores nothing and only redraws row 0.
     */
    private var currentPosition: Int = 0
    private var currentBean: SellOrderDetailBean.ResultBean.EntryBean? = null//临时的pop弹框的bean信息

    /**
     * This comes from the intent and is sent with both requests; if it is blank, submissions are
     * skipped.
     */
    private var finterid: String? = null
    private var objid: String = ""
    private var queryUrl: String = ""


    /**
     * initView must run first, because initData calls the adapter and refreshData, which both need
     * the adapter and the list views in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ware_house_number)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflate = View.inflate(this, R.layout.warehouse_number_input_layout, null)
        llRoot = inflate?.findViewById(R.id.ll_p201_root)
        ivDelete = inflate?.findViewById(R.id.iv_p201_delete)
        etNum = inflate?.findViewById(R.id.et_p201_num)
        ivAdd = inflate?.findViewById(R.id.iv_p201_add)
        tvOk = inflate?.findViewById(R.id.tv_p201_ok)

        //rv
        rv_p157_goods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        sw_p157_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        // The adapter keeps a reference to mPersons, so every change to that list must be followed
        // by a notify call.
        adapter = WareHouseNumberAdapter(R.layout.warehouse_number_item_layout, mPersons)
        adapter!!.setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn)
        // Taps on the select icon go to setOnItemChildClickListener, not to the item click.
        adapter?.addChildClickViewIds(R.id.iv_p166_select)
        rv_p157_goods.adapter = adapter

        etNum?.setOnEditorActionListener(this)
    }


    private fun initData() {
        // A missing extra gives -1, which matches neither branch below.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        finterid = intent.getStringExtra(FROM_FINTERID)
        when (fromIndex) {
            FROM_SELL_ORDER_DETAIL -> {
                objid = "70000081"
                tv_p157_title.text = "出库操作"
                queryUrl = "/api/Twenty/saleOrdDetail"
            }
            FROM_PURCHASE_ORDER_DETAIL -> {
                objid = "70000071"
                tv_p157_title.text = "入库操作"
                queryUrl = "/api/Twenty/PurOrdDetail"
            }
        }
        adapter?.wareHouseState(fromIndex)
        refreshData()
    }

    private fun initListener() {
        sw_p157_refresh.setOnRefreshListener {
            refreshData()
        }
        iv_p157_back.setOnClickListener {
            UIUtils.hideInput(iv_p157_back)
            finish()
        }

        // Tapping the popup background dismisses it without saving; only tvOk or the Done key
        // stores the quantity.
        llRoot?.setOnClickListener {
            hintItemPop()
        }

        ivDelete?.setOnClickListener {
            // This local shadows the field, which is why the field is reached as this.etNum.
            val etNum = etNum?.text.toString().trim()
            // Blank or non-numeric text counts as zero, and the result never goes below zero.
            var decimal = etNum.toBigDecimalOrNull() ?: BigDecimal.ZERO
            // For example, "3" becomes 2 and "0.5" becomes -0.5, which is clamped to 0.
            decimal = decimal.subtract(BigDecimal.ONE).max(BigDecimal.ZERO)
            this.etNum?.setText(UIUtils.getNumBigDecimal(decimal))
        }
        ivAdd?.setOnClickListener {
            val etNum = etNum?.text.toString().trim()
            var decimal = etNum.toBigDecimalOrNull() ?: BigDecimal.ZERO
            // There is no upper limit here; for example, "2.5" becomes 3.5.
            decimal = decimal.add(BigDecimal.ONE)
            this.etNum?.setText(UIUtils.getNumBigDecimal(decimal))
        }
        tvOk?.setOnClickListener {
            changeCount()
        }
        //单个条目的点击
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            currentBean = mPersons[position]
            // Rows without a stock name cannot be edited.
            if (UIUtils.isNull(currentBean?.fdcstockidname)) {
                UIUtils.showToastDefault("当前物料仓库信息有误，请补全后操作")
                return@setOnItemClickListener
            }
            val decimal = BigDecimal(UIUtils.getNumBigDecimal(currentBean?.fCommitQtyUN))
            // compareTo ignores scale, so a value like "0.00" still counts as zero, while equals
            // would not.
            if (0 == decimal.compareTo(BigDecimal.ZERO)) {
                UIUtils.showToastDefault("当前物料已操作完毕")
                return@setOnItemClickListener
            }
            showItemPop()
        }

        //提交按钮的点击
        tv_p157_commit.setOnClickListener {
            // isLast tells the request for the final entry to reload the list once it finishes.
            var isLast = false//是否是最后一个条目
            mSelectPersons.clear()
            // "2" is the mark set by the select icon; marked entries whose quantity is blank or
            // exactly "0" are unmarked back to "1" and not sent.
            mPersons.forEach { bean ->
                if ("2" == bean.commitSelect) {
                    if (bean.commitFqty != "0" && !UIUtils.isNull(bean.commitFqty)) {
                        mSelectPersons.add(bean)
                    } else {
                        bean.commitSelect = "1"
                    }
                }
            }
            // The redraw is needed so the reset marks show on screen.
            adapter?.notifyDataSetChanged()
            // If nothing is selected, no request is sent and no reload happens.
            mSelectPersons.forEachIndexed { index, bean ->
                if (mSelectPersons.size - 1 == index) {
                    isLast = true
                }
                launchInOutWareHouseHttp(bean.commitFqty, bean.fEntryID.toString(), isLast)
            }
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view?.id) {
                R.id.iv_p166_select -> {
                    // The icon only ever marks an entry; unmarking happens in commit for blank or
                    // zero quantities.
                    mPersons[position].commitSelect = "2"
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * The swipe refresh, initData and the last submission all reload through this single path.
     */
    private fun refreshData() {
        sellOrderDetail()
    }

    private fun sellOrderDetail() {
        val params: MutableMap<String, Any?> = HashMap()
        params["finterid"] = finterid
        // The request is only built here and awaited inside the flow, so the network call runs in
        // lifecycleScope and is cancelled with the activity.
        val response = RxHttp.postJson(UIUtils.getHttpUrl(queryUrl))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // catch sits downstream of onEach, so a parsing exception thrown in succSellOrder is also
        // reported through erroSellOrder.
        flow { emit(response.await()) }
            .onEach {
                KLog.e(javaClass, "exception", arrayOf(it))
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", arrayOf(it.message))
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * commitFqty starts as fCommitQtyUN, so an entry submitted without editing sends that value; a
     * 200 response with a null or empty entry list keeps the old rows.
     */
    private fun succSellOrder(it: String) {
        stopRefresh()
        val factoryResponse = JSON.parseObject(it, SellOrderDetailBean::class.java)
        when (factoryResponse.code) {
            200 -> {
                val entryBeans: List<SellOrderDetailBean.ResultBean.EntryBean>? = factoryResponse.result?.entry
                if (entryBeans != null && entryBeans.isNotEmpty()) {
                    mPersons.clear()
                    entryBeans.forEach {
                        it.commitFqty = (it.fCommitQtyUN)
                    }
                    mPersons.addAll(entryBeans)
                }
            }
            else -> {
                UIUtils.showToastDefault(factoryResponse.message)
            }
        }
        // The list is redrawn on every outcome, including error codes.
        adapter?.notifyDataSetChanged()

    }

    //单条条目的处理
    private fun launchInOutWareHouseHttp(number: String?, s: String, isLast: Boolean) {
        // This passes its arguments straight through to inOutWareHouseHttp.
        inOutWareHouseHttp(number, s, isLast)
    }

    //出入库 接口
    private fun inOutWareHouseHttp(number: String?, s: String?, isLast: Boolean) {
        // A missing finterid or objid skips the request silently; if that happens to the last
        // entry, no reload follows.
        if (UIUtils.isNull(finterid)) {
            return
        }
        if (UIUtils.isNull(objid)) {
            return
        }
        val parameters: MutableMap<String, Any?> = HashMap()
        parameters["objid"] = objid
        parameters["finterid"] = finterid
        parameters["fqty"] = UIUtils.nullClear(number)
        parameters["fentryid"] = UIUtils.nullClear(s)
        // The user's name is sent under both fname and loginname.
        parameters["fname"] = UIUtils.getUserBean().strUser
        parameters["loginname"] = UIUtils.getUserBean().strUser
        val response = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/outStock"))
            .addAll(parameters)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(response.await()) }
            .onEach {
                KLog.e(javaClass, "exception", arrayOf(it))
                succSellOut(it, isLast)
            }
            .catch {
                KLog.e(javaClass, "exception", arrayOf(it.message))
                erroSellOut(it)
                // If the last request fails, the list is still reloaded so it reflects the server
                // state.
                if (isLast) {
                    refreshData()
                }
            }
            .launchIn(lifecycleScope)


    }

    private fun erroSellOut(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOut(it: String, isLast: Boolean) {
        // Requests are launched one after another without waiting on each other, so only the
        // response of the last selected entry reloads the list, and its success shows the toast.
        // Earlier requests may still be running when that happens.
        val jsonObject = JSON.parseObject(it)
        // Only code 200 counts as success; any other code shows the server's message for that
        // entry.
        val ok = 200 == jsonObject.getIntValue("code")
        if (!ok) {
            UIUtils.showToastDefault(jsonObject.getString("message"))
        }
        if (isLast) {
            if (ok) {
                UIUtils.showToastDefault("提交结果已更新")
            }
            refreshData()
        }
    }

    private fun stopRefresh() {
        if (sw_p157_refresh.isRefreshing) {
            sw_p157_refresh.isRefreshing = false
        }
    }


    /** 以下为pop的操作  */
    private fun hintItemPop() {
        // The keyboard is hidden through the back icon's view before the popup is dismissed.
        UIUtils.hideInput(iv_p157_back)
        if (itemPop != null) {
            if (itemPop?.isShowing!!) {
                itemPop?.dismiss()
            }
        }
    }

    private fun showItemPop() {
        // The popup is created lazily only once, full-screen, and then reused for every item.
        if (itemPop == null) {
            itemPop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The check keeps an open popup from reloading etNum and losing what is being typed.
        if (!itemPop?.isShowing!!) {

            itemPop?.isFocusable = true
            // These modes let the soft keyboard appear over the focusable popup and resize it.
            itemPop?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            itemPop?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            itemPop?.showAtLocation(iv_p157_back, Gravity.CENTER, 0, 0)
            // The field is filled from the pending commitFqty, not fCommitQtyUN, so an earlier
            // edit is shown again.
            etNum?.setText(UIUtils.getNumBigDecimal(currentBean?.commitFqty))
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_DONE is consumed, by returning true; other actions return false so the
        // default handling applies.
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                changeCount()
                return true
            }
        }
        return false
    }

    //改变操作后最终的数量
    private fun changeCount() {
        // The popup is dismissed before saving, so OK and Done both close it whatever the input.
        hintItemPop()

        val etNum = etNum?.text.toString().trim()
        // The typed text is stored after passing through getNumBigDecimal (non-numeric text counts
        // as zero), and only currentPosition's row is redrawn.
        currentBean?.commitFqty = UIUtils.getNumBigDecimal(etNum.toBigDecimalOrNull()?.toPlainString())
        adapter?.notifyItemChanged(currentPosition)
    }

}
