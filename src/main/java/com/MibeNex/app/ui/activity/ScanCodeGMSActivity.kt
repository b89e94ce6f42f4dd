/*
 * Scans a barcode with the back camera, or from a picked gallery image, and hands the decoded text
 * back to the caller as an activity result. After the overlay view first lays out, OverlayListener
 * waits for the CameraX provider and calls bindScan. bindScan binds a preview and an ImageAnalysis
 * whose QRCodeAnalyser callback unbinds the camera, maps the barcode box onto the overlay through
 * initScale and translateRect, and passes the raw value on. A photo chosen via selectGMSPicture
 * comes back in onActivityResult and is decoded with HMS ScanUtil instead. Both paths end in
 * setScanResult, which picks the extra key from fromIndex (set from the launching intent) and
 * finishes.
 */
package com.MibeNex.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.gmsscan.QRCodeAnalyser
import com.MibeNex.app.gmsscan.ScanOverlay
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.google.common.util.concurrent.ListenableFuture
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

import java.io.IOException
import java.util.concurrent.Executors

class ScanCodeGMSActivity : BaseActivity() {

    /**
     * Values a caller puts under the FROM_INDEX_NAME extra to say which screen launched the
     * scanner; setScanResult maps each one to the extra key the result is returned under, and
     * several values share a key, e.g. FROM_GOODS_LIST (6) and FROM_HAND_CHECK_CODE (25) both
     * return GOODS_LIST_SCANER_RESULT_DATA.
     */
    companion object {
        const val FROM_05_RANDOM = 68
        const val FROM_BEILIAO_LIST = 58
        const val FROM_BEILIAO_SCAN_MACHINE = 56
        const val FROM_BEILIAO_SCAN_XLH = 57
        const val FROM_CHECK_RANDOM = 69
        const val FROM_CURRENT_STOCK = 5
        const val FROM_GOODS_LIST = 6
        const val FROM_HAND_CHECK_02_CODE = 23
        const val FROM_HAND_CHECK_02_RANDOM = 66
        const val FROM_HAND_CHECK_05_CODE = 27
        const val FROM_HAND_CHECK_15_CODE = 28
        const val FROM_HAND_CHECK_CODE = 25
        const val FROM_HAND_CHECK_CODE_RANDOM = 65
        const val FROM_HAND_CHECK_TOOL_CODE = 26
        const val FROM_HWH = 35
        const val FROM_INDEX_NAME = "FROM_INDEX_NAME"
        const val FROM_PROCESS_COMPLETE_15_CODE = 19
        const val FROM_PROCESS_COMPLETE_START_02_CODE = 12
        const val FROM_PROCESS_COMPLETE_START_CODE = 11
        const val FROM_PROCESS_COMPLETE_TOOL_CODE = 22
        const val FROM_PROCESS_PAUSE_15_CODE = 18
        const val FROM_PROCESS_PAUSE_TOOL_CODE = 21
        const val FROM_PROCESS_PSUAE_START_02_CODE = 10
        const val FROM_PROCESS_PSUAE_START_CODE = 9
        const val FROM_PROCESS_START_02_CODE = 8
        const val FROM_PROCESS_START_03_CODE = 13
        const val FROM_PROCESS_START_05_CODE = 15
        const val FROM_PROCESS_START_06_CODE = 16
        const val FROM_PROCESS_START_07_CODE = 39
        const val FROM_PROCESS_START_15_CODE = 17
        const val FROM_PROCESS_START_CODE = 7
        const val FROM_PROCESS_START_SECOND_02_CODE = 61
        const val FROM_PROCESS_START_SECOND_03_CODE = 62
        const val FROM_PROCESS_START_SECOND_15_CODE = 63
        const val FROM_PROCESS_START_SECOND_CODE = 59
        const val FROM_PROCESS_START_SECOND_TOOL_CODE = 60
        const val FROM_PROCESS_START_TOOL_CODE = 20
        const val FROM_PROCESS_WARNING = 55
        const val FROM_PRODUCT_PLAN = 53
        const val FROM_PURCHASE_IN = 29
        const val FROM_PURCHASE_IN_SCAN = 30
        const val FROM_SELL_OUT_SCAN = 31
        const val FROM_SHELF_DETAIL = 71
        const val FROM_SHELF_EDIT_UP = 36
        const val FROM_SHELF_NO = 50
        const val FROM_SHELF_NO_WITH_ORDER = 51
        const val FROM_SHELF_PAN_DIAN = 38
        const val FROM_SHELF_SEARCH = 37
        const val FROM_STOCK_TAKING = 52
        const val FROM_TOOL_CODE_RANDOM = 67
        const val FROM_WULIU_NO = 70
        /**
         * Request code for the gallery pick started in selectGMSPicture and matched in
         * onActivityResult.
         */
        const val REQUEST_CODE_PHOTO = 300
        const val SCAN_FRAME_SIZE = 300
        const val SUPPLY_SELL_ORDER = 33
    }

