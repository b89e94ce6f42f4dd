/*
 * Drives the client-relationship list from basics entry 6: its type filter, the add form with its
 * three pickers, the first relationship's detail and its follow-up records. pickType wraps pick
 * around the relationship-type list, so the chosen type returns to the caller as an activity
 * result. detailOfFirst opens the first listed relationship, which the records test expects to be
 * FInterID "1" in the store. Each save is followed by waiting for the form to finish, then reading
 * the documents of erp.store().
 */
package com.MibeNex.app.masterdata

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddClientRelationActivity
import com.MibeNex.app.ui.activity.AddProcessRecordActivity
import com.MibeNex.app.ui.activity.ClientRelationDetailActivity
import com.MibeNex.app.ui.activity.ClientRelationListActivity
import com.MibeNex.app.ui.activity.ClientRelationShipListActivity
import com.MibeNex.app.ui.activity.DepartmentListActivity
import com.MibeNex.app.ui.activity.SettlementTypeListActivity
import com.MibeNex.app.ui.activity.WorkerListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Client relationships: list by type, a new relationship, its follow-up records, a new and a changed record. */
class RelationsTest : MasterDataCase() {

    /**
     * Waits for two type rows, then clicks [row]. Row 1 is the type shown as "KH02零售客户".
     */
    private fun pickType(from: android.app.Activity, row: Int) = pick(from, ClientRelationShipListActivity::class.java) {
        val rv = it.findViewById<RecyclerView>(R.id.rv_p329_worker)
        rows(rv, 2)
        clickRow(rv, row)
    }

    @Test
    fun `MD-16 relationships are listed, then only those of the type picked`() {
        val list = basics(6) as ClientRelationListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_p88_worker)
        // All three relationships are listed before a type is picked.
        assertEquals(3, rows(rv, 3).size)
        list.findViewById<View>(R.id.tv_p88_type).performClick()
        pickType(list, 1)
        assertEquals("KH02零售客户", list.findViewById<TextView>(R.id.tv_p88_type).text.toString())
        val shown = rowsWhen(rv, 1)
        // Only one relationship belongs to the second type, and its row shows the contact too.
        assertTrue(shown.toString(), shown[0].contains("南方电子商行") && shown[0].contains("联系人：李四"))
    }

    @Test
    fun `MD-17 a new relationship of the picked type gets its number and salesperson and is stored`() {
        val list = basics(6)
        list.findViewById<View>(R.id.tv_p88_type).performClick()
        // The type is picked before the add button, so the new relationship takes it: FParentID
        // "2" and the proposed number "2.1".
        pickType(list, 1)
        list.findViewById<View>(R.id.iv_p88_add).performClick()
        val add = open(list, AddClientRelationActivity::class.java)
        val number = add.findViewById<TextView>(R.id.tv_p91_relation_num)
        waitUntil("the number") { number.text.toString() == "2.1" }
        add.findViewById<View>(R.id.tv_p91_save).performClick()
        // A save without a name asks for the relationship name.
        assertEquals("请设置客户关系名称", lastToast())
        add.findViewById<EditText>(R.id.et_p91_relation_name).setText("东港五金店")
        add.findViewById<EditText>(R.id.et_p91_linkman).setText("钱八")
        add.findViewById<View>(R.id.ll_p91_femployeename).performClick()
        // The first employee fills the salesperson label.
        pick(add, WorkerListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p83_worker)
            rows(rv, 4)
            clickRow(rv, 0)
        }
        assertEquals("王经理", add.findViewById<TextView>(R.id.tv_p91_femployeename).text.toString())
        add.findViewById<View>(R.id.ll_p91_add_partment).performClick()
        // The department and settlement pickers each take their second row, which are checked
        // below by the stored names "采购部" and "月结30天".
        pick(add, DepartmentListActivity::class.java) { clickRow(it.findViewById<RecyclerView>(R.id.rv_p86_worker).also { rv -> rows(rv, 3) }, 1) }
        add.findViewById<View>(R.id.ll_p91_pay_type).performClick()
        pick(add, SettlementTypeListActivity::class.java) { clickRow(it.findViewById<RecyclerView>(R.id.rv_p92_worker).also { rv -> rows(rv, 3) }, 1) }
        add.findViewById<View>(R.id.tv_p91_save).performClick()
        waitUntil("the save") { add.isFinishing }
        val c = erp.store().docs("clients").first { it["FNumber"] == "2.1" }
        assertEquals("东港五金店", c["FName"])
        assertEquals("钱八", c["FContact"])
        assertEquals("2", c["FParentID"].toString())
        assertEquals(listOf("王经理", "采购部", "月结30天"), listOf(c["femployeename"], c["fdeptname"], c["fsetidname"]))
    }

    /**
     * Opens the detail screen of the first listed relationship.
     */
    private fun detailOfFirst(): ClientRelationDetailActivity {
        val list = basics(6)
        clickRow(list.findViewById<RecyclerView>(R.id.rv_p88_worker).also { rows(it, 3) }, 0)
        return open(list, ClientRelationDetailActivity::class.java)
    }

    @Test
    fun `MD-18 a relationship's follow-up records are shown`() {
        val detail = detailOfFirst()
        val shown = rows(detail.findViewById(R.id.rv_parent_p90))
        assertEquals(1, shown.size)
        // The single record shows its type, its text and the user who entered it.
        assertTrue(shown[0], shown[0].contains("类别：拜访") && shown[0].contains("上门洽谈新订单") && shown[0].contains("登记人：manager"))
    }

    @Test
    fun `MD-19 a follow-up record is added to the relationship and an existing one is changed`() {
        val detail = detailOfFirst()
        // The records are loaded before the add, so that the later click on row 0 hits the
        // existing record.
        rows(detail.findViewById(R.id.rv_parent_p90))
        detail.findViewById<View>(R.id.iv_add_p90).performClick()
        val add = open(detail, AddProcessRecordActivity::class.java)
        add.findViewById<EditText>(R.id.et_p328_type).setText("电话")
        add.findViewById<EditText>(R.id.et_p328_sketch).setText("确认交期")
        add.findViewById<View>(R.id.tv_p328_save).performClick()
        waitUntil("the save") { add.isFinishing }
        val added = erp.store().docs("records").first { it["FTxt1"] == "确认交期" }
        // FInterID "1" ties the new record to the first relationship.
        assertEquals("1", added["FInterID"].toString())
        assertEquals("电话", added["FType"])

        // Clicking a record opens the same form filled with that record for editing.
        clickRow(detail.findViewById(R.id.rv_parent_p90), 0)
        val edit = open(detail, AddProcessRecordActivity::class.java)
        val sketch = edit.findViewById<EditText>(R.id.et_p328_sketch)
        waitUntil("the record") { sketch.text.toString() == "上门洽谈新订单" }
        sketch.setText("上门洽谈，已下单")
        edit.findViewById<View>(R.id.tv_p328_save).performClick()
        waitUntil("the change") { edit.isFinishing }
        assertEquals("上门洽谈，已下单", erp.store().doc("records", 1)["FTxt1"])
        // Two records in all, so the edit changed record 1 rather than adding a third.
        assertEquals(2, erp.store().docs("records").size)
    }
}
