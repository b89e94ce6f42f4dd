/*
 * Drives the sales-out screens of warehouse entry 4: the list and its filter, a bill's detail with
 * its review buttons, shipping info, courier numbers, and the two ways of making a new bill from
 * the add button's popup. detailOf and newSellOut reach these screens; the tests then click, scan
 * or pick and wait on the bills in the store. Keyboard and camera input are fed through typeKeys
 * and a faked activity result, to show that each code arrives once and whole.
 */
package com.MibeNex.app.whbills

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddSellOutMingXiActivity
import com.MibeNex.app.ui.activity.AddSellOutXLHActivity
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.EditSellOutInfoActivity
import com.MibeNex.app.ui.activity.KuaiDiActivity
import com.MibeNex.app.ui.activity.ScanCodeHMSActivity
import com.MibeNex.app.ui.activity.SellOutListActivity
import com.MibeNex.app.ui.activity.SellOutListDetailActivity
import com.MibeNex.app.ui.activity.WareHouseListActivity
import com.MibeNex.app.ui.activity.WebPagerActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Sales-out bills: list and filter, view, ship by scans or serials, review, shipping info, courier numbers. */
class SellOutTest : WarehouseBillTestCase() {

    /**
     * Opens a sales-out bill from the list and returns only once its line 电路板 shows, so its footer
     * buttons exist for tap.
     */
    private fun detailOf(no: String): Activity {
        val list = warehouse(4)
        tapRow(list, R.id.rv_p116_worker, no)
        val detail = open(list, SellOutListDetailActivity::class.java)
        rowsShowing(detail, R.id.rv_p170_sell, "电路板")
        return detail
    }

    /**
     * Presses add on the sales-out list and picks one kind of entry from the popup by its view id.
     * The list is returned because the chosen screen is started from it, and open reads the new
     * screen from there.
     */
    private fun newSellOut(choice: Int): Activity {
        val list = warehouse(4)
        list.findViewById<View>(R.id.iv_p116_add).performClick()
        waitUntil("the kinds of entry") { latestPopup()?.isShowing == true }
        latestPopup()!!.contentView.findViewById<View>(choice).performClick()
        return list
    }

    @Test
    fun `WH-15 the sales-out list shows the bills and filters by status`() {
        val list = warehouse(4)
        assertTrue(list is SellOutListActivity)
        val shown = rowsShowing(list, R.id.rv_p116_worker, "XOUT000002")
        assertTrue(shown.toString(), shown.any { it.contains("XOUT000001") })
        // The unchecked filter drops XOUT000001 and keeps XOUT000002; the list is laid out on each
        // poll because the filter reloads it.
        list.findViewById<View>(R.id.tv_unstate_p116).performClick()
        waitUntil("only unchecked bills") { layOut(list.findViewById(R.id.rv_p116_worker)); texts(list.findViewById(R.id.rv_p116_worker)).none { it.contains("XOUT000001") } }
        assertTrue(texts(list.findViewById(R.id.rv_p116_worker)).any { it.contains("XOUT000002") })
    }

    @Test
    fun `WH-16 a sales-out bill shows its client and lines`() {
        val detail = detailOf("XOUT000002")
        // texts is read without a wait because detailOf has already waited for the lines.
        val shown = texts(detail.findViewById(R.id.rv_p170_sell))
        assertTrue(shown.toString(), shown.any { it.contains("南方电子商行") })
        // The tax-inclusive price is 45 × 1.13 = 50.85 and the amount is 50.85 × 4 = 203.4; both
        // are shown as labelled texts that must match exactly.
        assertTrue(shown.toString(), shown.containsAll(listOf("含税单价：50.85", "含税金额：203.4")))   // 4 x 45, 13% tax
    }

