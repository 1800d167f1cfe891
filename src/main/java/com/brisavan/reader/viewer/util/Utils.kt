/*
 * Keeps the app's small persistent state and shared helpers. Counters, flags, theme and language
 * live as single keys in one preferences file. The recent and favourite lists are stored as JSON
 * arrays of paths, which readPaths and writePaths convert, and existingFiles prunes paths whose
 * files are gone. The rest are stateless helpers for windows, sharing, file names and sizes.
 */
package com.brisavan.reader.viewer.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings as AndroidSettings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.activity.result.ActivityResultLauncher

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.extension.mimeType
import com.lutech.ads.AdsManager

import org.json.JSONArray

import java.io.File
import java.text.DecimalFormat

object Utils {

    /**
     * Settings reads the same file, so its key must not clash with these.
     */
    private const val PREF_NAME = "AllDocumentReader2022"
    private const val KEY_NUMBER_BACK_APP = "NUMBER_BACK_APP"
    private const val KEY_RATING = "IS_RATING"
    private const val KEY_THEME = "THEME"
    private const val KEY_LANGUAGE = "LANGUAGE"
    private const val KEY_FILE_RECENTS = "FILE_RECENTS"
    private const val KEY_FILE_FAVORITES = "FILE_FAVORITES"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * 0 until setNumberBackApp first writes it.
     */
    fun getNumberBackApp(context: Context): Int = prefs(context).getInt(KEY_NUMBER_BACK_APP, 0)

    fun setNumberBackApp(context: Context, timesBackApp: Int) {
        prefs(context).edit().putInt(KEY_NUMBER_BACK_APP, timesBackApp).apply()
    }

    /**
     * False until setRating records a rating.
     */
    fun isRating(context: Context): Boolean = prefs(context).getBoolean(KEY_RATING, false)

    fun setRating(context: Context, isRating: Boolean) {
        prefs(context).edit().putBoolean(KEY_RATING, isRating).apply()
    }

    /** 0 is the light palette, 1 the dark one. */
    fun getTheme(context: Context): Int = prefs(context).getInt(KEY_THEME, 0)

    fun setTheme(context: Context, theme: Int) {
        prefs(context).edit().putInt(KEY_THEME, theme).apply()
    }

    /** The language code chosen on the language screen, or null before any choice. */
    fun getLanguage(context: Context): String? = prefs(context).getString(KEY_LANGUAGE, null)

