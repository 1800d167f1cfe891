/*
 * Robolectric tests for ACTION_VIEW intents that reach SplashActivity from outside the app. The
 * first test passes file URIs and checks which viewer is chosen from the extension, the url and
 * FROM_SAVE_FILE extras, the new-task and clear-task flags, that the splash finishes, and that the
 * path is recorded in recents. The second test serves a file through a content provider that
 * returns only a display name and bytes. It checks that the splash passes on a local path, which
 * is also the one recents entry, and that TextViewerActivity then shows the file's name and text.
 */
package com.brisavan.reader.viewer.viewers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.widget.TextView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.util.Utils
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Another app asks to view a file: SplashActivity opens the matching viewer as a new task's root. */
@RunWith(RobolectricTestRunner::class)
class OpenFromAnotherAppTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun viewIntentOpensTheMatchingViewer() {
        val file = folder.newFile("sales.xlsx")
        // POI writes a real workbook with one cell, so the file is a valid .xlsx and not just a
        // name.
        XSSFWorkbook().use { workbook ->
            workbook.createSheet("Q1").createRow(0).createCell(0).setCellValue("Total")
            file.outputStream().use { workbook.write(it) }
        }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(
            Uri.fromFile(file),
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java, view).setup().get()
        // Idling runs the work the splash posts, so the viewer has been started before it is read
        // below.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ExelViewerActivity::class.java.name, next.component!!.className)
        // For a file URI, the url extra is the plain path and not the URI string.
        assertEquals(file.path, next.getStringExtra("url"))
        assertTrue(next.getBooleanExtra("FROM_SAVE_FILE", false))
        // Masking with the two flags makes the check ignore any other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(splash.isFinishing)
        // Exactly one recents entry, the opened path, shows that the open was recorded once.
        assertEquals(listOf(file.path),
            Utils.getAllFileRecents(RuntimeEnvironment.getApplication()).map { it.path })

        // Extensions match whatever their case, and .jpeg is an image too.
        val photo = folder.newFile("SCAN.JPEG")
        val image = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ImageViewerActivity::class.java.name, shadowOf(image).nextStartedActivity.component!!.className)
    }

    /** Another app's FileProvider: it gives the file's name and content, no _data column. */
    class SharingProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
        ): Cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * A null type leaves the intent's text/plain as the only MIME type given.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        /**
         * dir is kept in the companion because Robolectric creates the provider instance itself,
         * so the test cannot hand it a folder.
         */
        companion object { lateinit var dir: File }
    }

    @Test
    fun contentUriOfAnotherAppsProviderIsCopiedAndOpened() {
        SharingProvider.dir = folder.root
        folder.newFile("Shared notes.txt").writeText("Minutes of the meeting")
        // The authority matches the host of the content URI below, so resolving that URI reaches
        // this provider.
        Robolectric.setupContentProvider(SharingProvider::class.java, "com.other.app.provider")
        val view = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://com.other.app.provider/files/Shared%20notes.txt"), "text/plain")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, view).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(TextViewerActivity::class.java.name, next.component!!.className)
        // The url extra is the local path the splash produced, and it is also the only recents
        // entry, so recents hold that path and not the content URI.
        assertEquals(listOf(next.getStringExtra("url")),
            Utils.getAllFileRecents(RuntimeEnvironment.getApplication()).map { it.path })
        val viewer = Robolectric.buildActivity(TextViewerActivity::class.java, next).setup().get()
        val content = viewer.findViewById<TextView>(R.id.txtContent)
        val end = System.currentTimeMillis() + 20_000
        // The file is read off the main thread; the loop sleeps and idles for up to 20 seconds
        // until text appears, and on timeout the assertions below fail instead.
        while (content.text.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The title is the provider's display name, with the space decoded.
        assertEquals("Shared notes.txt", viewer.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Minutes of the meeting", content.text.toString())
    }
}
