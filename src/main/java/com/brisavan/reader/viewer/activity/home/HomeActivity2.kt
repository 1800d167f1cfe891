/*
 * Runs the home screen and holds the file index all screens share: the companion's lists are
 * filled by RecentFragment's loader, added to by other screens and rewritten by replaceFile after
 * a rename. onCreate builds the menu, attaches the fragment, applies the theme and wires the
 * clicks before the load starts. onRestart reloads only the recent and favourite lists from Utils'
 * stores, and onResume may offer the default-reader dialog. A menu click turns its grid position
 * into the type string ListFileActivity receives.
 */
package com.brisavan.reader.viewer.activity.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.camera.CameraActivity
import com.brisavan.reader.viewer.activity.home.fragment.RecentFragment
import com.brisavan.reader.viewer.activity.language.LanguageActivity
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.activity.permission.SetDefaultReaderActivity
import com.brisavan.reader.viewer.activity.search.SearchActivity
import com.brisavan.reader.viewer.adapter.ItemMenuReaderAdapter
import com.brisavan.reader.viewer.extension.onCreateDialog
import com.brisavan.reader.viewer.model.ItemMenuReader
import com.brisavan.reader.viewer.util.SharePrefDB
import com.brisavan.reader.viewer.util.Settings
import com.brisavan.reader.viewer.util.Utils
import com.brisavan.reader.viewer.widget.view.ItemSetting

import java.io.File

/**
 * Home screen: fills the shared file index every screen reads, shows the category menu, the
 * recent files (RecentFragment) and the settings rows, and offers to set the app as the default
 * reader after a file was opened.
 */
class HomeActivity2 : BaseActivity(), ItemMenuReaderAdapter.OnItemMenuListener {

    /**
     * One process-wide list per category. The same File sits in several lists at once (a new PDF
     * goes into fileAll and filePDFs), which is why replaceFile walks every one of them.
     */
    companion object {
        var fileAll = ArrayList<File>()
        var filePDFs = ArrayList<File>()
        var fileWords = ArrayList<File>()
        var fileExcels = ArrayList<File>()
        var filePowerPoints = ArrayList<File>()
        var fileTexts = ArrayList<File>()
        var fileImages = ArrayList<File>()
        var fileRecents = ArrayList<File>()
        var fileFavorites = ArrayList<File>()

        /**
         * Preference key of a one-shot flag: checkShowDialogDefaultReader shows the dialog only
         * while it is true, and sets it back to false before showing.
         */
        const val KEY_DIALOG_READER_FILE = "SET_DEFAULT_DIALOG_READER_FILE"

        /**
         * After a rename on disk: [fileNew] takes [fileOld]'s place in every shared list and in a
         * screen's own [lists], and the file's recent and favourite entries follow it.
         */
        fun replaceFile(context: Context, fileOld: File, fileNew: File, vararg lists: ArrayList<File>) {
            // The screen's own lists are appended to the shared ones, so a shared list that is
            // also passed in is visited twice; the second pass finds no fileOld and changes
            // nothing. Only the first match in each list is replaced.
            for (list in listOf(fileAll, filePDFs, fileWords, fileExcels, filePowerPoints, fileTexts,
                fileImages, fileRecents, fileFavorites) + lists) {
                val index = list.indexOf(fileOld)
                if (index >= 0) list[index] = fileNew
            }
            Utils.replaceFilePath(fileOld.absolutePath, fileNew.absolutePath, context)
        }
    }

