/*
 * Posts the activity's finish on the main looper after five minutes. onActivity cancels and
 * re-posts it, so the countdown restarts, and shutdown cancels it; the constructor starts the
 * first countdown.
 */
package com.MibeNex.app.scaner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页无操作计时：5 分钟内没有新的扫码结果就关闭页面，省电
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(Activity activity) {
        // One Runnable is kept so removeCallbacks can match the exact instance that was posted.
        finishTask = activity::finish;
        onActivity();
    }

    /**
     * 有操作，重新计时
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * 停止计时
     */
    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
