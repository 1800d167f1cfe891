/*
 * Publishes itself through the companion's instance on creation, then initializes Adjust tracking
 * and the SmartCropper image detector.
 */
package com.brisavan.reader.viewer.activity

import android.app.Application

import com.lutech.ads.AdjustManager

import me.pqpo.smartcropperlib.SmartCropper

class MyApplication : Application() {

    companion object {
        var instance: MyApplication? = null

        /**
         * Before onCreate sets instance, each read constructs a new MyApplication.
         */
        val context: MyApplication
            get() = if (instance != null) {
                instance!!
            } else MyApplication()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AdjustManager.init(this, "YOUR_ADJUST_APP_TOKEN")
        SmartCropper.buildImageDetector(this);
    }
}
