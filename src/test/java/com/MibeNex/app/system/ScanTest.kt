/*
 * Checks the login QR path and the two scan screens. RealBitmapDecode replaces Robolectric's
 * MediaStore shadow, so a picture picked from the gallery is decoded from real PNG bytes. The
 * native graphics mode gives those bitmaps real pixels. The tests take the QR from my page and
 * feed it to a scan screen through pickPicture. handBack then passes the scanner's result to the
 * caller, copying what the system would deliver. The scanner must have finished with its result
 * set before handBack forwards it.
 */
package com.MibeNex.app.system

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.MyPageActivity
import com.MibeNex.app.ui.activity.ScanCodeGMSActivity
import com.MibeNex.app.ui.activity.ScanCodeHMSActivity
import com.MibeNex.app.ui.activity.StockTakingActivity
import com.MibeNex.app.utils.HMSCode
import com.MibeNex.app.utils.UIUtils
import com.huawei.hms.hmsscankit.RemoteView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

/**
 * A gallery pick decodes the picked picture for real: Robolectric's own MediaStore shadow hands back
 * a blank bitmap, so this one calls the framework's getBitmap itself (the picture is read as a stream).
 */
@Implements(MediaStore.Images.Media::class)
class RealBitmapDecode {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(cr: ContentResolver, url: Uri): Bitmap = reflector(MediaDirect::class.java).getBitmap(cr, url)
    }
}

@ForType(MediaStore.Images.Media::class)
interface MediaDirect {
    @Static
    @Direct
    fun getBitmap(cr: ContentResolver, url: Uri): Bitmap
}

