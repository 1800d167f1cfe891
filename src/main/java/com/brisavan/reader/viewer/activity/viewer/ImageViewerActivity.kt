/*
 * Shows one image file full screen. onCreate titles the screen with the file name and hands the
 * file to Glide. Glide's listener hides the progress bar on both outcomes, and on failure also
 * shows txt_some_thing_wrong in txtContent.
 */
package com.brisavan.reader.viewer.activity.viewer

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

/** Shows the image named by the "url" extra, loaded by Glide. */
class ImageViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        // A missing extra becomes an empty path, so the title is blank.
        val file = File(intent.getStringExtra("url") ?: "")
        findViewById<TextView>(R.id.txtTitle).text = file.name
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        Glide.with(this)
            .load(file)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<TextView>(R.id.txtContent).apply {
                        visibility = View.VISIBLE
                        setText(R.string.txt_some_thing_wrong)
                    }
                    // Returning false leaves Glide to finish the request as usual, including any
                    // error drawable on the target; returning true would mean the listener handled
                    // it.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Returning false lets Glide put the drawable into ivPreview; the listener
                    // only updates the progress bar.
                    return false
                }
            })
            .into(findViewById<ImageView>(R.id.ivPreview))
    }
}
