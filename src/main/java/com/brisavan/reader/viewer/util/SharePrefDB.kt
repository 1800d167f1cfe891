/*
 * Wraps one private SharedPreferences file with typed integer and boolean getters and setters,
 * plus two helpers that use fixed keys. Every setter writes through a single editor created at
 * construction and applies it asynchronously. Getters read the same preferences with a default
 * supplied by the caller. isEnableAds instead reads a separate preferences file named after the
 * package.
 */
package com.brisavan.reader.viewer.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SharePrefDB(context: Context) {
    @SuppressLint("StaticFieldLeak")
    var context : Context

    init {
        this.context= context
    }

    private val mSharedPreferences: SharedPreferences =
        context.getSharedPreferences("AllDocumentReader2022", Context.MODE_PRIVATE)
    /**
     * All setters reuse this one editor, and each apply saves the pending write without blocking
     * the caller.
     */
    private val mEditor: SharedPreferences.Editor = mSharedPreferences.edit()

    fun setValueInt(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    fun getValueInt(key: String, defValue: Int): Int {
        return mSharedPreferences.getInt(key, defValue)
    }

    /**
     * Ignores this instance's stored preferences and context; the flag defaults to true when
     * absent.
     */
    fun isEnableAds(context: Context): Boolean {
        return context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
            .getBoolean("ENABLE_ADS", true)
    }

    fun setTypeSort(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    fun getTypeSort(key: String, defValue: Int): Int {
        return mSharedPreferences.getInt(key, defValue)
    }


    fun setNameSort(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    fun getNameSort(key: String, defValue: Int): Int {
        return mSharedPreferences.getInt(key, defValue)
    }

    fun setValueBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.apply()
    }

    fun getValueBoolean(key: String, defValue: Boolean): Boolean {
        return mSharedPreferences.getBoolean(key, defValue)
    }

    fun setShowReaderDefault( value : Boolean){
        setValueBoolean("IS_SHOW_READER_DEFAULT",value)
    }

    fun isShowReaderDefault(): Boolean{
        // Defaults to true, so the reader shows until it is set to false.
        return getValueBoolean("IS_SHOW_READER_DEFAULT",true)
    }

    fun setNumberSkipDialogDefault(value: Int){
        setValueInt("NUMBER_SKIP",value)
    }

    fun getNumberSkipDialogDefault(): Int{
        return getValueInt("NUMBER_SKIP",0)
    }

}