    @Test
    fun `WH-17 scanned goods against a sales order make a sales-out bill`() {
        val list = newSellOut(R.id.tv_mingxi_p589)
        val add = open(list, AddSellOutMingXiActivity::class.java)
        add.findViewById<EditText>(R.id.et_p593_order_num).setText("SEORD000002")
        scan(add, R.id.et_p593_code_num, "P001")
        rowsShowing(add, R.id.rv_p593_list, "扫码数量：1")
        scan(add, R.id.et_p593_code_num, "P001")
        rowsShowing(add, R.id.rv_p593_list, "扫码数量：2")
        add.findViewById<View>(R.id.tv_p593_commit).performClick()
        // Commit asks for the warehouse first and then, once the warehouse is set, for the client,
        // so the two prompts come in that order.
        assertEquals("请设置仓库", lastToast())
        add.findViewById<View>(R.id.ll_p593_house).performClick()
        pick(add, WareHouseListActivity::class.java, R.id.rv_p10_house, "成品仓")
        add.findViewById<View>(R.id.tv_p593_commit).performClick()
        assertEquals("请设置客户", lastToast())
        add.findViewById<View>(R.id.ll_p593_client).performClick()
        pick(add, ClientListActivity::class.java, R.id.rv_contact, "南方电子商行")
        add.findViewById<View>(R.id.tv_p593_commit).performClick()
        // The type-21 bills go from two to three, and the new bill is the last one.
        waitUntil("the new bill") { bills(21).size == 3 }
        val made = bills(21).last()
        assertEquals("SEORD000002", made["FSourceBillNo"])
        assertEquals(2.0, num(made["fcustid"]), 0.0)
        // Two scans of P001 book 2 against the first line of the sales order and give the new bill
        // one entry of quantity 2.
        assertEquals(2.0, num(lines(bill("SEORD000002"))[0]["fcommitqty"]), 0.0)
        assertEquals(listOf(2.0), lines(made).map { num(it["fqty"]) })
    }

    @Test
    fun `WH-17 scanned serial numbers make a sales-out bill without an order`() {
        val list = newSellOut(R.id.tv_xlh_p589)
        val add = open(list, AddSellOutXLHActivity::class.java)
        // The serial M003 makes a line by itself: no order number is set, and the only thing asked
        // for is a client.
        scan(add, R.id.et_p133_code_num, "M003")
        rowsShowing(add, R.id.rv_p133_list, "电路板")
        add.findViewById<View>(R.id.tv_p133_commit).performClick()
        assertEquals("请设置客户", lastToast())
        add.findViewById<View>(R.id.ll_p133_client).performClick()
        pick(add, ClientListActivity::class.java, R.id.rv_contact, "华东贸易有限公司")
        add.findViewById<View>(R.id.tv_p133_commit).performClick()
        waitUntil("the new bill") { bills(21).size == 3 }
        val made = bills(21).last()
        // 华东贸易有限公司 is stored as client 1, whereas 南方电子商行 in the order case is client 2.
        assertEquals(1.0, num(made["fcustid"]), 0.0)
        assertEquals("M003", lines(made)[0]["fxlh"])
    }

    @Test
    fun `WH-17 serial numbers typed by a keyboard scanner or read by the camera are each sent once and whole`() {
        val list = newSellOut(R.id.tv_xlh_p589)
        val add = open(list, AddSellOutXLHActivity::class.java)
        // Keys typed 50 ms apart must still make one scan of M003, not scans of its prefixes.
        typeKeys(add, R.id.et_p133_code_num, "M003", 50)
        add.findViewById<View>(R.id.ll_p133_camera).performClick()
        // The camera screen is answered as the system would answer it, with RESULT_OK and the code
        // in CODE_REQUEST_BEAN; settle lets the screen handle the answer before the next code is
        // typed.
        shadowOf(add).receiveResult(started(add, ScanCodeHMSActivity::class.java), Activity.RESULT_OK, Intent().putExtra("CODE_REQUEST_BEAN", "P001"))
        settle()
        typeKeys(add, R.id.et_p133_code_num, "M001", 50)
        waitUntil("the three serials") { erp.store().docs("scans").size == 3 }
        // Three scan records, each with quantity 1, show that no code was sent twice or cut short.
        assertEquals(mapOf("M003" to 1.0, "P001" to 1.0, "M001" to 1.0), erp.store().docs("scans").associate { it["fxlh"] to num(it["fauxqty"]) })
    }

