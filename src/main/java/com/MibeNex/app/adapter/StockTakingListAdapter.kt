/*
 * Binds stock-taking entries to the p285 list rows, building the same labelled texts as the edit
 * adapter: name, code, model, quantity, operator and scan time. It also mixes in DraggableModule
 * next to LoadMoreModule, so the hosting list can turn on drag or swipe for rows in the data list
 * passed in.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.StockTakingBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StockTakingListAdapter(layoutResId: Int,datas:ArrayList<StockTakingBean.ResultBean>) :
    BaseQuickAdapter<StockTakingBean.ResultBean, BaseViewHolder>(layoutResId,datas),LoadMoreModule,
    DraggableModule{
    override fun convert(holder: BaseViewHolder, item: StockTakingBean.ResultBean) {
        val name="物料名称："+UIUtils.nullClear(item.fitemidname)
        val number="物料代码："+ UIUtils.nullClear(item.fitemidnumber)
        val xinghao="型号："+ UIUtils.nullClear(item.fmodel)
        // The scan time is cut to its first 19 characters. A null FTime or date falls through to
        // nullClear, and a shorter non-null string would make substring throw.
        val time="扫描时间："+ UIUtils.nullClear(item.FTime?.date?.substring(0,19))
        val num="数量："+UIUtils.getNumBigDecimal(item.FQty)
        val boscoe=UIUtils.getNumBigDecimal(item.fBOSCoe)
        val zhixingren="执行人：${UIUtils.nullClear(item.FUserName)}"
        // The fboscoe view is written with an empty string on every bind, whatever fBOSCoe holds.
        holder.setText(R.id.tv_p285_namewl,name)
            .setText(R.id.tv_p285_numberwl,number)
            .setText(R.id.tv_p285_fmodel,xinghao)
            .setText(R.id.tv_p285_fqty,num)
            .setText(R.id.tv_p285_fboscoe,"")
            .setText(R.id.tv_p285_fusername,zhixingren)
            .setText(R.id.tv_p285_date,time)
    }
}
