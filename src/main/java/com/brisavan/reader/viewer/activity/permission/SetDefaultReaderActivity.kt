/*
 * Shows a screen that explains how to pick this app as the default reader, with no choice made on
 * the screen itself. onCreate inflates the layout, fills three instruction texts from
 * HTML-formatted string resources, then wires the OK button. Pressing OK stores a settings flag
 * and closes the activity, while the back button is overridden to do nothing.
 */
package com.brisavan.reader.viewer.activity.permission

import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.util.Settings

class SetDefaultReaderActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_default_reader)
        initView()
        handleEvents()
    }

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        // The app name fills the format placeholder first and the HTML is parsed after, so markup
        // in the template, such as bold, still renders around the inserted name.
        val infoBold: String = java.lang.String.format(
            getString(R.string.txt_select_app_and_click),
            getString(R.string.app_name)
        )
        tvTitle.text = (HtmlCompat.fromHtml(infoBold, HtmlCompat.FROM_HTML_MODE_LEGACY))
        val tvStep1 = findViewById<TextView>(R.id.tvStep1)
        val infoBold_Step1: String = java.lang.String.format(
            getString(R.string.txt_select),
            getString(R.string.app_name)
        )
        tvStep1.text = (HtmlCompat.fromHtml(infoBold_Step1, HtmlCompat.FROM_HTML_MODE_LEGACY))

        val tvStep2 = findViewById<TextView>(R.id.tvStep2)
        tvStep2.text = (HtmlCompat.fromHtml(
            getString(R.string.txt_then_click),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ))
    }

    private fun handleEvents() {
        findViewById<TextView>(R.id.btnOK).setOnClickListener {
            // Stores the flag before finish() so that the setting is already saved when the
            // activity closes.
            Settings.setSetDefaultApp(true)
            finish()
        }
    }

    /**
     * super is not called, so back presses are swallowed and OK is the only way to leave this
     * screen.
     */
    override fun onBackPressed() {

    }
}
