/*
 * Reads the image paths and the file name from its intent and writes the PDF with PDFBox on an IO
 * thread. Back on the main thread it either shows a failure toast, or adds the file to Home's
 * shared lists and opens it in PdfViewerActivity. The screen finishes in both cases.
 */
package com.brisavan.reader.viewer.activity.imagetopdf.convert

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes the images of "IMAGE_LIST", in order and one page each, to
 * Documents/AllDocumentReader2022/<"name">.pdf, adds the file to Home's lists and opens it.
 */
class ConvertActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert)

        // Each element is turned into a path string. A missing or wrongly typed extra gives an
        // empty list, which writes no page and ends in the failure toast.
        val images = (intent.getSerializableExtra("IMAGE_LIST") as? ArrayList<*>)?.map { it.toString() } ?: listOf()
        val name = intent.getStringExtra("name") ?: ""
        CoroutineScope(Dispatchers.Main).launch {
            val file = withContext(Dispatchers.IO) { writePdf(images, name) }
            if (file == null) {
                Toast.makeText(this@ConvertActivity, getString(R.string.txt_some_thing_wrong), Toast.LENGTH_SHORT).show()
            } else {
                // The new file goes to the front of fileAll and filePDFs, unless the same path is
                // already listed.
                if (!HomeActivity2.fileAll.contains(file)) HomeActivity2.fileAll.add(0, file)
                if (!HomeActivity2.filePDFs.contains(file)) HomeActivity2.filePDFs.add(0, file)
                val intent = Intent(this@ConvertActivity, PdfViewerActivity::class.java)
                intent.putExtra("url", file.absolutePath)
                startActivity(intent)
            }
            finish()
        }
    }

    /** The written file, or null when no page could be written. */
    private fun writePdf(images: List<String>, name: String): File? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AllDocumentReader2022")
        dir.mkdirs()
        val file = File(dir, "$name.pdf")
        // Set up before any PDFBox document is created.
        PDFBoxResourceLoader.init(applicationContext)
        return try {
            PDDocument().use { document ->
                for (path in images) {
                    // An image that cannot be decoded is skipped, so the PDF may have fewer pages
                    // than there are paths.
                    val bitmap = BitmapFactory.decodeFile(path) ?: continue
                    // Each page is the image's own size, filled by it.
                    val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat()))
                    document.addPage(page)
                    // The bitmap is encoded as JPEG image data inside the document.
                    val image = JPEGFactory.createFromImage(document, bitmap)
                    PDPageContentStream(document, page).use {
                        it.drawImage(image, 0f, 0f, page.mediaBox.width, page.mediaBox.height)
                    }
                    // Freed once drawn, so only one decoded image is held at a time.
                    bitmap.recycle()
                }
                // Returns from writePdf with no file saved; use still closes the document.
                if (document.numberOfPages == 0) return null
                document.save(file)
            }
            file
        } catch (e: Exception) {
            Log.e("ConvertActivity", "Writing the PDF failed", e)
            null
        }
    }
}
