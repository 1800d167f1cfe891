/*
 * Runs the flow the text viewers share: onCreate builds the layout and title, then one coroutine
 * calls the subclass's readText on an IO thread. Back on Main, it hides the progress bar and fills
 * txtContent. A subclass that touches views must do so after super.onCreate, since they live in
 * this layout.
 */
package com.brisavan.reader.viewer.activity.viewer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The screen the text viewers share: the file named by the "url" extra is read on IO by
 * readText, and its text is shown on Main. A file that can't be read shows txt_some_thing_wrong.
 */
abstract class OfficeViewerActivity : BaseActivity() {

    /** The text to show for the file; throws when the file can't be read. */
    protected abstract fun readText(file: File): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_office)
        val file = File(intent.getStringExtra("url") ?: "")
        findViewById<TextView>(R.id.txtTitle).text = file.name
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        CoroutineScope(Dispatchers.Main).launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    readText(file)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any Exception from readText is logged and becomes null, and so the error
                    // text; other Throwables are not caught here.
                    null
                }
            }
            // Both updates run on Main after withContext returns, since views may only be changed
            // on that thread.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.txtContent).text =
                text ?: getString(R.string.txt_some_thing_wrong)
        }
    }
}