    /**
     * 相机 对象
     */
    private var camera: Camera? = null

    /**
     * Assigned only in startScanModule, so only when the camera permission is already held;
     * OverlayListener reads it and must not run before that assignment.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    /**
     * Torch state as last requested by switchGMSLight; onPause turns the torch off and resets
     * this, so the next tap turns it on again.
     */
    private var lightStatus: Boolean = false

    private lateinit var listener: OverlayListener

    /**
     * Overlay-pixels-per-image-pixel factors written by initScale from the frame that produced a
     * barcode; they stay 0 until then, so translateRect gives useful values only after initScale
     * has run.
     */
    private var scaleX = 0f
    private var scaleY = 0f

    /**
     * Caller's FROM_* code read from the launching intent; -1 when the extra is missing, which
     * matches no branch in setScanResult.
     */
    private var fromIndex = -1

    /**
     * Single background thread that receives ImageAnalysis frames; shut down in onDestroy.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scancode_gms_layout)

        initView(savedInstanceState)
        initData()
        initListener()
    }

    private fun initView(savedInstanceState: Bundle?) {
        fromIndex = intent.getIntExtra(FROM_INDEX_NAME, -1)//获取  intent传递过来的参数

        // Without the camera permission only a toast is shown and the camera is never bound;
        // selectGMSPicture touches no camera state.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            UIUtils.showToastDefault("请同意相关的权限的请求")
        } else {
            startScanModule(savedInstanceState)
        }
    }

    /**
     * 初始化扫码模块
     */
    private fun startScanModule(savedInstanceState: Bundle?) {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        val overlay = findViewById<ScanOverlay>(R.id.overlay)
        listener = OverlayListener();
        // Binding waits for the overlay's first global layout because bindScan uses the overlay's
        // width and height as the analysis target resolution, and both are 0 before layout.
        overlay.viewTreeObserver.addOnGlobalLayoutListener(listener)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun selectGMSPicture(view: View) {
        ///靠选照片的方法
        val intent = Intent();
        intent.action = Intent.ACTION_PICK;
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        baseStartActivityForResult(intent, REQUEST_CODE_PHOTO)
    }

    fun switchGMSLight(view: View) {
        // While camera is still null (not bound yet or permission missing) the torch call is
        // skipped, but lightStatus still flips.
        camera?.cameraControl?.enableTorch(!lightStatus)
        lightStatus = !lightStatus
    }

    fun clickGMSFinish(view: View) {
        finish()
    }


    override fun onPause() {
        super.onPause()
        // Turns the torch off whenever the screen leaves the foreground, keeping lightStatus in
        // step with it.
        camera?.cameraControl?.enableTorch(false)
        lightStatus = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // No new analysis tasks are accepted after this; frames already queued may still finish.
        analysisExecutor.shutdown()
    }


    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no returned data nothing happens and the scanner stays open.
        if (data == null) {
            return
        }
        //Receive the analyzing results.
        if (requestCode == REQUEST_CODE_PHOTO) {
            try {
                // Loads the chosen image from its content URI; an IOException here is handled in
                // the catch below.
                var bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data.data)
                // Input mode decoding.
                val result = ScanUtil.decodeWithBitmap(this, bitmap, HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create())

                // Photo-mode decoding may return null or an empty array; only the first hit is
                // used, and a hit with empty text leaves the activity open without a result.
                if (result != null && result.isNotEmpty() && result[0] != null) {
                    if (!TextUtils.isEmpty(result[0]!!.originalValue)) {
                        setScanResult(result[0])
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A read failure goes through the same result path with an empty string, where the
                // UIUtils.isNull check in setScanResult decides whether anything is returned.
                setScanResult("")
            }
        }
    }


    /**
     * Binds preview and analysis use cases to the back camera, with the analysis target resolution
     * set to the overlay's size in pixels.
     */
    private fun bindScan(cameraProvider: ProcessCameraProvider, width: Int, height: Int) {
        KLog.e(javaClass, "exception", "bindScan: width:" + width + " height:" + height)
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        }
        val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build() //使用后置摄像头
        // KEEP_ONLY_LATEST drops frames that arrive while the analyser is busy, so decoding works
        // on the newest frame rather than a backlog.
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(width, height))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .apply {
                // On a decode, unbindAll stops preview and analysis so no further frames are
                // delivered; then the box is mapped onto the overlay and the text is returned.
                // Example in portrait with a 1080x1920 overlay and a 640x480 frame: scaleX =
                // 1080/480 = 2.25 and scaleY = 1920/640 = 3, so a box left edge of 100 is drawn at
                // 225.
                val analyser = QRCodeAnalyser { barcode, imageWidth, imageHeight ->
                    cameraProvider.unbindAll()
                    initScale(imageWidth, imageHeight)
                    barcode.boundingBox?.let {
                        val overlay = findViewById<ScanOverlay>(R.id.overlay)
                        val rectF = translateRect(it)//it是方框在 通过摄像机分析图上面的位置  画框  在根据比例 获取正确的位置
                        overlay.addRect(rectF)
                        KLog.e(this@ScanCodeGMSActivity.javaClass,"exception","bindScan: left:"+barcode.rawValue+"")
                    }
                    // Runs even when boundingBox is null, so the decoded value is returned whether
                    // or not a box was drawn.
                    setScanResult(barcode.rawValue)
                }
                setAnalyzer(analysisExecutor, analyser)
            }

