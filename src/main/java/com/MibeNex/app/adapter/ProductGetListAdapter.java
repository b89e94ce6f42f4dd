/*
 * Shows material-issue records with load-more paging. Each row gets its bill number and time, then
 * a nested two-column grid built from the record's temp entries after those flagged hidden are
 * dropped.
 */
package com.MibeNex.app.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.ProductLingLiaoListBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.Iterator;
import java.util.List;

public class ProductGetListAdapter extends BaseQuickAdapter<ProductLingLiaoListBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {

    public ProductGetListAdapter(int layoutResId, @Nullable List<ProductLingLiaoListBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductLingLiaoListBean.ResultBean.OrderBean item) {

        helper.setText(R.id.tv_p119_xt_num,"系统单号: "+UIUtils.nullClear(item.FBillNo));
        helper.setText(R.id.tv_p119_time,"时间: "+UIUtils.nullClear(item.FTime));

        // item.temp must be non-null. Entries with FRepHide equal to 1 are removed through the
        // iterator, which avoids ConcurrentModificationException. The removal changes the bean's
        // own list, so those entries stay gone for later binds.
        Iterator<ProductLingLiaoListBean.ResultBean.OrderBean.TempBean> iterator=item.temp.iterator();

        while (iterator.hasNext()){

            ProductLingLiaoListBean.ResultBean.OrderBean.TempBean it=iterator.next();

            if(1==it.FRepHide){

                iterator.remove();
            }
        }

        RecyclerView view= helper.getView(R.id.rv_p119_params);

        // A new grid manager and nested adapter are created on every bind, since the row view may
        // have been recycled from a different record.
        view.setLayoutManager(new GridLayoutManager(getContext(),2));

        // The nested adapter receives the filtered temp list itself.
        ProductGetListAdapterAdapter adapterAdapter=new ProductGetListAdapterAdapter(R.layout.product_get_item_item_layout,item.temp);

        view.setAdapter(adapterAdapter);

        adapterAdapter.notifyDataSetChanged();
    }
}
