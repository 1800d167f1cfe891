/*
 * Shows the documents of one category, chosen by the "type" extra, and lets the user open, sort,
 * select, share, delete, rename and inspect them. The displayed list mFiles is a copy of one of
 * the shared static lists on HomeActivity2. initData refills it on every resume, and SortFile then
 * reorders it in place on a background thread, using the order in mTypeSort. Refresh and delete go
 * through loadFile, which empties every shared list and mFiles, and through LoadAllFile, which
 * rescans storage, refills those lists, copies the category back and sorts again. Opening a file
 * takes two steps: onItemClick stores the viewer intent in mIntent and shows an ad, and
 * onAdDismissed starts it, while the selection held in the adapter's mSelectedFile and
 * isSelectedMode is kept in step with the toolbar by the select buttons, onItemSelected and
 * onBackPressed.
 */
package com.brisavan.reader.viewer.activity.listfile

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.BillingClientSetup
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.search.SearchActivity
import com.brisavan.reader.viewer.activity.shop.ShopActivity
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PowerPointViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.activity.viewer.WordViewerActivity
import com.brisavan.reader.viewer.adapter.ListFileAdapter
import com.brisavan.reader.viewer.extension.mimeType
import com.brisavan.reader.viewer.extension.onCreateBottomSheetDialog
import com.brisavan.reader.viewer.extension.onCreateDialog
import com.brisavan.reader.viewer.extension.showNotice
import com.brisavan.reader.viewer.util.SharePrefDB
import com.brisavan.reader.viewer.util.Utils
import com.github.ybq.android.spinkit.SpinKitView
import com.lutech.ads.AdsManager

import java.io.File
import java.util.ArrayList
import java.util.Date

/**
 * Implements the adapter's row-click, selection and more-button listeners; initData passes this
 * activity to the adapter's constructor so those callbacks reach the methods below.
 */
