package com.MibeNex.app.masterdata

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the master-data tests: the basics tab's entries, list rows, pickers that answer their caller. */
abstract class MasterDataCase : AppTestCase() {

    /** Logs in and opens entry [position] of the basics tab (基础). */
    protected fun basics(position: Int): Activity = openEntry(login(), "基础", R.id.rv_basics, position)

    /** The data rows of [list] (a load-more footer is not one). */
    protected fun count(list: RecyclerView): Int =
        (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: list.adapter?.itemCount ?: 0

    /** The texts of each data row of [list], once it holds at least [min] rows. */
    protected fun rows(list: RecyclerView, min: Int = 1): List<String> {
        waitUntil("$min rows") { count(list) >= min }
        layOut(list)
        return (0 until count(list)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .map { texts(it).joinToString(" ") }
    }

    /** Row texts of [list] after the list reloads to exactly [count] rows. */
    protected fun rowsWhen(list: RecyclerView, count: Int): List<String> {
        waitUntil("$count rows") { count(list) == count }
        return rows(list, count)
    }

    /**
     * Opens the picker [from] started (checked against [cls]), lets [choose] act on it, and hands
     * its result back to [from] as the system does.
     */
    protected fun <T : Activity> pick(from: Activity, cls: Class<T>, choose: (T) -> Unit): T {
        val intent = started(from, cls)
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        choose(picker)
        val result = shadowOf(picker)
        if (picker.isFinishing) shadowOf(from).receiveResult(intent, result.resultCode, result.resultIntent ?: Intent())
        settle()
        return picker
    }

    /**
     * A copy of [intent] through a parcel, as the system hands intents between screens: the
     * screens then hold their own copies of the lists they pass, not the same objects.
     */
    protected fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** Starts what [from] started last (checked against [cls]) with its own copy of the extras. */
    protected fun <T : Activity> openCopy(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, parceled(started(from, cls))).setup().get()

    /** Hands the result [picker] set back to [caller], which started it for a result. */
    protected fun answer(caller: Activity, picker: Activity) {
        shadowOf(caller).receiveResult(Intent(caller, picker.javaClass), shadowOf(picker).resultCode, parceled(shadowOf(picker).resultIntent))
        settle()
    }
}
