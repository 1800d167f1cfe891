/*
 * Checks the search screen as it is reached from a category list. It covers which category chip
 * starts selected, case-insensitive filtering, clearing, opening viewers by file extension, the
 * more menu's delete and rename, and keeping the query across a category switch. Each test fills
 * the static Home lists after ListsKit.reset, opens the list screen and clicks its search button.
 * It then builds SearchActivity from the Intent that the list started, so the extras are exactly
 * what the list sends. Rows and chips are read through ListsKit after a forced layout.
 */
package com.brisavan.reader.viewer.lists

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.activity.search.SearchActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.lists.ListsKit.app
import com.brisavan.reader.viewer.lists.ListsKit.click
import com.brisavan.reader.viewer.lists.ListsKit.dialog
import com.brisavan.reader.viewer.lists.ListsKit.doc
import com.brisavan.reader.viewer.lists.ListsKit.idle
import com.brisavan.reader.viewer.lists.ListsKit.row
import com.brisavan.reader.viewer.lists.ListsKit.texts
import com.brisavan.reader.viewer.lists.ListsKit.type
import com.brisavan.reader.viewer.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() = ListsKit.reset()

    /** Opens search from the list's search button, as a user does. */
    private fun search(type: String): SearchActivity {
        // The list screen is built only to produce the search Intent.
        val list = Robolectric.buildActivity(
            ListFileActivity::class.java, Intent(app, ListFileActivity::class.java).putExtra("type", type)
        ).setup().get()
        list.findViewById<View>(R.id.btnSearchs).performClick()
        val intent = shadowOf(list).nextStartedActivity
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun SearchActivity.names() = texts(this, R.id.rvSearch, R.id.tvName)
    private fun SearchActivity.query(text: String) = findViewById<EditText>(R.id.edtSearch).setText(text)
    private fun SearchActivity.chip(pos: Int) = row(this, R.id.rvCategory, pos)
    /**
     * There are seven chips, and a chip counts as selected when its lineCategory underline is
     * visible.
     */
    private fun SearchActivity.selectedChips() = (0 until 7).filter {
        chip(it).findViewById<View>(R.id.lineCategory).visibility == View.VISIBLE
    }

    @Test
    fun searchFiltersClearsOpensAndDeletesFromTheMoreMenu() {
        val report = doc("Report.pdf")
        val notes = doc("notes.pdf")
        HomeActivity2.filePDFs.addAll(listOf(report, notes))
        val a = search("pdf")
        // Opened from the pdf list, only chip 1 is selected, and its label takes the color_all
        // colour.
        assertEquals(listOf(1), a.selectedChips())
        assertEquals(ContextCompat.getColor(a, R.color.color_all), a.chip(1).findViewById<TextView>(R.id.tvCategory).currentTextColor)
        // The rows keep the order of filePDFs.
        assertEquals(listOf("Report.pdf", "notes.pdf"), a.names())

        // Matching ignores case, so "rEP" finds Report.pdf.
        a.query("rEP")
        assertEquals(listOf("Report.pdf"), a.names())
        a.query("zzz")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutEmptySearch).visibility)
        assertEquals(emptyList<String>(), a.names())
        // Clear empties the query, hides the empty state and brings back every row.
        a.findViewById<View>(R.id.imgClear).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutEmptySearch).visibility)
        assertEquals(listOf("Report.pdf", "notes.pdf"), a.names())

        row(a, R.id.rvSearch, 0).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, started.component!!.className)
        assertEquals(report.absolutePath, started.getStringExtra("url"))

        // The more menu leaves the row unselected.
        row(a, R.id.rvSearch, 1).findViewById<View>(R.id.imgMore).performClick()
        // Opening the more menu leaves the row's check box unchecked.
        assertFalse(row(a, R.id.rvSearch, 1).findViewById<CheckBox>(R.id.cbSelected).isChecked)
        click(dialog(), R.id.btnDeleteFile)
        click(dialog(), R.id.btnOK)
        idle()
        assertTrue(report.exists() && !notes.exists())
        assertEquals(listOf("Report.pdf"), a.names())

        // Recent files opened from another app: a PDF named in capitals and a .jpeg open in their
        // viewers; a file no viewer takes opens nothing, not the file opened before.
        HomeActivity2.fileRecents.addAll(listOf(doc("SCAN.PDF"), doc("photo.jpeg"), doc("notes.rtf")))
        val b = search("recent")
        row(b, R.id.rvSearch, 0).performClick()
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        row(b, R.id.rvSearch, 1).performClick()
        assertEquals(ImageViewerActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        row(b, R.id.rvSearch, 2).performClick()
        // Null means no screen was started at all, so the earlier viewer start was not repeated.
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun filterKeepsItsQueryAcrossACategorySwitch() {
        val pdfs = listOf(doc("a_plan.pdf"), doc("b.pdf"))
        val words = listOf(doc("Plan.docx"), doc("other.docx"))
        HomeActivity2.filePDFs.addAll(pdfs)
        HomeActivity2.fileWords.addAll(words)
        // fileAll is filled on its own, because the "all" search reads it rather than the other
        // lists.
        HomeActivity2.fileAll.addAll(pdfs + words)
        val a = search("all")
        assertEquals(listOf(0), a.selectedChips())

        a.query("plan")
        // The match can fall anywhere in the name and ignores case, so "plan" finds both
        // a_plan.pdf and Plan.docx.
        assertEquals(listOf("a_plan.pdf", "Plan.docx"), a.names())
        // Chip 2 shows Word files and chip 1 shows PDFs; the query stays in place and filters each
        // category.
        a.chip(2).performClick()
        assertEquals(listOf(2), a.selectedChips())
        assertEquals(listOf("Plan.docx"), a.names())
        a.chip(1).performClick()
        assertEquals(listOf("a_plan.pdf"), a.names())
        // An empty query shows the whole PDF list again.
        a.query("")
        assertEquals(listOf("a_plan.pdf", "b.pdf"), a.names())
    }

    @Test
    fun renameRefusesBlankAndExistingNamesAndMovesTheFavourite() {
        val x = doc("x.pdf")
        val y = doc("y.pdf")
        HomeActivity2.filePDFs.addAll(listOf(x, y))
        Utils.setFileFavorite(x.absolutePath, app, true)
        val a = search("pdf")
        row(a, R.id.rvSearch, 0).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnRenameFile)
        val d = dialog()
        assertEquals("x", d.findViewById<EditText>(R.id.edtFileName).text.toString())
        // A single space counts as blank.
        type(d, R.id.edtFileName, " ")
        click(d, R.id.btnOKRename)
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast())
        // y.pdf already exists in the same folder.
        type(d, R.id.edtFileName, "y")
        click(d, R.id.btnOKRename)
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing && x.exists())

        type(d, R.id.edtFileName, "z")
        click(d, R.id.btnOKRename)
        val z = x.resolveSibling("z.pdf")
        assertTrue(z.exists() && !x.exists())
        assertEquals(listOf("z.pdf", "y.pdf"), a.names())
        // The favourite follows the file to its new path.
        assertTrue(Utils.isFileFavorite(z.absolutePath, app))
        // The next query, and Home's lists, see the new name.
        a.query("")
        assertEquals(listOf("z.pdf", "y.pdf"), a.names())
        assertEquals(listOf(z, y), HomeActivity2.filePDFs)

        // A rename that fails on disk (the file went meanwhile) changes no list.
        z.delete()
        row(a, R.id.rvSearch, 0).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnRenameFile)
        type(dialog(), R.id.edtFileName, "w")
        click(dialog(), R.id.btnOKRename)
        assertEquals(listOf("z.pdf", "y.pdf"), a.names())
        assertEquals(listOf(z, y), HomeActivity2.filePDFs)
    }
}
