/*
 * Shows one customer record and lets the user dial its phone, open its files, change its region or
 * type, and check or uncheck it. The item id arrives in the DETAIL_BEAN extra, is posted to
 * customerList, and the first result is stored in currentBean and copied into the text views. The
 * region, type, check and uncheck buttons first post to isCheckAccess; only a code 200 reply then
 * either posts a status change or opens a picker. A picker's reply comes back through
 * onActivityResult and is posted to editClientInformation. Every request runs as a flow on
 * lifecycleScope, and failures, including exceptions thrown inside onEach, end in a toast.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class ClientListDetailActivity : BaseActivity() {
    companion object {
        /**
         * Used both as the key for the incoming item id and as the key of the string list a picker
         * returns.
         */
        const val DETAIL_BEAN = "DETAIL_BEAN"
        /**
         * Request codes for the two pickers, which succPermission opens for action codes 5 and 6.
         */
        const val REQUEST_CODE_AREA = 3
        const val REQUEST_CODE_TYPE = 5
    }

    /**
     * Null until a refresh returns a non-empty result, so every reader goes through safe calls.
     */
    private var currentBean: ClientBean.ResultBean? = null
    /**
     * Sent as fitemid by both refreshData and commitClientInfomation; getStringExtra can leave it
     * null.
     */
    private var fromFItemID: String? = ""
    /**
     * Holds the fstatus of the last check or uncheck request so succCheck can apply it once the
     * server accepts.
     */
    private var requestedStatus: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        // initView must run before initData, since refreshData sends the fromFItemID that initView
        // reads.
        initView(); initData(); initListener()
    }

    private fun initView() {
        this.fromFItemID = intent.getStringExtra(DETAIL_BEAN)

    }

    private fun initData() {
        refreshData()
    }

    private fun initListener() {
        this.findViewById<ImageView>(R.id.iv_p78_back).setOnClickListener {
            this.finish()
        }
        //文件
        this.findViewById<TextView>(R.id.tv_p78_file).setOnClickListener {
            // With currentBean still null the expression yields the text "null", so this guard
            // depends on how UIUtils.isNull treats that text.
            if (UIUtils.isNull(currentBean?.customerid.toString())) return@setOnClickListener
            KLog.e(javaClass, "exception", currentBean?.customerid.toString())
            val intent = Intent(this, FileManagerListActivity::class.java)
            intent.putExtra("FROM_INDEX", FileManagerListActivity.FROM_CLIENT_DETAIL_UPLOAD_FILE)
            intent.putExtra("FROM_BEAN", currentBean?.customerid.toString())
            this.baseStartActivity(intent)
        }
        this.findViewById<ImageView>(R.id.iv_p78_contact_phone).setOnClickListener {
            // The number is read from the displayed label, not from currentBean, so it stays empty
            // until a refresh has filled the view.
            val phone = this.findViewById<TextView>(R.id.tv_p78_contact_phone).text.toString().trim()
            if (UIUtils.isNull(phone)) {
                UIUtils.showToastDefault("请先获取客户信息")
                return@setOnClickListener
            }
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
            this.baseStartActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}")))
        }

        //客户地区
        this.findViewById<LinearLayout>(R.id.ll_p78_fregionidname).setOnClickListener {
            // Action code 5 leads to the region picker and 6 to the type picker, after the
            // permission check passes.
            addCheckPermission(5)
        }
        //客户分类
        this.findViewById<LinearLayout>(R.id.ll_p78_ftypeidname).setOnClickListener {
            addCheckPermission(6)
        }
        //审核
        this.findViewById<TextView>(R.id.tv_check_p78).setOnClickListener {
            // A status of 1 means checked, matching the fstatus 1 that action 2 sends; a null
            // status passes both this guard and the uncheck guard.
            if (this.currentBean?.fminReserverate?.let { it == 1 } == true) {
                UIUtils.showToastDefault("当前已经是审核状态")
                return@setOnClickListener
            }
            addCheckPermission(2)
        }
        //反审核
        this.findViewById<TextView>(R.id.tv_uncheck_p78).setOnClickListener {
            if (this.currentBean?.fminReserverate?.let { it == 0 } == true) {
                UIUtils.showToastDefault("当前已经是未审状态")
                return@setOnClickListener
            }
            addCheckPermission(3)
        }
    }

    private fun setContactContent() {
        // The string template turns a null field into the text "null" before nullClear sees it.
        this.findViewById<TextView>(R.id.tv_p78_contact_num).text = UIUtils.nullClear("${this.currentBean?.fNumber}")
        this.findViewById<TextView>(R.id.tv_p78_contact_name).text = UIUtils.nullClear(this.currentBean?.fName)
        this.findViewById<TextView>(R.id.tv_p78_contact_phone).text = UIUtils.nullClear(this.currentBean?.fPhone)
        this.findViewById<TextView>(R.id.tv_p78_contact_person).text = UIUtils.nullClear(this.currentBean?.fContact)
        this.findViewById<TextView>(R.id.tv_p78_contact_address).text = UIUtils.nullClear(this.currentBean?.fAddress)
        this.findViewById<TextView>(R.id.tv_p78_contact_ffax).text = UIUtils.nullClear(this.currentBean?.fFax)
        this.findViewById<TextView>(R.id.tv_p78_contact_email).text = UIUtils.nullClear(this.currentBean?.fEmail)
        this.findViewById<TextView>(R.id.tv_p78_contact_set_type).text = UIUtils.nullClear(this.currentBean?.fsetidname)
        this.findViewById<TextView>(R.id.tv_p78_fjskxts).text = UIUtils.nullClear("${this.currentBean?.fJSKXTS}")
        this.findViewById<TextView>(R.id.tv_p78_fdzr).text = UIUtils.nullClear("${this.currentBean?.fDZR}")
        this.findViewById<TextView>(R.id.tv_p78_reuqest).text = UIUtils.nullClear(this.currentBean?.fNote)
        // The credit figure is shown in units of ten thousand, hence the 万 suffix.
        this.findViewById<TextView>(R.id.tv_p78_fcreditdegree).text =
            UIUtils.getNumBigDecimal("${this.currentBean?.fCreditDegree}") + "万"

        this.findViewById<TextView>(R.id.tv_p78_fregionidname).text = UIUtils.nullClear(this.currentBean?.fRegionIDName)
        this.findViewById<TextView>(R.id.tv_p78_ftypeidname).text = UIUtils.nullClear(this.currentBean?.ftypeidname)
        this.findViewById<TextView>(R.id.tv_p78_femployeename).text = UIUtils.nullClear(this.currentBean?.femployeeName)

        this.setStatus()

    }

    private fun setStatus() {
        val content = this.findViewById<TextView>(R.id.tv_stutas_p78)

        // Only 0 shows as unchecked; null or any other value shows as checked.
        val strContent = if (this.currentBean?.fminReserverate?.let { it == 0 } == true) {
            "未审"
        } else {
            "审核"
        }
        content.text = strContent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result returns no Intent and ends here; resultCode itself is
        // never checked.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_AREA -> {
                // The list holds the display name first and the id second, e.g. ["East", "12"]
                // sets the label to East and posts fregionid=12.
                val mLists = data.getStringArrayListExtra(DETAIL_BEAN)
                if (mLists == null || mLists.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p78_fregionidname).text =
                    mLists[0].toString()
                commitClientInfomation(1, mLists[1].toString())
            }
            REQUEST_CODE_TYPE -> {
                val mLists = data.getStringArrayListExtra(DETAIL_BEAN)
                if (mLists == null || mLists.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p78_ftypeidname).text =
                    mLists[0].toString()
                commitClientInfomation(2, mLists[1].toString())
            }
        }

    }

    /**
     * i picks the field: 1 sends fregionid and 2 sends ftypeid; any other value sends only
     * fitemid.
     */
    private fun commitClientInfomation(i: Int, s: String) {
        val map = HashMap<String, String?>()
        when (i) {
            1 -> {
                map.put("fregionid", s)
            }
            2 -> {
                map.put("ftypeid", s)
            }
            else -> {

            }
        }

        map.put("fitemid", fromFItemID)
        // The flow is launched in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/editClientInformation"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                commitResponse(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(this.lifecycleScope)
    }

    private fun commitResponse(responses: String) {
        // Only the server message is shown; currentBean keeps its old region or type, and the
        // label set in onActivityResult is the sole visible change.
        val map = JSON.parseObject(responses)
        UIUtils.showToastDefault(map["message"].toString())
    }


    private fun refreshData() {
        val map = HashMap<String, Any?>()
        map.put("fitemid", fromFItemID)
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/customerList"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(this.lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)

    }

    private fun succSellOrder(responses: String) {
        val bean = JSON.parseObject(responses, ClientBean::class.java)
        // A missing or non-200 code shows the server message and leaves currentBean and the views
        // unchanged.
        if (null == bean.code || 200 != bean.code) {
            UIUtils.showToastDefault(bean.message)
        } else {
            //刷新
            val result = bean.result
            // An empty result keeps the previous currentBean, but the views are still redrawn from
            // it.
            if (!result.isNullOrEmpty()) {
                currentBean = result[0]
            }
            setContactContent()
        }
    }

