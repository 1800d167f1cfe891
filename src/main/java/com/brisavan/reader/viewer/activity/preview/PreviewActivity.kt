/*
 * Shows a batch of image paths in a page pager and a horizontal thumbnail strip, lets the user
 * crop, clean, retake, add or delete pages, and then hands the final list to the PDF conversion
 * screen. arrItem keeps the page order, and mapItemEdited maps a page's path to its edited file.
 * filterList merges the two into the list both adapters display. Every child screen returns
 * through the single launcher, whose branches update that state and then refresh the adapters.
 * currentPage keeps the pager, the strip selection and the page counter on the same index.
 */
package com.brisavan.reader.viewer.activity.preview

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.camera.CameraActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.imagetopdf.ChooseImageToPdfActivity
import com.brisavan.reader.viewer.activity.imagetopdf.convert.ConvertActivity
import com.brisavan.reader.viewer.activity.preview.adapter.ItemPreviewAdapter
import com.brisavan.reader.viewer.activity.preview.adapter.ItemSelectAdapter
import com.brisavan.reader.viewer.activity.preview.clean.CleanActivity
import com.brisavan.reader.viewer.activity.preview.crop.ImageCropActivity
import com.brisavan.reader.viewer.extension.onCreateDialog

import java.io.File
import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreviewActivity : BaseActivity() {
    private var itemSelectAdapter: ItemSelectAdapter? = null
    private var vpAdapter: ItemPreviewAdapter? = null
    /**
     * Each branch first changes arrItem or mapItemEdited and then refreshes through filterList, so
     * the adapters always show edited files in place of their originals. Which extra is read
     * depends on which companion result code the child screen returned.
     */
    private val resultLauncherEditing: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            RESULT_CROP -> {
                val resultCrop = it.data!!.getStringExtra("resultPathAfterCrop")!!
                // Crop always receives the unedited path, so cropping again replaces any earlier
                // crop or clean rather than stacking on it.
                mapItemEdited[getCurrentPath()] = resultCrop
                filterList(arrItem) {
                    dataChange(it)
                    currentPage.postValue(findViewById<ViewPager2>(R.id.viewPager2).currentItem)
                }
            }
            RESULT_CLEAN -> {
                // Clean is given the edited file when one exists, so its result builds on a
                // previous crop. The result is still stored under the original path.
                mapItemEdited[getCurrentPath()] = it.data!!.getStringExtra("resultPathAfterClean")!!
                filterList(arrItem) {
                    dataChange(it)
                    currentPage.postValue(findViewById<ViewPager2>(R.id.viewPager2).currentItem)
                }
            }
            RESULT_NEW_IMAGE -> {
                val listPath = it.data!!.getStringArrayListExtra("ListImagePath")!!
                arrItem.addAll(listPath)
                filterList(arrItem) {
                    dataChange(it)
                    // This moves to the newly added pages once the refreshed list is loaded. For
                    // example, 3 pages plus 2 new ones gives 5 pages, so page index 4 is posted.
                    currentPage.postValue(vpAdapter!!.itemCount - 1)
                }
            }
            RESULT_RETAKE_IMAGE -> {
                val newPath = it.data!!.getStringExtra("ImagePath")!!
                val index = arrItem.indexOfFirst { s -> s == getCurrentPath() }
                if (index != -1) {
                    // The mapping is dropped before the slot is replaced, so the new shot appears
                    // unedited and no edit stays keyed to a path that is no longer in arrItem.
                    mapItemEdited.remove(getCurrentPath())
                    arrItem[index] = newPath
                    filterList(arrItem) {
                        dataChange(it)
                        currentPage.postValue(findViewById<ViewPager2>(R.id.viewPager2).currentItem)
                    }
                }
            }
            RESULT_CHOOSE_IMAGE -> {
                val isRetakeImage = it.data?.getBooleanExtra("isRetakeImage", false)
                // The same retake flag that came back is passed on, so the picker's result arrives
                // in the same launcher as a new image or a retake.
                chooseImage(retakeImage = isRetakeImage!!)
            }
        }

    }
    private var arrItem: ArrayList<String> = ArrayList()
    /**
     * Keys are original paths from arrItem and values are the cropped or cleaned files. arrItem
     * itself is never rewritten by an edit, so getCurrentPath always returns an original path.
     */
    private val mapItemEdited: MutableMap<String, String> = LinkedHashMap()
    /**
     * Holds the shared page index. The pager callback, the launcher branches and addData post to
     * it, and its observer applies the index to the pager and the strip.
     */
    private val currentPage = MutableLiveData(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        initData()
        handleEvent()
    }

    private fun initData() {
        // With no extra, the screen starts with an empty list.
        val path = intent.getStringArrayListExtra("ListImagePath") ?: arrayListOf()
        // arrItem refers to the intent's list, while filterList builds a separate list for
        // display.
        arrItem = path
        filterList(path) {
            addData(it)
        }
    }

    /**
     * The merge runs on the IO dispatcher, and onFinish runs back on Main. For example, items [a,
     * b] with mapping b→b2 yields [a, b2]. The callback runs after this method has returned.
     */
    private fun filterList(items: ArrayList<String>, onFinish: (ArrayList<String>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val list = arrayListOf<String>()
            withContext(Dispatchers.IO) {
                items.forEach {
                    var resultPath = it
                    if (mapItemEdited[it] != null) {
                        resultPath = mapItemEdited[it]!!
                    }
                    list.add(resultPath)
                }
            }
            onFinish(list)
        }
    }

    private fun addData(listString: ArrayList<String>) {
        // The first callback jumps the pager to a tapped thumbnail. The second opens the camera to
        // add a page.
        itemSelectAdapter = ItemSelectAdapter(this, {
            findViewById<ViewPager2>(R.id.viewPager2).currentItem = it
        }, {
            takeImage(retakeImage = false, isFinishForResult = true)
        })
        findViewById<RecyclerView>(R.id.rcvItemSelect)?.apply {
            layoutManager = CenteredLinearLayoutManager(this@PreviewActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = itemSelectAdapter
            itemSelectAdapter?.addItem(ArrayList<String>().apply { addAll(listString) })
            val snapHelperStart = LinearSnapHelper()
            snapHelperStart.attachToRecyclerView(this)
            viewTreeObserver.addOnGlobalLayoutListener {
                // This padding lets the first and last thumbnails sit centred. For example, a
                // width of 1080 and a child width of 200 give 540 − 100 = 440 on each side.
                val padding = this.width / 2 - (this.getChildAt(0)?.width ?: 0) / 2
                // The update is skipped when nothing changed, because setPadding requests another
                // layout, which would trigger this listener again.
                if (padding == this.paddingLeft) return@addOnGlobalLayoutListener
                this.setPadding(padding, 0, padding, 0)
                this.clipToPadding = false
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The first visible position drives the pager page.
                    val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // With a single page, the strip is held at position 0.
                    if (vpAdapter!!.itemCount == 1) {
                        this@PreviewActivity.findViewById<RecyclerView>(R.id.rcvItemSelect).scrollToPosition(0)
                        return
                    }
                    // A first visible position at or past the pager's page count has no page, so
                    // the strip is scrolled back to the last page instead.
                    if (firstVisibleItemPosition >= vpAdapter!!.itemCount) {
                        this@PreviewActivity.findViewById<RecyclerView>(R.id.rcvItemSelect).scrollToPosition(vpAdapter!!.itemCount - 1)
                        return
                    }
                    if (firstVisibleItemPosition != this@PreviewActivity.findViewById<ViewPager2>(R.id.viewPager2).currentItem) {
                        this@PreviewActivity.findViewById<ViewPager2>(R.id.viewPager2).currentItem = firstVisibleItemPosition
                    }
                }
            })
            // Item animations are turned off for the strip.
            itemAnimator = null
        }
        vpAdapter = ItemPreviewAdapter(this)
        findViewById<ViewPager2>(R.id.viewPager2)?.apply {
            adapter = vpAdapter
            vpAdapter?.addItem(listString)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    this@PreviewActivity.findViewById<TextView>(R.id.tvItemCount).text = "${position + 1}/${vpAdapter?.itemCount}"
                    // Posting here keeps the strip selection in step when the user swipes the
                    // pager.
                    currentPage.postValue(position)
                }
            })
        }
        currentPage.observe(this) {
            val position = findViewById<ViewPager2>(R.id.viewPager2).currentItem
            // The pager is only set when it differs. This stops a loop with onPageSelected, which
            // posts the same position back.
            if (it == null || position != it) {
                findViewById<ViewPager2>(R.id.viewPager2).currentItem = it
            }
            val linearLayoutManager = findViewById<RecyclerView>(R.id.rcvItemSelect).layoutManager as LinearLayoutManager
            val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
            // When the target is already on screen, the strip scrolls smoothly. Otherwise it jumps
            // there directly.
            if (it >= firstVisibleItem && it <= lastVisibleItem)
                findViewById<RecyclerView>(R.id.rcvItemSelect).smoothScrollToPosition(it)
            else
                findViewById<RecyclerView>(R.id.rcvItemSelect).scrollToPosition(it)
            itemSelectAdapter?.selectedItem(it)
        }
        // The screen opens on the last page.
        currentPage.postValue(vpAdapter!!.itemCount - 1)

    }

    private fun handleEvent() {
        //close button
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            showDiscardDialog()
        }
        //save button
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            showCreatingDialog()
        }
        // crop button
        findViewById<LinearLayout>(R.id.llCropRotate).setOnClickListener {
            val intent = Intent(this, ImageCropActivity::class.java)
            intent.putExtra("ImagePath", getCurrentPath())
            resultLauncherEditing.launch(intent)
        }
        // retake button
        findViewById<LinearLayout>(R.id.llRetake).setOnClickListener {
            takeImage(retakeImage = true, isFinishForResult = true)
        }
        // delete button
        findViewById<LinearLayout>(R.id.llDelete).setOnClickListener {
            showDeleteDialog()
        }
        findViewById<LinearLayout>(R.id.llClean).setOnClickListener {
            // Clean is sent the edited file if there is one, unlike crop, which gets the original.
            resultLauncherEditing.launch(Intent(this, CleanActivity::class.java).putExtra("ImagePath", mapItemEdited[getCurrentPath()] ?: getCurrentPath()))
        }
    }

    private fun showDeleteDialog() {
        val dialogContinue = onCreateDialog(R.layout.layout_delete_page, false)
        dialogContinue.show()
        dialogContinue.findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            // The mapping must be removed before arrItem, because after the removal getCurrentPath
            // would point to the next page.
            mapItemEdited.remove(getCurrentPath())
            arrItem.remove(getCurrentPath())
            filterList(arrItem) {
                dataChange(it)
            }
            // When no pages remain, the camera is opened as a fresh screen rather than for a
            // result, and this screen closes.
            if (arrItem.isEmpty()) {
                takeImage(retakeImage = false, isFinishForResult = false)
                finish()
            }
            dialogContinue.dismiss()
        }
        dialogContinue.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dialogContinue.dismiss()
        }
    }

    private fun getCurrentPath(): String {
        // This relies on the pager showing filterList(arrItem) output, which has the same length
        // and order as arrItem, so the pager index is also an arrItem index.
        return arrItem[findViewById<ViewPager2>(R.id.viewPager2).currentItem]
    }

    /**
     * The flags are sent to CameraActivity, whose result comes back to resultLauncherEditing.
     * Delete uses isFinishForResult = false when the last page is gone.
     */
    private fun takeImage(retakeImage: Boolean, isFinishForResult: Boolean = true) {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("isFinishForResult", isFinishForResult)
        intent.putExtra("isRetakeImage", retakeImage)
        resultLauncherEditing.launch(intent)
    }

    private fun chooseImage(retakeImage: Boolean) {
        val intent = Intent(this, ChooseImageToPdfActivity::class.java)
        intent.putExtra("isFinishForResult", true)
        intent.putExtra("isRetakeImage", retakeImage)
        resultLauncherEditing.launch(intent)
    }

    private fun dataChange(list: ArrayList<String>) {
        // The strip gets a fresh copy of the list, and the pager gets the list itself. The counter
        // uses the posted page index.
        itemSelectAdapter?.addItem(ArrayList<String>().apply { addAll(list) })
        vpAdapter?.addItem(list)
        findViewById<TextView>(R.id.tvItemCount).text = "${currentPage.value!! + 1}/${vpAdapter?.itemCount}"
    }


    private fun showDiscardDialog() {
        val dialog = onCreateDialog(R.layout.layout_dialog_discard, true)
        dialog.findViewById<Button>(R.id.btnKeepEdit).setOnClickListener {
            dialog.cancel()
        }

        dialog.findViewById<Button>(R.id.btnDiscard).setOnClickListener {
            dialog.cancel()
            this@PreviewActivity.finish()
        }
        dialog.show()
    }

    private fun showCreatingDialog() {
        val dialog = onCreateDialog(R.layout.layout_dialog_creating_pdf, true)
        dialog.findViewById<EditText>(R.id.edtNameFile).setOnEditorActionListener { view, actionId, event ->
            if ((event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                this@PreviewActivity.actionSend(dialog, dialog.findViewById<EditText>(R.id.edtNameFile).text.toString().trim())
            }
            false
        }
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<Button>(R.id.btnOK).setOnClickListener {
            this@PreviewActivity.actionSend(dialog, dialog.findViewById<EditText>(R.id.edtNameFile).text.toString().trim())
        }
        dialog.show()
    }

    private fun actionSend(dialog: Dialog, input: String) {
        val txt = input.trim()
        if (TextUtils.isEmpty(txt)) {
            Toast.makeText(this@PreviewActivity, getString(R.string.txt_please_enter_file_name), Toast.LENGTH_LONG).show()
        } else {
            // The entered name becomes the file name in a fixed folder under the public Documents
            // directory. For example, "Report" becomes ".../Report.pdf".
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)!!.absoluteFile.absolutePath +
                "/AllDocumentReader2022/$txt.pdf"
            // The check compares File objects, so a name is rejected only when that exact path is
            // already in HomeActivity2.fileAll.
            if (HomeActivity2.fileAll.contains(File(path))) {
                Toast.makeText(this@PreviewActivity, getString(R.string.txt_filename_already_exists_try_another_one), Toast.LENGTH_LONG).show()
            } else {
                // This screen finishes at once, while the intent for ConvertActivity is built
                // later inside filterList's callback.
                gotoNextScreen(txt)
                dialog.cancel()
                finish()
            }
        }
    }

    private fun gotoNextScreen(nameFile: String) {
        // Sends the edited paths in arrItem order, so ConvertActivity gets cropped or cleaned
        // files where they exist.
        filterList(arrItem) {
            val intent = Intent(this, ConvertActivity::class.java)
            intent.putExtra("IMAGE_LIST", it as Serializable)
            intent.putExtra("name", nameFile)
            startActivity(intent)
            finish()
        }
    }

    /**
     * These are the result codes the launcher callback matches on. Each one decides which extra is
     * read and how the page state changes.
     */
    companion object {
        const val RESULT_CROP = 10832
        const val RESULT_CLEAN = 10833
        const val RESULT_NEW_IMAGE = 10834
        const val RESULT_RETAKE_IMAGE = 10835
        const val RESULT_CHOOSE_IMAGE = 10836
    }
}