    /** The "type" extra ListFileActivity reads, in the order of the menu entries. */
    private val mMenuTypes =
        arrayListOf("all", "pdf", "word", "excel", "power_point", "text", "image", "recent", "favorite")
    /**
     * Filled by initMenu, where index i pairs icons[i] with titles[i]; onItemClick pairs the same
     * index with mMenuTypes[i], so all three must keep one order and length.
     */
    private val mMenus = ArrayList<ItemMenuReader>()
    private var mRecentFragment: RecentFragment? = null
    /**
     * Kept so that a later onResume sees a dialog that is still up and does not stack a second
     * one.
     */
    private var mDefaultReaderDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home2)
        initMenu()
        // Must run before loadFile below, which reaches the fragment through mRecentFragment.
        initRecentFragment()
        initThemeView()
        handleEvents()
        selectTab(R.id.tab_home)
        // RecentFragment's loader empties every shared list and fills them again off the main
        // thread, then shows the recent files.
        mRecentFragment?.loadFile()
    }

    override fun onRestart() {
        super.onRestart()
        // Back from a viewer or a list: the recent store may hold a newly opened file.
        fileRecents.clear()
        fileRecents.addAll(Utils.getAllFileRecents(this))
        fileFavorites.clear()
        fileFavorites.addAll(Utils.getAllFileFavorites(this))
        refreshRecentFragment()
    }

    override fun onResume() {
        super.onResume()
        checkShowDialogDefaultReader()
    }

    private fun initMenu() {
        val icons = arrayListOf(
            R.drawable.ic_icon_menu_all, R.drawable.ic_icon_menu_pdf, R.drawable.ic_icon_menu_word,
            R.drawable.ic_icon_menu_excel, R.drawable.ic_icon_menu_ppt, R.drawable.ic_icon_menu_txt,
            R.drawable.ic_icon_menu_screenshot, R.drawable.ic_icon_menu_recent,
            R.drawable.ic_icon_menu_favourite
        )
        val titles = arrayListOf(
            R.string.all, R.string.pdf, R.string.word, R.string.excel, R.string.power_point,
            R.string.text, R.string.screenshot, R.string.recent_files, R.string.fab_favourite
        )
        mMenus.clear()
        // Nine tiles, so the three-column grid shows three rows. Tile 6 (zero-based) has the
        // screenshot icon and title and opens the "image" type.
        for (i in icons.indices) {
            mMenus.add(ItemMenuReader(icons[i], getString(titles[i])))
        }
        val rvMenuHome = findViewById<RecyclerView>(R.id.rvMenuHome)
        rvMenuHome.layoutManager = GridLayoutManager(this, 3)
        rvMenuHome.adapter = ItemMenuReaderAdapter(this, mMenus, this)
    }

    private fun initRecentFragment() {
        // After a recreation the fragment manager puts the fragment back into frFile, so that
        // instance is reused rather than replaced.
        val current = supportFragmentManager.findFragmentById(R.id.frFile)
        if (current is RecentFragment) {
            mRecentFragment = current
        } else {
            val fragment = RecentFragment.newInstance()
            // commitNow attaches the fragment synchronously, so it is in place before onCreate
            // calls loadFile.
            supportFragmentManager.beginTransaction().replace(R.id.frFile, fragment).commitNow()
            mRecentFragment = fragment
        }
    }

    private fun initThemeView() {
        // The background follows the theme SplashActivity read at start, while the theme row shows
        // the stored value. A toggle therefore changes the icon at once, but the background only
        // after the next start.
        if (SplashActivity.theme == 1) {
            findViewById<View>(R.id.layoutMain).setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorBlackAltLight)
            )
        }
        showThemeState()
    }

    private fun handleEvents() {
        findViewById<View>(R.id.tab_home).setOnClickListener { selectTab(R.id.tab_home) }
        findViewById<View>(R.id.tab_recent).setOnClickListener { selectTab(R.id.tab_recent) }
        findViewById<View>(R.id.tab_setting).setOnClickListener { selectTab(R.id.tab_setting) }

        findViewById<ImageView>(R.id.btnSearch).setOnClickListener {
            Utils.setTrackEvent(this, "event_click_search_button_at_home")
            startActivity(Intent(this, SearchActivity::class.java).putExtra("type", "all"))
        }
        findViewById<View>(R.id.cvtPhoto).setOnClickListener {
            Utils.setTrackEvent(this, "event_click_scan_at_home")
            startActivity(Intent(this, CameraActivity::class.java))
        }
        findViewById<ItemSetting>(R.id.btnLanguage).setOnClickListener {
            // LanguageActivity opens Home afresh once a language is applied.
            startActivity(Intent(this, LanguageActivity::class.java))
        }
        findViewById<ItemSetting>(R.id.btnTheme).setOnClickListener {
            // Stored only: SplashActivity reads it on the next start.
            Utils.setTheme(this, if (Utils.getTheme(this) == 1) 0 else 1)
            showThemeState()
        }
    }

    /** The theme row's icon tells the stored choice: night on for dark, night off for light. */
    private fun showThemeState() {
        findViewById<ItemSetting>(R.id.btnTheme).findViewById<ImageView>(R.id.ivIcon).setImageResource(
            if (Utils.getTheme(this) == 1) R.drawable.ic_night_on else R.drawable.ic_night_off
        )
    }

    /**
     * Exactly one of the three containers is visible, and its tab label uses color_all while the
     * others use color_text_blur. An id that is not one of the three tabs hides all three
     * containers.
     */
    private fun selectTab(tabId: Int) {
        findViewById<View>(R.id.layoutHome).visibility =
            if (tabId == R.id.tab_home) View.VISIBLE else View.GONE
        findViewById<View>(R.id.frFile).visibility =
            if (tabId == R.id.tab_recent) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layoutSettings).visibility =
            if (tabId == R.id.tab_setting) View.VISIBLE else View.GONE
        for (id in arrayOf(R.id.tab_home, R.id.tab_recent, R.id.tab_setting)) {
            findViewById<TextView>(id).setTextColor(
                ContextCompat.getColor(this, if (id == tabId) R.color.color_all else R.color.color_text_blur)
            )
        }
    }

    /**
     * Clicking the fourth tile (position 3) logs event_click_menu_excel_at_home and opens
     * ListFileActivity with type "excel".
     */
    override fun onItemClick(position: Int) {
        val type = mMenuTypes[position]
        Utils.setTrackEvent(this, "event_click_menu_${type}_at_home")
        startActivity(Intent(this, ListFileActivity::class.java).putExtra("type", type))
    }

    /**
     * Opens [intent] (a viewer) once the interstitial is dismissed; Home stays open beneath it.
     * With [isShowAds] false the intent starts at once.
     */
    fun showAds(intent: Intent, isShowAds: Boolean) {
        if (isShowAds) {
            showAds(intent, isBackScreen = false, isFinish = false)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Offers to make the app the default reader after a file was opened from Recent, while the
     * stored preference allows it and the app is not recorded as default yet. Asked once per
     * opened file.
     */
    private fun checkShowDialogDefaultReader() {
        val sharePrefDB = SharePrefDB(this)
        if (mDefaultReaderDialog?.isShowing == true) return
        // All three must hold: the flag is set, the preference still allows the offer, and the app
        // is not the default yet. A failed check leaves the flag set, so a later resume can still
        // show the offer.
        if (!sharePrefDB.getValueBoolean(KEY_DIALOG_READER_FILE, false)
            || !sharePrefDB.isShowReaderDefault()
            || Settings.isSetDefaultApp()
        ) return
        // Cleared before the dialog appears, so whichever button is pressed, or none, the offer
        // does not come back until the flag is set again.
        sharePrefDB.setValueBoolean(KEY_DIALOG_READER_FILE, false)
        val dialog = onCreateDialog(R.layout.layout_dialog_set_default_reader, true)
        dialog.findViewById<TextView>(R.id.btnGotoSet).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, SetDefaultReaderActivity::class.java))
        }
        dialog.findViewById<TextView>(R.id.btnLater).setOnClickListener {
            dialog.dismiss()
        }
        mDefaultReaderDialog = dialog
        dialog.show()
    }

    private fun refreshRecentFragment() {
        val fragment = mRecentFragment ?: return
        // Nothing is refreshed before the fragment's view exists or after it is gone.
        if (fragment.view != null) fragment.initView()
    }
}