/** My login QR, filling the login from it, and the scan screens handing their text back to the caller. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxxhdpi", shadows = [RealBitmapDecode::class])  // a phone's density: the login QR holds a long text
class ScanTest : AppTestCase() {

    @Test
    fun `SYS-05 my page shows my name, code and my login QR`() {
        val main = login()
        // Tapping this icon on the main screen opens my page, as the following open requires.
        main.findViewById<View>(R.id.tv_left_scan_p618).performClick()
        val page = open(main, MyPageActivity::class.java)
        assertEquals("manager", page.findViewById<TextView>(R.id.tv_name_p526).text.toString())
        assertEquals("E001", page.findViewById<TextView>(R.id.tv_number_p526).text.toString())
        // The QR image is first read as a camera would read it, then the app's decodeToString
        // turns that code into the login text.
        val text = UIUtils.decodeToString(readCode(page))
        // The assert message is the decoded text itself, so a failure shows what the QR held.
        assertTrue(text, text.contains("\"strUser\":\"manager\"") && text.contains(erp.baseUrl()))
    }

    @Test
    fun `SYS-04 a login QR picked from the gallery fills the login form`() {
        val main = login()
        main.findViewById<View>(R.id.tv_left_scan_p618).performClick()
        // The QR bitmap is taken straight from my page's image view and is later stored as a PNG
        // for the gallery pick.
        val code = (open(main, MyPageActivity::class.java).findViewById<ImageView>(R.id.iv_scan_code_p526).drawable as BitmapDrawable).bitmap
        val form = launch(LoginActivity::class.java)
        // Emptying the user and server fields ensures that the values checked afterwards came from
        // the QR.
        form.findViewById<TextView>(R.id.et_user).text = ""
        form.findViewById<TextView>(R.id.et_www).text = ""
        form.findViewById<View>(R.id.tv_scan_login).performClick()
        val scan = open(form, ScanCodeHMSActivity::class.java)
        pickPicture(scan, "相册", code)
        handBack(form, scan)
        assertEquals("manager", form.findViewById<TextView>(R.id.et_user).text.toString())
        assertEquals(erp.baseUrl(), form.findViewById<TextView>(R.id.et_www).text.toString())
        // The account-set label is filled from the QR as well.
        assertTrue(form.findViewById<TextView>(R.id.tv_fdbname).text.contains("演示科技"))
    }

    @Test
    fun `SYS-04 a login QR read after picking another account set logs into the QR's set`() {
        // The QR is made while logged into a second account set, and the form is then set to a
        // different set by hand.
        val ningXin = login(accountSet = "柠芯电子")
        ningXin.findViewById<View>(R.id.tv_left_scan_p618).performClick()
        val code = (open(ningXin, MyPageActivity::class.java).findViewById<ImageView>(R.id.iv_scan_code_p526).drawable as BitmapDrawable).bitmap
        val form = launch(LoginActivity::class.java)
        fillLogin(form, "manager", "123456", "演示科技")
        form.findViewById<View>(R.id.tv_scan_login).performClick()
        val scan = open(form, ScanCodeHMSActivity::class.java)
        pickPicture(scan, "相册", code)
        handBack(form, scan)
        // Reading the QR replaces the account set typed by hand with the QR's set.
        assertTrue(form.findViewById<TextView>(R.id.tv_fdbname).text.contains("柠芯电子"))
        form.findViewById<View>(R.id.tv_login).performClick()
        // Logging in does not finish at once, so the wait ends when the main screen has been
        // started; open then builds it.
        waitUntil("the main screen") { peekScreen(form)?.component?.className == Main03Activity::class.java.name }
        open(form, Main03Activity::class.java)
        // The stored user's set number shows that the login used the QR's set, not the one typed
        // first.
        assertEquals("002", UIUtils.getUserBean().strFDBNumber)
    }

    @Test
    fun `SCN-01 the camera's code goes back under the caller's key, a picture without a code keeps the scanner open`() {
        // The camera permission is granted before launch, so the scan screen sets up its camera
        // view.
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.CAMERA)
        // The extra names the caller, and the scanner answers under the result key that belongs to
        // it.
        val scan = launch(ScanCodeHMSActivity::class.java,
            Intent().putExtra(ScanCodeHMSActivity.FROM_INDEX_NAME, ScanCodeHMSActivity.FROM_SHELF_NO))
        val camera = scan.findViewById<FrameLayout>(R.id.fl_root_p385).getChildAt(0) as RemoteView
        // A blank 200 by 200 frame holds no code, so the scanner must stay open.
        camera.frame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        assertEquals(false, scan.isFinishing)
        camera.frame(HMSCode.creatQRCode("HW-01-02", 300, 300))
        assertTrue(scan.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        // The code comes back under the shelf-number result key that matches the FROM_SHELF_NO
        // request.
        assertEquals("HW-01-02", shadowOf(scan).resultIntent.getStringExtra("RESULT_BEAN_SHELF_NO"))
    }

    @Test
    fun `SCN-01 stock taking scans through the camera-x screen and uses the code`() {
        login()
        val taking = launch(StockTakingActivity::class.java)
        taking.findViewById<View>(R.id.iv_p285_scan).performClick()
        val scan = open(taking, ScanCodeGMSActivity::class.java)
        pickPicture(scan, "相册", HMSCode.creatQRCode("A-0001", 300, 300))
        // The scanner has already set its result, under the request-bean key, before it is handed
        // back.
        assertEquals("A-0001", shadowOf(scan).resultIntent.getStringExtra("CODE_REQUEST_BEAN"))
        handBack(taking, scan)
        // the code reached the count: without a warehouse it is refused as the screen says
        assertEquals("请选择仓库信息", lastToast())
    }

    @Test
    fun `SCN-01 in PDA mode the scanner types into the focused field of stock taking`() {
        login()
        // Scan mode 2 is the value the settings screen stores when it is switched to PDA scanning.
        UIUtils.setValue("KEY_SCAN_MACHINE", 2)
        val taking = launch(StockTakingActivity::class.java)
        val field = taking.findViewById<EditText>(R.id.et_search_p285)
        // In this mode the search field holds focus as soon as the screen opens, so typed keys
        // land in it.
        assertTrue(field.hasFocus())
        field.setText("A-0001")
        // Advancing the main looper's clock by 600 ms runs any delayed handling of the typed text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("请选择仓库信息", lastToast())
        // Once handled, the field is emptied for the next code, and the code is refused for lack
        // of a warehouse.
        assertEquals("", field.text.toString())
    }

    /** Reads the code on the page's QR image as a camera would. */
    private fun readCode(page: Activity): String {
        val bitmap = (page.findViewById<ImageView>(R.id.iv_scan_code_p526).drawable as BitmapDrawable).bitmap
        // Takes the first code found in the bitmap. If none is found, the indexing or the non-null
        // assertion fails the test.
        return com.huawei.hms.hmsscankit.ScanUtil.decodeWithBitmap(page, bitmap, null)[0].originalValue!!
    }

    /** Taps the gallery button [label] and picks [picture] as a stored PNG, through the real bitmap decode. */
    private fun pickPicture(scan: Activity, label: String, picture: Bitmap) {
        // Searches every view under the window for the first text view whose text equals the
        // label, so the button can sit anywhere in the layout.
        val button = allViews(scan.window.decorView).first { it is TextView && it.text.toString() == label }
        button.performClick()
        val pick = nextScreen(scan)!!
        // The button must start a system pick, and its result is then faked.
        assertEquals(Intent.ACTION_PICK, pick.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // PNG is lossless, so the QR's pixels survive the round trip; the quality value does not
        // affect PNG.
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The shadow content resolver serves these bytes for the URI, and the real getBitmap reads
        // them through it.
        shadowOf(scan.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        // A decoded code makes the scanner finish at once, so a picture the app cannot read fails
        // here.
        assertTrue("the scanner did not finish", scan.isFinishing)
    }

    /** Hands the scanner's result to [caller] as the system does. */
    private fun handBack(caller: Activity, scan: Activity) {
        // The scanner's own intent is the request the caller started, which lets Robolectric match
        // the result to it.
        shadowOf(caller).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        settle()
    }

    /**
     * Walks the tree depth first, each group before its children; a leaf gives a one-element list.
     */
    private fun allViews(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else listOf(v)
}