//权限判断

    private fun addCheckPermission(i: Int) {
        launchAddCheckPermission(i)
    }

    private fun launchAddCheckPermission(i: Int) {
        val map = HashMap<String, String?>()
        // Fixed request fields; ffrm 201 matches the ftrantype 201 that checkStatusHttp sends,
        // while Fstation and fname identify the device model and the signed-in user.
        map.put("ffunc", "Save")
        map.put("fapp", "SYERP")
        map.put("ffrm", "201")
        map.put("FSrcMac", "1")
        map.put("Fstation", Build.MODEL)
        map.put("fname", UIUtils.userBean.strUser)
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succPermission(it, i)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroPermission(it)
            }
            .launchIn(this.lifecycleScope)

    }

    private fun succPermission(responses: String, i: Int) {
        val map = JSON.parseObject(responses)
        // A reply whose code is missing or not an Int throws here, and the exception reaches the
        // catch in launchAddCheckPermission, which shows it as a toast.
        if ((map["code"] as Int) == 200) {
            // Action codes other than 2, 3, 5 and 6 are ignored even when access is granted.
            when (i) {
                2, 3 -> {
                    checkStatusHttp(i)
                }
                5 -> {
                    val intent = Intent(this, OtherInformationListActivity::class.java)
                    intent.putExtra("FROM_INDEX", OtherInformationListActivity.FROM_CLIENT_AREA)
                    this.baseStartActivityForResult(intent, REQUEST_CODE_AREA)
                }
                6 -> {
                    val intent = Intent(this, OtherInformationListActivity::class.java)
                    intent.putExtra("FROM_INDEX", OtherInformationListActivity.FROM_CLIENT_TYPE)
                    this.baseStartActivityForResult(intent, REQUEST_CODE_TYPE)
                }
            }

        } else {
            UIUtils.showToastDefault(map["message"].toString())
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    //修改数据

    private fun checkStatusHttp(i: Int) {
        val map = HashMap<String, Any?>()
        // The customer id is sent as finterid, with the signed-in user recorded as the checker.
        map.put("finterid", currentBean?.customerid)
        map.put("fcheckerid", UIUtils.userBean.fuserid)
        map.put("ftrantype", "201")
        when (i) {
            2 -> {
                map.put("fstatus", 1)
            }
            3 -> {
                map.put("fstatus", 0)
            }
        }
        // Saved before the request goes out and replaced by each new call; a rejected request
        // leaves it in place without applying it.
        requestedStatus = map["fstatus"] as Int?
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCheck(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCheck(it)
            }
            .launchIn(this.lifecycleScope)

    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String) {
        val map = JSON.parseObject(responses)
        // On failure the server message is shown and the displayed status is left as it was.
        if ((map["code"] as Int) == 200) {
            // The local state is set from the fstatus just sent instead of reloaded.
            this.currentBean?.fminReserverate = requestedStatus
            setStatus()
            UIUtils.showToastDefault("状态修改成功")
        } else {
            UIUtils.showToastDefault(map["message"] as String?)
        }
    }
}
