package com.MibeNex.app.whbills

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.Main03Activity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the warehouse-bill tests: the warehouse tab's entries, their lists and the stand-in's bills. */
abstract class WarehouseBillTestCase : AppTestCase() {

    /** Opens entry [position] of the warehouse tab (0 purchase-in, 1 product-in, 2 other-in, 4 sales-out, 6 other-out). */
    protected fun warehouse(position: Int, main: Main03Activity = login()): Activity =
        openEntry(main, "仓库", R.id.rv_warehouse, position)

    /** The texts of the rows of list [listId], once [what] shows among them. */
    protected fun rowsShowing(screen: Activity, listId: Int, what: String): List<String> {
        val list = screen.findViewById<RecyclerView>(listId)
        var shown = emptyList<String>()
        try {
            waitUntil("\"$what\" in the list") {
                layOut(list)
                shown = texts(list)
                shown.any { it.contains(what) }
            }
        } catch (e: AssertionError) {
            throw AssertionError("\"$what\" not in the list; shown: $shown; toast: ${lastToast()}")
        }
        return shown
    }

    /** The row of list [listId] showing [what] is tapped. */
    protected fun tapRow(screen: Activity, listId: Int, what: String) {
        val list = screen.findViewById<RecyclerView>(listId)
        rowsShowing(screen, listId, what)
        val row = (0 until list.adapter!!.itemCount).first { p ->
            list.findViewHolderForAdapterPosition(p)?.itemView?.let { texts(it).any { t -> t.contains(what) } } == true
        }
        clickRow(list, row)
    }

    /** Footer buttons of a detail list are found once the list is laid out. */
    protected fun tap(screen: Activity, listId: Int, id: Int) {
        layOut(screen.findViewById(listId))
        screen.findViewById<View>(id).performClick()
    }

    /** A scan as a PDA scanner gives it: the code typed into the focused field (sent after the screen's pause). */
    protected fun scan(screen: Activity, fieldId: Int, code: String) {
        screen.findViewById<EditText>(fieldId).setText(code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        settle()
    }

    /** A code typed into the field key by key, [gapMs] apart (a keyboard-wedge scanner or a person), then the screen's pause. */
    protected fun typeKeys(screen: Activity, fieldId: Int, code: String, gapMs: Long) {
        val field = screen.findViewById<EditText>(fieldId)
        code.forEach {
            field.append(it.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        settle()
    }

    /**
     * The picker [from] started last (checked against [cls]) is opened, its row showing [what]
     * tapped, and its result handed back to [from] as the system does.
     */
    protected fun <T : Activity> pick(from: Activity, cls: Class<T>, listId: Int, what: String) {
        val request = started(from, cls)
        val picker = Robolectric.buildActivity(cls, request).setup().get()
        tapRow(picker, listId, what)
        val result = shadowOf(picker)
        shadowOf(from).receiveResult(request, result.resultCode, result.resultIntent)
        settle()
    }

    protected fun bill(no: String): Map<String, Any> = erp.store().docByNo(no)!!

    /** The bills of a type the stand-in holds, newest last. */
    protected fun bills(type: Int): List<Map<String, Any>> = erp.store().docs(type.toString())

    @Suppress("UNCHECKED_CAST")
    protected fun lines(d: Map<String, Any>): List<Map<String, Any>> = d["entry"] as List<Map<String, Any>>

    protected fun num(v: Any?): Double = (v as Number).toDouble()
}
