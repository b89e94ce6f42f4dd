/*
 * Screen for entering a new purchase order: the user picks a supplier, a purchaser and goods in
 * other activities started for result, and the chosen goods live in mGoods, which the RecyclerView
 * shows. When it opens, it asks the server for a system bill number (bill type "71") and writes it
 * into tv_p5_add_num. Saving runs as a chain. First come the local checks (goods chosen, bill
 * number present). Then the add-permission request runs. Only when that returns code 200 is the
 * order save request sent, and a successful save closes the screen. onActivityResult updates the
 * shared fields and the list, then recomputes the total price.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddSelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.math.BigDecimal
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddPurchaseOrderActivity : BaseActivity() {

    companion object {
        /**
         * Request codes tell onActivityResult which screen is returning; each has its own branch
         * there.
         */
        private const val CLIENT_REQUEST_CODE_ADD = 10
        private const val ADD_SELL_ORDER_REQUEST_CODE = 11
        private const val ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE = 12

        private const val SELL_PERSON_REQUEST_CODE = 16

        /**
         * 携带客户信息
         */
        const val CLIENT_REQUEST_BEAN_ADD = "CLIENT_REQUEST_BEAN_ADD"

        /**
         * 添加商品返回
         */
        const val ADD_SELL_ORDER_BEAN = "ADD_SELL_ORDER_BEAN"

        /**
         * 单个商品返回
         */
        const val ADD_SELL_ORDER_SELECTED_GOODS_BEAN = "ADD_SELL_ORDER_SELECTED_GOODS_BEAN"

        /**
         * 单个商品删除返回
         */
        const val ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE =
            "ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE"

        /**
         * 采购员返回
         */
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"

    }

    /**
     * Selected order lines shown by the adapter; replaced, edited or shortened in
     * onActivityResult, each time followed by notifyDataSetChanged.
     */
    private val mGoods: ArrayList<AddNew02SellOrderBean> = ArrayList()
    private var adapter: AddSelectedGoodsAdapter? = null
    /**
     * Supplier number taken from entry 1 of the supplier result and sent as fsupplyid; stays empty
     * if no supplier was picked.
     */
    private var selectClientNumber = ""
    /**
     * Purchaser value sent as fempidname; set from entry 3 of the supplier result or entry 0 of
     * the purchaser result, whichever came last.
     */
    private var sellPerosnNumber = ""
    /**
     * Index of the row last tapped; the detail screen's result carries no index, so this tells
     * onActivityResult which row to delete or replace.
     */
    private var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_purchase_order)
        // initView must run before initListener, because the item click listener is attached
        // through adapter?, which would still be null and be skipped otherwise.
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        findViewById<RecyclerView>(R.id.rv_p5_add_select_goods).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AddSelectedGoodsAdapter(R.layout.select_goods_item_layout, mGoods)
        findViewById<RecyclerView>(R.id.rv_p5_add_select_goods).adapter = adapter

    }

    private fun initData() {
        // The date defaults to now; the date picker on ll_p5_add_time can overwrite the same
        // TextView, which is what gets sent as fdate.
        findViewById<TextView>(R.id.tv_p5_add_time).text = UIUtils.currentTime
        // The bill number is requested once on open; until it arrives, Save is refused with a
        // toast.
        sellOrderID()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p5_add_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_p5_add_close).setOnClickListener {
            finish()
        }
        // Check and uncheck do nothing on an unsaved order except ask the user to save first.
        findViewById<TextView>(R.id.tv_p5_add_check).setOnClickListener {
            UIUtils.showToastDefault("请先保存")
        }
        findViewById<TextView>(R.id.tv_p5_add_uncheck).setOnClickListener {
            UIUtils.showToastDefault("请先保存")

        }
        findViewById<LinearLayout>(R.id.ll_p5_add_time).setOnClickListener {
            UIUtils.showDatePickerDialog(this, 0, findViewById(R.id.tv_p5_add_time))
        }
        findViewById<LinearLayout>(R.id.ll_p5_add_select_client).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra(
                "SELECT_CONTACT_FROM",
                SupplierListActivity.FROM_PURCHASE_ADD_SELL_ORDER
            )
            baseStartActivityForResult(
                intent,
                CLIENT_REQUEST_CODE_ADD
            )
        }
        findViewById<LinearLayout>(R.id.ll_p5_add_select_sell_person).setOnClickListener {
            val intent = Intent(this, PurchasePersonActivity::class.java)
            intent.putExtra(
                "SELL_PERSON_FROM_INDEX",
                PurchasePersonActivity.SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX
            )
            baseStartActivityForResult(
                intent,
                SELL_PERSON_REQUEST_CODE
            )
        }
        // The current selection goes along as ADD_GOOD_SELECT_LIST; the returned list replaces
        // mGoods completely.
        findViewById<LinearLayout>(R.id.ll_p5_add_select_good).setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java).apply {
                putExtra(
                    "SELECT_GOODS_BEAN_FROM",
                    GoodsListActivity.FROM_PURCHASE_DETAIL
                )
                putExtra(
                    "ADD_GOOD_SELECT_LIST",
                    mGoods
                )
            }
            baseStartActivityForResult(
                intent,
                ADD_SELL_ORDER_REQUEST_CODE
            )
        }

        // Save runs no request until both local checks pass; addSellPermission then decides
        // whether newSellOrderCommit runs.
        findViewById<TextView>(R.id.tv_p5_add_save).setOnClickListener {
            if (mGoods.isEmpty()) {
                UIUtils.showToastDefault("请选取商品")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_p5_add_num).text.toString().trim().isEmpty()) {
                UIUtils.showToastDefault("请先获取系统单号")
                return@setOnClickListener
            }
            addSellPermission()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val bean = mGoods[position]

            val intent = Intent(this, SelectedGoodListDetailActivity::class.java).apply {
                putExtra(
                    "START_FROM_ADD_SELL_ORDER_SINGLE_GOODS",
                    SelectedGoodListDetailActivity.START_OF_ADD_PURCHASE_ORDER_ACTIVITY
                )
                putExtra("ADD_SELL_ORDER_SINGLE_GOODS_BEAN", bean)
            }
            baseStartActivityForResult(
                intent,
                ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE
            )
        }
    }

    /**
     * Posts fbilltypeid "71" to createFbillno. The flow emits the single response string, and
     * onEach hands it to succSellOrder. Because catch sits below onEach, it handles both request
     * failures and exceptions thrown while handling the response. launchIn(lifecycleScope) cancels
     * the request if the activity is destroyed.
     */
    private fun sellOrderID() {
        val map = HashMap<String, Any>()

        map["fbilltypeid"] = "71"

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this@AddPurchaseOrderActivity::class.java, "exception", arrayOf(it))
            succSellOrder(it)
        }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)


    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * If code is 200, result becomes the bill number; otherwise the server message is shown. A
     * missing or non-integer code makes the cast throw, and the flow's catch turns that into a
     * toast.
     */
    private fun succSellOrder(responses: String) {
        val map = JSON.parseObject(responses)
        if (map["code"] as Int == 200) {
            findViewById<TextView>(R.id.tv_p5_add_num).text = map["result"] as String?
        } else {
            UIUtils.showToastDefault(map["message"] as String?)
        }
    }

    /**
     * Builds the save request from the bill number, tax rate, date, header fields and one JSON
     * entry per line in mGoods.
     */
    private fun newSellOrderCommit() {
        val billNo = findViewById<TextView>(R.id.tv_p5_add_num).text.toString().trim()
        val taxRate = findViewById<EditText>(R.id.et_p5_tax_rate).text.toString().trim()
        val addTime = findViewById<TextView>(R.id.tv_p5_add_time).text.toString().trim()

        val entities = JSONArray()

        mGoods.forEach {
            // Any line without a warehouse name aborts the whole save. forEach is inline, so this
            // return leaves newSellOrderCommit and no request is sent.
            if (UIUtils.isNull(it.fdefaultlocname)) {
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            val map = HashMap<String, Any?>()
            map["fnumber_wl"] = it.fnumber_wl.toString()
            map["fqty"] = it.fqty.toString()
            map["fprice"] = it.fprice
            map["funitidname"] = it.funitidname
            map["fnote"] = it.fnote
            // The check above uses the warehouse name, but the id (fdefaultloc) is what gets sent
            // as fstockid.
            map["fstockid"] = it.fdefaultloc
            map["FEntryNum1"] = it.fEntryNum1
            entities.add(JSONObject(map))
        }

        val map = HashMap<String, Any?>()
        map["fbillno"] = billNo
        map["fempidname"] = sellPerosnNumber
        map["fsupplyid"] = selectClientNumber
        // The current user is sent as both checker and biller.
        map["fcheckeridname"] = UIUtils.getUserBean().strUser
        map["fbilleridname"] = UIUtils.getUserBean().strUser
        map["fexplanation"] =
            findViewById<EditText>(R.id.et_p5_order_detail_other).text.toString().trim()
        map["param"] = entities
        // The tax rate is read from et_p5_tax_rate even when its row has been hidden after goods
        // selection, so the value filled in from the supplier result is still sent.
        map["fcess"] = UIUtils.nullClear(taxRate) //税率
        // fdate is left out entirely when the date text is blank.
        if (!UIUtils.isNull(addTime)) {
            map["fdate"] = addTime
        }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/PurOrderSave"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this@AddPurchaseOrderActivity::class.java, "exception", arrayOf(it))
            succCommitOrder(it)
        }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroCommitOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCommitOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Code 200 finishes the activity. The server message is toasted in every case, because there
     * is no else.
     */
    private fun succCommitOrder(responses: String) {
        val map = JSON.parseObject(responses)
        if (map["code"] as Int == 200) {
            finish()
        }

        UIUtils.showToastDefault(map["message"] as String?)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data (for example a cancelled pick) changes nothing and skips the total
        // recalculation.
        if (data == null) {
            return
        }
        when (requestCode) {
            CLIENT_REQUEST_CODE_ADD ->
                (data.getStringArrayListExtra(CLIENT_REQUEST_BEAN_ADD) ?: return).apply {
                    if (this.isEmpty()) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_p5_add_client).text = this[0]
                    selectClientNumber = this[1]
                    findViewById<EditText>(R.id.et_p5_tax_rate).setText(UIUtils.getPriceBigDecimal(this[2]))
                    findViewById<TextView>(R.id.tv_p5_add_select_sell_person).text = this[3]
                    sellPerosnNumber = this[3]
                }
            SELL_PERSON_REQUEST_CODE ->
                (data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN) ?: return).apply {
                    if (this.isEmpty()) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_p5_add_select_sell_person).text = this[0]
                    sellPerosnNumber = this[0]
                }
            ADD_SELL_ORDER_REQUEST_CODE -> {
                val list =
                    data.getSerializableExtra(ADD_SELL_ORDER_BEAN) as List<AddNew02SellOrderBean>
                // An empty selection keeps the previous lines. A non-empty one replaces them,
                // shows the selected-goods section and hides the tax rate row.
                if (list.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                }

                mGoods.clear()
                mGoods.addAll(list)
                adapter?.notifyDataSetChanged()
                findViewById<LinearLayout>(R.id.ll_p5_add_select_after_show).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_p5_tax_rate).visibility = View.GONE
            }
            ADD_SELL_ORDER_SINGLE_GOODS_REQUEST_CODE -> {
                // The detail screen either marks the row "delete" or returns an edited bean to
                // replace it. The bounds checks guard against currentPosition pointing past the
                // end, for example after rows were removed.
                if ("delete" == data.getStringExtra(
                        ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE
                    )
                ) {
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }

                    mGoods.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val bean =
                        data.getSerializableExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN) as AddNew02SellOrderBean
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    mGoods[currentPosition] = bean
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        // The total is the sum of fqty × fprice over all lines, for example quantity 2 at 3.5 plus
        // quantity 1 at 4 gives 11. It is recomputed after every result with data, including
        // supplier and purchaser picks.
        var sumBuy = BigDecimal("0")

        mGoods.forEach {
            sumBuy = sumBuy.add(it.fqty.multiply(BigDecimal(it.fprice)))
        }


        findViewById<TextView>(R.id.tv_p5_add_total_price).text = UIUtils.getTotalBigDecimal(sumBuy)
    }

    /**
     * Asks isCheckAccess whether the current user may create ("New") form 71, the same bill type
     * used for the number request. The request also sends the device model as the station and the
     * user name.
     */
    private fun addSellPermission() {

        // 校验当前用户的新增权限
        val map = HashMap<String, Any?>()

        map["ffrm"] = "71"
        map["FSrcMac"] = "1"
        map["ffunc"] = "New"
        map["fapp"] = "SYERP"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this@AddPurchaseOrderActivity::class.java, "exception", arrayOf(it))
            succPermissionOrder(it)
        }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroPermissionOrder(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroPermissionOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only code 200 goes on to newSellOrderCommit; any other code shows the server message and
     * nothing is saved.
     */
    private fun succPermissionOrder(responses: String) {
        val map = JSON.parseObject(responses)
        if (map["code"] as Int == 200) {
            newSellOrderCommit()
        } else {
            UIUtils.showToastDefault(map["message"] as String?)
        }
    }
}
