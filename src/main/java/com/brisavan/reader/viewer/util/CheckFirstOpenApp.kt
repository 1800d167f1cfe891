/*
 * Keeps one integer, 0 until first written, in its own preferences file.
 */
package com.brisavan.reader.viewer.util

import android.content.Context

/**
 * Counts how many times the app has been opened through the splash screen.
 */
class CheckFirstOpenApp(context: Context) {

    private val mSharedPreferences =
        context.getSharedPreferences("CheckFirstOpenApp", Context.MODE_PRIVATE)

    var timesGoApp: Int
        get() = mSharedPreferences.getInt(KEY_TIMES_GO_APP, 0)
        set(value) {
            // apply writes to disk in the background, but the new value is visible at once to
            // reads in this process.
            mSharedPreferences.edit().putInt(KEY_TIMES_GO_APP, value).apply()
        }

    companion object {
        private const val KEY_TIMES_GO_APP = "TIMES_GO_APP"
    }
}
