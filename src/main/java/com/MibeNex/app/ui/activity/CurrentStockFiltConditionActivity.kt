/*
 * Filter screen for the stock list: the user picks a warehouse and a goods type in child screens,
 * types a search text, and the screen returns all three as one string list. Warehouse and goods
 * type come back through onActivityResult, which shows the returned names and keeps the goods type
 * ID in goodsTypeID. On confirm, the list holds the warehouse text, goodsTypeID and search text in
 * that fixed order, so a receiver has to read them by position under the key
 * REQUEST_P8_CODE_FILT_CONDITION_RETURE.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils

class CurrentStockFiltConditionActivity : BaseActivity() {
    /*选择的仓库*/
    private var strHouse: String? = null

    /*选择的货物分类ID*/
    private var goodsTypeID: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_filt_condition)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    private fun initListener() {

        findViewById<ImageView>(R.id.iv_filt_p9_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ll_filt_p9_warehouse).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            // The extra's value is the request code itself.
            intent.putExtra("FROM_STOCK_FILT_CINDITION", REQUEST_CODE_WAREHOUSE_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
        }
        findViewById<LinearLayout>(R.id.ll_filt_p9_goods_type).setOnClickListener {
            val intent = Intent(this, GoodsTypeActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION_GOODS_TYPE", GoodsTypeActivity.FROM_INDEX_STOCK_FILT_CINDITION_GOODS_TYPE)
            baseStartActivityForResult(intent, REQUEST_CODE_GOODS_TYPE_LIST)
        }

        findViewById<ImageView>(R.id.iv_filt_p9_delete).setOnClickListener { findViewById<EditText>(R.id.et_filt_p9_search).setText("") }
        // Resets the shown warehouse, goods type and search text along with goodsTypeID; strHouse
        // keeps its last value, but commit reads the warehouse from the TextView instead.
        findViewById<TextView>(R.id.tv_filt_p9_clear_all).setOnClickListener {
            findViewById<TextView>(R.id.tv_filt_p9_warehouse).text = ""
            findViewById<TextView>(R.id.tv_filt_p9_goods_type).text = ""
            goodsTypeID = ""
            findViewById<EditText>(R.id.et_filt_p9_search).setText("")
        }
        /*确定按钮*/
        findViewById<TextView>(R.id.tv_filt_p9_commit).setOnClickListener {
            // This is the displayed warehouse name from HOUSE_REQUEST_BEAN, not a separate ID.
            val houseID = findViewById<TextView>(R.id.tv_filt_p9_warehouse).text.toString().trim()

            val etContent = findViewById<EditText>(R.id.et_filt_p9_search).text.toString().trim()
            // Index 0 is the warehouse, 1 the goods type ID, 2 the search text.
            val listCode= ArrayList<String>()
            listCode.add(UIUtils.nullClear(houseID))
            listCode.add(UIUtils.nullClear(goodsTypeID))
            listCode.add(UIUtils.nullClear(etContent))
            val intent = Intent()
            intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", listCode)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a child screen returns no Intent, for example when it is closed without setResult,
        // the current choices stay.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_WAREHOUSE_LIST -> {
                strHouse = data.getStringExtra("HOUSE_REQUEST_BEAN")
                // A missing or empty name leaves the previously shown warehouse in place.
                if (strHouse != null && strHouse?.isNotEmpty() == true) {
                    //显示选择的仓库
                    findViewById<TextView>(R.id.tv_filt_p9_warehouse).text = strHouse
                }
            }
            REQUEST_CODE_GOODS_TYPE_LIST -> {
                //选择货物分类之后的返回值
                val strType = data.getStringArrayListExtra("GOODS_TYPE_REQUEST_BEAN")
                // The list must hold the type name at index 0 and its ID at index 1; an empty list
                // keeps the old choice.
                if (strType == null || strType.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_filt_p9_goods_type).text = strType[0]
                goodsTypeID = strType[1]
            }
        }


    }

    private fun initData() {

    }

    /**
     * Request codes 3 and 5 tell the two child results apart in onActivityResult.
     */
    companion object {
        /*在线库存一级页面---->仓库的请求返回code*/
        const val REQUEST_CODE_WAREHOUSE_LIST = 3

        /*在线库存一级页面---->货物类型的请求返回code*/
        const val REQUEST_CODE_GOODS_TYPE_LIST = 5
    }
}
