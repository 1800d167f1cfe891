/*
 * Stores one flag, false until set, in the same preferences file that Utils uses. The file is
 * reached through MyApplication.instance rather than a passed context.
 */
package com.brisavan.reader.viewer.util

import android.content.Context

import com.brisavan.reader.viewer.activity.MyApplication

/**
 * App settings kept in the application's preferences.
 */
object Settings {

    private const val KEY_SET_DEFAULT_APP = "SET_DEFAULT_APP"

    /**
     * The !! throws if MyApplication.instance is null when this is called.
     */
    private fun prefs() = MyApplication.instance!!
        .getSharedPreferences("AllDocumentReader2022", Context.MODE_PRIVATE)

    /** Records that the user went through the set-as-default-reader steps. */
    fun setSetDefaultApp(isSetDefaultApp: Boolean) {
        prefs().edit().putBoolean(KEY_SET_DEFAULT_APP, isSetDefaultApp).apply()
    }

    fun isSetDefaultApp(): Boolean = prefs().getBoolean(KEY_SET_DEFAULT_APP, false)
}
