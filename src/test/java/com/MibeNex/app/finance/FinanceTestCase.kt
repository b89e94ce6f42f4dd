package com.MibeNex.app.finance

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Finance screens open from the extension tab (扩展) of the main screen. */
abstract class FinanceTestCase : AppTestCase() {

    /** Logs in and opens entry [position] of the extension tab, after the server's access check. */
    protected fun extension(position: Int): Activity = openEntry(login(), "扩展", R.id.rv_extend, position)

    /** The texts the rows of [list] show, laid out as on a screen. */
    protected fun rows(list: RecyclerView): List<String> {
        layOut(list)
        return texts(list)
    }

    /** The position of the first row of [list] showing [text]. */
    protected fun rowOf(list: RecyclerView, text: String): Int {
        layOut(list)
        return (0 until list.adapter!!.itemCount).first { i ->
            list.findViewHolderForAdapterPosition(i)?.itemView?.let { v -> texts(v).any { it.contains(text) } } == true
        }
    }

    /** Waits until [list] shows a row holding [text]. */
    protected fun waitForRow(list: RecyclerView, text: String) =
        waitUntil("a row with $text") { rows(list).any { it.contains(text) } }

    protected fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    protected fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(100)
    }

    /** Waits for a toast with [text]. */
    protected fun waitForToast(text: String) = waitUntil("the toast $text") { lastToast() == text }

    protected fun status(fbillno: String): Any? = erp.store().docByNo(fbillno)!!["fstatus"]

    /** Opens the picker [from] started (checked against [cls]), lets [choose] act on it and hands its answer back. */
    protected fun <T : Activity> pick(from: Activity, cls: Class<T>, choose: (T) -> Unit): T {
        val intent = started(from, cls)
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        choose(picker)
        assertTrue("${cls.simpleName} is still open", picker.isFinishing)
        shadowOf(from).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle(100)
        return picker
    }

    /** Picks row [position] of the list [listId] once it shows [text]. */
    protected fun <T : Activity> pickRow(from: Activity, cls: Class<T>, listId: Int, text: String, position: Int = 0): T =
        pick(from, cls) {
            val list = it.findViewById<RecyclerView>(listId)
            waitForRow(list, text)
            clickRow(list, position)
        }
}
