/*
 * Renders goods rows with name, model, stock, retail price and number, plus an optional picture.
 * UIUtils.getShowImage is read once when the adapter is built, so a later change needs a new
 * adapter. When that value is 2, convert scans the comma-separated file_src for the first image
 * path under uploads. It then turns that path into a URL through UIUtils.getHttpUrl.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsListAdater(layoutResId: Int, data: ArrayList<GoodsBean.ResultBean>) :
    BaseQuickAdapter<GoodsBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
  private val showImage=UIUtils.getShowImage()
    override fun convert(holder: BaseViewHolder, item: GoodsBean.ResultBean) {
        holder.setText(R.id.tv_goods_name, item.fname)
            .setText(R.id.tv_goods_size, "规格："+item.fmodel)
            .setText(R.id.tv_goods_stock, "库存："+ UIUtils.getNumBigDecimal(item.stkQty))
            .setText(R.id.tv_goods_sell_price, "零售价："+ UIUtils.getPriceBigDecimal(item.fsaleprice))
            .setText(R.id.tv_goods_num, item.fnumber)
        val iv_goods_img = holder.getView<ImageView>(R.id.iv_good_img)
        if(2==showImage) {
            var httpUrl=""
            val file_src=item.file_src
            val imgs=file_src?.split(",")
            if(imgs!=null&&imgs.isNotEmpty()){
               for (img in imgs){
                    // An entry qualifies if it contains uploads and a jpg, jpeg or png substring
                    // anywhere. The extension check ignores case; the uploads check does not.
                    if(img.contains("uploads")&&(img.contains("jpg",true)
                            ||img.contains("jpeg",true)||img.contains("png",true))){
                        val parts=img.replace("\\","/",true).split("uploads")
                        if(parts.isNotEmpty()&&parts.size>=2){
                            httpUrl=UIUtils.getHttpUrl("/uploads"+parts[1])
                            break
                        }
                    }
                }
            }
            // With no matching entry, httpUrl stays empty, yet the view is still shown and handed
            // to loadRoundCorner. Both branches set visibility because a recycled row keeps its
            // last state.
            iv_goods_img.visibility = View.VISIBLE
            GlideUtils.loadRoundCorner(context, UIUtils.dip2px(13), httpUrl, iv_goods_img)
        }else{
            iv_goods_img.visibility = View.GONE
        }
    }

}
