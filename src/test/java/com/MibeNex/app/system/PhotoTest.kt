/*
 * Picks a photo for a new material, uploads it to the test server, and shows it full screen from
 * the server, which needs native graphics so the drawn pixels can be read. The material screen
 * opens the photo screen; the gallery result is injected through the picture library's listener,
 * and completing the photo screen uploads the picture and returns the stored paths. That result is
 * handed back to the material screen by hand, then the viewer is built from the intent the
 * material screen started. Dropping and restarting the server on the same port shows that a failed
 * upload keeps the photo to be sent again.
 */
package com.MibeNex.app.system

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.AppTestCase
import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.AddGoodsActivity
import com.MibeNex.app.ui.activity.ImageViewPagerActivity
import com.MibeNex.app.ui.activity.SelectedPhotoActivity
import com.MibeNex.app.view.TouchImageView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import erpstub.ErpServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Photos of a record: picked, uploaded to the server, and shown full screen from there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest : AppTestCase() {

    @Test
    fun `SYS-16 a picked photo is uploaded for the new material and shown full screen`() {
        login()
        // Waits for the login's licence popup to show so it has appeared before the test's own
        // steps begin.
        waitUntil("the licence verdict") { latestPopup()?.isShowing == true }
        val goods = launch(AddGoodsActivity::class.java)
        goods.findViewById<View>(R.id.tv_p77_photo).performClick()
        // Without a material number the photo screen does not open and a toast is shown instead; a
        // number is set before the second tap.
        assertEquals("编号未设置", lastToast())
        goods.findViewById<TextView>(R.id.tv_p77_wl_num).text = "WL0009"
        goods.findViewById<View>(R.id.tv_p77_photo).performClick()
        val photos = open(goods, SelectedPhotoActivity::class.java)

        // the add cell opens the gallery; the person picks one picture there
        clickRow(photos.findViewById(R.id.recycler_p71), 0)
        assertNotNull(nextScreen(photos))
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "photo1.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked result is fed to the library's listener instead of running the gallery; the
        // path and compress path both point to the red 40×30 PNG written above.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = picture.path; compressPath = picture.path; mimeType = "image/png" }))
        // After the pick the grid holds two cells, the picked picture beside the add cell.
        assertEquals(2, photos.findViewById<RecyclerView>(R.id.recycler_p71).adapter!!.itemCount)

        // an upload lost to the network is told, and the photo stays to be sent again
        val port = erp.port()
        erp.stop()
        photos.findViewById<View>(R.id.tv_p71_complete).performClick()
        // The failure is seen as a toast that differs from the last one, the missing-number toast.
        waitUntil("the failure") { lastToast() != "编号未设置" }
        assertFalse(photos.isFinishing)
        erp = ErpServer.start(port)
        photos.findViewById<View>(R.id.tv_p71_complete).performClick()
        waitUntil("the upload") { photos.isFinishing }
        val urls = shadowOf(photos).resultIntent.getStringArrayListExtra(AddGoodsActivity.UPLOAD_PHOTO_URL)!!
        assertEquals(1, urls.size)
        // The returned path starts with /uploads/; without that prefix it is the name under which
        // the server stored the file.
        assertNotNull(erp.store().file(urls[0].removePrefix("/uploads/")))
        // The material screen was opened directly, so the photo screen's result is handed back to
        // it by hand, as pick does for the sales tests.
        shadowOf(goods).receiveResult(photos.intent, shadowOf(photos).resultCode, shadowOf(photos).resultIntent)
        assertEquals("共上传 1 张图", goods.findViewById<TextView>(R.id.tv_p77_photo).text.toString())

        // full screen, as the lists open a record's pictures
        goods.baseStartBigImageActivity(arrayListOf(erp.baseUrl() + urls[0]), 0)
        val viewer = Robolectric.buildActivity(ImageViewPagerActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val image = viewer.findViewById<TouchImageView>(R.id.iv_bigimage_p331)
        // The picture counts as loaded once its centre pixel is the red of the uploaded bitmap.
        waitUntil("the picture from the server") { centre(image.drawable) == Color.RED }

        // another host for the pictures: tap the picture, then the address bar
        image.performClick()
        viewer.findViewById<View>(R.id.tv_url_p332).performClick()
        val pop = latestPopup()!!.contentView
        // The address is typed without its scheme, and the bar should then show that same text
        // after its label.
        pop.findViewById<TextView>(R.id.et_url_p333).text = erp.baseUrl().removePrefix("http://")
        pop.findViewById<View>(R.id.tv_ok_p333).performClick()
        assertEquals("当前网址：" + erp.baseUrl().removePrefix("http://"), viewer.findViewById<TextView>(R.id.tv_url_p332).text.toString())
    }

    /** The colour at the middle of what [drawable] draws. */
    private fun centre(drawable: Drawable?): Int? {
        // Returns null while nothing is drawn or it has no size, so the wait above keeps polling
        // instead of failing.
        if (drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        // For the 40×30 picture this reads the pixel at (20, 15), well inside the filled colour.
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }
}
