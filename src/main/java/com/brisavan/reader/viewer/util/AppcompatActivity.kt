/*
 * Gives an activity two names for the same preference store. Each read builds a new
 * CheckFirstOpenApp, so nothing is cached and both names see the same count.
 */
package com.brisavan.reader.viewer.util

import androidx.appcompat.app.AppCompatActivity

/**
 * Every read constructs a new CheckFirstOpenApp; both properties build it the same way.
 */
val AppCompatActivity.firstOpenAppSharePre: CheckFirstOpenApp
    get() = CheckFirstOpenApp(this)

val AppCompatActivity.firstOpenDialogHomeSharePre: CheckFirstOpenApp
    get() = CheckFirstOpenApp(this)
