/*
 * Exercises the client screens from the basics tab: the list's filters, the detail screen's type
 * picker and check and uncheck, and adding clients. Results are checked both on screen and in
 * erp.store(). There, doc("clients", n) is read by id: id 1 for the first row's 华东贸易有限公司 and id 3
 * for 北辰机电 in row 2. New clients are numbered C004. The last test opens two add screens so that
 * both hold C004 before either one saves.
 */
package com.MibeNex.app.masterdata

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddClientActivity
import com.MibeNex.app.ui.activity.AddressActivity
import com.MibeNex.app.ui.activity.ClientListActivity
import com.MibeNex.app.ui.activity.ClientListDetailActivity
import com.MibeNex.app.ui.activity.OtherInformationListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Clients from the basics tab: list and status filter, detail with its region/type, check/uncheck, a new client. */
class ClientsTest : MasterDataCase() {

    @Test
    fun `MD-01 the client list shows the clients and filters by status and name`() {
        val list = basics(0) as ClientListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_contact)
        // all is used for the first row's checks and as the failure message.
        val all = rows(rv, 3)
        assertTrue(all.toString(), all[0].contains("华东贸易有限公司") && all[0].contains("联系人: 张三") && all[0].contains("审核"))
        list.findViewById<View>(R.id.tv_uncheck_contact).performClick()
        // The unchecked filter leaves only 北辰机电.
        val unchecked = rowsWhen(rv, 1)
        assertTrue(unchecked.toString(), unchecked[0].contains("北辰机电") && unchecked[0].contains("未审"))
        list.findViewById<View>(R.id.tv_unsettled_twomonth).performClick()
        assertTrue(rowsWhen(rv, 2).none { it.contains("北辰机电") })   // the others owe on June's sales-out bills
        // Clearing the filters must bring back all three clients before the name search.
        list.findViewById<View>(R.id.iv_deletefilt_contact).performClick()
        rowsWhen(rv, 3)
        list.findViewById<EditText>(R.id.et_contact_search).setText("南方")
        // The search goes through the activity's onEditorAction, with a null view and event,
        // rather than through the field.
        list.onEditorAction(null, android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH, null)
        assertTrue(rowsWhen(rv, 1)[0].contains("南方电子商行"))
    }

    @Test
    fun `MD-02 a client's detail shows it and its type is changed through the picker`() {
        val list = basics(0)
        // Row 0 is 华东贸易有限公司, which is stored as client id 1 below.
        clickRow(list.findViewById<RecyclerView>(R.id.rv_contact).also { rows(it, 3) }, 0)
        val detail = open(list, ClientListDetailActivity::class.java)
        val name = detail.findViewById<TextView>(R.id.tv_p78_contact_name)
        waitUntil("the client") { name.text.toString() == "华东贸易有限公司" }
        assertEquals("批发客户", detail.findViewById<TextView>(R.id.tv_p78_ftypeidname).text.toString())

        detail.findViewById<View>(R.id.ll_p78_ftypeidname).performClick()
        // The wait lets the picker's start arrive before pick looks it up.
        waitUntil("the type picker") { peekScreen(detail) != null }
        pick(detail, OtherInformationListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p522)
            // The picker offers only 重点客户. trim drops padding around the row text.
            assertEquals(listOf("重点客户"), rows(rv).map { r -> r.trim() })
            clickRow(rv, 0)
        }
        assertEquals("重点客户", detail.findViewById<TextView>(R.id.tv_p78_ftypeidname).text.toString())
        // The type is saved in the background, so the stored name is awaited. ftypeid is then
        // compared through toString, so a number or a string both pass.
        waitUntil("the saved type") { erp.store().doc("clients", 1)["ftypeidname"] == "重点客户" }
        assertEquals("5", erp.store().doc("clients", 1)["ftypeid"].toString())
    }

    @Test
    fun `MD-03 an unchecked client is checked, then unchecked, and a second check is refused`() {
        val list = basics(0)
        clickRow(list.findViewById<RecyclerView>(R.id.rv_contact).also { rows(it, 3) }, 2)
        val detail = open(list, ClientListDetailActivity::class.java)
        // tv_stutas_p78 is the detail's status label.
        val status = detail.findViewById<TextView>(R.id.tv_stutas_p78)
        waitUntil("the client") { detail.findViewById<TextView>(R.id.tv_p78_contact_name).text.toString() == "北辰机电" }
        assertEquals("未审", status.text.toString())
        detail.findViewById<View>(R.id.tv_check_p78).performClick()
        waitUntil("the check") { status.text.toString() == "审核" }
        assertEquals("状态修改成功", lastToast())
        // FStatus is read as a Number and widened to Long, so either an Int or a Long in the store
        // passes.
        assertEquals(1L, (erp.store().doc("clients", 3)["FStatus"] as Number).toLong())
        // A second check is refused with a toast at once, and the label stays 审核.
        detail.findViewById<View>(R.id.tv_check_p78).performClick()
        assertEquals("当前已经是审核状态", lastToast())
        detail.findViewById<View>(R.id.tv_uncheck_p78).performClick()
        waitUntil("the uncheck") { status.text.toString() == "未审" }
        assertEquals(0L, (erp.store().doc("clients", 3)["FStatus"] as Number).toLong())
    }

    @Test
    fun `MD-04 a new client gets its number, region from the address picker, and is stored`() {
        val list = basics(0)
        list.findViewById<View>(R.id.iv_contact_add).performClick()
        val add = open(list, AddClientActivity::class.java)
        val number = add.findViewById<TextView>(R.id.tv_p633_contact_number)
        // With three clients seeded, the next number is C004.
        waitUntil("the number") { number.text.toString() == "C004" }
        add.findViewById<EditText>(R.id.et_p633_contact_name).setText("西部重工")
        add.findViewById<EditText>(R.id.et_p633_contact_phone).setText("13900000009")
        add.findViewById<EditText>(R.id.et_p633_contact_person).setText("孙七")
        add.findViewById<View>(R.id.tv_p633_contact_address).performClick()
        pick(add, AddressActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p76)
            // Three levels of region are picked, each time row 0 once the list has been read. The
            // first one is asserted below to be 北京市.
            repeat(3) { _ -> rows(rv); clickRow(rv, 0) }
        }
        val address = add.findViewById<TextView>(R.id.tv_p633_contact_address).text.toString()
        assertTrue(address, address.startsWith("北京市"))
        add.findViewById<EditText>(R.id.et_p633_contact_address_detail).setText("8号")
        add.findViewById<View>(R.id.tv_p633_add_save).performClick()
        // A successful save closes the add screen.
        waitUntil("the save") { add.isFinishing }
        val c = erp.store().docs("clients").first { it["FNumber"] == "C004" }
        assertEquals("西部重工", c["FName"])
        assertEquals("13900000009", c["FPhone"])
        // FAddress joins the picked region and the detail with no separator.
        assertEquals(address + "8号", c["FAddress"])
    }

    @Test
    fun `MD-04 a new client needs a name, and a number taken meanwhile is refused`() {
        val list = basics(0)
        list.findViewById<View>(R.id.iv_contact_add).performClick()
        val first = open(list, AddClientActivity::class.java)
        // second is launched directly rather than from the list, so both screens are handed C004
        // before either one saves.
        val second = launch(AddClientActivity::class.java)
        for (add in listOf(first, second)) {
            waitUntil("the number") { add.findViewById<TextView>(R.id.tv_p633_contact_number).text.toString() == "C004" }
            // The address is written straight into the TextView, so the address picker is skipped.
            add.findViewById<TextView>(R.id.tv_p633_contact_address).text = "上海市"
            add.findViewById<EditText>(R.id.et_p633_contact_phone).setText("13900000009")
        }
        first.findViewById<View>(R.id.tv_p633_add_save).performClick()
        // The name is checked before saving, while the address and phone are already set.
        assertEquals("请设置名称", lastToast())
        first.findViewById<EditText>(R.id.et_p633_contact_name).setText("甲")
        first.findViewById<View>(R.id.tv_p633_add_save).performClick()
        waitUntil("the first save") { first.isFinishing }
        second.findViewById<EditText>(R.id.et_p633_contact_name).setText("乙")
        second.findViewById<View>(R.id.tv_p633_add_save).performClick()
        // Once first has stored C004, second's save with the same number is refused and the screen
        // stays open.
        waitUntil("the refusal") { lastToast() == "编码已存在" }
        assertTrue(!second.isFinishing)
    }
}