    fun setLanguage(context: Context, language: String) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply()
    }

    /**
     * True once any language has been saved, the same test LocaleHelper.onAttach uses.
     */
    fun isGetLanguage(context: Context): Boolean = getLanguage(context) != null

    /**
     * A missing key gives an empty list; text that fails to parse is logged and gives the entries
     * read before the failure, usually none.
     */
    private fun readPaths(context: Context, key: String): MutableList<String> {
        val list = mutableListOf<String>()
        val json = prefs(context).getString(key, null) ?: return list
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                list.add(array.getString(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    private fun writePaths(context: Context, key: String, paths: List<String>) {
        val array = JSONArray()
        paths.forEach { array.put(it) }
        // The whole list is rewritten on every change, so the cost grows with its length.
        prefs(context).edit().putString(key, array.toString()).apply()
    }

    /** Puts the file at the head of the recent list, dropping an earlier entry for it. */
    fun setFileRecent(path: String, context: Context) {
        // Example: [b, a, c] becomes [a, b, c] after a is opened, and a new path d then gives [d,
        // a, b, c].
        val paths = readPaths(context, KEY_FILE_RECENTS)
        paths.remove(path)
        paths.add(0, path)
        writePaths(context, KEY_FILE_RECENTS, paths)
    }

    /** Recent files, most recent first; files no longer on disk are dropped from the store. */
    fun getAllFileRecents(context: Context): ArrayList<File> =
        existingFiles(context, KEY_FILE_RECENTS)

    /**
     * Marking moves the path to the head; unmarking only removes it. remove drops the first
     * matching entry.
     */
    fun setFileFavorite(path: String, context: Context, isFavorite: Boolean) {
        val paths = readPaths(context, KEY_FILE_FAVORITES)
        paths.remove(path)
        if (isFavorite) {
            paths.add(0, path)
        }
        writePaths(context, KEY_FILE_FAVORITES, paths)
    }

    /**
     * Paths match only as exact strings, so the same file under another spelling is not found.
     */
    fun isFileFavorite(absolutePath: String, context: Context): Boolean =
        readPaths(context, KEY_FILE_FAVORITES).contains(absolutePath)

    fun getAllFileFavorites(context: Context): ArrayList<File> =
        existingFiles(context, KEY_FILE_FAVORITES)

    /** Moves a renamed file's recent and favourite entries to its new path, each in its place. */
    fun replaceFilePath(oldPath: String, newPath: String, context: Context) {
        for (key in arrayOf(KEY_FILE_RECENTS, KEY_FILE_FAVORITES)) {
            val paths = readPaths(context, key)
            // Example: with recents [x, old, y], renaming old to new gives [x, new, y]; a list
            // without the old path is not rewritten.
            val index = paths.indexOf(oldPath)
            if (index >= 0) {
                paths[index] = newPath
                writePaths(context, key, paths)
            }
        }
    }

    private fun existingFiles(context: Context, key: String): ArrayList<File> {
        val paths = readPaths(context, key)
        val files = ArrayList<File>()
        // Each stored path is checked on disk at every read.
        val kept = paths.filter { File(it).exists() }
        kept.forEach { files.add(File(it)) }
        // The store is rewritten only when something was dropped, so a read with every file
        // present writes nothing.
        if (kept.size != paths.size) {
            writePaths(context, key, kept)
        }
        return files
    }

    /** Analytics is not wired in this build; the event is only logged. */
    fun setTrackEvent(context: Context, event: String) {
        Log.d("TrackEvent", event)
    }

    fun setFullScreen(activity: Activity, window: Window) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        // statusBarColor takes effect only when the window draws the system bar backgrounds, hence
        // the flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /** Opens this app's page in the system settings; the launcher receives the return. */
    fun startAppSetting(launcher: ActivityResultLauncher<Intent>, activity: Activity) {
        // The package: Uri selects this app's own details page.
        val intent = Intent(AndroidSettings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        AdsManager.setUserOutApp(true)
        launcher.launch(intent)
    }

    /** The app's AllDocument folder (in its external files directory), created when missing. */
    fun applicationPath(context: Context): String {
        // getExternalFilesDir is null when shared storage is unavailable, and the internal files
        // directory is then used.
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(base, "AllDocument")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /** The colour resource of a file category ("pdf", "word", ..., "recent", "favorite"). */
    fun getIdColorByType(context: Context, type: String): Int =
        when (type) {
            "pdf" -> R.color.color_pdf
            "word" -> R.color.color_word
            "excel" -> R.color.color_excel
            "power_point" -> R.color.color_powerpoint
            "text" -> R.color.color_text
            "image" -> R.color.color_screenshot
            "recent" -> R.color.color_recent_file
            "favorite" -> R.color.color_favourite
            else -> R.color.color_all
        }

    fun fileShareIntent(title: String, uri: Uri): Intent =
        Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .setType(mimeType(File(uri.lastPathSegment ?: "")))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    /**
     * The caller supplies one type for all the Uris.
     */
    fun fileShareIntent(title: String, uris: ArrayList<Uri>, type: String): Intent =
        Intent(Intent.ACTION_SEND_MULTIPLE)
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .setType(type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    /** The extension of a file name with its dot (".pdf"), or "" when there is none. */
    fun getEndFile(name: String): String {
        // Example: "a.tar.gz" gives ".gz", "notes" gives "", and ".bashrc" gives the whole name.
        val index = name.lastIndexOf('.')
        return if (index >= 0) name.substring(index) else ""
    }

    /** A size in bytes as text, e.g. "512 B", "1.5 KB", "2.25 MB". */
    fun getSizeFile(size: Long): String {
        // Below 1024 the exact count is kept: 512 gives "512 B".
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        // Divides by 1024 until the value falls below 1024 or the unit reaches TB. So 1536 gives
        // 1.5 KB, 2359296 gives 2.25 MB, and larger sizes stay in TB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 1024 gives "1 KB"; the
        // decimal separator follows the default locale.
        return DecimalFormat("#.##").format(value) + " " + units[unit]
    }
}
