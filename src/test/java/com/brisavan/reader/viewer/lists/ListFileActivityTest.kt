/*
 * Drives the category file list screen with Robolectric. It covers rows built from the static Home
 * lists, favourites, opening a viewer, the sort dialog, select mode, the per-row more menu, the
 * rename rules and refresh. ListsKit.reset runs before each test, so the Home lists are empty,
 * AsyncTasks run inline and shared storage points at the test's folder. Each test fills a Home
 * list with real files and opens the screen with a "type" extra. It then acts through views and
 * dialogs and reads the rows back through ListsKit, checking both the screen and the effects on
 * disk, favourites, recents and the Home lists.
 */
package com.brisavan.reader.viewer.lists

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.lists.ListsKit.app
import com.brisavan.reader.viewer.lists.ListsKit.click
import com.brisavan.reader.viewer.lists.ListsKit.dialog
import com.brisavan.reader.viewer.lists.ListsKit.doc
import com.brisavan.reader.viewer.lists.ListsKit.idle
import com.brisavan.reader.viewer.lists.ListsKit.pic
import com.brisavan.reader.viewer.lists.ListsKit.row
import com.brisavan.reader.viewer.lists.ListsKit.texts
import com.brisavan.reader.viewer.lists.ListsKit.type
import com.brisavan.reader.viewer.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListFileActivityTest {

    @Before
    fun setUp() = ListsKit.reset()

    /** Opens the list as Home's category menu does. */
    private fun start(type: String) = Robolectric.buildActivity(
        ListFileActivity::class.java, Intent(app, ListFileActivity::class.java).putExtra("type", type)
    ).setup().also { idle() }

    private fun open(type: String): ListFileActivity = start(type).get()

    private fun ListFileActivity.view(id: Int): View = findViewById(id)
    private fun ListFileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads tvName from every row of rvListFile, in adapter order.
     */
    private fun ListFileActivity.names() = texts(this, R.id.rvListFile, R.id.tvName)

    @Test
    fun categoryListShowsRowsTogglesFavouriteAndOpensViewer() {
        val old = doc("old.pdf", 1000)
        // new.pdf has the later modification time (2000 s against 1000 s), so the default order
        // puts it first.
        val new = doc("new.pdf", 2000)
        HomeActivity2.filePDFs.addAll(listOf(old, new))

        val a = open("pdf")
        assertEquals("Pdf", a.text(R.id.txtTitle))
        assertEquals(ContextCompat.getColor(a, R.color.color_pdf), (a.view(R.id.toolBar).background as ColorDrawable).color)
        assertEquals(View.GONE, a.view(R.id.layoutNofile).visibility)
        assertEquals(listOf("new.pdf", "old.pdf"), a.names())

        // Row 1 is old.pdf; marking it favourite makes a freshly opened "favorite" screen list it.
        row(a, R.id.rvListFile, 1).findViewById<View>(R.id.imgFavorite).performClick()
        assertTrue(Utils.isFileFavorite(old.absolutePath, app))
        assertEquals(listOf("old.pdf"), open("favorite").names())

        // Opening a row starts the PDF viewer with the file's path in "url" and puts the file
        // first in recents.
        row(a, R.id.rvListFile, 0).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, started.component!!.className)
        assertEquals(new.absolutePath, started.getStringExtra("url"))
        assertEquals(new, Utils.getAllFileRecents(app)[0])

        // No Word files were added, so the empty-state layout shows.
        assertEquals(View.VISIBLE, open("word").view(R.id.layoutNofile).visibility)
    }

    /**
     * Opens the sort dialog, clicks each choice in order, confirms with OK and checks that the
     * dialog closed.
     */
    private fun sort(a: ListFileActivity, vararg choices: Int) {
        a.view(R.id.btnOrder).performClick()
        val d = dialog()
        choices.forEach { click(d, it) }
        click(d, R.id.btnOkeDl)
        idle()
        assertFalse(d.isShowing)
    }

    @Test
    fun sortDialogSwitchesGroupsSavesChoiceAndCancelKeepsOrder() {
        // The files are modified at 1000, 3000 and 2000 seconds, so newest first gives a, c, b,
        // and name order gives a, b, c.
        HomeActivity2.fileTexts.addAll(listOf(doc("b.txt", 1000), doc("a.txt", 3000), doc("c.txt", 2000)))
        val screen = start("text")
        val a = screen.get()
        a.view(R.id.btnOrder).performClick()
        val d = dialog()
        // The dialog opens on the date group with the created-time tick showing, which matches the
        // default order.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.lnLastModified).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.imv_tick_by_create).visibility)
        click(d, R.id.btnName)
        // Choosing the name group hides the date options and shows the name options.
        assertEquals(View.GONE, d.findViewById<View>(R.id.lnLastModified).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.lnName).visibility)
        click(d, R.id.layout_order_by_name_za)
        click(d, R.id.btnOkeDl)
        idle()

        // Cancel closes the dialog and changes nothing, now or after the screen comes back.
        a.view(R.id.btnOrder).performClick()
        // dialog() returns the latest dialog shown, which is still the sort dialog here.
        click(dialog(), R.id.layout_order_by_name)
        click(dialog(), R.id.btnCancelDl)
        assertFalse(dialog().isShowing)
        screen.pause().resume(); idle()
        // The Z to A order saved by OK before the cancel still holds after the screen is paused
        // and resumed.
        assertEquals(listOf("c.txt", "b.txt", "a.txt"), a.names())

        // A new screen lists in the saved order, and its dialog opens on the saved choice.
        val b = open("text")
        assertEquals(listOf("c.txt", "b.txt", "a.txt"), b.names())
        b.view(R.id.btnOrder).performClick()
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.lnName).visibility)
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.imv_tick_by_name_za).visibility)
        assertEquals(View.INVISIBLE, dialog().findViewById<View>(R.id.imv_tick_by_name).visibility)
    }

    @Test
    fun eachSortOrder() {
        HomeActivity2.fileTexts.addAll(listOf(doc("b.txt", 1000), doc("a.txt", 3000), doc("c.txt", 2000)))
        val a = open("text")
        // The default is newest first: a (3000), c (2000), b (1000).
        assertEquals(listOf("a.txt", "c.txt", "b.txt"), a.names())
        sort(a, R.id.btnName, R.id.layout_order_by_name)
        assertEquals(listOf("a.txt", "b.txt", "c.txt"), a.names())
        sort(a, R.id.btnName, R.id.layout_order_by_name_za)
        assertEquals(listOf("c.txt", "b.txt", "a.txt"), a.names())
        sort(a, R.id.btnLastModified, R.id.layout_order_by_accessed_time)
        // The accessed-time choice gives b, c, a, the reverse of the created-time order for these
        // three files.
        assertEquals(listOf("b.txt", "c.txt", "a.txt"), a.names())
        sort(a, R.id.btnLastModified, R.id.layout_order_by_created_time)
        assertEquals(listOf("a.txt", "c.txt", "b.txt"), a.names())
    }

    @Test
    fun selectModeCountsSharesDeletesAndBackLeavesIt() {
        val p2 = pic("p2.png", 2000)
        // Rows are newest first, so p1 (3000) is row 0 and p2 (2000) is row 1.
        HomeActivity2.fileImages.addAll(listOf(pic("p1.png", 3000), p2, pic("p3.jpg", 1000)))
        val a = open("image")
        a.view(R.id.btnSelect).performClick()
        assertEquals("0 selected", a.text(R.id.txtTitle))
        // With nothing selected, delete and share are both disabled, and the title shows the
        // count.
        assertFalse(a.view(R.id.tvDelete).isEnabled || a.view(R.id.tvShare).isEnabled)
        row(a, R.id.rvListFile, 0).findViewById<View>(R.id.cbSelected).performClick()
        assertEquals("1 selected", a.text(R.id.txtTitle))
        assertTrue(a.view(R.id.tvDelete).isEnabled && a.view(R.id.layoutOption).isShown)

        // Select all chooses all three rows; pressing it a second time clears the selection.
        a.view(R.id.btnSelectAll).performClick()
        assertEquals("3 selected", a.text(R.id.txtTitle))
        a.view(R.id.btnShare).performClick()
        // Share starts a chooser whose EXTRA_INTENT is a multiple send with one Uri for each
        // selected file.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(3, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        a.view(R.id.btnSelectAll).performClick()
        assertEquals("0 selected", a.text(R.id.txtTitle))

        // Back leaves select mode, even with nothing selected.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals("Screenshot", a.text(R.id.txtTitle))
        // Leaving select mode restores the category title and hides the check boxes in the rows.
        assertEquals(View.GONE, row(a, R.id.rvListFile, 0).findViewById<View>(R.id.cbSelected).visibility)

        a.view(R.id.btnSelect).performClick()
        // Row 1 is p2.png, the only file the delete should remove from disk and from the list.
        row(a, R.id.rvListFile, 1).findViewById<View>(R.id.cbSelected).performClick()
        a.view(R.id.btnDelete).performClick()
        click(dialog(), R.id.btnOK)
        idle()
        assertFalse(p2.exists())
        // The names are sorted because only the remaining contents are checked, not their order.
        assertEquals(listOf("p1.png", "p3.jpg"), a.names().sorted())
    }

    @Test
    fun moreMenuRenamesShowsInfoSharesAndDeletes() {
        val x = pic("x.png", 2000)
        val y = pic("y.png", 1000)
        HomeActivity2.fileImages.addAll(listOf(x, y))
        // x is a favourite and a recent before the rename, so the test can check that both move to
        // the new path.
        Utils.setFileFavorite(x.absolutePath, app, true)
        Utils.setFileRecent(x.absolutePath, app)
        val screen = start("image")
        val a = screen.get()

        row(a, R.id.rvListFile, 0).findViewById<View>(R.id.imgMore).performClick()
        assertEquals("x.png", dialog().findViewById<TextView>(R.id.tvNameFile).text.toString())
        click(dialog(), R.id.btnRenameFile)
        assertEquals("x", dialog().findViewById<TextView>(R.id.edtFileName).text.toString())
        // The edit box holds the name without its extension, so typing "z" renames the file to
        // z.png in the same folder.
        type(dialog(), R.id.edtFileName, "z")
        click(dialog(), R.id.btnOKRename)
        val z = x.resolveSibling("z.png")
        assertTrue(z.exists() && !x.exists())
        assertEquals(listOf("z.png", "y.png"), a.names())
        assertTrue(Utils.isFileFavorite(z.absolutePath, app) && !Utils.isFileFavorite(x.absolutePath, app))
        // Home's lists and Recent hold the renamed file; it opens, and keeps its name on return.
        assertEquals(listOf(z, y), HomeActivity2.fileImages)
        assertEquals(listOf(z), Utils.getAllFileRecents(app))
        row(a, R.id.rvListFile, 0).performClick()
        assertEquals(z.absolutePath, shadowOf(a).nextStartedActivity.getStringExtra("url"))
        // A full stop and restart shows that the reloaded list keeps the new name rather than the
        // old path.
        screen.pause().stop().restart().start().resume(); idle()
        assertEquals(listOf("z.png", "y.png"), a.names())

        row(a, R.id.rvListFile, 0).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnInfoFile)
        val info = dialog()
        assertEquals("z.png", info.findViewById<TextView>(R.id.tvNameTypeFile).text.toString())
        // The expected size text comes from the same Utils.getSizeFile formatting of the file
        // length.
        assertEquals(Utils.getSizeFile(z.length()), info.findViewById<TextView>(R.id.tvSizeTypeFile).text.toString())
        assertEquals(z.absolutePath, info.findViewById<TextView>(R.id.tvPathTypeFile).text.toString())
        assertTrue(info.findViewById<TextView>(R.id.tvTimes).text.isNotEmpty())

        row(a, R.id.rvListFile, 0).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnShareFile)
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing one file puts a single Uri in EXTRA_STREAM, and that Uri ends with the renamed
        // file's name.
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("z.png"))

        // Only the file whose menu was opened goes, though z's menu was opened before.
        row(a, R.id.rvListFile, 1).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnDeleteFile)
        click(dialog(), R.id.btnOK)
        idle()
        assertTrue(z.exists() && !y.exists())
        assertEquals(listOf("z.png"), a.names())
    }

    @Test
    fun renameRefusesBlankAndExistingNames() {
        val x = pic("x.png", 2000)
        // y.png exists on disk but is not in fileImages, so the existing-name check must look at
        // the folder, not the list.
        pic("y.png", 1000)
        // y.png is in the folder but not in this list.
        HomeActivity2.fileImages.add(x)
        val a = open("image")
        row(a, R.id.rvListFile, 0).findViewById<View>(R.id.imgMore).performClick()
        click(dialog(), R.id.btnRenameFile)
        val d = dialog()
        // A name of spaces only counts as blank.
        type(d, R.id.edtFileName, "   ")
        click(d, R.id.btnOKRename)
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast())
        type(d, R.id.edtFileName, "y")
        click(d, R.id.btnOKRename)
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing && x.exists())

        // A rename that fails on disk (the file went meanwhile) changes no list.
        x.delete()
        type(d, R.id.edtFileName, "z")
        click(d, R.id.btnOKRename)
        assertEquals(listOf("x.png"), a.names())
        assertEquals(listOf(x), HomeActivity2.fileImages)
    }

    @Test
    fun refreshFindsAFileAddedSince() {
        val a = open("image")
        assertEquals(View.VISIBLE, a.view(R.id.layoutNofile).visibility)
        // The file is written to disk only and not added to fileImages, so refresh has to find it
        // by scanning.
        pic("added.png")
        a.view(R.id.btnRefresh).performClick()
        idle()
        assertEquals(listOf("added.png"), a.names())
        assertEquals(View.GONE, a.view(R.id.layoutNofile).visibility)
    }
}
