/*
 * Shows a file's whole content, read at once as UTF-8 text by readText.
 */
package com.brisavan.reader.viewer.activity.viewer

import java.io.File

/** Shows a text file's content. */
class TextViewerActivity : OfficeViewerActivity() {

    override fun readText(file: File): String = file.readText()
}
