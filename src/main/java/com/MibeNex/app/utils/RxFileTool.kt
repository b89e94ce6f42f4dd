/*
 * Holds stateless file helpers. They list a directory through FileSelectFilter into FileBean rows
 * with image files tagged, format byte sizes, resolve a content or document Uri back to a
 * filesystem path through UIUtils queries, delete or rename files, and build a view Intent that
 * exposes the file through FileProvider.
 */
package com.MibeNex.app.utils

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.MibeNex.app.R
import com.MibeNex.app.bean.FileBean
import com.MibeNex.app.bean.FileTypeBean
import java.io.File
import java.text.DecimalFormat

/**
 * 文件工具
 */
object RxFileTool {

    /**
     * 图片类型：列表里以缩略图显示，图标不会用到；其余文件没有类型，显示默认图标
     */
    private val IMAGE_TYPE = FileTypeBean("IMG",
        arrayOf("jpg", "jpeg", "png", "gif", "bmp", "webp"),
        R.mipmap.file_picker_def)

    /**
     * 可读的文件大小，如 1536 -> "1.5 KB"
     */
    @JvmStatic
    fun getReadableFileSize(size: Long): String {
        // Zero and negative sizes both return "0 B", so the loop below only sees positive values.
        if (size <= 0) {
            return "0 B"
        }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var index = 0
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1536
        // becomes 1.5 with index 1, giving "1.5 KB". Sizes of 1024 TB or more stay in TB.
        while (value >= 1024 && index < units.size - 1) {
            value /= 1024
            index++
        }
        // The pattern keeps at most one decimal and groups thousands with the default locale's
        // separator, so 1023 prints as "1,023 B".
        return DecimalFormat("#,##0.#").format(value) + " " + units[index]
    }

    /**
     * 外部存储是否可用
     */
    @JvmStatic
    fun isSDCardEnable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * 列出文件夹下经过滤的文件，文件夹在前，各自按名称排序；路径不是文件夹时为空列表
     */
    @JvmStatic
    fun getFileListByDirPath(path: String, filter: FileSelectFilter?): ArrayList<FileBean> {
        val list = ArrayList<FileBean>()
        // listFiles returns null when the path is not a listable directory, which yields the empty
        // list. A null filter keeps every entry.
        val files = File(path).listFiles(filter) ?: return list
        // false orders before true, so directories come first; names compare lowercased, so
        // "b.txt" precedes "C.txt".
        files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            .forEach {
                list.add(FileBean(it, it.name, it.absolutePath, getFileType(it)))
            }
        return list
    }

    private fun getFileType(file: File): FileTypeBean? {
        if (file.isDirectory) {
            return null
        }
        val extension = file.extension
        // Only the image extension list is checked; every other file gets a null type.
        return if (IMAGE_TYPE.filterType.any { it.equals(extension, ignoreCase = true) }) IMAGE_TYPE else null
    }

    /**
     * 由文件选择器返回的 Uri 得到文件路径，取不到时为空串
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String {
        var path: String? = null
        // Document Uris are handled according to their provider. External storage ids map onto the
        // storage root. Download ids carry either a raw path or a numeric row id. Media ids carry
        // a table name plus a row id.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if (UIUtils.isExternalStorageDocument(uri)) {
                // primary:Download/a.pdf
                val split = docId.split(":")
                // Only the primary volume is resolved; ids on any other volume leave path null,
                // and the method returns "".
                if ("primary".equals(split[0], ignoreCase = true) && split.size > 1) {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (UIUtils.isDownloadsDocument(uri)) {
                if (docId.startsWith("raw:")) {
                    // Drops the four-character "raw:" prefix, leaving the absolute path.
                    path = docId.substring(4)
                } else {
                    // A non-numeric id makes toLongOrNull return null, so path stays unresolved
                    // instead of a NumberFormatException being thrown.
                    val id = docId.toLongOrNull()
                    if (id != null) {
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), id)
                        path = UIUtils.getDataColumn(context, contentUri, null, null)
                    }
                }
            } else if (UIUtils.isMediaDocument(uri)) {
                // image:1234
                val split = docId.split(":")
                val contentUri = when (split[0]) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Files.getContentUri("external")
                }
                if (split.size > 1) {
                    path = UIUtils.getDataColumn(context, contentUri, "_id=?", arrayOf<String?>(split[1]))
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            path = if (UIUtils.isGooglePhotosUri(uri)) {
                uri.lastPathSegment
            } else {
                UIUtils.getDataColumn(context, uri, null, null)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            path = uri.path
        }
        return path ?: ""
    }

    /**
     * 删除文件或整个文件夹
     */
    @JvmStatic
    fun deleteFile(file: File): Boolean {
        return file.deleteRecursively()
    }

    /**
     * 移动（重命名）文件
     */
    @JvmStatic
    fun renameFile(oldPath: String, newPath: String): Boolean {
        // renameTo reports failure by returning false rather than throwing, for example when the
        // target directory does not exist.
        return File(oldPath).renameTo(File(newPath))
    }

    /**
     * 用其他应用打开文件的 Intent，按扩展名给出 MIME 类型。
     * 文件经 FileProvider（authority 为 包名.fileprovider）授权读取。
     */
    @JvmStatic
    fun openFile(context: Context, filePath: String): Intent {
        val file = File(filePath)
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for that provider.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK allows the intent to be started from a non-Activity context, and the read grant
        // lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, mimeType)
        return intent
    }
}
