/*
 * Opens each viewer activity on a small file made in a temporary folder: a PDF with
 * PdfBox-Android, Word, Excel and PowerPoint files with Apache POI, an image with ImageIO, plain
 * text, and a damaged .docx. It checks the title and what is shown. open builds the activity with
 * only the url extra, as the lists do. Reading runs on other threads, so waitUntil drives the main
 * looper until a check holds. shownText waits for the progress bar to be gone, checks that the
 * title is the file name, and returns the content text.
 */
package com.brisavan.reader.viewer.viewers

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PowerPointViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.activity.viewer.WordViewerActivity
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Each viewer opened with a small file of its kind, as the lists open it: the "url" extra. */
@RunWith(RobolectricTestRunner::class)
class ViewersTest {

    /**
     * Each test gets a fresh directory, deleted after it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Only the url extra is set; buildActivity supplies the component.
     */
    private fun <T : Activity> open(type: Class<T>, file: File): T =
        Robolectric.buildActivity(type, Intent().putExtra("url", file.path)).setup().get()

    /** Runs the main looper until the check holds; the reading runs on other threads. */
    private fun waitUntil(check: () -> Boolean) {
        // The deadline is 20 seconds of wall-clock time, and the real sleep below lets the reading
        // threads run.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The text an office or text viewer shows once its file is read. */
    private fun shownText(activity: Activity): String {
        // The progress bar going to GONE marks the end of reading, whether it succeeded or failed;
        // the damaged-file test relies on the same signal.
        waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // The title must be the text after the path's last slash, for example "letter.docx".
        assertEquals(activity.intent.getStringExtra("url")!!.substringAfterLast('/'),
            activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        return activity.findViewById<TextView>(R.id.txtContent).text.toString()
    }

    @Test
    fun pdfShowsEveryPageRendered() {
        val file = folder.newFile("three pages.pdf")
        PDDocument().use { document ->
            repeat(3) { document.addPage(PDPage(PDRectangle(PDRectangle.A5.height, PDRectangle.A5.width))) }
            document.save(file)
        }
        val activity = open(PdfViewerActivity::class.java, file)
        val pages = activity.findViewById<RecyclerView>(R.id.pdfView)
        // The adapter is only set once the document has been read, so its presence means the page
        // count is known.
        waitUntil { pages.adapter != null }
        assertEquals("three pages.pdf", activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(3, pages.adapter!!.itemCount)
        assertEquals("1/3", activity.findViewById<TextView>(R.id.pageNumberTextView).text.toString())
        // The first page is drawn into a bitmap as wide as the list's content.
        waitUntil { pages.getChildAt(0)?.let { (it as ImageView).drawable } != null }
        val page = ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // The 1-pixel tolerance allows for rounding when the page is scaled to the list's inner
        // width.
        assertEquals((pages.width - pages.paddingLeft - pages.paddingRight).toFloat(), page.width.toFloat(), 1f)
        // At the end the last page fits below the top of the second: its number is shown.
        pages.scrollBy(0, 100_000)
        assertEquals("3/3", activity.findViewById<TextView>(R.id.pageNumberTextView).text.toString())
    }

    @Test
    fun wordShowsParagraphsInOrder() {
        val docx = folder.newFile("letter.docx")
        XWPFDocument().use { document ->
            document.createParagraph().createRun().setText("Dear reader,")
            document.createParagraph().createRun().setText("the second paragraph.")
            docx.outputStream().use { document.write(it) }
        }
        // Paragraphs must come out in order, one per line; trim ignores leading and trailing
        // whitespace.
        assertEquals("Dear reader,\nthe second paragraph.",
            shownText(open(WordViewerActivity::class.java, docx)).trim())

        // POI can't write a .doc: this one was saved by a word processor.
        val doc = File(folder.root, "note.doc")
        // The .doc is read from the test resources; the !! makes the test fail at once if it is
        // absent.
        javaClass.getResourceAsStream("/viewers/note.doc")!!.use { input ->
            doc.outputStream().use { input.copyTo(it) }
        }
        assertEquals("A note in Word 97 format.\nIts second paragraph.",
            shownText(open(WordViewerActivity::class.java, doc)).trim())
    }

    @Test
    fun excelShowsEachSheetsRowsWithDisplayedValues() {
        // Builds the same content into either format, so both file types are checked against one
        // expected string.
        fun fill(workbook: Workbook) {
            val prices = workbook.createSheet("Prices")
            prices.createRow(0).apply {
                createCell(0).setCellValue("Item")
                createCell(1).setCellValue("Share")
            }
            prices.createRow(1).apply {
                createCell(0).setCellValue("Tea")
                // The cell holds 0.25, and the "0%" format set next makes the displayed value 25%,
                // which is what the viewer must show.
                createCell(1).setCellValue(0.25)
                getCell(1).cellStyle = workbook.createCellStyle().apply {
                    dataFormat = workbook.createDataFormat().getFormat("0%")
                }
                // Column 2 is left empty and column 3 holds 2+3; evaluateAll stores the cached
                // result 5 in the file before it is written.
                createCell(3).cellFormula = "2+3"
            }
            workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue("Done")
            workbook.creationHelper.createFormulaEvaluator().evaluateAll()
        }
        for (name in listOf("book.xlsx", "book.xls")) {
            val file = folder.newFile(name)
            (if (name.endsWith("x")) XSSFWorkbook() else HSSFWorkbook()).use { workbook ->
                fill(workbook)
                file.outputStream().use { workbook.write(it) }
            }
            val activity = open(ExelViewerActivity::class.java, file)
            // Each column is as wide as its widest cell, in a typeface whose characters are all as wide.
            assertEquals(name, "Prices\nItem  Share\nTea   25%      5\n\nNotes\nDone", shownText(activity))
            // MONOSPACE keeps the padding aligned, because every character has the same width.
            assertEquals(Typeface.MONOSPACE, activity.findViewById<TextView>(R.id.txtContent).typeface)
        }
    }

    @Test
    fun powerPointShowsEachSlidesTexts() {
        val pptx = folder.newFile("talk.pptx")
        XMLSlideShow().use { show ->
            for (words in listOf(listOf("Welcome", "to the talk"), listOf("Thanks"))) {
                val slide = show.createSlide()
                words.forEachIndexed { i, text ->
                    slide.createTextBox().apply {
                        // The text boxes are placed 60 units apart from the top, in list order,
                        // and the expected text lists them in that same order.
                        anchor = java.awt.Rectangle(20, 20 + 60 * i, 400, 50)
                        setText(text)
                    }
                }
            }
            pptx.outputStream().use { show.write(it) }
        }
        // Each slide comes under a "— n —" line numbered from 1, and a blank line separates
        // slides.
        assertEquals("— 1 —\nWelcome\nto the talk\n\n— 2 —\nThanks",
            shownText(open(PowerPointViewerActivity::class.java, pptx)))

        val ppt = folder.newFile("old talk.ppt")
        HSLFSlideShow().use { show ->
            show.createSlide().createTextBox().apply {
                anchor = java.awt.Rectangle(20, 20, 400, 50)
                setText("Binary slides")
            }
            ppt.outputStream().use { show.write(it) }
        }
        assertEquals("— 1 —\nBinary slides", shownText(open(PowerPointViewerActivity::class.java, ppt)))
    }

    @Test
    fun imageIsShown() {
        val file = folder.newFile("photo.png")
        // A new TYPE_INT_RGB image is all zero, so it is black; only its 40x30 shape matters here.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        val activity = open(ImageViewerActivity::class.java, file)
        val image = activity.findViewById<ImageView>(R.id.ivPreview)
        waitUntil { image.drawable != null }
        assertEquals("photo.png", activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        // Glide fits the 40x30 image to the view, keeping its shape.
        assertEquals(4 / 3f, image.drawable.intrinsicWidth / image.drawable.intrinsicHeight.toFloat(), 0.05f)
    }

    @Test
    fun textShowsTheFilesContent() {
        val file = folder.newFile("readme.txt")
        // Kotlin's writeText uses UTF-8, so the accented letters only match if the viewer decodes
        // them the same way.
        file.writeText("First line\nSecond line, ünïcode")
        assertEquals("First line\nSecond line, ünïcode",
            shownText(open(TextViewerActivity::class.java, file)))
    }

    @Test
    fun unreadableFileShowsAMessage() {
        val file = folder.newFile("damaged.docx")
        // The .docx name with plain-text contents makes the Word viewer fail to read it; shownText
        // still works, because the bar goes to GONE and the title is still set.
        file.writeText("not a document")
        val activity = open(WordViewerActivity::class.java, file)
        assertEquals(activity.getString(R.string.txt_some_thing_wrong), shownText(activity))
    }
}
