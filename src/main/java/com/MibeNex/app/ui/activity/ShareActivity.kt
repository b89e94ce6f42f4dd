/*
 * Builds a share card from the current time, the user's name, an image whose file path arrives in
 * the "BITMAP_BYTE" intent extra, a logo picked from the gallery, and a QR code made from text
 * typed into a full-screen popup. The logo path and a saved QR image path are stored under UIUtils
 * keys and reloaded by initData the next time the screen opens. onCreate runs initView, initData
 * and initListener in that order, so the popup views exist before listeners are attached to them.
 * Pressing send stores both values, captures the scroll view as a bitmap, saves it to a file and
 * hands that path to shareMediaBitmap. When the activity finishes, the image file named by the
 * intent extra is deleted.
 */
package com.MibeNex.app.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.HMSCode
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.RxFileTool
import com.MibeNex.app.utils.RxImageTool
import com.MibeNex.app.utils.UIUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File

/**
 *    desc   : 第三方分享
 */
class ShareActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * Set only by generateScanCode, so a QR code shown from the stored path is not saved again on
     * send and the stored path stays as it was.
     */
    private var scanCodeBitmap: Bitmap? = null

    /**
     * Nullable because getStringExtra returns null when the extra is absent; this file is deleted
     * in onDestroy once the activity is finishing.
     */
    private var imgPath: String? = ""      //bitmap byte 本地保存的路径
    /**
     * Holds the stored value after initData, even before that file is checked; getSelectPhoto
     * replaces it only when the new file exists.
     */
    private var logoPath = ""     //选择本地的logo 路径

    private var popupWindow: PopupWindow? = null
    /**
     * The popup layout is inflated once and reused for every showing; the PopupWindow that hosts
     * it is created later, in showPop.
     */
    private var inflterPop: View? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopSure: TextView? = null
    private var etPopText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflterPop = View.inflate(this, R.layout.pop_edit_code_layout, null)
        llPopRoot = inflterPop?.findViewById(R.id.ll_root_p296)
        etPopText = inflterPop?.findViewById(R.id.et_num_action_p296)
        tvPopSure = inflterPop?.findViewById(R.id.tv_sure_p296)
        // Must be read before setDetailInfo runs, because that method decodes the image from this
        // path.
        imgPath = intent.getStringExtra("BITMAP_BYTE")
        setDetailInfo()

        etPopText?.setOnEditorActionListener(this)     //完成键监听

    }

    private fun initData() {
        logoPath = UIUtils.getStrValue("KEY_SHARE_LOGO_PATH")
        val scanCodePath = UIUtils.getStrValue("KEY_SHARE_SCANCODE_PATH")
        KLog.e(javaClass, "exception", "logoPath- $logoPath", "scanCodePath- $scanCodePath")
        if (!UIUtils.isNull(logoPath)) {
            getSelectPhoto(logoPath)
        }
        if (!UIUtils.isNull(scanCodePath)) {
            getScanCodePhoto(scanCodePath)
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p183_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_p183_send).setOnClickListener {

            // The logo path is saved only if one is set, and a QR file is written only if one was
            // generated here, so earlier stored values survive otherwise.
            if (!UIUtils.isNull(logoPath)) {
                UIUtils.setValue("KEY_SHARE_LOGO_PATH", logoPath)
            }
            if (scanCodeBitmap != null) {
                val path = UIUtils.saveBitmapForFile(scanCodeBitmap!!)
                UIUtils.setValue("KEY_SHARE_SCANCODE_PATH", path)
            }

            getShareInfo()
        }
        findViewById<ImageView>(R.id.iv_p183_logo).setOnClickListener {
            UIUtils.showToastLong("""建议图片尺寸: 531 * 177 PNG ( 24-bit color )""")
            PictureSelector.create(this@ShareActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideUtils.createGlideEngine())
                .isMultipleSkipCrop(false)    //是否多裁剪跳过已裁剪图片
                .isWeChatStyle(true)           //是否微信风格
                .maxSelectNum(1)
                .minSelectNum(1)
                .enableCrop(true)
                .compress(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>) {
                        // minSelectNum and maxSelectNum are both 1, so the result list holds a
                        // single item.
                        getSelectPhoto(result)
                    }

                    override fun onCancel() {
                        UIUtils.showToastDefault("PictureSelector Cancel")
                    }
                })
        }
        findViewById<ImageView>(R.id.iv_p183_code).setOnClickListener {
            showPop()
        }

        // The popup fills the screen, so a tap on its root area outside the input closes it.
        llPopRoot?.setOnClickListener { hidePop() }
        tvPopSure?.setOnClickListener { generateScanCode() }
    }

    /**
     * 隐藏pop
     */
    private fun hidePop() {
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p183_back))
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
    }

    private fun showPop() {
        // Created on first use and kept, so later calls only show the same window again.
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflterPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popupWindow!!.isShowing.not()) {
            //设置点击弹窗外隐藏自身
            popupWindow!!.isFocusable = true
            //需要输入法
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            //弹窗随输入法调整大小
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

            // The back button is only used to get a window token; Gravity.CENTER with zero offsets
            // centres the popup on screen.
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_p183_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun setDetailInfo() {
        val day = UIUtils.getCurrentTime("yyyy年MM月dd日 HH:mm 发出")
        findViewById<TextView>(R.id.tv_p183_day).text = day

        val name = UIUtils.userBean.strUser
        // "分享自" plus three spaces is six characters, so the name starts at index 6; for a name
        // "abc" both spans cover indexes 6 to 9. name!! throws if strUser is null.
        val builder = SpannableStringBuilder("分享自   $name")
        builder.setSpan(ForegroundColorSpan(Color.BLACK), 6, name!!.length + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), 6, name.length + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_p183_name).text = builder

        if (UIUtils.isNull(imgPath)) {
            KLog.e(javaClass, "exception", "BitmapFactory-208")
        } else {
            val bitmap = RxImageTool.getArrayBitmap(imgPath!!)
            KLog.e(javaClass, "exception", imgPath, "BitmapFactory-$bitmap")
            // If decoding fails, the image view keeps whatever its layout sets.
            if (bitmap != null) {
                findViewById<ImageView>(R.id.iv_p183_bitmap).setImageBitmap(bitmap)
            }
        }
    }

    private fun getSelectPhoto(result: List<LocalMedia>) {
        // Uses compressPath because the picker is called with compress(true); an empty list would
        // throw here.
        val select = result[0]
        getSelectPhoto(select?.compressPath)
    }

    private fun getScanCodePhoto(scanCodePath: String?) {
        if (UIUtils.isNull(scanCodePath)) {
            UIUtils.showToastDefault("二维码图片异常")
            return
        }
        // A missing file shows a toast and leaves the current QR image in place.
        if (File(scanCodePath!!).exists().not()) {
            UIUtils.showToastLong("二维码图片路径异常!")
            return
        }
        KLog.e(javaClass, "exception", scanCodePath)
        // decodeFile returns null for a file it cannot decode, which clears the image view.
        val bitmap = BitmapFactory.decodeFile(scanCodePath)
        findViewById<ImageView>(R.id.iv_p183_code).setImageBitmap(bitmap)
    }

    private fun getSelectPhoto(logopath: String?) {
        if (UIUtils.isNull(logopath)) {
            UIUtils.showToastDefault("图片文件异常")
            return
        }
        if (File(logopath!!).exists().not()) {
            UIUtils.showToastLong("图片路径异常!")
            return
        }
        // Updated only after both checks pass, so a bad selection keeps the previous logo.
        logoPath = logopath
        KLog.e(javaClass, "exception", logoPath)
        val bitmap = BitmapFactory.decodeFile(logoPath)
        findViewById<ImageView>(R.id.iv_p183_logo).setImageBitmap(bitmap)
    }

    private fun getShareInfo() {
        val scrollView = findViewById<ScrollView>(R.id.scrollView_p183)
        // Capturing the whole scroll view makes the shared image match the card built on screen,
        // including content scrolled out of view.
        val bitmap = UIUtils.getBitmapByOther(scrollView)
        shareMediaBitmap("企业一号分享", "图片分享", "请查看", UIUtils.saveBitmapForFile(bitmap), "")
    }

    //  根据输入内容生成二维码
    private fun generateScanCode() {
        val text = etPopText?.text.toString().trim()
        // Blank input does nothing and leaves the popup open; otherwise the popup closes after the
        // QR code is shown.
        if (UIUtils.isNull(text).not()) {
            scanCodeBitmap = HMSCode.creatQRCode(text)
            findViewById<ImageView>(R.id.iv_p183_code).setImageBitmap(scanCodeBitmap)
            hidePop()
        }
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy removes the popup window while its activity window is
        // still attached.
        popupWindow?.dismiss()
        super.onDestroy()
        // isFinishing is false when the activity is destroyed only to be recreated, so the file is
        // kept for the new instance to read again.
        if (UIUtils.isNull(imgPath).not() && isFinishing) {
            RxFileTool.deleteFile(File(imgPath!!))
        }
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The Done key on the popup's text field acts like the confirm button; returning false for
        // other actions leaves them to default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            generateScanCode()
            true
        } else {
            false
        }
    }


}
