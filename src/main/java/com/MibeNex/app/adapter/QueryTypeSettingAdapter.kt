/*
 * Binds one QueryTypeSettingBean per row: the row shows fname, a switch image set from ismerge,
 * and an extra section whose visibility and arrow icon follow isSubjectOpen, so a row changes only
 * when its bean changes and the row is bound again.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.MibeNex.app.R
import com.MibeNex.app.bean.QueryTypeSettingBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class QueryTypeSettingAdapter(layoutResId: Int, data: ArrayList<QueryTypeSettingBean>) :
    BaseQuickAdapter<QueryTypeSettingBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: QueryTypeSettingBean) {
        holder.setText(R.id.tv_subject_p297,item.fname)
        val iv_merge_p297 = holder.getView<ImageView>(R.id.iv_merge_p297)
        val ll_extend_p297 = holder.getView<LinearLayout>(R.id.ll_extend_p297)
        // Only the exact string "1" shows switch_on; null or any other value shows switch_off.
        iv_merge_p297.setImageResource(if(item.ismerge == "1") R.mipmap.switch_on else R.mipmap.switch_off)
        // Only 1 expands the section with an up arrow; 0 and every other value collapse it with a
        // down arrow.
        when(item.isSubjectOpen) {
            0 ->{
                holder.setImageResource(R.id.iv_subject_open,R.mipmap.ic_arrow_down_gray)
                ll_extend_p297.visibility = View.GONE
            }
            1  ->{
                holder.setImageResource(R.id.iv_subject_open,R.mipmap.ic_arrow_up_gray)
                ll_extend_p297.visibility = View.VISIBLE
            }
            else -> {
                holder.setImageResource(R.id.iv_subject_open,R.mipmap.ic_arrow_down_gray)
                ll_extend_p297.visibility = View.GONE
            }
        }
    }
}
