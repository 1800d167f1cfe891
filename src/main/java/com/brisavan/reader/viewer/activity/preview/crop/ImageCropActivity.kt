/*
 * Lets the user choose a four-corner crop region on an image read from a file path in the
 * launching intent, then returns the cropped picture to the caller. The decoded bitmap is held in
 * imageBitmap and shown in a CropImageView. The buttons either set the crop corners to the whole
 * image, set them to the box around text that ML Kit finds, or rotate the bitmap, which replaces
 * imageBitmap. Saving crops with the current corners and writes a JPEG into app-private storage
 * synchronously. It then finishes with RESULT_CROP and a path: the new file if it was saved,
 * otherwise the original image.
 */
package com.brisavan.reader.viewer.activity.preview.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import com.brisavan.reader.viewer.extension.onCreateDialog
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import me.pqpo.smartcropperlib.view.CropImageView

class ImageCropActivity : BaseActivity() {
    private var imageBitmap: Bitmap ?= null
    /**
     * Set when auto crop was the last crop mode picked, so rotate reruns text detection on the
     * rotated bitmap.
     */
    private var isLastTimeUseAutoCrop = false
    /**
     * Cycles 0 to 3 and is incremented before use, so the first rotate runs case 1.
     */
    private var rotateType : Int = 0
    private var imagePath : String = ""
    /**
     * Size of the bitmap as first decoded; rotate uses these as target sizes instead of the
     * current bitmap's size.
     */
    private var defaultWidth : Int = 0
    private var defaultHeight : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)

        initData()

        handleEvent()
    }

    private fun initData() {
        // Precondition: the extra must name a readable image file, otherwise imageBitmap is null
        // and the !! below throws.
        imagePath = intent.getStringExtra("ImagePath").toString()
        imageBitmap = bitmapFromPath(imagePath)

        defaultWidth = imageBitmap!!.width
        defaultHeight = imageBitmap!!.height
        findViewById<CropImageView>(R.id.iv_crop).setImageToCrop(imageBitmap)

    }

    private fun handleEvent() {
        findViewById<LinearLayout>(R.id.llAutoCrop).setOnClickListener {
            this.autoCrop()
            this.isLastTimeUseAutoCrop = true
        }
        findViewById<LinearLayout>(R.id.llNoCrop).setOnClickListener {
            this.noCrop()
            this.isLastTimeUseAutoCrop = false
        }
        findViewById<LinearLayout>(R.id.llRotate).setOnClickListener {
            this.rotate()
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            this.cropBitmap()
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            this.showDiscardDialog()
        }
    }

    /**
     * Returns null when the file is missing; BitmapFactory.decodeFile also returns null when the
     * data cannot be decoded.
     */
    private fun bitmapFromPath(path: String): Bitmap? {
        val file = File(path)
        return if (file.exists()) {
            BitmapFactory.decodeFile(file.absolutePath)
        } else null
    }

    /**
     * Keep editing only closes the dialog; Discard also finishes the activity without setting a
     * result.
     */
    private fun showDiscardDialog(){
        val dialog = this.onCreateDialog(R.layout.layout_dialog_discard, true)
        dialog.findViewById<TextView>(R.id.tvDiscard).text = getString(R.string.txt_discard_changes)
        dialog.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.txt_your_change_won_t_be_saved)
        dialog.findViewById<Button>(R.id.btnKeepEdit).setOnClickListener {
            dialog.cancel()
        }

        dialog.findViewById<Button>(R.id.btnDiscard).setOnClickListener {
            dialog.cancel()
            finish()
        }

        dialog.show()
    }

    private fun cropBitmap() {
        // Timestamp to the second, so two saves in the same second share a file name and the later
        // one overwrites the earlier.
        val time = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val bmp = findViewById<CropImageView>(R.id.iv_crop).crop(findViewById<CropImageView>(R.id.iv_crop).cropPoints)
        val cropImagePath : String = "imageCrop$time.jpg"
        var pathToSend = imagePath
        // Both callbacks run synchronously inside this call, so pathToSend already holds the final
        // value when the Intent is built.
        saveBitmapToAppDirectory(
            bmp,
            cropImagePath,
            {
                Toast.makeText(this@ImageCropActivity, getString(R.string.txt_failed_to_crop_image), Toast.LENGTH_SHORT).show()
                pathToSend = imagePath
            },
            {
                pathToSend = it.path
            })
        val data = Intent()
        data.putExtra("resultPathAfterCrop", pathToSend)
        setResult(PreviewActivity.RESULT_CROP, data)
        this.finish()
    }

    private fun noCrop() {
        if(imageBitmap == null) return

        // Corners run clockwise from top-left over the whole current bitmap; an 800x600 bitmap
        // gives (0,0), (800,0), (800,600), (0,600).
        findViewById<CropImageView>(R.id.iv_crop).cropPoints = arrayOf(Point(0, 0), Point(imageBitmap!!.width, 0), Point(imageBitmap!!.width, imageBitmap!!.height), Point(0, imageBitmap!!.height))
    }

    /**
     * Recognition is asynchronous, so handleText sets the corners later, on success. The
     * recognizer is closed on completion whether it succeeded or failed.
     */
    private fun autoCrop(){
        if(imageBitmap == null) return

        val image = InputImage.fromBitmap(imageBitmap!!, 0)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                handleText(visionText)
            }
            .addOnFailureListener { e ->
                // Task failed with an exception
                Log.e("TextRecognition", "Text recognition failed", e)
            }
            .addOnCompleteListener { recognizer.close() }
    }

    private fun handleText(visionText: Text) {
        if(findViewById<CropImageView>(R.id.iv_crop).bitmap == null) return

        // Starts from a 2-pixel box around the centre that blocks can only widen, so the result
        // always contains the centre. For 800x600 it starts at left 399, right 401, top 299,
        // bottom 301. With no text blocks, that tiny box becomes the crop.
        var leftMost = imageBitmap!!.width/2 - 1
        var rightMost = imageBitmap!!.width/2 + 1
        var topMost = imageBitmap!!.height/2 - 1
        var bottomMost = imageBitmap!!.height/2 + 1
        for (block in visionText.textBlocks) {
            val boundingBox = block.boundingBox
            // Blocks without a bounding box add nothing to the union.
            if(boundingBox == null) continue
            if(boundingBox.left < leftMost){
                leftMost = boundingBox.left;
            }

            if(boundingBox.right > rightMost){
                rightMost = boundingBox.right
            }

            if(boundingBox.top < topMost){
                topMost = boundingBox.top
            }

            if(boundingBox.bottom > bottomMost){
                bottomMost = boundingBox.bottom
            }

        }
        findViewById<CropImageView>(R.id.iv_crop).cropPoints = arrayOf(Point(leftMost, topMost), Point(rightMost, topMost), Point(rightMost, bottomMost), Point(leftMost, bottomMost))
    }

    /**
     * Each call turns the current bitmap a further 90 degrees, so rotations build on each other.
     * Cases 0 and 2 rescale to the original width by height.
     */
    fun rotate() {
        rotateType++
        if(rotateType>3){
            rotateType=0
        }
        imageBitmap = when(rotateType) {
            0 -> {
                imageBitmap?.rotate(90f, defaultWidth, defaultHeight)
            }
            1 -> {
                val w: Float = defaultWidth.toFloat()
                // For an 800x600 original, w is 800 and h is 800 / 600 * 800 ≈ 1066.67, truncated
                // to 1066.
                val h: Float = defaultWidth.toFloat() / defaultHeight * w
                imageBitmap?.rotate(90f, w.toInt(), h.toInt())
            }
            2 -> {
                imageBitmap!!.rotate(90f, defaultWidth, defaultHeight)
            }
            3 -> {
                val w: Float = defaultWidth.toFloat()
                val h: Float = defaultWidth.toFloat() / defaultHeight * w
                imageBitmap!!.rotate(90f, w.toInt(), h.toInt())
            }
            else -> {
                imageBitmap
            }
        }

        // The crop view gets the new bitmap; auto crop is rerun because the old text boxes no
        // longer match the rotated pixels.
        findViewById<CropImageView>(R.id.iv_crop).setImageToCrop(imageBitmap)

        if(isLastTimeUseAutoCrop){
            autoCrop()
        }
    }

    fun Bitmap.rotate(degrees: Float, width: Int, height: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        // createBitmap shifts the rotated pixels to fit a new bitmap, which is then filtered and
        // scaled to exactly width by height.
        val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
        return Bitmap.createScaledBitmap(rotatedBitmap, width, height, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles whichever bitmap rotate left in imageBitmap.
        imageBitmap?.recycle()
    }

    /**
     * onFail runs only when an IOException is raised. onSuccess runs from finally once the stream
     * is closed, so the file is complete before its path is handed back.
     */
    private fun saveBitmapToAppDirectory(bitmap: Bitmap, fileName: String, onFail: () -> Unit, onSuccess: (File) -> Unit ) {
        // Get the app's private directory
        val directory: File = this.filesDir
        // Create a file object
        val file = File(directory, fileName)

        var fos: FileOutputStream? = null
        var saved = false
        try {
            fos = FileOutputStream(file)
            // Compress the bitmap to the file
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            saved = true
        } catch (e: IOException) {
            e.printStackTrace()
            onFail()
        } finally {
            fos?.close()
            if (saved) {
                onSuccess(file)
            }
        }
    }
}
