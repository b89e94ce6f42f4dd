/*
 * Shows a camera scanner built on HMS Scan Kit's RemoteView and returns the raw text of the first
 * decoded code to the activity that launched it. onCreate reads the caller's fromIndex and checks
 * the camera permission. If the permission is granted, it builds a RemoteView over a centred
 * square box and adds it to the root frame, and every later lifecycle callback is forwarded to
 * that view. A result comes either from the live camera callback or from a gallery image decoded
 * in onActivityResult, and both paths reach setScanResult. setScanResult chooses an Intent extra
 * key from fromIndex, puts the text under that key, sets RESULT_OK and finishes.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import android.content.Intent
import java.io.IOException

class ScanCodeHMSActivity : BaseActivity() {
    /**
     * Stays null when the camera permission is missing, so every remoteView?. call in this class
     * then does nothing.
     */
    private var remoteView: RemoteView? = null
    /**
     * Caller-supplied code that decides which extra key carries the result; -1 when the caller
     * gave none.
     */
    private var fromIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scancode_hms_layout)
        initView(savedInstanceState)
        initData()
        initListener()
    }

    private fun initView(savedInstanceState: Bundle?) {
        // A missing FROM_INDEX_NAME extra yields -1, which matches no branch in setScanResult.
        fromIndex = intent.getIntExtra(FROM_INDEX_NAME, -1)
        // The permission is only checked here. When it is missing, a toast is shown and the
        // scanner is never built.
        if (!hasPermission(arrayOf("android.permission.CAMERA")))
            UIUtils.showToastDefault("请同意相关的权限的请求")
        else
            startScanModule(savedInstanceState)
    }

    private fun initListener() {
        // When the scanner reports that the flashlight should be shown, the torch is switched on,
        // but only if it is currently off.
        remoteView?.setOnLightVisibleCallback { visible ->
            if (visible && remoteView?.lightStatus == false) remoteView?.switchLight()
        }
        // A result is accepted only if the array is non-null, non-empty, and its first entry has
        // non-empty originalValue. Entries after the first are ignored.
        remoteView?.setOnResultCallback { result -> if (null != result&&result.isNotEmpty()&&result[0] != null&&!TextUtils.isEmpty(result[0].originalValue)) setScanResult(result[0]) }
    }

    private fun startScanModule(savedInstanceState: Bundle?) {
        // 宽度等分计算
        val mScreenRatioWidth = UIUtils.getScreenWidth() / 2
        // 高度等分计算
        val mScreenRatioHeight = UIUtils.getScreenHeight() / 2
        //扫码区域的边长
        val mScanFrameSize = (SCAN_FRAME_SIZE * resources.displayMetrics.density).toInt()
        //以扫码区域的边长为正方形边长截取屏幕中间位置作为扫码框
        val rect = Rect()
        // The box is a square of mScanFrameSize pixels centred on the screen. For example, a
        // 1080x2340 screen at density 3 gives a frame of 900, centre (540, 1170), left 90, right
        // 990, top 720 and bottom 1620.
        rect.left = mScreenRatioWidth - mScanFrameSize / 2
        rect.right = mScreenRatioWidth + mScanFrameSize / 2
        rect.top = mScreenRatioHeight - mScanFrameSize / 2
        rect.bottom = mScreenRatioHeight + mScanFrameSize / 2
        // setContinuouslyScan(false) means the camera stops after one successful decode rather
        // than reporting repeatedly.
        remoteView = RemoteView.Builder().setContext(this)
            .setBoundingBox(rect).setContinuouslyScan(false).setFormat(0).build()
        // 绑定生命周期回调，传入当前Activity的生命周期
        remoteView?.onCreate(savedInstanceState)
        // 将扫码View添加到页面根布局中
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The scanner fills the whole root FrameLayout, and the bounding box above limits where
        // codes are recognised.
        findViewById<FrameLayout>(R.id.fl_root_p385).addView(remoteView,params)
    }


    /**
     * The View parameter matches the signature Android requires for layout onClick handlers and is
     * not read.
     */
    fun selectPicture(view: View) {
        val intentToPickPic = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The picked image comes back through onActivityResult under REQUEST_CODE_PHOTO.
        baseStartActivityForResult(intentToPickPic, REQUEST_CODE_PHOTO)
    }

    fun switchLight(view: View) {
        remoteView?.let {
            if (it.lightStatus) {
                it.switchLight()
            } else {
                it.switchLight()
            }
        }
    }

    fun clickFinish(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // With no returned Intent there is no image URI to decode, so nothing happens and the
        // screen stays open.
        if (data == null) {
            return
        }

        if (requestCode == REQUEST_CODE_PHOTO) {
            try {
                // Loads the full image behind the returned content URI. An IOException from this
                // load or the decode leads to the catch below.
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver,data.data)
                // Photo mode tells the decoder it is given a still image rather than camera
                // preview frames.
                val options = HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
                val result = ScanUtil.decodeWithBitmap(this, bitmap, options)
                // Same acceptance rule as the live callback in initListener, so both sources
                // deliver only a non-empty first result.
                if (null != result&&result.isNotEmpty()&&result[0] != null&&!TextUtils.isEmpty(result[0].originalValue)) {
                    setScanResult(result[0])
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Passes an empty string, so the failure is logged by setScanResult before its
                // isNull check decides whether to finish.
                setScanResult("")
            }
        }
    }

    /**
     * 取扫码结果的原始字符串，返回给调用页面
     *
     * @param resultHMS 扫码返回结果
     */
    private fun setScanResult(resultHMS: HmsScan?) {
        // A null HmsScan becomes a null string, which the String overload then screens out.
        setScanResult(resultHMS?.originalValue)

    }

    private fun setScanResult(resultStr: String?) {
        // Logs every incoming value, including null or empty ones, together with the caller's
        // fromIndex.
        KLog.e(this.javaClass,"exception","fromIndex-${fromIndex} -result1-${resultStr}")
        // When UIUtils.isNull rejects the text, no result is set and the activity stays open for
        // another attempt.
        if (UIUtils.isNull(resultStr)) return

        val intent = Intent()

        // Many caller codes share one key. For example, fromIndex 8, 10 or 12 all put the text
        // under "GOODS_LIST_SCANER_RESULT_DATA_02". A fromIndex matching no branch, such as the
        // default -1, leaves the Intent without any extra, yet it is still returned with
        // RESULT_OK.
        when(fromIndex){
            FROM_CURRENT_STOCK -> intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", resultStr)
            FROM_GOODS_LIST ->intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)
            FROM_PROCESS_START_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)

            FROM_PROCESS_PSUAE_START_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)

            FROM_PROCESS_COMPLETE_START_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)

            FROM_PROCESS_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)
            FROM_PROCESS_PSUAE_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)
            FROM_PROCESS_COMPLETE_START_02_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)


            FROM_PROCESS_START_03_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)
            FROM_PROCESS_START_05_CODE -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)
            FROM_PROCESS_START_06_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)

            FROM_PROCESS_START_15_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)
            FROM_PROCESS_PAUSE_15_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)
            FROM_PROCESS_COMPLETE_15_CODE-> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)

            FROM_PROCESS_START_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)
            FROM_PROCESS_PAUSE_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)
            FROM_PROCESS_COMPLETE_TOOL_CODE -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)

            FROM_HWH-> intent.putExtra("CODE_REQUEST_BEAN", resultStr)
            FROM_SHELF_NO-> intent.putExtra("RESULT_BEAN_SHELF_NO", resultStr)

            FROM_CHECK_RANDOM->intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)
            FROM_05_RANDOM->intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)
            FROM_WULIAO_ALLOT,
                FROM_SCAN_XIANG, FROM_PROCESS_WARNING,FROM_BEILIAO_SCAN_XLH, FROM_BEILIAO_SCAN_MACHINE, FROM_BEILIAO_SCAN_FLOTNO
            -> intent.putExtra("RESULT_CODE_BEAN", resultStr)
            FROM_SCAN_LOGIN -> intent.putExtra("RESULT_BEAN_SCAN_LOGIN", resultStr)
            FROM_STOCK_TAKING,FROM_PURCHASE_IN_SCAN
                ,FROM_SELL_OUT_SCAN,
                FROM_SHELF_PAN_DIAN,FROM_SHELF_SEARCH,FROM_SHELF_EDIT_UP,FROM_SHELF_EDIT_UP_LUBING,
                FROM_WAIT_CHECK_SCAN,FROM_WAIT_CHECK_SCAN_FBILLNO,FROM_WAREHOUSE_CHANGE_SCAN_FBILLNO,
                FROM_WAREHOUSE_CHANGE_SCAN,FROM_PRODUCT_IN_MING,FROM_PRODUCT_IN_MING02,
                FROM_PURCHASE_IN_SCAN_FBILLNO,FROM_SELL_OUT_MINGXI,XLH_WAREHOUSE_IN,FROM_PRODUCT_LING_LIAO_ADD,FROM_PRODUCT_LING_LIAO_ADD_02
            -> intent.putExtra("CODE_REQUEST_BEAN", resultStr)
            FROM_PURCHASE_IN,SUPPLY_SELL_ORDER -> intent.putExtra("CODE_02_REQUEST_BEAN", resultStr)
            FROM_SHELF_NO_WITH_ORDER -> intent.putExtra("REQUESTCODE_SHELF_NO_BEAN", resultStr)
            FROM_HAND_CHECK_CODE,FROM_PROCESS_COMPLETE_NO_START, FROM_PROCESS_START_SECOND_CODE,FROM_HAND_CHECK_CODE_RANDOM
            -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", resultStr)
            FROM_HAND_CHECK_02_CODE, FROM_PROCESS_START_SECOND_02_CODE,FROM_HAND_CHECK_02_RANDOM
            -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", resultStr)
            FROM_HAND_CHECK_05_CODE, FROM_PROCESS_START_SECOND_03_CODE
            -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", resultStr)
            FROM_HAND_CHECK_15_CODE, FROM_PROCESS_START_SECOND_15_CODE,FROM_PROCESS_COMPLETE_15_CODE_NO_START
            -> intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", resultStr)
            FROM_HAND_CHECK_TOOL_CODE,FROM_PROCESS_START_SECOND_TOOL_CODE,FROM_TOOL_CODE_RANDOM
            -> intent.putExtra("TOOL_SCANER_RESULT_DATA", resultStr)
            FROM_BEILIAO_LIST -> intent.putExtra("REQUEST_FILT_BEAN", resultStr)
            FROM_PRODUCT_PLAN -> intent.putExtra("REQUEST_CODE_FILT_BEAN", resultStr)
            FROM_SCAN_XLH -> intent.putExtra("SUPPLIER_REQUEST_BEAN", resultStr)
            FROM_WULIU_NO -> intent.putExtra("FROM_RESULT_BEAN_KUAIDI", resultStr)
            FROM_PROCESS_START_07_CODE-> intent.putExtra("GX_NUM_BEAN", resultStr)
            FROM_PROCESS_START_07_CODE_NO_START-> intent.putExtra("GX_NUM_BEAN", resultStr)
        }

        // The caller reads the scanned text back from this Intent using the key chosen above.
        setResult(Activity.RESULT_OK, intent)
        finish()

    }



    //生命周期相关，需要相机等资源的管理，所以跟随Activity的生命周期
    override fun onStart() {
        // RemoteView holds the camera, so it must receive each lifecycle step. It was already
        // given onCreate inside startScanModule.
        super.onStart()
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Forwarding pause lets the scanner release the camera while the screen is not in the
        // foreground.
        remoteView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards destruction so the scanner can free its resources after the activity goes away.
        remoteView?.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    private fun initData() {
    }

    companion object{
        //选择图片
        const val REQUEST_CODE_PHOTO = 300
        /**
         * Side length of the scan box in dp. startScanModule multiplies it by the screen density
         * to get pixels.
         */
        const val SCAN_FRAME_SIZE = 300
        //from
        const val FROM_INDEX_NAME = "FROM_INDEX_NAME"
        //代码表
        const val FROM_CURRENT_STOCK = 5
        const val FROM_GOODS_LIST = 6
        const val FROM_PROCESS_START_CODE = 7

        const val FROM_PROCESS_PSUAE_START_CODE = 9
        const val FROM_PROCESS_COMPLETE_START_CODE = 11
        const val FROM_PROCESS_START_02_CODE = 8

        const val FROM_PROCESS_PSUAE_START_02_CODE = 10
        const val FROM_PROCESS_COMPLETE_START_02_CODE = 12
        const val FROM_PROCESS_START_03_CODE = 13
        const val FROM_PROCESS_START_05_CODE = 15
        const val FROM_PROCESS_START_06_CODE = 16
        const val FROM_PROCESS_START_15_CODE = 17
        const val FROM_PROCESS_PAUSE_15_CODE = 18
        const val FROM_PROCESS_COMPLETE_15_CODE = 19


        const val FROM_PROCESS_START_TOOL_CODE = 20

        const val FROM_PROCESS_PAUSE_TOOL_CODE = 21
        const val FROM_PROCESS_COMPLETE_TOOL_CODE = 22
        const val FROM_HAND_CHECK_02_CODE = 23
        const val FROM_HAND_CHECK_CODE = 25

        const val FROM_HAND_CHECK_TOOL_CODE = 26
        const val FROM_HAND_CHECK_05_CODE = 27
        const val FROM_HAND_CHECK_15_CODE = 28
        const val FROM_PURCHASE_IN = 29
        const val SUPPLY_SELL_ORDER = 33
        const val FROM_PURCHASE_IN_SCAN = 30
        const val FROM_SELL_OUT_SCAN = 31
        const val FROM_HWH = 35
        const val FROM_SHELF_EDIT_UP = 36
        /**
         * Shares the CODE_REQUEST_BEAN key with the other shelf codes in setScanResult.
         */
        const val FROM_SHELF_EDIT_UP_LUBING = 92
        const val FROM_SHELF_SEARCH = 37
        const val FROM_SHELF_PAN_DIAN = 38
        const val FROM_PROCESS_START_07_CODE = 39

        const val FROM_SHELF_NO = 50
        const val FROM_SHELF_NO_WITH_ORDER = 51
        const val FROM_STOCK_TAKING= 52
        const val FROM_PRODUCT_PLAN= 53
        const val FROM_PROCESS_WARNING = 55
        const val FROM_BEILIAO_SCAN_MACHINE = 56
        const val FROM_BEILIAO_SCAN_XLH = 57
        const val FROM_BEILIAO_LIST = 58
        const val FROM_PROCESS_START_SECOND_CODE = 59
        const val FROM_PROCESS_START_SECOND_TOOL_CODE = 60
        const val FROM_PROCESS_START_SECOND_02_CODE = 61
        const val FROM_PROCESS_START_SECOND_03_CODE = 62
        const val FROM_PROCESS_START_SECOND_15_CODE = 63

        const val FROM_HAND_CHECK_CODE_RANDOM = 65

        const val FROM_HAND_CHECK_02_RANDOM = 66
        const val FROM_TOOL_CODE_RANDOM = 67
        const val FROM_05_RANDOM = 68
        const val FROM_CHECK_RANDOM = 69
        const val FROM_WULIU_NO = 70
        /**
         * Codes ending in NO_START are routed to the same keys as their START counterparts.
         */
        const val FROM_PROCESS_COMPLETE_15_CODE_NO_START = 71
        const val FROM_PROCESS_START_07_CODE_NO_START = 72
        const val FROM_PROCESS_COMPLETE_NO_START = 73
        const val FROM_PROCESS_COMPLETE_NO_START_02 = 73
        const val FROM_SCAN_XIANG = 75
        const val FROM_SCAN_LOGIN = 76
        const val FROM_WULIAO_ALLOT = 77
        const val FROM_BEILIAO_SCAN_FLOTNO = 79
        const val FROM_SCAN_XLH = 80 //供应商编码
        const val FROM_WAIT_CHECK_SCAN = 82
        const val FROM_WAIT_CHECK_SCAN_FBILLNO = 81
        const val FROM_WAREHOUSE_CHANGE_SCAN = 85
        const val FROM_PRODUCT_IN_MING = 86
        const val FROM_PRODUCT_IN_MING02 = 87
        const val FROM_SELL_OUT_MINGXI = 88
        const val XLH_WAREHOUSE_IN = 89
        const val FROM_PRODUCT_LING_LIAO_ADD = 90
        const val FROM_PRODUCT_LING_LIAO_ADD_02 = 91
        const val FROM_WAREHOUSE_CHANGE_SCAN_FBILLNO  = 83
        /**
         * Also routed to CODE_REQUEST_BEAN, like the other bill-number scan codes.
         */
        const val FROM_PURCHASE_IN_SCAN_FBILLNO= 78
    }

}
