/*
 * Opens the department and employee lists as basics entries 2 and 3, checks their rows and their
 * searches, and drives the new-employee form to a stored document. The department search is sent
 * by calling the activity's editor-action handler directly, and the employee search by its query
 * button. rowsWhen waits for exactly one row, so the assertion sees the reloaded list.
 */
package com.MibeNex.app.masterdata

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddWorkerActivity
import com.MibeNex.app.ui.activity.DepartmentListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Departments and employees from the basics tab. */
class PeopleTest : MasterDataCase() {

    @Test
    fun `MD-08 the department list shows the departments and searches them`() {
        val list = basics(2) as DepartmentListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_p86_worker)
        assertTrue(rows(rv, 3).toString(), rows(rv, 3)[0].contains("销售部"))
        list.findViewById<EditText>(R.id.et_p86_search).setText("采购")
        // The activity is called as the editor listener with a null view and a null event, and
        // only the search action id.
        list.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null)
        assertTrue(rowsWhen(rv, 1)[0].contains("采购部"))
    }

    @Test
    fun `MD-09 the employee list shows the employees and searches them`() {
        val list = basics(3)
        val rv = list.findViewById<RecyclerView>(R.id.rv_p83_worker)
        assertTrue(rows(rv, 4)[3].contains("陈师傅"))
        list.findViewById<EditText>(R.id.et_p83_search).setText("李文员")
        list.findViewById<View>(R.id.tv_p83_query).performClick()
        assertTrue(rowsWhen(rv, 1)[0].contains("李文员"))
    }

    @Test
    fun `MD-10 a new employee gets a number and is stored, a name is required`() {
        val list = basics(3)
        list.findViewById<View>(R.id.iv_p83_add).performClick()
        val add = open(list, AddWorkerActivity::class.java)
        // Four employees are listed, and the form proposes "E005" as the next number.
        waitUntil("the number") { add.findViewById<TextView>(R.id.tv_p160_worker_num).text.toString() == "E005" }
        add.findViewById<View>(R.id.tv_p160_add_save).performClick()
        // Saving without a name shows the toast, and no employee is stored.
        assertEquals("请补全相关内容", lastToast())
        add.findViewById<EditText>(R.id.et_p160_worker_name).setText("周质检")
        add.findViewById<View>(R.id.tv_p160_add_save).performClick()
        waitUntil("the save") { add.isFinishing }
        assertEquals("周质检", erp.store().docs("employees").first { it["FNumber"] == "E005" }["FName"])
    }
}
