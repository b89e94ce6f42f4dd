/*
 * isSelected is declared outside the constructor, so equals, hashCode and copy ignore it.
 */
package com.MibeNex.app.bean

import java.io.File

/**
 * 文件选择列表中的一个文件或文件夹
 */
data class FileBean(
    val mFile: File,
    val name: String?,
    val path: String,
    val fileType: FileTypeBean?
) {
    var isSelected: Boolean = false
}
