/*
 * Lets the user search the document lists held in HomeActivity2's shared collections, narrow them
 * by file type, open a match in a viewer chosen by its extension, and delete, share, rename or
 * inspect a file. initData copies the list named by the launching "type" extra into mFileTemps and
 * mFiles. Every keystroke runs filter, which rebuilds mFiles from mFileTemps, and choosing a
 * category refills both lists before filtering again. mFiles is the list handed to the file
 * adapter, so each change to it is followed by notifyDataSetChanged, and a delete also removes the
 * path from the shared HomeActivity2 lists.
 */
package com.brisavan.reader.viewer.activity.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PowerPointViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.activity.viewer.WordViewerActivity
import com.brisavan.reader.viewer.adapter.CategoryAdapter
import com.brisavan.reader.viewer.adapter.ListFileSearchAdapter
import com.brisavan.reader.viewer.extension.onCreateBottomSheetDialog
import com.brisavan.reader.viewer.extension.onCreateDialog
import com.brisavan.reader.viewer.extension.showNotice
import com.brisavan.reader.viewer.model.ItemCategory
import com.brisavan.reader.viewer.util.Utils
import com.lutech.ads.AdsManager
import kotlinx.android.synthetic.main.activity_search.*

import java.io.File
import java.util.Date

/**
 * Serves as the listener for both adapters: the file adapter calls onItemClick and onItemMore with
 * a row's name, path and position, and the category adapter calls onItemCategory with the index of
 * the tapped chip.
 */
