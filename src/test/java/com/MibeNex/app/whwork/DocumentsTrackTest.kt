/*
 * Checks that document tracking opens the list of the type row picked, with that list searched by
 * the typed bill number.
 */
package com.MibeNex.app.whwork

import android.widget.EditText
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.DocumentsTrackActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Document tracking (单据跟踪, warehouse tile 10). */
class DocumentsTrackTest : WhCase() {

    @Test
    fun `WH-50 a bill number opens the list of the type picked, searched by it`() {
        val track = warehouse(10) as DocumentsTrackActivity
        // Without a number, row 6 only prompts for one; with SOUT000001 typed in, it opens the
        // issue list with the search field filled.
        clickRow(rows(track, R.id.rv_p632_type), 6)
        assertEquals("请输入单据编号", lastToast())
        track.findViewById<EditText>(R.id.et_p632_fbillno).setText("SOUT000001")
        clickRow(rows(track, R.id.rv_p632_type), 6)
        val list = open(track, ProductLingLiaoListActivity::class.java)
        assertEquals("SOUT000001", list.findViewById<EditText>(R.id.et_p118_search).text.toString())
        waitUntil("the bill") { shown(list, R.id.rv_p118_worker).contains("SOUT000001") }
    }
}
