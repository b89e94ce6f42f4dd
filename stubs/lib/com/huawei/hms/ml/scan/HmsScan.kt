// Stand-in for Huawei Scan Kit's com.huawei.hms.ml.scan classes (not served): HmsScan (a decoded code),
// HmsScanAnalyzerOptions and HmsBuildBitmapOption with their Creators.
package com.huawei.hms.ml.scan

import android.graphics.Color

/** scanType: QRCODE_SCAN_TYPE for a QR code, 0 for other formats. */
class HmsScan(@JvmField val originalValue: String?, @JvmField val scanType: Int) {
    companion object {
        const val QRCODE_SCAN_TYPE = 1
    }
}

/** photoMode: the input is a still picture, so decoding may take longer and look harder. */
class HmsScanAnalyzerOptions private constructor(val photoMode: Boolean) {
    class Creator {
        private var photoMode = false

        fun setPhotoMode(photoMode: Boolean): Creator = apply { this.photoMode = photoMode }

        fun create() = HmsScanAnalyzerOptions(photoMode)
    }
}

/** Colours of the code's modules and background, and the margin in modules round the code. */
class HmsBuildBitmapOption private constructor(val bitmapColor: Int, val backgroundColor: Int, val margin: Int) {
    class Creator {
        private var bitmapColor = Color.BLACK
        private var backgroundColor = Color.WHITE
        private var margin = 1

        fun setBitmapColor(color: Int): Creator = apply { bitmapColor = color }

        fun setBitmapBackgroundColor(color: Int): Creator = apply { backgroundColor = color }

        fun setBitmapMargin(margin: Int): Creator = apply { this.margin = margin }

        fun create() = HmsBuildBitmapOption(bitmapColor, backgroundColor, margin)
    }
}