class SearchActivity : BaseActivity(), ListFileSearchAdapter.OnItemListener,
    ListFileSearchAdapter.OnItemMoreListener, CategoryAdapter.OnItemCategoryListener {
    /**
     * Color handed to the file adapter when initData builds it.
     */
    private var mColor = 0
    /**
     * Names the shared list to search. It stays "all" when the launching intent has no "type"
     * extra or an empty one, and getListFileByType reads it.
     */
    private var mType: String? = "all"

    private var mIntent: Intent? = null
    /**
     * Rows on screen and the list given to ListFileSearchAdapter. It is only cleared and refilled,
     * never reassigned.
     */
    private val mFiles = ArrayList<File>()
    /**
     * Unfiltered rows of the current category. filter always reads from here, so a shorter query
     * after a longer one brings rows back.
     */
    private val mFileTemps = ArrayList<File>()
    /**
     * Index of the chip last chosen through onItemCategory.
     */
    private var positionChooseCategory = 0
    private lateinit var mListFileAdapter: ListFileSearchAdapter
    private lateinit var mListCategoryAdapter: CategoryAdapter
    private var edt = ""


    private lateinit var mItemCategory: ArrayList<ItemCategory>
    /**
     * The content view must be set before initData, because initData and getListFileByType write
     * to views from it. handleEvents runs last, so the text watcher is not yet attached while
     * initData fills the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        AdsManager.loadBannerAds(
            this@SearchActivity,
            adView,
            getString(R.string.alldoc_banner_id_new)
        )
        initData()
        initThemeView()
        handleEvents()
    }

    private fun setStatusBar() {
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@SearchActivity, R.color.white)

        }
    }

    private fun initThemeColor() {
        try {
            val type = intent.getStringExtra("type")
            mColor = ContextCompat.getColor(this, Utils.getIdColorByType(this, type!!))
            Utils.setStatusBarColor(this, mColor)
            toolbar.setBackgroundColor(mColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a SplashActivity.theme of 1 turns the screen and status bar dark; any other value keeps
     * the layout's own colors.
     */
    private fun initThemeView() {
        if (SplashActivity.theme == 1) {
            layoutMain.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackAltLight))
            rvSearch.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackAltLight))
            btnBack.setColorFilter(ContextCompat.getColor(this, R.color.white))
            edtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.white))
            edtSearch.setTextColor(ContextCompat.getColor(this, R.color.white))
            setStatusBarThemeDark()
        }
    }

    private fun setStatusBarThemeDark() {
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@SearchActivity, R.color.colorBlackAltLight)
        }
    }

    /**
     * Builds the category chips, loads the starting list and picks the chip to highlight. Example:
     * type "word" sets mType to "word", getListFileByType titles the screen "WORD" and returns
     * HomeActivity2.fileWords, and the when below selects chip 2. With no extra, type is null,
     * mType stays "all" and chip 0 is selected.
     */
    private fun initData() {
        val type = intent.getStringExtra("type")

        if (!TextUtils.isEmpty(type)) {
            mType = type
        }
        // category
        mItemCategory = ArrayList()
        // The ids 0–6 must match the positions set on mPosSelected below and by the when in
        // onItemCategory.
        mItemCategory.add(ItemCategory(0, getString(R.string.all)))
        mItemCategory.add(ItemCategory(1, getString(R.string.pdf)))
        mItemCategory.add(ItemCategory(2, getString(R.string.word)))
        mItemCategory.add(ItemCategory(3, getString(R.string.excel)))
        mItemCategory.add(ItemCategory(4, getString(R.string.power_point)))
        mItemCategory.add(ItemCategory(5, getString(R.string.text)))
        mItemCategory.add(ItemCategory(6, getString(R.string.screenshot)))
        mListCategoryAdapter = CategoryAdapter(this, mItemCategory, this)

        rvCategory.adapter = mListCategoryAdapter

        // addAll copies the entries, so later clear calls on mFiles or mFileTemps leave the
        // HomeActivity2 list intact.
        mFiles.addAll(getListFileByType())
        mFileTemps.addAll(mFiles)

        mListFileAdapter = ListFileSearchAdapter(mFiles, this, mColor, false, null, this)

        // Uses the raw extra rather than mType, so "recent", unknown and missing types all land on
        // chip 0.
        when (type) {
            "pdf" -> mListCategoryAdapter.mPosSelected = 1
            "word" -> mListCategoryAdapter.mPosSelected = 2
            "excel" -> mListCategoryAdapter.mPosSelected = 3
            "power_point" -> mListCategoryAdapter.mPosSelected = 4
            "text" -> mListCategoryAdapter.mPosSelected = 5
            "image" -> mListCategoryAdapter.mPosSelected = 6
            else -> mListCategoryAdapter.mPosSelected = 0
        }

        rvSearch.adapter = mListFileAdapter
        edtSearch.showKeyboard()

    }

    /**
     * post waits until the work already queued on the UI thread during onCreate has run, so the
     * field can take focus before the soft keyboard is requested for it.
     */
    fun EditText.showKeyboard() {
        this.apply {
            post {
                requestFocus()
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Tapping imgClear goes through the text watcher like any other edit, so it also runs
     * filter("") and brings the full list back.
     */
    private fun handleEvents() {
        btnBack.setOnClickListener {
            onBackPressed()
        }
        imgClear.setOnClickListener {
            edtSearch.setText("")
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Fires on every edit, whether typed or set by code, so the list follows the field one
            // character at a time.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                p0?.let {
                    filter(it.toString())
                }
            }
        })
    }

    /**
     * Rebuilds mFiles from mFileTemps, keeping files whose name, not their path, contains the
     * query, ignoring case. Example: "REP" keeps "report.pdf" and "Q1_rep.xlsx" but drops
     * "notes.txt". An empty query restores every row and hides the clear button. The empty-state
     * view shows exactly when no row is left.
     */
    private fun filter(text: String) {
        mFiles.clear()
        if (text.isEmpty()) {
            imgClear.visibility = View.GONE
            mFiles.addAll(mFileTemps)
        } else {
            imgClear.visibility = View.VISIBLE
            val result = mFileTemps.filter { it.name.toLowerCase().contains(text.toLowerCase()) }
            mFiles.addAll(result)
        }
        Log.d("======>33333333333", "filter: ${mFiles.size}")
        layoutEmptySearch.visibility = if (mFiles.isEmpty()) View.VISIBLE else View.GONE
        mListFileAdapter.notifyDataSetChanged()
    }


    /**
     * Picks the shared HomeActivity2 list for mType and sets the toolbar title along the way, so
     * the content view must already be set. It returns the shared list itself; callers copy it
     * with addAll.
     */
    private fun getListFileByType(): ArrayList<File> {
        return when (mType) {
            "pdf" -> {
                txtTitle.text = "PDF"
                HomeActivity2.filePDFs
            }
            "word" -> {
                txtTitle.text = "WORD"
                HomeActivity2.fileWords
            }
            "excel" -> {
                txtTitle.text = "EXCEL"
                HomeActivity2.fileExcels
            }
            "power_point" -> {
                txtTitle.text = "POWER POINT"
                HomeActivity2.filePowerPoints
            }
            "text" -> {
                txtTitle.text = "TEXT"
                HomeActivity2.fileTexts
            }
            "image" -> {
                txtTitle.text = getString(R.string.screenshot)
                HomeActivity2.fileImages
            }
            "recent" -> {
                txtTitle.text = getString(R.string.recent_files)
                HomeActivity2.fileRecents
            }
            else -> {
                txtTitle.text = getString(R.string.all)
                HomeActivity2.fileAll
            }
        }
    }

    /**
     * Sets the title and returns HomeActivity2.filePDFs for any mType. onItemCategory calls
     * helpers like this one instead of getListFileByType, so mType keeps its launch value after a
     * chip is chosen.
     */
    private fun getListFilePDF(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "PDF"
            HomeActivity2.filePDFs
        } else {
            txtTitle.text = "PDF"
            HomeActivity2.filePDFs
        }
    }

    private fun getListFileWord(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "Word"
            HomeActivity2.fileWords

        } else {
            txtTitle.text = "Word"
            HomeActivity2.fileWords

        }
    }

    private fun getListFileExcel(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "Excel"
            HomeActivity2.fileExcels

        } else {
            txtTitle.text = "Excel"
            HomeActivity2.fileExcels
        }
    }

    private fun getListFilePowerPoint(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "Power Point"
            HomeActivity2.filePowerPoints

        } else {
            txtTitle.text = "Power Point"
            HomeActivity2.filePowerPoints
        }
    }

    private fun getListFileText(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "Text"
            HomeActivity2.fileTexts

        } else {
            txtTitle.text = "Text"
            HomeActivity2.fileTexts
        }
    }

    private fun getListFileScreenshot(): ArrayList<File> {
        return if (mType == "pdf") {
            txtTitle.text = "Screenshot"
            HomeActivity2.fileImages

        } else {
            txtTitle.text = "Screenshot"
            HomeActivity2.fileImages
        }
    }

    /**
     * Helper for chip 0; its title is the literal "All", not the R.string.all text that
     * getListFileByType uses.
     */
    private fun getListFileAll(): ArrayList<File> {
        return if (mType == "all") {
            txtTitle.text = "All"
            HomeActivity2.fileAll

        } else {
            txtTitle.text = "All"
            HomeActivity2.fileAll
        }
    }

    override fun onItemClick(name: String, url: String) {
        Utils.setFileRecent(url, this)
        // Extension checks ignore case, so "A.PDF" opens as a PDF. The file is recorded as recent
        // before the viewer opens.
        mIntent = when {
            name.endsWith(".pdf", true) -> {
                Intent(this, PdfViewerActivity::class.java)
                    .putExtra("url", url)
            }
            name.endsWith(".doc", true) || name.endsWith(".docx", true) -> {
                Intent(this, WordViewerActivity::class.java)
                    .putExtra("url", url)
            }
            name.endsWith(".xlsx", true) || name.endsWith(".xls", true) -> {
                Intent(this, ExelViewerActivity::class.java)
                    .putExtra("url", url)
            }
            name.endsWith(".pptx", true) || name.endsWith(".ppt", true) -> {
                Intent(this, PowerPointViewerActivity::class.java)
                    .putExtra("url", url)
            }
            name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) -> {
                Intent(this, ImageViewerActivity::class.java)
                    .putExtra("url", url)
            }
            name.endsWith(".txt", true) -> {
                Intent(this, TextViewerActivity::class.java)
                    .putExtra("url", url)
            }
            // unknown extension: no viewer, so nothing opens after the ad
            else -> null
        }
        showAds(mIntent)
    }

    override fun onItemMore(name: String, url: String, pos: Int) {
        showDialogMoreFile(name, url, pos)
    }

    /**
     * Opens the bottom sheet of actions for one row. pos indexes mFiles, the filtered list on
     * screen, and name and url come from that same row. A name with none of the listed extensions
     * leaves imgType with the layout's own image.
     */
    private fun showDialogMoreFile(name: String, url: String, pos: Int) {
        onCreateBottomSheetDialog(R.layout.layout_dialog_more_file)?.apply {
            findViewById<TextView>(R.id.tvNameFile)?.text = name
            when {
                name.endsWith(".pdf", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_pdf)
                }
                name.endsWith(".doc", true) || name.endsWith(".docx", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_word)
                }
                name.endsWith(".xlsx", true) || name.endsWith(".xls", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_excel)
                }
                name.endsWith(".pptx", true) || name.endsWith(".ppt", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_ppt)
                }
                name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_screenshot)
                }
                name.endsWith(".txt", true) -> {
                    findViewById<ImageView>(R.id.imgType)
                        ?.setImageResource(R.drawable.ic_icon_menu_txt)
                }
            }
            val file = mFiles[pos]
            val time = file.lastModified()

            val tvTimes = findViewById<TextView>(R.id.tvTime)
            // hh is the 12-hour field and a adds AM or PM, so a file changed at 14:05:09 shows
            // 02:05:09 PM in the time part.
            tvTimes?.text = DateFormat.format("yyyy-MM-dd hh:mm:ss a", Date(time))
            Log.d("7777777777777", " tvTimes: ${DateFormat.format("yyyy-MM-dd   hh:mm:ss a", Date(time))}")

            findViewById<LinearLayout>(R.id.btnDeleteFile)?.setOnClickListener {
                Log.d("5554545515", "size ${mFiles.size}")
                // Opens a confirm dialog. Only its OK button deletes; Cancel just closes it.
                this@SearchActivity.onCreateDialog(R.layout.layout_dialog_delete, false).apply {

                    show()
                    findViewById<Button>(R.id.btnOK).setOnClickListener {
                        cancel()

                        // The file is removed from disk only if it still exists; a file already
                        // gone skips to the list updates.
                        listOf(File(url)).forEach {
                            Log.d("5554545515", "it.mSelectedFile.forEach ")
                            if (it.exists()) {

                                it.delete()

                            }
                        }
                        // java.io.File equality compares paths, so a fresh File(url) matches the
                        // stored entry in each list. remove drops only the first match and does
                        // nothing for a list that never held the path.
                        listOf(
                            mFiles,
                            mFileTemps,
                            HomeActivity2.fileAll,
                            HomeActivity2.filePDFs,
                            HomeActivity2.fileWords,
                            HomeActivity2.fileExcels,
                            HomeActivity2.filePowerPoints,
                            HomeActivity2.fileTexts,
                            HomeActivity2.fileImages,
                            HomeActivity2.fileRecents,
                            HomeActivity2.fileFavorites
                        ).forEach { it.remove(File(url)) }

                            Log.d(
                                "5554545515",
                                "file.listFiles(): ${file.name}" + "size  ${mFiles.size}" + "it.mSelectedFile  ${mListFileAdapter.mSelectedFile}")
                            mListFileAdapter.notifyDataSetChanged()

                        this@SearchActivity.showNotice(R.string.txt_delete_successfully)

                    }

                    findViewById<Button>(R.id.btnCancel).setOnClickListener {
                        cancel()
                    }
                }
                // Runs as soon as the confirm dialog is shown and closes the sheet behind it; the
                // dialog's OK and Cancel handlers keep working.
                dismiss()
            }
            findViewById<LinearLayout>(R.id.btnShareFile)?.setOnClickListener {
                // The authority must match a FileProvider declared in the app manifest, and the
                // file must lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(this@SearchActivity, "com.docreader.readerdocument.provider", File(url))
                startActivity(
                    Intent.createChooser(
                        Utils.fileShareIntent(getString(R.string.fab_share), uri),
                        "share.."
                    )
                )
                dismiss()

            }
            findViewById<LinearLayout>(R.id.btnRenameFile)?.setOnClickListener {
                showDialogRenameFile(name, url, pos)
                dismiss()
            }
            findViewById<LinearLayout>(R.id.btnInfoFile)?.setOnClickListener {
                showDialogInfoFile(name, url, pos)
                dismiss()
            }
            show()
        }
    }

    /**
     * Reads size and modification time from the file at url on disk, not from the row, so the
     * dialog shows the file's current state.
     */
    private fun showDialogInfoFile(name: String, url: String, pos: Int) {
        onCreateDialog(R.layout.layout_dialog_info_file_details, true)?.apply {
            val file = File(url)
            val size = file.length()

            findViewById<TextView>(R.id.tvNameTypeFile)?.text = name
            findViewById<TextView>(R.id.tvSizeTypeFile)?.text = Utils.getSizeFile(size).toString()
            val time = file.lastModified()

            findViewById<TextView>(R.id.tvTimes)?.text =
                DateFormat.format("yyyy-MM-dd   hh:mm:ss a", Date(time))

            findViewById<TextView>(R.id.tvPathTypeFile)?.text = url
            findViewById<TextView>(R.id.btnOkFile)?.setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * Prefills the field with the name up to its last dot: "report.final.pdf" gives
     * "report.final", and a name with no dot is shown whole. The clear icon shows only when that
     * prefill is not empty.
     */
    private fun showDialogRenameFile(name: String, url: String, pos: Int) {
        onCreateDialog(R.layout.layout_dialog_rename, false)?.apply {
            findViewById<EditText>(R.id.edtFileName)?.setText(name.substringBeforeLast('.'))
            if (findViewById<EditText>(R.id.edtFileName)?.text?.toString()?.equals("")!!) {
                findViewById<ImageView>(R.id.imgDeleteRename)?.visibility =
                    View.GONE
            } else {
                findViewById<ImageView>(R.id.imgDeleteRename)?.visibility =
                    View.VISIBLE
            }

            findViewById<ImageView>(R.id.imgDeleteRename)?.setOnClickListener {
                findViewById<EditText>(R.id.edtFileName)?.setText("")
            }

            // Has three outcomes. A blank or all-space name shows a toast and keeps the dialog
            // open. A name whose target already exists in the same folder shows another toast and
            // keeps it open. Otherwise the dialog closes and the rename runs.
            findViewById<Button>(R.id.btnOKRename)?.setOnClickListener {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtFileName).text.toString().trim())) {
                    Toast.makeText(
                        this@SearchActivity,
                        getString(R.string.txt_plese_enter_name_file),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (File(mFiles[pos].parent, findViewById<EditText>(R.id.edtFileName).text.toString() + Utils.getEndFile(mFiles[pos].name)).exists()) {
                    Toast.makeText(this@SearchActivity, getString(R.string.txt_name_file_to_exists), Toast.LENGTH_LONG).show()
                } else {
                    dismiss()
                    val file = mFiles[pos]

                    val edtNameFile: String =
                        findViewById<EditText>(R.id.edtFileName).text.toString()
                    // The typed name plus the suffix that Utils.getEndFile returns for the old
                    // name, placed in the same folder.
                    val to = File(file.parent, edtNameFile + Utils.getEndFile(file.name))

                    // After renameTo, `file` still holds the old path because a File object never
                    // changes its path, so the lists and stores below find it by that path. A
                    // rename that fails on disk changes none of them.
                    if (!file.renameTo(to)) return@setOnClickListener
                    // Putting the new File at the same index keeps the row in place instead of
                    // moving it to the end.
                    mFiles.removeAt(pos)
                    mFiles.add(pos, to)
                    mListFileAdapter.notifyDataSetChanged()

                    // mFileTemps too, so the next filter shows the new name.
                    HomeActivity2.replaceFile(applicationContext, file, to, mFileTemps)
                }
            }

            findViewById<Button>(R.id.btnCancelRename)?.setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    private fun loadFile() {
        HomeActivity2.fileAll.clear()
        HomeActivity2.filePDFs.clear()
        HomeActivity2.fileWords.clear()
        HomeActivity2.filePowerPoints.clear()
        HomeActivity2.fileExcels.clear()
        HomeActivity2.fileTexts.clear()
        HomeActivity2.fileRecents.clear()
        HomeActivity2.fileFavorites.clear()
        HomeActivity2.fileImages.clear()
        mFiles.clear()
    }

    /**
     * Reloads both lists from the chosen category, then applies the current query again. Example:
     * with "inv" typed, tapping chip 3 refills mFileTemps with HomeActivity2.fileExcels, and
     * filter keeps only Excel files whose names contain "inv". With an empty field the whole
     * category is shown.
     */
    override fun onItemCategory(position: Int) {
        mFiles.clear()
        mFileTemps.clear()
        chooseCategory(position)
        mFiles.addAll(
            when (position) {
                0 -> {
                    getListFileAll()
                }
                1 -> {
                    getListFilePDF()
                }
                2 -> {
                    getListFileWord()
                }
                3 -> {
                    getListFileExcel()
                }
                4 -> {
                    getListFilePowerPoint()
                }
                5 -> {
                    getListFileText()
                }
                else -> {
                    getListFileScreenshot()
                }
            }
        )
        mFileTemps.addAll(mFiles)
        // The query is trimmed here, while typing passes it untrimmed, so a leading space counts
        // only until a chip is tapped.
        if (edtSearch.text.toString().trim().isNotEmpty()) {
            filter(edtSearch.text.toString().trim())
        } else {
            mListFileAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Hides the empty-state view; filter shows it again when the query it applies matches nothing.
     */
    private fun chooseCategory(position: Int) {
        positionChooseCategory = position
        rvCategory.layoutManager?.scrollToPosition(position)
        layoutEmptySearch.visibility = View.GONE
    }
}
