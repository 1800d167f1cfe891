package com.brisavan.reader.viewer.util

import android.content.Context

/**
 * Counts how many times the app has been opened through the splash screen.
 */
class CheckFirstOpenApp(context: Context) {

    private val mSharedPreferences =
        context.getSharedPreferences("CheckFirstOpenApp", Context.MODE_PRIVATE)

    /** The stored count; read as a property (JVM getTimesGoApp). */
    val timesGoApp: Int
        get() = mSharedPreferences.getInt(KEY_TIMES_GO_APP, 0)

    /** Stores the count; the JVM name timesGoApp does not clash with the getter above. */
    fun timesGoApp(times: Int) {
        mSharedPreferences.edit().putInt(KEY_TIMES_GO_APP, times).apply()
    }

    companion object {
        private const val KEY_TIMES_GO_APP = "TIMES_GO_APP"
    }
}
