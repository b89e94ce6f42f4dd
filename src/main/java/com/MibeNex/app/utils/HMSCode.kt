/*
 * Renders strings as QR code bitmaps through ScanUtil.buildBitmap, black on white with a one-unit
 * margin. One overload takes a pixel size from the caller; the other uses a fixed 120 dp square
 * converted with UIUtils.dip2px. Both pre-create a bitmap of the target size, so a WriterException
 * still returns a bitmap of that size. The generators live on the companion, so callers do not
 * need the lazily created instance.
 */
package com.MibeNex.app.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.hmsscankit.WriterException
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan

class HMSCode private constructor() {

    companion object {
        /**
         * The instance is built on first access, and the SYNCHRONIZED mode means concurrent first
         * readers get one shared object.
         */
        val instance: HMSCode by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HMSCode()
        }

        /**
         * 生成二维码
         */
        fun creatQRCode(codeStr: String, width: Int, height: Int): Bitmap {
            //调用ScanUtil.buildBitmap接口生成二维码。
            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // Background white, module color black, margin 1; these options are passed to
            // buildBitmap together with the requested size.
            val option: HmsBuildBitmapOption =
                HmsBuildBitmapOption.Creator().setBitmapBackgroundColor(Color.WHITE).setBitmapColor(
                    Color.BLACK
                ).setBitmapMargin(1).create()

            // If buildBitmap throws WriterException, the error is logged and the blank RGB_565
            // bitmap from above, of the requested width and height, is returned.
            try {

                bitmap = ScanUtil.buildBitmap(
                    codeStr, HmsScan.QRCODE_SCAN_TYPE, width, height, option
                )
            } catch (e: WriterException) {
                KLog.e(
                    HMSCode.javaClass, "buildBitmap", e
                )
            }
            return bitmap
        }

        /**
         * 生成二维码
         */
        fun creatQRCode(codeStr: String): Bitmap {
            //调用ScanUtil.buildBitmap接口生成二维码。
            var bitmap = Bitmap.createBitmap(
                UIUtils.dip2px(120), UIUtils.dip2px(120),
                Bitmap.Config.RGB_565
            )
            // Same color and margin options as the sized overload, so both produce matching codes.
            val option: HmsBuildBitmapOption =
                HmsBuildBitmapOption.Creator().setBitmapBackgroundColor(Color.WHITE).setBitmapColor(
                    Color.BLACK
                ).setBitmapMargin(1).create()

            try {

                // The size is 120 dp converted to pixels on each call; on failure, the pre-created
                // bitmap of that same size is returned instead.
                bitmap = ScanUtil.buildBitmap(
                    codeStr,
                    HmsScan.QRCODE_SCAN_TYPE,
                    UIUtils.dip2px(120),
                    UIUtils.dip2px(120),
                    option
                )
            } catch (e: WriterException) {
                KLog.e(
                    HMSCode.javaClass, "buildBitmap", e
                )
            }
            return bitmap
        }
    }
}
