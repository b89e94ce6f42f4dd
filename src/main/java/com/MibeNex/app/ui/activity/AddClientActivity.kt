/*
 * Screen for creating a customer record. On open it asks the server for a new customer number and
 * shows it; contact, region, salesperson and photo pickers fill other fields through
 * onActivityResult. Save checks the number, name, phone and region, then posts every field as JSON
 * and closes the screen when the reply code is 200. Both requests run as flows in lifecycleScope,
 * so they stop with the activity, and failures end in a toast.
 */
package com.MibeNex.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 描述：新增客户
 */
class AddClientActivity : BaseActivity() {

    /**
     * Each request code pairs a started screen with its branch in onActivityResult; the string
     * constants are the extra keys those screens put their results under.
     */
    companion object {
        private const val CONTACT_SELECT_REQUEST_CODE = 2
        private const val ADDRESS_REQUEST_CODE = 3
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
        private const val SELL_PERSON_REQUEST_CODE = 17

        const val ADDRESS_SELECT_RESULT = "ADDRESS_SELECT_RESULT"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
    }

    /**
     * Holds the URLs returned by photo selection; they are sent joined as fphotopath.
     */
    private val mPhotoUrl = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_client_layout)
        initData()
        initListener()
    }

    private fun initData() {
        // The number must arrive first: save and photo selection both refuse to go on while the
        // number field is empty.
        numBerHttp()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p633_add_back).setOnClickListener {
            UIUtils.hideInput(it)
            finish()
        }

        //保存
        findViewById<TextView>(R.id.tv_p633_add_save).setOnClickListener {
            addClientHttp()
        }

        //从手机联系人进行选择
        findViewById<ImageView>(R.id.iv_p633_add_select_contact).setOnClickListener {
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
            // ACTION_PICK on the contacts URI returns the chosen contact's Uri in the result data,
            // which getContactPhone reads.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            startActivityForResult(intent, CONTACT_SELECT_REQUEST_CODE)
        }

        //区域选择
        findViewById<TextView>(R.id.tv_p633_contact_address).setOnClickListener {
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra(AddressActivity.FROM_INDEX, AddressActivity.CONTACT_FROM)
            baseStartActivityForResult(intent, ADDRESS_REQUEST_CODE)
        }

        //业务员选择
        findViewById<TextView>(R.id.tv_p633_contact_seller).setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra(SellerListActivity.SELL_PERSON_FROM_INDEX, SellerListActivity.ADD_CONTACT_SELL_PERSON)
            baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE)
        }

        //图片选择
        findViewById<TextView>(R.id.tv_p633_contact_photo).setOnClickListener {
            // The client number is passed to the photo screen as FROM_PARAM_FNOTE, so it must be
            // shown first.
            val numText = findViewById<TextView>(R.id.tv_p633_contact_number).text.toString().trim()
            if (UIUtils.isNull(numText)) {
                UIUtils.showToastDefault("编号未设置")
                return@setOnClickListener
            }
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra(SelectedPhotoActivity.FROM_INDEX, SelectedPhotoActivity.INDEX_ADD_CONTACT)
            intent.putExtra(SelectedPhotoActivity.FROM_PARAM_FNOTE, numText)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch needs the returned Intent, so a pick with no data is ignored as a whole;
        // the contact and address branches also require RESULT_OK, while salesperson and photo
        // results are read whatever the result code.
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
                    // An empty address leaves the earlier text in place.
                    if (UIUtils.isNull(address)) return
                    findViewById<TextView>(R.id.tv_p633_contact_address).text = address
                }
            }

            SELL_PERSON_REQUEST_CODE -> {
                // Index 0 is the salesperson's name.
                val sellPerson = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN)
                if (sellPerson == null || sellPerson.isEmpty()) return
                findViewById<TextView>(R.id.tv_p633_contact_seller).text = sellPerson[0]
            }

            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // Cleared first, so a new result replaces earlier URLs rather than adding to them;
                // a missing or empty list leaves no photos and the label shows a count of 0.
                mPhotoUrl.clear()
                val mList = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (mList != null && mList.isNotEmpty()) {
                    mPhotoUrl.addAll(mList)
                }
                findViewById<TextView>(R.id.tv_p633_contact_photo).text =
                    String.format("共上传 %s 张图", mPhotoUrl.size)
            }
        }
    }

    //获取联系人姓名和电话
    private fun getContactPhone(data: Intent?) {
        if (data == null) return
        // Starts empty, so a contact with no phone still fills the name and clears the phone
        // field.
        var contactPhone = ""
        val uri: Uri = data.data ?: return
        val resolver: ContentResolver = contentResolver
        // Queries the picked contact's row; a null cursor ends the method with nothing filled.
        val cursor = resolver.query(uri, null, null, null, null) ?: return
        if (cursor.moveToFirst()) {
            val contactName =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            val hasPhoneNumber =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            // Phone rows are queried by contact id only when HAS_PHONE_NUMBER reads "1".
            if ("1".equals(hasPhoneNumber, true)) {
                val phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null
                )
                // When a contact has several numbers, the last one is kept.
                while (phone != null && phone.moveToNext()) {
                    contactPhone =
                        phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                }
                phone?.close()
            }
            // Dashes are stripped and a +86 prefix removed anywhere in the string, but spaces
            // stay. Example: "+86 138-0000-0000" becomes " 13800000000" with a leading space.
            contactPhone = contactPhone.replace("-", "")
            contactPhone = contactPhone.replace("+86", "")
            findViewById<EditText>(R.id.et_p633_contact_phone).setText(contactPhone)
            findViewById<EditText>(R.id.et_p633_contact_name).setText(contactName)
        }
        // Closed whether or not the cursor had a row.
        cursor.close()
    }

    //新增客户
    private fun addClientHttp() {
        // All values are trimmed; number, seller and region come from TextViews filled by earlier
        // steps, the rest from fields the user typed.
        val clientNum = findViewById<TextView>(R.id.tv_p633_contact_number).text.toString().trim()
        val clientName = findViewById<EditText>(R.id.et_p633_contact_name).text.toString().trim()
        val clientPhone = findViewById<EditText>(R.id.et_p633_contact_phone).text.toString().trim()
        val clientPerson = findViewById<EditText>(R.id.et_p633_contact_person).text.toString().trim()
        val clientSeller = findViewById<TextView>(R.id.tv_p633_contact_seller).text.toString().trim()
        val clientAddress = findViewById<TextView>(R.id.tv_p633_contact_address).text.toString().trim()
        val clientAddressDetail =
            findViewById<EditText>(R.id.et_p633_contact_address_detail).text.toString().trim()

        // The number is filled only by a successful createcustomerNo call.
        if (UIUtils.isNull(clientNum)) {
            UIUtils.showToastDefault("设置编号异常")
            return
        }
        // Name, phone and region are required in that order; contact person, seller, address
        // detail and photos may be empty.
        if (UIUtils.isNull(clientName)) {
            UIUtils.showToastDefault("请设置名称")
            return
        }
        if (UIUtils.isNull(clientPhone)) {
            UIUtils.showToastDefault("请设置手机号")
            return
        }
        if (UIUtils.isNull(clientAddress)) {
            UIUtils.showToastDefault("请设置地址")
            return
        }

        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p633_add_back))
        val params = HashMap<String, Any>()
        // Fixed values are sent for the parent id and sign flag, and empty strings for department,
        // settlement and help code.
        params["fparentid"] = "0"
        params["customer"] = clientName
        params["fnumber"] = clientNum
        // The short name is the same as the full name.
        params["fshortname"] = clientName
        params["fmobilenumber"] = clientPhone
        params["fphone"] = clientPhone
        params["fcontact"] = clientPerson
        params["femployeename"] = clientSeller
        params["fdeptname"] = ""
        params["settlementidname"] = ""
        params["fhelpcode"] = ""
        // The region and the detail text are joined with no separator.
        params["faddress"] = clientAddress + clientAddressDetail
        params["isSign"] = 0
        // With two photos this sends "url1,url2"; with none it sends an empty string.
        params["fphotopath"] = mPhotoUrl.joinToString(",")

        // The POST is awaited inside the flow; onEach handles the body on the main thread of
        // lifecycleScope, and catch also traps exceptions thrown in onEach, so a JSON error in
        // succAddClient ends in a toast as well.
        flow {
            emit(
                RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/custContactIns"))
                    .addAll(params).toParser(object : SimpleParser<String>() {}).await()
            )
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succAddClient(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            UIUtils.showToastDefault(it.message)
        }.launchIn(lifecycleScope)
    }

    private fun succAddClient(it: String?) {
        // An empty body stops here with a toast and is not parsed.
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("新增客户返回数据为空")
            return
        }
        val jsonObject = JSON.parseObject(it)
        // On code 200 the screen finishes; the server message is shown in either case.
        if (jsonObject["code"] as Int == 200) {
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    //获取编号
    private fun numBerHttp() {
        val params = HashMap<String, String>()
        // Type id "1" asks for a client number.
        params["ftypeid"] = "1"
        // Same flow pattern as addClientHttp, so exceptions in succNumber end in the catch toast
        // too.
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
            UIUtils.showToastDefault(it.message)
        }.launchIn(lifecycleScope)
    }

    private fun succNumber(it: String?) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("获取编号失败")
            return
        }
        val jsonObject = JSON.parseObject(it)
        // On 200 the result text becomes the number shown and later sent as fnumber; otherwise the
        // field stays empty and saving is refused.
        if (jsonObject["code"] as Int == 200) {
            findViewById<TextView>(R.id.tv_p633_contact_number).text = jsonObject["result"] as String?
        } else {
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }
}
