/*
 * Lets the user type or scan a document number and then pick one of nine document types from a
 * vertical list. Tapping a type opens the matching list screen with the number attached; scanning
 * goes through ScanCodeHMSActivity and writes the returned code into the input field.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.LeftAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.UIUtils

/**
 * 单据跟踪：输入或扫描单据编号，选择单据类型后打开该类单据列表，列表以此编号查询。
 * The list screens read the number from FROM_FBILLNO, the same extra the notification list uses.
 */
class DocumentsTrackActivity : BaseActivity() {

    companion object {
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }

    /**
     * Names shown in the list; index i opens mScreens[i].
     */
    private val mTypes: MutableList<String> = mutableListOf(
        "采购订单", "采购入库", "产品入库", "其他入库",
        "销售订单", "销售出库", "生产领料", "其他出库", "仓库调拨"
    )
    /**
     * Must keep the same length and order as mTypes, because the tapped position indexes this list
     * directly; a name without a matching screen would throw on tap.
     */
    private val mScreens: List<Class<*>> = listOf(
        PurchaseOrderListActivity::class.java,
        PurchaseInListActivity::class.java,
        ProductInListActivity::class.java,
        OtherInListActivity::class.java,
        SellOrderListActivity::class.java,
        SellOutListActivity::class.java,
        ProductLingLiaoListActivity::class.java,
        OtherOutListActivity::class.java,
        WareHouseChangeListActivity::class.java
    )
    private var adapter: LeftAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents_track_layout)
        initView()
        initListener()
    }

    private fun initView() {
        val rvType = findViewById<RecyclerView>(R.id.rv_p632_type)
        rvType.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = LeftAdapter(R.layout.activity_left_item_layout, mTypes)
        rvType.adapter = adapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p632_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p632_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p632_fbillno).setText("")
        }
        //扫描单据编号
        findViewById<ImageView>(R.id.iv_p632_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            // The scanned code comes back in onActivityResult under CODE_REQUEST_BEAN.
            intent.putExtra(ScanCodeHMSActivity.FROM_INDEX_NAME, ScanCodeHMSActivity.FROM_PURCHASE_IN_SCAN_FBILLNO)
            baseStartActivityForResult(intent, CAMERA_FBILLNO_REQUEST_CODE)
        }
        //按类型打开单据列表
        adapter?.setOnItemClickListener { _, _, position ->
            val fbillNo = findViewById<EditText>(R.id.et_p632_fbillno).text.toString().trim()
            // A blank number stops the tap with a toast, so no list screen is opened from here
            // without one.
            if (UIUtils.isNull(fbillNo)) {
                UIUtils.showToastDefault("请输入单据编号")
                return@setOnItemClickListener
            }
            val intent = Intent(this, mScreens[position])
            intent.putExtra(FROM_FBILLNO, fbillNo)
            baseStartActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked: any returned Intent with a non-empty code replaces the
        // field text.
        data ?: return
        if (requestCode == CAMERA_FBILLNO_REQUEST_CODE) {
            val barcode = data.getStringExtra(CODE_REQUEST_BEAN)
            if (UIUtils.isNull(barcode)) return
            findViewById<EditText>(R.id.et_p632_fbillno).setText(barcode)
        }
    }
}
