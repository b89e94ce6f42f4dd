/*
 * Runs a decode loop between the main thread and a background thread named decode. The constructor
 * starts the preview and asks for one frame; the decode thread rotates and crops it, runs the
 * reader and posts success or failure to the activity's handler. Failure asks for the next frame
 * while state is PREVIEW; success moves to SUCCESS, which stops both further frames and the focus
 * loop. quitSynchronously moves to DONE, stops the preview and ends the thread.
 */
package com.MibeNex.app.scaner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.MibeNex.app.R;
import com.MibeNex.app.ui.activity.ScanerCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码页的消息处理（主线程）：开始预览后逐帧交给识别线程，识别失败取下一帧，
 * 识别成功交给 ScanerCodeActivity.handleDecode；R.id.auto_focus 消息触发持续对焦。
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE goes to the decode thread's handler; the other two codes come back to this
     * main-thread handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanerCodeActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(ScanerCodeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // One reader per handler, captured only by the decode thread's handler, so decoding always
        // runs on that thread.
        final MultiFormatReader reader = new MultiFormatReader();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // CameraXManager.init must have run before this, since get() returns null otherwise; with
        // no open camera the preview and frame requests here do nothing.
        CameraXManager.get().startPreview();
        state = State.PREVIEW;
        CameraXManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        // Focus is asked for again only while scanning; after a result or quit the loop stops at
        // its next tick.
        if (message.what == R.id.auto_focus) {
            if (state == State.PREVIEW) {
                CameraXManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            // Nothing requests another frame on this path, so scanning stays stopped after a
            // result until a new handler starts it.
            activity.handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            if (state == State.PREVIEW) {
                CameraXManager.get().requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /**
     * 识别线程：横向帧转成竖向，取中间的识别区域解码，结果发回扫码页当前的 handler
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        // NV21 的亮度部分顺时针旋转 90 度
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the luminance plane 90 degrees clockwise: source pixel (x, y) goes to row
                // x, column height-1-y of an image height pixels wide. Example: width 4, height 2
                // puts pixel (0,0) at index 1 and pixel (3,1) at index 6. Only the first
                // width*height bytes are read, so colour data is ignored.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        int frameWidth = CameraXManager.FRAME_WIDTH > 0 ? Math.min(CameraXManager.FRAME_WIDTH, rotatedWidth) : rotatedWidth;
        int frameHeight = CameraXManager.FRAME_HEIGHT > 0 ? Math.min(CameraXManager.FRAME_HEIGHT, rotatedHeight) : rotatedHeight;
        // The crop is centred, and requested sizes larger than the frame were clamped above.
        // Example: a rotated frame of 1080x1920 with a 600x600 area gives left 240 and top 660.
        int left = (rotatedWidth - frameWidth) / 2;
        int top = (rotatedHeight - frameHeight) / 2;
        Result result = null;
        try {
            // The final false means the image is not flipped horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    left, top, frameWidth, frameHeight, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有可识别的码
        } finally {
            // Reset after every attempt, found or not, so state kept by decodeWithState does not
            // carry into the next frame.
            reader.reset();
        }
        // The handler is read from the activity on each frame; when it is null the result is
        // dropped and no further frame is requested, which ends the loop.
        Handler handler = activity.getHandler();
        if (handler != null) {
            if (result != null) {
                Message.obtain(handler, DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(handler, DECODE_FAILED).sendToTarget();
            }
        }
    }

    /**
     * 停止预览和识别线程，丢弃尚未处理的消息
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraXManager.get().stopPreview();
        // quit stops the decode looper, and join then waits at most 500 ms for the thread to
        // finish; pending success and failure messages are removed from this queue afterwards.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared when it threw.
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