    @Test
    fun `WH-18 checking and first-checking a sales-out bill is stored`() {
        val detail = detailOf("XOUT000002")
        tap(detail, R.id.rv_p170_sell, R.id.tv_p310_check)
        waitUntil("the check") { bill("XOUT000002")["fstatus"] == 1 }
        tap(detail, R.id.rv_p170_sell, R.id.tv_p310_first_check)
        waitUntil("the first check") { bill("XOUT000002")["fstatuscs"] == 1 }
        // Pressing check again after both reviews gives the status toast instead of a request.
        tap(detail, R.id.rv_p170_sell, R.id.tv_p310_check)
        assertEquals("当前状态是审核", lastToast())
    }

    @Test
    fun `WH-19 the shipping info of a sales-out line is saved`() {
        val detail = detailOf("XOUT000002")
        tapRow(detail, R.id.rv_p170_sell, "电路板")
        // Tapping a line opens the shipping-info editor for that line.
        val edit = open(detail, EditSellOutInfoActivity::class.java)
        edit.findViewById<EditText>(R.id.et_p607_txt01).setText("顺丰")
        edit.findViewById<EditText>(R.id.et_p607_txt04).setText("易碎")
        edit.findViewById<View>(R.id.iv_p607_save).performClick()
        // The editor finishes once the save is answered, so isFinishing marks the end of the round
        // trip.
        waitUntil("the saved info") { edit.isFinishing }
        // The first and fourth text fields land in FEntryText1 and FEntryText4 of the bill's first
        // line.
        assertEquals("顺丰", lines(bill("XOUT000002"))[0]["FEntryText1"])
        assertEquals("易碎", lines(bill("XOUT000002"))[0]["FEntryText4"])
    }

    @Test
    fun `WH-20 courier numbers of a sales-out are stored and read back`() {
        val detail = detailOf("XOUT000002")
        tap(detail, R.id.rv_p170_sell, R.id.tv_p310_kuaidi)
        val kuaidi = open(detail, KuaiDiActivity::class.java)
        // Committing with no numbers is refused with a prompt.
        kuaidi.findViewById<View>(R.id.tv_commit_p388).performClick()
        assertEquals("请添加快递单号", lastToast())
        scan(kuaidi, R.id.et_scan_p388, "SF1001")
        scan(kuaidi, R.id.et_scan_p388, "YT2002")
        kuaidi.findViewById<View>(R.id.tv_commit_p388).performClick()
        // Both numbers are stored in a single fwuliu field, joined by "-".
        waitUntil("the stored numbers") { bill("XOUT000002")["fwuliu"] == "SF1001-YT2002" }
        // A fresh screen built from the same intent must load the stored numbers and list both of
        // them again.
        val again = Robolectric.buildActivity(KuaiDiActivity::class.java, kuaidi.intent).setup().get()
        val shown = rowsShowing(again, R.id.rv_worker_p388, "YT2002")
        assertTrue(shown.toString(), shown.any { it.contains("SF1001") })
        // A number opens its tracking page.
        tapRow(again, R.id.rv_worker_p388, "SF1001")
        // Tapping a number starts the web screen with a KEY_URL that ends in nu= followed by that
        // number.
        assertTrue(started(again, WebPagerActivity::class.java).getStringExtra("KEY_URL")!!.endsWith("nu=SF1001"))
    }

    @Test
    fun `WH-20 a courier number typed key by key is added whole`() {
        val detail = detailOf("XOUT000002")
        tap(detail, R.id.rv_p170_sell, R.id.tv_p310_kuaidi)
        val kuaidi = open(detail, KuaiDiActivity::class.java)
        // Keys are typed 150 ms apart; the adapter's data must then hold SF1001 alone, with no
        // partial numbers added as the keys arrived.
        typeKeys(kuaidi, R.id.et_scan_p388, "SF1001", 150)
        rowsShowing(kuaidi, R.id.rv_worker_p388, "SF1001")
        val numbers = kuaidi.findViewById<RecyclerView>(R.id.rv_worker_p388).adapter as BaseQuickAdapter<*, *>
        assertEquals(listOf("SF1001"), numbers.data)
    }
}
