package com.MibeNex.app.reports

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.TimerListActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Helpers of the report tests: the report tab's entries, the rows a list shows, pickers answering. */
abstract class ReportsCase : AppTestCase() {

    /** Opens entry [position] of the report tab (报表) as a tap does. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> report(main: Main03Activity, position: Int): T =
        openEntry(main, "报表", R.id.rv_report_form, position) as T

    /** The texts of each row of [list] (the load-more footer included), all rows laid out. */
    protected fun rows(list: RecyclerView): List<String> {
        layOut(list, 1080, 40000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .map { texts(it.itemView).joinToString(" | ") }
    }

    /** Waits until a row of [list] shows [text]; returns the rows. */
    protected fun rowsWith(list: RecyclerView, text: String): List<String> {
        var shown = emptyList<String>()
        try {
            waitUntil("a row with $text") { rows(list).also { shown = it }.any { it.contains(text) } }
        } catch (e: AssertionError) {
            throw AssertionError("no row with $text in $shown")
        }
        return shown
    }

    /** Answers the picker [from] started last (checked against [cls]) with what [choose] taps on it. */
    protected fun <T : Activity> pick(from: Activity, cls: Class<T>, choose: (T) -> Unit) {
        val intent = started(from, cls)
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        choose(picker)
        settle()
        val result = shadowOf(picker)
        shadowOf(from).receiveResult(intent, result.resultCode, result.resultIntent)
        settle()
    }

    /** Taps [id] on [screen] and sets [date] (yyyy-MM-dd) on the date dialog it opens. */
    protected fun pickDate(screen: Activity, id: Int, date: String) {
        screen.findViewById<View>(id).performClick()
        val d = LocalDate.parse(date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(d.year, d.monthValue - 1, d.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Picks the period 全部 (all dates) on the time picker [from] opened. */
    protected fun pickAllTime(from: Activity) = pick(from, TimerListActivity::class.java) {
        clickRow(it.findViewById(R.id.rv_p506), 12)
    }
}
