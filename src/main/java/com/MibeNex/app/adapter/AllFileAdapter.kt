/*
 * Lists files and folders for a picker. Folders get a folder icon and no selection box. Files get
 * a type icon or an image thumbnail, a readable size, and a checkbox that reflects isSelected.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.FileBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.RxFileTool
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

class AllFileAdapter(layoutResId: Int, data: ArrayList<FileBean>) : BaseQuickAdapter<FileBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, bean: FileBean) {
        val iconIv = holder.getView<ImageView>(R.id.iv_type_p397)
        val selectIv = holder.getView<ImageView>(R.id.iv_select_p397)
        holder.setText(R.id.tv_name_p397, UIUtils.nullClear(bean.name))
        // Each branch sets the icon and the selection-box visibility itself, because a holder can
        // be reused between folder and file rows.
        if (bean.mFile.isDirectory) {
            iconIv.setImageResource(R.mipmap.file_picker_folder)
            holder.setGone(R.id.iv_select_p397, true)
        } else {
            if (bean.fileType != null) {
                // Files whose type title is IMG show the file itself through Glide. Other known
                // types use the type's iconStyle, and a null type falls back to the default icon.
                if ("IMG" == bean.fileType.title) {
                    GlideUtils.load(context, File(bean.path), iconIv)
                } else {
                    iconIv.setImageResource(bean.fileType.iconStyle)
                }
            } else {
                iconIv.setImageResource(R.mipmap.file_picker_def)
            }
            holder.setGone(R.id.iv_select_p397, false)
                    .setText(R.id.tv_detail_p397, RxFileTool.getReadableFileSize(bean.mFile.length()))
            if (bean.isSelected) {
                selectIv.setImageResource(R.mipmap.blue_checkbox_press)
            } else {
                selectIv.setImageResource(R.mipmap.blue_checkbox_normal)
            }
        }
    }
}
