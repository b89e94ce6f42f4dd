package com.MibeNex.app.whwork

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the warehouse-work tests: the warehouse tab's tiles, lists, scans and pickers. */
abstract class WhCase : AppTestCase() {

    /** Logs in and opens tile [position] of the warehouse tab. */
    protected fun warehouse(position: Int): Activity = openEntry(login(), "仓库", R.id.rv_warehouse, position)

    protected fun rows(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).also { layOut(it) }

    protected fun shown(a: Activity, id: Int): String = texts(rows(a, id)).joinToString()

    protected fun stored(type: Int): List<Map<String, Any?>> = erp.store().docs(type.toString())

    /** A scan as the PDA mode gives it: the code typed into the focused field, then the screen's short wait. */
    protected fun scan(a: Activity, fieldId: Int, code: String) {
        a.findViewById<EditText>(fieldId).setText(code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Taps [viewId], which opens a picker for a result, and hands [data] back as the picker would. */
    protected fun pick(a: Activity, viewId: Int, data: Intent) {
        a.findViewById<View>(viewId).performClick()
        val intent = nextScreen(a) ?: throw AssertionError("no picker opened")
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * In the picker [cls] that [from] has just opened for a result, taps the row of [listId] showing
     * [text] and hands the picker's answer back to [from].
     */
    protected fun <T : Activity> choose(from: Activity, cls: Class<T>, listId: Int, text: String) {
        val request = nextScreen(from) ?: throw AssertionError("no picker opened")
        val picker = Robolectric.buildActivity(cls, request).setup().get()
        waitUntil("$text in the picker") { shown(picker, listId).contains(text) }
        val list = rows(picker, listId)
        val index = (0 until list.adapter!!.itemCount).first {
            list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> texts(v).joinToString().contains(text) } == true
        }
        clickRow(list, index)
        shadowOf(from).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun list(vararg items: String) = ArrayList(items.toList())

    /** Waits for the screen [from] starts and opens it. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        waitUntil("${cls.simpleName}") { peekScreen(from) != null }
        return open(from, cls)
    }
}
