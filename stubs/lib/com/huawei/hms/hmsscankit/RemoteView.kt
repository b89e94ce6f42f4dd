// Stand-in for Huawei Scan Kit's camera scanning view com.huawei.hms.hmsscankit.RemoteView and its callbacks
// (not served). The camera is a device absent here: the view shows nothing; a picture held up to it (frame)
// is decoded as the kit would and the code found is reported to the result callback.
package com.huawei.hms.hmsscankit

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.widget.FrameLayout
import com.huawei.hms.ml.scan.HmsScan

fun interface OnResultCallback {
    fun onResult(result: Array<HmsScan>)
}

fun interface OnLightVisibleCallBack {
    fun onVisibleChanged(visible: Boolean)
}

class RemoteView private constructor(
    context: Context,
    val boundingBox: Rect?,
    val continuouslyScan: Boolean,
    val format: Int,
) : FrameLayout(context) {

    private var resultCallback: OnResultCallback? = null
    private var lightVisibleCallback: OnLightVisibleCallBack? = null

    /** Whether the torch is on. */
    var lightStatus = false
        private set

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    fun setOnResultCallback(callback: OnResultCallback?) {
        resultCallback = callback
    }

    fun setOnLightVisibleCallback(callback: OnLightVisibleCallBack?) {
        lightVisibleCallback = callback
    }

    /** The camera sees [picture]: the code in it, if any, goes to the result callback. */
    fun frame(picture: android.graphics.Bitmap) {
        val found = ScanUtil.decodeWithBitmap(context, picture, null)
        if (found.isNotEmpty()) resultCallback?.onResult(found)
    }

    /** Turns the torch on or off; returns the new state. */
    fun switchLight(): Boolean {
        lightStatus = !lightStatus
        return lightStatus
    }

    class Builder {
        private var context: Activity? = null
        private var boundingBox: Rect? = null
        private var continuouslyScan = true
        private var format = 0

        fun setContext(context: Activity): Builder = apply { this.context = context }
        fun setBoundingBox(rect: Rect?): Builder = apply { boundingBox = rect }
        fun setContinuouslyScan(continuously: Boolean): Builder = apply { continuouslyScan = continuously }
        fun setFormat(format: Int): Builder = apply { this.format = format }

        fun build() = RemoteView(checkNotNull(context) { "setContext first" }, boundingBox, continuouslyScan, format)
    }
}
