/*
 * Builds and submits a pick-goods order: on start it fetches a system bill number, then lets the
 * user choose a supplier, client, department, handler and a list of materials through activities
 * started for result, and finally posts everything as JSON. Each picker returns through
 * onActivityResult under the SUPPLIER_REQUEST_BEAN key, filling a text view and, for supplier and
 * client, an ID field. mGoods is shared by reference with the adapter, so every change to it is
 * followed by an adapter notify call. Both network calls run as single-value flows in
 * lifecycleScope, and their handlers branch on the JSON "code" field.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddSelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import kotlinx.android.synthetic.main.activity_add_pick_goods_order_layout.*

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddPickGoodsOrderActivity : BaseActivity() {

    /**
     * Backing list for the adapter, handed over by reference in initView; also sent to the goods
     * picker as the current selection and replaced by what it returns.
     */
    private val mGoods: ArrayList<AddNew02SellOrderBean> = ArrayList()

    companion object {
        // Extra key under which every picker returns its result: a string list, a list of beans, a
        // single bean, or the string "delete".
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
        const val REQUEST_CODE_PAY_TYPE = 5
        const val REQUEST_CODE_DEPARTMENT = 6
        const val REQUEST_CODE_FEMPIDNAME = 7
        const val REQUEST_CODE_WL = 8
        const val SUPPER_REQUEST_CODE_ADD = 3
        const val REQUEST_CODE_SINGLE_GOODS = 9
    }

    private var adapter: AddSelectedGoodsAdapter? = null

    /**
     * Index of the item opened in the detail screen, read back when REQUEST_CODE_SINGLE_GOODS
     * returns so the edit or delete lands on the same row.
     */
    private var currentPosition = 0
    /**
     * Stay empty strings until a picker returns, and are posted as they are in commitCheck.
     */
    private var supplierID = ""
    private var customerID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_pick_goods_order_layout)

        // initView must run before initListener, because the item listeners are attached through
        // adapter?. and would be skipped while the adapter is still null.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        rv_pay_p260.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)// 设置布局管理器


        adapter = AddSelectedGoodsAdapter(R.layout.select_goods_item_layout, mGoods)
        rv_pay_p260.adapter = adapter


    }

    private fun initData() {

        // Fetches a bill number right away so the header is filled before the user can commit.
        getFBillNo()

    }

    private fun initListener() {
        iv_back_p260.setOnClickListener {
            finish()
        }
        //系统单号
        ll_fbillno_p260.setOnClickListener {
            getFBillNo()
        }
        //供应商
        ll_supplier_p260.setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.SELECT_SUPPLIER_FROM_PICK_GOODS)
            baseStartActivityForResult(intent, SUPPER_REQUEST_CODE_ADD)
        }
        //客户
        ll_client_p260.setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.SELECT_CONTACT_FROM_PICK_GOODS)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }
        //领料部门
        ll_department_p260.setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.ADD_PICK_GOODS)
            baseStartActivityForResult(intent, REQUEST_CODE_DEPARTMENT)
        }

        //经手人
        ll_fempidname_p260.setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FILT_CONDITION_FROM_PICK_GOODS)
            baseStartActivityForResult(intent, REQUEST_CODE_FEMPIDNAME)
        }
        //➕添加
        ll_add_p260.setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.FROM_ADD_PICK_GOODS)
            // Passes the whole current list so the picker can show what is already chosen; the
            // ArrayList goes through the Intent as a Serializable.
            intent.putExtra("ADD_GOOD_SELECT_LIST", mGoods)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }
        //物料 item点击，进入详情编辑或删除
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            val bean = mGoods[position]
            val intent = Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.FROM_PICK_GOODS)
            intent.putExtra("SELECT_SINGLE_GOODS_BEAN", bean)
            baseStartActivityForResult(intent, REQUEST_CODE_SINGLE_GOODS)
        }
        // Long press removes the row at once; notifyItemRangeChanged refreshes the rows after it
        // so their positions shift, e.g. with 5 items and removal at 1 it refreshes 3 rows from
        // index 1. Returning false leaves the long press unconsumed.
        adapter?.setOnItemLongClickListener { adapter, view, position ->

            mGoods.removeAt(position)
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(position, mGoods.size - position)
            false
        }
        //提交
        tv_commit_p260.setOnClickListener {
            commitCheck()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without data, such as by pressing back, leaves every field unchanged;
        // resultCode is not checked.
        if (data == null) {
            return
        }

        when (requestCode) {

            SUPPER_REQUEST_CODE_ADD -> {
                val arrayList =
                    data.getStringArrayListExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN)

                // The returned list is read as [name, ID], so it must hold at least two entries
                // for supplier and client.
                if (arrayList != null && !arrayList.isEmpty()) {
                    tv_supplier_p260.text = arrayList[0]
                    supplierID = arrayList[1]
                }
            }
            REQUEST_CODE_PAY_TYPE -> {
                val arrayList =
                    data.getStringArrayListExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN)

                if (arrayList != null && !arrayList.isEmpty()) {
                    tv_client_p260.text = arrayList[0]
                    customerID = arrayList[1]
                }

            }
            // Department and handler keep only a name, which commitCheck later reads back from the
            // text views.
            REQUEST_CODE_DEPARTMENT -> {
                val arrayList =
                    data.getStringArrayListExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN)

                if (arrayList != null && !arrayList.isEmpty()) {
                    tv_department_p260.text = arrayList[0]
                }

            }
            REQUEST_CODE_FEMPIDNAME -> {
                val arrayList =
                    data.getStringArrayListExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN)

                if (arrayList != null && !arrayList.isEmpty()) {
                    tv_fempidname_p260.text = arrayList[0]
                }


            }
            REQUEST_CODE_WL -> {
                val arrayList =
                    data.getSerializableExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>

                // An empty selection keeps the existing list and only shows a toast.
                if (arrayList.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                }
                // Replaces rather than appends, because the picker was given the current list and
                // returns the complete selection.
                mGoods.clear()



                mGoods.addAll(arrayList)

                adapter?.notifyDataSetChanged()

            }
            REQUEST_CODE_SINGLE_GOODS -> {

                // The detail screen uses the same key for both outcomes: the string "delete" or an
                // edited bean.
                if ("delete" == data.getStringExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN)) {
                    // Guard against a position past the end, e.g. currentPosition 3 with only 3
                    // items.
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }
                    mGoods.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {

                    val addedBean =
                        data.getSerializableExtra(AddPickGoodsOrderActivity.SUPPLIER_REQUEST_BEAN) as AddNew02SellOrderBean
                    if (currentPosition > mGoods.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    mGoods[currentPosition] = addedBean
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Checks that a bill number exists and at least one material is listed, builds one JSON object
     * per material, then posts the header fields with the material array under "param".
     */
    private fun commitCheck() {
        val orderNumRemark = et_other_p260.text.toString().trim()
        val orderNumSys = tv_fbillno_p260.text.toString().trim()
        val department = tv_department_p260.text.toString().trim()
        val fempidname = tv_fempidname_p260.text.toString().trim()

        if (UIUtils.isNull(orderNumSys)) {
            UIUtils.showToastDefault("系统单号异常，请重新生成")
            return
        }





        if (mGoods.isEmpty()) {
            UIUtils.showToastDefault("请添加物料")
            return
        }

        val param = JSONArray()
        for (bean in mGoods) {

            // The whole commit stops at the first material without a warehouse name, though the ID
            // sent as fstockid comes from fdefaultloc.
            if (UIUtils.isNull(bean.fdefaultlocname)) {
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            val item = hashMapOf<String, Any?>()
            // Number and quantity are sent as strings, while price, unit and note keep their own
            // types.
            item["fnumber_wl"] = bean.fnumber_wl.toString()
            item["fqty"] = bean.fqty.toString()
            item["fprice"] = bean.fprice
            item["funitidname"] = bean.funitidname
            item["fnote"] = bean.fnote
            item["fstockid"] = bean.fdefaultloc
            param.add(JSONObject(item))
        }

        val map = hashMapOf<String, Any?>()
        map.put("fbillno", orderNumSys)
        map.put("fempidname", fempidname)
        map.put("customerid", customerID)
        map.put("supplierid", supplierID)
        map.put("fdeptidname", department)
        map.put("fexplanation", UIUtils.nullClear(orderNumRemark))
        map.put("param", param)
        // customerid and supplierid go out even when still empty.
        val postJson = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/beihuoInsert"))
        postJson.addAll(map)
        // Only builds the request; it is sent when the flow is collected by launchIn.
        val await = postJson.toParser<String>(object : SimpleParser<String>() {})
        // catch sits after onEach, so it receives network and parser errors and also exceptions
        // thrown inside succCommit.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCommit(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Shows the error text only when UIUtils.isNull does not flag the message.
     */
    private fun erroCommit(error: Throwable) {
        if (!UIUtils.isNull(error.message)) {
            UIUtils.showToastDefault(error.message)
        }
    }

    /**
     * Code 200 closes the screen, and code 400 with the bill-number message requests a new number;
     * the server message is shown in every case. The cast to Int throws if "code" is missing or
     * not an integer, which ends up in erroCommit.
     */
    private fun succCommit(responses: String) {
        val json = JSON.parseObject(responses)

        val code = json["code"] as Int
        val message = json["message"] as String?

        when (code) {
            200 -> {

                finish()
            }
            400 -> {
                if (message == "系统单号需重新生成") {
                    getFBillNo()
                }
            }
        }
        UIUtils.showToastDefault(message)
    }


    /**
     * Requests a new system bill number; also bound to tapping the bill number row, and called
     * again when the server rejects the number on commit.
     */
    private fun getFBillNo() {
        val bodhHashMap = HashMap<String, Any>()
        bodhHashMap["fbilltypeid"] = "55" //单据类型
        val postJson = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
        postJson.addAll(bodhHashMap)
        val await = postJson.toParser<String>(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Unlike erroCommit, shows the message without a null check.
     */
    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Code 200 writes "result" into the bill number view and shows a fixed confirmation; any other
     * code shows the server's message and leaves the old number in place.
     */
    private fun succSellOrder(responses: String) {
        val json = JSON.parseObject(responses)

        val code = json["code"] as Int
        val message: String? = if (code == 200) {
            val result = json["result"] as String?
            tv_fbillno_p260.text = result
            "系统单号已更新"
        } else {
            json["message"] as String?
        }
        UIUtils.showToastDefault(message)
    }

}
