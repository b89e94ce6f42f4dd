/*
 * Wraps the android.hardware.Camera API as a process-wide singleton for the scanner. init must run
 * once before get returns an instance; openDriver then opens the camera, picks a preview size and
 * turns the on-screen preview by 90 degrees. startPreview and stopPreview keep the previewing
 * flag, and frame and focus requests do nothing unless it is set. Frames leave one at a time
 * through a one-shot callback as handler messages, and the static FRAME_WIDTH and FRAME_HEIGHT
 * tell the decoder how much of the frame's centre to read.
 */
package com.MibeNex.app.scaner;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机（后置摄像头，竖屏预览）。
 * 预览帧是横向的，识别时转成竖向，再取中间 FRAME_WIDTH x FRAME_HEIGHT 的区域（由扫码页按取景框算出）。
 */
@SuppressWarnings("deprecation")
public final class CameraXManager {

    /** 识别区域的宽高（竖向预览帧的像素），不大于 0 时识别整帧 */
    public static int FRAME_WIDTH = -1;
    public static int FRAME_HEIGHT = -1;

    /**
     * Null until init runs; get returns null before that.
     */
    private static CameraXManager cameraManager;

    private final Context context;
    private Camera camera;
    /** 预览尺寸，x 为横向帧的宽 */
    private Point cameraResolution;
    private boolean previewing;

    private CameraXManager(Context context) {
        // init passes the application context here, so the singleton does not keep an activity
        // alive.
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls keep the first instance and ignore their context argument.
        if (cameraManager == null) {
            cameraManager = new CameraXManager(context.getApplicationContext());
        }
    }

    public static CameraXManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并把预览显示到 holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // the device has none, which the next check turns into an IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // The preview size must be set before startPreview; cameraResolution is later sent as
            // the width and height of every frame.
            cameraResolution = findPreviewSize(parameters);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
            // Only the on-screen preview is turned for portrait; the frame bytes stay landscape,
            // which is why the decoder rotates them itself.
            camera.setDisplayOrientation(90);
        }
    }

    /**
     * 选最接近屏幕（横过来）大小的预览尺寸
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are compared in landscape form, screen long side against size width. Example:
        // screen 1080x2340 with candidates 1920x1080 and 2340x1080 gives differences 420 and 0, so
        // 2340x1080 is chosen.
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The camera's current preview size is the fallback when no supported list is given; on a
        // tie the earlier size in the list is kept, because only a strictly smaller difference
        // replaces it.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void closeDriver() {
        if (camera != null) {
            // Releasing the camera also ends its preview, so previewing is reset along with it.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot callback so no frame is delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览，发给 handler：what 为 message，arg1/arg2 为帧宽高，obj 为 NV21 数据
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The one-shot callback fires for the next frame only, so the receiver must ask again
            // for each further frame; the message carries the raw bytes with width and height
            // taken from cameraResolution.
            camera.setOneShotPreviewCallback((data, c) ->
                    handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget());
        }
    }

    /**
     * 对焦一次，完成后 1.5 秒再发 message 给 handler，以便持续对焦
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            try {
                // The message is sent 1500 ms after focusing ends, whether it succeeded or not;
                // the receiver calls this method again, which keeps focus running in a loop.
                camera.autoFocus((success, c) -> handler.sendEmptyMessageDelayed(message, 1500L));
            } catch (RuntimeException e) {
                // 不支持自动对焦的相机
            }
        }
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * The flash mode is set only when the camera lists it as supported; otherwise, as with no open
     * camera, the call changes nothing.
     */
    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }
}