class ListFileActivity : BaseActivity(), ListFileAdapter.OnItemListener, ListFileAdapter.OnItemSelectListener,
    ListFileAdapter.OnItemMoreListener {

    /**
     * Sort bottom sheet, created again by each initData. Every time the order button opens it, the
     * button repaints it from the saved choice and attaches fresh click listeners, which replace
     * those from the previous opening.
     */
    private var mDialog: Dialog? = null
    /**
     * Viewer intent picked by onItemClick and started by gotoNextScreen once the ad is dismissed;
     * null makes that step start nothing.
     */
    private var mIntent: Intent? = null
    /**
     * Replaced by a new adapter on every initData. It holds mFiles itself, so in-place changes to
     * mFiles show only after notifyDataSetChanged.
     */
    private var mListFileAdapter: ListFileAdapter? = null
    /**
     * lateinit and first set in initData, which runs from onResume, so it must not be read before
     * the first resume; onResume reads it only after calling initData.
     */
    private lateinit var mSharePrefDB: SharePrefDB
    /**
     * Select-all toggle state. The select-all button flips it, onItemSelected forces it true when
     * every file is selected and false when none is, and a confirmed bulk delete resets it to
     * false.
     */
    private var mIsSelectAll = false
    /**
     * Waiting dialog created in initData and shown by LoadAllFile while a rescan runs.
     */
    private var mLoadingDialog: Dialog? = null
    /**
     * Theme color for the category, set once in onCreate. initData reads it on each resume for the
     * adapter and the spinner, so initThemeColor has to run first.
     */
    private var mColor: Int = 0
    /**
     * Category key from the "type" extra; getListFileByType maps it to a shared list, and the
     * search screen receives it unchanged.
     */
    private var mType: String = "all"
    /**
     * The list the adapter shows. Every clear, addAll, sort or replace on it needs a following
     * notifyDataSetChanged to reach the screen.
     */
    private var mFiles: ArrayList<File> = ArrayList()
    /**
     * Order that SortFile applies. It starts at 2 and is overwritten from the saved value in
     * initData. The sort dialog's rows change it in memory, OK saves it, and Cancel puts back the
     * value read when the dialog opened.
     */
    private var mTypeSort: Int = 2
    /**
     * Which group of the sort dialog is shown: 0 for the last-modified options, 1 for the name
     * options. It only drives the dialog's views; SortFile never reads it.
     */
    private var mTypeSortSelected: Int = 0

    /**
     * Toolbar title set by getListFileByType. onBackPressed puts it back when selection mode ends,
     * since selection mode replaces the title with a count.
     */
    private var mTitle: String = ""

    /**
     * Written in this class only by the sort dialog's Cancel button, which stores the restored
     * sort value here.
     */
    var selectedSortType: Int = -1

    /**
     * initThemeColor must fix mColor before onResume's initData hands it to the adapter, and
     * handleEvents attaches the toolbar listeners once for the activity's lifetime. initThemeColor
     * uses type!!, so a launch without a "type" extra throws here, although initData would fall
     * back to "all".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_file)
        initThemeColor()
        // Loads a banner ad into the adView frame, using the unit id from resources.
        AdsManager.loadBannerAds(this@ListFileActivity, findViewById<FrameLayout>(R.id.adView),getString(R.string.alldoc_banner_id_new))
        initThemeView()
        handleEvents()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list from the shared lists on every resume, so a return from a viewer or
        // from the shop shows their current contents.
        initData()
        // Open the shop once, after the third file has been viewed
        val timeViewFile = mSharePrefDB.getValueInt("TimeViewFile", 0)
        // onItemClick increments the counter for every tapped row. It must equal exactly 3, and
        // writing 4 afterwards keeps this check from passing again. For an upgraded user nothing
        // is written, and later taps raise the counter past 3. Example: three taps leave 3, the
        // next resume opens the shop and stores 4.
        if (timeViewFile == 3
            && !BillingClientSetup.isUpgraded(this)
        ) {
                startActivity(Intent(this, ShopActivity::class.java))
                mSharePrefDB.setValueInt("TimeViewFile", timeViewFile + 1)
        }
    }

    /**
     * Paints the status bar and toolbar with the color Utils.getIdColorByType gives for the "type"
     * extra, and keeps that color in mColor.
     */
    private fun initThemeColor() {
        val type = intent.getStringExtra("type")
        mColor = ContextCompat.getColor(this, Utils.getIdColorByType(this, type!!))
        Utils.setStatusBarColor(this, mColor)

        findViewById<RelativeLayout>(R.id.toolBar).setBackgroundColor(mColor)
    }

    /**
     * Only theme value 1 changes anything: the main layout and the list get the dark background.
     * Any other value keeps the layout's own colors.
     */
    private fun initThemeView() {
        if (SplashActivity.theme == 1) {
            findViewById<ConstraintLayout>(R.id.layoutMain).setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorBlackAltLight)
            )
            findViewById<RecyclerView>(R.id.rvListFile).setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorBlackAltLight)
            )
        }
    }

    /**
     * Counts the view for the shop check in onResume and records the file as recent before the
     * extension is checked, so a name with no matching viewer is still counted and recorded. The
     * viewer is chosen by case-insensitive suffix, so "Report.PDF" goes to PdfViewerActivity, and
     * it receives the path as the "url" extra.
     */
    override fun onItemClick(name: String, url: String) {
        Log.d("5555555555", url)
        val sharePrefDB = SharePrefDB(this)
        sharePrefDB.setValueInt("TimeViewFile", sharePrefDB.getValueInt("TimeViewFile", 0) + 1)

        Utils.setFileRecent(url, this)

        when {
            name.endsWith(".pdf", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_pdf_viewer")
                mIntent = Intent(this, PdfViewerActivity::class.java).putExtra("url", url)
            }
            // ".doc" and ".docx" are both listed because endsWith(".doc") does not match a name
            // ending in ".docx"; the same holds for the other pairs.
            name.endsWith(".doc", true) || name.endsWith(".docx", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_doc_viewer")
                mIntent =
                    Intent(this, WordViewerActivity::class.java).putExtra("url", url)
            }
            name.endsWith(".xlsx", true) || name.endsWith(".xls", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_xlsx_viewer")
                mIntent =
                    Intent(this, ExelViewerActivity::class.java).putExtra("url", url)
            }
            name.endsWith(".pptx", true) || name.endsWith(".ppt", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_pptx_viewer")
                mIntent =
                    Intent(this, PowerPointViewerActivity::class.java).putExtra("url", url)
            }
            name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_png_viewer")
                mIntent =
                    Intent(this, ImageViewerActivity::class.java).putExtra("url", url)
            }
            name.endsWith(".txt", true) -> {
                Utils.setTrackEvent(this@ListFileActivity, "event_click_goto_page_txt_viewer")
                mIntent =
                    Intent(this, TextViewerActivity::class.java).putExtra("url", url)
            }
            // An extension no viewer takes opens nothing, not the file opened before.
            else -> mIntent = null
        }

        // mIntent is set before this call because onAdDismissed, below, starts whatever mIntent
        // holds at that moment.
        showAds()
    }

    /**
     * Runs on every resume. It clears mFiles, resolves the category, copies the shared list,
     * builds a new adapter, starts the sort and recreates both dialogs. The empty-view check uses
     * the copy made just before, so a category whose shared list is empty shows layoutNofile.
     */
    private fun initData() {
        mSharePrefDB = SharePrefDB(this)

        mFiles.clear()
        findViewById<TextView>(R.id.txtTitle).isSelected = true

        val type = intent.getStringExtra("type")
        // A null or empty "type" extra becomes "all", which getListFileByType also uses for any
        // key it does not know.
        mType = if (!TextUtils.isEmpty(type)) type!! else "all"

        // mFiles is this activity's own list, filled from the shared HomeActivity2 list. Sorting
        // therefore changes only mFiles; a rename replaces the file in the shared lists too.
        mFiles.addAll(getListFileByType())
        // The adapter gets mFiles itself rather than a copy, so the later in-place sort and rename
        // show after notifyDataSetChanged.
        mListFileAdapter = ListFileAdapter(mFiles, this, mColor, false, this, this)

        if (mFiles.isEmpty()) findViewById<LinearLayout>(R.id.layoutNofile).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.layoutNofile).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rvListFile).adapter = mListFileAdapter

        // Sorts by the saved choice, or by the in-memory mTypeSort, which starts at 2 (newest
        // first), until one is saved.
        mTypeSort = SharePrefDB(this).getTypeSort("SET_TYPE_SORT", mTypeSort)
        // SortFile sorts on a background thread and notifies in onPostExecute. The list is first
        // bound in its copied order and is reordered once the task finishes.
        SortFile().execute()

        // LoadAllFile shows this dialog, and it is created on each resume, before the refresh
        // button can be pressed.
        mLoadingDialog = onCreateDialog(R.layout.layout_dialog_wait_handle, false)
        mLoadingDialog?.findViewById<SpinKitView>(R.id.spinKitView)?.setColor(mColor)

        // A new, cancelable sort sheet on each resume; its contents are set up only when the order
        // button opens it.
        mDialog = onCreateBottomSheetDialog(R.layout.layout_dialog_order, true)
    }

    private fun renameFile(file: File, fileOld: File) {
        val values = ContentValues()
        try {
            val contentUri = MediaStore.Files.getContentUri("external")
            val projection = arrayOf(MediaStore.Files.FileColumns._ID)

            applicationContext.contentResolver
                .query(
                    contentUri, projection, MediaStore.Files.FileColumns.DATA + " LIKE ?",
                    arrayOf(fileOld.absolutePath), null
                )!!
                .apply {
                    moveToFirst()
                    val id =
                        getLong(this.getColumnIndex(projection[0]))
                    this.close()
                    values.put(MediaStore.Files.FileColumns._ID, id.toString())
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.name)
                    values.put(MediaStore.Files.FileColumns.DATA, file.absolutePath)

                    applicationContext.contentResolver
                        .update(Uri.fromFile(fileOld), values, null, null)
                }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "renameFile: ", e)
        }
    }

    private fun deleteFile(file: File) {
        try {
            if (Utils.isFileFavorite(file.absolutePath, applicationContext)) {
                Utils.setFileFavorite(file.absolutePath, applicationContext, false)
            }
            contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?",
                arrayOf(file.absolutePath))
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        // The select-all button, shown only in selection mode, decides whether back leaves
        // selection mode or closes the screen.
        if (findViewById<ImageView>(R.id.btnSelectAll).visibility == View.VISIBLE) {
            // Leaving selection mode hides the option bar, restores mTitle, and brings back the
            // order, select and search buttons in place of select-all.
            findViewById<LinearLayout>(R.id.layoutOption).visibility = View.GONE

            findViewById<TextView>(R.id.txtTitle).text = mTitle

            findViewById<ImageView>(R.id.btnSelectAll).visibility = View.GONE

            findViewById<ImageView>(R.id.btnOrder).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btnSelect).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btnSearchs).visibility = View.VISIBLE

            // mSelectedFile is not cleared here; the select button clears it the next time
            // selection mode is entered.
            mListFileAdapter?.isSelectedMode = false
        } else {
            finish()
        }
    }

    /**
     * Called once from onCreate. Views are looked up on each click, so the listeners keep working
     * across the list rebuilds done by initData.
     */
    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnRefresh).setOnClickListener {
            Utils.setTrackEvent(this@ListFileActivity, "event_click_refresh_file_at_list_file")
            // Does a full rescan through loadFile, which empties the shared lists of every
            // category before LoadAllFile refills them.
            loadFile()

        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // The search screen receives the same category key as this list.
        findViewById<ImageView>(R.id.btnSearchs).setOnClickListener {
            Utils.setTrackEvent(this@ListFileActivity, "event_click_search_button_at_list_file")
            val i = Intent(this@ListFileActivity, SearchActivity::class.java)
            i.putExtra("type", mType)
            startActivity(i)
        }

        // Selection mode starts with nothing selected. The count title shows 0, the option bar is
        // hidden and disabled until onItemSelected reports a selection, and the toolbar swaps its
        // buttons for select-all.
        findViewById<ImageView>(R.id.btnSelect).setOnClickListener {
            findViewById<LinearLayout>(R.id.layoutOption).visibility = View.GONE

            setEnableLayoutOption()

            findViewById<TextView>(R.id.txtTitle).text =
                String.format(getString(R.string.txt_selected), 0)

            mListFileAdapter?.mSelectedFile?.clear()

            findViewById<ImageView>(R.id.btnSelectAll).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.btnOrder).visibility = View.GONE
            findViewById<ImageView>(R.id.btnSelect).visibility = View.GONE
            findViewById<ImageView>(R.id.btnSearchs).visibility = View.GONE

            mListFileAdapter?.isSelectedMode = true
        }

        // Each press flips mIsSelectAll and rebuilds the selection from scratch: all of mFiles
        // when on, none when off. Example: with 12 files, turning it on puts 12 files in
        // mSelectedFile and formats the title with 12. Turning it off hides the option bar and
        // formats the title with 0.
        findViewById<ImageView>(R.id.btnSelectAll).setOnClickListener {
            mIsSelectAll = !mIsSelectAll
            mListFileAdapter?.mSelectedFile?.clear()
            if (mIsSelectAll) {
                findViewById<ImageView>(R.id.btnSelectAll).setImageResource(R.drawable.ic_un_select_all)
                mListFileAdapter?.mSelectedFile?.addAll(mFiles)
                findViewById<LinearLayout>(R.id.layoutOption).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.btnSelectAll).setImageResource(R.drawable.ic_select)
                findViewById<LinearLayout>(R.id.layoutOption).visibility = View.GONE
                findViewById<ImageView>(R.id.btnSelectAll).visibility = View.GONE
                findViewById<ImageView>(R.id.btnSelectAll).visibility = View.VISIBLE
            }
            // Share and delete are enabled only when something is selected, so turning select-all
            // on over an empty list leaves them disabled.
            setEnableLayoutOption(mListFileAdapter?.mSelectedFile?.isNotEmpty() == true)
            findViewById<TextView>(R.id.txtTitle).text =
                String.format(getString(R.string.txt_selected), mListFileAdapter?.mSelectedFile?.size)

            // Redraws every row so its check state follows the new selection.
            mListFileAdapter?.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.btnShare).setOnClickListener { shareFile() }

        // The confirm dialog opens only with a non-empty selection; the option bar is hidden
        // either way.
        findViewById<LinearLayout>(R.id.btnDelete).setOnClickListener {
            if (mListFileAdapter != null && mListFileAdapter?.mSelectedFile?.isNotEmpty() == true) {
                showDeleteDialog()
            }
            findViewById<LinearLayout>(R.id.layoutOption).visibility = View.GONE
        }

        // Reads the saved order and group, with the in-memory values as defaults, and keeps them
        // in typeSort and nameSort so Cancel can restore them. It then paints the sheet to match
        // and attaches every row listener again before showing it.
        findViewById<ImageView>(R.id.btnOrder).setOnClickListener {
            val typeSort = SharePrefDB(this@ListFileActivity).getTypeSort("SET_TYPE_SORT", mTypeSort)
            val nameSort = SharePrefDB(this@ListFileActivity).getNameSort("SET_NAME_SORT", mTypeSortSelected)

            // Only 0 and 1 change the group views; any other saved value leaves them as the layout
            // or a previous opening left them.
            if (nameSort == 0) {
                mDialog?.findViewById<LinearLayout>(R.id.lnLastModified)?.visibility = View.VISIBLE
                mDialog?.findViewById<LinearLayout>(R.id.lnName)?.visibility = View.GONE

                mDialog?.findViewById<ImageView>(R.id.imgLastModified)?.setImageResource(R.drawable.ic_last_modified_sort)
                mDialog?.findViewById<ImageView>(R.id.imgTickLastModified)?.visibility = View.VISIBLE
                mDialog?.findViewById<TextView>(R.id.tvLastModified)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity, R.color.color_all))

                mDialog?.findViewById<ImageView>(R.id.imgName)?.setImageResource(R.drawable.ic_sort_by_name_un)
                mDialog?.findViewById<ImageView>(R.id.imgTickName)?.visibility = View.INVISIBLE
                mDialog?.findViewById<TextView>(R.id.tvName)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity, R.color.color_text))

            } else if (nameSort == 1) {
                mDialog?.findViewById<LinearLayout>(R.id.lnLastModified)?.visibility = View.GONE
                mDialog?.findViewById<LinearLayout>(R.id.lnName)?.visibility = View.VISIBLE

                mDialog?.findViewById<ImageView>(R.id.imgLastModified)?.setImageResource(R.drawable.ic_last_modified_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imgTickLastModified)?.visibility = View.INVISIBLE
                mDialog?.findViewById<TextView>(R.id.tvLastModified)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity, R.color.color_text))

                mDialog?.findViewById<ImageView>(R.id.imgName)?.setImageResource(R.drawable.ic_sort_by_name)
                mDialog?.findViewById<ImageView>(R.id.imgTickName)?.visibility = View.VISIBLE
                mDialog?.findViewById<TextView>(R.id.tvName)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity, R.color.color_all))
            }

            // Ticks the row for the saved order and sets mTypeSort to it. Any value outside 0 to 2
            // falls to the last branch and becomes 3, oldest first. A saved 7 would therefore show
            // the oldest-first tick and sort that way after OK.
            when(typeSort){
                0 -> {
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.VISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                    mTypeSort = 0

                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z_select)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                    mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_all))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                }
                1 -> {
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.VISIBLE

                    mTypeSort = 1

                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a_select)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)

                    mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_all))
                }
                2 -> {
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.VISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                    mTypeSort = 2

                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                    mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_all))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                }

                else ->  {
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.VISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                    mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                    mTypeSort = 3

                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                    mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                    mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_all))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))
                    mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(
                        AppCompatResources.getColorStateList(this@ListFileActivity,
                            R.color.color_text_blur))

                }
            }

            // Switching group changes only mTypeSortSelected and the views; mTypeSort keeps
            // whichever order row was ticked before.
            mDialog?.findViewById<LinearLayout>(R.id.btnLastModified)?.setOnClickListener {
                mTypeSortSelected = 0

                mDialog?.findViewById<LinearLayout>(R.id.lnLastModified)?.visibility = View.VISIBLE
                mDialog?.findViewById<LinearLayout>(R.id.lnName)?.visibility = View.GONE

                mDialog?.findViewById<ImageView>(R.id.imgLastModified)?.setImageResource(R.drawable.ic_last_modified_sort)
                mDialog?.findViewById<ImageView>(R.id.imgTickLastModified)?.visibility = View.VISIBLE
                mDialog?.findViewById<TextView>(R.id.tvLastModified)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity, R.color.color_all))

                mDialog?.findViewById<ImageView>(R.id.imgName)?.setImageResource(R.drawable.ic_sort_by_name_un)
                mDialog?.findViewById<ImageView>(R.id.imgTickName)?.visibility = View.INVISIBLE
                mDialog?.findViewById<TextView>(R.id.tvName)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text))
            }

            mDialog?.findViewById<LinearLayout>(R.id.btnName)?.setOnClickListener {
                mTypeSortSelected = 1
                mDialog?.findViewById<LinearLayout>(R.id.lnLastModified)?.visibility = View.GONE
                mDialog?.findViewById<LinearLayout>(R.id.lnName)?.visibility = View.VISIBLE

                mDialog?.findViewById<ImageView>(R.id.imgLastModified)?.setImageResource(R.drawable.ic_last_modified_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imgTickLastModified)?.visibility = View.INVISIBLE
                mDialog?.findViewById<TextView>(R.id.tvLastModified)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text))

                mDialog?.findViewById<ImageView>(R.id.imgName)?.setImageResource(R.drawable.ic_sort_by_name)
                mDialog?.findViewById<ImageView>(R.id.imgTickName)?.visibility = View.VISIBLE
                mDialog?.findViewById<TextView>(R.id.tvName)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_all))
            }

            // This row and the next three set mTypeSort in memory and repaint the ticks, icons and
            // text colors; nothing is saved or sorted until OK.
            mDialog?.findViewById<LinearLayout>(R.id.layout_order_by_name)?.setOnClickListener {
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.VISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                mTypeSort = 0

                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z_select)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(
                    AppCompatResources.getColorStateList(this@ListFileActivity,
                        R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(
                    AppCompatResources.getColorStateList(this@ListFileActivity,
                        R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(
                    AppCompatResources.getColorStateList(this@ListFileActivity,
                        R.color.color_all))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(
                    AppCompatResources.getColorStateList(this@ListFileActivity,
                        R.color.color_text_blur))
            }

            mDialog?.findViewById<LinearLayout>(R.id.layout_order_by_name_za)?.setOnClickListener {
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.VISIBLE

                mTypeSort = 1

                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a_select)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)

                mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_all))
            }

            mDialog?.findViewById<LinearLayout>(R.id.layout_order_by_created_time)?.setOnClickListener {
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.VISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                mTypeSort = 2

                mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_all))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
            }

            mDialog?.findViewById<LinearLayout>(R.id.layout_order_by_accessed_time)?.setOnClickListener {
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_accessed)?.visibility = View.VISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_create)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name)?.visibility = View.INVISIBLE
                mDialog?.findViewById<ImageView>(R.id.imv_tick_by_name_za)?.visibility = View.INVISIBLE

                mTypeSort = 3

                mDialog?.findViewById<ImageView>(R.id.imv_order_by_accessed_time)?.setImageResource(R.drawable.ic_old_to_new_sort)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_created_time)?.setImageResource(R.drawable.ic_new_tool_sort_un)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name)?.setImageResource(R.drawable.ic_a_to_z)
                mDialog?.findViewById<ImageView>(R.id.imv_order_by_name_za)?.setImageResource(R.drawable.ic_z_to_a)

                mDialog?.findViewById<TextView>(R.id.tv_order_by_accessed_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_all))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_created_time)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
                mDialog?.findViewById<TextView>(R.id.tv_order_by_name_za)?.setTextColor(AppCompatResources.getColorStateList(this@ListFileActivity,R.color.color_text_blur))
            }

            // Puts back the values read when the sheet opened, so rows tapped before Cancel do not
            // become the order.
            mDialog?.findViewById<Button>(R.id.btnCancelDl)?.setOnClickListener {
                Log.d("333333333332131", "btnCancelDl")
                mTypeSort = typeSort
                mTypeSortSelected = nameSort
                 selectedSortType = mTypeSort
                mDialog?.dismiss()
            }

            // Saves the order and group, then re-sorts mFiles in the background. The saved order
            // is what initData reads on the next resume.
            mDialog?.findViewById<Button>(R.id.btnOkeDl)?.setOnClickListener {
                Log.d("333333333332131", "btnOkeDl")
                SharePrefDB(this@ListFileActivity).setTypeSort("SET_TYPE_SORT", mTypeSort)
                SharePrefDB(this@ListFileActivity).setNameSort("SET_NAME_SORT", mTypeSortSelected)
                Log.d("1212022112001", "SET_TYPE_SORT ${mTypeSort}")
                Log.d("1212022112001", "SET_Name_SORT ${mTypeSortSelected}")
                SortFile().execute()
                mDialog?.dismiss()
            }

            mDialog?.show()
        }

    }

    private fun shareFile() {
        if (mListFileAdapter != null && mListFileAdapter?.mSelectedFile?.isNotEmpty()!!) {
            val listFile = arrayListOf<Uri>()
            var type = "*/*"
            for (e in mListFileAdapter?.mSelectedFile!!) {
                if (e.exists()) {
                    listFile.add(FileProvider.getUriForFile(
                            this,
                        "com.docreader.readerdocument.provider",
                            e))
                    type = mimeType(e)
                }
            }
            Log.d("77777777777777", type)
            startActivity(Intent.createChooser(
                    Utils.fileShareIntent(getString(R.string.fab_share),
                            listFile,
                            type),
                    "share.."))
        }
    }

    /**
     * On OK the existing selected files are deleted from disk, the success notice is shown, and
     * loadFile rescans so that mFiles and the shared lists are rebuilt. Afterwards nothing is
     * selected and the adapter stays in selection mode.
     */
    private fun showDeleteDialog() {
        val dialog = onCreateDialog(R.layout.layout_dialog_delete, false)
        dialog?.show()
        dialog?.findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            if (mListFileAdapter != null) {

                dialog.cancel()
                // Files already gone from disk are skipped.
                for (file in mListFileAdapter?.mSelectedFile!!) {
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            mListFileAdapter?.notifyDataSetChanged()
            this.showNotice(R.string.txt_delete_successfully)
            loadFile()
            mIsSelectAll = false
            mListFileAdapter?.mSelectedFile?.clear()
            mListFileAdapter?.isSelectedMode = true
        }
        dialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dialog.cancel()
        }
    }

    /**
     * Prefills the name without its last extension, so "notes.v2.txt" gives "notes.v2", and shows
     * the clear icon only when that prefill is not empty. A null name leaves the field empty, so
     * the icon is hidden.
     */
    private fun showDialogRenameFile(name: String?, url: String?, pos: Int) {
        val dialog = onCreateDialog(R.layout.layout_dialog_rename, false)
        dialog?.findViewById<EditText>(R.id.edtFileName)?.setText(name?.substringBeforeLast('.'))

        if (dialog?.findViewById<EditText>(R.id.edtFileName)?.text?.toString()?.equals("")!!) {
            dialog.findViewById<ImageView>(R.id.imgDeleteRename)?.visibility = View.GONE
        } else {
            dialog?.findViewById<ImageView>(R.id.imgDeleteRename)?.visibility = View.VISIBLE
        }

        dialog?.findViewById<ImageView>(R.id.imgDeleteRename)?.setOnClickListener {
            dialog.findViewById<EditText>(R.id.edtFileName)?.setText("")
        }

        dialog?.findViewById<Button>(R.id.btnOKRename)?.setOnClickListener {
            val nameNew =
                    dialog.findViewById<EditText>(R.id.edtFileName).text.toString().trim()
            // The entry is trimmed first, so a blank or spaces-only name is refused with a toast
            // and the dialog stays open.
            if (TextUtils.isEmpty(nameNew)) {
                Toast.makeText(
                        this,
                        this.getString(R.string.txt_plese_enter_name_file),
                        Toast.LENGTH_LONG)
                    .show()
            } else {
                // pos is the row position passed through onItemMore, used here as an index into
                // mFiles.
                val fileOld = mFiles[pos]
                // The new name keeps whatever Utils.getEndFile returns for the old name.
                val fileNew =
                    File(fileOld.parent, nameNew + Utils.getEndFile(fileOld.name))

                // Any file of that name in the folder, listed here or not, refuses the name.
                if (fileNew.exists()) {
                    Toast.makeText(
                            this,
                            this.getString(R.string.txt_name_file_to_exists),
                            Toast.LENGTH_LONG)
                        .show()
                } else {
                    dialog.dismiss()

                    if (!fileOld.renameTo(fileNew)) return@setOnClickListener
                    // Only a rename done on disk reaches the lists. Replacing at pos keeps the
                    // renamed file in the same place in mFiles.
                    mFiles.removeAt(pos)
                    mFiles.add(pos, fileNew)
                    mListFileAdapter?.notifyDataSetChanged()

                    // Passes the old and new File so the shared HomeActivity2 lists swap one for
                    // the other; mFiles has already been updated just above.
                    HomeActivity2.replaceFile(this.applicationContext, fileOld, fileNew)

                }
            }
        }
        dialog?.findViewById<Button>(R.id.btnCancelRename)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog?.show()
    }

    /**
     * Enables or disables the share and delete labels, their icons and the option bar together;
     * with no argument all five become disabled.
     */
    private fun setEnableLayoutOption(isEnabled: Boolean = false) {
        findViewById<TextView>(R.id.tvDelete).isEnabled = isEnabled
        findViewById<TextView>(R.id.tvShare).isEnabled = isEnabled
        findViewById<ImageView>(R.id.ivDelete).isEnabled = isEnabled
        findViewById<ImageView>(R.id.ivShare).isEnabled = isEnabled
        findViewById<LinearLayout>(R.id.layoutOption).isEnabled = isEnabled
    }

    /**
     * Maps mType to one of the nine shared HomeActivity2 lists and, as a side effect, sets mTitle
     * and the toolbar title. It returns the shared list itself, so callers copy it with addAll.
     * Example: "power_point" gives the title "Power Point" and filePowerPoints, and an unknown key
     * such as "zip" gives the all-files list.
     */
    private fun getListFileByType(): MutableList<File> =
        when (mType) {
            "pdf" -> {
                mTitle = "Pdf"
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.filePDFs
            }
            "word" -> {
                mTitle = "Word"
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileWords
            }
            "excel" -> {
                mTitle = "Excel"
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileExcels
            }
            "power_point" -> {
                mTitle = "Power Point"
                findViewById<TextView>(R.id.txtTitle).text = mTitle

                HomeActivity2.filePowerPoints
            }
            "text" -> {
                mTitle = "Text"
                findViewById<TextView>(R.id.txtTitle).text = mTitle

                HomeActivity2.fileTexts
            }
            "recent" -> {
                mTitle = getString(R.string.recent_files)
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileRecents
            }
            "favorite" -> {
                mTitle = getString(R.string.fab_favourite)
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileFavorites
            }

            "image" -> {
                mTitle = getString(R.string.screenshot)
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileImages
            }

            else -> {
                mTitle = getString(R.string.all)
                findViewById<TextView>(R.id.txtTitle).text = mTitle
                HomeActivity2.fileAll
            }
        }

    /**
     * The adapter calls this after a row's selection changes. It shows the count and enables the
     * options when something is selected. Select-all moves only at the two ends: a count equal to
     * the list size turns it on, and zero turns it and the option bar off. Example: with 5 files
     * all selected, removing one leaves 4, and neither branch runs.
     */
    override fun onItemSelected() {
        findViewById<LinearLayout>(R.id.layoutOption).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtTitle).text =
            String.format(getString(R.string.txt_selected), mListFileAdapter?.mSelectedFile?.size)
        setEnableLayoutOption(mListFileAdapter?.mSelectedFile?.isNotEmpty() == true)

        if (mListFileAdapter?.mSelectedFile?.size == mFiles.size) {
            mIsSelectAll = true
            findViewById<ImageView>(R.id.btnSelectAll).setImageResource(R.drawable.ic_un_select_all)
        }

        if (mListFileAdapter?.mSelectedFile?.size == 0) {
            findViewById<LinearLayout>(R.id.layoutOption).visibility = View.GONE
            mIsSelectAll = false
            findViewById<ImageView>(R.id.btnSelectAll).setImageResource(R.drawable.ic_select)
        }
    }

    /**
     * Opens the action sheet for the tapped row; pos is later used as an index into mFiles.
     */
    override fun onItemMore(name: String, url: String, pos: Int) {
        showDialogMoreFile(name, url, pos)

        Log.d("7777777777777", "onItemMore: pos $pos")
    }

    /**
     * Sets the type icon by case-insensitive suffix; a name matching none keeps the layout's
     * default icon. The time shown comes from mFiles[pos], while delete, share and info use the
     * url argument.
     */
    private fun showDialogMoreFile(name: String, url: String?, pos: Int) {
        val dialog = onCreateBottomSheetDialog(R.layout.layout_dialog_more_file)
        dialog?.findViewById<TextView>(R.id.tvNameFile)?.setText(name)

        when {
            name.endsWith(".pdf", true) -> {
                dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_pdf)
            }
            name.endsWith(".doc", true) || name.endsWith(".docx", true) -> {

                dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_word)
            }
            name.endsWith(".xlsx", true) || name.endsWith(".xls", true) -> {
                dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_excel)
            }
            name.endsWith(".pptx", true) || name.endsWith(".ppt", true) -> {
                dialog?.findViewById<ImageView>(R.id.imgType)
                    ?.setImageResource(R.drawable.ic_icon_menu_ppt)
            }
            name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) -> {
                dialog?.findViewById<ImageView>(R.id.imgType)?.setImageResource(R.drawable.ic_icon_menu_screenshot)
            }
            name.endsWith(".txt", true) -> {
                dialog?.findViewById<ImageView>(R.id.imgType)
                    ?.setImageResource(R.drawable.ic_icon_menu_txt)
            }
        }

        // hh with a gives a 12-hour clock with AM or PM. A file that no longer exists has
        // lastModified 0, which formats as the epoch in local time.
        val file = mFiles[pos]
        val timesLastModified = file.lastModified()

        dialog?.findViewById<TextView>(R.id.tvTime)
            ?.setText(DateFormat.format("yyyy-MM-dd hh:mm:ss a", Date(timesLastModified)))
        Log.d(
                "7777777777777",
                " tvTimes: " + DateFormat.format("yyyy-MM-dd   hh:mm:ss a", Date(timesLastModified)))

        // The sheet closes as the confirm dialog opens. On OK the file at url is deleted if
        // present, and the notice shows only when it existed. Its favorite flag is cleared either
        // way, and loadFile then rescans.
        dialog?.findViewById<LinearLayout>(R.id.btnDeleteFile)?.setOnClickListener {
            Log.d("5554545515", "size ${mFiles.size}")
            val dlgConfirmFile = onCreateDialog(R.layout.layout_dialog_delete, false)
            dlgConfirmFile.show()
            dlgConfirmFile
                .findViewById<Button>(R.id.btnOK)
                .setOnClickListener {
                    dlgConfirmFile.cancel()
                    if (mListFileAdapter != null) {
                        // A one-element list, so the loop body runs once, for the file at url.
                        for (file in listOf(File(url!!))) {
                            Log.d("5554545515", "file exit? ${file.exists()}")
                            if (file.exists()) {
                                file.delete()
                                this.showNotice(R.string.txt_delete_successfully)
                            }
                            Utils.setFileFavorite(file.absolutePath, this, false)
                        }
                        Log.d("5554545515",
                                "file.listFiles(): ${file.name}size  ${mFiles.size}it.mSelectedFile  ${mListFileAdapter?.mSelectedFile}")
                    }

                    mListFileAdapter?.notifyDataSetChanged()
                    loadFile()
                }
            dlgConfirmFile.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dlgConfirmFile.cancel()
            }
            dialog.dismiss()
        }

        // Shares the single file through the same FileProvider authority as bulk share, using the
        // Utils.fileShareIntent overload that takes one Uri and no MIME type.
        dialog?.findViewById<LinearLayout>(R.id.btnShareFile)?.setOnClickListener {
            val listFile =
                FileProvider.getUriForFile(this, "com.docreader.readerdocument.provider", File(url!!))
            startActivity(Intent.createChooser(
                    Utils.fileShareIntent(getString(R.string.fab_share), listFile),
                    "share.."))
            dialog.dismiss()
        }

        // pos is passed on so the rename works on mFiles[pos].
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
     * Reads size and time from the file at url; Utils.getSizeFile formats the byte count. This
     * date format has three spaces where the more sheet's has one.
     */
    private fun showDialogInfoFile(name: String?, url: String?, pos: Int) {
        val dialog =
            onCreateDialog(R.layout.layout_dialog_info_file_details, true)
        val file = File(url!!)

        val sizeFile: Long = file.length()
        dialog?.findViewById<TextView>(R.id.tvNameTypeFile)?.text = name
        dialog?.findViewById<TextView>(R.id.tvSizeTypeFile)
            ?.text = Utils.getSizeFile(sizeFile).toString()

        val timesLastModified = file.lastModified()
        dialog?.findViewById<TextView>(R.id.tvTimes)
            ?.setText(DateFormat.format("yyyy-MM-dd   hh:mm:ss a", Date(timesLastModified)))
        dialog?.findViewById<TextView>(R.id.tvPathTypeFile)?.text = url
        dialog?.findViewById<TextView>(R.id.btnOkFile)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog?.show()
    }

    /**
     * Starts the pending viewer once the ad shown by onItemClick is closed.
     */
    override fun onAdDismissed() {
        super.onAdDismissed()
        gotoNextScreen()
    }

    private fun gotoNextScreen() {
        // Uses request code 202. A null mIntent, left by a name no viewer takes, starts nothing.
        mIntent?.let { startActivityForResult(it, 202) }
    }

    /**
     * Empties all nine shared lists, which every screen reading them shares, and mFiles. Notifying
     * at once shows an empty list while LoadAllFile rescans in the background.
     */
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
        mListFileAdapter?.notifyDataSetChanged()
        LoadAllFile().execute()
    }

    /**
     * Rescan task. onPreExecute shows the loading dialog, doInBackground refills the shared lists,
     * and onPostExecute copies the category into mFiles and sorts it again.
     */
    inner class LoadAllFile : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()

            mLoadingDialog?.show()
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                // Images come only from the app's own AllDocument folder, not from the storage
                // scan.
                getAllFileScreenShot()
                // Favorites and recents come from the lists Utils stores, not from the scan.
                HomeActivity2.fileFavorites.addAll(Utils.getAllFileFavorites(this@ListFileActivity))
                HomeActivity2.fileRecents.addAll(Utils.getAllFileRecents(this@ListFileActivity))
                val fileUri = MediaStore.Files.getContentUri("external")
                // DATA comes first because queryFilesFromDevice reads the path from column 0.
                val projection = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From Android 11, scoped storage prevents walking shared storage directly, so
                    // documents are found through the MediaStore files table instead. SQLite LIKE
                    // matches ASCII letters without regard to case, and so do the endsWith checks
                    // in queryFilesFromDevice.
                    queryFilesFromDevice(fileUri, projection, "_data LIKE '%.pdf'" +
                            " or _data LIKE '%.doc'" +
                            " or _data LIKE '%.docx'" +
                            " or _data LIKE '%.pptx'" +
                            " or _data LIKE '%.ppt'" +
                            " or _data LIKE '%.xlsx'" +
                            " or _data LIKE '%.xls'" +
                            " or _data LIKE '%.txt'"
                    )
                } else {
                    // Below Android 11, getAllFile walks the whole external storage tree from its
                    // root.
                    getAllFile(File(Environment.getExternalStorageDirectory().toString()))
                }
            } catch (e: Exception) {
                // An exception stops the fill at that point. The lists keep whatever was already
                // added, and onPostExecute still runs.
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // loadFile emptied mFiles, so this copies only the freshly scanned category.
            mFiles.addAll(getListFileByType())
            findViewById<LinearLayout>(R.id.layoutNofile).visibility = if (mFiles.isEmpty()) View.VISIBLE else View.GONE
            mListFileAdapter?.notifyDataSetChanged()
            // The rescanned list takes the chosen order again.
            SortFile().execute()

            // Handler() binds to the current thread's looper. onPostExecute runs on the main
            // thread, so the dialog is dismissed there 500 ms later.
            Handler().postDelayed({ mLoadingDialog?.dismiss() }, 500)
        }
    }

    /**
     * Sorts mFiles in place off the main thread, then notifies the adapter on the main thread. A
     * mTypeSort outside 0 to 3 leaves the order unchanged.
     */
    inner class SortFile : AsyncTask<Void, Void, Void>() {


        override fun doInBackground(vararg p0: Void?): Void? {
            try {
                // 0: name A-Z, 1: name Z-A, 2: newest first, 3: oldest first
                when (mTypeSort) {
                    // String comparison is case-sensitive and puts upper case first, so "Zeta.pdf"
                    // comes before "alpha.pdf".
                    0 -> mFiles.sortBy { it.name }
                    1 -> mFiles.sortByDescending { it.name }

                    // Negating the time puts the newest first: times 1000 and 2000 become keys
                    // -1000 and -2000, so the file at 2000 leads. A missing file reads 0 and sorts
                    // last.
                    2 -> mFiles.sortBy { -it.lastModified() }

                    // Oldest first; a missing file's 0 puts it at the front.
                    3 -> mFiles.sortBy { it.lastModified() }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mListFileAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Reads each path from column 0 and adds it to its category list and to fileAll, as two
     * separate File objects. Paths whose suffix matches no category are ignored, and a null cursor
     * adds nothing.
     */
    fun queryFilesFromDevice(uri: Uri, projection: Array<String>, selection: String) {
        val cursor = this@ListFileActivity.contentResolver.query(uri, projection, selection, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(0)
                if (filePath.endsWith(".pdf", true)) {
                    HomeActivity2.filePDFs.add(File(filePath))
                    HomeActivity2.fileAll.add(File(filePath))
                } else if (filePath.endsWith(".doc", true) || filePath.endsWith(".docx", true)) {
                    HomeActivity2.fileWords.add(File(filePath))
                    HomeActivity2.fileAll.add(File(filePath))
                } else if (filePath.endsWith(".xlsx", true) || filePath.endsWith(".xls", true)) {
                    HomeActivity2.fileExcels.add(File(filePath))
                    HomeActivity2.fileAll.add(File(filePath))
                } else if (filePath.endsWith(".pptx", true) || filePath.endsWith(".ppt", true)) {
                    HomeActivity2.filePowerPoints.add(File(filePath))
                    HomeActivity2.fileAll.add(File(filePath))
                } else if (filePath.endsWith(".txt", true)) {
                    HomeActivity2.fileTexts.add(File(filePath))
                    HomeActivity2.fileAll.add(File(filePath))
                }
            }
            cursor.close()
        }
    }

    /**
     * Lists the app's AllDocument folder one level deep and keeps png, jpg and jpeg files, except
     * one named exactly "screenshot.jpg". That comparison is case-sensitive, so "Screenshot.jpg"
     * is kept. A missing folder makes listFiles return null and adds nothing. If
     * getExternalFilesDir returns null, the !! throws and the catch leaves fileImages unchanged.
     */
    private fun getAllFileScreenShot() {
        try {
            val dir = (applicationContext.getExternalFilesDir(null)!!
                .absolutePath) + "/AllDocument"
            val directory = File(dir)
            val files = directory.listFiles()

            files?.forEach {
                if (it != null) {
                    if (it.isFile) {
                        if (it.name.endsWith(".png", true) || it.name.endsWith(".jpg", true) || it.name.endsWith(".jpeg", true)) {
                            if (it.name != "screenshot.jpg")
                                HomeActivity2.fileImages.add(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first recursive walk that files each path by suffix in the same way as
     * queryFilesFromDevice. Each call has its own try, so an exception in one subfolder ends only
     * that folder's scan and its siblings continue. Unreadable folders return null from listFiles
     * and are skipped.
     */
    private fun getAllFile(dir: File) {
        try {
            val docFiles = dir.listFiles()
            if (docFiles != null && docFiles.isNotEmpty()) {
                for (f in docFiles) {
                    if (f.isDirectory) getAllFile(f)
                    else {
                        val filePath = f.absolutePath

                        when {
                            filePath.endsWith(".pdf", true) -> {
                                HomeActivity2.filePDFs.add(File(filePath))
                                HomeActivity2.fileAll.add(File(filePath))
                            }
                            filePath.endsWith(".doc", true) || filePath.endsWith(".docx", true) -> {
                                HomeActivity2.fileWords.add(File(filePath))
                                HomeActivity2.fileAll.add(File(filePath))
                            }
                            filePath.endsWith(".xlsx", true) || filePath.endsWith(".xls", true) -> {
                                HomeActivity2.fileExcels.add(File(filePath))
                                HomeActivity2.fileAll.add(File(filePath))
                            }
                            filePath.endsWith(".pptx", true) || filePath.endsWith(".ppt", true) -> {
                                HomeActivity2.filePowerPoints.add(File(filePath))
                                HomeActivity2.fileAll.add(File(filePath))
                            }
                            filePath.endsWith(".txt", true) -> {
                                HomeActivity2.fileTexts.add(File(filePath))
                                HomeActivity2.fileAll.add(File(filePath))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops the dialog, intent and adapter references before the base call. Code that runs later
     * through ?. on these fields, such as a SortFile task finishing after destroy, then skips
     * them.
     */
    override fun onDestroy() {
        mDialog = null
        mLoadingDialog = null
        mIntent = null
        mListFileAdapter = null
        super.onDestroy()
    }
}
