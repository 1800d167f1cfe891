/*
 * Extracts a Word document's text for the shared text screen, choosing the parser by file
 * extension inside readText.
 */
package com.brisavan.reader.viewer.activity.viewer

import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.extractor.WordExtractor
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument

import java.io.File

/** Shows a Word document's paragraphs in order: .doc through HWPF, .docx through XWPF. */
class WordViewerActivity : OfficeViewerActivity() {

    override fun readText(file: File): String =
        file.inputStream().use { input ->
            if (file.name.lowercase().endsWith(".doc")) {
                WordExtractor(HWPFDocument(input)).use { it.text }
            } else {
                XWPFWordExtractor(XWPFDocument(input)).use { it.text }
            }
        }
}
