// Stand-in for Huawei Scan Kit's com.huawei.hms.hmsscankit.ScanUtil and WriterException (not served): decodes
// codes in a Bitmap and draws QR codes, both through zxing.
package com.huawei.hms.hmsscankit

import android.content.Context
import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

class WriterException(message: String?) : Exception(message)

object ScanUtil {
    /** The code found in the bitmap, or an empty array. */
    @JvmStatic
    fun decodeWithBitmap(context: Context?, bitmap: Bitmap?, options: HmsScanAnalyzerOptions?): Array<HmsScan> {
        if (bitmap == null) return emptyArray()
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val hints = HashMap<DecodeHintType, Any>()
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        if (options?.photoMode == true) hints[DecodeHintType.TRY_HARDER] = true
        return try {
            val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels))), hints)
            // Every format except QR gets type 0 here, whereas Scan Kit gives each format its own
            // type constant.
            val type = if (result.barcodeFormat == BarcodeFormat.QR_CODE) HmsScan.QRCODE_SCAN_TYPE else 0
            arrayOf(HmsScan(result.text, type))
        } catch (e: ReaderException) {
            emptyArray()
        }
    }

    /** Draws content as a code of the given type (QRCODE_SCAN_TYPE only) on a width x height bitmap. */
    @JvmStatic
    @Throws(WriterException::class)
    fun buildBitmap(content: String?, type: Int, width: Int, height: Int, option: HmsBuildBitmapOption?): Bitmap {
        if (content.isNullOrEmpty()) throw WriterException("content is empty")
        if (width <= 0 || height <= 0) throw WriterException("bad size ${width}x$height")
        // Only QR codes are drawn here. Scan Kit's buildBitmap also draws other formats, such as
        // Data Matrix, PDF417 and Code 128, where this stub throws.
        if (type != HmsScan.QRCODE_SCAN_TYPE) throw WriterException("unsupported scan type $type")
        val opt = option ?: HmsBuildBitmapOption.Creator().create()
        val hints = mapOf(EncodeHintType.MARGIN to opt.margin, EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = try {
            MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: com.google.zxing.WriterException) {
            throw WriterException(e.message)
        }
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) opt.bitmapColor else opt.backgroundColor }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
