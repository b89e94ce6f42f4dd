/*
 * Decides which entries a directory listing keeps: directories always, and files only when their
 * name ends with a dot plus a listed extension, ignoring case.
 */
package com.MibeNex.app.utils

import java.io.File
import java.io.FileFilter

/**
 * 文件选择过滤：文件夹都保留；文件按扩展名过滤，类型为空时全部保留
 * @param mTypes 扩展名，如 arrayOf("jpg", "pdf")
 */
class FileSelectFilter(private val mTypes: Array<String>) : FileFilter {

    override fun accept(file: File): Boolean {
        if (file.isDirectory || mTypes.isEmpty()) {
            return true
        }
        return mTypes.any { file.name.endsWith(".$it", ignoreCase = true) }
    }
}
