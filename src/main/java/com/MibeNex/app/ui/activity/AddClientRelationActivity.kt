/*
 * Lets the user enter a new client relationship record and post it to the server. On creation it
 * fills default dates and the creator name, reads an optional "id#name" type extra into fparentid,
 * and asks createcustomerNo for a number that is shown with fparentid as a prefix. Click listeners
 * open picker screens, and onActivityResult copies their returned values into text views; picking
 * a relationship type changes fparentid and requests a new number. Saving reads the views, checks
 * the number and name, and posts everything to custContactIns, finishing the screen when the reply
 * code is 200.
 */
package com.MibeNex.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_client_relation.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddClientRelationActivity : BaseActivity() {

    /**
     * "0" means no parent. Set from the launch extra or a relationship type pick, sent as
     * fparentid, and used by succNumber as the prefix of the shown number: fparentid "12" with
     * result "0005" shows "12.5".
     */
    private var fparentid :String = "0"

    /*是否签单 0 未签单     1 签单*/
    private var isSign = 0
    /**
     * Stays empty until a client is picked under REQUEST_CODE_PAY_TYPE; sent as FOtherAPAcctID.
     */
    private var clientID = "";

    /**
     * The layout must be set before initData and initListener, because both use the synthetic view
     * references. initData also starts the first number request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_client_relation)

        initView()

        initData()

        initListener()
    }


    /**
     * Fills the default dates and creator, then parses the type extra. The extra is split on '#'.
     * Example: "12#Wholesale" gives fparentid "12" and the label "Wholesale". strings[1] is read
     * only when the first part is not "0", so a non-"0" value must contain '#' or the index
     * throws.
     */
    private fun initData() {
        tv_p91_recently.text = UIUtils.getCurrentTime()
        tv_p91_new_order.text = UIUtils.getCurrentTime()
        tv_p91_next_time.text = UIUtils.currentDistantTime(7)
        tv_p91_creater.text = UIUtils.getUserBean().fname

        val clientType = intent.getStringExtra(CLIENT_RELATIONSHIP_TYPE)
        if (!UIUtils.isNull(clientType)){

            val strings = clientType!!.split("#")
            fparentid = strings[0]
            if ("0" != fparentid){
                tv_p91_relation_type.text =  strings[1]
            }
        }

        //获取编号
        relationNumHttp()
    }

    private fun initListener() {
        iv_p91_back.setOnClickListener {
            finish()
        }
        // Hides the keyboard, then sends the save request. Validation happens inside
        // saveRelationHttp, not here.
        tv_p91_save.setOnClickListener {
            UIUtils.hideInput(iv_p91_back)

            //保存联系人的请求
            saveRelationHttp()
        }

        // Flips isSign between 0 and 1 and swaps the checkbox image at the same time, so the image
        // always matches the value that is sent.
        iv_p91_issign.setOnClickListener {//是否签单

            if (isSign == 0){
                iv_p91_issign.setImageResource(R.mipmap.blue_checkbox_press)
                isSign = 1
            }else{
                iv_p91_issign.setImageResource(R.mipmap.blue_checkbox_normal)
                isSign = 0
            }
        }

        tv_p91_recently.setOnClickListener {

            UIUtils.showDatePickerDialog(this, 0, tv_p91_recently)
        }

        tv_p91_new_order.setOnClickListener {

            UIUtils.showDatePickerDialog(this, 0, tv_p91_new_order)
        }

        tv_p91_next_time.setOnClickListener {

            UIUtils.showDatePickerDialog(this, 0, tv_p91_next_time)
        }

        tv_p91_address.setOnClickListener {

            val intent = Intent(this,AddressActivity::class.java)
            intent.putExtra("FROM_INDEX", AddressActivity.CLIENT_RELATIONSHIP_FROM)
            baseStartActivityForResult(intent, ADDRESS_REQUEST_CODE)
        }

        tv_p91_relation_type.setOnClickListener {

            val intent = Intent(this,ClientRelationShipListActivity::class.java)
            intent.putExtra("FROM_INDEX", ClientRelationShipListActivity.FROM_CLIENT_RELATION_ADD)
            baseStartActivityForResult(intent, REQUEST_CODE_RELATIONSHIP_TYPE)
        }

        // If either contacts permission is missing, the user only sees a toast and no picker
        // opens. The system picker's result comes back under CONTACT_SELECT_REQUEST_CODE.
        iv_p91_linkman.setOnClickListener {
            if (!hasPermission(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS))) {
                UIUtils.showToastDefault("为保证用户体验，请同意权限请求")
                return@setOnClickListener
            }
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_SELECT_REQUEST_CODE)
        }

        ll_p91_femployeename.setOnClickListener {//选择业务员

            val intent = Intent(this,WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.ADD_CLIENT_RELATION)
            baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
        }

        ll_p91_add_partment.setOnClickListener {//选择部门

            val intent = Intent(this,DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.ADD_CLIENT_RELATION)
            baseStartActivityForResult(intent, DEPARTMENT_REQUEST_CODE)
        }

        ll_p91_pay_type.setOnClickListener {//结算方式

            val intent = Intent(this,SettlementTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", SettlementTypeListActivity.ADD_CLIENT_RELATION)
            baseStartActivityForResult(intent, SETTLEMENT_TYPE_REQUEST_CODE)
        }

        // The client picker uses REQUEST_CODE_PAY_TYPE. Its result is read as a list of the client
        // name followed by the id.
        tv_p91_sign_client.setOnClickListener {

            val intent = Intent(this,ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_RELATIONSHIP)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }
    }

    /**
     * Returns at once when no Intent comes back, so the fields keep their values. Only the contact
     * branch checks RESULT_OK; the other branches rely on their extra being present. Each branch
     * also returns without touching the views when its value is null or empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return

        when (requestCode){

            CONTACT_SELECT_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    getContactPhone(data)
                }
            }

            WORKER_REQUEST_CODE -> {

                val name = data.getStringExtra(WORKER_FEMPLOYEE_NAME)
                if (UIUtils.isNull(name)) return

                tv_p91_femployeename.text = name
            }

            DEPARTMENT_REQUEST_CODE -> {
                val departmentName = data.getStringExtra(DEPARTMENT_NAME)
               if (UIUtils.isNull(departmentName))   return

                tv_p91_add_partment.text = departmentName
            }

            SETTLEMENT_TYPE_REQUEST_CODE -> {
                val paytypeName = data.getStringExtra(SETTLEMENT_TYPE_NAME)
                if (UIUtils.isNull(paytypeName)) return

                tv_p91_pay_type.text = paytypeName
            }

            // The address is read under the SETTLEMENT_TYPE_NAME key, the same key used by the
            // settlement, client and relationship type branches.
            ADDRESS_REQUEST_CODE -> {

                val address = data.getStringExtra(SETTLEMENT_TYPE_NAME)
                if (UIUtils.isNull(address))  return

                tv_p91_address.text = address
            }

            // Needs at least two entries: index 0 is shown and index 1 becomes clientID. A list
            // with one entry passes the empty check but throws on signClient[1].
            REQUEST_CODE_PAY_TYPE -> {
                var signClient = data.getStringArrayListExtra(SETTLEMENT_TYPE_NAME)
                signClient ?: return
                if (signClient.isEmpty())  return

                tv_p91_sign_client.text = signClient[0]
                clientID = signClient[1]
            }

            // Needs three entries. Example: ["12","A","B"] sets fparentid to "12" and the label to
            // "AB". The number is requested again because its prefix depends on the new fparentid.
            REQUEST_CODE_RELATIONSHIP_TYPE -> {

                val extras = data.getStringArrayListExtra(SETTLEMENT_TYPE_NAME)
                if (extras.isNullOrEmpty()){
                    return
                }
                fparentid = extras[0]

                tv_p91_relation_type.text = "" +  extras[1] + extras[2]

                //获取编号
                relationNumHttp()
            }
        }
    }
    //保存联系人的请求
    private fun saveRelationHttp() {
        val relationNum     = tv_p91_relation_num.text.toString().trim()
        val lastTradeDate   = tv_p91_recently.text.toString().trim()
        val relationName    = et_p91_relation_name.text.toString().trim()
        val linkman         = et_p91_linkman.text.toString().trim()
        val mobilePhone     = et_p91_mobile_phone.text.toString().trim()
        val telePhone       = et_p91_telephone.text.toString().trim()
        val shortName       = et_p91_short_name.text.toString().trim()
        val rememberCode    = et_p91_remember_code.text.toString().trim()//帮助码
        // Holds the picked salesperson name, which is sent as femployeename.
        val remarks         = tv_p91_femployeename.text.toString().trim()
        val addPartment     = tv_p91_add_partment.text.toString().trim()
        val payType         = tv_p91_pay_type.text.toString().trim()
        var address         = tv_p91_address.text.toString().trim()
        val address_info    = et_p91_address_info.text.toString().trim()
        val nextTime        = tv_p91_next_time.text.toString().trim()

        // An empty picked address drops the detail text too. Otherwise the detail is appended with
        // no separator: "Area X" plus "Room 3" gives "Area XRoom 3".
        address = if (UIUtils.isNull(address)){
            ""
        }else{
            if (UIUtils.isNull(address_info)){
                address
            }else{
                address + address_info
            }
        }

        // The number can only be empty if the number request failed or produced no usable result.
        // The name is the only field the user must type; every other field may be sent empty.
        if (UIUtils.isNull(relationNum)){
            UIUtils.showToastDefault("设置客户关系代码异常")
            return
        }
        if (UIUtils.isNull(relationName)){
            UIUtils.showToastDefault("请设置客户关系名称")
            return
        }

        val paramsMap = HashMap<String,Any>()
        paramsMap["fparentid"] = fparentid /*上级客户*/
        paramsMap["FDateYY"] = nextTime /*下次跟进时间*/
        paramsMap["FOtherAPAcctID"] = clientID /*	客户*/
        paramsMap["FlastTradeDate"] = lastTradeDate /*	最近交易时间*/
        paramsMap["fhelpcode"] = rememberCode /*	助记码*/
        paramsMap["settlementidname"] = payType /*	结算方式*/
        paramsMap["fdeptname"] = addPartment /*	业务部门*/
        paramsMap["fmobilenumber"] = mobilePhone /*	手机号*/
        paramsMap["fphone"] = telePhone /*	电话*/
        paramsMap["fcontact"] = linkman /*	联系人*/
        paramsMap["femployeename"] = remarks /*	业务员*/
        paramsMap["fshortname"] = shortName /*	简称*/
        paramsMap["faddress"] = address /*	地址*/
        paramsMap["isSign"] = isSign /*	是否签单*/
        paramsMap["fnumber"] = relationNum /*	客户关系编号*/
        paramsMap["customer"] = relationName  /*	客户关系名称*/

        // await() suspends inside the flow only once launchIn starts collecting it in
        // lifecycleScope, so the request is cancelled when the activity is destroyed. onEach sits
        // upstream of catch, so exceptions thrown in succAddContact, such as a failed cast, also
        // end up in erroAddContact.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/custContactIns"))
            .addAll(paramsMap)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }.onEach { KLog.e(javaClass,"exception",it)
            succAddContact(it)
        }
            .catch { KLog.e(javaClass,"exception",it.message)
                erroAddContact(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroAddContact(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Blank replies only show a toast. "code" must be an Int, or the cast throws into the flow's
     * catch. The server message is shown both on success, after finish(), and on failure.
     */
    private fun succAddContact(response: String) {
        if (UIUtils.isNull(response)){
            UIUtils.showToastDefault("新增客户关系返回数据为空")
            return
        }
        val jsonObject = JSON.parseObject(response)

        if (jsonObject["code"] as Int == 200){
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    //获取编号
    private fun relationNumHttp() {

        // Sends a fixed ftypeid of "3"; the reply is handled by succNumber or erroNumber through
        // the same flow pattern as saving.
        val paramsMap = HashMap<String,Any>()
        paramsMap["ftypeid"] = "3"
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createcustomerNo"))
            .addAll(paramsMap)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }.onEach { KLog.e(javaClass,"exception",it)
            succNumber(it)
        }
            .catch { KLog.e(javaClass,"exception",it.message)
                erroNumber(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroNumber(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Only a result that starts with "0" is used. All leading zeros are stripped, so "00042"
     * becomes "42", or "12.42" when fparentid is "12". A result without a leading zero leaves the
     * field unchanged, and "000" becomes empty, which saving then rejects.
     */
    private fun succNumber(response: String) {
        if (UIUtils.isNull(response)){
            UIUtils.showToastDefault("获取编号失败")
            return
        }
        val jsonObject = JSON.parseObject(response)
        if (jsonObject["code"] as Int == 200){
            val result = jsonObject["result"] as String?
            if (UIUtils.isNull(result)) return

            if (result!!.startsWith("0")){
                val formatResult = result.replace("^(0+)".toRegex(),"");
                if ("0" == fparentid){
                    tv_p91_relation_num.text = formatResult
                }else{
                    tv_p91_relation_num.text = fparentid + "." + formatResult
                }
            }
        }else{
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }

    /**
     * 通过系统返回的data获取联系人的姓名、手机号
     * @param data 选择联系人后返回的intent
     */
    private fun getContactPhone(data: Intent?) {
        data ?: return

        val uri = data.data
        uri?.also {
            val cursor: Cursor? = contentResolver.query(it, null, null, null, null)
            var name = ""
            var phone = ""
            cursor?.let {
                if (cursor.moveToFirst()) {
                    // 1.获取联系人姓名,
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    // 2.1 获取联系人的id,作为条件在Phone表中获取电话号码
                    val hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    // 是否存在手机号
                    if ("1".equals(hasPhone, ignoreCase = true)) {
                        val phones: Cursor? = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = $contactId", null, null)
                        phones?.apply {
                            // 当存在多个手机号的时候, 只取最后一个号码
                            while (phones.moveToNext()) {
                                // 4.获取手机号码
                                phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            }
                            phones.close()
                        }
                    }
                    cursor.close()
                }
            }
            // Runs even when no row or number was found, so the mobile and contact fields are then
            // overwritten with empty strings.
            KLog.e(javaClass,"exception",phone,name)

            // Spaces and '+' are removed: "+1 555 0100" becomes "15550100".
            phone = phone.replace(" ", "").replace("+", "")
            et_p91_mobile_phone.setText(phone)
            et_p91_linkman.setText(name)
        }

    }

    private fun initView() {
    }

    /**
     * The extra keys are shared with the picker screens that fill them. Each request code is
     * distinct so onActivityResult can tell the pickers apart.
     */
    companion object {
        const val CLIENT_RELATIONSHIP_TYPE   = "CLIENT_RELATIONSHIP_TYPE" /*客户关系的类型*/
        const val WORKER_FEMPLOYEE_NAME     = "FEMPLOYEE_NAME";//业务员
        const val DEPARTMENT_NAME           = "DEPARTMENT_NAME";//业务部门
        const val SETTLEMENT_TYPE_NAME      = "SETTLEMENT_TYPE_NAME";//结算方式
        private const val CONTACT_SELECT_REQUEST_CODE = 2      // 选择联系人的请求码
        private const val WORKER_REQUEST_CODE       = 3      // 选择业务员
        private const val DEPARTMENT_REQUEST_CODE = 5
        private const val SETTLEMENT_TYPE_REQUEST_CODE = 6
        private const val ADDRESS_REQUEST_CODE = 7
        private const val REQUEST_CODE_PAY_TYPE = 8

        private const val REQUEST_CODE_RELATIONSHIP_TYPE = 9
    }
}
