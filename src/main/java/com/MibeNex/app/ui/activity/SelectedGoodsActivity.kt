/*
 * Shows the goods list passed in through the intent and lets the user remove rows, step quantities
 * up or down, or open one row in a detail screen, then returns the edited list. mGoodsList is the
 * same list the adapter shows, so every handler changes it in place and then updates the views.
 * Tapping a row saves its index in currentPosition before the detail screen starts.
 * onActivityResult later uses that index to delete or replace the row. Save returns the whole list
 * and closes the screen.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.UIUtils

import kotlinx.android.synthetic.main.activity_select_goods.*

import java.math.BigDecimal

class SelectedGoodsActivity : BaseActivity() {

    /**
     * The adapter is built on this same instance, so changes here show once the adapter is
     * notified or the row's views are set directly.
     */
    private var mGoodsList: ArrayList<AddNew02SellOrderBean> = ArrayList()
    private var adapter: SelectedGoodsAdapter? = null
    private val zeroBD = BigDecimal.ZERO
    private val oneBD = BigDecimal.ONE
    /**
     * Stays -1 until a row is tapped. It is the only link between the tapped row and the result
     * that comes back.
     */
    private var currentPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_goods)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The cast is unchecked, and a missing extra makes it throw because the target type is
        // non-null.
        mGoodsList = intent.getSerializableExtra(SELECTED_GOODS_LISTS) as ArrayList<AddNew02SellOrderBean>
        rv_selected.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        adapter = SelectedGoodsAdapter(R.layout.selected_goods_item_layout, mGoodsList)
        // Only clicks on these three views reach the child click listener below.
        adapter?.addChildClickViewIds(R.id.iv_goods_remove, R.id.iv_num_add, R.id.iv_num_decrease)
        rv_selected.adapter = adapter
    }

    private fun initListener() {
        iv_selected_back.setOnClickListener {
            finish()
        }
        adapter?.setOnItemClickListener{ adapter, view, position ->
            //进入商品详情页,
            currentPosition = position
            val bean = mGoodsList[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("SELECT_SINGLE_GOODS_BEAN", bean)
            baseStartActivityForResult(intent, SINGLE_SELECT_GOODS_REQUEST_CODE)
        }
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = mGoodsList[position]
            when(view.id){
                //移除商品
                R.id.iv_goods_remove -> {
                    mGoodsList.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    // Rows after the removed one move down one index, so they are rebound to keep
                    // their click positions right.
                    adapter.notifyItemRangeChanged(position, mGoodsList.size - position)
                }
                //数量减少,不低于1
                R.id.iv_num_decrease -> {
                    val numLayout = view.parent as LinearLayout
                    val etNum = numLayout.findViewById<EditText>(R.id.et_goods_num)
                    val substract = bean.fqty.subtract(oneBD)
                    // Blocks any step that would leave zero or less. For example, 1 becomes 0 and
                    // is refused, while 1.5 becomes 0.5 and is allowed.
                    if(zeroBD >= substract){
                        return@setOnItemChildClickListener
                    }
                    bean.fqty = bean.fqty.subtract(oneBD)
                    mGoodsList[position] = bean
                    // Sets the field in the row's own view instead of notifying the adapter.
                    etNum.setText(UIUtils.getNumBigDecimal(bean.fqty))
                }
                R.id.iv_num_add -> {
                    val numLayout = view.parent as LinearLayout
                    val etNum = numLayout.findViewById<EditText>(R.id.et_goods_num)
                    bean.fqty = bean.fqty.add(oneBD)
                    mGoodsList[position] = bean
                    etNum.setText(UIUtils.getNumBigDecimal(bean.fqty))
                }
                else ->{ return@setOnItemChildClickListener }
            }
        }
        tv_select_save.setOnClickListener {
            val intent = Intent()
            // Returns the edited list, including removals and quantity changes.
            intent.putExtra("SELECT_GOODS_BEAN", mGoodsList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the presence of data is checked here. resultCode is not read.
        if(data == null){
            return
        }
        if(requestCode == SINGLE_SELECT_GOODS_REQUEST_CODE){
            //从单独的商品activity返回的
            if("delete" == data.getStringExtra(SINGLE_SELECTED_GOODS_BEAN_DELETE)){
                //删除业务
                if(currentPosition > mGoodsList.size - 1){
                    UIUtils.showToastDefault("下标越界")
                    return
                }
                mGoodsList.removeAt(currentPosition)
                adapter?.notifyDataSetChanged()
            }else{
                // When there is no delete flag, the returned bean replaces the tapped row.
                val bean = data.getSerializableExtra(SINGLE_SELECTED_GOODS_BEAN) as AddNew02SellOrderBean?
                if(bean == null){
                    UIUtils.showToastDefault("null of Bean")
                    return
                }
                if(currentPosition > mGoodsList.size - 1){
                    UIUtils.showToastDefault("下标越界")
                    return
                }
                mGoodsList[currentPosition] = bean
                adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the detail screen's reply.
         */
        const val SINGLE_SELECT_GOODS_REQUEST_CODE = 0x03
        const val SINGLE_SELECTED_GOODS_BEAN = "SINGLE_SELECTED_GOODS_BEAN"
        /**
         * The extra under this key holds "delete" when the detail screen asks for the row to be
         * removed.
         */
        const val SINGLE_SELECTED_GOODS_BEAN_DELETE = "SINGLE_SELECTED_GOODS_BEAN_DELETE"
        const val SELECTED_GOODS_LISTS = "SELECTED_GOODS_LISTS"
    }
}
