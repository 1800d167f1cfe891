/*
 * Builds a list of image paths off the main thread, shows it in a three-column grid and keeps the
 * user's picks in listSelected, in the order they were picked. Each click toggles a pick and
 * rebinds the whole grid, so every tile's number matches its place in listSelected. done passes
 * the picks on, either as an activity result with the result codes PreviewActivity defines or by
 * starting PreviewActivity.
 */
package com.brisavan.reader.viewer.activity.imagetopdf

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import com.brisavan.reader.viewer.util.Utils
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the device's images (the app's AllDocument folder, where the camera saves, then
 * MediaStore's) and lets the user pick several; each pick shows its place in the order.
 * With "isFinishForResult" the picks go back to the caller as PreviewActivity expects; otherwise
 * PreviewActivity opens with them. With "isRetakeImage" only one image may be picked.
 */
class ChooseImageToPdfActivity : BaseActivity() {
    /**
     * Read once from the intent in onCreate; the value decides where done sends the picks.
     */
    private var isFinishForResult = false
    private var isRetakeImage = false
    private val listImage = ArrayList<String>()
    private val listSelected = ArrayList<String>()
    private val adapter = ImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_image_to_pdf)
        isFinishForResult = intent.getBooleanExtra("isFinishForResult", false)
        isRetakeImage = intent.getBooleanExtra("isRetakeImage", false)

        findViewById<RecyclerView>(R.id.rvChooseImageGrid).apply {
            layoutManager = GridLayoutManager(this@ChooseImageToPdfActivity, 3)
            adapter = this@ChooseImageToPdfActivity.adapter
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvDone).setOnClickListener { done() }

        CoroutineScope(Dispatchers.Main).launch {
            // The disk and MediaStore reads run on IO. listImage is changed only back on the main
            // thread, right before the grid is told to rebind.
            val images = withContext(Dispatchers.IO) { loadImages() }
            listImage.clear()
            listImage.addAll(images)
            adapter.notifyDataSetChanged()
        }
    }

    private fun loadImages(): List<String> {
        // A LinkedHashSet drops duplicate paths and keeps insertion order. App-folder images come
        // first, newest first, and a MediaStore row for a path already listed keeps its earlier
        // place.
        val images = LinkedHashSet<String>()
        // listFiles returns null for a missing or unreadable folder, which leaves only
        // MediaStore's images. Extensions are lowercased before the check, so IMG.JPG passes.
        File(Utils.applicationPath(this)).listFiles()
            ?.filter { it.isFile && it.extension.lowercase() in IMAGE_EXTENSIONS }
            ?.sortedByDescending { it.lastModified() }
            ?.forEach { images.add(it.absolutePath) }
        try {
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                while (cursor.moveToNext()) {
                    // Rows with no path, or whose file no longer exists, are skipped.
                    val path = cursor.getString(column) ?: continue
                    if (File(path).exists()) images.add(path)
                }
            }
        } catch (e: Exception) {
            // Without the storage permission only the app's own images are listed.
            e.printStackTrace()
        }
        return images.toList()
    }

    private fun onImageClick(path: String) {
        // Unpicking renumbers the rest: picks A, B, C show 1, 2, 3, and after A is unpicked B
        // shows 1 and C shows 2. This is why the whole grid is rebound, not only the clicked tile.
        if (listSelected.contains(path)) {
            listSelected.remove(path)
        } else if (isRetakeImage && listSelected.isNotEmpty()) {
            Toast.makeText(this, getString(R.string.txt_you_can_only_choose_one_item), Toast.LENGTH_SHORT).show()
            return
        } else {
            listSelected.add(path)
        }
        adapter.notifyDataSetChanged()
    }

    private fun done() {
        if (listSelected.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_choose_image), Toast.LENGTH_SHORT).show()
            return
        }
        if (isFinishForResult) {
            val returnIntent = Intent()
            if (isRetakeImage) {
                // Only the first pick is sent; retake mode never allows more than one.
                returnIntent.putExtra("ImagePath", listSelected[0])
                setResult(PreviewActivity.RESULT_RETAKE_IMAGE, returnIntent)
            } else {
                returnIntent.putExtra("ListImagePath", ArrayList(listSelected))
                setResult(PreviewActivity.RESULT_NEW_IMAGE, returnIntent)
            }
        } else {
            // Here the retake flag has no effect: every pick goes to PreviewActivity as a list, in
            // pick order.
            val intent = Intent(this, PreviewActivity::class.java)
            intent.putExtra("ListImagePath", ArrayList(listSelected))
            startActivity(intent)
        }
        finish()
    }

    inner class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
        inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imgPicture: ImageView = itemView.findViewById(R.id.imgPicture)
            private val txtIndexImage: TextView = itemView.findViewById(R.id.txtIndexImage)

            fun onBind(path: String) {
                Glide.with(this@ChooseImageToPdfActivity).load(path).centerCrop().into(imgPicture)
                val index = listSelected.indexOf(path)
                txtIndexImage.isSelected = index >= 0
                // Numbers start at 1 for the first pick; a tile that is not picked shows no text
                // and is not selected.
                txtIndexImage.text = if (index >= 0) (index + 1).toString() else ""
                // Set again on every bind, because a holder is reused for other paths.
                itemView.setOnClickListener { onImageClick(path) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
            ImageViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_choose_image, parent, false)
            )

        override fun getItemCount(): Int = listImage.size

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.onBind(listImage[position])
        }
    }

    companion object {
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp")
    }
}
