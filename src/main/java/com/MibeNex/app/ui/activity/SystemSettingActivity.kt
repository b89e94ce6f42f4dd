/*
 * Settings screen that shows stored app preferences and lets the user change them, with one shared
 * popup for decimal-place edits and theme choices. Most switches follow one pattern: a setter
 * called with 1 reads the stored value into a field and paints the switch icon, and called with 2
 * flips that field, writes it back through UIUtils and repaints. Because of this, initData must
 * run before initListener wires the taps. The decimal places arrive as company config rows in the
 * intent, are shown in three text views, and are changed by posting to the server. The view that
 * opened the popup is kept in currentView so the server's reply updates the right field.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ComponyBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class SystemSettingActivity : BaseActivity() {
    /**
     * Views of the shared popup, found once in initView from the inflated layout. Each is null
     * only if its id is missing from that layout.
     */
    private var llPopRoot: LinearLayout? = null
    private var etPopText: EditText? = null
    private var tvPopCancle: TextView? = null
    private var tvPopOk: TextView? = null
    private var tvPopTitle: TextView? = null
    private var llPopEdit: LinearLayout? = null
    /**
     * Created lazily on the first showPop call and then reused for every later popup, so its title
     * and edit area are reset on each show.
     */
    private var pop: PopupWindow? = null
    private var inflate: View? = null
    private var tvPopShow: TextView? = null
    /**
     * Company config rows passed in the intent. Only the fkey and fvalue of each row are read, by
     * setTextInfo.
     */
    private val resultLits = ArrayList<ComponyBean.ResultBean>()

    //消息设置
    private var notificationIndex = 1
    /**
     * Each switch field holds 1 or 2 as loaded from storage. The toggle treats any value other
     * than 1 as "on" and flips it to 1.
     */
    private var scanMachineValue = 1
    private var addCompleteIndex = 1
    private var showImageIndex = 1
    /**
     * Theme code chosen in the popup and applied when tvPopShow is tapped. It is -1 when the popup
     * was opened for a decimal field.
     */
    private var currentNight = -1
    /**
     * Text view whose click opened the popup. changeDecimalPlaceHttp uses it to pick the type
     * code, and succChange writes the confirmed value into it.
     */
    private var currentView: TextView? = null

    //扫描方式
    private var scanTypeValue = 1

    //工序类型动作
    private var gxTypeAction = 1
    /**
     * Unlike the other switches, this one uses 0 for off and 1 for on.
     */
    private var rechechStatus = 0
    //语音设置
    private var speechIndex = 1
    /**
     * setContentView must come first, since every later step looks up views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_setting_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * Inflates the popup layout once with no parent; the PopupWindow is attached to it later in
     * showPop.
     */
    private fun initView() {
        inflate = View.inflate(this, R.layout.pop_config_input_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_pop_root)
        tvPopTitle = inflate?.findViewById(R.id.tv_pop_title)
        etPopText = inflate?.findViewById(R.id.et_pop_text)
        tvPopCancle = inflate?.findViewById(R.id.tv_pop_cancle)
        tvPopOk = inflate?.findViewById(R.id.tv_pop_ok)
        llPopEdit = inflate?.findViewById(R.id.ll_pop_edit)
        tvPopShow = inflate?.findViewById(R.id.tv_pop_show)
    }

    /**
     * Clears the list first so the intent rows are never appended twice. Then each setter is
     * called with 1, which loads the stored value and paints the switch without writing anything
     * back.
     */
    private fun initData() {
        resultLits.clear()
        // A missing extra gives null, which leaves the list empty and the decimal text views as
        // the layout defines them.
        val intentComponyBean =
            intent.getSerializableExtra("COMPONY_INFO") as java.util.ArrayList<ComponyBean.ResultBean>?

        if (null != intentComponyBean) {
            resultLits.addAll(intentComponyBean)
        }
        setTextInfo(resultLits)
        setTypeScan(1)
        setMachineScan(1)
        setGXType(1)
        setAddComplete(1)
        setShowImage(1)
        setNotificatoin(1)
        setModel(1)
        setSpeech(1)
        setDefaultReCheckStatus()
    }


    /**
     * Wires every tap after initData has loaded the fields, so each toggle flips the stored value
     * rather than the field's default.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_setting_back).setOnClickListener {
            var intValue = UIUtils.getIntValue("KEY_RECHECK_STATUS")
            KLog.e(javaClass, "exception", "===$intValue===")
            finish()
        }
        findViewById<ImageView>(R.id.iv_speech).setOnClickListener {
            setSpeech(2)
        }
        findViewById<ImageView>(R.id.iv_notification).setOnClickListener {
            setNotificatoin(2)
        }
        findViewById<ImageView>(R.id.iv_img_off).setOnClickListener {

            setShowImage(2)
        }
        findViewById<ImageView>(R.id.iv_gx_addcomplete).setOnClickListener {
            setAddComplete(2)
        }

        // All three decimal rows open the same popup with code 0. showPop then tells them apart by
        // the id of the text view passed in.
        findViewById<LinearLayout>(R.id.ll_setting_num_num).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_num_num)
            showPop(view, 0)
        }
        findViewById<LinearLayout>(R.id.ll_setting_price_num).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_price_num)
            showPop(view, 0)
        }
        findViewById<LinearLayout>(R.id.ll_setting_amount_num).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_amount_num)
            showPop(view, 0)
        }
        // Tapping the popup's root (outside the card) or cancel closes it without sending
        // anything.
        llPopRoot?.setOnClickListener {
            hintPop()
        }
        tvPopCancle?.setOnClickListener {
            hintPop()
        }
        tvPopOk?.setOnClickListener {
            // Only empty input is rejected; the field takes digits only, so the trimmed text is
            // sent as the decimal place.
            val trim = etPopText?.text.toString().trim()
            if (UIUtils.isNull(trim)) {
                UIUtils.showToastDefault("请输入数字")
                return@setOnClickListener
            }
            // The popup is closed before the request starts. The displayed value changes only
            // later, if the server answers with code 200.
            hintPop()
            changeDecimalPlaceHttp(trim)
        }
        findViewById<TextView>(R.id.tv_setting_text_size).setOnClickListener {
            baseStartActivity(Intent(this, FontSizeActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_scan_type).setOnClickListener {
            setTypeScan(2)
        }
        findViewById<ImageView>(R.id.iv_gx_type).setOnClickListener {
            setGXType(2)
        }
        findViewById<ImageView>(R.id.iv_scan_machine).setOnClickListener {
            setMachineScan(2)
        }
        findViewById<ImageView>(R.id.iv_recheck).setOnClickListener {
            setReCheckStatus()
        }
        findViewById<LinearLayout>(R.id.ll_merge_off).setOnClickListener {
            baseStartActivity(Intent(this, QueryTypeSettingActivity::class.java))
        }
        // The three theme switches pass 2, 3 and 5 to showPop. These codes are later handed
        // unchanged to setModel and UIUtils.initNightMode.
        findViewById<ImageView>(R.id.iv_system_off).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_model)
            showPop(view, 2)
        }
        findViewById<ImageView>(R.id.iv_day_model_off).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_model)
            showPop(view, 3)
        }
        findViewById<ImageView>(R.id.iv_night_model_off).setOnClickListener {
            val view = findViewById<TextView>(R.id.tv_setting_model)
            showPop(view, 5)
        }
        // Applies whichever theme code was last set by showPop. After a decimal popup this is -1,
        // which selects the first branch of setModel.
        tvPopShow?.setOnClickListener {
            setModel(currentNight)
        }
    }

    /**
     * 语音设置
     */
    private fun setSpeech(index: Int) {
        // Speech setting as 1 or 2. With 2, the current field is flipped and saved; for example, 1
        // becomes 2, is stored under KEY_SPEECH_SWITCH and shows switch_on. Any other argument
        // resets the field to 1 without saving.
        val i = when (index) {
            2 -> {
                val value = if (1 == speechIndex) 2 else 1
                UIUtils.setValue("KEY_SPEECH_SWITCH", value)
                value
            }
            1 -> {
                UIUtils.getSpeechSetting()
            }
            else -> {
                1
            }
        }
        speechIndex = i
        // Only 1 and 2 change the icon. Any other stored value leaves the icon as it was.
        when (i) {
            1 -> {
                findViewById<ImageView>(R.id.iv_speech).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_speech).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * With 1, the stored theme is only shown on the switches, without being reapplied. Any other
     * code is shown, applied and passed to initNightMode.
     */
    private fun setModel(index: Int) {
        if (index == 1) {
            val mModel = UIUtils.getIntValue("KEY_DAY_NIGHT_MODEL")
            setModel(mModel, false)
        } else {
            setModel(index, true)
        }
    }

    /**
     * 改变皮肤样式
     */
    private fun setModel(index: Int, changeValue: Boolean) {
        // -1, 1 and 2 all turn on the first switch, while 3 and 5 select the other two. Any other
        // code leaves all three icons unchanged.
        when (index) {
            -1, 1, 2 -> {
                findViewById<ImageView>(R.id.iv_system_off).setImageResource(R.mipmap.switch_on)
                findViewById<ImageView>(R.id.iv_day_model_off).setImageResource(R.mipmap.switch_off)
                findViewById<ImageView>(R.id.iv_night_model_off).setImageResource(R.mipmap.switch_off)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_system_off).setImageResource(R.mipmap.switch_off)
                findViewById<ImageView>(R.id.iv_day_model_off).setImageResource(R.mipmap.switch_on)
                findViewById<ImageView>(R.id.iv_night_model_off).setImageResource(R.mipmap.switch_off)
            }
            5 -> {
                findViewById<ImageView>(R.id.iv_system_off).setImageResource(R.mipmap.switch_off)
                findViewById<ImageView>(R.id.iv_day_model_off).setImageResource(R.mipmap.switch_off)
                findViewById<ImageView>(R.id.iv_night_model_off).setImageResource(R.mipmap.switch_on)
            }
        }
        // Only a user choice reaches initNightMode. The load at startup passes false, so opening
        // the screen does not reapply the theme.
        if (changeValue) {
            UIUtils.initNightMode(index, this)
        }
    }

    /**
     * 列表加载图片
     */
    private fun setShowImage(index: Int) {
        // Same load, flip or reset pattern as setSpeech, stored under KEY_SHOW_IMAGE.
        showImageIndex = when (index) {
            1 -> {
                UIUtils.getShowImage()
            }
            2 -> {
                val index = if (showImageIndex == 1) 2 else 1
                UIUtils.setValue("KEY_SHOW_IMAGE", index)
                index
            }
            else -> {
                1
            }
        }
        when (showImageIndex) {
            1 -> {
                findViewById<ImageView>(R.id.iv_img_off).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_img_off).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * 消息开关
     */
    private fun setNotificatoin(index: Int) {
        notificationIndex = when (index) {
            1 -> {
                UIUtils.getNotificationSetting()
            }
            2 -> {
                val index = if (notificationIndex == 1) 2 else 1
                UIUtils.setValue("KEY_NOTIFICATION_SWITCH", index)
                index
            }
            else -> {
                1
            }
        }
        // Besides repainting, this starts or stops the base service. It runs on every load too, so
        // opening the screen with the switch on calls startServiceBase again.
        when (notificationIndex) {
            1 -> {
                findViewById<ImageView>(R.id.iv_notification).setImageResource(R.mipmap.switch_off)
                stopServiceBase()
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_notification).setImageResource(R.mipmap.switch_on)
                startServiceBase()
            }
        }
    }

    /**
     * 工序添加后，继续加工
     */
    private fun setAddComplete(index: Int) {
        addCompleteIndex = when (index) {
            1 -> {
                UIUtils.getAddComplete()
            }
            2 -> {
                val index = if (addCompleteIndex == 1) 2 else 1
                UIUtils.setValue("KEY_ADD_COMPLETE_PROCESS", index)
                index
            }
            else -> {
                1
            }
        }
        when (addCompleteIndex) {
            1 -> {
                findViewById<ImageView>(R.id.iv_gx_addcomplete).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_gx_addcomplete).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * 扫描的模式，1表示摄像头，2表示PDA
     */
    private fun setMachineScan(index: Int) {
        // Same pattern as the other switches. Here the label text changes with the icon, so the
        // row names the current scan mode.
        scanMachineValue = when (index) {
            1 -> {
                UIUtils.getScanMachine()
            }
            2 -> {
                val i = if (1 == scanMachineValue) 2 else 1
                UIUtils.setValue("KEY_SCAN_MACHINE", i)
                i
            }
            else -> {
                1
            }
        }
        // A stored value other than 1 or 2 leaves both the label and the icon as the layout
        // defines them.
        when (scanMachineValue) {
            1 -> {
                findViewById<TextView>(R.id.tv_scan_machine).text = "摄像头扫描"
                findViewById<ImageView>(R.id.iv_scan_machine).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_scan_machine).text = "PDA扫描"
                findViewById<ImageView>(R.id.iv_scan_machine).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * 工序类型动作选择
     */
    private fun setGXType(index: Int) {
        gxTypeAction = when (index) {
            1 -> {
                UIUtils.getGxTypeAction()
            }
            2 -> {
                val i = if (1 == gxTypeAction) 2 else 1
                UIUtils.setValue("KEY_GX_TYPE_ACTION", i)
                i
            }
            else -> {
                1
            }
        }
        when (gxTypeAction) {
            1 -> {
                findViewById<ImageView>(R.id.iv_gx_type).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_gx_type).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * 扫描类型：1:物料信息扫描，2：客户料号扫描
     */
    private fun setTypeScan(i: Int) {
        scanTypeValue = when (i) {
            1 -> {
                UIUtils.getScanType()
            }
            2 -> {
                val index = if (1 == scanTypeValue) 2 else 1
                UIUtils.setValue("KEY_SCAN_TYPE", index)
                index
            }
            else -> {
                1
            }
        }
        when (scanTypeValue) {
            1 -> {
                findViewById<TextView>(R.id.tv_scan_type).text = "物料信息扫描"
                findViewById<ImageView>(R.id.iv_scan_type).setImageResource(R.mipmap.switch_off)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_scan_type).text = "客户料号扫描"
                findViewById<ImageView>(R.id.iv_scan_type).setImageResource(R.mipmap.switch_on)
            }
        }
    }

    /**
     * Code 0 stands for a decimal edit and is kept as -1. Other codes are kept as given for
     * tvPopShow to apply.
     */
    private fun showPop(view: TextView, currentNightModel: Int) {
        currentNight = if (currentNightModel == 0) {
            -1
        } else {
            currentNightModel
        }
        // Made full screen so the root layout covers the window and tapping outside the card
        // reaches llPopRoot's listener.
        if (pop == null) {
            pop = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        // Stored before the popup shows so that a confirm tap always refers to the field that
        // opened it.
        this.currentView = view
        val id = view.id
        when (id) {
            R.id.tv_setting_num_num -> {
                tvPopTitle?.text = "修改数量小数位"
                etPopText?.setText(view.text.toString().trim())
                llPopEdit?.visibility = View.VISIBLE
            }
            R.id.tv_setting_price_num -> {
                tvPopTitle?.text = "修改单价小数位"
                etPopText?.setText(view.text.toString().trim())
                llPopEdit?.visibility = View.VISIBLE
            }
            R.id.tv_setting_amount_num -> {
                tvPopTitle?.text = "修改金额小数位"
                etPopText?.setText(view.text.toString().trim())
                llPopEdit?.visibility = View.VISIBLE

            }
            // Theme popups hide the edit area; their confirm action is tvPopShow, not tvPopOk.
            R.id.tv_setting_model -> {
                llPopEdit?.visibility = View.GONE

            }
        }
        pop?.run {
            // A second tap while the popup is visible only updates its content and does not show
            // it again.
            if (!isShowing) {
                this.isFocusable = true // 这里一定要设置为true
                //软键盘弹起后会将底部pop往上移高度一样的距离
                inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                this.showAtLocation(findViewById<ImageView>(R.id.iv_setting_back), Gravity.CENTER, 0, 0)
            }
        }

    }

    /**
     * 隐藏Pop  弹窗消失
     */
    private fun hintPop() {
        // Hides the soft keyboard through a view in this activity's window before dismissing.
        // Calling this when no popup exists does nothing beyond that.
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_setting_back))
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
        }
    }

    /**
     * Dismisses any open popup before the activity goes away, so the popup does not outlive the
     * window it was shown over.
     */
    override fun onDestroy() {
        hintPop()
        super.onDestroy()
    }

    /**
     * Copies the matching fvalue into one of three text views. If two rows share an fkey, the
     * later one wins, and unknown keys are ignored.
     */
    private fun setTextInfo(resultLits: MutableList<ComponyBean.ResultBean>) {
        if (resultLits.isNotEmpty()) {
            for (result in resultLits) {
                when (result.fkey) {
                    "FDecimalAmount" -> {
                        findViewById<TextView>(R.id.tv_setting_amount_num).text = result.fvalue
                    }
                    "FDecimalQty" -> {
                        findViewById<TextView>(R.id.tv_setting_num_num).text = result.fvalue
                    }
                    "FDecimalPrice" -> {
                        findViewById<TextView>(R.id.tv_setting_price_num).text = result.fvalue
                    }
                }
            }
        }
    }

    private fun changeDecimalPlaceHttp(decimalPlace: String) {
        // Maps the field that opened the popup to a type code sent with the request. The amount
        // field, or a null currentView, falls through to "70".
        val type = when (this.currentView?.id) {
            R.id.tv_setting_num_num -> {
                "50"
            }
            R.id.tv_setting_price_num -> {
                "60"
            }
            else -> {
                "70"
            }
        }

        // Sent as a JSON body such as {"place":"3","type":"50"} when the quantity field is set to
        // 3.
        val map: MutableMap<String, Any> = HashMap()
        map["place"] = decimalPlace// 小数位数
        map["type"] = type

        // Only builds the request. Nothing is sent until the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/changeDecimalPlace"))
                .addAll(map)
                .toParser<String>(object : SimpleParser<String>() {
                })
        // Collected in lifecycleScope, so a request still running when the activity is destroyed
        // is cancelled. catch sits after onEach and therefore also receives exceptions thrown
        // while succChange handles the reply.
        flow { emit(await.await()) }
                .onEach { response: String ->
                    KLog.e(javaClass, "exception", response)
                    succChange(decimalPlace, response)
                }
                .catch { e: Throwable ->
                    KLog.e(javaClass, "exception", e.message)
                    // Shows the exception's message as a toast. The popup is already closed and
                    // the field keeps its old value.
                    erroChange(e)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroChange(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Parses the reply with fastjson. For {"code":200,"message":"ok"}, the field shows the new
     * place and "ok" is toasted; with any other code, only the message is toasted.
     */
    private fun succChange(decimalPlace: String?, response: String) {
        val responseMap: Map<*, *> = JSON.parseObject(response)
        if ((responseMap["code"] as Int) == 200) {
            currentView?.text = decimalPlace
        }
        UIUtils.showToastDefault(responseMap["message"] as String)
    }

    /**
     * 重复扫描后是否弹框提示
     */
    private fun setReCheckStatus() {
        // Flips between 1 and 0. Any stored value other than 1 counts as off and becomes 1.
        val value = if (1 == rechechStatus) {
            0
        } else {
            1
        }
        UIUtils.setValue("KEY_RECHECK_STATUS", value)
        // Reads the value back from storage so the field and icon match what was saved.
        setDefaultReCheckStatus()
    }

    /**
     * Loads the stored value into rechechStatus. Only 1 shows switch_on; every other value shows
     * switch_off.
     */
    private fun setDefaultReCheckStatus() {
        rechechStatus = UIUtils.getIntValue("KEY_RECHECK_STATUS")
        if (1 == rechechStatus) {
            findViewById<ImageView>(R.id.iv_recheck).setImageResource(R.mipmap.switch_on)
        } else {
            findViewById<ImageView>(R.id.iv_recheck).setImageResource(R.mipmap.switch_off)
        }
    }


    /**
     * Public, with a View parameter, which is the signature Android's android:onClick layout
     * attribute needs. It stores an empty string under KEY_SELLOUT_PURCHASEIN.
     */
    fun clearSearch(view: View) {
        UIUtils.setValue("KEY_SELLOUT_PURCHASEIN", "")
        UIUtils.showToastDefault("清理完成")
    }

    /**
     * Also an android:onClick handler. It deletes the picture library's image and video cache
     * folders, then all of its cache folders, before clearing UIUtils' cache.
     */
    fun clearPicture(view: View) {
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofVideo())
        PictureFileUtils.deleteAllCacheDirFile(this)
        UIUtils.clearCache()
        UIUtils.showToastDefault("清理完成")
    }
}