        // Binding to this activity's lifecycle lets CameraX start and stop the camera with it; the
        // returned Camera is what the torch controls use.
        camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            imageAnalysis,
            preview
        )
    }

    /**
     * Runs once after the overlay's first layout and starts camera binding from there.
     */
    inner class OverlayListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The provider is fetched on the main executor after the future completes, so get() in
            // bindCameraProvider returns without blocking; the listener then removes itself, so
            // later layouts do not bind the camera again.
            cameraProviderFuture.addListener({ bindCameraProvider(this@ScanCodeGMSActivity) }, ContextCompat.getMainExecutor(this@ScanCodeGMSActivity))
            findViewById<ScanOverlay>(R.id.overlay).viewTreeObserver.removeOnGlobalLayoutListener(listener)

        }

        private fun bindCameraProvider(activity: ScanCodeGMSActivity) {
            val cameraProvider = activity.cameraProviderFuture.get()
            // Overlay width and height are read after layout, so both are non-zero here.
            activity.bindScan(cameraProvider,activity.findViewById<ScanOverlay>(R.id.overlay).width,activity.findViewById<ScanOverlay>(R.id.overlay).height) //按覆盖层的宽高开始扫码
        }
    }

    /**
     * 根据原图的大小 返回 图片识图的X轴上的 比例
     */
    private fun translateX(x: Float) : Float{
        // Maps an x coordinate in the analysed image to overlay pixels using the factor from
        // initScale.
        return x * scaleX;
    }
    /**
     * 根据原图的大小 返回 图片识图的Y轴 的比例 ，因为上下左右的 宽高 是相反的
     */
    private fun translateY(y: Float) : Float{
        // Same mapping for y, using the factor that initScale chose for the vertical axis.
        return y * scaleY;
    }

    /**
     * Scales each edge of a box from analysed-image coordinates into overlay coordinates; only
     * scaling is applied, with no offset or rotation.
     */
    fun translateRect(rect: Rect) : RectF{
        val left = translateX(rect.left.toFloat())
        val top = translateY(rect.top.toFloat())
        val right = translateX(rect.right.toFloat())
        val bottom = translateY(rect.bottom.toFloat())
        return RectF(left, top, right, bottom)
    }

    /**
     * In portrait, overlay height is divided by image width and overlay width by image height; in
     * landscape the axes pair directly. Example in landscape with a 1920x1080 overlay and a
     * 640x480 frame: scaleX = 1920/640 = 3 and scaleY = 1080/480 = 2.25.
     */
    fun initScale(imageWidth:Int, imageHeight:Int){
        if (UIUtils.isPortraitMode()) {
            scaleY = findViewById<ScanOverlay>(R.id.overlay).height.toFloat() / imageWidth.toFloat()
            scaleX = findViewById<ScanOverlay>(R.id.overlay).width.toFloat() / imageHeight.toFloat()
        } else {
            scaleY = findViewById<ScanOverlay>(R.id.overlay).height.toFloat() / imageHeight.toFloat()
            scaleX = findViewById<ScanOverlay>(R.id.overlay).width.toFloat() / imageWidth.toFloat()
        }
    }


    private fun setScanResult(resultHMS: HmsScan?) {
        // Unwraps the HMS result; a null scan becomes a null string and is dropped by the check
        // below.
        setScanResult(resultHMS?.originalValue)
    }
    private fun setScanResult(resultStr: String?){

        KLog.e(javaClass, "exception", "result1-$resultStr")

        // An empty or null result returns early without setResult, leaving the activity open with
        // no result set.
        if (UIUtils.isNull(resultStr)) {
            return
        }

        val intent = Intent();

        // Each caller code picks the extra key its screen reads. An unknown code, including -1,
        // adds no extra, yet RESULT_OK is still returned below with an empty intent.
        when (fromIndex) {
              FROM_HAND_CHECK_02_RANDOM -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)//手持盘点模块中 2寸健身车的扫码返回
              FROM_HAND_CHECK_CODE_RANDOM -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)//手持盘点模块中 17  与  11  健身车的扫码返回
              FROM_05_RANDOM -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)//手持盘点模块中 05码的扫码返回
              FROM_CHECK_RANDOM -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)//手持盘点模块中 体侧房的扫码返回
              FROM_TOOL_CODE_RANDOM -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)//这是手持盘点模块中 扫码 工具条码的返回结果

                  FROM_CURRENT_STOCK -> intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", resultStr)//这是第一个点击扫描器 返回 扫码结果
                  FROM_WULIU_NO -> intent.putExtra("FROM_RESULT_BEAN_KUAIDI", resultStr)//这是从物流单号 页面跳转进入扫码界面 返回数据 结果

                  FROM_GOODS_LIST -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)//这是第一个点击扫描器 返回 扫码结果

                  FROM_HAND_CHECK_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)   //手持盘点 中点击扫码按钮后   扫码进入框中
                  FROM_HAND_CHECK_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)   //手持盘点01 中点击扫码按钮后   扫码进入框中
                  FROM_HAND_CHECK_05_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)     //手持盘点01 中点击扫码按钮后   扫码进入框中
                  FROM_HAND_CHECK_15_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)     //手持盘点01 中点击扫码按钮后   扫码进入框中

                  FROM_HAND_CHECK_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)//手持盘点01 中点击扫码按钮后   扫码进入框中    从扫描器界面返回

                  FROM_PROCESS_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)   //流转卡开始——加工管理界面 02码

                  FROM_PROCESS_PSUAE_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr) //流转卡开始——加工管理界面 暂停-开始前中断的 02码
                  FROM_PROCESS_COMPLETE_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)//流转卡开始——加工管理界面 10 02码

                  FROM_PROCESS_PSUAE_START_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)//流转卡 开始加工中   增加数量的扫码返回
                  FROM_PROCESS_COMPLETE_START_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)//流转卡 开始加工中   完成加工的扫码返回
                  FROM_PROCESS_START_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)//流转卡 开始加工中   完成加工的扫码返回

                  FROM_PROCESS_START_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)//流转卡 开始加工中 工具码的扫码返回
                  FROM_PROCESS_PAUSE_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)  //流转开的暂停界面中工具码的扫码数据返回
                  FROM_PROCESS_COMPLETE_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)  //流转卡 完成加工中工具码的扫码数据返回

                  FROM_SELL_OUT_SCAN -> intent.putExtra("CODE_REQUEST_BEAN", resultStr) //领用模块中 右上角扫码按钮返回值
                  FROM_PURCHASE_IN_SCAN -> intent.putExtra("CODE_REQUEST_BEAN", resultStr) //采购入库模块中 右上角扫码按钮返回值

                  FROM_PROCESS_START_07_CODE -> intent.putExtra("GX_NUM_BEAN", resultStr) //工序模块中  点击工序后 滑到开始  返回二维码

                  FROM_PROCESS_START_03_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr) //流转卡开始-加工中-03

                  FROM_PROCESS_START_05_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr) //流转卡开始-加工中-05
                  FROM_PROCESS_START_06_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr) //流转卡开始-加工中-06

                  FROM_PROCESS_START_15_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr) //流转卡开始-加工中-15
                  FROM_PROCESS_PAUSE_15_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)//流转卡 开始加工中 暂停界面   17码与11码的扫码返回
                  FROM_PROCESS_COMPLETE_15_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)//流转卡 开始加工中 完成加工模块   17码与11码的扫码返回

                  //这是从二次配货跳转进入 二维码扫码界面后的 返回数据结果
                  FROM_PROCESS_START_SECOND_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr) //二次配货 中的 01码
                  FROM_PROCESS_START_SECOND_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr) //二次配货 模块中的 中工具条码 获取二维码
                  FROM_PROCESS_START_SECOND_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr) //二次配货 模块中的 中02码
                  FROM_PROCESS_START_SECOND_03_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr) //二次配货 模块中的 中03码
                  FROM_PROCESS_START_SECOND_15_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr) //二次配货 模块中的 中17码与11码

                  FROM_HWH -> intent.putExtra("CODE_REQUEST_BEAN", resultStr)//盘点累积入口 扫码获取二维码

                  SUPPLY_SELL_ORDER -> intent.putExtra("CODE_02_REQUEST_BEAN", resultStr)//带销售订单的发货
                  FROM_PURCHASE_IN -> intent.putExtra("CODE_02_REQUEST_BEAN", resultStr)//采购入库

                  FROM_SHELF_EDIT_UP -> intent.putExtra("CODE_REQUEST_BEAN", resultStr) //货位模块中 编辑 点击右上角 扫码购货位 上架 的这一段模块

                  FROM_SHELF_PAN_DIAN -> intent.putExtra("CODE_REQUEST_BEAN", resultStr)//从货位界面-盘库页面跳转进入扫码界面 返回二维码

                  FROM_STOCK_TAKING -> intent.putExtra("CODE_REQUEST_BEAN", resultStr)//从进销存界面-盘库页面跳转进入扫码界面 返回二维码

                  FROM_SHELF_SEARCH -> intent.putExtra("CODE_REQUEST_BEAN", resultStr)  //货物界面  搜索界面 跳转扫一扫

                  FROM_SHELF_DETAIL -> intent.putExtra("FROM_BEAN", resultStr)  //货位详情界面 跳转扫一扫

                  /**************处理信息界面****************************** */
                  FROM_BEILIAO_SCAN_MACHINE -> intent.putExtra("RESULT_CODE_BEAN", resultStr)//处理信息界面 从编辑界面中扫描 条码获取二维码 跳转
                  FROM_BEILIAO_SCAN_XLH -> intent.putExtra("RESULT_CODE_BEAN", resultStr)//处理信息界面 从编辑界面中扫描 条码获取二维码 跳转
                  FROM_BEILIAO_LIST -> intent.putExtra("REQUEST_FILT_BEAN", resultStr)//处理信息界面 从清单界面中扫描 条码获取二维码 跳转
                  FROM_PROCESS_WARNING -> intent.putExtra("RESULT_CODE_BEAN", resultStr)//处理信息界面 从编辑界面中扫描 条码获取二维码 跳转

            FROM_PRODUCT_PLAN -> intent.putExtra("REQUEST_CODE_FILT_BEAN", resultStr)//从清单界面-产品计划单号  跳转进入二维码扫码界面
            FROM_SHELF_NO -> {   //货位模块收货的返回  不带订单
                intent.putExtra("RESULT_BEAN_SHELF_NO", resultStr)
            }
            FROM_SHELF_NO_WITH_ORDER -> {   //货位模块收货的返回  带订单
                intent.putExtra("REQUESTCODE_SHELF_NO_BEAN", resultStr)
            }

        }


        // Delivers RESULT_OK and closes; the caller reads the value under the key chosen above.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Empty; called from onCreate after initView.
     */
    private fun initData() {
    }

    /**
     * Empty; called last in onCreate.
     */
    private fun initListener() {
    }
}
