/*
 * Shows a supplier record passed in through the launching Intent and lets the user dial its phone,
 * open its files, or change its review status. The record is read once in initView, fills every
 * label, and is shared by all click handlers. A status change is two chained POST requests run in
 * lifecycleScope: a permission check, then, only when that returns code 200, the status update.
 * The requested status is held in pendingStatus until the update's reply arrives, and a successful
 * reply rewrites the record and refreshes the status label.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_supplier_detail.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class SupplierDetailActivity : BaseActivity() {
    companion object{
        const val DETAIL_BEAN = "DETAIL_BEAN";
    }
    /**
     * Null when the extra is missing; every read uses safe calls, so the screen still opens with
     * cleared labels.
     */
    private var bean: ClientBean.ResultBean?=null;
    /**
     * The fstatus sent by the latest status request (1 review, 0 unreview); succCheck copies it
     * into the record once the server accepts it.
     */
    private var pendingStatus: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_detail)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
    }

    private fun initView() {
        // A missing extra casts to null; an extra of another type throws ClassCastException here.
        bean = intent.getSerializableExtra(DETAIL_BEAN) as ClientBean.ResultBean?
        setContactContent()
    }

    private fun initListener() {
        iv_p79_back.setOnClickListener {
            finish()
        }
        tv_p79_file.setOnClickListener {
            //跳转文件
            if (UIUtils.isNull(bean?.supperid.toString())) {
                return@setOnClickListener
            }
            KLog.e(this::class.java,"exception",bean?.supperid.toString());
            val intent = Intent(this, FileManagerListActivity::class.java)
            intent.putExtra("FROM_INDEX", FileManagerListActivity.FROM_SUPPLIER_DETAIL_UPLOAD_FILE)
            // When bean is null, the value passed is the text "null", because toString on a null
            // receiver returns that string.
            intent.putExtra("FROM_BEAN", bean?.supperid.toString())
            baseStartActivity(intent)
        }
        iv_p79_contact_phone.setOnClickListener() {
            // The number is read back from the label that setContactContent filled from
            // bean.FPhone.
            val phone = tv_p79_contact_phone.text.toString().trim()
            if (UIUtils.isNull(phone)) {
                UIUtils.showToastDefault("请先获取客户信息")
                return@setOnClickListener
            }
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            baseStartActivity(intent)
        }
        tv_check_p79.setOnClickListener {
            // A fminReserverate of 1 is treated as reviewed and 0 as unreviewed; a null status
            // passes both guards.
            if (bean?.fminReserverate == 1) {
                UIUtils.showToastDefault("当前已经是审核状态")
                return@setOnClickListener
            }
            // The code 2 (review) or 3 (unreview) travels through the permission check into
            // checkStatusHttp.
            addCheckPermission(2)
        }

        tv_uncheck_p79.setOnClickListener() {
            if (bean?.fminReserverate == 0) {
                UIUtils.showToastDefault("当前已经是未审状态")
                return@setOnClickListener
            }
            addCheckPermission(3)
        }
    }

    private fun setContactContent() {
        tv_p79_contact_num.text = UIUtils.nullClear("" + bean?.supperid.toString())
        tv_p79_contact_name.text = UIUtils.nullClear(bean?.FName)
        tv_p79_contact_phone.text = UIUtils.nullClear(bean?.FPhone)
        tv_p79_contact_person.text = UIUtils.nullClear(bean?.FContact)
        tv_p79_contact_address.text = UIUtils.nullClear(bean?.FAddress)
        tv_p79_contact_email.text = UIUtils.nullClear(bean?.FEmail)
        tv_p79_fsetidname.text = UIUtils.nullClear(bean?.fsetidname)
        tv_p79_ftradename.text = UIUtils.nullClear(bean?.FTradeName)
        tv_p79_jsts.text = UIUtils.nullClear(bean?.FJSTS)
        tv_p79_dzr.text = UIUtils.nullClear("" + bean?.FDZR.toString())
        tv_p79_fzr.text = UIUtils.nullClear(bean?.fhelpcode)
        setStatus()
    }

    private fun setStatus() {
        // Any value other than 0, including null, is shown as reviewed.
        tv_stutas_p79.text = if (bean?.fminReserverate == 0) "未审" else "审核"
    }

    /**
     * 添加审核权限
     * @param index 2审核 3反审核
     */
    private fun addCheckPermission(index: Int) {
        // The permission-check body pairs fixed form values with the device model and the
        // logged-in user's name.
        val param = mutableMapOf<String, Any?>().apply {
            set("ffunc", "Save")
            set("fapp", "SYERP")
            set("ffrm", "208")
            set("FSrcMac", "1")
            set("Fstation", Build.MODEL)
            set("fname", UIUtils.getUserBean().strUser)
        }
        var httpUrl = UIUtils.getHttpUrl("/api/app2/isCheckAccess")
        val flowResponse = RxHttp.postJson(httpUrl)
            .addAll(param)
            .toParser(object : SimpleParser<String>() {})
        // await suspends until the reply arrives. Wrapping it in a flow sends the result to onEach
        // and network or parse errors to catch. launchIn ties the work to lifecycleScope, so it is
        // cancelled when the activity is destroyed.
        flow { emit(flowResponse.await()) }
            .onEach {
                KLog.e(this::class.java,"exception",it)
                succPermission(it, index)
            }
            .catch {
                KLog.e(this::class.java,"exception",it.message)
                erroPermission(it)
            }.launchIn(lifecycleScope);
    }

    private fun succPermission(responses: String, index: Int) {
        val parseObject = JSON.parseObject(responses)
        // The cast throws if code is missing or not an Int. Since onEach sits upstream of catch,
        // that exception also ends in erroPermission.
        if (parseObject["code"] as Int == 200) {
            when (index) {
                // Only 2 and 3 lead on to the status request; any other index does nothing even on
                // success.
                2,3-> checkStatusHttp(index);
            }
        } else {
            UIUtils.showToastDefault(parseObject["message"].toString())

        }
    }

    private fun erroPermission(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * 审核
     * @param index 2表示审核 3表示反审核
     */
    private fun checkStatusHttp(index: Int) {
        val checkParam = mutableMapOf<String, Any?>().apply {
            set("finterid", bean?.supperid)
            set("fcheckerid", UIUtils.getUserBean().fuserid)
            set("ftrantype", "208")
            // For an index other than 2 or 3, no fstatus key is set, so pendingStatus becomes null
            // and succCheck flips the status instead.
            when (index) {
                2 -> set("fstatus", 1)
                3 -> set("fstatus", 0)
            }
        }
        // Stored before sending so succCheck can apply it; a second request started before the
        // first reply overwrites it.
        pendingStatus = checkParam["fstatus"] as Int?
        var httpUrl = UIUtils.getHttpUrl("/api/app2/saleOrderStatus")
        val flowResponse = RxHttp.postJson(httpUrl)
            .addAll(checkParam)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(flowResponse.await()) }
            .onEach {
                KLog.e(this::class.java,"exception",it)
                succCheck(it)
            }
            .catch {
                KLog.e(this::class.java,"exception",it.message)
                erroCheck(it)
            }.launchIn(lifecycleScope);

    }

    private fun erroCheck(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succCheck(responses: String) {
        val parseObject = JSON.parseObject(responses)
        val toastStr: String?;
        if (parseObject["code"] as Int == 200) {
            // The local status is taken from the request when it sent one; otherwise it is
            // flipped: 0 becomes 1, and 1 or null becomes 0. With a null bean nothing changes, so
            // the label keeps its old text.
            bean?.apply {
                var hasCheck = false;
                fminReserverate?.let { //已经有值
                    if (it == 0) //未审
                        hasCheck = true;
                }
                fminReserverate = pendingStatus ?: if (hasCheck) 1 else 0;
            }
            setStatus();
            toastStr = "状态修改成功"
        } else {
            // A message that is not a String throws here, and the exception is routed to
            // erroCheck.
            toastStr = parseObject["message"] as String?;
        }
        UIUtils.showToastDefault(toastStr)
    }

}
