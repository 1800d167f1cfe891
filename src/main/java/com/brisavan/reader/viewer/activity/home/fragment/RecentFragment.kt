/*
 * Shows the recent-files list, opens a tapped file in a viewer chosen by its extension, and offers
 * a bottom-sheet menu to delete, share, rename or inspect a file. The shared lists in
 * HomeActivity2's companion are the source of the rows: initView copies fileRecents into mFiles
 * and binds a ListFileAdapter to it. A delete calls loadFile, which clears every shared list and
 * runs LoadAllFile. That task fills the lists on a background thread, then copies the list chosen
 * by mType back into mFiles on the main thread. A rename changes mFiles in place and hands the old
 * and new files to HomeActivity2.replaceFile.
 */
package com.brisavan.reader.viewer.activity.home.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity.Companion.theme
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileAll
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileExcels
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileFavorites
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileImages
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.filePDFs
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.filePowerPoints
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileRecents
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileTexts
import com.brisavan.reader.viewer.activity.home.HomeActivity2.Companion.fileWords
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PowerPointViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.activity.viewer.WordViewerActivity
import com.brisavan.reader.viewer.adapter.ListFileAdapter
import com.brisavan.reader.viewer.extension.onCreateBottomSheetDialog
import com.brisavan.reader.viewer.extension.onCreateDialog
import com.brisavan.reader.viewer.extension.showNotice
import com.brisavan.reader.viewer.util.SharePrefDB
import com.brisavan.reader.viewer.util.Utils

import java.io.File
import java.util.ArrayList

/**
 * Serves as both the row-click and the more-button listener for its own adapter. Each change to
 * mFiles here is followed by notifyDataSetChanged so the rows are redrawn.
 */
class RecentFragment : Fragment(), ListFileAdapter.OnItemListener, ListFileAdapter.OnItemMoreListener {
    private lateinit var mListFileAdapter: ListFileAdapter
    /**
     * A separate ArrayList filled by addAll, so clearing it does not clear the shared list it was
     * copied from.
     */
    private val mFiles = ArrayList<File>()
    /**
     * Shown in onPreExecute and dismissed half a second after onPostExecute. Every call goes
     * through ?., so a null dialog is skipped.
     */
    private var mLoadingDialog: Dialog? = null
    /**
     * Picks which shared list getListFileByType returns after a reload: the recent files.
     */
    private var mType: String = "recent"


    /**
     * Set to true on each item tap and stored under HomeActivity2.KEY_DIALOG_READER_FILE. Nothing
     * in this class sets it back to false.
     */
    private var isShowDLReaderDefault: Boolean = false


