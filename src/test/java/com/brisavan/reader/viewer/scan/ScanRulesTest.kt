/*
 * Robolectric tests that drive PreviewActivity through the camera, the gallery chooser, the crop
 * screen and the save dialog, and check the result codes and extras passed between them. Every hop
 * follows one order: click, take the intent the preview started, build the next activity from that
 * exact intent, act in it, then hand its result code and intent back with receiveResult and idle
 * the looper. HomeActivity2.fileAll is reached through the class and read by the save dialog's
 * name check, so tearDown empties it after each test. Images, looper waits and pager steps come
 * from the helpers in ScanSupport.
 */
package com.brisavan.reader.viewer.scan

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.camera.CameraActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.imagetopdf.ChooseImageToPdfActivity
import com.brisavan.reader.viewer.activity.imagetopdf.convert.ConvertActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The rules the scan jobs rest on: result-code routing, the name checks, page order with crops. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanRulesTest {
    /**
     * The Robolectric application; the gallery test uses it to grant the camera permission before
     * the camera screen is built.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * fileAll outlives a single test because it is reached through the class, so the "Taken" entry
     * added in nameChecks is cleared here before any other test runs.
     */
    @After
    fun tearDown() = HomeActivity2.fileAll.clear()

    /** The preview's camera answers a gallery tap with RESULT_CHOOSE_IMAGE; the chooser then answers for it. */
    private fun throughGallery(preview: PreviewActivity, button: () -> Unit, retake: Boolean, picks: List<Int>) {
        button()
        val cameraRequest = shadowOf(preview).nextStartedActivityForResult.intent
        // The default is the opposite of the expected value, so a request without the
        // isRetakeImage extra fails this check whichever mode is being tested.
        assertEquals(retake, cameraRequest.getBooleanExtra("isRetakeImage", !retake))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, cameraRequest).setup().get()
        camera.click(R.id.ivGallerySelect)
        assertEquals(PreviewActivity.RESULT_CHOOSE_IMAGE, shadowOf(camera).resultCode)
        // Handing the camera's RESULT_CHOOSE_IMAGE back to the preview is what makes the preview
        // start the chooser, which is read next.
        shadowOf(preview).receiveResult(cameraRequest, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        idle()

        val chooseRequest = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(ChooseImageToPdfActivity::class.java.name, chooseRequest.component!!.className)
        assertTrue(chooseRequest.getBooleanExtra("isFinishForResult", false))
        assertEquals(retake, chooseRequest.getBooleanExtra("isRetakeImage", !retake))
        val choose = Robolectric.buildActivity(ChooseImageToPdfActivity::class.java, chooseRequest).setup().get()
        val grid = choose.findViewById<RecyclerView>(R.id.rvChooseImageGrid)
        // The picks address grid positions 0 and 1, so this waits until at least two items exist
        // and the second one is laid out and clickable.
        idleUntil { grid.adapter!!.itemCount >= 2 && grid.findViewHolderForAdapterPosition(1) != null }
        // Each pick is idled on its own so the selection updates before the next click; in retake
        // mode the second click is where the one-item toast comes from.
        picks.forEach {
            grid.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            idle()
        }
        choose.click(R.id.tvDone)
        val code = shadowOf(choose).resultCode
        assertEquals(if (retake) PreviewActivity.RESULT_RETAKE_IMAGE else PreviewActivity.RESULT_NEW_IMAGE, code)
        shadowOf(preview).receiveResult(chooseRequest, code, shadowOf(choose).resultIntent)
        idle()
    }

    /**
     * Finds the path of the page on screen by tapping crop/rotate and reading the ImagePath extra
     * of the crop request; reading that request removes it from the started list, and no crop
     * screen is built.
     */
    private fun currentPage(preview: PreviewActivity): String? {
        preview.click(R.id.llCropRotate)
        return shadowOf(preview).nextStartedActivityForResult.intent.getStringExtra("ImagePath")
    }

    @Test
    fun galleryChoicesRouteBackIntoThePreview() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The two images get distinct modification times; the test expects the chooser to list
        // newer at position 0, so with the second pick refused, newer becomes the retaken page.
        val old = writeImage("old.jpg", 30, 30).also { File(it).setLastModified(1_000_000L) }
        val newer = writeImage("newer.jpg", 30, 30).also { File(it).setLastModified(2_000_000L) }
        val preview = openPreview(old)

        // Retake picks one image only; the second pick is refused.
        throughGallery(preview, { preview.click(R.id.llRetake) }, retake = true, picks = listOf(0, 1))
        assertEquals(preview.getString(R.string.txt_you_can_only_choose_one_item), ShadowToast.getTextOfLatestToast())
        assertEquals(newer, currentPage(preview))

        // A new page from the strip's add button appends every pick, in pick order.
        val strip = preview.findViewById<RecyclerView>(R.id.rcvItemSelect)
        // With one page in the preview, strip position 1 is the add button; scrolling there binds
        // its view holder so it can be clicked.
        strip.scrollToPosition(1)
        idle()
        // Picks 1 then 0 are old then newer; appended after the one existing page (newer), they
        // give newer, old, newer, so page index 2 being newer shows that pick order was kept.
        throughGallery(preview, { strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick() }, retake = false, picks = listOf(1, 0))
        val count = preview.findViewById<TextView>(R.id.tvItemCount)
        idleUntil({ count.text }) { count.text.endsWith("/3") }
        preview.showPage(2)
        assertEquals(newer, currentPage(preview))
    }

    @Test
    fun nameChecks() {
        // Only the list entry is added and no file is written; the name check must find "Taken"
        // through fileAll for the duplicate toast to appear.
        HomeActivity2.fileAll.add(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AllDocumentReader2022/Taken.pdf"))
        val preview = openPreview(writeImage("n.jpg", 30, 30))
        preview.click(R.id.tvSave)
        val dialog = ShadowDialog.getLatestDialog()
        fun send(name: String) {
            dialog.findViewById<EditText>(R.id.edtNameFile).setText(name)
            dialog.findViewById<View>(R.id.btnOK).performClick()
            idle()
        }
        // A name of blanks counts as empty.
        send("   ")
        assertEquals(preview.getString(R.string.txt_please_enter_file_name), ShadowToast.getTextOfLatestToast())
        send("Taken")
        assertEquals(preview.getString(R.string.txt_filename_already_exists_try_another_one), ShadowToast.getTextOfLatestToast())
        // A refused name leaves the preview open so another name can be sent.
        assertFalse(preview.isFinishing)
        send("  Fresh ")
        // The leading and trailing blanks are dropped before the name reaches ConvertActivity, and
        // the preview finishes once that activity is started.
        assertEquals("Fresh", preview.nextStarted(ConvertActivity::class.java).getStringExtra("name"))
        assertTrue(preview.isFinishing)
    }

    @Test
    fun pagesKeepTheirOrderWithCropsApplied() {
        val pages = (1..3).map { writeImage("o$it.jpg", 30, 30) }
        val preview = openPreview(*pages.toTypedArray())
        preview.showPage(1)
        preview.click(R.id.llCropRotate)
        val request = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(pages[1], request.getStringExtra("ImagePath"))
        // The crop result is a 10x10 image that the box (0, 0, 10, 10) turns fully black, so its
        // centre is dark while the white originals are light; awaitPageCentre tells the two apart
        // this way.
        val cropped = writeImage("o2-crop.jpg", 10, 10, intArrayOf(0, 0, 10, 10))
        // RESULT_CROP with resultPathAfterCrop swaps the image at the shown page, index 1, and
        // leaves the other pages where they are.
        shadowOf(preview).receiveResult(request, PreviewActivity.RESULT_CROP, Intent().putExtra("resultPathAfterCrop", cropped))
        preview.awaitPageCentre(1, dark = true)
        val added = writeImage("o4.jpg", 30, 30)
        // The crop request is reused for this result; the preview goes by the result code, so
        // RESULT_NEW_IMAGE appends the page and the count becomes 4/4.
        shadowOf(preview).receiveResult(request, PreviewActivity.RESULT_NEW_IMAGE, Intent().putStringArrayListExtra("ListImagePath", arrayListOf(added)))
        val count = preview.findViewById<TextView>(R.id.tvItemCount)
        idleUntil({ count.text }) { count.text == "4/4" }
        // Returning to page 1 after the append checks that the cropped image is still the one
        // shown there.
        preview.showPage(1)
        preview.awaitPageCentre(1, dark = true)

        preview.click(R.id.tvSave)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtNameFile).setText("ordered")
        dialog.findViewById<View>(R.id.btnOK).performClick()
        val convert = preview.nextStarted(ConvertActivity::class.java)
        // Expected order: page 0 unchanged, the crop in place of page 1, page 2 unchanged, and the
        // appended page last.
        assertEquals(listOf(pages[0], cropped, pages[2], added), convert.getSerializableExtra("IMAGE_LIST"))
    }
}
