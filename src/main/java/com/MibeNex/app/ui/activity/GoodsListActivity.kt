/*
 * Shows a paged, searchable goods list loaded from the server, and either returns one picked item
 * to the caller or builds a selection of order lines with quantity, price and four extra fields.
 * The caller's intent picks the mode: fromIndex can hide the selection bar so a tap returns or
 * opens the item at once, and a non-empty fromFModel prefills the search and makes a tap return a
 * single line. With the bar shown, a tap opens a full-screen popup whose quantity and price fields
 * keep a total in sync, and confirming adds or replaces that goods' line in mSelect. refreshData
 * and onLoadMore both go through getGoodsList and share mPageNum, isRefresh and currentSearch, and
 * the response handlers use isRefresh to decide whether to clear or append. mSelect goes back to
 * the caller on "next", goes to SelectedGoodsActivity for editing, and is replaced by what that
 * screen returns.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.GoodsListAdater
import com.MibeNex.app.adapter.WareHouseListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.WareHouseBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.io.Serializable
import java.math.BigDecimal

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements the load-more listener so the goods adapter can page, and the editor-action listener
 * so the search key on the keyboard starts a new search.
 */
class GoodsListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Injected over the goods content frame; showRetry displays the empty-data layout when the
     * first page comes back empty.
     */
    private var stateView: StateView? = null
    private var adapter: GoodsListAdater? = null
    /**
     * Root of the item popup, inflated once in initView without a parent; the popup fields below
     * are views inside it and keep their text between showings.
     */
    private var inflateItem: View? = null
    private var tvItemPopName: TextView? = null
    /**
     * Root of the warehouse popup, inflated once and reused by fdbHousePop.
     */
    private var inflateWareHouse: View? = null
    /**
     * Created on the first call to showItemPop and reused after that.
     */
    private var itemPop: PopupWindow? = null
    private var rvPopWareHouse: RecyclerView? = null
    /**
     * Created on the first call to showHousePop and reused after that.
     */
    private var fdbHousePop: PopupWindow? = null
    private var houseAdater: WareHouseListAdater? = null
    /**
     * fItemID of the warehouse last tapped in the popup; stays -1 until a row is tapped.
     */
    private var currentWareHouse: Int? = -1
    private var flPopRoot: FrameLayout? = null

    private var ivItemPopDelete: ImageView? = null
    private var etItemPopNum: EditText? = null
    private var ivItemPopAdd: ImageView? = null
    private var etItemPopPtice: EditText? = null
    private var tvItemPopTotalPtice: TextView? = null
    private var etPop01: EditText? = null
    private var etPop02: EditText? = null
    private var etPop03: EditText? = null
    private var etPop05: EditText? = null
    private var tvItemPopOk: TextView? = null
    private var tvItemPopCancle: TextView? = null
    private var flItemPopRoot: ScrollView? = null
    /**
     * Goods row last tapped in the list. The popup's OK handler builds its line from this bean,
     * and the item click sets it before the popup is shown.
     */
    private var currentBean: GoodsBean.ResultBean? = null
    private var llXingYiTeng: LinearLayout? = null
    /**
     * Read once in initView; decides whether the extra block inside the item popup is visible.
     */
    private var xingYiTeng = false
    /**
     * Backing list handed to the goods adapter by reference, so every change here needs a notify
     * call. It is cleared on a refresh and appended to once per page.
     */
    private val mPersons = ArrayList<GoodsBean.ResultBean>()
    /**
     * Backing list of the warehouse adapter; its click handler reads it by position.
     */
    private val mHouse = ArrayList<WareHouseBean.ResultBean>()
    /**
     * Current selection. Lines are matched to goods by comparing fnumber_wl with the goods'
     * fitemid as a string.
     */
    private val mSelect = ArrayList<AddNew02SellOrderBean>()
    private val oneBD = BigDecimal.ONE
    private val zeroBD = BigDecimal.ZERO
    /**
     * Page of the next request, starting at 1.
     */
    private var mPageNum = 1
    /**
     * True while the pending request is a refresh. It tells succGoodsOrder to clear the list
     * first, and tells erroGoodsOrder not to roll the page back.
     */
    private var isRefresh = false
    /**
     * Keyword taken from the search field at refresh time, so later pages use the same keyword
     * even if the field is edited in between.
     */
    private var currentSearch = ""
    /**
     * Collection job of the last request; refreshData cancels it so an older page cannot arrive
     * after a refresh.
     */
    private var goodsJob: Job? = null
    /**
     * Stays true until the first successful non-empty result has filled the warehouse label.
     */
    private var defaultWareHouse = true

    /**
     * Mode code from the intent; -1 when absent, which falls through to the else branches.
     */
    private var fromIndex = -1
    /**
     * When this is not empty, it prefills the search and switches item taps to single-pick mode.
     */
    private var fromFModel: String? = ""

    /**
     * initView must run first: initData and initListener use the adapters and popup views it
     * creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        initView()
        initData()
        initListener()
    }

    /**
     * Both popup layouts are inflated here so their child views can be wired before either popup
     * is first shown.
     */
    private fun initView() {
        inflateItem = View.inflate(this, R.layout.pop_item_layout, null)
        flItemPopRoot = inflateItem?.findViewById(R.id.fl_item_pop_root)
        llXingYiTeng = inflateItem?.findViewById(R.id.ll_item_pop_xingyiteng)
        tvItemPopName = inflateItem?.findViewById(R.id.tv_item_pop_name)
        ivItemPopDelete = inflateItem?.findViewById(R.id.iv_item_pop_delete)
        etItemPopNum = inflateItem?.findViewById(R.id.et_item_pop_num)
        ivItemPopAdd = inflateItem?.findViewById(R.id.iv_item_pop_add)
        etItemPopPtice = inflateItem?.findViewById(R.id.et_item_pop_ptice)
        tvItemPopTotalPtice = inflateItem?.findViewById(R.id.tv_item_pop_total_ptice)
        etPop01 = inflateItem?.findViewById(R.id.et_item_pop_01)
        etPop02 = inflateItem?.findViewById(R.id.et_item_pop_02)
        etPop03 = inflateItem?.findViewById(R.id.et_item_pop_03)
        etPop05 = inflateItem?.findViewById(R.id.et_item_pop_05)
        tvItemPopOk = inflateItem?.findViewById(R.id.tv_item_pop_ok)
        tvItemPopCancle = inflateItem?.findViewById(R.id.tv_item_pop_cancle)

        inflateWareHouse = View.inflate(this, R.layout.pop_warehouse_layout, null)
        flPopRoot = inflateWareHouse?.findViewById<View>(R.id.fl_pop_root) as FrameLayout
        rvPopWareHouse = inflateWareHouse?.findViewById<View>(R.id.rv_pop_warehouse) as RecyclerView

        val flGoodsContent = findViewById<FrameLayout>(R.id.fl_goods_content)
        // The state view wraps the goods frame; the retry resource is the layout that showRetry
        // brings up.
        stateView = StateView.inject(flGoodsContent)
        stateView?.setRetryResource(R.layout.empty_data)
        val swGoodsRefresh = findViewById<SwipeRefreshLayout>(R.id.sw_goods_refresh)
        swGoodsRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvGoods = findViewById<RecyclerView>(R.id.rv_goods)
        rvGoods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = GoodsListAdater(R.layout.goods_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.iv_good_img)
        // With auto load-more on, reaching the end of the list calls onLoadMore once the previous
        // page has been marked complete.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvGoods.adapter = adapter
        rvPopWareHouse?.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        houseAdater = WareHouseListAdater(R.layout.house_item_layout, mHouse)
        rvPopWareHouse?.adapter = houseAdater

        // The extra popup block is shown or hidden once here and is not changed later.
        xingYiTeng = UIUtils.isXingYiTeng()
        if (xingYiTeng) {
            llXingYiTeng?.visibility = View.VISIBLE
        } else {
            llXingYiTeng?.visibility = View.GONE
        }

        val etGoodSearch = findViewById<EditText>(R.id.et_goods_search)
        etGoodSearch.setOnEditorActionListener(this)
    }


    /**
     * Runs after initView, so the search field and adapters already exist.
     */
    private fun initData() {
        fromIndex = intent.getIntExtra(SELECT_GOODS_BEAN_FROM, -1)
        fromFModel = intent.getStringExtra(SELECT_FMODEL_FROM)
        // The search text is filled before refreshData, because refreshData reads the field into
        // currentSearch; the first request therefore already searches for the model.
        if (!UIUtils.isNull(fromFModel)) {
            val etGoodsSearch = findViewById<EditText>(R.id.et_goods_search)
            etGoodsSearch.setText(fromFModel)
        }
        var list: List<AddNew02SellOrderBean>? = null
        when (fromIndex) {
            // These codes hide the selection bar, so a tap returns the bean or opens its detail
            // instead of opening the quantity popup.
            BASICS_FRAGMENT, SHELF_UP_DOWN_WL, SHELF_STOCK_TAKING_WL, SUMMARY_STOCK_TAKING_WL, EDIT_STOCK_TAKING_WL, SHELF_PANDIAN_BASICS_FRAGMENT -> {
                val llGoodsSelecting = findViewById<LinearLayout>(R.id.ll_goods_selecting)
                llGoodsSelecting.visibility = View.GONE
            }
            // Adding from an order's detail starts with an empty selection.
            FROM_PURCHASE_DETAIL_ADD, FROM_SELL_DETAIL_ADD -> {}
            FROM_PURCHASE_DETAIL, FROM_ADD_PICK_GOODS, INDEX_FROM_PLAN, FROM_ADD_PRODUCT_IN, FROM_PURCHASE_APPLY, FROM_ADD_PRODUCT_IN_XLH -> {
                val listBean =
                    intent.getSerializableExtra(ADD_GOOD_SELECT_LIST) as List<AddNew02SellOrderBean>?
                list = listBean
            }
            else -> {
                val listBean =
                    intent.getSerializableExtra(ADD_GOOD_SELECT_LIST) as List<AddNew02SellOrderBean>?
                list = listBean
            }
        }
        // A preselected list seeds mSelect and the count label. For example, lines with quantities
        // 2 and 3.5 show a total of 5.5.
        if (!list.isNullOrEmpty()) {
            mSelect.clear()
            mSelect.addAll(list)
            var tNum = BigDecimal("0")
            list.forEach {
                tNum = tNum.add(it.fqty)
            }
            setTotalNum(tNum)
        }
        // Loads page 1 with the keyword now in the search field.
        refreshData()
    }

    private fun initListener() {
        val ivGoodsAdd = findViewById<ImageView>(R.id.iv_goods_add)
        ivGoodsAdd.setOnClickListener {
            baseStartActivity(Intent(this@GoodsListActivity, AddGoodsActivity::class.java))
        }
        val swGoodsRefresh = findViewById<SwipeRefreshLayout>(R.id.sw_goods_refresh)
        // Pull-to-refresh restarts from page 1; the spinner is stopped by either response handler.
        swGoodsRefresh.setOnRefreshListener { refreshData() }

        val ivGoodsDelete = findViewById<ImageView>(R.id.iv_goods_delete)
        ivGoodsDelete.setOnClickListener {
            val etGoodsSearch = findViewById<EditText>(R.id.et_goods_search)
            // Clearing the field before refreshData makes currentSearch empty, so the next list is
            // unfiltered.
            etGoodsSearch.setText("")
            refreshData()
        }
        val ivGoodsBack = findViewById<ImageView>(R.id.iv_goods_back)
        ivGoodsBack.setOnClickListener {
            finish()
        }
        val tvGoodsNext = findViewById<TextView>(R.id.tv_goods_next)
        // Returns the whole selection, even when it is empty. Five codes expect it under
        // SUPPLIER_REQUEST_BEAN, and all the others under ADD_SELL_ORDER_BEAN.
        tvGoodsNext.setOnClickListener {
            val intent = Intent()
            when (fromIndex) {
                FROM_ADD_PRODUCT_IN, FROM_PURCHASE_APPLY, INDEX_FROM_PLAN, FROM_ADD_PICK_GOODS, FROM_ADD_PRODUCT_IN_XLH -> {
                    intent.putExtra("SUPPLIER_REQUEST_BEAN", mSelect as Serializable)
                }
                else -> {
                    intent.putExtra("ADD_SELL_ORDER_BEAN", mSelect as Serializable)
                }
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Picking a warehouse updates the label and currentWareHouse, then closes the popup.
        houseAdater?.setOnItemClickListener { _, _, position ->
            val fName = mHouse[position].fName
            val tvGoodsWarehouse = findViewById<TextView>(R.id.tv_goods_warehouse)
            tvGoodsWarehouse.text = fName
            currentWareHouse = mHouse[position].fItemID
            hintHousePop()
        }
        val tvGoodsWarehouse = findViewById<TextView>(R.id.tv_goods_warehouse)
        tvGoodsWarehouse.setOnClickListener {
            showHousePop()
        }
        // The popup root fills the screen, so a tap on its empty area closes the popup.
        flPopRoot?.setOnClickListener {
            hintHousePop()
        }
        ivItemPopAdd?.setOnClickListener {
            // An empty or non-numeric quantity counts as zero. The setText below also fires the
            // quantity watcher, which recomputes the same total.
            val s1 = etItemPopNum?.text.toString().trim()
            val add = (s1.toBigDecimalOrNull() ?: zeroBD).add(oneBD)
            etItemPopNum?.setText(add.toString())
            val s2 = etItemPopPtice?.text.toString().trim()
            if (s2.isNotEmpty()) {
                val bigDecimal = BigDecimal(s2)
                val multiply = add.multiply(bigDecimal)
                // For example, a quantity of 2 with a price of 4.50 becomes 3 and a total of
                // 13.50.
                tvItemPopTotalPtice?.setText(multiply.toString())
            }
        }
        ivItemPopDelete?.setOnClickListener {
            val s = etItemPopNum?.text.toString().trim()
            // An empty or non-numeric quantity has nothing to reduce.
            val bigDecimal = s.toBigDecimalOrNull() ?: return@setOnClickListener
            val subtract = bigDecimal.subtract(oneBD)
            // compareTo returns -1 only when the reduced quantity is above zero, so a step that
            // would reach zero or less stops here. For example, 2 becomes 1, and 1 stays 1.
            if (zeroBD.compareTo(subtract) > -1) {
                return@setOnClickListener
            }
            val reduced = bigDecimal.subtract(oneBD)
            etItemPopNum?.setText(reduced.toString())
            val s2 = etItemPopPtice?.text.toString().trim()
            if (s2.isNotEmpty()) {
                val bigDecimal2 = BigDecimal(s2)
                // For example, a quantity of 3 with a price of 1.5 becomes 2 and a total of 3.0.
                val multiply = bigDecimal2.multiply(reduced)
                tvItemPopTotalPtice?.setText(multiply.toString())
            }
        }
        // Only the image view is registered as a clickable child in initView, so that is the only
        // case here.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val resultBean = mPersons[position]
            when (view.id) {
                R.id.iv_good_img -> {
                    //图片预览
                    val listImg = java.util.ArrayList<String>()
                    // file_src holds comma-separated paths. Only entries containing "uploads" and
                    // ending in jpg, jpeg or png (any case) are kept, and each is rebuilt from the
                    // text after "uploads".
                    val file_src = resultBean.file_src
                    if (!UIUtils.isNull(file_src)) {
                        val split = file_src?.split(",")
                        if (!split.isNullOrEmpty()) {
                            split.forEach {
                                if (!UIUtils.isNull(it) && it.contains("uploads") && (it.contains(
                                        "jpg",
                                        true
                                    ) || it.contains("jpeg", true) || it.contains("png", true))
                                ) {
                                    val other = it.replace("\\", "/", true).split("uploads")
                                    if (other.size >= 2) {
                                        listImg.add(
                                            UIUtils.getHttpUrl(
                                                "/uploads" + other[1]
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    if (listImg.isNotEmpty()) {
                        // The preview opens at the first image, and only when at least one path
                        // passed the filter.
                        baseStartBigImageActivity(listImg, 0)
                    }
                }
            }
        }
        // Recomputes the total whenever the quantity changes, including changes made by setText in
        // code. It does nothing while either the quantity or the price is empty.
        etItemPopNum?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val content = s.toString().trim()
                if (!UIUtils.isNull(content)) {
                    val bigDecimal = BigDecimal(content)
                    val s2 = etItemPopPtice?.text.toString().trim()
                    if (s2.isNotEmpty()) {
                        val bigDecimal2 = BigDecimal(s2)
                        val multiply = bigDecimal2.multiply(bigDecimal)
                        tvItemPopTotalPtice?.setText(multiply.toString())
                    }
                }
            }

        })
        // The mirror of the quantity watcher: a price change recomputes the total from the current
        // quantity.
        etItemPopPtice?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val content = s.toString().trim()
                if (!UIUtils.isNull(content)) {
                    val bigDecimal = BigDecimal(content)
                    val s2 = etItemPopNum?.text.toString().trim()
                    if (s2.isNotEmpty()) {
                        val bigDecimal2 = BigDecimal(s2)
                        val multiply = bigDecimal.multiply(bigDecimal2)
                        tvItemPopTotalPtice?.setText(multiply.toString())
                    }
                }
            }

        })
        // Cancelling drops the popup edits and resets the three fields to 1. Each setText fires
        // the watchers, and the last explicit "1" is what stays shown.
        tvItemPopCancle?.setOnClickListener {
            hintItemPop()
            etItemPopNum?.setText("1")
            etItemPopPtice?.setText("1")
            tvItemPopTotalPtice?.setText("1")
        }
        // A tap on the scroll root closes the popup without saving anything.
        flItemPopRoot?.setOnClickListener { hintItemPop() }

        adapter?.setOnItemClickListener { adapter, view, position ->
            currentBean = mPersons[position]

            // Single-pick mode: the line is built with quantity 1 and price "0" and replaces the
            // whole selection. Only the two product-in codes receive it as an extra; the other
            // codes get RESULT_OK with no extras.
            if (!UIUtils.isNull(fromFModel)) {
                val beanAdd = AddNew02SellOrderBean(
                    currentBean?.fdefaultloc,
                    currentBean?.fdefaultlocname,
                    currentBean?.stkQty,
                    BigDecimal("1"),
                    "0",
                    currentBean?.funitidname,
                    "",
                    currentBean?.fitemid?.toString(),
                    currentBean?.fname,
                    currentBean?.fmodel,
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    ""
                )

                mSelect.clear()
                mSelect.add(beanAdd)

                val intent = Intent()
                when (fromIndex) {
                    FROM_ADD_PRODUCT_IN, FROM_ADD_PRODUCT_IN_XLH -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", mSelect as Serializable)
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()

                return@setOnItemClickListener
            }

            val llGoodsSelecting = findViewById<LinearLayout>(R.id.ll_goods_selecting)
            // With the bar shown, the popup opens prefilled: from the existing line when this
            // goods is already selected, otherwise with quantity 1 and the sale price.
            if (llGoodsSelecting.visibility == View.VISIBLE) {//弹出输入框
                tvItemPopName?.text = currentBean?.fname
                var exist = false
                var updatePosition = -1
                // The scan runs from the end toward the start and overwrites updatePosition on
                // every match, so the lowest matching index is the one used.
                if (mSelect.isNotEmpty()) {
                    var i = mSelect.size - 1
                    while (i >= 0) {
                        if (currentBean?.fitemid.toString() == mSelect[i].fnumber_wl) {
                            exist = true
                            updatePosition = i
                        }
                        i--
                    }
                }
                // The empty-selection case and the not-found case fill the same values. Setting
                // the price fires its watcher, so the total becomes price × 1.
                if (mSelect.isEmpty()) {
                    etItemPopNum?.setText("1")
                    etItemPopPtice?.setText(UIUtils.getPriceBigDecimal(currentBean?.fsaleprice))
                } else if (exist) {
                    // Each setText fires a watcher that rewrites the total, so the formatted total
                    // set last is the value that stays shown.
                    val bean = mSelect[updatePosition]
                    etItemPopNum?.setText(bean.fqty.toString())
                    etItemPopPtice?.setText(bean.fprice)
                    val fqty = bean.fqty
                    val bigDecimal = BigDecimal(bean.fprice)
                    val tp = fqty.multiply(bigDecimal)
                    tvItemPopTotalPtice?.setText(UIUtils.getTotalBigDecimal(tp))
                } else {
                    etItemPopNum?.setText("1")
                    etItemPopPtice?.setText(UIUtils.getPriceBigDecimal(currentBean?.fsaleprice))
                }
                showItemPop()
            } else {
                // With the bar hidden, the three shelf codes, summary stock-taking and edit
                // stock-taking each return the tapped bean under their own key. Every other code,
                // such as BASICS_FRAGMENT, opens the detail screen and stays on this list.
                when (fromIndex) {
                    SHELF_UP_DOWN_WL, SHELF_STOCK_TAKING_WL, SHELF_PANDIAN_BASICS_FRAGMENT -> {
                        val intent = Intent()
                        intent.putExtra("CODE_REQUEST_BEAN", currentBean as Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    SUMMARY_STOCK_TAKING_WL -> {
                        val intent = Intent()
                        intent.putExtra("FROM_INDEX_BEAN", currentBean as Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    EDIT_STOCK_TAKING_WL -> {
                        val intent = Intent()
                        intent.putExtra("FROM_FNUMBER", currentBean as Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    else -> {
                        val intent =
                            Intent(this@GoodsListActivity, SelectedGoodListDetailActivity::class.java)
                        intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.START_GOODS_ACTIVITY)
                        intent.putExtra("START_GOODS_ACTIVITY_GOODS_BEAN", currentBean as Serializable?)
                        baseStartActivity(intent)
                    }
                }
            }
        }
        // Saves the popup as a line for currentBean. The extra fields w1 to w4 go into the
        // positional slots right after the model and its blank.
        tvItemPopOk?.setOnClickListener {
            var exsit = false
            var updatePosition = -1
            val pr = etItemPopPtice?.text.toString().trim()
            val fq = etItemPopNum?.text.toString().trim()
            val w1 = etPop01?.text.toString().trim()
            val w2 = etPop02?.text.toString().trim()
            val w3 = etPop03?.text.toString().trim()
            val w4 = etPop05?.text.toString().trim()
            // The price and the quantity must both be set before the line is built.
            if (pr.isEmpty()) {
                UIUtils.showToastDefault("请设置价格参数")
                return@setOnClickListener
            }
            if (fq.isEmpty()) {
                UIUtils.showToastDefault("请设置数量")
                return@setOnClickListener
            }
            // forEachIndexed keeps the last matching index, unlike the first-match scan in the
            // item click.
            if (mSelect.isNotEmpty()) {
                mSelect.forEachIndexed { index, resultBean ->
                    if (currentBean?.fitemid.toString() == resultBean.fnumber_wl) {
                        exsit = true
                        updatePosition = index
                    }
                }
            }
            // BigDecimal(pr).toString() normalizes the typed price, so "007.5" is stored as "7.5".
            val bean = AddNew02SellOrderBean(
                currentBean?.fdefaultloc,
                currentBean?.fdefaultlocname,
                currentBean?.stkQty,
                BigDecimal(fq),
                BigDecimal(pr).toString(),
                currentBean?.funitidname,
                "",
                currentBean?.fitemid?.toString(),
                currentBean?.fname,
                currentBean?.fmodel,
                "",
                w1,
                w2,
                w3,
                w4,
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
            )
            // An existing line is replaced at its own index, which keeps the selection order
            // stable.
            if (mSelect.isEmpty() || !exsit) {
                mSelect.add(bean)
            } else {
                mSelect[updatePosition] = bean
            }
            // The count is summed again over all lines rather than adjusted. For example,
            // quantities 2 and 1.5 show 3.5.
            var tNum = BigDecimal("0")
            mSelect.forEach {
                tNum = tNum.add(it.fqty)
            }
            setTotalNum(tNum)
            hintItemPop()
        }
        val tvGoodsSelectTotalNum = findViewById<TextView>(R.id.tv_goods_select_total_num)
        // Opens the selection editor with request code 9; its answer replaces mSelect in
        // onActivityResult.
        tvGoodsSelectTotalNum.setOnClickListener {
            if (mSelect.isEmpty()) {
                UIUtils.showToastDefault("您还没有选择任何商品")
                return@setOnClickListener
            }
            val intent = Intent(this@GoodsListActivity, SelectedGoodsActivity::class.java)
            intent.putExtra("SELECTED_GOODS_LISTS", mSelect as Serializable)
            baseStartActivityForResult(intent, SELECT_GOODS_REQUEST_CODE)
        }
        // The retry view reloads page 1 with the keyword currently in the search field.
        stateView?.onRetryClickListener = object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        }
    }

    private fun setTotalNum(tNum: BigDecimal) {
        val tvGoodsSelectTotalNum = findViewById<TextView>(R.id.tv_goods_select_total_num)
        // The number is formatted by UIUtils.getNumBigDecimal before it is placed into the label
        // text.
        tvGoodsSelectTotalNum.text = String.format("已选商品:%s", UIUtils.getNumBigDecimal(tNum))
    }

    /**
     * Cancels any running request, resets paging and captures the keyword, in that order, before
     * fetching.
     */
    private fun refreshData() {
        goodsJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_goods_search).text.toString().trim()
        getGoodsList()
    }

    /**
     * The page number is incremented before the request and is rolled back if the request
     * fails.
     */
    override fun onLoadMore() {
        mPageNum += 1
        getGoodsList()
    }

    /**
     * Dismisses the warehouse popup only when it is showing.
     */
    private fun hintHousePop() {
        if (fdbHousePop?.isShowing == true) {
            fdbHousePop?.dismiss()
        }
    }

    /**
     * Dismisses the warehouse popup before teardown so it is not left attached to the window.
     */
    override fun onDestroy() {
        hintHousePop()
        super.onDestroy()
    }

    /**
     * The popup is MATCH_PARENT in both directions. The back button only supplies the window
     * token, and centering with zero offsets covers the screen.
     */
    private fun showHousePop() {
        if (fdbHousePop == null) {
            fdbHousePop = PopupWindow(inflateWareHouse, -1, -1)
        }

        if (fdbHousePop?.isShowing == false) {
            val ivGoodsBack = findViewById<ImageView>(R.id.iv_goods_back)
            fdbHousePop?.showAtLocation(ivGoodsBack, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Hides the keyboard first, through the back button's window, then dismisses the popup if it
     * is showing.
     */
    private fun hintItemPop() {
        val ivGoodsBack = findViewById<ImageView>(R.id.iv_goods_back)
        UIUtils.hideInput(ivGoodsBack)
        if (itemPop?.isShowing == true) {
            itemPop?.dismiss()
        }
    }

    private fun showItemPop() {
        if (itemPop == null) {
            itemPop = PopupWindow(inflateItem, -1, -1)
        }

        if (itemPop?.isShowing == false) {
            // These settings are applied before showAtLocation: focus lets the popup's fields take
            // typing, and adjust-resize lets the keyboard shrink the scrollable popup.
            itemPop?.isFocusable = true //获取焦点
            itemPop?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED //允许输入法弹出
            itemPop?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE //调整弹出模式
            val ivGoodsBack = findViewById<ImageView>(R.id.iv_goods_back)
            itemPop?.showAtLocation(ivGoodsBack, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Posts the keyword, a limit of 10 and the page number as JSON. The single emitted body goes
     * to succGoodsOrder, and catch also receives anything thrown there, such as a parse error. The
     * job is cancelled with the activity's lifecycle.
     */
    private fun getGoodsList() {
        val keyword = currentSearch
        val hashMap = HashMap<String, Any>()
        hashMap["fname"] = keyword
        hashMap["limit"] = "10"
        hashMap["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/icitemList"))
            .addAll(hashMap).toParser(object : SimpleParser<String>() {})
        goodsJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succGoodsOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroGoodsOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * On a failed load-more the page is rolled back. For example, page 3 fails, mPageNum returns
     * to 2, and the next onLoadMore asks for page 3 again. A failed refresh keeps the old list on
     * screen.
     */
    private fun erroGoodsOrder(error: Throwable) {
        stopRefresh()
        if (!isRefresh) {
            mPageNum -= 1
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Handles both refresh and load-more responses; isRefresh tells them apart.
     */
    private fun succGoodsOrder(responses: String) {
        stopRefresh()
        val data = JSON.parseObject(responses, GoodsBean::class.java)
        val code = data.code
        if (code == 200) {
            val result = data.result
            // Clearing happens only once per refresh, and the flag is dropped so the following
            // pages append.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list with an empty result shows the retry view; otherwise the content view
            // is shown.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 may have more behind it; anything shorter ends paging. For
            // example, 10 rows keep load-more active, while 7 rows or none end it.
            if (!result.isNullOrEmpty() && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            //默认仓库
            if (defaultWareHouse && mPersons.isNotEmpty()) {
                val tvGoodsWarehouse = findViewById<TextView>(R.id.tv_goods_warehouse)
                tvGoodsWarehouse.text = mPersons[0].fdefaultlocname
                defaultWareHouse = false
            }
        } else {
            // A non-200 code clears the refresh flag, leaves the list as it was and shows the
            // server message.
            isRefresh = false
            UIUtils.showToastDefault(data.message)
        }
    }

    /**
     * Stops the swipe spinner if it is still running.
     */
    private fun stopRefresh() {
        val swGoodsRefresh = findViewById<SwipeRefreshLayout>(R.id.sw_goods_refresh)
        if (swGoodsRefresh.isRefreshing) {
            swGoodsRefresh.isRefreshing = false
        }
    }

    /**
     * Only request 9 is handled, and a null data intent is ignored. The returned list replaces
     * mSelect completely; an empty list sets the count to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        when (requestCode) {
            SELECT_GOODS_REQUEST_CODE -> {
                val people =
                    data.getSerializableExtra(SELECT_GOODS_BEAN) as List<AddNew02SellOrderBean>
                var tNum = BigDecimal.ZERO
                mSelect.clear()
                if (people.isEmpty()) {
                    setTotalNum(zeroBD)
                } else {
                    mSelect.addAll(people)
                    people.forEach {
                        tNum = tNum.add(it.fqty)
                    }
                    setTotalNum(tNum)
                }
            }
        }
    }

    /**
     * The keyboard's search action reloads page 1 with the field's text. Other actions return
     * false so the default handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }

    /**
     * Intent keys and the fromIndex mode codes shared with callers; the request code stays
     * private.
     */
    companion object {
        const val ADD_GOOD_SELECT_LIST = "ADD_GOOD_SELECT_LIST"
        //判断进入标记
        const val SELECT_GOODS_BEAN_FROM = "SELECT_GOODS_BEAN_FROM"
        const val SELECT_FMODEL_FROM = "SELECT_FMODEL_FROM"
        const val SELECT_GOODS_BEAN = "SELECT_GOODS_BEAN"
        private const val SELECT_GOODS_REQUEST_CODE = 9
        const val FROM_PURCHASE_DETAIL = 10//采购进入列表
        const val FROM_ADD_PICK_GOODS = 13//新增领料单
        const val FROM_ADD_PRODUCT_IN = 23//生产入库
        const val FROM_ADD_PRODUCT_IN_XLH = 26//生产入库-序列号
        const val FROM_SELL_DETAIL_ADD = 21//订单进入
        const val FROM_PURCHASE_DETAIL_ADD = 22//订单进入
        const val FROM_PURCHASE_APPLY = 25
        const val INDEX_FROM_PLAN = 15//计划进入

        //商品列表扫码结果数据
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"

        const val BASICS_FRAGMENT = 12
        const val SHELF_UP_DOWN_WL = 17 //上下架
        const val SHELF_STOCK_TAKING_WL = 18//上下架 物料盘点
        const val SHELF_PANDIAN_BASICS_FRAGMENT = 16//物料盘点
        const val SUMMARY_STOCK_TAKING_WL = 19//汇总盘点
        const val EDIT_STOCK_TAKING_WL = 20
    }
}
