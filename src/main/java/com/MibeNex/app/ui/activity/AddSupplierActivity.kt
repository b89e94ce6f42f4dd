/*
 * Collects the details of a new supplier and posts them to the server. On creation it fetches a
 * supplier number into tv_p72_contact_023, and the photo picker and the save action both refuse to
 * run until that number is present. Name and phone can come from the device contacts; the region
 * comes from AddressActivity, the photos from SelectedPhotoActivity and the contact person from
 * PurchasePersonActivity. onActivityResult routes each picker's answer by request code, and photo
 * URLs are kept in mPhotoUrl until saving. Saving checks the required fields, builds a flat string
 * map and closes the screen when the reply's code is 200.
 */
package com.MibeNex.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_add_supplier.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 描述：新增供应商
 */
class AddSupplierActivity : BaseActivity() {

    companion object {

        /**
         * Request codes must stay distinct, because onActivityResult picks its branch by matching
         * them.
         */
        private const val CONTACT_SELECT_REQUEST_CODE = 2
        private const val ADDRESS_REQUEST_CODE = 3

        /**
         * Extra keys that the launched screens use to put their answers in the result intent.
         */
        val ADDRESS_SELECT_RESULT = "ADDRESS_SELECT_RESULT"

        val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"

        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
        val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        private const val ADD_SUPPLIER_REQUEST_CODE = 17
    }

    /**
     * Holds the photo URLs from the latest photo result. Each photo result replaces it, and
     * addContactHttp joins it into fphotopath.
     */
    private val mPhotoUrl = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initListener runs, since the listeners are found with
        // findViewById.
        setContentView(R.layout.activity_add_supplier)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    private fun initData() {
        // The number request starts at once, so the number field is filled asynchronously, some
        // time after the screen appears.
        numBerHttp()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p72_add_back).setOnClickListener {
            UIUtils.hideInput(iv_p72_add_back)
            finish()
        }

        //保存
        findViewById<TextView>(R.id.tv_p72_add_save).setOnClickListener {
            addContactHttp()
        }


        //从手机联系人进行选择
        findViewById<ImageView>(R.id.iv_p72_add_select_contact).setOnClickListener {

            // The picker only opens if both contact permissions are already granted; otherwise a
            // toast is shown and nothing is launched.
            if (!hasPermission(
                    arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
            ) {
                UIUtils.showToastDefault("为保证用户体验，请同意权限请求")
                return@setOnClickListener
            }

            // ACTION_PICK on the contacts URI returns the picked contact's content URI as
            // data.data, which getContactPhone reads.
            val intent =
                Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            startActivityForResult(intent, CONTACT_SELECT_REQUEST_CODE)
        }


        //区域选择
        findViewById<TextView>(R.id.tv_p72_contact_address).setOnClickListener {
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("FROM_INDEX", AddressActivity.SUPPLIER_FROM)
            baseStartActivityForResult(intent, ADDRESS_REQUEST_CODE)
        }

        //图片选择
        findViewById<TextView>(R.id.tv_p72_contact_photo).setOnClickListener {
            // The fetched number is sent to the photo screen as FROM_PARAM_FNOTE, so photos cannot
            // be chosen before the number request has filled it.
            val numButText = tv_p72_contact_023.text.toString().trim()
            if (UIUtils.isNull(numButText)) {
                UIUtils.showToastDefault("编号未设置")
                return@setOnClickListener
            }

            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_SUPPLIER)
            intent.putExtra("FROM_PARAM_FNOTE", numButText)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        }

