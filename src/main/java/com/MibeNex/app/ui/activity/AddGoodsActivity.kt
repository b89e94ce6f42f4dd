/*
 * Screen for adding a material (goods) record, driven by two endpoints plus a photo picker.
 * Tapping the category label requests the category list with an empty fnumber and shows it in a
 * full-screen popup. Picking an entry stores typeID and itemid, then asks the same endpoint again
 * with that fnumber, which returns the generated number shown in tv_p77_wl_num. The photo step
 * needs that number and keeps the returned URLs in mPhotoUrl. Save checks these values and the
 * name, then posts everything to the insert endpoint and closes the screen on code 200.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoTypeAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsClassBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

class AddGoodsActivity : BaseActivity() {

    /**
     * Popup content, inflated without a parent and only attached to the window when showPop wraps
     * it in a PopupWindow.
     */
    private var inflate: View? = null
    private var rvWuliaoType: RecyclerView? = null
    private var flWuliaoType: LinearLayout? = null
    /**
     * The list handed to the adapter at creation; succWuLiaoClass clears and refills it and then
     * notifies the adapter.
     */
    private val resultClass: MutableList<GoodsClassBean.ResultBean> = ArrayList()
    private val mPhotoUrl: MutableList<String?> = ArrayList()
    /**
     * Empty until a category is picked, and addGoodsHttp refuses to save while it is empty.
     */
    private var typeID = ""
    /**
     * -1 means no category has been picked yet; addGoodsHttp rejects any value below zero.
     */
    private var itemid = -1
    private var adapter: WuLiaoTypeAdapter? = null
    /**
     * Created lazily by showPop on first use and reused after that.
     */
    private var pop: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_good)
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        inflate = View.inflate(this, R.layout.wuliao_type_layout, null)
        flWuliaoType = inflate?.findViewById<View>(R.id.fl_wuliao_type) as LinearLayout
        rvWuliaoType = inflate?.findViewById<View>(R.id.rv_wuliao_type) as RecyclerView
        rvWuliaoType?.let {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            it.layoutManager = layoutManager
        }
        adapter = WuLiaoTypeAdapter(R.layout.wuliao_type_item_layout, resultClass)
        rvWuliaoType?.adapter = adapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p77_back).setOnClickListener { finish() }
        // Tapping the popup's outer layout dismisses it.
        flWuliaoType?.setOnClickListener { hintPop() }
        // An empty fnumber makes succWuLiaoClass treat the reply as the category list.
        findViewById<TextView>(R.id.tv_p77_wuliao_type).setOnClickListener { getWuLiaoType("") }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = resultClass[position]
            findViewById<TextView>(R.id.tv_p77_wuliao_type).text = bean.fname
            typeID = bean.fnumber ?: ""
            itemid = bean.fitemid!!
            hintPop()
            // A non-empty fnumber makes succWuLiaoClass read the reply as the generated number
            // string.
            getWuLiaoType(typeID)
        }
        // 数据保存
        findViewById<TextView>(R.id.tv_p77_save).setOnClickListener {
            UIUtils.hideInput(findViewById(R.id.iv_p77_back))
            addGoodsHttp()
        }
        // 拍照
        findViewById<TextView>(R.id.tv_p77_photo).setOnClickListener {
            UIUtils.hideInput(findViewById(R.id.iv_p77_back))
            val fnumber = findViewById<TextView>(R.id.tv_p77_wl_num).text.toString().trim()
            // The photo picker is given this number as FROM_PARAM_FNOTE, so no number means no
            // photo step.
            if (UIUtils.isNull(fnumber)) {
                UIUtils.showToastDefault("编号未设置")
                return@setOnClickListener
            }
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_GOODS)
            intent.putExtra("FROM_PARAM_FNOTE", fnumber)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        }
    }

    /**
     * Checks run in order (category, item id, number, name), and the first failure shows a toast
     * and returns; model, help code and note may be empty.
     */
    private fun addGoodsHttp() {
        val fname = findViewById<EditText>(R.id.et_p77_wuliao_name).text.toString().trim()
        val fmodel = findViewById<EditText>(R.id.et_p77_type_num).text.toString().trim()
        val fhelpcode = findViewById<EditText>(R.id.et_p77_wuliao_num).text.toString().trim()
        val fnote = findViewById<EditText>(R.id.et_p77_machine_num).text.toString().trim()
        val fnumber = findViewById<TextView>(R.id.tv_p77_wl_num).text.toString().trim()
        if (UIUtils.isNull(typeID)) {
            UIUtils.showToastDefault("请设置物料类别")
            return
        }
        if (itemid < 0) {
            UIUtils.showToastDefault("物料序号异常")
            return
        }
        if (UIUtils.isNull(fnumber)) {
            UIUtils.showToastDefault("设置编号异常")
            return
        }
        if (UIUtils.isNull(fname)) {
            UIUtils.showToastDefault("请设置物料名称")
            return
        }
        // Joins the URLs with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; with
        // no photos the value is "".
        val tempPath = StringBuilder()
        if (mPhotoUrl.isNotEmpty()) {
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {
                    tempPath.append(mPhotoUrl[i])
                } else {
                    tempPath.append(mPhotoUrl[i]).append(",")
                }
            }
        }
        val map: MutableMap<String, Any> = HashMap()
        map["fnumber"] = typeID
        map["fname"] = fname
        map["fmodel"] = fmodel
        map["fhelpcode"] = fhelpcode
        map["fnote"] = fnote
        map["fitemid"] = itemid
        map["fphotopath"] = tempPath.toString()
        map["fnumber"] = fnumber
        // Collected in lifecycleScope, so the request is cancelled when the activity is destroyed.
        // Because catch sits downstream of onEach, a failure thrown while parsing in succSave also
        // ends up in erroSave.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/base/icitemInsert"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSave(it)
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSave(it)
            }
            .launchIn(lifecycleScope)


    }

    private fun erroSave(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    /**
     * The server's message is shown in every case. On code 200 the activity also finishes.
     */
    private fun succSave(responses: String) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("新增物料返回 null")
            return
        }

        val parseObject = JSON.parseObject(responses)
        val code: Int = parseObject["code"] as Int
        if (code == 200) {
            finish()
        }
        UIUtils.showToastDefault(parseObject["message"] as String?)
    }

    private fun showPop() {
        if (pop == null) {
            // Full-screen window over the inflated layout; the back icon is only used as the
            // anchor view for showAtLocation.
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (pop?.isShowing == false) {
            pop?.showAtLocation(findViewById<ImageView>(R.id.iv_p77_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintPop() {
        if (pop?.isShowing == true) {
            pop?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker usually returns no Intent, which leaves the earlier photos in place.
        if (data == null) return
        if (requestCode == PHOTO_IMG_SELECT_REQUEST_CODE) {
            // A new selection replaces the earlier one. If the returned list is empty, mPhotoUrl
            // stays empty but the button text keeps its old count.
            mPhotoUrl.clear()
            val uploadPhotoUrl = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
            if (uploadPhotoUrl != null && uploadPhotoUrl.isNotEmpty()) {
                mPhotoUrl.addAll(uploadPhotoUrl)
                // For example, three URLs give the text "共上传 3 张图".
                val tips = String.format("共上传 %s 张图", mPhotoUrl.size)
                findViewById<TextView>(R.id.tv_p77_photo).text = tips
            }
        }

    }

    /**
     * The same endpoint serves both the category list and the number lookup. fNumber is passed
     * through so succWuLiaoClass knows which reply shape to parse.
     */
    private fun getWuLiaoType(fNumber: String) {
        val map: MutableMap<String, String> = HashMap()
        map["fnumber"] = fNumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/base/classInfo"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succWuLiaoClass(it, fNumber)
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroWuLiaoClass(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroWuLiaoClass(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succWuLiaoClass(responses: String, fNumber: String) {
        if (UIUtils.isNull(fNumber)) {
            val wuLiaoType = JSON.parseObject(responses, GoodsClassBean::class.java)
            if (wuLiaoType.code == null || wuLiaoType.code != 200) {
                UIUtils.showToastDefault(wuLiaoType.message)
                return
            }
            val result = wuLiaoType.result
            // An empty result returns before clearing, so the previous list stays and no popup is
            // shown.
            if (result == null || result.isEmpty()) return
            resultClass.clear()
            resultClass.addAll(result)
            adapter?.notifyDataSetChanged()
            showPop()
        } else {
            val parseObject = JSON.parseObject(responses) // 物料编号
            val code: Int = parseObject["code"] as Int
            if (code == 200) {
                // In this branch result is a plain string (the material number), not a list.
                val result = parseObject["result"] as String?
                findViewById<TextView>(R.id.tv_p77_wl_num).text = result
            } else {
                UIUtils.showToastDefault(parseObject["message"] as String?)
            }
        }


    }

    private fun initData() {}

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the popup is not left attached to the window of a
        // destroyed activity.
        hintPop()
        super.onDestroy()
    }


    companion object {
        /**
         * Extra key that onActivityResult reads the returned photo URL list from.
         */
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        /**
         * Request code that onActivityResult matches to recognise the photo picker's result.
         */
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
    }
}
