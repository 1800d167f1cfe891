/*
 * Lets the user paint over an image loaded from the path in the "ImagePath" extra, then hands the
 * edited image back to the caller. onCreate inflates the layout, then initData fills the finger
 * view and wires its progress callbacks, then handleEvent attaches the click handlers. No views
 * are kept in fields; every handler looks them up again through findViewById. The finger view
 * holds all drawing state, while this activity only forwards stroke widths and commands and reads
 * cleanedBitmap on save.
 */
package com.brisavan.reader.viewer.activity.preview.clean

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Hosts the brush editor. Five brush buttons set the stroke width on the finger view, and reset
 * and undo act on its drawing. Save returns the cleaned image's path; back returns nothing.
 */
class CleanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean)

        initData()
        handleEvent()
    }

    private fun initData() {
        // BitmapFactory.decodeFile is called with default options, so the view receives the image
        // at its stored resolution without subsampling.
        findViewById<FingerPaintImageView>(R.id.finger).setImageBitmap(android.graphics.BitmapFactory.decodeFile(intent.getStringExtra("ImagePath")))
        // The listener only toggles the progress bar: onRemove shows it and onFinish hides it, so
        // it stays visible between those two callbacks.
        findViewById<FingerPaintImageView>(R.id.finger).addListener(object :
            FingerPaintImageView.Listener {
            override fun onRemove() {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                Log.d("333333333335444", "onRemove:")

            }

            override fun onFinish() {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Log.d("333333333335444", "onFinish:")

            }

        })
    }

    private fun handleEvent() {
        findViewById<ImageView>(R.id.ivBush1).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).setStrokeWidth(resources.getDimensionPixelSize(
                R.dimen.bush1))
            // The index is zero-based and must match the order of the list in bushSelected. For
            // example, tapping ivBush3 passes 2, which marks only the third image as selected.
            bushSelected(0)
        }
        findViewById<ImageView>(R.id.ivBush2).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).setStrokeWidth(resources.getDimensionPixelSize(
                R.dimen.bush2))
            bushSelected(1)

        }
        findViewById<ImageView>(R.id.ivBush3).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).setStrokeWidth(resources.getDimensionPixelSize(
                R.dimen.bush3))
            bushSelected(2)

        }
        findViewById<ImageView>(R.id.ivBush4).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).setStrokeWidth(resources.getDimensionPixelSize(
                R.dimen.bush4))
            bushSelected(3)

        }
        findViewById<ImageView>(R.id.ivBush5).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).setStrokeWidth(resources.getDimensionPixelSize(
                R.dimen.bush5))
            bushSelected(4)

        }
        findViewById<LinearLayout>(R.id.llReset).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).clear()

        }
        findViewById<LinearLayout>(R.id.llUndo).setOnClickListener {
            findViewById<FingerPaintImageView>(R.id.finger).undo()

        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Written to the app's private directory, the way the crop screen writes its result.
            val time = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            val file = File(filesDir, "imageClean$time.jpg")
            // use closes the stream even if compress throws. A JPEG quality of 100 keeps
            // compression loss to a minimum.
            FileOutputStream(file).use {
                findViewById<FingerPaintImageView>(R.id.finger).cleanedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // setResult must run before finish so the path under resultPathAfterClean is delivered
            // with the RESULT_CLEAN code.
            setResult(PreviewActivity.RESULT_CLEAN, Intent().putExtra("resultPathAfterClean", file.path))
            finish()
        }

    }

    /**
     * Only the view whose index equals pos becomes selected. A pos outside 0..4 leaves all five
     * unselected.
     */
    private fun bushSelected(pos: Int) {
        listOf(
            findViewById<ImageView>(R.id.ivBush1),
            findViewById<ImageView>(R.id.ivBush2),
            findViewById<ImageView>(R.id.ivBush3),
            findViewById<ImageView>(R.id.ivBush4),
            findViewById<ImageView>(R.id.ivBush5)). forEachIndexed { index, imageView ->
            imageView.isSelected = index == pos
        }
    }
}
