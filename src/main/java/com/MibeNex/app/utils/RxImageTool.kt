/*
 * Decodes an image file by reading all of its bytes into memory and passing them to BitmapFactory,
 * with no downsampling, so large images are decoded at full size.
 */
package com.MibeNex.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * 图片工具
 */
object RxImageTool {

    /**
     * 读出文件的全部字节并解码为 Bitmap；文件不存在或不是图片时为 null
     */
    @JvmStatic
    fun getArrayBitmap(path: String): Bitmap? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        val bytes = file.readBytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
