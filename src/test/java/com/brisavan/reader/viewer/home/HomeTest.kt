/*
 * Tests Home's file categories, menu, recent-file actions, default-reader prompt and settings rows
 * against a device made up in the test. Files written under external storage are reported by
 * DeviceMediaStore, and AsyncTasks run inline, so a Home built with `home()` has already sorted
 * those files into HomeActivity2's shared lists. The helpers build Home, click views, lay out
 * RecyclerViews so rows exist, drain the started intents, and find the default-reader prompt. The
 * tests read the results from the lists, the views and the dialogs.
 */
package com.brisavan.reader.viewer.home

import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.language.LanguageActivity
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.activity.permission.SetDefaultReaderActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.util.SharePrefDB
import com.brisavan.reader.viewer.util.Settings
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /** The device's media index: every file in shared storage, as MediaStore answers on API 30+. */
    class DeviceMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                Environment.getExternalStorageDirectory().walk().filter { it.isFile }
                    .forEach { addRow(arrayOf(it.absolutePath, it.length(), null)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // These lists live in HomeActivity2's companion and outlive any one activity, so they are
        // emptied before each test. That stops one test's files showing up in another.
        with(HomeActivity2) {
            listOf(fileAll, filePDFs, fileWords, fileExcels, filePowerPoints, fileTexts, fileImages,
                fileRecents, fileFavorites).forEach { it.clear() }
        }
        // AsyncTasks run on the calling thread, so Home's scan has finished before `idle()`
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, "media")
        // The app starts out as not the default reader, which keeps the default-reader prompt
        // possible. The theme starts at 0 for the dark-theme test.
        Settings.setSetDefaultApp(false)
        SplashActivity.theme = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Parent folders are created first, and the file gets non-empty content.
     */
    private fun doc(path: String) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs(); writeText("content of $name")
    }

    /**
     * Idling after `setup()` delivers everything Home posted while starting, including its scan
     * results.
     */
    private fun home(): ActivityController<HomeActivity2> =
        Robolectric.buildActivity(HomeActivity2::class.java).setup().also { idle() }

    private fun HomeActivity2.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /**
     * The 3000-pixel height lays out every row these tests reach, so
     * `findViewHolderForAdapterPosition` finds them.
     */
    private fun HomeActivity2.row(rvId: Int, pos: Int): View =
        findViewById<RecyclerView>(rvId).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 3000)
        }.findViewHolderForAdapterPosition(pos)!!.itemView

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** Started intents, the latest first. */
    private fun startedAfter(home: HomeActivity2): List<Intent> =
        generateSequence { shadowOf(home).nextStartedActivity }.toList()

    /**
     * Only a shown dialog that has `btnGotoSet` counts as the default-reader prompt. Any other
     * dialog, or none, gives null.
     */
    private fun prompt(): Dialog? = ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnGotoSet) != null }

    @Test
    fun filesOnTheDeviceShowInTheirCategoriesAndEachMenuEntryOpensItsList() {
        // f.zip is in no category, and the lists sort by extension regardless of case, as E.TXT
        // shows.
        val pdf = doc("Download/a.pdf"); val word = doc("Documents/b.docx"); val excel = doc("c.xls")
        // Extensions count whatever their case; the camera's scans are .jpeg.
        val ppt = doc("d.pptx"); val text = doc("E.TXT"); doc("f.zip")
        // The image is written in the app's own files folder. The set assertion below shows it is
        // counted only under images, never in `fileAll`.
        val image = File(app.getExternalFilesDir(null), "AllDocument/scan.jpeg")
            .apply { parentFile!!.mkdirs(); writeText("jpg") }
        val home = home().get()

        assertEquals(listOf(pdf), HomeActivity2.filePDFs)
        assertEquals(listOf(word), HomeActivity2.fileWords)
        assertEquals(listOf(excel), HomeActivity2.fileExcels)
        assertEquals(listOf(ppt), HomeActivity2.filePowerPoints)
        assertEquals(listOf(text), HomeActivity2.fileTexts)
        assertEquals(listOf(image), HomeActivity2.fileImages)
        assertEquals(setOf(pdf, word, excel, ppt, text), HomeActivity2.fileAll.toSet())

        // The entries follow the home menu's row order 0 to 8: the "type" extra each row sends and
        // the title its list screen shows.
        val entries = listOf("all" to "All", "pdf" to "Pdf", "word" to "Word", "excel" to "Excel",
            "power_point" to "Power Point", "text" to "Text", "image" to "Screenshot",
            "recent" to "Recent files", "favorite" to "Favourite")
        entries.forEachIndexed { pos, (type, title) ->
            home.row(R.id.rvMenuHome, pos).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(ListFileActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("type"))
            val list = Robolectric.buildActivity(ListFileActivity::class.java, intent).setup().get()
            assertEquals(title, list.findViewById<TextView>(R.id.txtTitle).text.toString())
        }
        // The pdf list shows the pdf found at start, with no refresh.
        val pdfList = Robolectric.buildActivity(ListFileActivity::class.java,
            Intent(app, ListFileActivity::class.java).putExtra("type", "pdf")).setup().get()
        // A count of 1 shows the list reads the files Home found, without scanning again.
        assertEquals(1, pdfList.findViewById<RecyclerView>(R.id.rvListFile).adapter!!.itemCount)
    }

    @Test
    fun searchAndScannerEntriesOpenTheirScreens() {
        val home = home().get()
        home.click(R.id.btnSearch)
        assertEquals("com.brisavan.reader.viewer.activity.search.SearchActivity",
            shadowOf(home).nextStartedActivity.component!!.className)
        home.click(R.id.cvtPhoto)
        assertEquals("com.brisavan.reader.viewer.activity.camera.CameraActivity",
            shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun recentFileOpensAndItsMoreMenuSharesRenamesInformsAndDeletes() {
        val pdf = doc("Documents/report.pdf")
        val notes = doc("Documents/notes.txt")
        doc("Documents/taken.pdf")
        Utils.setFileRecent(notes.absolutePath, app)
        // notes is marked recent first and report second, so report is expected at row 0.
        Utils.setFileRecent(pdf.absolutePath, app)
        Utils.setFileFavorite(pdf.absolutePath, app, true)
        val ctrl = home()
        val home = ctrl.get()
        home.click(R.id.tab_recent)
        // A cold start shows each recent file once.
        val rows = home.findViewById<RecyclerView>(R.id.rvRecents).adapter!!
        // Two rows means two files shown, and taken.pdf, never opened, is left out.
        assertEquals(2, rows.itemCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layoutEmpty).visibility)

        // A tap opens the viewer after the stand-in interstitial, Home staying beneath it.
        home.row(R.id.rvRecents, 0).performClick(); idle()
        val viewer = shadowOf(home).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        // The viewer gets the file's absolute path in the "url" extra.
        assertEquals(pdf.absolutePath, viewer.getStringExtra("url"))
        assertFalse(home.isFinishing)

        // Opens the row-0 menu and returns the dialog it raised. Each later step opens a new one.
        fun more(): Dialog { home.row(R.id.rvRecents, 0).findViewById<View>(R.id.imgMore).performClick(); idle()
            return ShadowDialog.getLatestDialog() }

        var menu = more()
        assertEquals("report.pdf", menu.text(R.id.tvNameFile))
        assertTrue(menu.text(R.id.tvTime).isNotEmpty())
        // The menu icon is chosen by file type, so a pdf gets the pdf menu icon.
        assertEquals(R.drawable.ic_icon_menu_pdf,
            shadowOf(menu.findViewById<ImageView>(R.id.imgType).drawable).createdFromResId)
        menu.click(R.id.btnShareFile)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent whose stream is a content Uri from the app's provider
        // authority, not a file Uri.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.docreader.readerdocument.provider", stream.authority)

        // Rename: offered without the extension; a blank name and a name another file in the
        // folder has are refused; the favourite and the recent entry follow the new path.
        more().click(R.id.btnRenameFile)
        val rename = ShadowDialog.getLatestDialog()
        // The name is offered without ".pdf", and the extension is added back on rename.
        assertEquals("report", rename.findViewById<EditText>(R.id.edtFileName).text.toString())
        rename.findViewById<EditText>(R.id.edtFileName).setText("  ")
        rename.click(R.id.btnOKRename)
        assertTrue(rename.isShowing)
        assertEquals("Please Enter", ShadowToast.getTextOfLatestToast())
        rename.findViewById<EditText>(R.id.edtFileName).setText("taken")
        rename.click(R.id.btnOKRename)
        assertTrue(rename.isShowing)
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast())
        // Both refused renames left the dialog open and the file untouched.
        assertTrue(pdf.exists())
        rename.findViewById<EditText>(R.id.edtFileName).setText("final")
        rename.click(R.id.btnOKRename)
        // "final" plus the kept extension gives final.pdf in the same folder.
        val renamed = File(pdf.parent, "final.pdf")
        assertTrue(renamed.exists() && !pdf.exists())
        assertTrue(Utils.isFileFavorite(renamed.absolutePath, app))
        assertFalse(Utils.isFileFavorite(pdf.absolutePath, app))
        // A full restart makes Home reload its recents. The renamed file keeps report's place at
        // the front.
        ctrl.pause().stop().restart().start().resume(); idle()
        assertEquals(listOf(renamed, notes), HomeActivity2.fileRecents)
        assertEquals("final.pdf", home.row(R.id.rvRecents, 0).findViewById<TextView>(R.id.tvName).text.toString())

        more().click(R.id.btnInfoFile)
        val info = ShadowDialog.getLatestDialog()
        assertEquals("final.pdf", info.text(R.id.tvNameTypeFile))
        // The size shown is Utils.getSizeFile applied to the length on disk.
        assertEquals(Utils.getSizeFile(renamed.length()), info.text(R.id.tvSizeTypeFile))
        assertTrue(info.text(R.id.tvTimes).isNotEmpty())
        assertEquals(renamed.absolutePath, info.text(R.id.tvPathTypeFile))
        info.click(R.id.btnOkFile)

        // The list reloads the recent files only; with none left it says so.
        more().click(R.id.btnDeleteFile)
        ShadowDialog.getLatestDialog().click(R.id.btnOK)
        assertFalse(renamed.exists())
        // One row is left after the delete, so only the recents were reloaded, not the whole list.
        assertEquals(1, home.findViewById<RecyclerView>(R.id.rvRecents).adapter!!.itemCount)
        // A rename that fails on disk (the file went meanwhile) leaves the row as it was.
        notes.delete()
        more().click(R.id.btnRenameFile)
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.edtFileName).setText("gone"); click(R.id.btnOKRename) }
        assertEquals("notes.txt", home.row(R.id.rvRecents, 0).findViewById<TextView>(R.id.tvName).text.toString())
        more().click(R.id.btnDeleteFile)
        ShadowDialog.getLatestDialog().click(R.id.btnOK)
        // With the last recent deleted, the list is empty and the empty layout is shown instead.
        assertEquals(0, home.findViewById<RecyclerView>(R.id.rvRecents).adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutEmpty).visibility)
    }

    @Test
    fun recentShowsTheEmptyStateWithNoFileAndAFileOpenedFromAListOnReturn() {
        val pdf = doc("Documents/x.pdf")
        val ctrl = home()
        val home = ctrl.get()
        home.click(R.id.tab_recent)
        // The file exists, but it was never opened, so Recent is empty.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutEmpty).visibility)

        // Opened from the pdf list, then back on Home.
        home.click(R.id.tab_home)
        // Menu row 1 is the pdf list.
        home.row(R.id.rvMenuHome, 1).performClick()
        val list = Robolectric.buildActivity(ListFileActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvListFile).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 3000)
        }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        // Home reloads its recents when the user comes back to it after the file has been opened
        // from the list.
        ctrl.pause().stop().restart().start().resume(); idle()
        home.click(R.id.tab_recent)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals("x.pdf", home.row(R.id.rvRecents, 0).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(listOf(pdf), HomeActivity2.fileRecents)
    }

    @Test
    fun defaultReaderPromptAfterAFileOpensAndTheSetDefaultScreen() {
        val pdf = doc("Documents/p.pdf")
        Utils.setFileRecent(pdf.absolutePath, app)
        val ctrl = home()
        val home = ctrl.get()
        // There is no prompt before any file has been opened.
        assertNull(prompt())
        home.click(R.id.tab_recent)
        home.row(R.id.rvRecents, 0).performClick(); idle()
        // Coming back from the viewer is what raises the prompt.
        ctrl.pause().stop().restart().start().resume(); idle()

        prompt()!!.click(R.id.btnGotoSet)
        // The last intent started is the one the prompt's button sent.
        val started = startedAfter(home).first()
        assertEquals(SetDefaultReaderActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(SetDefaultReaderActivity::class.java, started).setup().get()
        val appName = app.getString(R.string.app_name)
        assertTrue(screen.findViewById<TextView>(R.id.tvTitle).text.contains(appName))
        assertTrue(screen.findViewById<TextView>(R.id.tvStep1).text.isNotEmpty())
        assertTrue(screen.findViewById<TextView>(R.id.tvStep2).text.isNotEmpty())
        screen.onBackPressed()
        // Back is ignored on the set-default screen; only the OK button closes it.
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.btnOK).performClick()
        assertTrue(Settings.isSetDefaultApp())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun defaultReaderPromptOnlyWhileAFileWasOpenedTheStoreAllowsAndTheAppIsNotDefault() {
        val db = SharePrefDB(app)
        // Each call builds a new Home and checks for the prompt. If the prompt is there, it is
        // dismissed with "Later" and the call returns true.
        fun shownOnHome(): Boolean { home(); return prompt()?.also { it.click(R.id.btnLater) } != null }

        // This stored flag under that key is the one the test's name ties to an opened file. It
        // stays set for the whole test.
        db.setValueBoolean("SET_DEFAULT_DIALOG_READER_FILE", true)
        db.setShowReaderDefault(false)
        // The prompt is not shown while the store setting forbids it.
        assertFalse(shownOnHome())
        db.setShowReaderDefault(true)
        Settings.setSetDefaultApp(true)
        // The prompt is not shown once the app is already the default reader.
        assertFalse(shownOnHome())
        Settings.setSetDefaultApp(false)
        assertTrue(shownOnHome())
        // "Later" closed the prompt, so no prompt dialog is showing now.
        assertNull(prompt())
        // Asked once per opened file.
        assertFalse(shownOnHome())
    }

    @Test
    fun darkThemeRowShowsFromTheNextStartAndLanguageRowOpensTheLanguageScreen() {
        val home = home().get()
        home.click(R.id.tab_setting)
        // The setting rows reuse one layout, so each title is read from that row's own `tvTitle`.
        assertEquals(listOf("Language", "Dark theme"), listOf(R.id.btnLanguage, R.id.btnTheme).map {
            home.findViewById<View>(it).findViewById<TextView>(R.id.tvTitle).text.toString() })
        home.click(R.id.btnTheme)
        assertEquals(1, Utils.getTheme(app))
        // The stored theme changes at once, but `SplashActivity.theme` keeps its old value until a
        // splash is created.
        assertEquals(0, SplashActivity.theme)

        Robolectric.buildActivity(SplashActivity::class.java).create()
        // Creating the splash copies the stored theme into `SplashActivity.theme`.
        assertEquals(1, SplashActivity.theme)
        val dark = home().get()
        // A Home built after that uses the dark background color.
        assertEquals(ContextCompat.getColor(app, R.color.colorBlackAltLight),
            (dark.findViewById<View>(R.id.layoutMain).background as ColorDrawable).color)

        home.click(R.id.btnLanguage)
        assertEquals(LanguageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
