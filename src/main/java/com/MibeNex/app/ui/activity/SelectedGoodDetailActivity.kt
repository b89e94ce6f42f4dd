/*
 * Shows one goods line for viewing and editing, filled from a GoodsBean.ResultBean or an
 * AddNew02SellOrderBean depending on an int mode in the launching Intent. onCreate reads the
 * extras, keeps the matching bean and fills the labels. In the sell and purchase modes a typed
 * quantity updates the bean's fqty and the shown total. A warehouse picked in
 * WareHouseListActivity is written back into resultBean, and the back button returns resultBean to
 * the caller as RESULT_DATA_BEAN with RESULT_OK.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import java.math.BigDecimal

class SelectedGoodDetailActivity : BaseActivity() {

    /**
     * Intent keys and mode values shared with the screens that start this one and with
     * WareHouseListActivity.
     */
    companion object {
        const val GOOD_INFO_EXTRA = "GOOD_INFO_EXTRA"
        /**
         * Matches the warehouse picker's reply in onActivityResult.
         */
        private const val REQUEST_CODE_WAREHOUSE_LIST = 18
        const val SELECT_GOODS_BEAN_FROM_PURCHASE_DETAIL = "SELECT_GOODS_BEAN_FROM_PURCHASE_DETAIL"

        const val FROM_SELL_GOODS_DETAIL = 9              //从销售发货单详情列表来
        const val FROM_PURCHASE_GOODS_DETAIL = 10          //从采购入库单详情列表来
        const val BASICS_GOODS_DETAIL = 11                //从商品明细界面来

        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"
    }


    /**
     * Stays -1 when the mode extra is missing, and then neither bean is filled.
     */
    private var fromIndex = -1
    /**
     * Only one of these two beans is set, chosen by fromIndex; the other stays null.
     */
    private var basicsBean: GoodsBean.ResultBean? = null
    private var resultBean: AddNew02SellOrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_good_detail)

        // initData fills et_num before initListener attaches the TextWatcher, so the initial
        // quantity does not run editNumSave.
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // Modes 9 and 10 both read GOOD_INFO_EXTRA as an AddNew02SellOrderBean. Each cast is
        // non-null, so for a known mode the extra must be present and of the matching type.
        fromIndex = intent.getIntExtra(SELECT_GOODS_BEAN_FROM_PURCHASE_DETAIL, -1)
        when (fromIndex) {
            FROM_SELL_GOODS_DETAIL -> {
                resultBean = this.intent.getSerializableExtra(GOOD_INFO_EXTRA) as AddNew02SellOrderBean
            }
            FROM_PURCHASE_GOODS_DETAIL -> {
                resultBean = this.intent.getSerializableExtra(GOOD_INFO_EXTRA) as AddNew02SellOrderBean
            }
            BASICS_GOODS_DETAIL -> {
                basicsBean = this.intent.getSerializableExtra(GOOD_INFO_EXTRA) as GoodsBean.ResultBean
            }
            else -> {

            }
        }

        // For an unknown mode both beans are null, and setGoodsDetail takes its resultBean branch
        // with null fields.
        setGoodsDetail()
    }

    private fun initListener() {
        // resultBean is returned in every mode, so in basics mode the caller gets null.
        findViewById<ImageView>(R.id.iv_back_p298).setOnClickListener {
            val intent = Intent()

            if (fromIndex == FROM_PURCHASE_GOODS_DETAIL) {      //返回上一页
                intent.putExtra("RESULT_DATA_BEAN", resultBean)
            } else {
                intent.putExtra("RESULT_DATA_BEAN", resultBean)
            }

            this.setResult(Activity.RESULT_OK, intent)
            this.finish()
        }

        findViewById<TextView>(R.id.tv_warehouse_p298).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            // The picker is always told FROM_PURCHASE_GOODS_DETAIL, whatever this screen's own
            // mode is.
            intent.putExtra("FROM_STOCK_FILT_CINDITION", FROM_PURCHASE_GOODS_DETAIL)
            this.baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }

        findViewById<EditText>(R.id.et_num_p298).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Trimmed text is passed on only when UIUtils.isNull rejects it as empty; editNumSave
            // parses it with BigDecimal(String).
            override fun afterTextChanged(s: Editable) {
                val num = s.toString().trim()

                if (!UIUtils.isNull(num))
                    editNumSave(num)
            }
        })
    }

    private fun setGoodsDetail() {
        // Basics mode prices with fsaleprice and shows no starting quantity or total. The order
        // modes price with fprice and show the saved quantity.
        if (fromIndex == BASICS_GOODS_DETAIL) {
            GlideUtils.load(this, "", findViewById(R.id.iv_img_p298))
            findViewById<TextView>(R.id.tv_name_p298).text = String.format("物料名称：%s", UIUtils.nullClear(basicsBean?.fname))
            setTextColorBlack(findViewById(R.id.tv_size_p298), "规格：", basicsBean?.fmodel)
            setTextColorBlack(findViewById(R.id.tv_stock_p298), "库存：", UIUtils.getNumBigDecimal(basicsBean?.stkQty))
            setTextColorBlack(findViewById(R.id.tv_sell_price_p298), "零售价：", "¥${UIUtils.getPriceBigDecimal(basicsBean?.fsaleprice)}")

            findViewById<TextView>(R.id.tv_warehouse_p298).text = basicsBean?.fdefaultlocname
            findViewById<EditText>(R.id.et_num_p298).setText(UIUtils.getNumBigDecimal(""))
            findViewById<TextView>(R.id.tv_num_unit_p298).text = basicsBean?.funitidname
            findViewById<TextView>(R.id.tv_single_price_p298).text = UIUtils.getPriceBigDecimal(basicsBean?.fsaleprice)
            findViewById<TextView>(R.id.tv_total_price_p298).text = UIUtils.getTotalBigDecimal("")
            findViewById<TextView>(R.id.tv_other_p298).text = basicsBean?.fnote
            findViewById<TextView>(R.id.tv_fhelpcode_p298).text =
                String.format("客户料号：%s", UIUtils.nullClear(basicsBean?.fhelpcode))
        } else {
            GlideUtils.load(this, "", findViewById(R.id.iv_img_p298))
            findViewById<TextView>(R.id.tv_name_p298).text = String.format("物料名称：%s", UIUtils.nullClear(resultBean?.fname))
            setTextColorBlack(findViewById(R.id.tv_size_p298), "规格：", resultBean?.fmodel)
            setTextColorBlack(findViewById(R.id.tv_stock_p298), "库存：", UIUtils.getNumBigDecimal(resultBean?.stkQty))
            setTextColorBlack(findViewById(R.id.tv_sell_price_p298), "零售价：", "¥${UIUtils.getPriceBigDecimal(resultBean?.fprice)}")

            findViewById<TextView>(R.id.tv_warehouse_p298).text = resultBean?.fdefaultlocname
            // The quantity box shows fAuxQty, but the total below is computed from fqty. Editing
            // the box overwrites fqty.
            findViewById<EditText>(R.id.et_num_p298).setText(UIUtils.getNumBigDecimal(resultBean?.fAuxQty))
            findViewById<TextView>(R.id.tv_num_unit_p298).text = resultBean?.funitidname
            findViewById<TextView>(R.id.tv_single_price_p298).text = UIUtils.getPriceBigDecimal(resultBean?.fprice)
            // A missing fqty counts as zero, giving a zero total. For example, fqty 3 and fprice
            // 12.5 give 37.5 before getTotalBigDecimal formats it.
            val qty = if (resultBean?.fqty == null) BigDecimal.ZERO else resultBean?.fqty!!
            findViewById<TextView>(R.id.tv_total_price_p298).text = UIUtils.getTotalBigDecimal(qty.multiply(BigDecimal(resultBean?.fprice)))
            findViewById<TextView>(R.id.tv_other_p298).text = resultBean?.fnote
            findViewById<TextView>(R.id.tv_fhelpcode_p298).text =
                String.format("客户料号：%s", UIUtils.nullClear(resultBean?.fitemidhelpcode))
        }
    }

    // Shows headStr followed by textStr, with textStr colored black
    private fun setTextColorBlack(view: TextView?, headStr: String?, textStr: String?) {
        // Null or empty parts become "". The black span then runs from the end of head to the end
        // of the whole string. For example, a three-character head with "M8" colours characters 3
        // to 5. Because the span is SPAN_EXCLUSIVE_INCLUSIVE, text added at its end is also black.
        val head = if (headStr.isNullOrEmpty()) "" else headStr
        val text = if (textStr.isNullOrEmpty()) "" else textStr
        val spannableString = SpannableStringBuilder("$head$text")
        spannableString.setSpan(
            ForegroundColorSpan(Color.BLACK),
            head.length,
            head.length + text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        view?.text = spannableString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reply without data is ignored; resultCode is not checked.
        if (data == null)
            return

        when (requestCode) {
            REQUEST_CODE_WAREHOUSE_LIST -> {
                // The list is read as the display name at index 0 and the value stored into
                // fdefaultloc at index 1. In basics mode resultBean is null, so only the label
                // changes.
                val warehouseRequestBean = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)

                if (warehouseRequestBean != null && warehouseRequestBean.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_warehouse_p298).text = warehouseRequestBean[0]
                    resultBean?.fdefaultloc = warehouseRequestBean[1]
                    resultBean?.fdefaultlocname = warehouseRequestBean[0]
                }
            }
        }
    }

    /**
     * Only the sell and purchase modes act on an edit; basics mode leaves the total as it is. For
     * example, typing "4" with fprice 2.5 sets fqty to 4 and shows a total of 10.
     */
    private fun editNumSave(num: String?) {
        if (UIUtils.isNull(num))
            return

        when (fromIndex) {
            FROM_SELL_GOODS_DETAIL -> {
                val qty = BigDecimal(num)
                val totalPrice = qty.multiply(BigDecimal(resultBean?.fprice))
                resultBean?.fqty = qty
                findViewById<TextView>(R.id.tv_total_price_p298).text =
                    UIUtils.getTotalBigDecimal(totalPrice)
            }
            FROM_PURCHASE_GOODS_DETAIL -> {
                val qty = BigDecimal(num)
                val totalPrice = qty.multiply(BigDecimal(resultBean?.fprice))
                resultBean?.fqty = qty
                findViewById<TextView>(R.id.tv_total_price_p298).text =
                    UIUtils.getTotalBigDecimal(totalPrice)
            }
        }
    }

    /**
     * Views are looked up with findViewById where they are used, so nothing is cached here.
     */
    private fun initView() {

    }

}