    companion object {
        @JvmStatic
        fun newInstance() = RecentFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recent, container, false)
    }

    /**
     * Setup runs here and not in onCreateView, because requireView throws until onCreateView has
     * returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        handleEvents()
        themeViewDark()
    }

    /**
     * Only theme value 1 recolours the views. Any other value leaves the colours set in the
     * layout.
     */
    private fun themeViewDark() {
        if (theme == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutRecentlys)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackAltLight))
            requireView().findViewById<RecyclerView>(R.id.rvRecents)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackAltLight))
            requireView().findViewById<TextView>(R.id.tvnofile)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.tvopenfile)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    /**
     * Takes a snapshot of fileRecents as it is when the view is created. Later changes to that
     * list reach the screen only through LoadAllFile or the rename path.
     */
    fun initView() {
        mFiles.clear()

        mFiles.addAll(fileRecents)

        mListFileAdapter = ListFileAdapter(
            mFiles, this,
            ContextCompat.getColor(
                requireContext(), Utils.getIdColorByType(
                    requireActivity(), "recent"
                )
            ),
            onItemMoreListener = this
        )
        requireView().findViewById<RecyclerView>(R.id.rvRecents).adapter = mListFileAdapter

        // The empty-state layout follows the list here and after each reload.
        requireView().findViewById<LinearLayout>(R.id.layoutEmpty).visibility =
            if (mFiles.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun handleEvents() {

    }

    /**
     * The file is recorded as recent before the viewer opens, even when no extension matches.
     * Matching ignores case, so "A.PDF" opens as a PDF.
     */
    override fun onItemClick(name: String, url: String) {
        Utils.setFileRecent(url, requireContext())
        // Stays null unless one of the extensions below matches, and then no viewer is started.
        var intent: Intent? = null
        if (name.endsWith(".pdf", true)) {
            intent = Intent(requireContext(), PdfViewerActivity::class.java)
            intent.putExtra("url", url)
        } else if (name.endsWith(".doc", true) || name.endsWith(".docx", true)) {
            intent = Intent(requireContext(), WordViewerActivity::class.java)
            intent.putExtra("url", url)
        } else if (name.endsWith(".xlsx", true) || name.endsWith(".xls", true)) {
            intent = Intent(requireContext(), ExelViewerActivity::class.java)
            intent.putExtra("url", url)
        } else if (name.endsWith(".pptx", true) || name.endsWith(".ppt", true)) {
            intent = Intent(requireContext(), PowerPointViewerActivity::class.java)
            intent.putExtra("url", url)
        } else if (name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true)) {
            intent = Intent(requireContext(), ImageViewerActivity::class.java)
            intent.putExtra("url", url)
        } else if (name.endsWith(".txt", true)) {
            intent = Intent(requireContext(), TextViewerActivity::class.java)
            intent.putExtra("url", url)
        }
        // The viewer intent goes to HomeActivity2.showAds and is not started directly. Hosted in
        // any other activity, the tap starts nothing.
        if (requireContext() is HomeActivity2 && intent != null) {

            (requireContext() as HomeActivity2).showAds(intent, true)

        }
        // Runs whether or not a viewer intent was built.
        checkShowDialogReaderFile()
    }
    private fun checkShowDialogReaderFile() {
        isShowDLReaderDefault = true
        //luu gia tri trong share prefs
        Log.d("111100077", "fragment: ${isShowDLReaderDefault}")
        SharePrefDB(requireContext()).setValueBoolean(
            HomeActivity2.KEY_DIALOG_READER_FILE,
            isShowDLReaderDefault
        )
    }
    /**
     * Resets the adapter's selection to the single file at pos, so a later delete acts only on
     * that row. pos must be a valid index into mFiles.
     */
    override fun onItemMore(name: String, url: String, pos: Int) {
        mListFileAdapter.mSelectedFile.apply { clear(); add(mFiles[pos]) }
        showDialogMoreFile(name, url, pos)
    }

    /**
     * The icon follows the same extension order as onItemClick. A name with no match keeps the
     * layout's default image.
     */
    private fun showDialogMoreFile(name: String, url: String, pos: Int) {
        val dialog = context?.onCreateBottomSheetDialog(
            layout = R.layout.layout_dialog_more_file
        )

        dialog?.findViewById<TextView>(R.id.tvNameFile)?.text = name
        if (name.endsWith(".pdf", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_pdf)
        } else if (name.endsWith(".doc", true) || name.endsWith(".docx", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_word)

        } else if (name.endsWith(".xlsx", true) || name.endsWith(".xls", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_excel)
        } else if (name.endsWith(".pptx", true) || name.endsWith(".ppt", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_ppt)
        } else if (name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_screenshot)
        } else if (name.endsWith(".txt", true)) {
            dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_txt)
        }
        // The date comes from mFiles[pos], while share and info use url. The hh pattern is 12-hour
        // with an a marker, so a file modified at 14:05:09 shows "02:05:09 PM" after its date.
        val time = mFiles[pos].lastModified()
        dialog?.findViewById<TextView>(R.id.tvTime)?.text = DateFormat.format("yyyy-MM-dd hh:mm:ss a", java.util.Date(time))
        Log.d("7777777777777", " tvTimes: " + DateFormat.format("yyyy-MM-dd   hh:mm:ss a", java.util.Date(time)))

        dialog?.findViewById<LinearLayout>(R.id.btnDeleteFile)?.setOnClickListener {
            showDeleteDialog()
            dialog.dismiss()
        }
        dialog?.findViewById<LinearLayout>(R.id.btnShareFile)?.setOnClickListener {
            // FileProvider.getUriForFile throws IllegalArgumentException if the path is not
            // covered by a path declared for this authority in the manifest.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "com.docreader.readerdocument.provider",
                File(url)
            )
            startActivity(
                Intent.createChooser(
                    Utils.fileShareIntent(getString(R.string.fab_share), uri),
                    "share.."
                )
            )
            dialog.dismiss()
        }
        dialog?.findViewById<LinearLayout>(R.id.btnRenameFile)?.setOnClickListener {
            showDialogRenameFile(name, url, pos)
            dialog.dismiss()
        }
        dialog?.findViewById<LinearLayout>(R.id.btnInfoFile)?.setOnClickListener {
            showDialogInfoFile(name, url, pos)
            dialog.dismiss()
        }

        dialog?.show()

    }



    /**
     * Deletes every file in the adapter's mSelectedFile set, which onItemMore sets to the file the
     * menu was opened for, then rebuilds all lists through loadFile.
     */
    private fun showDeleteDialog() {
        val dialog = context?.onCreateDialog(R.layout.layout_dialog_delete, false)
        dialog?.show()
        dialog?.findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            dialog.dismiss()
            dialog.cancel()
            // mSelectedFile holds only the file chosen in onItemMore, so one file is deleted per
            // confirm.
            for (file in mListFileAdapter.mSelectedFile) {
                Log.d("===>1112121311", "showDeleteDialog: " + mListFileAdapter.mSelectedFile)
                if (file.exists()) {
                    file.delete()
                    Log.d("===>1112121311", "DeleteDialog: " + file.delete())
                }
            }
            mListFileAdapter.notifyDataSetChanged()
            context?.showNotice(R.string.txt_delete_successfully)
            // Clears every shared list and the rows, then rebuilds them on a background task. The
            // deleted row vanishes at once and the reloaded recent list appears in onPostExecute.
            loadFile()
        }
        dialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dialog.cancel()
        }

    }

    /**
     * The field is filled with the name up to its last dot, so "report.final.pdf" starts as
     * "report.final". On confirm, the suffix from Utils.getEndFile of the old name is appended.
     */
    private fun showDialogRenameFile(name: String, url: String, pos: Int) {
        val dialog = context?.onCreateDialog(R.layout.layout_dialog_rename, false)
        dialog?.findViewById<EditText>(R.id.edtFileName)?.setText(name.substringBeforeLast('.'))
        // The clear icon's visibility is set only once, when the dialog opens, and is not updated
        // while typing.
        if(dialog?.findViewById<EditText>(R.id.edtFileName)?.text?.toString()?.equals("")!!){
            dialog?.findViewById<ImageView>(R.id.imgDeleteRename)?.visibility = View.GONE
        }else{
        dialog?.findViewById<ImageView>(R.id.imgDeleteRename)?.visibility = View.VISIBLE
        }
        dialog?.findViewById<ImageView>(R.id.imgDeleteRename)?.setOnClickListener {
            dialog?.findViewById<EditText>(R.id.edtFileName)?.setText("")
        }
        dialog?.findViewById<Button>(R.id.btnOKRename)?.setOnClickListener {
            if (dialog != null) {
                // A blank or whitespace-only name shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(dialog.findViewById<EditText>(R.id.edtFileName).text.toString().trim())) {
                    Toast.makeText(requireContext(),"Please Enter",Toast.LENGTH_LONG).show()
                } else if (File(mFiles[pos].parent, dialog.findViewById<EditText>(R.id.edtFileName).text.toString() + Utils.getEndFile(mFiles[pos].name)).exists()) {
                    Toast.makeText(requireContext(), getString(R.string.txt_name_file_to_exists), Toast.LENGTH_LONG).show()
                } else {
                    dialog.dismiss()

                    val fileOld = mFiles[pos]
                    val nameNew = dialog.findViewById<EditText>(R.id.edtFileName).text.toString()
                    val fileNew =
                        File(fileOld.parent, nameNew + Utils.getEndFile(fileOld.name)) // Tên file mới
                    // The dialog is dismissed before renameTo, so a failed rename closes it and
                    // leaves mFiles and the shared lists unchanged.
                    if (!fileOld.renameTo(fileNew)) return@setOnClickListener
                    // Only a rename done on disk reaches the lists. The entry is replaced at the
                    // same index so the row keeps its place in the list.
                    mFiles.removeAt(pos)
                    mFiles.add(pos, fileNew)
                    mListFileAdapter.notifyDataSetChanged()
                    HomeActivity2.replaceFile(requireContext(), fileOld, fileNew)
                }
            }
        }

        dialog?.findViewById<Button>(R.id.btnCancelRename)?.setOnClickListener {
            dialog?.dismiss()
        }

        dialog?.show()
    }
    /**
     * Size and date are read from File(url) when the dialog opens. File.length gives 0 for a
     * missing file, and lastModified gives 0, which formats as the 1970 epoch.
     */
    private fun showDialogInfoFile(name: String, url: String, pos: Int) {
        val dialog = context?.onCreateDialog(R.layout.layout_dialog_info_file_details, true)
        val file = File(url)
        val fileSize = file.length()

            dialog?.findViewById<TextView>(R.id.tvNameTypeFile)?.text = name
            dialog?.findViewById<TextView>(R.id.tvSizeTypeFile)?.text = Utils.getSizeFile(fileSize).toString()
            val time = file.lastModified()
            dialog?.findViewById<TextView>(R.id.tvTimes)?.text =
                DateFormat.format("yyyy-MM-dd   hh:mm:ss a", java.util.Date(time))
            dialog?.findViewById<TextView>(R.id.tvPathTypeFile)?.text = url

            dialog?.findViewById<TextView>(R.id.btnOkFile)?.setOnClickListener {
                dialog.dismiss()
            }
            dialog?.show()

    }


    /**
     * From here until onPostExecute, every screen that reads the shared lists sees them empty.
     */
    fun loadFile() {
        fileAll.clear()
        filePDFs.clear()
        fileWords.clear()
        filePowerPoints.clear()
        fileExcels.clear()
        fileTexts.clear()
        fileRecents.clear()
        fileFavorites.clear()
        fileImages.clear()
        mFiles.clear()
        // Home's first load comes before the view and its adapter exist.
        if (view != null) mListFileAdapter.notifyDataSetChanged()
        // A new task instance is needed each time, because an AsyncTask can be executed only once.
        LoadAllFile().execute()
    }
    /**
     * Walks the tree depth-first. A folder that listFiles cannot read returns null and is skipped.
     * An exception stops the remaining entries at that level, but the caller's loop carries on
     * with its siblings.
     */
    private fun getAllFile(dir: File) {
        try {
            val listFile = dir.listFiles()
            if (listFile != null && listFile.isNotEmpty()) {
                for (file in listFile) {
                    if (file.isDirectory) {
                        getAllFile(file)
                    } else {
                        val path = file.absolutePath
                        // Each match becomes two separate File objects, one in its type list and
                        // one in fileAll. Image extensions are not collected by this walk.
                        if (path.endsWith(".pdf", true)) {
                            filePDFs.add(File(path))
                            fileAll.add(File(path))
                        } else if (path.endsWith(".doc", true) || path.endsWith(".docx", true)) {
                            fileWords.add(File(path))
                            fileAll.add(File(path))
                        } else if (path.endsWith(".xlsx", true) || path.endsWith(".xls", true)) {
                            fileExcels.add(File(path))
                            fileAll.add(File(path))
                        } else if (path.endsWith(".pptx", true) || path.endsWith(".ppt", true)) {
                            filePowerPoints.add(File(path))
                            fileAll.add(File(path))
                        } else if (path.endsWith(".txt", true)) {
                            fileTexts.add(File(path))
                            fileAll.add(File(path))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Column 0 is DATA, the first entry of the projection built in doInBackground.
     */
    fun queryFilesFromDevice(uri: Uri, projection: Array<String>, selection: String) {
        // Selection arguments and sort order are null, so rows come in the provider's default
        // order. The cursor is closed after the last row.
        val cursor = context?.contentResolver?.query(uri, projection, selection, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val data = cursor.getString(0)
                // The SQL LIKE filter in SQLite ignores ASCII case and so does endsWith, so a row
                // ending in ".PDF" is listed as a PDF.
                when {
                    data.endsWith(".pdf", true) -> {
                        filePDFs.add(File(data))
                        fileAll.add(File(data))
                    }
                    data.endsWith(".doc", true) || data.endsWith(".docx", true) -> {
                        fileWords.add(File(data))
                        fileAll.add(File(data))
                    }
                    data.endsWith(".xlsx", true) || data.endsWith(".xls", true) -> {
                        fileExcels.add(File(data))
                        fileAll.add(File(data))
                    }
                    data.endsWith(".pptx", true) || data.endsWith(".ppt", true) -> {
                        filePowerPoints.add(File(data))
                        fileAll.add(File(data))
                    }
                    data.endsWith(".txt", true) -> {
                        fileTexts.add(File(data))
                        fileAll.add(File(data))
                    }
                }
            }
            cursor.close()
        }
    }

    /**
     * The annotation silences lint's StaticFieldLeak check. As an inner class, the task refers to
     * the fragment for requireContext, mFiles and the adapter.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadAllFile : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            mLoadingDialog?.show()
        }

        /**
         * Fills the lists in this order: images, favorites, recents, then documents. If the
         * fragment is detached, requireContext throws IllegalStateException, which the catch
         * swallows, and the later steps are skipped with the lists partly filled.
         */
        override fun doInBackground(vararg p0: Void?): Void? {
            try {
                getAllFileScreenShot()
                fileFavorites.addAll(Utils.getAllFileFavorites(requireContext()))
                fileRecents.addAll(Utils.getAllFileRecents(requireContext()))
                val contentUri = MediaStore.Files.getContentUri("external")
                val projection =
                    arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE)
                // From API 30 (R) on, documents come from a MediaStore query filtered by DATA
                // suffix. Below that, the whole external storage root is walked recursively.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    queryFilesFromDevice(
                        contentUri,
                        projection,

                        MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'"
                    )
                } else {
                    getAllFile(File(Environment.getExternalStorageDirectory().toString()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread. It copies the list picked by mType, here fileRecents, into
         * mFiles. view?. skips the empty-state update when the view is already gone.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            mFiles.clear()
            mFiles.addAll(getListFileByType())
            mListFileAdapter.notifyDataSetChanged()
            view?.findViewById<LinearLayout>(R.id.layoutEmpty)?.visibility =
                if (mFiles.isEmpty()) View.VISIBLE else View.GONE
            // Handler() with no looper binds to the current thread's looper, which is the main
            // thread here, so the dismiss runs there 500 ms later.
            Handler().postDelayed({
                mLoadingDialog?.dismiss()
            }, 500)
        }
    }

    /**
     * Returns the shared list itself and not a copy, which is why onPostExecute copies it into
     * mFiles. An unknown type falls back to fileAll.
     */
    private fun getListFileByType(): java.util.ArrayList<File> {
        when (mType) {
            "all" -> {
                return fileAll
            }
            "pdf" -> {
                return filePDFs
            }
            "word" -> {
                return fileWords
            }
            "excel" -> {
                return fileExcels
            }
            "power_point" -> {
                return filePowerPoints
            }
            "text" -> {
                return fileTexts
            }
            "recent" -> {
               return fileRecents
            }
            "favorite" -> {
                return fileFavorites
            }
            "image"->{
                return fileImages
            }
            else -> {
                return fileAll
            }

        }
    }
    /**
     * Reads only the top level of the app's external files directory plus "/AllDocument" and does
     * not recurse. If getExternalFilesDir returns null, the !! throws inside the try and
     * fileImages stays empty.
     */
    private fun getAllFileScreenShot() {
        try {
            val path: String =
                "${context?.getExternalFilesDir(null)!!.absolutePath}/AllDocument"
            val files = File(path).listFiles()
            if (files != null) {
                for (file in files) {
                    if (file != null) {
                        // Only regular files whose names end in .png, .jpg or .jpeg, in any case,
                        // are considered.
                        if (file.isFile && (file.name.endsWith(".png", true) || file.name.endsWith(".jpg", true) || file.name.endsWith(".jpeg", true))) {
                            // Excluded by exact, case-sensitive name. Other .png, .jpg and .jpeg files
                            // are kept.
                            if (file.name != "screenshot.jpg") {
                                fileImages.add(file)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
