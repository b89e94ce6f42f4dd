/*
 * Shows each result entry's fName in one text view. The value is set directly, without the
 * UIUtils.nullClear step the other adapters use.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherInformationBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherInformationListAdater(layoutResId: Int, mClient: MutableList<OtherInformationBean.ResultBean>) : BaseQuickAdapter<OtherInformationBean.ResultBean, BaseViewHolder>(layoutResId, mClient), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: OtherInformationBean.ResultBean) {
        helper.setText(R.id.tv_name_p523,item.fName)
    }
}
