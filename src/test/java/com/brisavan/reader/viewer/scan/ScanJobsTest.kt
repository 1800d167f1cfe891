/*
 * Walks each job of the scan-to-PDF flow through its real screens under Robolectric with native
 * graphics. The jobs are capturing or choosing images, the path where camera permission is
 * refused, the preview's add, retake, crop, clean, delete and discard steps, automatic and manual
 * cropping with rotation, and saving a PDF. Screens hand work to each other through Intents and
 * results, so a test builds the next screen from the Intent the previous one started and feeds its
 * result back with receiveResult. Native graphics give real bitmap pixels, so crops, rotations and
 * brush strokes are checked by pixel. The saved PDFs are cleared from the Home lists after each
 * test.
 */
package com.brisavan.reader.viewer.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Environment
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.camera.CameraActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.imagetopdf.ChooseImageToPdfActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import com.brisavan.reader.viewer.activity.preview.clean.CleanActivity
import com.brisavan.reader.viewer.activity.preview.clean.FingerPaintImageView
import com.brisavan.reader.viewer.activity.preview.crop.ImageCropActivity
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File
import me.pqpo.smartcropperlib.view.CropImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One test per job of the scan-to-PDF flow, each from where the user starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Saving adds the new PDF to these static lists, and clearing them keeps later tests from
        // seeing it.
        HomeActivity2.fileAll.clear()
        HomeActivity2.filePDFs.clear()
    }

    @Test
    fun scanWithPermissionSavesJpegAndOpensPreview_galleryOpensChooser() {
        // The camera permission is granted before the screen is built, so capture works without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        idle()
        camera.click(R.id.ivCapture)
        val next = camera.nextStarted(PreviewActivity::class.java)
        // single() fails unless exactly one path was passed, namely the captured photo.
        next.getStringArrayListExtra("ListImagePath")!!.single()
        // The camera screen closes once it hands the photo to the preview.
        assertTrue(camera.isFinishing)

        val camera2 = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        camera2.click(R.id.ivGallerySelect)
        camera2.nextStarted(ChooseImageToPdfActivity::class.java)
    }

    @Test
    fun scanWithPermissionRefusedShowsToastOpensSettingsAndClosesIfStillRefused() {
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // No permission was granted, so the screen requested the camera when it was created.
        val request = shadowOf(camera).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // Every requested permission is answered as denied.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals(camera.getString(R.string.txt_please_accept_permission_to_use_this_feature), ShadowToast.getTextOfLatestToast())
        val settings = camera.nextStarted(action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Back from the settings without granting: the screen closes instead of asking again.
        shadowOf(camera).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(camera.isFinishing)
    }

    @Test
    fun chooseImagesInOrderOpensPreview() {
        // The modification times are 1,000,000, 2,000,000 and 3,000,000 ms, so c3 is newest and
        // the grid lists it first.
        val paths = listOf("c1.jpg", "c2.jpg", "c3.jpg").mapIndexed { i, name ->
            writeImage(name, 30, 30).also { File(it).setLastModified(1_000_000L * (i + 1)) }
        }
        val choose = Robolectric.buildActivity(ChooseImageToPdfActivity::class.java).setup().get()
        val grid = choose.findViewById<RecyclerView>(R.id.rvChooseImageGrid)
        // The grid fills asynchronously, so the test waits until all three rows are bound.
        idleUntil { grid.adapter!!.itemCount == 3 && grid.findViewHolderForAdapterPosition(2) != null }
        choose.click(R.id.tvDone)
        // Done with no image chosen shows a toast.
        assertEquals(choose.getString(R.string.toast_choose_image), ShadowToast.getTextOfLatestToast())

        // Newest first: position 2 is c1, position 0 is c3.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        fun index(pos: Int) = grid.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.txtIndexImage).text.toString()
        // The index labels show the order of choice: c1 was picked first (label 1 at position 2),
        // c3 second (label 2 at position 0), and c2 was not picked, so its label is empty.
        assertEquals(listOf("2", "", "1"), listOf(index(0), index(1), index(2)))
        choose.click(R.id.tvDone)
        val next = choose.nextStarted(PreviewActivity::class.java)
        // The preview receives the paths in the order they were chosen, c1 then c3.
        assertEquals(listOf(paths[0], paths[2]), next.getStringArrayListExtra("ListImagePath"))
    }

    @Test
    fun previewAddRetakeDeleteDiscard() {
        val preview = openPreview(writeImage("p1.jpg", 30, 40), writeImage("p2.jpg", 40, 30))
        val count = preview.findViewById<TextView>(R.id.tvItemCount)
        val strip = preview.findViewById<RecyclerView>(R.id.rcvItemSelect)
        // Position 2 comes after the two pages, and clicking it starts the camera for another
        // page.
        strip.scrollToPosition(2)
        idle()
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val add = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, add.component!!.className)
        // The camera is asked to return its photo as a result rather than open a new preview, and
        // the request is not a retake.
        assertTrue(add.getBooleanExtra("isFinishForResult", false))
        assertFalse(add.getBooleanExtra("isRetakeImage", true))
        // A RESULT_NEW_IMAGE result carrying one path appends that page, so the counter ends in
        // "/3".
        shadowOf(preview).receiveResult(add, PreviewActivity.RESULT_NEW_IMAGE,
            Intent().putStringArrayListExtra("ListImagePath", arrayListOf(writeImage("p3.jpg", 30, 30))))
        idleUntil({ count.text }) { count.text.endsWith("/3") }

        preview.showPage(2)
        preview.click(R.id.llRetake)
        val retake = shadowOf(preview).nextStartedActivityForResult.intent
        assertTrue(retake.getBooleanExtra("isRetakeImage", false))
        val newPhoto = writeImage("p4.jpg", 30, 30)
        // The retake result carries a single path in "ImagePath", and that photo replaces the
        // shown page.
        shadowOf(preview).receiveResult(retake, PreviewActivity.RESULT_RETAKE_IMAGE, Intent().putExtra("ImagePath", newPhoto))
        idle()
        preview.click(R.id.llCropRotate)
        // The crop request names the retaken photo, which shows that the page was replaced.
        assertEquals(newPhoto, shadowOf(preview).nextStartedActivityForResult.intent.getStringExtra("ImagePath"))

        preview.click(R.id.llDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        // Deleting after confirming drops one page, so the counter goes from 3 pages to 2.
        idleUntil { count.text.endsWith("/2") }

        preview.click(R.id.ivClose)
        // Keep editing leaves the preview open, while discard closes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnKeepEdit).performClick()
        assertFalse(preview.isFinishing)
        preview.click(R.id.ivClose)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDiscard).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun deletingTheLastPageReturnsToTheCamera() {
        val preview = openPreview(writeImage("only.jpg", 30, 30))
        preview.click(R.id.llDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        val camera = preview.nextStarted(CameraActivity::class.java)
        // With no page left, the camera starts as a fresh scan rather than for a result, and the
        // preview closes.
        assertFalse(camera.getBooleanExtra("isFinishForResult", true))
        assertTrue(preview.isFinishing)
    }

    @Test
    fun autoCropAndSaveReplacesThePageInThePreview() {
        // A 200 x 160 image with a dark box from (50, 40) to (100, 80), whose corners auto crop
        // should find.
        val page = writeImage("ink.jpg", 200, 160, intArrayOf(50, 40, 100, 80))
        val preview = openPreview(writeImage("first.jpg", 30, 30), page)
        preview.showPage(1)
        preview.click(R.id.llCropRotate)
        val request = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(page, request.getStringExtra("ImagePath"))

        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, request).setup().get()
        crop.click(R.id.llAutoCrop)
        val points = crop.findViewById<CropImageView>(R.id.iv_crop).cropPoints
        val expected = listOf(50 to 40, 100 to 40, 100 to 80, 50 to 80)
        // Corners come in the order top-left, top-right, bottom-right, bottom-left, and each may
        // be off by up to 3 pixels.
        points.zip(expected).forEach { (p, e) ->
            assertTrue("$p", Math.abs(p.x - e.first) <= 3 && Math.abs(p.y - e.second) <= 3)
        }
        crop.click(R.id.tvSave)
        assertEquals(PreviewActivity.RESULT_CROP, shadowOf(crop).resultCode)
        val result = shadowOf(crop).resultIntent
        val cropped = BitmapFactory.decodeFile(result.getStringExtra("resultPathAfterCrop"))
        // The cropped image is about the size of the box, 50 x 40 within 6 pixels, and it is dark
        // at its centre.
        assertTrue(Math.abs(cropped.width - 50) <= 6 && Math.abs(cropped.height - 40) <= 6)
        assertTrue(isDark(cropped.getPixel(cropped.width / 2, cropped.height / 2)))

        // Feeding the crop result back replaces the page, so Clean opens on the cropped file.
        shadowOf(preview).receiveResult(request, PreviewActivity.RESULT_CROP, result)
        idle()
        preview.click(R.id.llClean)
        val clean = preview.nextStarted(CleanActivity::class.java)
        assertEquals(result.getStringExtra("resultPathAfterCrop"), clean.getStringExtra("ImagePath"))
    }

    @Test
    fun noCropTakesTheWholeImageAndRotateTurnsIt() {
        val page = writeImage("turn.jpg", 200, 160, intArrayOf(50, 40, 100, 80))
        val intent = Intent(app, ImageCropActivity::class.java).putExtra("ImagePath", page)
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
        val view = crop.findViewById<CropImageView>(R.id.iv_crop)
        crop.click(R.id.llNoCrop)
        // No crop sets the corners to the whole 200 x 160 image.
        assertEquals(listOf(0 to 0, 200 to 0, 200 to 160, 0 to 160), view.cropPoints.map { it.x to it.y })

        crop.click(R.id.llRotate)
        val turned = view.bitmap!!
        // A quarter turn gives 160 x 200, and scaling by 1.25 to keep the width at 200 gives 200 x
        // 250.
        assertEquals(200 to 250, turned.width to turned.height)
        // The box (x 50..100, y 40..80) turned a quarter clockwise and scaled by 1.25.
        assertTrue(isDark(turned.getPixel(125, 94)))
        assertFalse(isDark(turned.getPixel(125, 30)))
        assertFalse(isDark(turned.getPixel(40, 94)))
    }

    @Test
    fun cleanPaintsAStrokeOverAndUndoResetTakeItBack_saveKeepsItInThePreviewAndPdf() {
        // A 100 x 100 page with a small dark square in the middle, from (46, 46) to (54, 54).
        val preview = openPreview(writeImage("mark.jpg", 100, 100, intArrayOf(46, 46, 54, 54)))
        preview.click(R.id.llClean)
        val request = shadowOf(preview).nextStartedActivityForResult.intent
        val clean = Robolectric.buildActivity(CleanActivity::class.java, request).setup().get()
        val finger = clean.findViewById<FingerPaintImageView>(R.id.finger)
        idle()
        // Strokes run 40 pixels across the view centre, passing over the dark square.
        val x = finger.width / 2f
        val y = finger.height / 2f
        // Draws the whole view into a bitmap and samples the centre, so the brush trace counts as
        // well as the image.
        fun centre(): Int {
            val shot = Bitmap.createBitmap(finger.width, finger.height, Bitmap.Config.ARGB_8888)
            finger.draw(Canvas(shot))
            return shot.getPixel(x.toInt(), y.toInt())
        }
        fun stroke() {
            val t = SystemClock.uptimeMillis()
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0))
            val before = centre()
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0))
            // The trace is checked in the middle of the stroke, before ACTION_UP.
            assertNotEquals("the brush trace shows while drawing", before, centre())
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y, 0))
        }
        clean.click(R.id.ivBush5)
        val brushes = listOf(R.id.ivBush1, R.id.ivBush2, R.id.ivBush3, R.id.ivBush4, R.id.ivBush5)
        assertEquals(listOf(false, false, false, false, true), brushes.map { clean.findViewById<ImageView>(it).isSelected })
        assertTrue(isDark(centre()))

        stroke()
        assertFalse(isDark(centre()))
        // Undo removes the last stroke, so the dark centre shows again; Reset below does the same.
        clean.click(R.id.llUndo)
        assertTrue(isDark(centre()))
        stroke()
        assertFalse(isDark(centre()))
        clean.click(R.id.llReset)
        assertTrue(isDark(centre()))

        // A final stroke is saved, and its result replaces the preview page before the PDF is
        // written.
        stroke()
        clean.click(R.id.tvSave)
        assertEquals(PreviewActivity.RESULT_CLEAN, shadowOf(clean).resultCode)
        shadowOf(preview).receiveResult(request, PreviewActivity.RESULT_CLEAN, shadowOf(clean).resultIntent)
        preview.awaitPageCentre(0, dark = false)
        PDDocument.load(preview.saveAsPdf("Cleaned")).use { doc ->
            assertFalse(isDark(PDFRenderer(doc).renderImage(0).getPixel(50, 50)))
        }
    }

    @Test
    fun saveWritesOnePagePerImageInOrderAndOpensIt() {
        val pdf = openPreview(writeImage("tall.jpg", 60, 120), writeImage("wide.jpg", 120, 60)).saveAsPdf("My scan")
        // Saving as "My scan" writes My scan.pdf into AllDocumentReader2022 under the public
        // Documents folder.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AllDocumentReader2022/My scan.pdf"), pdf)
        assertTrue(HomeActivity2.fileAll.contains(pdf) && HomeActivity2.filePDFs.contains(pdf))
        // Each page's media box has its image's pixel size, in the order given: 60 x 120, then 120
        // x 60.
        PDDocument.load(pdf).use { doc ->
            assertEquals(listOf(60f to 120f, 120f to 60f), doc.pages.map { it.mediaBox.width to it.mediaBox.height })
        }
    }
}
