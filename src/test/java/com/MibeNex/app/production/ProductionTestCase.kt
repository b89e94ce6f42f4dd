package com.MibeNex.app.production

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.ui.activity.SelectedPhotoActivity
import com.MibeNex.app.utils.UIUtils
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the production tests: typing, tapping, the pickers' answers and what a list shows. */
abstract class ProductionTestCase : AppTestCase() {

    /**
     * Each test is a fresh start of the app: the completion screens' guard against taps less than
     * 5 s apart (UIUtils.clickForbidDouble, a static) starts cleared instead of carrying over.
     */
    @Before
    fun clearTapGuard() {
        runCatching { UIUtils::class.java.getDeclaredField("secondMillis").apply { isAccessible = true }.setLong(null, 0L) }
    }

    protected fun shown(list: View): String {
        layOut(list)
        return texts(list).joinToString()
    }

    protected fun text(screen: Activity, id: Int) = screen.findViewById<EditText>(id).text.toString()

    protected fun type(screen: Activity, id: Int, text: String) {
        screen.findViewById<EditText>(id).setText(text)
    }

    protected fun tap(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the picker [screen] started, taps the row showing [row] and hands its answer back. */
    protected fun pick(screen: Activity, cls: Class<out Activity>, row: String) {
        val request = started(screen, cls)
        val picker = Robolectric.buildActivity(cls, request).setup().get()
        val list = firstList(picker.window.decorView)
        waitUntil("the rows of ${cls.simpleName}") { shown(list).contains(row) }
        val at = (0 until list.adapter!!.itemCount).first { at ->
            list.findViewHolderForAdapterPosition(at)?.let { texts(it.itemView).any { t -> t.contains(row) } } == true
        }
        clickRow(list, at)
        answer(screen, request, picker)
    }

    /** Hands what [picker] set as its result back to [screen], as the system does when it finishes. */
    protected fun answer(screen: Activity, request: Intent, picker: Activity) {
        shadowOf(screen).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the photo row and returns the uploaded [urls] as the photo screen does. */
    protected fun photos(screen: Activity, rowId: Int, vararg urls: String) {
        tap(screen, rowId)
        val request = started(screen, SelectedPhotoActivity::class.java)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putStringArrayListExtra("UPLOAD_PHOTO_URL", arrayListOf(*urls)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun firstList(view: View): RecyclerView {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            val found = runCatching { firstList(view.getChildAt(i)) }.getOrNull()
            if (found != null) return found
        }
        throw AssertionError("no list")
    }
}
