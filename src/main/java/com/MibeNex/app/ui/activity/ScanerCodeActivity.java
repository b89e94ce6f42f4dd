/*
 * Scans a barcode from the camera preview or from a gallery image and hands back the decoded text.
 * onCreate reads which caller opened the screen into fromIndex, starts the scan-line animation and
 * initialises CameraXManager. onResume opens the camera once a preview surface exists and creates
 * the CaptureActivityHandler; onPause quits that handler and closes the driver, so the camera is
 * held only while the screen is in the foreground. A camera result reaching handleDecode, or a
 * gallery image decoded in onActivityResult, goes to the static listener when one is set;
 * otherwise handleDecode returns it in a result Intent under a key chosen by fromIndex, and a
 * gallery result is shown in a toast.
 */
package com.MibeNex.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.scaner.CameraXManager;
import com.MibeNex.app.scaner.CaptureActivityHandler;
import com.MibeNex.app.scaner.InactivityTimer;
import com.MibeNex.app.scaner.OnRxScanerListener;
import com.MibeNex.app.scaner.RxPhotoTool;
import com.MibeNex.app.scaner.RxQrBarTool;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanerCodeActivity extends BaseActivity {
    private RelativeLayout mContainer = null;
    private RelativeLayout mCropLayout = null;
    private int mCropWidth = 0;
    private int mCropHeight = 0;
    /**
     * Tracks whether the preview surface currently exists: set in surfaceCreated and cleared in
     * surfaceDestroyed, so onResume knows whether to open the camera at once or wait for the
     * callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private CaptureActivityHandler handler;
    /**
     * True means the light is off; light() reads it to choose between openLight and offLight and
     * then flips it.
     */
    private boolean mFlashing = true;
    private ImageView mIvLight;
    /**
     * Static, so it outlives any single instance. While null, camera results go back through
     * setResult and picture results through toasts; while set, both kinds go to it instead and the
     * screen does not finish. onDestroy clears it.
     */
    private static OnRxScanerListener mScanerListener;


    /**
     * Caller codes passed in the FROM_INDEX_NAME extra. handleDecode turns each into the extra key
     * of the returned Intent, and several codes share one key.
     */
    public static final int FROM_GOODS_LIST = 6;
    /**
     * 条码功能-开始功能1-代码
     */
    public static final int FROM_PROCESS_START_CODE = 7;
    /**
     * 条码功能-开始功能1-其他
     */
    public static final int FROM_PROCESS_START_02_CODE = 8;
    /**
     * 条码功能-开始功能1-暂停处理-扫描代码
     */
    public static final int FROM_PROCESS_PSUAE_START_CODE = 9;
    /**
     * 条码功能-开始功能1-暂停处理-扫描其他
     */
    public static final int FROM_PROCESS_PSUAE_START_02_CODE = 10;
    /**
     * 条码功能-开始功能1-完成处理-扫描代码
     */
    public static final int FROM_PROCESS_COMPLETE_START_CODE = 11;
    /**
     * 条码功能-开始功能1-完成处理-扫描其他
     */
    public static final int FROM_PROCESS_COMPLETE_START_02_CODE = 12;

    /**
     * 条码功能-开始功能2-代码
     */
    public static final int FROM_PROCESS_START_03_CODE = 13;
    /**
     * 条码功能-开始功能5-代码
     */
    public static final int FROM_PROCESS_START_05_CODE = 15;
    /**
     * 条码功能-开始功能6-代码
     */
    public static final int FROM_PROCESS_START_06_CODE = 16;
    /**
     * 条码功能-开始功能15-代码
     */
    public static final int FROM_PROCESS_START_15_CODE = 17;
    /**
     * 条码功能-开始功能15-暂停处理-扫描代码
     */
    public static final int FROM_PROCESS_PAUSE_15_CODE = 18;
    /**
     * 条码功能-开始功能15-完成处理-扫描代码
     */
    public static final int FROM_PROCESS_COMPLETE_15_CODE = 19;
    /**
     * 条码功能-开始功能加工工具-扫描
     */
    public static final int FROM_PROCESS_START_TOOL_CODE = 20;

    /**
     * 条码功能-开始功能加工工具-暂停处理-扫描
     */
    public static final int FROM_PROCESS_PAUSE_TOOL_CODE = 21;

    /**
     * 条码功能-开始功能加工工具-完成处理-扫描
     */
    public static final int FROM_PROCESS_COMPLETE_TOOL_CODE = 22;

    /**
     * 条码功能-检查02-扫描
     */
    public static final int FROM_HAND_CHECK_02_CODE = 23;

    /**
     * 条码功能-检查01-扫描
     */
    public static final int FROM_HAND_CHECK_CODE = 25;

    /**
     * 条码功能-检查加工工具-扫描
     */
    public static final int FROM_HAND_CHECK_TOOL_CODE = 26;
    /**
     * 条码功能-检查05-扫描
     */
    public static final int FROM_HAND_CHECK_05_CODE = 27;
    /**
     * 条码功能-检查15-扫描
     */
    public static final int FROM_HAND_CHECK_15_CODE = 28;

    /**
     * 条码功能-采购入库-扫描
     */
    public static final int FROM_PURCHASE_IN = 29;
    /**
     * 条码功能-采购入库-两次扫描
     */
    public static final int FROM_PURCHASE_IN_SCAN = 30;
    /**
     * 条码功能-销售出库-两次扫描
     */
    public static final int FROM_SELL_OUT_SCAN = 31;
    /**
     * 条码功能-销售出库-扫描
     */
    public static final int FROM_SELL_OUT = 32;
    /**
     * 供应商订单
     */
    public static final int SUPPLY_SELL_ORDER = 33;
    /**
     * 条码功能-查询当前库存-代码扫描
     */
    public static final int FROM_CURRENT_STOCK = 5;

    /**
     * Key of the int extra read in onCreate. When it is absent, fromIndex stays -1, which matches
     * no case in handleDecode, so the Intent comes back with no extra.
     */
    public static  final  String  FROM_INDEX_NAME  = "FROM_INDEX_NAME";
    private  int  fromIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner_code);
        fromIndex  =  getIntent().getIntExtra(FROM_INDEX_NAME,-1);
        initView();
        initScanerAnimation();
        // CameraXManager must be initialised before any initCamera call, which uses
        // CameraXManager.get().
        CameraXManager.init(this);
        // Starting false makes the first onResume register the surface callback rather than open
        // the camera on a surface that is not ready.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface survives a pause that does not destroy it, for example a trip to the
        // gallery, so the camera can be reopened directly; otherwise opening waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The guard keeps initCamera to one run per surface, even if the callback is
                    // registered again on a later onResume while the surface is still pending.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Resetting here makes the next onResume wait for a fresh surface instead of
                    // opening the camera on a dead one.
                    hasSurface = false;
                }
            });
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // handler is non-null here only when initCamera ran synchronously above; on the callback
        // path it is created later, so no focus request is sent from this point.
        if (handler != null) {
            // 触发一次自动对焦
            if (!isDestroyed()) {
                Message message = Message.obtain();
                message.what = R.id.auto_focus;
                // The 150 ms delay gives the just-opened camera time to start before the handler
                // receives the auto_focus message.
                handler.sendMessageDelayed(message, 150L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Stopping the handler before closing the driver keeps decoding from touching a closed
            // camera. Setting it to null makes initCamera build a fresh handler on the next
            // resume.
            handler.quitSynchronously();
            handler = null;
        }
        // Releases the camera on every pause; initCamera reopens it through openDriver.
        CameraXManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        // Clears the shared static listener so a later instance does not report to a receiver that
        // belonged to this one.
        mScanerListener = null;
        super.onDestroy();
    }

    private void initView() {
        mIvLight = (ImageView) findViewById(R.id.top_mask);
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

        // The check only shows a toast; no permission request is made here. If the camera cannot
        // be opened, initCamera swallows the exception and no handler is created.
        if (!hasPermission(new String[]{Manifest.permission.CAMERA})) {
            UIUtils.showToastDefault("请同意相关的权限的请求");
        }
    }

    /**
     * 初始化扫描线动画
     */
    private void initScanerAnimation() {
        ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // X stays at full scale while Y grows from 0 to 1. With the default top-left pivot, the
        // scan line grows downward from the top over 600 ms. A repeat count of -1 with RESTART
        // loops it forever.
        ScaleAnimation mAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(600);
        mQrLineView.startAnimation(mAnimation);
    }

    public void setCropWidth(int cropWidth) {
        mCropWidth = cropWidth;
        // The crop size is kept both in this instance and as static state on CameraXManager, which
        // any other user of the manager shares.
        CameraXManager.FRAME_WIDTH = mCropWidth;

    }

    public void setCropHeight(int cropHeight) {
        mCropHeight = cropHeight;
        CameraXManager.FRAME_HEIGHT = mCropHeight;

    }

    /**
     * Dispatches clicks by view id: back finishes the screen, the mask view toggles the light, and
     * the picture button opens the gallery, whose result returns through onActivityResult. Any
     * other id is ignored.
     */
    public void btn(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_mask:
                light();
                break;
            case R.id.top_openpicture:
                RxPhotoTool.openLocalImage(this);
                break;
        }
    }

    /**
     * 闪光灯开关
     */
    private void light() {
        if (mFlashing) {
            mFlashing = false;
            CameraXManager.get().openLight();
        } else {
            mFlashing = true;
            CameraXManager.get().offLight();
        }

    }

    /**
     * 初始化相机
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraXManager.get().openDriver(surfaceHolder);
            Point point = CameraXManager.get().getCameraResolution();
            // The resolution's y becomes the width and its x the height, so the preview dimensions
            // are swapped relative to the Point.
            AtomicInteger width = new AtomicInteger(point.y);
            AtomicInteger height = new AtomicInteger(point.x);

            // Maps the on-screen crop box into camera pixels by scaling with the container size.
            // Multiplying before dividing keeps precision, and the integer division truncates.
            // Example: with a resolution of (1920, 1080), a 720×1280 container and a 480×480 crop
            // box, cropWidth = 480*1080/720 = 720 and cropHeight = 480*1920/1280 = 720. A
            // container that is not yet laid out has width 0, so the division throws
            // ArithmeticException.
            int cropWidth = mCropLayout.getWidth() * width.get() / mContainer.getWidth();
            int cropHeight = mCropLayout.getHeight() * height.get() / mContainer.getHeight();

            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        // Keeps one handler per resume cycle; onPause nulls it so the next cycle creates a new
        // one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);

        }
    }


    /*
    ------------------------------------------------------------------------
    -----------------------相册识别二维码---------------------------
    ------------------------------------------------------------------------
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored and the scanner simply resumes.
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver resolver = getContentResolver();
            Uri uri = data.getData();
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                // A null result means no code was found in the image, and it is reported exactly
                // like a failed read.
                Result result = RxQrBarTool.decodeFromPhoto(photo);
                if (result != null) {
                    if (mScanerListener == null) {
                        initResult(result);
                    } else {
                        mScanerListener.onSuccess("From to Picture", result);
                    }
                } else {
                    if (mScanerListener == null) {
                        UIUtils.showToastDefault("图片识别失败.");
                    } else {
                        mScanerListener.onFail("From to Picture", "图片识别失败");
                    }

                }

            } catch (IOException e) {
                // A read failure is logged and reported the same way as a failed decode.
                e.printStackTrace();
                if (mScanerListener == null) {
                    UIUtils.showToastDefault("图片识别失败.");
                } else {
                    mScanerListener.onFail("From to Picture", "图片识别失败");
                }
            }

        }

    }

    /**
     * 处理扫描结果
     *
     * @param result
     */
    private void initResult(Result result) {
        // Only QR_CODE and EAN_13 get a specific label; any other format, for example CODE_128,
        // keeps the default 其他.
        String type = "其他";

        BarcodeFormat format = result.getBarcodeFormat();
        String resultStr = result.getText();

        if (BarcodeFormat.QR_CODE.equals(format)) {
            type = "二维码";
        } else if (BarcodeFormat.EAN_13.equals(format)) {
            type = "条形码";
        }
        UIUtils.showToastDefault("扫描类型:" + type + "扫描结果：" + resultStr);

    }

    public void handleDecode(Result rawResult) {
        inactivityTimer.onActivity();
        String result = rawResult.getText();
        KLog.e(getClass(),"runtime",result);
        // Without a listener, the decoded text is returned to the caller and this screen finishes.
        if (mScanerListener == null) {
            KLog.e(ScanerCodeActivity.class,"exception","result1-"+result);
            Intent intent = new Intent();
            // Codes map to extra keys many-to-one. For example, 6, 7, 9, 11 and 25 all use
            // GOODS_LIST_SCANER_RESULT_DATA. The similar pair 29 and 30 differ: 29 uses
            // CODE_02_REQUEST_BEAN and 30 uses CODE_REQUEST_BEAN. A caller must read the key that
            // matches the code it sent.
            switch (fromIndex) {

                case FROM_CURRENT_STOCK:
                    intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", result);
                    break;
                case FROM_GOODS_LIST://物品列表
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_START_CODE://物品列表功能开始功能
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_PSUAE_START_CODE://暂停
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_COMPLETE_START_CODE://完成处理
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_START_02_CODE://物品列表功能开始功能2
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", result);
                    break;
                case FROM_PROCESS_PSUAE_START_02_CODE://暂停
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", result);
                    break;
                case FROM_PROCESS_COMPLETE_START_02_CODE://完成
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", result);
                    break;
                case FROM_PROCESS_START_03_CODE://物品列表功能开始功能3
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", result);
                    break;
                case FROM_PROCESS_START_05_CODE://物品列表功能开始功能05
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", result);
                    break;
                case FROM_PROCESS_START_06_CODE://物品列表功能开始功能06
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", result);
                    break;
                case FROM_PROCESS_START_15_CODE://物品列表功能开始功能15
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", result);
                    break;
                case FROM_PROCESS_PAUSE_15_CODE://暂停
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", result);
                    break;
                case FROM_PROCESS_COMPLETE_15_CODE://完成
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", result);
                    break;
                case FROM_PROCESS_START_TOOL_CODE://工具
                    intent.putExtra("TOOL_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_PAUSE_TOOL_CODE://暂停
                    intent.putExtra("TOOL_SCANER_RESULT_DATA", result);
                    break;
                case FROM_PROCESS_COMPLETE_TOOL_CODE://完成
                    intent.putExtra("TOOL_SCANER_RESULT_DATA", result);
                    break;
                case FROM_HAND_CHECK_02_CODE://检查 02
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_02", result);
                    break;

                case FROM_HAND_CHECK_CODE://检查 01
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA", result);
                    break;
                case FROM_HAND_CHECK_TOOL_CODE://检查工具
                    intent.putExtra("TOOL_SCANER_RESULT_DATA", result);
                    break;
                case FROM_HAND_CHECK_05_CODE://检查 05
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_03", result);
                    break;
                case FROM_HAND_CHECK_15_CODE://检查 15
                    intent.putExtra("GOODS_LIST_SCANER_RESULT_DATA_15", result);
                    break;
                case FROM_PURCHASE_IN://采购入库
                    intent.putExtra("CODE_02_REQUEST_BEAN", result);
                    break;
                case FROM_PURCHASE_IN_SCAN://采购入库
                    intent.putExtra("CODE_REQUEST_BEAN", result);
                    break;
                case FROM_SELL_OUT_SCAN://销售出库
                    intent.putExtra("CODE_REQUEST_BEAN", result);
                    break;
                case FROM_SELL_OUT://销售出库
                    intent.putExtra("CODE_02_REQUEST_BEAN", result);
                    break;
                case SUPPLY_SELL_ORDER://供应商订单
                    intent.putExtra("CODE_02_REQUEST_BEAN", result);
                    break;
            }
            // RESULT_OK is set even when fromIndex matched no case, so the caller has to handle an
            // Intent with no extra.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The listener path neither sets a result nor finishes, so the screen stays open and
            // control passes to the listener.
            mScanerListener.onSuccess("From to Camera", rawResult);
        }

    }

    /**
     * Returns null before initCamera succeeds and after onPause, so callers must check for null
     * before posting messages.
     */
    public Handler getHandler() {
        return handler;
    }

}
