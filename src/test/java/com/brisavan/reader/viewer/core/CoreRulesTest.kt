/*
 * Checks the stored file rules in Utils and PathUtil against the Robolectric application: the
 * recent list's order, deduplication and pruning, the favourite toggle, extension extraction, and
 * Uri-to-path resolution. Files are created in the app's filesDir with their own name as content.
 * Content Uris are answered by MediaProvider, a provider registered under the `media` authority
 * that returns a single `_data` column.
 */
package com.brisavan.reader.viewer.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import org.robolectric.RuntimeEnvironment
import com.brisavan.reader.viewer.util.PathUtil
import com.brisavan.reader.viewer.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Writing the name as content creates the file on disk, which the recent and favourite lookups
     * need in order to keep it.
     */
    private fun newFile(name: String) = File(context.filesDir, name).apply { writeText(name) }

    @Test
    fun recentsAreMostRecentFirstWithoutDuplicatesAndDropMissingFiles() {
        val a = newFile("a.pdf")
        val b = newFile("b.docx")
        val c = newFile("c.txt")
        Utils.setFileRecent(a.absolutePath, context)
        Utils.setFileRecent(b.absolutePath, context)
        Utils.setFileRecent(c.absolutePath, context)
        // Marking a file recent again moves it to the front instead of adding a second entry. The
        // order a, b, c, a therefore reads a, c, b.
        Utils.setFileRecent(a.absolutePath, context)
        assertEquals(listOf(a, c, b), Utils.getAllFileRecents(context))

        b.delete()
        // A deleted file is left out of the list, and the others keep their order.
        assertEquals(listOf(a, c), Utils.getAllFileRecents(context))
        // Dropped for good: a new file at the same path is not recent again.
        newFile("b.docx")
        assertEquals(listOf(a, c), Utils.getAllFileRecents(context))
    }

    @Test
    fun favouriteTogglesOnAndOff() {
        val a = newFile("a.xlsx")
        val b = newFile("b.pptx")
        Utils.setFileFavorite(a.absolutePath, context, true)
        Utils.setFileFavorite(b.absolutePath, context, true)
        // Setting a favourite that is already set adds no duplicate, so there are still two
        // favourites.
        Utils.setFileFavorite(a.absolutePath, context, true)
        assertTrue(Utils.isFileFavorite(a.absolutePath, context))
        assertEquals(2, Utils.getAllFileFavorites(context).size)

        Utils.setFileFavorite(a.absolutePath, context, false)
        assertFalse(Utils.isFileFavorite(a.absolutePath, context))
        // Turning a favourite off removes only that path and leaves b alone.
        assertEquals(listOf(b), Utils.getAllFileFavorites(context))
    }

    @Test
    fun endOfFileName() {
        // Only the part from the last dot counts, so "report.v2.pdf" gives ".pdf" and not
        // ".v2.pdf". A name with no dot has no extension.
        assertEquals(".pdf", Utils.getEndFile("report.v2.pdf"))
        assertEquals("", Utils.getEndFile("README"))
    }

    /**
     * Any query whose Uri and selection match neither case returns an empty cursor that still has
     * the `_data` column.
     */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
        ): Cursor {
            val cursor = MatrixCursor(arrayOf("_data"))
            when {
                // The selection must be exactly "_id=?". The first selection argument is put into
                // the path, so id 42 gives "img_42.jpg".
                uri.path == "/external/images/media" && selection == "_id=?" ->
                    cursor.addRow(arrayOf("/storage/emulated/0/DCIM/img_${selectionArgs!![0]}.jpg"))
                uri.path == "/external/file/7" -> cursor.addRow(arrayOf("/storage/emulated/0/doc.pdf"))
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun pathOfFileAndContentUris() {
        // A file Uri gives back its decoded path, so the space in "a b.pdf" comes back as a space,
        // not an escape.
        assertEquals("/sdcard/Download/a b.pdf", PathUtil.getPath(context, Uri.fromFile(File("/sdcard/Download/a b.pdf"))))
        assertNull(PathUtil.getPath(context, null))

        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        assertEquals(
            "/storage/emulated/0/doc.pdf",
            PathUtil.getPath(context, Uri.parse("content://media/external/file/7"))
        )
        // The document id "image:42" is expected to become the image query with id 42, which is
        // why the answer is img_42.jpg.
        val document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")
        assertEquals("/storage/emulated/0/DCIM/img_42.jpg", PathUtil.getPath(context, document))
        // A content Uri whose provider gives neither a _data row nor a display name gives no path.
        assertNull(PathUtil.getPath(context, Uri.parse("content://media/external/file/8")))
    }
}
