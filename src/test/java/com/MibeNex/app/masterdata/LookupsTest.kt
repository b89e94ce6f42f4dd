/*
 * Checks the settlement-method list and its add form, the storage-bin list with its search and
 * scan lookup, and the equipment picker launched for a process screen. The lists open as basics
 * entries 7 and 8 and are read with rows and rowsWhen. The add form is driven through its toasts
 * to a save that reaches the settles documents of erp.store(). The scan result and the picked
 * machine travel as activity results through Robolectric shadows.
 */
package com.MibeNex.app.masterdata

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddSettlementTypeActivity
import com.MibeNex.app.ui.activity.MachinesListActivity
import com.MibeNex.app.ui.activity.ScanCodeHMSActivity
import com.MibeNex.app.ui.activity.ShelfNOListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settlement methods, storage bins and equipment. */
class LookupsTest : MasterDataCase() {

    @Test
    fun `MD-20 the settlement methods are listed`() {
        val list = basics(7)
        val shown = rows(list.findViewById(R.id.rv_p92_worker), 3)
        // The rows are trimmed because rows joins each text view with spaces.
        assertEquals(listOf("现金", "月结30天", "银行转账"), shown.map { it.trim() })
    }

    @Test
    fun `MD-21 a new settlement method is checked and stored, a number in use is refused`() {
        val list = basics(7)
        list.findViewById<View>(R.id.iv_p92_add).performClick()
        val add = open(list, AddSettlementTypeActivity::class.java)
        add.findViewById<View>(R.id.tv_p162_save).performClick()
        // A save with nothing filled in asks for the settlement number first.
        assertEquals("请输入结算编号", lastToast())
        add.findViewById<EditText>(R.id.et_p162_settle_num).setText("JS01")
        add.findViewById<EditText>(R.id.et_p162_settle_name).setText("月结60天")
        add.findViewById<EditText>(R.id.et_p162_settle_day).setText("60")
        // A 60-day term with check day 40 is refused with a toast, and the same term with check
        // day 25 goes through.
        add.findViewById<EditText>(R.id.et_p162_settle_day_check).setText("40")
        add.findViewById<View>(R.id.tv_p162_save).performClick()
        assertEquals("请修改对帐日期", lastToast())
        add.findViewById<EditText>(R.id.et_p162_settle_day_check).setText("25")
        add.findViewById<View>(R.id.tv_p162_settle_month_type).performClick()
        // Confirming the popup as it opens sets the month type label, which is stored as fmthtype
        // "1".
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_pop_p163_ok).performClick()
        assertEquals("次月结算", add.findViewById<TextView>(R.id.tv_p162_settle_month_type).text.toString())
        add.findViewById<View>(R.id.tv_p162_save).performClick()
        // "JS01" is already in use, so the save is refused and the form stays open.
        waitUntil("the refusal") { lastToast() == "编码已存在" }
        assertTrue(!add.isFinishing)
        add.findViewById<EditText>(R.id.et_p162_settle_num).setText("JS04")
        add.findViewById<View>(R.id.tv_p162_save).performClick()
        waitUntil("the save") { add.isFinishing }
        val st = erp.store().docs("settles").first { it["FNumber"] == "JS04" }
        assertEquals("月结60天", st["FName"])
        assertEquals("25", st["FDZR"].toString())
        assertEquals("1", st["fmthtype"].toString())
    }

    @Test
    fun `MD-22 the storage bins are listed, searched, and a scanned bin number is looked up`() {
        // The cast gives access to the RESULT_BEAN_SHELF_NO key used for the scan result.
        val list = basics(8) as ShelfNOListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_p179)
        assertTrue(rows(rv, 4)[2].contains("B-01"))
        list.findViewById<EditText>(R.id.et_search_p179).setText("A-0")
        list.findViewById<View>(R.id.tv_query_p179).performClick()
        // The search "A-0" reloads the list to exactly two bins.
        assertEquals(2, rowsWhen(rv, 2).size)
        list.findViewById<View>(R.id.iv_p179_scan).performClick()
        val scan = started(list, ScanCodeHMSActivity::class.java)
        // The scan screen's result carries bin "C-01". The list then reloads to that one bin,
        // shown with its warehouse.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(ShelfNOListActivity.RESULT_BEAN_SHELF_NO, "C-01"))
        val shown = rowsWhen(rv, 1)
        assertTrue(shown[0], shown[0].contains("C-01") && shown[0].contains("不良品仓"))
    }

    @Test
    fun `MD-24 the equipment list is searched and the machine picked goes back to the process screen`() {
        login()
        // In PROCESS_SECOND_START mode, a row click returns the machine as the result instead of
        // opening anything.
        val list = launch(MachinesListActivity::class.java, Intent().putExtra(MachinesListActivity.FROM_INDEX, MachinesListActivity.PROCESS_SECOND_START))
        val rv = list.findViewById<RecyclerView>(R.id.rv_p368_worker)
        assertTrue(rows(rv, 2)[0].contains("冲床01"))
        list.findViewById<EditText>(R.id.et_p368_search).setText("焊机")
        list.findViewById<View>(R.id.tv_p368_query).performClick()
        assertEquals(1, rowsWhen(rv, 1).size)
        clickRow(rv, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        // The result carries only the machine's name, under MACHINE_RESULT_DATA.
        assertEquals("焊机02", shadowOf(list).resultIntent.getStringExtra("MACHINE_RESULT_DATA"))
    }
}
