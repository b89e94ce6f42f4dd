/*
 * Builds a purchase-application form and submits it to the server. On start the screen fetches a
 * system bill number. The user fills in customer, department, applicant and material rows through
 * picker screens opened for a result, and the results come back through onActivityResult, matched
 * by request code. mPersons is the one list shared by the adapter, the goods picker, the
 * source-order import and the commit step. Each network call wraps an RxHttp await in a flow
 * collected in lifecycleScope and hands the string response to a matching succ/erro pair.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddSelectedGoodsAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.bean.SellOrderDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_add_purchase_apply_order_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class AddPurchaseApplyActivity : BaseActivity() {
    /**
     * Created in initView; initListener attaches its listeners through safe calls, so it must
     * already exist by then or those listeners are silently skipped.
     */
    private var adapter: AddSelectedGoodsAdapter? = null
    /**
     * Backing list of the adapter, which was built with this same instance, so it is always
     * changed in place (clear/add/remove) and never reassigned.
     */
    private val mPersons = ArrayList<AddNew02SellOrderBean>()
    /**
     * Index of the row last tapped for editing; read when the detail screen returns, by which time
     * the list may have shrunk, hence the bounds checks there.
     */
    private var currentPosition = 0
    /**
     * The fsource* and fcustidname fields are filled by getFSourceBillnoDetail and copied into
     * every row that succDetail builds from that source order.
     */
    private var fsourcetrantype =""
    private var fsourceinterid =""
    private var fsourcebillno =""
    private var fcustidname =""
    /**
     * Set from the client picker (index 1) or the source order (index 4) and posted as customerid;
     * commit only checks the client name text, so this can still be empty when posted.
     */
    private var customerID =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_purchase_apply_order_layout)
        // initView must run before initListener because the adapter listeners are attached with
        // safe calls on adapter.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        rv_pay_p552.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        //创建adapter
        adapter = AddSelectedGoodsAdapter(R.layout.select_goods_item_layout, mPersons)
        // Registering the delete view is what makes setOnItemChildClickListener fire for taps on
        // it.
        adapter!!.addChildClickViewIds(R.id.tv_add_delete)
        rv_pay_p552.adapter = adapter
    }

    private fun initData() {
        // The form starts with a server-issued bill number; tapping the bill number row requests a
        // new one.
        getFBillNo()
    }

    private fun initListener() {
        iv_back_p552.setOnClickListener {
            finish()
        }
        //获取新的单据编号
        ll_fbillno_p552.setOnClickListener {
            getFBillNo()
        }
        //客户
        ll_client_p552.setOnClickListener {
            // ClientListActivity returns a string list with the name at index 0 and the ID at
            // index 1, read in the REQUEST_CODE_PAY_TYPE branch.
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_PURCHASE_APPLY)
            baseStartActivityForResult(intent, REQUEST_CODE_PAY_TYPE)
        }
        ll_fsourebillno_p552.setOnClickListener {
            val intent = Intent(this, SellOrderListActivity::class.java)
            intent.putExtra("FROM_INDEX", SellOrderListActivity.FROM_PURCHASE_APPLY)
            baseStartActivityForResult(intent, REQUEST_CODE_FBILLNO)
        }
        //部门
        ll_department_p552.setOnClickListener {
            val intent = Intent(this, DepartmentListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", DepartmentListActivity.FROM_PURCHASE_APPLY)
            baseStartActivityForResult(intent, REQUEST_CODE_DEPARTMENT)
        }
        ll_fempidname_p552.setOnClickListener {
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_PURCHASE_APPLY)
            baseStartActivityForResult(intent, REQUEST_CODE_FEMPIDNAME)
        }
        //物料
        ll_add_p552.setOnClickListener {
            //跳转到物料列表界面
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.FROM_PURCHASE_APPLY)
            // The current rows are sent along, and the picker's result replaces mPersons entirely.
            intent.putExtra(
                "ADD_GOOD_SELECT_LIST", mPersons
            )
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }
        // The position is saved so the edited or deleted bean returned by the detail screen can be
        // applied to the same row.
        adapter?.setOnItemClickListener{adapter, view, position ->
            currentPosition = position
            val bean = mPersons[position]
            val intent =
                Intent(this, SelectedGoodListDetailActivity::class.java)
            intent.putExtra("START_FROM_ADD_SELL_ORDER_SINGLE_GOODS", SelectedGoodListDetailActivity.FROM_PURCHASE_APPLY)
            intent.putExtra(
                "SELECT_SINGLE_GOODS_BEAN", bean
            )
            baseStartActivityForResult(intent,
                REQUEST_CODE_SINGLE_GOODS
            )
        }
        // After removal, rows from position onward are rebound so their positions stay current;
        // with 5 rows and position 1 removed, size is 4 and 3 rows (1 to 3) are refreshed.
        adapter?.setOnItemChildClickListener{adapter, view, position ->
            if (view.id == R.id.tv_add_delete) {
                mPersons.removeAt(position)
                adapter.notifyItemRemoved(position)
                adapter.notifyItemRangeChanged(
                    position, mPersons.size - position
                )
            }
        }
        // A long press removes the row at once, the same way as the delete view, with no
        // confirmation.
        adapter?.setOnItemLongClickListener{adapter, view, position ->
            mPersons.removeAt(position)
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(
                position, mPersons.size - position
            )
            false
        }
        tv_commit_p552.setOnClickListener {
            commitCheck()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing result Intent ends handling here; resultCode itself is not checked in any
        // branch.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FEMPIDNAME -> {
                val list: ArrayList<String>? =
                    data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (list == null || list.isEmpty()) return
                tv_fempidname_p552.text = list[0]
            }
            REQUEST_CODE_DEPARTMENT -> {
                val list: ArrayList<String>? =
                    data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (list == null || list.isEmpty()) return
                tv_department_p552.text = list[0]
            }
            REQUEST_CODE_WL -> {
                val list =
                    data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as List<AddNew02SellOrderBean>
                if (list.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品")
                    return
                }
                mPersons.clear()
                mPersons.addAll(list)
                adapter?.notifyDataSetChanged()
            }
            REQUEST_CODE_PAY_TYPE -> {

                val list: ArrayList<String>? =
                    data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (list == null || list.isEmpty()) return
                tv_client_p552.text =list[0]
                // Assumes the client list has at least two entries: the name is shown and the ID
                // kept for the commit payload.
                customerID = list[1]!!
            }
            REQUEST_CODE_FBILLNO -> {

                val list: ArrayList<String>? = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                // Uses the positional layout described on getFSourceBillnoDetail: index 1 bill
                // number, 3 customer name, 4 customer ID.
                if (list.isNullOrEmpty()) return
                tv_fsourebillno_p552.text = list[1]
                tv_client_p552.text = list[3]
                customerID = list[4]
                getFSourceBillnoDetail(list)
            }
            REQUEST_CODE_SINGLE_GOODS -> {
                val from: String? = data.getStringExtra(SUPPLIER_REQUEST_BEAN)
                // The detail screen puts either the string "delete" or an edited bean under the
                // same SUPPLIER_REQUEST_BEAN key, so the string is checked first.
                if ("delete" == from) {
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("②下标越界")
                        return
                    }
                    mPersons.removeAt(currentPosition)
                    adapter?.notifyDataSetChanged()
                } else {
                    val bean: AddNew02SellOrderBean? =
                        data.getSerializableExtra(SUPPLIER_REQUEST_BEAN) as AddNew02SellOrderBean
                    if (currentPosition > mPersons.size - 1) {
                        UIUtils.showToastDefault("③下标越界")
                        return
                    }
                    // Replaces the row in place, keeping its position in the list.
                    mPersons[currentPosition] = bean!!
                    adapter?.notifyDataSetChanged()
                }
            }
            else -> {}
        }
    }

    /**
     * The list from the source-order picker is positional: [0] tran type, [1] bill number, [2]
     * inter ID, [3] customer name, [4] customer ID. With ["81", "SO001", "123", "X", "1"], "123" is
     * posted as finterid.
     */
    private fun getFSourceBillnoDetail(sourceOrder: java.util.ArrayList<String>?) {
        fsourcetrantype = sourceOrder!![0]
        fsourcebillno = sourceOrder!![1]
        fsourceinterid = sourceOrder!![2]
        fcustidname = sourceOrder[3]
        val map = HashMap<String, Any>()
        // Only the source inter ID is sent; the entries come back in the response and are handled
        // by succDetail.
        map["finterid"] = fsourceinterid
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/Twenty/saleOrdDetail")
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The request runs only when launchIn collects the flow; exceptions from await or from
        // succDetail inside onEach reach catch and are shown by erroDetail.
        flow {
            emit(await.await())
        }.onEach { s ->
            KLog.e(javaClass, "exception", s)
            succDetail(s)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroDetail(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroDetail(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Non-200 codes show the server message. Otherwise each entry is appended to mPersons without
     * clearing it, so rows already in the list stay and picking the same order again adds its
     * entries a second time.
     */
    private fun succDetail(responses: String) {
        val bean = JSON.parseObject<SellOrderDetailBean>(
            responses,
            SellOrderDetailBean::class.java
        )
        if (bean.code != 200) UIUtils.showToastDefault(bean.message) else {
            val entryList = bean.result?.entry
            if (!entryList.isNullOrEmpty()) {
                for (entry: SellOrderDetailBean.ResultBean.EntryBean in entryList) {
                    mPersons.add(
                        AddNew02SellOrderBean(
                            entry.fDCStockID.toString(),
                            entry.fdcstockidname,
                            entry.fStkQty,
                            BigDecimal(entry.fQty!!), entry.fAuxTaxPrice,
                            entry.funitidname, entry.fNote, entry.fItemID.toString(),
                            entry.fitemidname, entry.fmodel, entry.fitemidhelpcode,
                            entry.fEntryText1, entry.fEntryText2, entry.fEntryText3,
                            entry.fentryText4, entry.fAuxQty, entry.fbakqty, entry.fEntryNum1,
                            entry.fCESS, entry.fEntryID.toString(), entry.fitemidnumber,
                            entry.fTaxAmount, entry.fAuxTaxPrice, entry.fAllAmount,
                            entry.fTaxAmt, entry.fSecInCommitQty, entry.fSecInCommitQtyUN,
                            entry.fInCommitQty, entry.fInCommitQtyUn, entry.fCommitQty,
                            entry.fCommitQtyUN, entry.fUPC, "", "", "",fsourcetrantype,fsourcebillno,
                            entry.fInterID.toString(),entry.fEntryID.toString(),fcustidname,"")
                    )
                }
            }
        }
        // Runs on both outcomes, so the list is refreshed even when the server reports an error.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Checks run in a fixed order (bill number, client, department, applicant, rows), and only the
     * first failure is toasted before returning.
     */
    private fun commitCheck() {
        val other = et_other_p552.text.toString().trim()
        val fbillno = tv_fbillno_p552.text.toString().trim()
        val department = tv_department_p552.text.toString().trim()
        val fempidname = tv_fempidname_p552.text.toString().trim()
        val client = tv_client_p552.text.toString().trim()
        if (UIUtils.isNull(fbillno)) {
            UIUtils.showToastDefault("系统单号异常，请重新生成")
            return
        }
        if (UIUtils.isNull(client)) {
            UIUtils.showToastDefault("请添加客户")
            return
        }
        if (UIUtils.isNull(department)) {
            UIUtils.showToastDefault("请添加部门")
            return
        }
        if (UIUtils.isNull(fempidname)) {
            UIUtils.showToastDefault("请添加申请人")
            return
        }
        if (mPersons.isEmpty()) {
            UIUtils.showToastDefault("请添加物料")
            return
        }
        val array = JSONArray()
        for (bean: AddNew02SellOrderBean in mPersons) {
            // A single row without a warehouse name stops the whole submission, even if the rows
            // before it passed.
            if (UIUtils.isNull(bean.fdefaultlocname)) {
                UIUtils.showToastDefault("请补充物料仓库信息")
                return
            }
            // Each row becomes one JSON object; source fields link it back to the sales-order
            // entry it was imported from and stay as the bean holds them for rows added through
            // the goods picker.
            val map = HashMap<String, Any?>()
            map["fentrytext3"] = bean.fentrytext3
            map["FSourceTranType"] = bean.fSourceTranType
            map["FSourceBillNo"] = bean.fSourceBillNo
            map["FSourceInterID"] = bean.fSourceInterID
            map["FSourceEntryID"] = bean.fSourceEntryID
            map["fnumber_wl"] = bean.fnumber_wl.toString()
            map["fqty"] = bean.fqty.toString()
            map["Fcess"] = bean.fCESS
            map["fprice"] = bean.fprice
            map["funitidname"] = bean.funitidname
            map["fnote"] = bean.fnote
            // The warehouse ID is sent as fstockid, while the name is what the check above
            // requires.
            map["fstockid"] = bean.fdefaultloc
            val jsonObject = JSONObject(map)
            array.add(jsonObject)
        }
        // Header fields are taken from the displayed texts, except customerid, which comes from
        // the stored ID; the rows go under param.
        val map = HashMap<String, Any?>()
        map["fbillno"] = fbillno
        map["fempidname"] = fempidname
        map["customerid"] = customerID
        map["fdeptidname"] = department
        // The optional note goes through UIUtils.nullClear before being posted.
        map["fexplanation"] = UIUtils.nullClear(other)
        map["param"] = array
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/Twenty/purchaseApplyInsert")
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Same flow pattern as the other requests; a failed or thrown response goes to erroCommit
        // and leaves the form as it is.
        flow {
            emit(await.await())
        }.onEach { s ->
            KLog.e(javaClass, "exception", s)
            succCommit(s)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroCommit(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * fastjson returns small integer JSON numbers as Integer, which is why the code value is cast
     * to Int.
     */
    private fun succCommit(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        val message = jsonObject["message"] as String?
        if (code == 200) {
            finish()
        } else {
            // A 400 with this exact message means the bill number was rejected, so a new one is
            // requested at once. The user still sees the server message below and must commit
            // again.
            if (code == 400 && "系统单号需重新生成" == message) {
                getFBillNo()
            }
        }
        // Shown on every outcome, including success, just before the screen closes.
        UIUtils.showToastDefault(message)
    }

    private fun getFBillNo() {
        val map = HashMap<String, Any>()
        // The fixed bill type ID tells the number service which kind of document the number is
        // for.
        map["fbilltypeid"] = "70"
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/app2/createFbillno")
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach { s ->
            KLog.e(javaClass, "exception", s)
            succSellOrder(s)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * On code 200 the result string becomes the shown bill number and the toast text changes to a
     * fixed confirmation; otherwise the server message is shown and the old number stays.
     */
    private fun succSellOrder(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        var message = jsonObject["message"] as String?
        if (code == 200) {
            val fbillno = jsonObject["result"] as String?
            tv_fbillno_p552.text = fbillno
            message = "系统单号已更新"
        }
        UIUtils.showToastDefault(message)
    }

    /**
     * The request codes tell apart which picker answered in onActivityResult.
     * SUPPLIER_REQUEST_BEAN is public because the pickers use it as the key for their result
     * extra.
     */
    companion object {
        private const val REQUEST_CODE_PAY_TYPE = 5
        private const val REQUEST_CODE_DEPARTMENT = 6
        private const val REQUEST_CODE_FEMPIDNAME = 7
        private const val REQUEST_CODE_WL = 8
        private const val REQUEST_CODE_SINGLE_GOODS = 9
        private const val REQUEST_CODE_FBILLNO = 10
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"
    }
}
