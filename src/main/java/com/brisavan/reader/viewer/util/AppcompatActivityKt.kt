package com.brisavan.reader.viewer.util

import androidx.appcompat.app.AppCompatActivity

/**
 * Every read constructs a new CheckFirstOpenApp; both build it the same way.
 */
fun AppCompatActivity.getFistOpenAppSharePre(): CheckFirstOpenApp = CheckFirstOpenApp(this)

val AppCompatActivity.fistOpenDialogHomeSharePre: CheckFirstOpenApp
    get() = CheckFirstOpenApp(this)
