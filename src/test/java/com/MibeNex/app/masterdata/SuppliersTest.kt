/*
 * Works through the supplier screens from basics entry 1: the list with its status filter and
 * picker mode, the detail with check and uncheck, and the add form. The buyer and the address come
 * through pick, which runs the picker and hands its result back. The photo screen's result is
 * delivered directly, with two upload paths. The last test moves between the address tabs by hand,
 * to check that a new province does not keep the old city's districts. Stored outcomes are read
 * from the suppliers documents of erp.store().
 */
package com.MibeNex.app.masterdata

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddSupplierActivity
import com.MibeNex.app.ui.activity.AddressActivity
import com.MibeNex.app.ui.activity.PurchasePersonActivity
import com.MibeNex.app.ui.activity.SelectedPhotoActivity
import com.MibeNex.app.ui.activity.SupplierDetailActivity
import com.MibeNex.app.ui.activity.SupplierListActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Suppliers: list and picker, detail with check/uncheck, a new supplier with buyer and address. */
class SuppliersTest : MasterDataCase() {

    @Test
    fun `MD-05 the supplier list filters by status, and a form picks a supplier from it`() {
        val list = basics(1) as SupplierListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_p7_contact)
        // Three suppliers are listed, and the third is "明光包装".
        assertTrue(rows(rv, 3)[2].contains("明光包装"))
        // Tapping the status filter reloads the list to exactly two suppliers.
        list.findViewById<View>(R.id.tv_check_p7).performClick()
        assertEquals(2, rowsWhen(rv, 2).size)

        // In FROM_FILT_CONDITION mode, a row click returns the supplier as a string list instead
        // of opening its detail.
        val picker = launch(SupplierListActivity::class.java, Intent().putExtra(SupplierListActivity.SELECT_CONTACT_FROM, SupplierListActivity.FROM_FILT_CONDITION))
        clickRow(picker.findViewById<RecyclerView>(R.id.rv_p7_contact).also { rows(it, 3) }, 1)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The list begins with the second supplier's name, followed by "2".
        assertEquals(listOf("恒通塑胶", "2"), shadowOf(picker).resultIntent.getStringArrayListExtra("CLIENT_REQUEST_BEAN")!!.take(2))
    }

    @Test
    fun `MD-06 a supplier's detail shows it and checks, then unchecks it`() {
        val list = basics(1)
        // Row 2 is the supplier stored as document 3.
        clickRow(list.findViewById<RecyclerView>(R.id.rv_p7_contact).also { rows(it, 3) }, 2)
        val detail = open(list, SupplierDetailActivity::class.java)
        val status = detail.findViewById<TextView>(R.id.tv_stutas_p79)
        assertEquals("明光包装", detail.findViewById<TextView>(R.id.tv_p79_contact_name).text.toString())
        assertEquals("未审", status.text.toString())
        // Unchecking an unchecked supplier only shows a toast.
        detail.findViewById<View>(R.id.tv_uncheck_p79).performClick()
        assertEquals("当前已经是未审状态", lastToast())
        detail.findViewById<View>(R.id.tv_check_p79).performClick()
        waitUntil("the check") { status.text.toString() == "审核" }
        // The check sets FStatus to 1, and the uncheck below sets it back to 0.
        assertEquals(1L, (erp.store().doc("suppliers", 3)["FStatus"] as Number).toLong())
        detail.findViewById<View>(R.id.tv_uncheck_p79).performClick()
        waitUntil("the uncheck") { status.text.toString() == "未审" }
        assertEquals(0L, (erp.store().doc("suppliers", 3)["FStatus"] as Number).toLong())
    }

    @Test
    fun `MD-07 a new supplier gets its number, buyer and address and is stored`() {
        val list = basics(1)
        list.findViewById<View>(R.id.iv_p7_contact_add).performClick()
        val add = open(list, AddSupplierActivity::class.java)
        // With three suppliers stored, the form proposes "S004".
        waitUntil("the number") { add.findViewById<TextView>(R.id.tv_p72_contact_023).text.toString() == "S004" }
        add.findViewById<View>(R.id.tv_p72_add_save).performClick()
        // A save without a name asks for the name first.
        assertEquals("请设置名称", lastToast())
        add.findViewById<EditText>(R.id.et_p72_contact_name).setText("远大铸造")
        add.findViewById<EditText>(R.id.et_p72_contact_phone).setText("0571-6660009")
        add.findViewById<View>(R.id.iv_p72_add_select_person).performClick()
        // The second buyer fills the contact person field.
        pick(add, PurchasePersonActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p6_sell_person)
            assertTrue(rows(rv, 4)[1].contains("赵采购"))
            clickRow(rv, 1)
        }
        assertEquals("赵采购", add.findViewById<EditText>(R.id.et_p72_contact_person).text.toString())
        add.findViewById<View>(R.id.tv_p72_contact_address).performClick()
        pick(add, AddressActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p76)
            // Province, city and district each take row 0, waiting for each level's rows before
            // the click.
            repeat(3) { _ -> rows(rv); clickRow(rv, 0) }
        }
        val address = add.findViewById<TextView>(R.id.tv_p72_contact_address).text.toString()
        assertTrue(address, address.startsWith("北京市"))
        add.findViewById<View>(R.id.tv_p72_contact_photo).performClick()
        // The photo result is delivered directly with two paths, and they are stored joined by a
        // comma.
        shadowOf(add).receiveResult(started(add, SelectedPhotoActivity::class.java), Activity.RESULT_OK,
            Intent().putStringArrayListExtra("UPLOAD_PHOTO_URL", arrayListOf("/uploads/a.jpg", "/uploads/b.jpg")))
        add.findViewById<View>(R.id.tv_p72_add_save).performClick()
        waitUntil("the save") { add.isFinishing }
        val s = erp.store().docs("suppliers").first { it["FNumber"] == "S004" }
        assertEquals("远大铸造", s["FName"])
        assertEquals("赵采购", s["FContact"])
        // The stored address equals the label built by the picker.
        assertEquals(address, s["FAddress"])
        assertEquals("/uploads/a.jpg,/uploads/b.jpg", s["file_src"])
    }

    @Test
    fun `MD-07 a province picked again in the address picker is paired with its own city and district`() {
        val list = basics(1)
        list.findViewById<View>(R.id.iv_p7_contact_add).performClick()
        val add = open(list, AddSupplierActivity::class.java)
        add.findViewById<View>(R.id.tv_p72_contact_address).performClick()
        pick(add, AddressActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.rv_p76)
            val tabs = it.findViewById<TabLayout>(R.id.tl_p76_table)
            repeat(2) { _ -> rows(rv); clickRow(rv, 0) }   // 北京市, 北京市
            // Going back to the province tab, the third row is "上海市".
            tabs.getTabAt(0)!!.select()
            assertTrue(rows(rv)[2].contains("上海市"))
            clickRow(rv, 2)
            // The district tab is opened before a city of the new province is picked.
            tabs.getTabAt(2)!!.select()
            assertEquals(0, count(rv))   // no districts before a city of the new province
            tabs.getTabAt(1)!!.select()
            repeat(2) { _ -> rows(rv); clickRow(rv, 0) }   // 上海市, 黄浦区
        }
        // Province, city and district are joined with single spaces.
        assertEquals("上海市 上海市 黄浦区", add.findViewById<TextView>(R.id.tv_p72_contact_address).text.toString())
    }
}
