/*
 * Drives the attachment screen of the first client through its views and checks each step against
 * the documents behind erp.store(). The main test uploads a temporary file and checks four things:
 * the listed row, the stored document, the downloaded bytes and the delete. To upload, it opens
 * the add popup, checks that the chooser is a GET_CONTENT intent, and hands back a file Uri
 * through the Robolectric shadow. firstClientsFiles walks from the basics tab's client list to the
 * client's detail screen and then to the file screen, and every test starts from there. The other
 * tests check two things: a full page of ten files is not appended again when load-more ends, and
 * the picked file keeps its contents after the upload.
 */
package com.MibeNex.app.masterdata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.ClientListDetailActivity
import com.MibeNex.app.ui.activity.FileManagerListActivity
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Attachments of a client: upload a picked file, list it, download and open it, delete it. */
class FilesTest : MasterDataCase() {

    @Test
    fun `MD-23 a client's file is uploaded, listed, downloaded and opened, then deleted`() {
        val files = firstClientsFiles()
        val rv = files.findViewById<RecyclerView>(R.id.rv_p311)
        settle()
        // The client starts with no files, so the one row checked below can only come from this
        // upload.
        assertEquals(0, count(rv))

        // Known bytes go into the picked file so that the downloaded copy can be compared byte for
        // byte.
        val bytes = "报价单 2025".toByteArray()
        val picked = File.createTempFile("报价单", ".pdf").apply { writeBytes(bytes) }
        files.findViewById<View>(R.id.iv_add_p311).performClick()
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_file_p313).performClick()
        // The file entry of the add popup starts the chooser, and that intent must be the last
        // screen the file screen started.
        val chooser = nextScreen(files)!!
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val shown = rows(rv, 1)
        assertTrue(shown[0], shown[0].contains(picked.name))
        // single() fails on zero or on several file documents, so the upload must store exactly
        // one document, and it must carry FItemID and FTypeID "1".
        val stored = erp.store().docs("files").single()
        assertEquals("1", stored["FItemID"].toString())
        assertEquals("1", stored["FTypeID"].toString())

        // The local copy is UIUtils.filePath plus the last segment of FPath, so "x/abc.pdf" gives
        // filePath + "abc.pdf". Deleting it first means the bytes read below must come from a
        // fresh download.
        val local = File(UIUtils.filePath + stored["FPath"].toString().substringAfterLast('/'))
        local.delete()
        clickRow(rv, 0)
        waitUntil("the file opened") { peekScreen(files)?.action == Intent.ACTION_VIEW }
        assertArrayEquals(bytes, local.readBytes())

        // The list reloaded after the upload, so it is laid out again before a view holder is
        // looked up.
        layOut(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_delete_p312).performClick()
        // Both the stored document and the listed row must go away.
        waitUntil("the delete") { erp.store().docs("files").isEmpty() }
        waitUntil("the empty list") { count(rv) == 0 }
    }

    @Test
    fun `MD-23 a full page of files is not listed again at its end`() {
        // 10 files of the first client, a full page
        repeat(10) { erp.store().docs("files").add(mutableMapOf<String, Any>("FID" to it + 1, "FItemID" to "1", "FTypeID" to "1", "FName" to "$it.pdf")) }
        val rv = firstClientsFiles().findViewById<RecyclerView>(R.id.rv_p311)
        rows(rv, 10)
        // The tall layout puts the load-more footer on screen, so the adapter asks for the next
        // page.
        layOut(rv, 1080, 40000)   // scrolled to the end
        waitUntil("the end of the list") { (rv.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // count reads the adapter's data, not its item count, so the footer is not counted: 10
        // means the page was not added a second time.
        assertEquals(10, count(rv))
    }

    @Test
    fun `MD-23 the picked file stays where it was after its upload`() {
        val files = firstClientsFiles()
        val picked = File.createTempFile("合同书", ".pdf").apply { writeText("合同 2025") }
        files.findViewById<View>(R.id.iv_add_p311).performClick()
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_file_p313).performClick()
        shadowOf(files).receiveResult(nextScreen(files)!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        rows(files.findViewById(R.id.rv_p311), 1)
        assertEquals("合同 2025", picked.readText())
    }

    /** The file screen of the first client in the client list, as its detail screen opens it. */
    private fun firstClientsFiles(): FileManagerListActivity {
        val list = basics(0)
        clickRow(list.findViewById<RecyclerView>(R.id.rv_contact).also { rows(it, 3) }, 0)
        val detail = open(list, ClientListDetailActivity::class.java)
        // The file entry is clicked only after the contact name is filled in.
        waitUntil("the client") { detail.findViewById<android.widget.TextView>(R.id.tv_p78_contact_name).text.isNotEmpty() }
        detail.findViewById<View>(R.id.tv_p78_file).performClick()
        return open(detail, FileManagerListActivity::class.java)
    }
}
