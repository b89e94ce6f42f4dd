/*
 * Derives a stable device id by joining ANDROID_ID, when present, with the Build brand, model,
 * device, hardware and board strings, then hashing that text with SHA-1 and hex-encoding each
 * byte.
 */
package com.MibeNex.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/**
 * 设备唯一标识
 */
object DeviceIdUtil {

    /**
     * ANDROID_ID 与设备硬件信息拼接后取 SHA-1，得到 40 位小写十六进制串；同一台设备每次结果相同。
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val builder = StringBuilder()
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // When UIUtils.isNull rejects ANDROID_ID, the hash depends only on the Build fields.
        if (!UIUtils.isNull(androidId)) {
            builder.append(androidId)
        }
        builder.append(Build.BRAND)
            .append(Build.MODEL)
            .append(Build.DEVICE)
            .append(Build.HARDWARE)
            .append(Build.BOARD)
        val digest = MessageDigest.getInstance("SHA-1").digest(builder.toString().toByteArray())
        // %02x pads each byte to two digits, so the 20 digest bytes always give 40 characters; a
        // byte of 0x0a becomes "0a".
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
