/*
 * A Handler that passes each message to a Callback held only weakly, so pending messages do not
 * keep the callback reachable; once it is collected, messages are dropped.
 */
package com.MibeNex.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有Callback的Handler
 */
public class HandlerWeakReference extends Handler {
    private WeakReference<Callback> mWeakReference;

    public HandlerWeakReference(Callback callback) {
        // Binds to the Looper of the constructing thread.
        super();
        mWeakReference = new WeakReference<>(callback);
    }

    public HandlerWeakReference(Callback callback, Looper looper) {
        super(looper);
        mWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the callback is collected are ignored.
        Callback callback = mWeakReference != null ? mWeakReference.get() : null;
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
