/*
 * Runs the serial-number supplement screen of a sales-out bill from start to end. A scan is
 * refused until a material is picked from the popup. Each accepted scan becomes one "scans" doc in
 * the fake ERP, and the line's serial list can delete one of them. Saving writes what is left into
 * the bill's "lots" and closes the screen.
 */
package com.MibeNex.app.whwork

import android.content.Intent
import android.view.View
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.XLHInputListActivity
import com.MibeNex.app.ui.activity.XLHSupplyOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Serial numbers of a bill's line: supplement by scan, view and delete (XLHSupplyOrderActivity, XLHInputListActivity). */
class SerialTest : WhCase() {

    /**
     * Lots belong to a bill through their numeric "finterid". 10010 is the id passed as the second
     * FROM_BEAN item, so this keeps only that bill's lots.
     */
    private fun lotsOf(finterid: Int) = erp.store().docs("lots").filter { (it["finterid"] as Number).toInt() == finterid }

    @Test
    fun `WH-48 serials are scanned for a sales-out line, one deleted in the list, the rest saved`() {
        login()
        // as the sales-out bill starts it: bill number, id, red/blue flag
        val supply = launch(XLHSupplyOrderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), XLHSupplyOrderActivity::class.java)
            .putExtra("FROM_INDEX", 3).putExtra("FROM_BEAN", list("XOUT000001", "10010", "1")))
        waitUntil("the bill's lines") { shown(supply, R.id.rv_p155_list).contains("智能控制器") }
        scan(supply, R.id.et_p155_scan, "SN-KZ100-0009")
        // Without a chosen material the scan is rejected. The first row of the material popup is
        // picked, and then the same code is scanned again.
        waitUntil("the refusal") { lastToast() == "请选择物料" }
        supply.findViewById<View>(R.id.tv_p155_fnumber).performClick()
        clickRow(latestPopup()!!.contentView.findViewById(R.id.rv_p585), 0)
        scan(supply, R.id.et_p155_scan, "SN-KZ100-0009")
        // Progress is read from the stored scans, not the list, because each accepted serial adds
        // exactly one doc.
        waitUntil("the first serial") { erp.store().docs("scans").size == 1 }
        settle() // the answer reopens the scan field
        scan(supply, R.id.et_p155_scan, "SN-KZ100-0010")
        waitUntil("the second serial") { erp.store().docs("scans").size == 2 }

        clickRow(rows(supply, R.id.rv_p155_list), 0)
        val serials = next(supply, XLHInputListActivity::class.java)
        waitUntil("the serials") { shown(serials, R.id.rv_p581_list).let { it.contains("SN-KZ100-0009") && it.contains("SN-KZ100-0010") } }
        // The top row's delete button removes one stored scan, so the count drops from 2 to 1.
        rows(serials, R.id.rv_p581_list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_delete_p582).performClick()
        waitUntil("the deletion") { erp.store().docs("scans").size == 1 }

        supply.findViewById<View>(R.id.tv_save_p155).performClick()
        // Saving adds the one serial that is left to the lots bill 10010 already held, which
        // brings the total to 3. The last lot is the kept serial, so it is appended after the
        // existing ones.
        waitUntil("the saved serials") { lotsOf(10010).size == 3 }
        assertTrue(supply.isFinishing)
        assertEquals("SN-KZ100-0010", lotsOf(10010).last()["fnumber"])
    }
}