        //选择联系人
        findViewById<ImageView>(R.id.iv_p72_add_select_person).setOnClickListener {
            val intent = Intent(this, PurchasePersonActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", PurchasePersonActivity.ADD_SUPPLIER_SELL_PERSON)
            baseStartActivityForResult(intent, ADD_SUPPLIER_REQUEST_CODE)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no intent is ignored for every request code, so a picker that returns no
        // data leaves the fields unchanged.
        if (data == null) {
            return
        }
        when (requestCode) {
            CONTACT_SELECT_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    getContactPhone(data)
                }
            }

            ADDRESS_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val address = data.getStringExtra(ADDRESS_SELECT_RESULT)
                    // A blank address leaves the previously shown region in place.
                    if (UIUtils.isNull(address)) return
                    tv_p72_contact_address.text = address!!
                }
            }

            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // The list is cleared before reading, so a result with no URLs empties it, and
                // the label shows the new count.
                mPhotoUrl.clear()
                val mList = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (mList != null && mList.isNotEmpty()) {
                    mPhotoUrl.addAll(mList)
                }
                val photoNum = String.format("共上传 %s 张图", mPhotoUrl.size)
                tv_p72_contact_photo.text = photoNum
            }

            ADD_SUPPLIER_REQUEST_CODE -> {
                // This branch does not check resultCode. Only the first name in the returned list
                // is used; an empty or missing list changes nothing.
                val sellPerson =
                    data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)
                if (sellPerson == null || sellPerson.isEmpty()) return
                et_p72_contact_person.setText(sellPerson[0])
            }
        }
    }

    //获取联系人姓名和电话
    private fun getContactPhone(data: Intent?) {
        // Reads the picked contact's row, then, when the contact has a phone number, looks up its
        // phone rows in the Phone table by contact id.
        if (data == null) return
        var contactPhone = ""
        //得到联系人的数据源
        val uri: Uri = data.data!!
        val resolver: ContentResolver = contentResolver
        val cursor = resolver.query(uri, null, null, null, null)!!
        if (cursor.moveToFirst()) {
            //这是联系人的姓名
            val contactName =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            //是否有电话号码
            val hasPhoneNumber =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
            val id =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

            // HAS_PHONE_NUMBER is read as a string and compared case-insensitively with "1".
            if ("1".equals(hasPhoneNumber, true)) {
                // The selection string is built by concatenating the contact _ID read from the
                // first cursor.
                val phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null
                )!!
                // Each phone row overwrites contactPhone, so a contact with several numbers ends
                // up with the last one the cursor returns.
                while (phone.moveToNext()) {
                    //这是联系人的电话号码
                    contactPhone =
                        phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                }
                phone.close()
            }
            cursor.close()
            // Dashes and the +86 prefix are removed, so "+86 138-0000-0000" becomes "
            // 13800000000", with the space kept.
            contactPhone = contactPhone.replace("-", "")
            contactPhone = contactPhone.replace("+86", "")
            et_p72_contact_phone.setText(contactPhone)
            et_p72_contact_name.setText(contactName)
        }
    }

    //新增供应商
    private fun addContactHttp() {
        // All inputs are trimmed, so fields containing only spaces count as empty in the checks
        // below.
        val contactName = et_p72_contact_name.text.toString().trim()
        val contactPhone = et_p72_contact_phone.text.toString().trim()
        val contactAddress = tv_p72_contact_address.text.toString().trim()
        val contactAddressDetail = et_p72_contact_address_detail.text.toString().trim()
        val contactOtherDetail = et_p72_contact_other.text.toString().trim()
        val contactLinkNum = tv_p72_contact_023.text.toString().trim()
        val contactEmail = et_p72_contact_email.text.toString().trim()
        val contactFax = et_p72_contact_ffax.text.toString().trim()
        val contactPerson = et_p72_contact_person.text.toString().trim()

        // Checks run in order: number, name, phone, then address. Only the first failure is
        // reported, and nothing is sent.
        if (UIUtils.isNull(contactLinkNum)) {
            UIUtils.showToastDefault("设置编号异常")
            return
        }

        if (UIUtils.isNull(contactName)) {
            UIUtils.showToastDefault("请设置名称")
            return
        }

        if (UIUtils.isNull(contactPhone)) {
            UIUtils.showToastDefault("请设置手机号")
            return
        }

        if (UIUtils.isNull(contactAddress)) {
            UIUtils.showToastDefault("请设置地址")
            return
        }

        // Joins the URLs with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and an
        // empty list gives "".
        val stringBuilder = StringBuilder()
        if (mPhotoUrl.isNotEmpty()) {
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {
                    stringBuilder.append(mPhotoUrl[i])
                } else {
                    stringBuilder.append(mPhotoUrl[i])
                    stringBuilder.append(",")
                }
            }
        }


        UIUtils.hideInput(iv_p72_add_back)
        val params = HashMap<String, String>()
        params["gysname"] = contactName
        params["femployeename"] = ""
        params["fdeptname"] = ""
        params["fcurrencyidname"] = ""
        params["settlementidname"] = ""
        // Region and detail are joined with no separator, so "RegionA" and "No.5" become
        // "RegionANo.5".
        params["faddress"] = contactAddress + contactAddressDetail
        params["fphone"] = contactPhone
        params["ffax"] = contactFax
        params["femail"] = contactEmail
        params["fvalueaddrate"] = ""
        // The short name is filled with the same value as the full name.
        params["fshortname"] = contactName
        params["fnote"] = contactOtherDetail
        params["fcontact"] = contactPerson
        params["fnumber"] = contactLinkNum
        params["fphotopath"] = stringBuilder.toString()

        // The flow emits exactly one value, the response body. It is collected in lifecycleScope,
        // so it is cancelled when the activity is destroyed. Any exception from the request or
        // from succAddContact goes to catch.
        flow {
            emit(
                RxHttp.postJson(UIUtils.getHttpUrl("/api/base/gysInsert"))
                    .addAll(params).toParser(object : SimpleParser<String>() {}).await()
            )
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succAddContact(it)

        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroAddContact(it)

        }.launchIn(lifecycleScope)

    }

    /**
     * Shows the exception's message as a toast. The form stays open, so the user can retry.
     */
    private fun erroAddContact(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Parses the response as JSON. Only code 200 closes the screen, and the message field is shown
     * as a toast in every case, success included.
     */
    private fun succAddContact(it: String?) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("新增客户返回数据为空")
            return
        }
        val addSupperJsonObj = JSON.parseObject(it)
        if (addSupperJsonObj["code"] as Int == 200) {
            finish()
        }
        UIUtils.showToastDefault(addSupperJsonObj["message"] as String?)
    }

    //获取编号
    private fun numBerHttp() {

        val params = HashMap<String, String>()
        // The fixed value "2" is sent as ftypeid in every number request.
        params["ftypeid"] = "2"

        // Same single-emission pattern as addContactHttp. Errors from the request or from
        // succNumber reach erroNumber.
        flow {
            emit(
                RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createcustomerNo"))
                    .addAll(params).toParser(object : SimpleParser<String>() {}).await()
            )
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succNumber(it)

        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroNumber(it)

        }.launchIn(lifecycleScope)

    }

    private fun erroNumber(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succNumber(it: String?) {
        // On code 200 the result field becomes the number shown in tv_p72_contact_023. Any other
        // code leaves the field unchanged and shows the server message.
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("获取编号失败")
            return
        }

        val objContactNumber = JSON.parseObject(it)
        if (objContactNumber["code"] as Int == 200) {
            tv_p72_contact_023.text = objContactNumber["result"] as String?
        } else {
            UIUtils.showToastDefault(objContactNumber["message"] as String?)
        }
    }
}
