/*
 * Holds one lazily created, process-wide instance whose selected files and maxCount persist across
 * folders until callers change them.
 */
package com.MibeNex.app.utils

import com.MibeNex.app.bean.FileBean

/**
 * 文件选择的共享状态：已选文件在各文件夹之间保留
 */
class PickerManager private constructor() {

    /** 已选的文件 */
    val files: MutableList<FileBean> = ArrayList()

    /** 最多可选数量 */
    var maxCount = 9

    companion object {
        @JvmStatic
        val instance: PickerManager by lazy { PickerManager() }
    }
}
